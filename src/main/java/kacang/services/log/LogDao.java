package kacang.services.log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import kacang.model.DaoException;
import kacang.model.DaoQuery;
import kacang.model.DataSourceDao;
import kacang.util.JdbcUtil;

/**
 * Provides persistence for log entries.
 */
public class LogDao extends DataSourceDao
{
    public void init() throws DaoException
    {
        // Creates the log_entry table keyed by entryId. entryDate, userId, entryLabel and module
        // are NOT NULL, so the database rejects inserts that leave any of them null.
        super.update("CREATE TABLE log_entry(entryId VARCHAR(35) NOT NULL, " +
            "entryDate DATETIME NOT NULL, elementId VARCHAR(255), userId VARCHAR(255) NOT NULL, entryLabel " +
            "VARCHAR(250) NOT NULL, entryDescription VARCHAR(250), entryIp VARCHAR(250), sessionId VARCHAR(250), " +
            "module VARCHAR(250) NOT NULL)", null);
    }

    /**
     * Inserts a new entry into the database.
     * @param entry
     * @throws DaoException
     */
    public void insertEntry(Entry entry) throws DaoException
    {
        // The #name# markers are filled from the like-named properties of entry, so every listed
        // column needs a matching property on Entry.
        super.update("INSERT INTO log_entry(entryId, entryDate, elementId, userId, entryLabel, " +
            "entryDescription, entryIp, sessionId, module) " +
            "VALUES(#entryId#, #entryDate#, #elementId#, #userId#, #entryLabel#, #entryDescription#, " +
            "#entryIp#, #sessionId#, #module#)", entry);
    }

    /**
     * Updates an entry in the database.
     * @param entry
     * @throws DaoException
     */
    public void updateEntry(Entry entry) throws DaoException
    {
        // Every column is overwritten from entry, so a property left null on entry clears the
        // stored value. An entryId with no matching row changes nothing.
        super.update("UPDATE log_entry SET entryDate=#entryDate#, elementId=#elementId#, " +
            "userId=#userId#, entryLabel=#entryLabel#, entryDescription=#entryDescription#, " +
            "entryIp=#entryIp#, sessionId=#sessionId#, module=#module# WHERE entryId=#entryId#", entry);
    }

    /**
     * Deletes an entry from the database.
     * @param entryId
     * @throws DaoException
     */
    public void deleteEntry(String entryId) throws DaoException
    {
        super.update("DELETE FROM log_entry WHERE entryId=?", new Object[] {entryId});
    }

    /**
     * Returns an entry from the database.
     * @param entryId
     * @return
     * @throws DaoException
     */
    public Entry selectEntry(String entryId) throws DaoException
    {
        Entry entry = null;
        // Start 0 and limit 1 fetch at most one row. Returns null when no entry has this id.
        Collection list = super.select("SELECT entryId, entryDate, elementId, userId, entryLabel, " +
            "entryDescription, entryIp, sessionId, module FROM log_entry " +
            "WHERE entryId=?", Entry.class, new Object[] {entryId}, 0, 1);

        if (list.size() > 0)
            entry = (Entry)list.iterator().next();

        return entry;
    }

    /**
     * Returns all entries in the database.
     * @return
     * @throws DaoException
     */
    public Collection selectEntries() throws DaoException
    {
        // Limit -1 means no paging: every row is returned, newest first.
        return super.select("SELECT entryId, entryDate, elementId, userId, entryLabel, " +
            "entryDescription, entryIp, sessionId, module FROM log_entry " +
            "ORDER BY entryDate DESC", Entry.class, null, 0, -1);
    }

    /**
     * Returns entries in the database.
     * @param query
     * @param start
     * @param maxResults
     * @param sort
     * @param descending
     * @return
     * @throws DaoException
     */
    public Collection selectEntries(DaoQuery query, int start, int maxResults, String sort, boolean descending)
        throws DaoException
    {
        // "WHERE 1=1" lets the query's statement be appended as-is. With an empty query every row
        // matches. The sort clause comes after the filter.
        return super.select("SELECT entryId, entryDate, elementId, userId, entryLabel, " +
            "entryDescription, entryIp, sessionId, module FROM log_entry WHERE 1=1 " + query.getStatement() +
            JdbcUtil.getSort(sort, descending), Entry.class, query.getArray(), start, maxResults);
    }

    /**
     * Returns the number of entries in the database.
     * @param query
     * @return
     * @throws DaoException
     */
    public int selectEntriesCount(DaoQuery query) throws DaoException
    {
        int count = 0;
        // Uses the same "WHERE 1=1" filter as the paged select, so counts agree with the rows. The
        // result is read back by the alias intCount.
        Collection list = super.select("SELECT COUNT(entryId) AS intCount FROM log_entry " +
            "WHERE 1=1 " + query.getStatement(), HashMap.class, query.getArray(), 0, -1);

        if (list.size() > 0) {
            HashMap map = (HashMap)list.iterator().next();
            // Cast through Number because the count type depends on the JDBC driver.
            count = ((Number)map.get("intCount")).intValue();
        }

        return count;
    }

    /**
     * Returns the distinct entry labels in ascending order, or an empty collection if the table is
     * empty.
     */
    public Collection selectLabels() throws DaoException
    {
        Collection operations = new ArrayList();
        Collection list = super.select("SELECT DISTINCT entryLabel FROM log_entry ORDER BY entryLabel", HashMap.class, null, 0, -1);
        Iterator i = list.iterator();

        while (i.hasNext()) {
            HashMap map = (HashMap)i.next();
            operations.add(map.get("entryLabel"));
        }
        return operations;
    }

    /**
     * Returns usage for specific operations per user defined in the query.
     * @param query DaoQuery Filter to filter out the results
     * @return Collection Collection of HashMaps with the properties count (number of times operation appears)
     * entryLabel and userId of the operation
     * @throws DaoException
     */
    public Collection selectUsage(DaoQuery query) throws DaoException
    {
        // One map per (entryLabel, userId) pair. entryLabel is NOT NULL, so count equals the
        // number of rows in that pair. No ORDER BY, so order is unspecified.
        return super.select("SELECT COUNT(entryLabel) AS count, entryLabel, userId " +
                "FROM log_entry WHERE 1=1 " + query.getStatement() + " GROUP BY entryLabel, userId",
                HashMap.class, query.getArray(), 0, -1);
    }

}
