package kacang.services.scheduling;

import java.util.Properties;

import kacang.Application;

import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Factory implementation of SchedulerFactory. We use this factory to allow
 * the use of Kacang properties within Quartz configuration.
 *
 */
public class SchedulingFactory extends StdSchedulerFactory {
    /**
     * Creates a new factory.
     */
    public SchedulingFactory()
    {
    }

    /**
     * @see StdSchedulerFactory#StdSchedulerFactory(java.util.Properties)
     */
    public SchedulingFactory(Properties props) throws SchedulerException
    {
        super(props);
    }

    /**
     * @see StdSchedulerFactory#StdSchedulerFactory(java.lang.String)
     */
    public SchedulingFactory(String fileName) throws SchedulerException
    {
        super(fileName);
    }

    /* (non-Javadoc)
     * @see org.quartz.impl.StdSchedulerFactory#initialize(java.util.Properties)
     */
    public void initialize(Properties props) throws SchedulerException {
        // A null argument is passed on unchanged, so no application properties are merged.
        if (props != null) {
            // Merge application properties into the Quartz configuration
            Application app = Application.getInstance();
            Properties appProps = app.getProperties();
            // On a key present in both, the application value replaces the Quartz one. The
            // caller's Properties object itself is modified.
            props.putAll(appProps);
        }
        super.initialize(props);
    }
}
