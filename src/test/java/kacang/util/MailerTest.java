/*
 * Checks that Mailer.sendEmail delivers through the GreenMail SMTP server the web server exposes,
 * and that it returns false when the mail job cannot be scheduled. The second test builds a Quartz
 * scheduler, shuts it down, sets it by reflection into a new SchedulingService's private sched
 * field and registers that service in place of the application's own. The original is registered
 * again in a finally block so later tests keep a working scheduler.
 */
package kacang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import kacang.Application;
import kacang.WebServer;
import kacang.services.scheduling.SchedulingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import com.icegreen.greenmail.util.GreenMailUtil;

public class MailerTest {

    @BeforeClass
    public static void start() throws Exception {
        WebServer.start();
    }

    @Test
    public void sendEmailReachesTheSmtpServer() throws Exception {
        // A unique recipient lets this test find its own message among others sent to the same
        // domain.
        String to = UuidGenerator.getInstance().getUuid() + "@example.com";
        assertTrue(Mailer.sendEmail(null, false, "sender@example.com", to, "Hello", "Mail body"));
        // The mail goes out through a scheduled job, so the test waits up to 30 seconds for at
        // least one message to arrive.
        assertTrue(WebServer.getGreenMail().waitForIncomingEmail(30000, 1));
        MimeMessage[] messages = WebServer.getGreenMail().getReceivedMessagesForDomain("example.com");
        for (int i = 0; i < messages.length; i++) {
            if (to.equals(messages[i].getAllRecipients()[0].toString())) {
                assertEquals("Hello", messages[i].getSubject());
                // trim drops whitespace around the body text.
                assertEquals("Mail body", GreenMailUtil.getBody(messages[i]).trim());
                return;
            }
        }
        throw new AssertionError("no mail to " + to);
    }

    @Test
    public void failedScheduleReturnsFalse() throws Exception {
        // A service whose scheduler is shut down fails to schedule the mail job.
        Properties properties = new Properties();
        // A name of its own keeps this scheduler apart from the application's in Quartz's
        // scheduler repository.
        properties.setProperty("org.quartz.scheduler.instanceName", "MailerTest");
        properties.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        properties.setProperty("org.quartz.threadPool.threadCount", "1");
        properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        Scheduler stopped = new StdSchedulerFactory(properties).getScheduler();
        // Shut down before use, so scheduling any job on it fails.
        stopped.shutdown();
        SchedulingService failing = new SchedulingService();
        Field sched = SchedulingService.class.getDeclaredField("sched");
        sched.setAccessible(true);
        sched.set(failing, stopped);

        Application application = Application.getInstance();
        SchedulingService scheduler = (SchedulingService) application.getService(SchedulingService.class);
        // Registering a service of the same class replaces the running scheduler until the finally
        // block puts it back.
        application.addService(failing);
        try {
            assertFalse(Mailer.sendEmail(null, false, "sender@example.com", "to@example.com", "Hello", "Body"));
        }
        finally {
            application.addService(scheduler);
        }
    }
}
