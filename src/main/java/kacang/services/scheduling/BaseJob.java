package kacang.services.scheduling;

import kacang.util.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * A base class for creating a non-stateful Quartz Job.<br>
 * To create a new Kacang module Job, extends BaseJob and
 * override execute(JobTaskExecutionContext)
 *
 * For example:
 * <pre>
 * /**
 *  * A Job responsible for creating a zip file.
 *  *
 * public class CreateZipJob extends BaseJob {
 *
 *     public void execute(JobTaskExecutionContext arg0) throws SchedulingException {
 *         // organise your execution logic here.
 *     }
 * }
 * </pre>
 *
 */
public abstract class BaseJob extends JobTask implements Job {

    /**
     * Built from getClass(), so entries are logged under the concrete subclass name rather than
     * BaseJob.
     */
    private Log logger = Log.getLog(getClass());

/**
     * Template method to be overriden for execution logic implementation.
     * MUST check the return value of java.lang.Thread.currentThread().isInterrupted()
     * with your logical blocks if you desire to stop the job upon request.<br>
     * Your logic flow should look like
     * <pre>
     * for (int x=0; x<1000; x++) {
     *     if (Thread.currentThread().isInterrupted()) return;
     *     // do lengthy process here
     * }
     * </pre>
     */
        public abstract void execute (JobTaskExecutionContext jobExecutionContext) throws SchedulingException;

    /**
         * Internalized implementation of Quartz's Job.execute(JobExecutionContext).<br>
         * May swallow exceptions, override with caution.
     * @param context
     * @throws org.quartz.JobExecutionException
     */ 
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // A SchedulingException is logged and not rethrown, so Quartz sees the run as finished
        // normally; unchecked exceptions still reach Quartz.
        try {
            // A fresh wrapper per run, reading the data map of this run's job detail.
            JobTaskExecutionContext taskContext = new JobTaskExecutionContext(context);
           execute(taskContext);
        } catch (SchedulingException e) {
            logger.error(e.getMessage(), e);
            // swallow exception
        }
    }
}
