package kacang.services.scheduling;

import java.io.Serializable;

/**
 * A base class for creating a non-stateful job task.<br>
 * To create a new Kacang module Job, extends JobTask and
 * override execute(JobTaskExecutionContext)
 *
 * For example:
 * <pre>
 * /**
 *  * A Task responsible for creating a zip file.
 *  *
 * public class CreateZipTask extends JobTask {
 *
 *     public void execute(JobTaskExecutionContext arg0) throws SchedulingException {
 *         // organise your execution logic here.
 *     }
 * }
 * </pre>
 *
 */
public abstract class JobTask implements Serializable {

   public abstract void execute (JobTaskExecutionContext jobExecutionContext)
      throws SchedulingException;

   private String name;
   private String group = "DEFAULT";
   private String description = "";

   // stateful check
   private boolean isStateful = false;

   /**
    * Volatility, durability and recovery all default to false.
    */
   private boolean volatility = false;
   private boolean durability = false;
   private boolean recover = false;

   private JobTaskData jobTaskData;

   /**
    * Leaves name null until setName is called; getFullName then yields "DEFAULT.null".
    */
   protected JobTask() {
   }

   /**
    * The name is stored unchecked, unlike setName.
    */
   public JobTask(String name) {
      this.name = name;
   }

   public void setName(String name) {
      if (name == null || name.trim().length() ==0) throw new IllegalArgumentException("Job name cannot be empty.");
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setGroup(String group) {
      if (group == null || group.trim().length() ==0) throw new IllegalArgumentException("Job group cannot be empty.");
      this.group = group;
   }

   public String getGroup() {
      return group;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getDescription() {
      return description;
   }

   /**
    * Protected so only subclasses choose statefulness; it defaults to false.
    */
   protected void makeStateful(boolean isStateful) {
      this.isStateful = isStateful;
   }

   protected boolean isStateful() {
      return isStateful;
   }

   /**
    * Makes the JobDetail volatile.
    */
   public void makeVolatile(boolean volatility) {
      this.volatility = volatility;
   }

   public boolean isVolatile() {
      return volatility;
   }

   /**
    * Makes the JobDetail durable. <br>
    * A job can exist in the scheduler without having Triggers associated with it.
    */
   public void makeDurable(boolean durability) {
      this.durability = durability;
   }

   public boolean isDurable() {
      return durability;
   }

   /**
    * Instructs the scheduler whether or not the Job should be re-executed if
    * a 'recovery' or 'fail-over' situation is encountered.<br>
    * If not explicitely set, the default value is false.
    */
   public void shouldRecover(boolean shouldRecover) {
      this.recover = shouldRecover;
   }

   public boolean requestsRecovery() {
      return recover;
   }

   public void setJobTaskData(JobTaskData jobTaskData) {
      this.jobTaskData = jobTaskData;
   }

   /**
    * Created on first access, so this never returns null; later calls return the same instance
    * until setJobTaskData replaces it.
    */
   public JobTaskData getJobTaskData() {
      if (jobTaskData == null)
         jobTaskData = new JobTaskData();

      return jobTaskData;
   }

   /**
    * Same "group.name" form as JobSchedule.getFullName, e.g. "DEFAULT.backup".
    */
   public String getFullName() {
      return group + "." + name;
   }
}
