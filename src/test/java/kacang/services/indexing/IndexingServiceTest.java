/*
 * Tests IndexingService through the running application: indexing Page objects, searching with
 * highlighted text, unindexing, optimizing and removing indexes, and queued items around a stopped
 * indexer. Indexing runs through a scheduled job and an indexing thread, so tests poll with
 * awaitCount and awaitQueued instead of asserting right after a call. Each test makes its own
 * index, with a UUID in its id, name and path, and removes it at the end.
 */
package kacang.services.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import kacang.Application;
import kacang.WebServer;
import kacang.model.DefaultDataObject;
import kacang.util.UuidGenerator;

import org.apache.lucene.index.IndexReader;
import org.junit.BeforeClass;
import org.junit.Test;

public class IndexingServiceTest {

    public static class Page extends DefaultDataObject {
        private String name;
        private String content;

        public Page(String id, String name, String content) {
            setId(id);
            this.name = name;
            this.content = content;
        }

        public String getName() {
            return name;
        }

        /**
         * The text the service indexes and searches; getName supplies the name field that search
         * results return.
         */
        public String getIndexableContent() {
            return content;
        }
    }

    private static IndexingService service;

    @BeforeClass
    public static void start() throws Exception {
        WebServer.start();
        service = (IndexingService) Application.getInstance().getService(IndexingService.class);
    }

    private Index newIndex(String name) throws Exception {
        Index index = new Index();
        index.setIndexId(UuidGenerator.getInstance().getUuid());
        index.setName(name);
        // The path is relative to the service's index base path, where the first test looks for
        // the directory.
        index.setPath("test-" + index.getIndexId());
        service.storeIndex(index);
        return index;
    }

    /**
     * Waits up to 30 seconds for the scheduled job and the indexing thread to give the count.
     */
    private void awaitCount(Index index, String query, int count) throws Exception {
        // 300 tries of 100 ms make the 30 seconds. The final assert reports the last count if it
        // never matched.
        for (int i = 0; i < 300 && service.searchIndexCount(index, query, null) != count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, service.searchIndexCount(index, query, null));
    }

    /**
     * Waits up to 30 seconds for the scheduled job to put a message on the queue.
     */
    private void awaitQueued() throws Exception {
        // Returns silently on timeout; a test's later awaitCount then fails instead.
        for (int i = 0; i < 300 && service.getIndexingServiceInfo().getQueueSize() == 0; i++) {
            Thread.sleep(100);
        }
    }

    private boolean isOptimized(File dir) throws Exception {
        IndexReader reader = IndexReader.open(dir);
        try {
            return reader.isOptimized();
        } finally {
            reader.close();
        }
    }

    @Test
    public void indexSearchUnindexOptimizeAndRemove() throws Exception {
        Index index = newIndex("test " + UuidGenerator.getInstance().getUuid());
        service.indexDataObjectCollection(index, Arrays.asList(new Object[] {
            new Page("1", "Apples", "apple banana"),
            new Page("2", "Cherries", "banana cherry <a href=\"/more")}), null);
        awaitCount(index, "banana", 2);

        SearchResult result = service.searchIndex(index, "cherry", null, null, 0, 10);
        assertEquals(1, result.getTotalSize());
        assertEquals("Cherries", result.get(0, "name"));
        String hilite = result.get(0, "hilite");
        assertTrue(hilite, hilite.startsWith("banana <span class=\"hilite\">cherry</span>"));

        service.unindexDataObject(index, "2");
        awaitCount(index, "banana", 1);
        service.optimizeIndex(index);
        File dir = new File(service.getIndexingServiceInfo().getIndexBasePath(), index.getPath());
        // Each poll opens the index directory with a Lucene reader, since optimisation finishes in
        // the background.
        for (int i = 0; i < 300 && !isOptimized(dir); i++) {
            Thread.sleep(100);
        }
        assertTrue(isOptimized(dir));
        assertEquals(index.getName(), service.getIndexWithName(index.getName()).getName());

        service.removeIndex(index);
        assertFalse(dir.exists());
        assertEquals(null, service.getIndexWithId(index.getIndexId()));
    }

    @Test
    public void itemQueuedBeforeIndexerStartsIsIndexed() throws Exception {
        Index index = newIndex("test " + UuidGenerator.getInstance().getUuid());
        // With the indexer stopped, the item stays on the queue; once started, the indexer must
        // index messages queued before it ran.
        service.stopIndexer();
        try {
            service.indexDataObject(index, new Page("1", "Kiwis", "kiwi"), null);
            awaitQueued();
        } finally {
            service.startIndexer();
        }
        awaitCount(index, "kiwi", 1);
        service.removeIndex(index);
    }

    @Test
    public void itemQueuedForRemovedIndexLeavesIndexerRunning() throws Exception {
        Index removed = newIndex("test " + UuidGenerator.getInstance().getUuid());
        service.stopIndexer();
        try {
            service.indexDataObject(removed, new Page("1", "Kiwis", "kiwi"), null);
            awaitQueued();
            // The index is removed while its item is still queued. After the restart, the indexer
            // must survive that message and still index the item of a new index.
            service.removeIndex(removed);
        } finally {
            service.startIndexer();
        }
        Index index = newIndex("test " + UuidGenerator.getInstance().getUuid());
        service.indexDataObject(index, new Page("2", "Limes", "lime"), null);
        awaitCount(index, "lime", 1);
        service.removeIndex(index);
    }

    @Test
    public void searchWithNoHitIsEmpty() throws Exception {
        Index index = newIndex("test " + UuidGenerator.getInstance().getUuid());
        assertEquals(0, service.searchIndex(index, "nothing", null).getTotalSize());
        assertEquals(0, service.searchIndexCount(index, "nothing", null));
        service.removeIndex(index);
    }

    @Test
    public void getIndexesFiltersOnNameOrPathAndSortsByName() throws Exception {
        String uuid = UuidGenerator.getInstance().getUuid();
        Index beta = newIndex("beta " + uuid);
        Index alpha = newIndex("alpha " + uuid);
        // The filter is the shared uuid, which both names contain, and the result is sorted by
        // name, so alpha comes first. Filtering on beta's id matches only its path, "test-" plus
        // that id.
        Collection indexes = service.getIndexes(uuid, null, 0, -1);
        Iterator i = indexes.iterator();
        assertEquals(2, indexes.size());
        assertEquals(alpha.getName(), ((Index) i.next()).getName());
        assertEquals(beta.getName(), ((Index) i.next()).getName());
        assertEquals(1, service.getIndexes(beta.getIndexId(), null, 0, -1).size());
        service.removeIndex(alpha);
        service.removeIndex(beta);
    }
}
