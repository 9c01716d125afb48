package kacang.model;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import kacang.util.Log;

/**
 * Factory for looking up Data Source
 */
public class DataSourceFactory {

    /**
     * Created lazily on first call and shared by all callers.
     */
    private static DataSourceFactory instance = null;

    /**
     * Retreive the Dao Factory singleton instance.
     * @return The singleton instance of the DataSourceFactory.
     */
    public static DataSourceFactory getInstance() {
        if (instance == null) {
            instance = new DataSourceFactory();
        }
        return instance;
    }

    private Log log = Log.getLog(getClass());
    private Map dataSourceCache = new HashMap();
    private Map configuredDataSourceMap = new HashMap();

    // this is only here to prevent instantiation
    private DataSourceFactory() {}

    /**
     * Add a Data Source to Data Access Object Factory.
     *
     * @param dataSourceId The id of the DataSource.
     * @param dataSource The DataSource.
     */
    public void addDataSource(String dataSourceId, DataSource dataSource) {
        configuredDataSourceMap.put(dataSourceId, dataSource);
        // Drops any cached entry so the next lookup returns the newly registered DataSource.
        dataSourceCache.remove(dataSourceId);
    }

    /**
     * Retrieve the specified Data Source.
     *
     * @param dataSourceId The id of the Data Source.
     * @return The Data Source with the specified ID.
     */
    public DataSource getDataSource(String dataSourceId) {
        // Lookup order: cache, then registered sources, then JNDI. A JNDI failure is logged and
        // null returned. Null is never cached, so a later call tries JNDI again.
        DataSource dataSource = (DataSource) dataSourceCache.get(dataSourceId);
        if (dataSource == null) {
            dataSource = (DataSource) configuredDataSourceMap.get(dataSourceId);
            if (dataSource == null) {
                try {
                    dataSource = getDataSourceFromJndi(dataSourceId);
                }
                catch (NamingException e) {
                    log.error("DataSource not found using JNDI: " + e.toString());
                }
            }
            if (dataSource != null) {
                dataSourceCache.put(dataSourceId, dataSource);
            }
        }
        return dataSource;
    }

    /**
     * Retrieve a DataSource from the JNDI tree
     *
     * @param jndiName The Data Source ID, used for the JNDI lookup
     * @return The Data Source with the specified ID.
     */
    public DataSource getDataSourceFromJndi(String jndiName) throws NamingException {
        InitialContext ic = new InitialContext();
        // The id is prefixed, e.g. "jdbc/x" becomes "java:/comp/env/jdbc/x". A new InitialContext
        // is created per call.
        return (DataSource) ic.lookup("java:/comp/env/" + jndiName);
    }
}
