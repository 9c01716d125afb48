package kacang.services.indexing;

/**
 * JavaBean to store information about the indexing service such as the base
 * path of all indexes, the number of items in the indexing queue and whether
 * the indexing service is running.
 */
public class IndexingServiceInfo {
    /**
     * Plain holder: nothing here starts or stops the service, so this flag only reports what the
     * caller last set.
     */
    private boolean indexerActive;
    private String indexBasePath;
    /**
     * The queue and queueSize are set independently, and nothing here keeps queueSize equal to the
     * live size of the queue.
     */
    private IndexingQueue queue;
    private int queueSize;
    /**
     * No unit is applied here; the value is passed through exactly as the caller set it.
     */
    private int scanQueueInterval;
    
    /**
     * Checks whether the indexing service is active.
     *
     * @return  indexing service status
     */
    public boolean isIndexerActive() {
        return indexerActive;
    }
    
    /**
     * Sets whether the indexing service is active.
     *
     * @param   indexerActive   indexing service status
     */    
    public void setIndexerActive(boolean indexerActive) {
        this.indexerActive = indexerActive;
    }

    /**
     * Returns the base path for indexes.
     *
     * @return  base path
     */
    public String getIndexBasePath() {
        return indexBasePath;
    }
    
    /**
     * Sets the base path for indexes.
     *
     * @param   indexBasePath    base path
     */
    public void setIndexBasePath(String indexBasePath) {
        this.indexBasePath = indexBasePath;
    }
    
    /**
     * Retrieves the indexing queue object.
     *
     * @return  indexing queue
     */
    public IndexingQueue getQueue() {
        return queue;
    }
    
    /**
     * Sets the indexing queue object.
     *
     * @param   queue   indexing queue
     */
    public void setQueue(IndexingQueue queue) {
        this.queue = queue;
    }
    
    /**
     * Retrieves the size of the indexing queue.
     *
     * @return  indexing queue size
     */
    public int getQueueSize() {
        return queueSize;
    }
    
    /**
     * Sets the size of the indexing queue.
     *
     * @param   queueSize   indexing queue size
     */
    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }
    
    /**
     * Returns the interval for scanning all indices for items in the indexing
     * queue.
     *
     * @return  queue scanning interval
     */
    public int getScanQueueInterval() {
        return scanQueueInterval;
    }
    
    /**
     * Sets the interval for scanning all indices for items in the indexing
     * queue.
     *
     * @param   scanQueueInterval   queue scanning interval
     */
    public void setScanQueueInterval(int scanQueueInterval) {
        this.scanQueueInterval = scanQueueInterval;
    }
}
