/*
 * Manages full-text indexes stored as directories under one base path, with their records kept
 * through IndexingDao. init resolves that base path and may start a background IndexingThread fed
 * by the shared IndexingQueue. Searches open a Lucene IndexSearcher on the index directory at call
 * time. Indexing, unindexing and optimizing are not done in the caller's thread: each call
 * schedules a one-off IndexingTask whose job data names the operation and the index id. storeIndex
 * and the two getIndexWith methods write an empty index whenever the directory is missing.
 */
package kacang.services.indexing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kacang.Application;
import kacang.model.DaoException;
import kacang.model.DataObject;
import kacang.services.DefaultService;
import kacang.services.scheduling.JobSchedule;
import kacang.services.scheduling.JobTaskData;
import kacang.services.scheduling.SchedulingService;
import kacang.util.Log;
import kacang.util.UuidGenerator;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.highlight.Fragmenter;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.w3c.tidy.Tidy;

public class IndexingService extends DefaultService {
    public static final String SERVICE_ID = "kacang.services.indexing";

    //standard document field names
    public static final String FIELD_KEY = "key";
    /**
     * searchIndex searches name and summary when no fields are given, and highlights the summary
     * field to build each hit's hilite entry.
     */
    public static final String FIELD_NAME = "name";
    public static final String FIELD_CLASS = "class";
    public static final String FIELD_SUMMARY = "summary";

    /**
     * Stored under the "queue-message" key of the job data each scheduling method builds, naming
     * the operation the task is to perform.
     */
    public static final String QM_INDEX_DATA_OBJECTS = "index-data-objects";
    public static final String QM_UNINDEX = "unindex";
    public static final String QM_OPTIMIZE = "optimize";

    private Log log = Log.getLog(getClass());

    /**
     * Canonical path of the index root. It stays null if resolving the path in init throws
     * IOException.
     */
    private String indexBasePath;
    /**
     * Set while a thread started by startIndexer is held. stopIndexer nulls it without waiting for
     * that thread to end.
     */
    private IndexingThread indexer;
    /**
     * The process-wide IndexingQueue, assigned in init. stopIndexer and getIndexingServiceInfo
     * dereference it, so init must have run first.
     */
    private IndexingQueue queue;

    /**
     * Property keys read through Application: the base path and thread flag in init, the retry
     * settings in startIndexer.
     */
    public static final String PROPERTY_INDEX_BASE_PATH = "services.indexing.index-base-path";
    public static final String PROPERTY_START_INDEXING_THREAD = "services.indexing.start-indexing-thread";
    public static final String PROPERTY_RETRY_INTERVAL = "services.indexing.retry-interval";
    public static final String PROPERTY_MAX_RETRY_COUNT = "services.indexing.retry-count";

    /**
     * Fallbacks used when a retry property is missing or is not a plain integer.
     */
    public static final int DEFAULT_RETRY_INTERVAL = 5;
    public static final int DEFAULT_MAX_RETRY_COUNT = 10;

    /**
     * The base path comes from the configured property, or else from .tms/ekpdata/index under the
     * user's home directory. It is then made canonical, so a relative setting such as
     * "data/../idx" becomes an absolute path ending in idx.
     */
    public void init() {
        Application application = Application.getInstance();

        try {
            String indexPath = application.getProperty(PROPERTY_INDEX_BASE_PATH);
            File file = null;
            if (indexPath != null) {
                file = new File(indexPath);
            } else {
                String userDir = System.getProperty("user.home");
                // File joins the child to the parent even though the child starts with a slash, so
                // the path stays under the home directory.
                file = new File(userDir, "/.tms/ekpdata/index");
            }

            indexBasePath = file.getCanonicalPath();

            log.debug("index-base-path set to " + indexBasePath);

            // Sets a JVM-wide system property so Lucene writes its lock files into the index root.
            System.setProperty("org.apache.lucene.lockDir", indexBasePath);
        } catch (IOException e) {
            log.error("index-base-path property not set for this module");
        }

        queue = IndexingQueue.getInstance();

        // Only the word "true", in any letter case, starts the thread; a missing property returns
        // null and leaves the thread off.
        if ("true".equalsIgnoreCase(application.getProperty(PROPERTY_START_INDEXING_THREAD))) {
            log.info("Starting indexing thread");
            startIndexer();
        }
    }

    public void destroy() {
        stopIndexer();
    }

    public void finalize() {
        destroy();
    }

    /**
     * Does nothing while a thread is already held, so repeated calls start at most one thread
     * until stopIndexer clears the field.
     */
    public void startIndexer() {
        if (indexer == null) {
            indexer = new IndexingThread(this, queue);

            int retryInterval = DEFAULT_RETRY_INTERVAL;
            String retryIntervalProperty = Application.getInstance().getProperty(PROPERTY_RETRY_INTERVAL);
            if (retryIntervalProperty != null) {
                try {
                    // Any parse failure falls back to the default instead of failing startup;
                    // "5s", for example, gives 5.
                    retryInterval = Integer.parseInt(retryIntervalProperty);
                } catch (Exception e) {
                    retryInterval = DEFAULT_RETRY_INTERVAL;
                }
            }
            indexer.setRetryInterval(retryInterval);

            int maxRetries = DEFAULT_MAX_RETRY_COUNT;
            String maxRetryProperty = Application.getInstance().getProperty(PROPERTY_MAX_RETRY_COUNT);
            if (maxRetryProperty != null) {
                try {
                    maxRetries = Integer.parseInt(maxRetryProperty);
                } catch (Exception e) {
                    maxRetries = DEFAULT_MAX_RETRY_COUNT;
                }
            }
            // Both retry settings are applied before start is called.
            indexer.setMaxRetryCount(maxRetries);

            indexer.start();
        }
    }

    /**
     * Sets the shutdown flag and wakes the indexer waiting on the queue. It does not wait for
     * the indexer to finish.
     */
    public void stopIndexer() {
        if (indexer != null) {
            indexer.setShutdown(true);

            // The indexer waits on the queue, so the queue's monitor is the one notified.
            synchronized (queue) {
                queue.notifyAll();
            }

            // Clearing the field lets a later startIndexer create a new thread even while the old
            // one may still be finishing.
            indexer = null;
        }
    }

    /**
     * The active flag only reflects whether the indexer field is set, not whether the thread is
     * still alive. The queue size is read once, when this method runs.
     */
    public IndexingServiceInfo getIndexingServiceInfo() {
        IndexingServiceInfo info = new IndexingServiceInfo();

        info.setIndexerActive(indexer!=null);
        info.setIndexBasePath(indexBasePath);
        info.setQueue(queue);
        info.setQueueSize(queue.size());

        return info;
    }

    /**
     * Unsorted and unpaged: start 0 with maxResults -1, which the paging step below turns into
     * "all hits".
     */
    public SearchResult searchIndex(Index index, String query, String[] fields) throws QueryException, IndexingException {
        return searchIndex(index, query, fields, null, 0, -1);
    }

    /**
     * Builds one clause per searched field, parses each with AND as the default operator, and
     * joins the clauses with SHOULD. A document therefore matches when all query terms occur
     * within at least one field. For example, "red car" over name and summary matches a document
     * whose summary has both words even if its name has neither.
     */
    public SearchResult searchIndex(Index index, String query, String[] fields, String sort, int start, int maxResults) throws QueryException, IndexingException {
        IndexSearcher searcher = null;
        Hits hits = null;
        String indexPath = null;

        try {
            // A null query fails before any file is opened; the finally block then sees a null
            // searcher and skips closing.
            if (query == null)
                throw new QueryException("Query cannot be null");

            // The index directory is the Index's path resolved under the base path.
            indexPath = new File(getIndexingServiceInfo().getIndexBasePath(), index.getPath()).getAbsolutePath();
            searcher = new IndexSearcher(indexPath);
            BooleanQuery booleanQuery = new BooleanQuery();
            if(fields != null) {
                for(int c = 0; c < fields.length; c++) {
                    QueryParser parser = new QueryParser(fields[c], new KacangAnalyzer());
                    parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                    booleanQuery.add(parser.parse(query), BooleanClause.Occur.SHOULD);
                }
            } else {
                //if no value for fields was passed, set the default to name and summary
                QueryParser parser = new QueryParser(FIELD_NAME, new KacangAnalyzer());
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                booleanQuery.add(parser.parse(query), BooleanClause.Occur.SHOULD);
                parser = new QueryParser(FIELD_SUMMARY, new KacangAnalyzer());
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                booleanQuery.add(parser.parse(query), BooleanClause.Occur.SHOULD);
            }

            // Any non-blank sort value sorts descending on the date field. The text itself only
            // decides whether sorting happens.
            if (sort != null && sort.trim().length() > 0) {
                Sort sortField = new Sort("date", true);
                hits = searcher.search(booleanQuery, sortField);
            } else {
                hits = searcher.search(booleanQuery);
            }

            // Paging rules: a start past the last hit resets to 0. A negative maxResults, an int
            // overflow of start plus maxResults, or an end past the hits all set end to the hit
            // count. For example, with 23 hits, start 20 and maxResults 10, end 30 becomes 23, so
            // hits 20 to 22 are returned.
            if (start > hits.length())
                start = 0;

            int end = start + maxResults;
            if (maxResults<0 || end<0 || end>hits.length())
                end = hits.length();

            SearchResult searchResult = new SearchResult();
            // The total counts every hit, not just the returned page, so callers can compute page
            // counts from it.
            searchResult.setTotalSize(hits.length());

            KacangAnalyzer analyzer = new KacangAnalyzer();

            // One Tidy instance is set up to print body content only, with warnings off, and is
            // reused to repair any fragment that ends in a broken tag.
            Tidy tidy = new Tidy();
            tidy.setXHTML(false);
            tidy.setQuiet(true);
            tidy.setShowWarnings(false);
            tidy.setPrintBodyOnly(true);

            for (int i=start; i<end; i++) {
                SearchResultItem searchResultItem = new SearchResultItem();
                searchResultItem.setScore(new Float(hits.score(i)));
                // Every stored field of the hit is copied by name, then the hilite entry is added
                // over it, so a stored field named hilite is replaced.
                Map valueMap = new HashMap();
                for (Enumeration en = hits.doc(i).fields(); en.hasMoreElements();) {
                    Field field = (Field)en.nextElement();
                    valueMap.put(field.name(), field.stringValue());
                }
                // A fresh highlighter per hit scores fragments against the whole boolean query and
                // wraps matched terms in a span with class hilite. Text is cut into fragments of
                // size 50.
                QueryScorer scorer = new QueryScorer(booleanQuery);
                SimpleHTMLFormatter formatter = new SimpleHTMLFormatter("<span class=\"hilite\">", "</span>");
                Highlighter highlighter = new Highlighter(formatter, scorer);
                Fragmenter fragmenter = new SimpleFragmenter(50);
                highlighter.setTextFragmenter(fragmenter);
                // Each hit needs a stored summary, because new StringReader(null) throws a
                // NullPointerException that this method does not catch.
                String summary = hits.doc(i).get(FIELD_SUMMARY);
                TokenStream tokenStream = analyzer.tokenStream(
                        "f", new StringReader(summary));
                String result = null;
                try {
                    // Joins up to 5 best fragments with "...". If highlighting throws, the plain
                    // summary is used instead.
                    result = highlighter.getBestFragments(tokenStream, summary, 5, "...");
                } catch (Exception e) {
                    log.debug("Error hiliting search result", e);
                    result = summary;
                }
                StringWriter writer = new StringWriter();
                writer.write(result);
                writer.close();
                String output = writer.getBuffer().toString();
                // If the last "<" comes after the last ">", the text ends inside a cut tag, as in
                // "a <b>car</b> and <i". Such text is run through Tidy to repair the markup; all
                // other text is kept as is.
                int idx = output.lastIndexOf("<");
                if(idx >= 0) {
                    int idx2 = output.lastIndexOf(">");
                    if(idx > idx2) {
                        // getBytes and toString both use the platform default charset, so the
                        // bytes Tidy reads and the text rebuilt from its output use the same
                        // encoding.
                        ByteArrayInputStream in = new ByteArrayInputStream(output.getBytes());
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        tidy.parse(in, out);
                        output = out.toString();
                    }
                }
                valueMap.put("hilite", output);
                searchResultItem.setValueMap(valueMap);
                searchResult.add(searchResultItem);
            }
            return searchResult;
        } catch (ParseException e) {
            throw new QueryException("Could not parse query string '" + query + "'");
        } catch (IOException e) {
            throw new IndexingException(e.toString());
        } finally {
            // Closes the searcher on every exit path. An error while closing is ignored so it
            // cannot replace the result or the exception already in flight.
            try {
                if (searcher!=null)
                    searcher.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds the same field query as searchIndex but returns only the total hit count, with no
     * sorting, paging or highlighting.
     */
    public int searchIndexCount(Index index, String query, String[] fields) throws QueryException, IndexingException {
        IndexSearcher searcher = null;
        Hits hits = null;
        String indexPath = null;
        int count = 0;

        try {
            if (query == null)
                throw new QueryException("Query cannot be null");

            indexPath = new File(getIndexingServiceInfo().getIndexBasePath(), index.getPath()).getAbsolutePath();
            searcher = new IndexSearcher(indexPath);
            BooleanQuery booleanQuery = new BooleanQuery();
            if(fields != null) {
                for(int c = 0; c < fields.length; c++) {
                    QueryParser parser = new QueryParser(fields[c], new KacangAnalyzer());
                    parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                    booleanQuery.add(parser.parse(query), BooleanClause.Occur.SHOULD);
                }
            } else {
                //if no value for fields was passed, set the default to name and summary
                QueryParser parser = new QueryParser(FIELD_NAME, new KacangAnalyzer());
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                booleanQuery.add(parser.parse(query), BooleanClause.Occur.SHOULD);
                parser = new QueryParser(FIELD_SUMMARY, new KacangAnalyzer());
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                booleanQuery.add(parser.parse(query), BooleanClause.Occur.SHOULD);
            }

            hits = searcher.search(booleanQuery);

            count = hits.length();
            return count;
        } catch (ParseException e) {
            throw new QueryException("Could not parse query string '" + query + "'");
        } catch (IOException e) {
            throw new IndexingException(e.toString());
        } finally {
            try {
                if (searcher!=null)
                    searcher.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Wraps the one object in a set and goes through the collection path, so it too is indexed
     * later by a scheduled job.
     */
    public void indexDataObject(Index index, DataObject dataObject, String[] fields) throws IndexingException {
        Collection dataObjects = new HashSet();
        dataObjects.add(dataObject);
        indexDataObjectCollection(index, dataObjects, fields);
    }

    /**
     * Does no indexing itself. It schedules one IndexingTask whose data carries the operation
     * name, the index id, the objects and the field names, and leaves the real work to the task. A
     * null index is only logged, with no exception.
     */
    public void indexDataObjectCollection(Index index, Collection dataObjects, String[] fields) throws IndexingException {
        if (index == null) {
            log.warn("Index is null");
            return;
        }
        try {
            String uuid = UuidGenerator.getInstance().getUuid();
            // A SECONDLY schedule with a repeat count of 0. The job name carries a fresh uuid per
            // call, and the group is built from the index name, so all jobs for one index share a
            // group.
            JobSchedule jobSched = new JobSchedule("Indexing: " + uuid, JobSchedule.SECONDLY);
            jobSched.setGroup("Indexing: " + index.getName());
            jobSched.setRepeatCount(0);

            // Copies the objects into a new list, so adding to or removing from the caller's
            // collection after this call does not change the job's data.
            Collection tempDataObjects = new ArrayList(dataObjects);

            JobTaskData message = new JobTaskData();
            message.put("queue-message", QM_INDEX_DATA_OBJECTS);
            message.put("index-id", index.getIndexId());
            message.put("data-objects", tempDataObjects);
            message.put("fields", fields);

            IndexingTask jobTask = new IndexingTask();
            jobTask.setName("Indexing: " + uuid);
            jobTask.setGroup("Indexing: " + index.getName());
            jobTask.setJobTaskData(message);
            Application app = Application.getInstance();
            SchedulingService schedServ = (SchedulingService) app.getService(SchedulingService.class);
            schedServ.deleteJobTask(jobTask);
            schedServ.scheduleJob(jobTask, jobSched);
        } catch(Exception e) {
            log.error("Error indexing objects", e);
            throw new IndexingException("Error indexing objects", e);
        }
    }

    /*
    * Unindexes a data object from an index.
    * @param index The index to unindex from.
    * @param objectId The key of the data object to unindex.
    * @throws kacang.services.indexing.IndexingException
    */
    public void unindexDataObject(Index index, String objectId) throws IndexingException {
        // Unindexing one object means unindexing on the key field alone, with the object id as its
        // value.
        String[] fields = {FIELD_KEY};
        String[] values = {objectId};

        unindex(index, fields, values);
    }

    /**
     * fields and values go into the job data as two separate arrays, and the scheduled task pairs
     * them up. Like indexing, this only schedules the work; a null index is logged and ignored.
     */
    public void unindex(Index index, String[] fields, String[] values) throws IndexingException {
        if (index == null) {
            log.warn("Index is null");
            return;
        }

        try {
            String uuid = UuidGenerator.getInstance().getUuid();
            JobSchedule jobSched = new JobSchedule("Unindexing: " + uuid, JobSchedule.SECONDLY);
            jobSched.setGroup("Unindexing: " + index.getName());
            jobSched.setRepeatCount(0);

            JobTaskData message = new JobTaskData();
            message.put("queue-message", QM_UNINDEX);
            message.put("index-id", index.getIndexId());
            message.put("fields", fields);
            message.put("values", values);

            IndexingTask jobTask = new IndexingTask();
            jobTask.setName("Unindexing: " + uuid);
            jobTask.setGroup("Unindexing: " + index.getName());
            jobTask.setJobTaskData(message);
            Application app = Application.getInstance();
            SchedulingService schedServ = (SchedulingService) app.getService(SchedulingService.class);
            schedServ.deleteJobTask(jobTask);
            schedServ.scheduleJob(jobTask, jobSched);
        } catch(Exception e) {
            log.error("Error unindexing objects", e);
            throw new IndexingException("Error unindexing objects", e);
        }
    }

    /**
     * Has no null check: a null index throws NullPointerException inside the try, which the catch
     * turns into IndexingException. The job data carries only the operation name and index id.
     */
    public void optimizeIndex(Index index) throws IndexingException {
        try {
            String uuid = UuidGenerator.getInstance().getUuid();
            JobSchedule jobSched = new JobSchedule("OptimizingIndex: " + uuid, JobSchedule.SECONDLY);
            jobSched.setGroup("OptimizingIndex: " + index.getName());
            jobSched.setRepeatCount(0);

            JobTaskData message = new JobTaskData();
            message.put("queue-message", QM_OPTIMIZE);
            message.put("index-id", index.getIndexId());

            IndexingTask jobTask = new IndexingTask();
            jobTask.setName("OptimizingIndex: " + uuid);
            jobTask.setGroup("OptimizingIndex: " + index.getName());
            jobTask.setJobTaskData(message);
            Application app = Application.getInstance();
            SchedulingService schedServ = (SchedulingService) app.getService(SchedulingService.class);
            schedServ.deleteJobTask(jobTask);
            schedServ.scheduleJob(jobTask, jobSched);
        } catch(Exception e) {
            log.error("Error optimizing index", e);
            throw new IndexingException("Error optimizing index", e);
        }
    }

    /**
     * Updates or creates a new Index.
     * @param index The Index to create or update.
     * @throws kacang.services.indexing.IndexingException
     */
    public void storeIndex(Index index) throws IndexingException {
        // Tries an update first. A count of 0 means no row has this id, so the directory is
        // created, an empty index is written into it, and only then is the row inserted. If
        // creating the writer fails, no row is inserted.
        IndexingDao dao = (IndexingDao) getDao();
        String indexPath = null;
        try {
            if(dao.updateIndex(index) == 0) {
                //an entry was not found in the table, create a new index
                try {
                    File file = new File(getIndexingServiceInfo().getIndexBasePath(), index.getPath());
                    file.mkdirs();
                    indexPath = file.getAbsolutePath();
                    // With the create flag true, Lucene starts a new empty index and replaces any
                    // index already in that directory. It is closed at once, just to leave valid
                    // index files behind.
                    IndexWriter indexWriter = new IndexWriter(indexPath, null, true);
                    indexWriter.close();
                    dao.insertIndex(index);
                } catch (IOException e) {
                    // The new exception gives the path but drops the underlying IOException.
                    throw new IndexingException("Could not create index writer at " + indexPath);
                }
            }
        } catch (DaoException e) {
            throw new IndexingException("Could not store index " + index.getIndexId());
        }
    }

    /**
     * Removes an Index.
     * @param index The Index to remove.
     * @throws kacang.services.indexing.IndexingException
     */
    public void removeIndex(Index index) throws IndexingException {
        // Deletes only the files directly inside the index directory, then the directory itself,
        // so the directory remains if it held a subdirectory. The database row is removed whether
        // or not the directory existed.
        IndexingDao dao = (IndexingDao) getDao();
        try {
            File file = new File(getIndexingServiceInfo().getIndexBasePath(), index.getPath());
            // delete the index files, then its directory
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++)
                    files[i].delete();
                file.delete();
            }
            dao.deleteIndex(index.getIndexId());
        } catch (DaoException e) {
            // DaoException is reported by index id without its cause.
            throw new IndexingException("Could not remove index " + index.getIndexId());
        }
    }

    /**
     * Returns the Index with the specified id.
     * @param indexId The id of the Index to get.
     * @return The Index that was requested.
     * @throws kacang.services.indexing.IndexingException
     */
    public Index getIndexWithId(String indexId) throws IndexingException {
        // Returns null when no row has this id. When the row exists but its directory does not, an
        // empty index is written there first, so the returned Index can be searched at once. Any
        // failure, DAO or I/O, becomes IndexingException without its cause.
        IndexingDao dao = (IndexingDao) getDao();
        try {
            Index index = dao.loadIndexWithId(indexId);
            if (index != null) {
                File indexPath = new File(getIndexingServiceInfo().getIndexBasePath(), index.getPath());
                if (!indexPath.exists()) { //assume the directory doesn't exist either
                    indexPath.mkdirs();
                    IndexWriter writer = new IndexWriter(indexPath, null, true);
                    writer.close();
                }
            }
            return index;
        } catch (Exception e) {
            throw new IndexingException("Error loading index with indexId of " + indexId);
        }
    }

    /**
     * Returns the Index with the specified name.
     * @param indexName The name of the Index to get.
     * @return The Index that was requested.
     * @throws kacang.services.indexing.IndexingException
     */
    public Index getIndexWithName(String indexName) throws IndexingException {
        // Works like getIndexWithId but looks the row up by its unique name, recreating a missing
        // directory the same way.
        IndexingDao dao = (IndexingDao) getDao();
        try {
            Index index = dao.loadIndexWithName(indexName);
            if (index != null) {
                File indexPath = new File(getIndexingServiceInfo().getIndexBasePath(), index.getPath());
                if (!indexPath.exists()) { //assume the directory doesn't exist either
                    indexPath.mkdirs();
                    IndexWriter writer = new IndexWriter(indexPath, null, true);
                    writer.close();
                }
            }
            return index;
        } catch (Exception e) {
            throw new IndexingException("Error loading index called " + indexName);
        }
    }

    /**
     * The query text is bound as parameters, but sortBy is pasted into the SQL by IndexingDao, so
     * it must be a column expression such as "name" or "path". maxResults is passed on unchanged.
     */
    public Collection getIndexes(String query, String sortBy, int start, int maxResults) throws IndexingException {
        // A negative start becomes 0. A non-blank query matches as a substring of name or path
        // ("news" becomes "%news%"). A blank query becomes "1=1", and a blank sortBy becomes
        // name.
        start = start < 0 ? 0 : start;
        String sqlQuery;
        Object[] params;
        if (query != null && query.trim().length() > 0) {
            sqlQuery = "name LIKE ? OR path LIKE ?";
            params = new Object[] { "%" + query + "%", "%" + query + "%" };
        } else {
            sqlQuery = "1=1";
            params = new Object[] {};
        }

        if (sortBy == null || sortBy.trim().length() == 0)
            sortBy = "name";
        IndexingDao dao = (IndexingDao) getDao();
        try {
            return dao.loadIndexes(sqlQuery, params, sortBy, start, maxResults);
        } catch (DaoException e) {
            throw new IndexingException("Error loading indexes");
        }
    }
}
