package kacang.services.log;

import java.util.Collection;

import kacang.model.DaoException;
import kacang.model.DaoQuery;
import kacang.services.DefaultService;

/**
 * Service for adding, retrieving and deleting log entries that record user actions.
 */
public class LogService extends DefaultService
{

    /**
     * LogTable checks these ids against this class's name. Delete shows the Delete action, and
     * view links the date column to the entry.
     */
    public static final String PERMISSION_OPERATION_VIEW = "kacang.services.log.Entry.view";

    public static final String PERMISSION_OPERATION_DELETE = "kacang.services.log.Entry.delete";

    public static final String DEFAULT_OPERATION_LABEL = "Log Entries";

    /**
     * Adds a log entry to the system.
     * @param entry
     */
    public void addEntry(Entry entry) throws LogException
    {
        try {
            // Every method here assumes the configured DAO is a LogDao; any other type fails the
            // cast.
            LogDao dao = (LogDao)getDao();
            dao.insertEntry(entry);
        } catch (DaoException e) {
            // DaoException is wrapped so callers only handle LogException; the original stays as
            // the cause.
            throw new LogException("Error while adding entry " + entry.getEntryId(), e);
        }
    }

    /**
     * Removes a log entry from the system.
     * @param entryId
     */
    public void deleteEntry(String entryId) throws LogException
    {
        try {
            LogDao dao = (LogDao)getDao();
            dao.deleteEntry(entryId);
        } catch (DaoException e) {
            throw new LogException("Error while deleting entry " + entryId, e);
        }
    }

    /**
     * Returns a log entry that matches the specified entryId
     * @param entryId
     * @return
     * @throws kacang.services.log.LogException
     */
    public Entry getEntry(String entryId) throws LogException
    {
        try {
            LogDao dao = (LogDao)getDao();
            // Returns null when no entry has this id.
            return dao.selectEntry(entryId);
        } catch (DaoException e) {
            throw new LogException("Error while retriving entry " + entryId, e);
        }
    }

    /**
     * Returns all the Log entries.
     * @return
     * @throws kacang.services.log.LogException
     */
    public Collection getEntries() throws LogException
    {
        try {
            LogDao dao = (LogDao)getDao();
            // Unpaged: loads every entry, newest first.
            return dao.selectEntries();

        } catch (DaoException e) {
            throw new LogException("Error while retriving entries", e);
        }
    }

    /**
     * Returns paged listing of log entries
     * @param query
     * @param start
     * @param maxResults
     * @param sort
     * @param descending
     * @return
     * @throws kacang.services.log.LogException
     */
    public Collection getEntries(DaoQuery query, int start, int maxResults, String sort, boolean descending)
        throws LogException
    {
        try {
            LogDao dao = (LogDao)getDao();
            // The sort name is passed through unchanged and appended to the SQL by the DAO.
            return dao.selectEntries(query, start, maxResults, sort, descending);

        } catch (DaoException e) {
            throw new LogException("Error while retriving entries", e);
        }
    }

    /**
     * Returns the number of entries in the system.
     * @param query
     * @return
     * @throws kacang.services.log.LogException
     */
    public int getEntriesCount(DaoQuery query) throws LogException
    {
        try {
            LogDao dao = (LogDao)getDao();
            // Should receive the same query as getEntries so the total matches the paged rows.
            return dao.selectEntriesCount(query);

        } catch (DaoException e) {
            throw new LogException("Error while retriving entry count", e);
        }
    }

    /**
     * Distinct labels in ascending order.
     */
    public Collection getLabels() throws LogException
    {
        try {
            LogDao dao = (LogDao)getDao();
            return dao.selectLabels();

        } catch (DaoException e) {
            throw new LogException("Error while retriving entry labels", e);
        }
    }

    /**
     * Returns one map per label and user, with keys count, entryLabel and userId.
     */
    public Collection getUsage(DaoQuery query) throws LogException
    {
        try {
            LogDao dao = (LogDao)getDao();
            return dao.selectUsage(query);

        } catch (DaoException e) {
            throw new LogException("Error while retriving usage", e);
        }
    }

}
