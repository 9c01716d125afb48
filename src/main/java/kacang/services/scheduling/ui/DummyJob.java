/*
 * Job whose execute does nothing; it carries a group and a name as one dot-joined id, which the
 * scheduling table uses to turn a selected row key back into a job to delete.
 */
package kacang.services.scheduling.ui;

import kacang.services.scheduling.BaseJob;
import kacang.services.scheduling.JobTaskExecutionContext;
import kacang.services.scheduling.SchedulingException;

public class DummyJob extends BaseJob {
    public static final String SEPARATOR = ".";

    public String getId() {
        return getGroup() + SEPARATOR + getName();
    }

    /**
     * Splits at the first separator, so "reports.daily.run" gives group "reports" and name
     * "daily.run"; the id must contain the separator.
     */
    public void setId(String id) {
        int separatorIndex = id.indexOf(SEPARATOR);
        String group = id.substring(0, separatorIndex);
        String name = id.substring(separatorIndex+1);
        setGroup(group);
        setName(name);
    }

    public void execute(JobTaskExecutionContext context) throws SchedulingException {
    }
}
