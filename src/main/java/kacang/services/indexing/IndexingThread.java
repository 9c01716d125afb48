package kacang.services.indexing;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import kacang.util.Log;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;

/**
 * Indexer thread that receives indexing requests off the indexing queue.
 */
public class IndexingThread extends Thread {
    /**
     * Year first with fixed width, so the text of stored dates sorts in the same order as the
     * dates themselves.
     */
    public static final String DATE_FORMAT = "yyyyMMdd";
    
    private Log log;
    private IndexingQueue queue;
    private volatile boolean shutdown;
    private IndexingService indexingService;
    /**
     * Seconds between retries of a failed message; zero or less disables retrying, and a failed
     * message is then dropped at once.
     */
    private int retryInterval = IndexingService.DEFAULT_RETRY_INTERVAL;
    private int maxRetryCount = IndexingService.DEFAULT_MAX_RETRY_COUNT;
    
    /**
     * Creates a new IndexingThread object with the specified queue to process.
     *
     * @param   indexingService indexing service
     * @param   queue   indexing queue
     */
    public IndexingThread(IndexingService indexingService, IndexingQueue queue) {
        log = Log.getLog(getClass());

        setName("IndexingThread");
        // Daemon, so a still-waiting indexer never keeps the JVM alive.
        setDaemon(true);
        setPriority(MIN_PRIORITY);
        
        this.indexingService = indexingService;
        this.queue = queue;
        shutdown = false;
    }
    
    /**
     * Main loop for the indexing thread.
     */
    public void run() {
        log.info("Indexing thread started");
        
        while (!shutdown) {
            try {
                log.debug("Waiting for item in indexing queue");
                // Waiting releases the queue monitor so IndexingTask can notify; the queue and the
                // shutdown flag are checked under the monitor first, so an item queued while this
                // thread was busy or not yet waiting is not missed. An interrupt is swallowed and
                // only causes the queue and shutdown flag to be checked again.
                synchronized (queue) {
                    while (queue.size() == 0 && !shutdown) {
                        queue.wait();
                    }
                }
            } catch(InterruptedException ex) {
            }
            
            try {
                // A wake-up with nothing queued, from an interrupt or from setShutdown plus a
                // notify, goes back to the loop test, which ends the thread once shutdown is set.
                if (queue.size() == 0) {
                    log.debug("Indexing queue is empty");
                    continue;
                }
                
                // iterate through queue until completed
                int retryCounter = 0;
                while (queue.size() > 0 && !shutdown) {
                    log.debug("Indexing queue processing " + queue.size() + " items");
                    // Peek, not pop, so a failed message stays at the head and is retried before
                    // any later message.
                    Object obj = queue.peek();
                    
                    // retrieve data
                    if (!(obj instanceof Map)) {
                        throw new IndexingException("Invalid queue message object type " +
                            obj.getClass().getName());
                    }
                    Map messageMap = (Map) obj;
                    String msgType = (String) messageMap.get("queue-message");
                    
                    boolean successful = true;
                    if (IndexingService.QM_INDEX_DATA_OBJECTS.equals(msgType)) {
                        String indexId = (String) messageMap.get("index-id");
                        Collection indexables = (Collection) messageMap.get("data-objects");
                        String[] fields = (String[]) messageMap.get("fields");
                        
                        successful = processIndexableObjects(indexId, indexables, fields);
                    } else if (IndexingService.QM_UNINDEX.equals(msgType)) {
                        String indexId = (String) messageMap.get("index-id");
                        String[] fields = (String[]) messageMap.get("fields");
                        String[] values = (String[]) messageMap.get("values");
                        
                        successful = processUnindex(indexId, fields, values);
                    } else if (IndexingService.QM_OPTIMIZE.equals(msgType)) {
                        String indexId = (String) messageMap.get("index-id");
                        
                        successful = processOptimize(indexId);
                    } else {
                        // Popped before throwing so the unknown message is not met again on the
                        // next pass.
                        queue.pop();
                        throw new IndexingException("Unknown queue message " + msgType);
                    }
                    
                    int interval = getRetryInterval();
                    int maxRetries = getMaxRetryCount();
                    // With the defaults of 5 seconds and 10 retries, a message that keeps failing
                    // blocks the queue for about 50 seconds before it is dropped.
                    if (!successful && interval > 0 && retryCounter < maxRetries) {
                        // wait a bit before retrying the same message
                        Thread.sleep(interval * 1000);
                        retryCounter++;
                        log.debug("Waited for " + interval + " seconds, retry number " + retryCounter);
                    } else {
                        queue.pop();
                        // Only logs; the message has already been removed whether it succeeded or
                        // ran out of retries.
                        if (retryCounter >= maxRetries) {
                            log.debug("Maximum retries " + maxRetries + " reached, ignoring item");
                        }
                        retryCounter = 0;
                    }
                }
                log.debug("Indexing queue processing completed");
            } catch (IndexingException ex) {
                log.error("Indexing exception in IndexingThread", ex);
            } catch (RuntimeException ex) {
                log.error("Exception in IndexingThread", ex);
                throw ex;
            } catch (Exception ex) {
                log.error("Exception in IndexingThread", ex);
            }
        }
        
        log.info("Indexing thread stopped");
    }
    
    /**
     * Retrieves the retry interval in seconds.
     *
     * @return  retry interval
     */
    public int getRetryInterval() {
        return retryInterval;
    }
    
    /**
     * Sets the retry interval in seconds.
     *
     * @param   retryInterval   retry interval
     */
    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }
    
    /**
     * Retrieves the maximum number of retries.
     *
     * @return  maximum retry count
     */
    public int getMaxRetryCount() {
        return maxRetryCount;
    }
    
    /**
     * Sets the maximum number of retries.
     *
     * @param   maxRetryCount   maximum retry count
     */
    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }
    
    /**
     * Processes indexable objects.
     *
     * @param   indexId     index ID
     * @param   indexables  collection of Indexable objects
     * @param   fields      String array with getters for fields of the
     *                      Indexable class
     * @return  true if successful, or false otherwise
     */
    private boolean processIndexableObjects(String indexId, Collection indexables, String[] fields) {
        IndexWriter writer = null;
        Index index;
        Iterator it;
        Object obj;
        boolean successful = true;
        
        try {
            // get filename of Index object and prepare Writer
            index = indexingService.getIndexWithId(indexId);
            // An index removed since the message was queued is logged and the message dropped.
            if (index == null) {
                log.error("Index " + indexId + " does not exist");
                return true;
            }
            // The index path is resolved under the base path from IndexingServiceInfo.
            File existingFile = new File(indexingService.getIndexingServiceInfo().getIndexBasePath(), index.getPath());
            // A missing directory is logged but still returns true, so the message is dropped
            // rather than retried.
            if (!existingFile.exists() || !existingFile.isDirectory()) {
                log.error("Index path for " + index.getName() + " does not exist");
            } else {
                // index data objects and close writer to finish
                writer = new IndexWriter(existingFile, new KacangAnalyzer(), false);
                
                for (it=indexables.iterator(); it.hasNext();) {
                    obj = it.next();
                    // Objects that are not Indexable, report not indexable, or fail in
                    // makeDocument are skipped without failing the whole message.
                    if (obj instanceof Indexable) {
                        if (((Indexable) obj).isIndexable()) {
                            Document doc = makeDocument((Indexable) obj, fields);
                            if (doc == null) {
                                log.error("Indexing skipped an " + obj.getClass().getName() + " object due to error");
                            } else {
                                writer.addDocument(doc);
                                log.debug("Indexed document " + ((Indexable) obj).getId());
                            }
                        } else {
                            log.debug(obj.getClass().getName() + " is not indexable. Skipped from indexing");
                        }
                    } else {
                        log.error(obj.getClass().getName() + " is not Indexable. Skipped from indexing");
                    }
                }
            }
        } catch (IndexingException ex) {
            successful = false;
            log.error("DAO exception while loading index " + indexId, ex);
        } catch (IOException ex) {
            successful = false;
            // A lock timeout is recognized only by its message text; either way false is returned
            // and the message is retried.
            if (ex.getMessage() != null && ex.getMessage().indexOf("Lock obtain timed out") >= 0) {
                log.warn("Index locked for " + indexId, ex);
            } else {
                log.error("I/O exception while indexing " + indexId, ex);
            }
        } finally {
            // Closing in finally releases the index lock even after a failure, so a later retry
            // can open the writer.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    successful = false;
                    log.warn("I/O exception while closing IndexWriter " + indexId, ex);
                }
            }
        }
        
        return successful;
    }
    
    /**
     * Makes a document out of an Indexable object based on the field getters
     * specified. If an exception is encountered, this method will return null.
     *
     * @param   obj         Indexable object to convert into Document
     * @param   fields      string array containing getters that translate into
     *                      field names
     * @return  Document ready to be added to an index
     */
    private Document makeDocument(Indexable obj, String fields[]) {
        String field = null;
        Document doc = null;

        try {
            doc = new Document();
            // add meta-data fields
            doc.add(new Field(IndexingService.FIELD_KEY, obj.getId(), Field.Store.YES, Field.Index.UN_TOKENIZED));
            doc.add(new Field(IndexingService.FIELD_CLASS, obj.getClass().getName(), Field.Store.YES, Field.Index.UN_TOKENIZED));
            doc.add(new Field(IndexingService.FIELD_NAME, obj.getName(), Field.Store.YES, Field.Index.TOKENIZED));
            doc.add(new Field(IndexingService.FIELD_SUMMARY, obj.getIndexableContent(), Field.Store.YES, Field.Index.TOKENIZED));
            
            // iterate through fields and make them a field
            if (fields != null) {
                for (int c=0; c<fields.length; c++) {
                    field = fields[c];
                    // Each entry is a bean property name read through its getter, so "title" reads
                    // getTitle().
                    Object value = PropertyUtils.getProperty(obj, field);
                    if (value instanceof InputStream) {
                        // Decoded with the platform default charset. Reader fields are tokenized
                        // for search but not stored.
                        BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream) value));
                        doc.add(new Field(field, reader));
                    } else if (value instanceof Reader) {
                        doc.add(new Field(field, (Reader) value));
                    } else if (value instanceof Date) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                        doc.add(new Field(field, 
                                dateFormat.format(value), Field.Store.YES, Field.Index.UN_TOKENIZED));
                    } else {
                        // same as String
                        doc.add(new Field(field, 
                            value.toString(), Field.Store.YES, Field.Index.TOKENIZED));
                    }
                }
            }
        } catch (NoSuchMethodException ex) {
            log.error("Invalid method to index while indexing field " + field, ex);
            doc = null;
        } catch (IllegalAccessException ex) {
            log.error("Illegal access exception while indexing field " + field, ex);
            doc = null;
        } catch (InvocationTargetException ex) {
            log.error("Invocation target exception while indexing field " + field, ex);
            doc = null;
        } catch (Exception ex) {
            log.error("Exception while indexing field " + field, ex);
            doc = null;
        }
        
        return doc;
    }

    /**
     * Unindexes items of the specified fields and values from the specified
     * index.
     *
     * @param   indexId     index ID
     * @param   fields      list of fields
     * @param   values      list of values
     * @return  true if successful, or false otherwise
     */
    private boolean processUnindex(String indexId, String[] fields, String[] values) {
        IndexReader reader = null;
        boolean successful = true;
        
        // Mismatched arrays are logged and return true, so the message is not retried.
        if (fields.length != values.length) {
            log.error("String array length for fields and values must be the same");
        } else {
            try {
                Index index = indexingService.getIndexWithId(indexId);
                // An index removed since the message was queued is logged and the message dropped.
                if (index == null) {
                    log.error("Index " + indexId + " does not exist");
                    return true;
                }
                reader = IndexReader.open(new File(indexingService.getIndexingServiceInfo().getIndexBasePath(), index.getPath()));
                // Each fields[c]/values[c] pair deletes every document holding that exact term.
                // Tokenized fields hold lowercased tokens, so matching is on the analyzed form.
                for (int c=0; c<fields.length; c++) {
                    int removed = reader.deleteDocuments(new Term(fields[c], values[c]));
                    log.debug("Unindexed document " + fields[c] + "=" + values[c] + "; " +
                        removed + " document(s) deleted");
                }
            } catch (IndexingException ex) {
                successful = false;
                log.error("Could not load index " + indexId, ex);
            } catch (IOException ex) {
                successful = false;
                if (ex.getMessage() != null && ex.getMessage().indexOf("Lock obtain timed out") >= 0) {
                    log.warn("Index locked for " + indexId, ex);
                } else {
                    log.error("I/O exception while removing indexed documents from " + indexId, ex);
                }
            } finally {
                if (reader != null) {
                    try {
                        // Closing the reader is what writes the deletions to the index.
                        reader.close();
                    } catch (IOException ex) {
                        successful = false;
                    }
                }
            }
        }
        return successful;
    }
    
    /**
     * Optimizes the specified index.
     *
     * @param   indexId     index ID
     * @return  true if successful, or false otherwise
     */
    private boolean processOptimize(String indexId) {
        IndexWriter writer = null;
        boolean successful = true;
        
        try {
            Index index = indexingService.getIndexWithId(indexId);
            // An index removed since the message was queued is logged and the message dropped.
            if (index == null) {
                log.error("Index " + indexId + " does not exist");
                return true;
            }
            writer = new IndexWriter(new File(indexingService.getIndexingServiceInfo().getIndexBasePath(),
                index.getPath()), new KacangAnalyzer(), false);
            // Runs inside the try so a lock timeout leads to a retry; the finally close releases
            // the lock.
            writer.optimize();
        } catch (IndexingException ex) {
            successful = false;
            log.error("Could not load index " + indexId, ex);
        } catch (IOException ex) {
            successful = false;
            if (ex.getMessage() != null && ex.getMessage().indexOf("Lock obtain timed out") >= 0) {
                log.warn("Index locked for " + indexId, ex);
            } else {
                log.error("I/O exception while optimizing index " + indexId, ex);
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    successful = false;
                }
            }
        }
        return successful;
    }
        
    /**
     * Checks whether this thread has been shutdown.
     *
     * @return  true if the thread is already shutdown, or false otherwise
     */
    public boolean isShutdown() {
        return shutdown;
    }
    
    /**
     * Sets whether this thread has been shutdown.
     *
     * @param   shutdown    whether this thread has been shutdown
     */
    public void setShutdown(boolean shutdown) {
        // The flag is read only between messages or after a wake-up; a thread blocked in wait
        // needs a notify on the queue to see it.
        this.shutdown = shutdown;
    }
}
