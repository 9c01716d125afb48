/*
 * Checks the scheduling service against the Quartz scheduler run by the started server. It tests
 * that a job really fires, that task flags and lookups come back as set, and that the jobs page
 * lists and deletes jobs. It also tests that each JobSchedule frequency yields the expected fire
 * times. RecordingJob reports each run into the static runs queue, which the firing test polls.
 * Tests that only inspect a trigger give it a start time in 2031, read what they need, then delete
 * the task.
 */
package kacang.services.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kacang.Application;
import kacang.WebClient;
import kacang.WebServer;
import kacang.util.UuidGenerator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.TriggerUtils;
import org.quartz.impl.SchedulerRepository;

public class SchedulingTest {
    /**
     * Filled by the job on a scheduler thread and read by the test thread. Being a blocking queue,
     * it lets the test wait for a run with a timeout.
     */
    static BlockingQueue runs = new LinkedBlockingQueue();

    public static class RecordingJob extends BaseJob {
        public void execute(JobTaskExecutionContext context) {
            runs.add(context.getJobTaskData().getString("message"));
        }
    }

    private static SchedulingService service;

    @BeforeClass
    public static void start() throws Exception {
        WebServer.start();
        service = (SchedulingService) Application.getInstance().getService(SchedulingService.class);
    }

    /**
     * The UUID in the name keeps tasks of different tests and runs apart in the scheduler store.
     */
    private JobTask newTask() {
        JobTask task = new RecordingJob();
        task.setName("test " + UuidGenerator.getInstance().getUuid());
        task.setGroup("test");
        return task;
    }

    @Test
    public void scheduledTaskRunsFromTheJdbcStore() throws Exception {
        JobTask task = newTask();
        // The message is the task name, so a polled value equal to it identifies this task's run.
        // poll returns null after 30 s without a run, which fails the assertion.
        task.getJobTaskData().put("message", task.getName());
        JobSchedule schedule = new JobSchedule(task.getName(), JobSchedule.SECONDLY);
        schedule.setGroup("test");
        assertNotNull(service.scheduleJob(task, schedule));
        assertEquals(task.getName(), runs.poll(30, TimeUnit.SECONDS));
    }

    @Test
    public void volatileFlagMakesTheJobVolatile() throws Exception {
        JobTask task = newTask();
        task.makeVolatile(true);
        JobSchedule schedule = schedule(JobSchedule.SECONDLY, 2031, 10);
        schedule.setName(task.getName());
        schedule.setGroup("test");
        assertNotNull(service.scheduleJob(task, schedule));
        // The flag is read before the task is deleted but asserted only afterwards, so the task is
        // removed even when the check fails.
        boolean stored = service.getJobTask(task.getName(), "test").isVolatile();
        service.deleteJobTask(task);
        assertTrue(stored);
    }

    @Test
    public void scheduleThatDoesNotExistComesBackAsThePlaceholder() throws Exception {
        // An unknown name gives a schedule named "dummy" rather than null.
        assertEquals("dummy", service.getJobSchedule("no such " + UuidGenerator.getInstance().getUuid(), "test").getName());
    }

    /**
     * Schedules the task in the future and returns its first three fire times.
     */
    private String fireTimes(JobSchedule schedule) throws Exception {
        JobTask task = newTask();
        schedule.setName(task.getName());
        schedule.setGroup("test");
        assertNotNull(service.scheduleJob(task, schedule));
        // Reads the trigger by task name and group "test", then lists its first three firings with
        // no calendar. The task is deleted before the dates are formatted.
        Scheduler scheduler = SchedulerRepository.getInstance().lookup("KacangScheduler");
        List times = TriggerUtils.computeFireTimes(scheduler.getTrigger(task.getName(), "test"), null, 3);
        service.deleteJobTask(task);
        List text = new ArrayList();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < times.size(); i++) {
            text.add(format.format((Date) times.get(i)));
        }
        // List.toString yields the "[a, b, c]" form compared against. Dates are formatted in the
        // default time zone, the same one the start times were built in.
        return text.toString();
    }

    private JobSchedule schedule(String flag, int year, int repeatInterval) {
        JobSchedule schedule = new JobSchedule("", flag);
        // 10 January of the given year, a Friday in 2031, at 10:30.
        schedule.setStartTime(new GregorianCalendar(year, Calendar.JANUARY, 10, 10, 30, 0).getTime());
        schedule.setRepeatCount(2);
        // The interval counts in the flag's unit. For example, 10 with SECONDLY gives 10:30:00,
        // 10:30:10 and 10:30:20, and 2 with HOURLY gives 10:30, 12:30 and 14:30.
        schedule.setRepeatInterval(repeatInterval);
        return schedule;
    }

    @Test
    public void jobsPageListsStartDatesAndDeletesTickedJobs() throws Exception {
        JobTask task = newTask();
        JobSchedule schedule = schedule(JobSchedule.SECONDLY, 2031, 10);
        schedule.setName(task.getName());
        schedule.setGroup("test");
        assertNotNull(service.scheduleJob(task, schedule));
        WebClient client = new WebClient();
        String page = client.get("/jobs.jsp");
        // Cuts from the task's name up to the next </tr>, so the date is checked within the task's
        // own row only.
        String row = page.substring(page.indexOf(task.getName()));
        assertTrue(page, row.substring(0, row.indexOf("</tr>")).contains("10 Jan 2031"));

        // Rows are selected as group and name joined by a dot. After the delete, the table must
        // show again without the task, and no trigger may remain.
        page = client.post("/jobs.jsp", new String[] {"cn", "jobs.table", "et", "action",
            "jobs.table.filterForm.pageSizeSelectBox", "20", "jobs.table.sel", "test." + task.getName(), "jobs.table.delete", "Delete"});
        assertTrue(page, page.contains("<form name=\"jobs.table\"") && !page.contains(task.getName()));
        Scheduler scheduler = SchedulerRepository.getInstance().lookup("KacangScheduler");
        assertNull(scheduler.getTrigger(task.getName(), "test"));
    }

    @Test
    public void eachScheduleFlagGivesItsFireTimes() throws Exception {
        JobSchedule sec = schedule(JobSchedule.SECONDLY, 2031, 10);
        sec.setEndTime(new GregorianCalendar(2032, 0, 1).getTime());
        assertEquals("[2031-01-10 10:30:00, 2031-01-10 10:30:10, 2031-01-10 10:30:20]", fireTimes(sec));

        JobSchedule min = schedule(JobSchedule.MINUTELY, 2031, 5);
        min.setEndTime(new GregorianCalendar(2032, 0, 1).getTime());
        assertEquals("[2031-01-10 10:30:00, 2031-01-10 10:35:00, 2031-01-10 10:40:00]", fireTimes(min));

        JobSchedule hour = schedule(JobSchedule.HOURLY, 2031, 2);
        hour.setEndTime(new GregorianCalendar(2032, 0, 1).getTime());
        assertEquals("[2031-01-10 10:30:00, 2031-01-10 12:30:00, 2031-01-10 14:30:00]", fireTimes(hour));

        // For DAILY, the set hour and minute replace the start's time of day. Firings therefore
        // begin at 08:15 on 10 January, earlier that day than the start.
        JobSchedule day = schedule(JobSchedule.DAILY, 2031, 1);
        day.setHour(8);
        day.setMinute(15);
        assertEquals("[2031-01-10 08:15:00, 2031-01-11 08:15:00, 2031-01-12 08:15:00]", fireTimes(day));

        // 10 January 2031 is a Friday, so the first Monday at 9:00 is the 13th, and the later
        // firings are seven days apart.
        JobSchedule week = schedule(JobSchedule.WEEKLY, 2031, 1);
        week.setDayOfWeek(JobSchedule.MONDAY);
        week.setHour(9);
        week.setMinute(0);
        assertEquals("[2031-01-13 09:00:00, 2031-01-20 09:00:00, 2031-01-27 09:00:00]", fireTimes(week));

        JobSchedule month = schedule(JobSchedule.MONTHLY, 2031, 1);
        month.setYear(2031);
        month.setMonth(JobSchedule.FEB);
        month.setDayOfMonth(15);
        month.setHour(10);
        month.setMinute(30);
        assertEquals("[2031-02-15 10:30:00, 2031-03-15 10:30:00, 2031-04-15 10:30:00]", fireTimes(month));

        // With days 15 and 16, both February days fire before March 15th.
        JobSchedule monthDays = schedule(JobSchedule.MONTHLY, 2031, 1);
        monthDays.setYear(2031);
        monthDays.setMonth(JobSchedule.FEB);
        monthDays.setDaysOfMonth(15, 16);
        monthDays.setHour(10);
        monthDays.setMinute(30);
        assertEquals("[2031-02-15 10:30:00, 2031-02-16 10:30:00, 2031-03-15 10:30:00]", fireTimes(monthDays));

        JobSchedule year = schedule(JobSchedule.YEARLY, 2031, 1);
        year.setYear(2031);
        year.setMonth(JobSchedule.MAC);
        year.setDayOfMonth(15);
        year.setHour(10);
        year.setMinute(30);
        assertEquals("[2031-03-15 10:30:00, 2032-03-15 10:30:00, 2033-03-15 10:30:00]", fireTimes(year));
    }
}
