package kacang.services.scheduling;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;

public class JobTaskExecutionContext {

    private org.quartz.JobExecutionContext jobExecutionContext;
    private org.quartz.JobDataMap jobDataMap;

    public JobTaskExecutionContext(JobExecutionContext jobExecutionContext) {
        this.jobExecutionContext = jobExecutionContext;
        // Requires a context with a job detail; the data map is read once here.
        jobDataMap = jobExecutionContext.getJobDetail().getJobDataMap();
    }

    public JobTaskData getJobTaskData() {
        JobTaskData jobTaskData = new JobTaskData(jobDataMap.getWrappedMap());
        return jobTaskData;
    }

    public void setJobTaskData(JobTaskData jobTaskData) {
        // Merges into the job detail's map; keys absent from the argument stay.
        jobDataMap.putAll(jobTaskData);
    }
}
