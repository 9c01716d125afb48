/*
 * Subclasses Quartz's SimpleThreadPool so every Runnable is reported as taken without being run,
 * setup and shutdown do nothing, and the size is zero.
 */
package kacang.services.scheduling;

import org.quartz.SchedulerConfigException;
import org.quartz.simpl.SimpleThreadPool;

public class DummyThreadPool extends SimpleThreadPool {

   public boolean runInThread(Runnable runnable) {
      return true;
   }

   public void initialize() throws SchedulerConfigException {}
   public void shutdown(boolean waitForJobsToComplete) {}
   public int getPoolSize() {
      return 0;
   }
}
