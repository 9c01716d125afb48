package kacang.services.scheduling;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import kacang.services.DefaultService;
import kacang.util.Log;

import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

/**
 * The Scheduling Service.
 */

public class SchedulingService extends DefaultService
{
    private SchedulingFactory schedFact;
    private Scheduler sched;

    public SchedulingService()
    {
    }

    @Override
    public void init()
    {
        Log.getLog(SchedulingService.class).debug( "~~~ Initiating Scheduling Service...");
        // The scheduler is started as soon as the service initialises. If getting it fails, sched
        // stays null and every later call on it throws NullPointerException.
        schedFact = new SchedulingFactory();
        try
        {
            sched = schedFact.getScheduler();
            sched.start();
            Log.getLog(SchedulingService.class).debug( "~~~ Get Scheduler successful - " + sched.getClass().getName());

        }
        catch (Exception shdEx)
        {
            Log.getLog(SchedulingService.class).error( shdEx.getMessage(), shdEx);
        }
    }

    /**
     * Start the Job Scheduler.
     */
    public void startScheduler() throws SchedulingException
    {
        try
        {
            sched.start();
        }
        catch (SchedulerException shdEx)
        {
            Log.getLog(SchedulingService.class).error( shdEx.getMessage(), shdEx);
        }
    }

    /**
     * Stops the Job Scheduler.
     *
     * <P>Stops the Job Scheduler virtually this also shutting down all the
     * threads that used by the scheduler.</P>
     *
     * @param waitForJobsToComplete Specifying whether to wait for the currently
     * executing jobs to complete before shutting down.
     */
    public void stopScheduler( boolean waitForJobsToComplete) throws SchedulingException
    {
        try
        {
            // shutdown(true) waits for running jobs to finish. shutdown() behaves as
            // shutdown(false) and returns without waiting.
            if ( waitForJobsToComplete)
                sched.shutdown( waitForJobsToComplete);
            else
                sched.shutdown();
        }
        catch (SchedulerException shdEx)
        {
            Log.getLog(SchedulingService.class).error( shdEx.getMessage(), shdEx);
        }
    }

    /**
     * Pause the Job Scheduler.
     *
     * <P>Takes the Scheduler temporarily offline, all threads will remain open,
     * however will be not doing anything until the scheduler is started again.</P>
     */
    public void pauseScheduler() throws SchedulingException
    {
        try
        {
            // Standby stops triggers from firing but keeps the threads. startScheduler resumes
            // from here, whereas a shut down scheduler cannot be started again.
            sched.standby();
        }
        catch (SchedulerException shdEx)
        {
            Log.getLog(SchedulingService.class).error( shdEx.getMessage(), shdEx);
        }
    }

    public void addJobTask( JobTask jobTask) throws SchedulingException
    {
        try
        {
            // With replace set to false, adding an existing name and group fails. In Quartz a job
            // added with no trigger must also be durable. Either failure is logged and thrown.
            sched.addJob( getJobDetail( jobTask), false);
        }
        catch (SchedulerException shdEx)
        {
            Log.getLog(SchedulingService.class).error( shdEx.getMessage(), shdEx);
            throw new SchedulingException( shdEx.getMessage());
        }
    }

    public boolean deleteJobTask( JobTask jobTask) throws SchedulingException
    {
        try
        {
            // Quartz also removes the triggers of the deleted job. Returns false when no such job
            // exists or on a SchedulerException.
            return sched.deleteJob( jobTask.getName(), jobTask.getGroup());
        }
        catch (SchedulerException shdEx)
        {
            Log.getLog(SchedulingService.class).error( shdEx.getMessage(), shdEx);
            return false;
        }
    }

    /**
     * Schedules a give JobTask.
     *
     * <p>This will add the JobTask to the Scheduler, and associate it to the
     * JobSchedule given.</p>
     *
     * @param jobTask
     * @param jobSchedule
     *
     * @return The first time the identified JobTask will be fired by the
     * Scheduler.
     */
    public Date scheduleJob( JobTask jobTask, JobSchedule jobSchedule) throws SchedulingException
    {
            Trigger trigger = null;

            String schedFlag = jobSchedule.getScheduleFlag();
            Date startTime = jobSchedule.getStartTime();
            Date endTime = jobSchedule.getEndTime();
            String jobScheduleName = jobSchedule.getName();
            // A null group falls back to the Quartz default group. unscheduleJob passes the group
            // as is, so callers must use the same group there.
            String jobScheduleGroup = ( jobSchedule.getGroup()==null ? Scheduler.DEFAULT_GROUP : jobSchedule.getGroup());
            int repeatCount = jobSchedule.getRepeatCount();
            int repeatInterval = jobSchedule.getRepeatInterval();

            Log.getLog(SchedulingService.class).debug( "~~~ Job Schedule Flag = " + schedFlag);
            Log.getLog(SchedulingService.class).debug( "~~~ Job Schedule Name = " + jobScheduleName);
            Log.getLog(SchedulingService.class).debug( "~~~ Job Schedule Group = " + jobScheduleGroup);

        // Anything thrown below, including a null flag or the SchedulingException for an unknown
        // flag, is caught by the catch at the end. The method then returns null instead of
        // throwing.
        try
        {
            if (schedFlag.equalsIgnoreCase( JobSchedule.SECONDLY))
            {
                // A count of 0 fires once at startTime. A count of -1 is passed through, and
                // Quartz's SimpleTrigger treats it as repeat indefinitely.
                if (repeatCount==0)
                {
                    trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime);
                }
                else
                {
                    if (endTime!=null)
                    {
                        // The long literal makes the multiply run in long. In int, intervals
                        // overflow from 2,147,484 seconds; 30 becomes 30000 ms.
                        trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime, endTime, repeatCount, repeatInterval*1000l);
                    }
                    else
                    {
                        // This trigger starts at creation time. Its real start is applied after
                        // the branches, and name and group must be set here because the helper
                        // gives none.
                        trigger = TriggerUtils.makeSecondlyTrigger( repeatInterval, repeatCount);
                        trigger.setName( jobScheduleName);
                        trigger.setGroup( jobScheduleGroup);
                    }
                }
            }
            else if (schedFlag.equalsIgnoreCase( JobSchedule.MINUTELY))
            {
                // -1 marks a field as unset. Only the fields inside the current minute, hour or
                // day are replaced, so the adjusted start can fall earlier than the given one.
                if (jobSchedule.getSecond()!=-1)
                {
                    Calendar cal = new GregorianCalendar();
                    cal.setTime( startTime);
                    cal.set( Calendar.SECOND, jobSchedule.getSecond());
                    cal.set( Calendar.MILLISECOND, 0);
                    startTime = cal.getTime();
                    Log.getLog(SchedulingService.class).debug( "~~~ MINUTELY StartTime = "+startTime);

                }

                if (repeatCount==0)
                {
                    trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime);
                }
                else
                {
                    if (endTime!=null)
                    {
                        trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime, endTime, repeatCount, repeatInterval*60000l);
                    }
                    else
                    {
                        trigger = TriggerUtils.makeMinutelyTrigger( repeatInterval, repeatCount);
                        trigger.setName( jobScheduleName);
                        trigger.setGroup( jobScheduleGroup);
                    }
                }
            }
            else if (schedFlag.equalsIgnoreCase( JobSchedule.HOURLY))
            {
                // Hourly pins minute and second, and the second defaults to 0 when unset.
                if (jobSchedule.getMinute()!=-1)
                {
                    Calendar cal = new GregorianCalendar();
                    cal.setTime( startTime);
                    cal.set( Calendar.MINUTE, jobSchedule.getMinute());
                    cal.set( Calendar.SECOND, (jobSchedule.getSecond()!=-1 ? jobSchedule.getSecond() : 0));
                    cal.set( Calendar.MILLISECOND, 0);
                    startTime = cal.getTime();
                    Log.getLog(SchedulingService.class).debug( "~~~ HOURLY StartTime = " + startTime);
                }

                if (repeatCount==0)
                {
                    trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime);
                }
                else
                {
                    if (endTime!=null)
                    {
                        trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime, endTime, repeatCount, repeatInterval*3600000l);
                    }
                    else
                    {
                        trigger = TriggerUtils.makeHourlyTrigger( repeatInterval, repeatCount);
                        trigger.setName( jobScheduleName);
                        trigger.setGroup( jobScheduleGroup);
                    }
                }
            }
            else if (schedFlag.equalsIgnoreCase( JobSchedule.DAILY))
            {
                // Both hour and minute must be set, or the start time is used unchanged.
                if (jobSchedule.getMinute()!=-1 && jobSchedule.getHour()!=-1)
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime( startTime);
                    cal.set( Calendar.HOUR_OF_DAY, jobSchedule.getHour());
                    cal.set( Calendar.MINUTE, jobSchedule.getMinute());
                    cal.set( Calendar.SECOND, (jobSchedule.getSecond()!=-1 ? jobSchedule.getSecond() : 0));
                    cal.set( Calendar.MILLISECOND, 0);
                    startTime = cal.getTime();
                    Log.getLog(SchedulingService.class).debug( "~~~ DAILY StartTime = " + startTime);
                }

                if (repeatCount==0)
                {
                    trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime);
                }
                else
                {
                    if (endTime!=null)
                    {
                        // 86400000 ms is one day. Without the long literal, an int multiply would
                        // overflow at 25 days (25 * 86400000 = 2,160,000,000 > 2,147,483,647).
                        trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime, endTime, repeatCount, repeatInterval*(86400000l));
                    }
                    else
                    {
                        trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime);
                        ((SimpleTrigger)trigger).setRepeatCount( repeatCount);
                        ((SimpleTrigger)trigger).setRepeatInterval( repeatInterval*(86400000l));
                    }
                }
            }
            else if (schedFlag.equalsIgnoreCase( JobSchedule.WEEKLY))
            {
                // Time of day is set first, then the date moves forward to the requested weekday.
                // A start already on that weekday keeps its date.
                if (jobSchedule.getMinute()!=-1 && jobSchedule.getHour()!=-1 && jobSchedule.getDayOfWeek()!=-1)
                {
                    Calendar cal = new GregorianCalendar();
                    cal.setTime( startTime);
                    cal.set( Calendar.HOUR_OF_DAY, jobSchedule.getHour());
                    cal.set( Calendar.MINUTE, jobSchedule.getMinute());
                    cal.set( Calendar.SECOND, (jobSchedule.getSecond()!=-1 ? jobSchedule.getSecond() : 0));
                    cal.set( Calendar.MILLISECOND, 0);
                    startTime = getNextGivenDayDate( cal.getTime(), jobSchedule.getDayOfWeek());
                    Log.getLog(SchedulingService.class).debug( "~~~ WEEKLY StartTime = " + startTime);
                }

                if (repeatCount==0)
                {
                    trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime);
                }
                else
                {
                    if (endTime!=null)
                    {
                        // One week is 86400000 * 7 = 604,800,000 ms, so 2 gives 1,209,600,000 ms.
                        trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime, endTime, repeatCount, repeatInterval*(86400000l*7));
                    }
                    else
                    {
                        trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime);
                        ((SimpleTrigger)trigger).setRepeatCount( repeatCount);
                        ((SimpleTrigger)trigger).setRepeatInterval( repeatInterval*(86400000l*7));
                    }
                }
            }
            else if (schedFlag.equalsIgnoreCase( JobSchedule.MONTHLY))
            {
                if (repeatCount==0)
                {
                    trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime);
                }
                else
                {

                    // Builds the cron month field as start/step, so month 3 with interval 2 gives
                    // "3/2": March, May, July and so on.
                    String month = jobSchedule.getMonth() + "/" + repeatInterval;

                    trigger = new CronTrigger();
                    // A repeat count of -1 leaves the year field as "*", so only the end time, if
                    // any, bounds the schedule.
                    if (repeatCount==JobSchedule.REPEAT_INDEFINITELY)
                    {
                        if (endTime!=null)
                            ((CronTrigger)trigger).setEndTime( endTime);
                        ((CronTrigger)trigger).setCronExpression( "0 "+jobSchedule.getMinute()+" "+jobSchedule.getHour()+" "+getCronDayOfMonth(jobSchedule)+" "+month+" ? *");
                    }
                    else if (repeatCount * repeatInterval > (12-jobSchedule.getMonth()))
                    {
                        // The product is an int, so the division already truncates before
                        // Math.floor. For example, 3 repeats every 6 months gives 18 / 12 = 1, so
                        // the range is year to year + 1.
                        int endYear = (int)(jobSchedule.getYear()+Math.floor( (repeatCount * repeatInterval)/12 ));
                        ((CronTrigger)trigger).setCronExpression( "0 "+jobSchedule.getMinute()+" "+jobSchedule.getHour()+" "+getCronDayOfMonth(jobSchedule)+" "+month+" ? "+jobSchedule.getYear()+"-"+endYear);
                    }
                    else
                    {
                        ((CronTrigger)trigger).setCronExpression( "0 "+jobSchedule.getMinute()+" "+jobSchedule.getHour()+" "+getCronDayOfMonth(jobSchedule)+" "+month+" ? "+jobSchedule.getYear());
                    }
                    trigger.setName( jobScheduleName);
                    trigger.setGroup( jobScheduleGroup);
                    ((CronTrigger)trigger).setStartTime( startTime);
                    if (endTime!=null)
                    {
                        ((CronTrigger)trigger).setEndTime( endTime);
                    }
                    Log.getLog(SchedulingService.class).debug( "~~~ MONTHLY CronExpression = " + ((CronTrigger)trigger).getCronExpression());
                }
            }
            else if (schedFlag.equalsIgnoreCase( JobSchedule.YEARLY))
            {
                if (repeatCount==0)
                {
                    trigger = new SimpleTrigger( jobScheduleName, jobScheduleGroup, startTime);
                }
                else
                {
                    trigger = new CronTrigger();
                    if (repeatCount==JobSchedule.REPEAT_INDEFINITELY)
                    {
                        ((CronTrigger)trigger).setCronExpression( "0 "+jobSchedule.getMinute()+" "+jobSchedule.getHour()+" "+getCronDayOfMonth(jobSchedule)+" "+jobSchedule.getMonth()+" ? *");
                    }
                    else
                    {
                        // Builds a comma list of repeatCount + 1 years. For start year Y, count 2
                        // and interval 3 this gives "Y,Y+3,Y+6". A count of 1 skips the loop and
                        // gives "Y,Y+interval".
                        String year = jobSchedule.getYear()+",";
                        for (int i=1; i<repeatCount; i++)
                        {
                            int currentYear = (jobSchedule.getYear()+(repeatInterval*i));
                            year =  year + currentYear + ",";
                        }
                        // The last year is appended without a trailing comma so the cron field
                        // parses.
                        year = year + (jobSchedule.getYear()+(repeatInterval*repeatCount));

                        ((CronTrigger)trigger).setCronExpression( "0 "+jobSchedule.getMinute()+" "+jobSchedule.getHour()+" "+getCronDayOfMonth(jobSchedule)+" "+jobSchedule.getMonth()+" ? "+year);
                    }

                    trigger.setName( jobScheduleName);
                    trigger.setGroup( jobScheduleGroup);
                    ((CronTrigger)trigger).setStartTime( startTime);
                    if (endTime!=null)
                    {
                        ((CronTrigger)trigger).setEndTime( endTime);
                    }
                    Log.getLog(SchedulingService.class).debug( "~~~ YEARLY CronExpression = " + ((CronTrigger)trigger).getCronExpression());
                }
            }
            else
            {
                throw new SchedulingException( "ERROR occured due to Schedule Flag has not been set");
            }

            // Every branch above builds its trigger without a reliable start, and the TriggerUtils
            // helpers start theirs at creation time. Applying the adjusted startTime here is what
            // makes the pinned second, minute, hour or weekday take effect.
            if (trigger instanceof SimpleTrigger)
            {
                ((SimpleTrigger) trigger).setStartTime( startTime);
            }
            else if (trigger instanceof CronTrigger)
            {
                ((CronTrigger) trigger).setStartTime( startTime);
            }
            // The job store takes only volatile triggers for a volatile job.
            trigger.setVolatility( jobTask.isVolatile());

            // Returns the first fire time of the trigger. Scheduling a job name and group that
            // already exists fails and ends in the null return.
            return sched.scheduleJob( getJobDetail(jobTask), trigger);

        }
        catch (Exception ex)
        {
            Log.getLog(SchedulingService.class).error( ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * Remove (delete) the Trigger with the provided name and group.
     *
     * <p>If the JobTask has no other Triggers associated with it, it will be
     * destroyed.</p>
     *
     */
    public boolean unscheduleJob( JobSchedule jobSched) throws SchedulingException
    {
        try
        {
            // Removing the last trigger of a non-durable job also removes that job in Quartz.
            return sched.unscheduleJob( jobSched.getName(), jobSched.getGroup());
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
            return false;
        }
    }

    /**
     * Determine if the scheduler has been paused.
     *
     * @return true, indicates that the Scheduler has been put in standby mode.
     */
    public boolean isPaused() throws SchedulingException
    {
        try
        {
            // Standby is the state set by pauseScheduler. A scheduler that has not been started
            // also reports it.
            return sched.isInStandbyMode();
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
            return false;
        }
    }

    /**
     *
     * @return true, indicates that the Scheduler has been shutdown.
     */
    public boolean isShutdown() throws SchedulingException
    {
        try
        {
            return sched.isShutdown();
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
            return false;
        }
    }

    /**
     * Pause all the JobTasks within the Scheduler.
     */
    public void pauseAllJobs() throws SchedulingException
    {
        try
        {
            // Pauses every trigger group. Quartz keeps new triggers added to paused groups paused
            // until resumed.
            sched.pauseAll();
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
        }
    }

    /**
     * Pause a JobTask.
     *
     * <p>It will not be able to perform any action until it is resumed.
     *
     * @param jobTaskName
     * @param jobTaskGroup
     */
    public void pauseJob( String jobTaskName, String jobTaskGroup) throws SchedulingException
    {
        try
        {
            // Pauses every trigger of the job, so the job does not run through any of them until
            // resumed.
            sched.pauseJob( jobTaskName, jobTaskGroup);
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
        }

    }

    /**
     * Pause all the JobTasks in the givne group name.
     *
     * @param jobTaskGroup
     */
    public void pauseJobGroup( String jobTaskGroup) throws SchedulingException
    {
        try
        {
            sched.pauseJobGroup( jobTaskGroup);
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
        }
    }

    /**
     * Pause a JobSchedule.
     *
     * <p>Can not execute any action until it is resumed.</p>
     *
     * @param jobScheduleName
     * @param jobScheduleGroup
     */
    public void pauseJobSchedule( String jobScheduleName, String jobScheduleGroup) throws SchedulingException
    {
        try
        {
            // Pausing acts on a trigger. Other triggers of the same job keep firing.
            sched.pauseTrigger( jobScheduleName, jobScheduleGroup);
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
        }

    }

    /**
     * Pause all the JobSchedules in the given group name.
     *
     * @param jobScheduleGroup
     */
    public void pauseJobScheduleGroup( String jobScheduleGroup) throws SchedulingException
    {
        try
        {
            sched.pauseTriggerGroup( jobScheduleGroup);
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
        }
    }

    /**
     * Resume all the JobTasks within the Scheduler.
     */
    public void resumeAllJobs() throws SchedulingException
    {
        try
        {
            // Resumes every trigger group, including triggers paused one by one.
            sched.resumeAll();
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
        }
    }

    /**
     * Resume a JobTask with the provided JobTask name and group.
     *
     * @param jobTaskName
     * @param jobTaskGroup
     */
    public void resumeJob( String jobTaskName, String jobTaskGroup) throws SchedulingException
    {
        try
        {
            sched.resumeJob( jobTaskName, jobTaskGroup);
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
        }
    }

    /**
     * Resume all the JobTasks for the provided JobTask group.
     *
     * @param jobTaskGroup
     */
    public void resumeJobGroup( String jobTaskGroup) throws SchedulingException
    {
        try
        {
            sched.resumeJobGroup( jobTaskGroup);
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
        }
    }

    /**
     * Resume a JobSchedule with the provided JobSchedule name and group.
     *
     * @param jobScheduleName
     * @param jobScheduleGroup
     */
    public void resumeJobSchedule( String jobScheduleName, String jobScheduleGroup) throws SchedulingException
    {
        try
        {
            sched.resumeTrigger( jobScheduleName, jobScheduleGroup);
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
        }
    }

    /**
     * Resume all the JobSchedules for the provided JobSchedule group.
     *
     * @param jobScheduleGroup
     */
    public void resumeJobScheduleGroup( String jobScheduleGroup) throws SchedulingException
    {
        try
        {
            sched.resumeTriggerGroup( jobScheduleGroup);
        }
        catch (SchedulerException schedlerEx)
        {
            Log.getLog(SchedulingService.class).error( schedlerEx.getMessage(), schedlerEx);
        }
    }

    /**
     * Get all the JobTask group names registered with the Scheduler.
     *
     * @return the array of JobTask group names.
     */
    public String[] getJobTaskGroups() throws SchedulingException
    {
        try
        {
            return sched.getJobGroupNames();
        }
        catch (SchedulerException e)
        {
            Log.getLog(SchedulingService.class).error( e.getMessage(), e);
            return null;
        }
    }

    /**
     * Get all the JobTasks in the given JobTask group.
     *
     * <p>It will return null if the names can not be retrieved from the
     * Scheduler.</p>
     *
     * @param jobTaskGroup
     *
     * @return the array of JobTask names of the given JobTask group.
     */
    public String[] getJobTaskNames( String jobTaskGroup) throws SchedulingException
    {
        try
        {
            return sched.getJobNames( jobTaskGroup);
        }
        catch (SchedulerException e)
        {
            Log.getLog(SchedulingService.class).error( e.getMessage(), e);
            return null;
        }
    }

    /**
     * Get all the JobTask names.
     *
     * @return the Map object which its Key = JobTaskGroup, Value = array of JobTaskName in form of String.
     */
    public HashMap getAllJobTaskNames() throws SchedulingException
    {
        HashMap allJobTaskNames = new HashMap();
        String[] jobTaskGroups = getJobTaskGroups();
        // A group whose names cannot be read maps to null in the result.
        for ( int i=0 ; i<jobTaskGroups.length ; i++)
        {
            String jobTaskGroup = jobTaskGroups[i];
            allJobTaskNames.put( jobTaskGroup, getJobTaskNames( jobTaskGroup));
        }
        return allJobTaskNames;
    }

    /**
     * Get the JobTask with the provided its name and group, the JobDetail is return.
     *
     * <p>If the JobTask does not exist, null is returned.</p>
     *
     * @param jobTaskName
     * @param jobTaskGroup
     *
     * @return an instance of JobTask object.
     */
    public JobTask getJobTask( String jobTaskName, String jobTaskGroup) throws SchedulingException
    {
        JobTask jobTask = null;
        try
        {
            JobDetail jobDetail = sched.getJobDetail( jobTaskName, jobTaskGroup);
            if (jobDetail!=null)
            {
                // Creates a fresh instance of the stored job class, so that class needs a public
                // no-argument constructor and must be a JobTask. Otherwise the exception is logged
                // and null is returned.
                jobTask = (JobTask)jobDetail.getJobClass().newInstance();
                jobTask.setName( jobDetail.getName());
                jobTask.setGroup( jobDetail.getGroup());
                jobTask.setDescription( jobDetail.getDescription());
                jobTask.makeVolatile( jobDetail.isVolatile());
                jobTask.makeDurable( jobDetail.isDurable());
                jobTask.shouldRecover( jobDetail.requestsRecovery());
                jobTask.makeStateful( jobDetail.isStateful());
                // The job data is rebuilt from the stored JobDataMap, not taken from the instance
                // that was scheduled.
                jobTask.setJobTaskData( new JobTaskData( jobDetail.getJobDataMap()));
            }
        }
        catch ( Exception ex)
        {
            Log.getLog(SchedulingService.class).error( ex.getMessage(), ex);
        }
        return jobTask;

    }

    /**
     * Get all the JobSchedule group names in the Scheduler.
     *
     * @return an array of JobSchedule group names.
     */
    public String[] getJobScheduleGroups() throws SchedulingException
    {
        try
        {
            return sched.getTriggerGroupNames();
        }
        catch ( SchedulerException e)
        {
            Log.getLog(SchedulingService.class).error( e.getMessage(), e);
            return null;
        }
    }

    /**
     * Get all the JobSchedule names within the given JobSchedule group name.
     *
     * <p>Null is return if the names can not be retrieved from the
     * Scheduler.</p>
     *
     * @param jobScheduleGroup
     *
     * @return an array of JobSchedule names of the given JobSchedule group name.
     */
    public String[] getJobScheduleNames( String jobScheduleGroup) throws SchedulingException
    {
        try
        {
            return sched.getTriggerNames( jobScheduleGroup);
        }
        catch (SchedulerException e)
        {
            Log.getLog(SchedulingService.class).error( e.getMessage(), e);
            return null;
        }
    }

    /**
     * Get all the JobSchedule names.
     *
     * @return the Map object which its Key = JobScheduleGroup, Value = array of JobSchedule in form of String.
     */
    public HashMap getAllJobScheduleNames() throws SchedulingException
    {
        HashMap allJobScheduleNames = new HashMap();
        String[] jobScheduleGroups = getJobScheduleGroups();
        for ( int i=0; i<jobScheduleGroups.length; i++)
        {
            String jobScheduleGroup = jobScheduleGroups[i];
            // A group whose names cannot be read maps to null in the result.
            allJobScheduleNames.put( jobScheduleGroup, getJobScheduleNames( jobScheduleGroup));
        }
        return allJobScheduleNames;
    }

    /**
     * Get the JobSchedule with the provided JobSchedule name and group.
     *
     * @param jobScheduleName
     * @param jobScheduleGroup
     *
     * @return an instance of JobSchedule object.
     */
    public JobSchedule getJobSchedule( String jobScheduleName, String jobScheduleGroup)
    {
        // Placeholder that the trigger's name, group and start time are copied into. Schedule
        // flag, end time and counts are not read back from the trigger. When there is no such
        // trigger, or on a SchedulerException, the placeholder comes back with the name "dummy".
        JobSchedule jobSchedule = new JobSchedule( "dummy", JobSchedule.SECONDLY);
        try
        {
            Trigger trigger = sched.getTrigger( jobScheduleName, jobScheduleGroup);
            if (trigger==null)
                return jobSchedule;
            jobSchedule.setName( trigger.getName());
            jobSchedule.setGroup( trigger.getGroup());
            jobSchedule.setStartTime( trigger.getStartTime());
        }
        catch (SchedulerException e)
        {
            Log.getLog(SchedulingService.class).error( e.getMessage(), e);
        }
        return jobSchedule;
    }

    /**
     * Get all the JobSchedules associated to an JobTask.
     *
     * @param jobTaskName
     * @param jobTaskGroup
     *
     * @return an array of JobScheduleNames which is associated to the given JobTaskName and JobTaskGroup.
     */
    public String[] getScheduleNamesForJobTask( String jobTaskName, String jobTaskGroup)
    {
        try
        {
            Trigger[] triggers = sched.getTriggersOfJob( jobTaskName, jobTaskGroup);
            String[] scheduleFullNames = new String[triggers.length];
            for ( int i=0; i<triggers.length; i++)
            {
                // Full names combine group and name, so the same schedule name in two groups stays
                // distinct.
                scheduleFullNames[i] = triggers[i].getFullName();
            }
            return scheduleFullNames;
        }
        catch (SchedulerException e)
        {
            Log.getLog(SchedulingService.class).error( e.getMessage(), e);
        }
        return null;
    }

    /**
     * Get a List of all the JobTasks that are currently executing.
     *
     * @return the List of JobTasks currently executing.
     */
    public List getCurrentlyExecutingJobTasks() throws SchedulingException
    {
        List currentlyExecutingJobTasks = new ArrayList();
        try
        {
            // Only jobs running in this scheduler instance are listed.
            List currentlyExecutingJob = sched.getCurrentlyExecutingJobs();
            for ( int i=0 ; i<currentlyExecutingJob.size() ; i++)
            {
                JobDetail jobDetail = ((JobExecutionContext)currentlyExecutingJob.get( i)).getJobDetail();
                JobTask jobTask = (JobTask)jobDetail.getJobClass().newInstance();
                jobTask.setName( jobDetail.getName());
                jobTask.setGroup( jobDetail.getGroup());
                jobTask.setDescription( jobDetail.getDescription());
                jobTask.makeVolatile( jobDetail.isVolatile());
                jobTask.makeDurable( jobDetail.isDurable());
                jobTask.shouldRecover( jobDetail.requestsRecovery());
                jobTask.makeStateful( jobDetail.isStateful());
                jobTask.setJobTaskData( new JobTaskData( jobDetail.getJobDataMap()));
                currentlyExecutingJobTasks.add( jobTask);
            }
        }
        catch ( Exception e)
        {
            Log.getLog(SchedulingService.class).error( e.getMessage(), e);
        }
        return currentlyExecutingJobTasks;
    }

    /**
     * The cron day-of-month field: the days set as a range or list, else "L" for the last day of
     * the month, else the single day.
     */
    private String getCronDayOfMonth( JobSchedule jobSchedule)
    {
        if (jobSchedule.getDaysOfMonth()!=null)
            return jobSchedule.getDaysOfMonth();
        return jobSchedule.getDayOfMonth()<=0 ? "L" : String.valueOf( jobSchedule.getDayOfMonth());
    }

    /**
     * Copies the task's settings into a new JobDetail that registers the task's own class as the
     * job class.
     */
    private JobDetail getJobDetail( JobTask jobTask)
    {
        JobDetail jobDetail = new JobDetail();
        jobDetail.setName( jobTask.getName());
        jobDetail.setGroup( jobTask.getGroup());
        jobDetail.setJobClass( jobTask.getClass());
        jobDetail.setDescription( jobTask.getDescription());
        jobDetail.setVolatility( jobTask.isVolatile());
        jobDetail.setDurability( jobTask.isDurable());
        jobDetail.setRequestsRecovery( jobTask.requestsRecovery());
        // The JobDataMap is built from the task data at scheduling time, so later changes to the
        // task are not seen by the scheduler.
        jobDetail.setJobDataMap( new JobDataMap( jobTask.getJobTaskData()));

        return jobDetail;
    }

    // Moves the date forward to the next occurrence of the given day of week
    private static Date getNextGivenDayDate( Date date, int day)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime( date);

        // Days follow Calendar.DAY_OF_WEEK numbering, 1 to 7. Any other value never matches, and
        // the loop does not end. At most six steps are taken otherwise.
        while ( cal.get(Calendar.DAY_OF_WEEK) != day)
        {
            // Adding to DAY_OF_WEEK advances one calendar day and carries into the next month or
            // year.
            cal.add( Calendar.DAY_OF_WEEK, 1);
        }

        return cal.getTime();
    }
}
