package kacang.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

/**
 * To simplify a JDBC transaction
 */
public class Transaction {
    /** Logger */
    private Log log;
    /** A valid database connection */
    private Connection connection;
    /** JdbcUtil to perform the update */
    private JdbcUtil jdbcUtil;

    /**
     * Constructor
     * @param con a valid database connection
     */
    public Transaction(Connection con) {
        // The caller hands over the connection. commit and rollback both close it and drop the
        // reference, so each Transaction is single-use.
        log = Log.getLog(getClass());
        connection = con;
        jdbcUtil = JdbcUtil.getInstance();
    }

    /**
     * Begin the transaction
     * @throws SQLException if something went wrong
     */
    public void begin() throws SQLException {
        // Must be called before update or select for their work to be part of the transaction.
        connection.setAutoCommit(false);
    }

    /**
     * Commit the transaction
     * @throws SQLException if something went wrong
     */
    public void commit() throws SQLException {
        // Commit, then restore auto-commit before closing; any later call on this object hits a
        // null connection.
        connection.commit();
        connection.setAutoCommit(true);
        connection.close();
        connection = null;
    }

    /**
     * Rollback the transaction
     * @return true if successful; otherwise false.
     */
    public boolean rollback() {
        // Returns false if the rollback fails. Either way, finally restores auto-commit and closes
        // the connection, ignoring errors from either.
        try {
            connection.rollback();
            return true;
        }
        catch (SQLException e) {
            log.error("rollback: "+e.toString());
            return false;
        } finally {
            try {
                connection.setAutoCommit(true);
                connection.close();
            } catch (SQLException e) {}
            connection = null;
        }
    }

    /**
     * Update and perform SQL update to the table.
     * @param sqlQuery the sql query
     * @param args an instance of the Class that has all of the values needed for the query.  The class must have all
     * of its properties to be represented in a getProperty() format.
     * @return the number of rows updated
     * @throws SQLException if something went wrong
     */
    public int update(String sqlQuery, Object args) throws SQLException {
        // Nothing is persisted until commit() when begin() was called first.
        return jdbcUtil.update(connection, sqlQuery, args);
    }

    /**
     * Query the database table and return a collection of object based on the resultClass class
     * @param sqlQuery the sql query
     * @param resultClass The class that each row is to be populated to.  Note that the class must have all of its
     * field resresented as setProperty().
     * @param args an instance of the Class that has all of the values needed for the query.  The class must have all
     * of its properties to be represented in a getProperty() format.
     * @param start the row starting index to retrieve from
     * @param maxRows the number of rows to retrieve
     * @return a Collection or Result object
     * @throws SQLException if something went wrong
     */
    public Collection select(String sqlQuery, Class resultClass, Object args, int start, int maxRows)
                                                                                                throws SQLException {
        return jdbcUtil.select(connection, sqlQuery, resultClass, args, start, maxRows);
    }
}
