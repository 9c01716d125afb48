/*
 * Wraps a Quartz JobExecutionContext and exposes its job detail's data map as JobTaskData: each
 * read passes the map's wrapped contents to a new JobTaskData, and each write copies entries back
 * with putAll.
 */
package kacang.services.scheduling;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;

public class JobTaskExecutionContext {

    private JobExecutionContext jobExecutionContext;
    private JobDataMap jobDataMap;

    public JobTaskExecutionContext(JobExecutionContext jobExecutionContext) {
        this.jobExecutionContext = jobExecutionContext;
        jobDataMap = jobExecutionContext.getJobDetail().getJobDataMap();
    }

    public JobTaskData getJobTaskData() {
        return new JobTaskData(jobDataMap.getWrappedMap());
    }

    public void setJobTaskData(JobTaskData jobTaskData) {
        jobDataMap.putAll(jobTaskData);
    }
}
