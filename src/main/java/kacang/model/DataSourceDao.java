package kacang.model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import javax.sql.DataSource;

import kacang.util.JdbcUtil;
import kacang.util.Transaction;

/**
 * Base class for Data Access Object that uses DataSource
 */
public abstract class DataSourceDao implements Dao {

    /**
     * Null until setDataSource is called. update and select throw DaoException in that case.
     */
    private DataSource dataSource;

    public void init() throws DaoException {
    }

    /**
     * Get the DataSource for this Dao.
     * @return The DataSource for this Dao.
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Set the DataSource for this Dao.
     * @param dataSource The DataSource for this Dao.
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Get a managed transaction
     *
     * @return Transaction A Transaction object
     * @throws DaoException
     */
    public Transaction getTransaction() throws DaoException {
        try {
            // The connection is not closed here: it stays open inside the returned Transaction.
            // Only the SQLException text is kept in the DaoException.
            return new Transaction(getDataSource().getConnection());
        }
        catch (SQLException e) {
            throw new DaoException("getTransaction: " + e.toString());
        }
    }

    /**
     * Execute a SQL INSERT, UPDATE or DELETE statement.
     *
     * @param sqlQuery SQL INSERT, UPDATE or DELETE statement.
     * @param args Object[] List of parameter to be used as replacements for the "?"'s in the query,
     *        in the order in which they appear.
     * @return int Row count for INSERT, UPDATE or DELETE statement.
     * @throws DaoException
     */
    public int update(final String sqlQuery, final Object args) throws DaoException {
        // Each call borrows its own connection and closes it in finally, so separate calls never
        // share a connection. args is passed through unchanged to JdbcUtil.
        DataSource ds = getDataSource();
        Connection con = null;

        if (ds == null) {
            throw new DaoException("DataSource for " + getClass() + " unavailable");
        }

        try {
            con = ds.getConnection();
            return JdbcUtil.getInstance().update(con, sqlQuery, args);
        }
        catch (SQLException e) {
            throw new DaoException(e.toString());
        }
        finally {
            // A failure on close is ignored so it cannot replace the result or the exception
            // already thrown.
            try { if (con != null) con.close(); } catch (SQLException e) {}
        }
    }

    /**
     * Execute a SQL SELECT statement.
     *
     * @param sqlQuery SQL SELECT statement.
     * @param resultClass Class of the object used to hold the results.
     * @param args Object[] List of parameter to be used as replacements for the "?"'s in the query,
     *        in the order in which they appear.
     * @param startIndex Index of the first result to be returned.
     * @param maxResult Maximum number of results to be retuned.
     * @return Collection Collection of resultClass Objects resulted from query.
     * @throws DaoException
     */
    public Collection select(final String sqlQuery, final Class resultClass, final Object args, final int startIndex, final int maxResult) throws DaoException {
        // Same connection handling as update. startIndex and maxResult are passed through
        // unchanged for paging.
        DataSource ds = getDataSource();
        Connection con = null;

        if (ds == null) {
            throw new DaoException("DataSource for " + getClass() + " unavailable");
        }

        try {
            con = ds.getConnection();
            return JdbcUtil.getInstance().select(con, sqlQuery, resultClass, args, startIndex, maxResult);
        }
        catch (SQLException e) {
            throw new DaoException(e.toString());
        }
        finally {
            try { if (con != null) con.close(); } catch (SQLException e) {}
        }
    }
}
