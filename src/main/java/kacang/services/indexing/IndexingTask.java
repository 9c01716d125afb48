/*
 * Copies the five message entries from the job's task data into a new map, pushes it onto the
 * shared IndexingQueue singleton, then wakes threads waiting on the queue's monitor, such as
 * IndexingThread. Any entry absent from the task data is stored as null.
 */
package kacang.services.indexing;

import java.util.HashMap;
import java.util.Map;

import kacang.services.scheduling.BaseJob;
import kacang.services.scheduling.JobTaskData;
import kacang.services.scheduling.JobTaskExecutionContext;
import kacang.services.scheduling.SchedulingException;

/**
 * Task to put indexing items on the indexing queue.
 */
public class IndexingTask extends BaseJob {
    /**
     * Executes this task.
     *
     * @param   context     task context
     * @throws  SchedulingException when a scheduling exception occurrs
     */
    public void execute(JobTaskExecutionContext context) throws SchedulingException {
        JobTaskData data = context.getJobTaskData();
        
        Object msgType = data.get("queue-message");
        Object indexId = data.get("index-id");
        Object dataObjects = data.get("data-objects");
        Object fields = data.get("fields");
        Object values = data.get("values");

        Map message = new HashMap();
        message.put("queue-message", msgType);
        message.put("index-id", indexId);
        message.put("data-objects", dataObjects);
        message.put("fields", fields);
        message.put("values", values);
        
        IndexingQueue queue = IndexingQueue.getInstance();
        queue.push(message);
        // notifyAll needs the queue's monitor or it throws IllegalMonitorStateException. Pushing
        // first means a woken thread's size check finds the message.
        synchronized (queue) {
            queue.notifyAll();
        }
    }
}
