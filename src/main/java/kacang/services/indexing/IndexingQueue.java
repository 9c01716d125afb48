/*
 * Holds one process-wide first-in, first-out queue of arbitrary objects, created when the class
 * loads. push appends at the tail, pop removes and returns the head, and peek returns the head
 * without removing it. pop and peek return null on an empty queue.
 */
package kacang.services.indexing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndexingQueue implements Serializable {
    private static IndexingQueue ourInstance = new IndexingQueue();

    public static IndexingQueue getInstance() {
        return ourInstance;
    }

    protected List queue;

    private IndexingQueue() {
        queue = Collections.synchronizedList(new ArrayList());
    }

    /**
     * Synchronizes on this queue object, the same monitor IndexingService notifies when stopping
     * its indexer. push does not notify waiters.
     */
    public synchronized Object pop() {
        Object obj = null;
        if (queue.size() > 0) {
            obj = queue.get(0);
            queue.remove(0);
        }
        return obj;
    }

    public synchronized Object peek() {
        Object obj = null;
        if (queue.size() > 0) {
            obj = queue.get(0);
        }
        return obj;
    }

    public synchronized void push(Object obj) {
        queue.add(obj);
    }

    /**
     * Not synchronized on this object. It relies on the synchronized list wrapper, so a concurrent
     * pop may change the size right after it is read.
     */
    public int size() {
        return queue.size();
    }
}
