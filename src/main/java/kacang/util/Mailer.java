/*
 * Sends mail either in the background, through a one-shot job on the scheduling service, or at
 * once, through the mail handler, and checks address lists for a basic shape. sendEmail packs
 * every argument into the job's data under fixed keys, and MailerJobTask reads them back and calls
 * sendEmailNow when the scheduler runs it. So a true return from sendEmail means only that the job
 * was queued, not that the mail was delivered.
 */
package kacang.util;

import java.util.Date;
import java.util.StringTokenizer;

import kacang.Application;
import kacang.services.mail.MailHandler;
import kacang.services.scheduling.JobSchedule;
import kacang.services.scheduling.JobTask;
import kacang.services.scheduling.JobTaskData;
import kacang.services.scheduling.SchedulingService;

public class Mailer {
    public static final String PROPERTY_SMTP_PORT = "util.mailer.port";
    public static final String PROPERTY_SMTP_SERVER = "util.mailer.smtp";
    public static final String PROPERTY_EMAIL_SENDER = "util.mailer.sender";
    public static final String PROPERTY_SMTP_AUTHENTICATE = "util.mailer.authenticate";
    public static final String PROPERTY_SMTP_USER = "util.mailer.user";
    public static final String PROPERTY_SMTP_PASSWORD = "util.mailer.password";
    public static final String JOB_GROUP = "SMTP Email";

    public static boolean sendEmail(String smtpServer, boolean isHtml, String fromEmail, String toEmail, String subject, String content) {
        // Passes null for both cc and bcc.
        return sendEmail(smtpServer, isHtml, fromEmail, toEmail, null, null, subject, content);
    }
    
    public static boolean sendEmail(String smtpServer, boolean isHtml, String fromEmail, String toEmail, String ccEmail, String bccEmail, String subject, String content) {
        try {
            Log.getLog(Mailer.class).debug("Send email in background");
            String uuid = UuidGenerator.getInstance().getUuid();
            String jobName = "Send Email: " + uuid;
            // Caps the job name at 80 characters; the same name is used for both the schedule and
            // the task.
            if (jobName.length() > 80) {jobName = jobName.substring(0, 80);}
            JobSchedule jobSched = new JobSchedule(jobName, JobSchedule.SECONDLY);
            jobSched.setGroup(JOB_GROUP);
            // Starts now with a repeat count of zero, so the job is set up to fire a single time.
            jobSched.setStartTime(new Date());
            jobSched.setRepeatCount(0);
    
            JobTask jobTask = new MailerJobTask();
            jobTask.setName(jobName);
            jobTask.setGroup(JOB_GROUP);
            // The task description holds the recipient list, cut to its first 120 characters; a
            // null recipient is stored as is.
            if (toEmail!=null && toEmail.length()>120) {
                jobTask.setDescription(toEmail.substring(0, 120));
            }
            else {
                jobTask.setDescription(toEmail);
            }

            // These keys must match the ones MailerJobTask reads.
            JobTaskData jobTaskData = jobTask.getJobTaskData();
            jobTaskData.put("smtpServer", smtpServer);
            jobTaskData.put("fromEmail", fromEmail);
            jobTaskData.put("toEmail", toEmail);
            jobTaskData.put("ccEmail", ccEmail);
            jobTaskData.put("bccEmail", bccEmail);
            jobTaskData.put("subject", subject);
            jobTaskData.put("content", content);
            jobTaskData.put("isHtml", isHtml);
    
            jobTask.setJobTaskData(jobTaskData);
            SchedulingService scheduler = (SchedulingService)Application.getInstance().getService(SchedulingService.class);
            // The task is deleted from the scheduler before it is scheduled.
            scheduler.deleteJobTask(jobTask);
            // A null result from scheduling is reported as false, and so is any exception below,
            // which is logged.
            if (scheduler.scheduleJob(jobTask, jobSched) == null) {
                return false;
            }
        } catch (Exception e) {
            Log.getLog(Mailer.class).error("Send email in background completed with error: "+e.toString(), e);
            return false;
        }
        return true; 
    }
    

    /**
     * Sends synchronously and returns the mail handler's result directly.
     */
    public static boolean sendEmailNow(String smtpServer, boolean isHtml, String fromEmail, String toEmail, String ccEmail, String bccEmail, String subject, String content) {
        MailHandler mailHandler = MailHandler.getInstance();
        return mailHandler.sendEmailNow(smtpServer, isHtml, fromEmail, toEmail, ccEmail, bccEmail, subject, content);
    }

    /*
     * @return true if every comma-separated address has an '@' followed by a '.'
     */
    public static boolean isValidEmail(String email) {
        if (email == null) return false;
        StringTokenizer st = new StringTokenizer(email, ",");
        if (!st.hasMoreTokens()) return false;
        while (st.hasMoreTokens()) {
            String address = st.nextToken().trim();
            int index = address.indexOf("@");
            if (index < 0) 
                return false;
            index = address.indexOf(".", index + 1);
            if (index < 0) 
                return false;
        }
        return true;
    }

}
