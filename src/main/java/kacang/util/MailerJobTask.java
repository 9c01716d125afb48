/*
 * Runs on the scheduler as the background half of Mailer.sendEmail. It reads the recipients,
 * subject, content and HTML flag from the job data under the keys Mailer stored, then sends them
 * synchronously. A failed send is only logged at debug level, never thrown.
 */
package kacang.util;

import kacang.services.scheduling.BaseJob;
import kacang.services.scheduling.JobTaskExecutionContext;
import kacang.services.scheduling.SchedulingException;

public class MailerJobTask extends BaseJob {

    Log log = Log.getLog(this.getClass());
    
    public MailerJobTask() {
    }

    @Override
    public void execute(JobTaskExecutionContext ctx) throws SchedulingException {
        // The keys must match those written by Mailer.sendEmail.
        String smtpServer = ctx.getJobTaskData().getString("smtpServer");
        String fromEmail = ctx.getJobTaskData().getString("fromEmail");
        String toEmail = ctx.getJobTaskData().getString("toEmail");
        String ccEmail = ctx.getJobTaskData().getString("ccEmail");
        String bccEmail = ctx.getJobTaskData().getString("bccEmail");
        String subject = ctx.getJobTaskData().getString("subject");
        String content = ctx.getJobTaskData().getString("content");
        boolean isHtml = ctx.getJobTaskData().getBoolean("isHtml");

        log.debug("=== Sending email from "+fromEmail+" ===");
        boolean result = Mailer.sendEmailNow(smtpServer, isHtml, fromEmail, toEmail, ccEmail, bccEmail, subject, content);
        
        // The result is only logged, so the scheduler does not see a failed send as an error.
        if (result)
            log.debug("=== Email sent successfully ===");
        else
            log.debug("=== Email could not be sent ===");
    }
    
}
