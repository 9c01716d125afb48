package kacang.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import kacang.Application;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Utility class used for generic JDBC result set and Bean population.
 * Uses JavaBeans API for getting and setting values.
 * Has support for getting and setting properties of Bean's that
 * extend HashMap.
 */
public class JdbcUtil {

    public static final String APPLICATION_PROPERTY_JDBC_UTIL = "kacang.jdbc.util.class";
    public static final String DEFAULT_JDBC_UTIL = "kacang.util.JdbcUtil";

    public final static String VARIABLE_START = "#";
    public final static String VARIABLE_END = "#";

    public static JdbcUtil jdbcUtil;

    public static synchronized JdbcUtil getInstance() {
        if (jdbcUtil == null) {
            Application app = Application.getInstance();
            String className = app.getProperty(APPLICATION_PROPERTY_JDBC_UTIL);
            if ((className == null) || (className.trim().length() == 0)) {
                className = DEFAULT_JDBC_UTIL;
            }

            if ((className == null) && (className.trim().length() <= 0)) {
                jdbcUtil = new JdbcUtil();
            }
            else {
                try {
                    Class jdbcClass = Class.forName(className);
                    jdbcUtil = (JdbcUtil)jdbcClass.newInstance();
                }
                catch (Exception e) {
                    Log.getLog(JdbcUtil.class).error("Error creating JdbcUtil object for class " + className, e);
                    jdbcUtil = new JdbcUtil();
                }
            }
        }
        return jdbcUtil;
    }


    protected Log log;

    protected JdbcUtil() {
        log = Log.getLog(getClass());
    }

    /**
     * Does a call to Connection.executeUpdate().
     * @param connection
     * @param sql SQL query to execute
     * @param args You can set this to either a JavaBean or an array of objects.
     * If you set this to an Object[], the JDBC PreparedStatement.setXxxx() methods
     * will be passed sequentially. This is useful for some crazy custom SQL commands
     * e.g. How to do this with a JavaBean?
     * "UPDATE tbl WHERE id = #id1#"
     * "UPDATE tbl WHERE id = #objArray[1]#"
     * You will not be able to use advanced Bean Property specifications e.g. 'abc(key).def[1]'.
     * @return the number of rows affected
     */
    public int update(java.sql.Connection connection, String sql, Object args) throws SQLException {
        long startTime = System.currentTimeMillis();

        PreparedStatement pstmt = null;
        try {
            pstmt = createPreparedStatement(connection, sql, args);
            return pstmt.executeUpdate();
        }
        catch (SQLException e) {
            log.error(e.toString());
            throw e;
        }
        catch (Exception e) {
            log.error(e.toString());
            throw new SQLException(e.toString());
        }
        finally {
            try { pstmt.close(); } catch (Exception ignored) {}
            log.debug("update [" + (System.currentTimeMillis() - startTime) + " ms] " + sql);
        }
    }

    /**
     * Does a call to Connection.executeQuery().
     * The attribute list is extracted from the column list of the query.
     * @param rowClass The class of object that you want to return.
     * If this class is an instance of Map, the JdbcUtil will try to add the returned attributes as Map key-value objects, otherwise
     * it will try use the class's JavaBean get/set methods.
     */
    public Collection select(Connection connection, String sql, Class rowClass, Object args, int start, int rows) throws SQLException {
        Collection attributeList = extractAttributeList(sql);
        return select(connection, sql, attributeList, rowClass, args, start, rows);
    }

    /**
     * Do a call to Connection.executeQuery.
     * Use this signature if the necessary attributeList is already
     * pre-extracted.
     * @param rowClass The class of object that you want to return.
     * If this class is an instance of Map, the JdbcUtil will try to add the returned attributes as Map key-value objects, otherwise
     * it will try use the class's JavaBean get/set methods.
     */
    public Collection select(Connection connection, String sql, Collection attributeList, Class rowClass, Object args, int start, int rows) throws SQLException {
        long startTime = System.currentTimeMillis();
        long queryTime = startTime;

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = createPreparedStatement(connection, sql, args);

            if (rows > 0) pstmt.setMaxRows(start+rows);

            rs = pstmt.executeQuery();
            queryTime = System.currentTimeMillis();

            return convertResultSetToCollection(rs, rowClass, attributeList, start, rows);
        }
        catch (SQLException e) {
            log.error(e.toString());
            throw e;
        }
        catch (Exception e) {
            log.error(e.toString());
            throw new SQLException(e.toString());
        }
        finally {
            try { rs.close(); } catch (Exception ignored) {}
            try { pstmt.close(); } catch (Exception ignored) {}

            long endTime = System.currentTimeMillis();
            log.debug("select [" + (queryTime - startTime) + " ms, " + (endTime - queryTime) + " ms] " + sql);
        }
    }

    /**
     * Utility method used to convert a ResultSet to a Collection of JavaBeans.
     */
    public Collection convertResultSetToCollection(ResultSet rs, Class rowClass, Collection attributeList, int start, int rows)
            throws SQLException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {

        int currentRow = 0;
        Collection resultList = new ArrayList();
        int end = start+rows;

        while (rs.next()) {
            if (currentRow >= start && (rows < 0 || currentRow < end)) {
                Object rowObj = rowClass.newInstance();
                int index = 1;
                for (Iterator it = attributeList.iterator(); it.hasNext(); ) {
                    String name = (String)it.next();
                    Object value = rs.getObject(index);
                    setBeanProperty(rowObj, name, value);
                    index++;
                }
                resultList.add(rowObj);
            }
            currentRow++;
        }
        return resultList;
    }

    /**
     * Extract a list of attributes from the query string
     * @param sql SQL query to execute
     * @return Collection of attributes (String)
     * @throws SQLException
     */
    public Collection extractAttributeList(String sql) throws SQLException {
        try {
            return new JdbcUtilSelectTokenizer(sql).getAttributeList();
        }
        catch (Exception e) {
            log.error("Unable to extract attribute list from SQL [" + sql + "]", e);
            throw new SQLException("Unable to extract attribute list from SQL [" + sql + "]:" + e.toString());
        }
    }

    /**
     * Contstruct a PreparedStatement with SQl query.
     * Sets values of the PreparedStatement if an Object[] or JavaBean is supplied.
     * @param args You can set this to either a JavaBean or an array of objects.
     * If you set this to an Object[], the JDBC PreparedStatement.setXxxx() methods
     * will be passed sequentially. This is useful for some crazy custom SQL commands
     * e.g. How to do this with a JavaBean?
     * "UPDATE tbl WHERE id = #id1#"
     * "UPDATE tbl WHERE id = #objArray[1]#"
     * You will not be able to use advanced Bean Property specifications e.g. 'abc(key).def[1]'.
     */
    public PreparedStatement createPreparedStatement(Connection connection, String sql, Object args) throws SQLException {
        if (args != null && args.getClass().isArray()) {
            return createPreparedStatementWithArray(connection, sql, (Object[])args);
        }
        else {
            return createPreparedStatementWithObject(connection, sql, args);
        }

    }

    /**
     * Contstruct a PreparedStatement with SQl query.
     * Sets values of the PreparedStatement if a JavaBean is supplied.
     * Variables are written as #name# and are replaced by "?" placeholders;
     * "##" stands for a literal "#".
     */
    public PreparedStatement createPreparedStatementWithObject(Connection connection, String sql, Object bean) throws SQLException {
        PreparedStatement pstmt = null;
        int base = 0, start = 0, end = 0, count = 1;
        String newSql = "";
        Object value;
        String variable;

        Collection variables = new ArrayList();

        try {
            if (connection == null) {
                throw new SQLException("No connection available.");
            }

            // parse SQL for variables
            for (start=sql.indexOf(VARIABLE_START); start > 0; start=sql.indexOf(VARIABLE_START, base)) {
                end = sql.indexOf(VARIABLE_END, start+1);
                if (end<0) break;

                // handle escape character
                if (end==start+1) {
                    newSql += sql.substring(base, start);
                    newSql += VARIABLE_START;
                }
                else {
                    variable = sql.substring(start+1, end);
                    variables.add(variable);
                    newSql += sql.substring(base, start);
                    newSql += '?';
                }

                base = end+1;
            }
            newSql += sql.substring(base, sql.length());

            pstmt = connection.prepareStatement(newSql);

            // populate PreparedStatement with variables
            count = 1;
            String varName;
            for (Iterator i = variables.iterator(); i.hasNext(); ) {
                varName = (String)i.next();
                value = getBeanProperty(bean, varName);

                if (varName.length() == 0 || varName.indexOf(" ") > 0) {
                    throw new SQLException("Invalid variable \"" + varName + "\" in statement [" + sql + "]");
                }

                populatePreparedStatement(pstmt, count, value);
                count++;
            }
            return pstmt;
        }
        catch (SQLException e) {
            try { pstmt.close(); } catch (Exception ignored) {}
            throw e;
        }
        catch (Exception e) {
            try { pstmt.close(); } catch (Exception ignored) {}
            log.error(e.toString(), e);
            throw new SQLException(e.toString());
        }
    }

    /**
     * Contstruct a PreparedStatement with SQl query.
     * Sets values of the PreparedStatement if an Object[] is supplied.
     * @param array This array of Objects will be passed to the JDBC PreparedStatement.setXxxx() methods
     * sequentially. This is useful for some crazy custom SQL commands
     */
    public PreparedStatement createPreparedStatementWithArray(Connection connection, String sql, Object[] array) throws SQLException {
        PreparedStatement pstmt = null;

        try {
            if (connection == null) {
                throw new SQLException("No connection available.");
            }

            pstmt = connection.prepareStatement(sql);

            if (array != null) {
                for (int i=0; i<array.length; i++) {
                    int index = i+1;
                    Object value = array[i];
                    populatePreparedStatement(pstmt, index, value);
                }
            }

            return pstmt;
        }
        catch (SQLException e) {
            try { pstmt.close(); } catch (Exception ignored) {}
            throw e;
        }
        catch (Exception e) {
            try { pstmt.close(); } catch (Exception ignored) {}
            log.error(e.toString(), e);
            throw new SQLException(e.toString());
        }
    }

    /**
     * Get a property using the JavaBean get methods.
     * If the simple property cannot be read, the mapped property "property"
     * is tried with the variable name as key.
     *
     * @return property value as Object
     */
    public Object getBeanProperty(Object bean, String varName) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        try {
            return PropertyUtils.getSimpleProperty(bean, varName);
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            return getMappedProperty(bean, varName);
        }
        catch (NoSuchMethodException e) {
            return getMappedProperty(bean, varName);
        }
    }

    protected Object getMappedProperty(Object bean, String varName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        return PropertyUtils.getMappedProperty(bean, "property", varName);
    }


    /**
     * Sets a property using the JavaBean set methods.
     * If the object is a Map, the value is put into it with the name as key.
     * If the simple property cannot be set, the mapped property "property"
     * is tried with the name as key.
     */
    public void setBeanProperty(Object bean, String name, Object value) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        if (bean instanceof Map) {
            ((Map)bean).put(name, value);
        }
        else {
            try {
                PropertyUtils.setSimpleProperty(bean, name, value);
            }
            catch (IllegalAccessException e) {
                throw e;
            }
            catch (IllegalArgumentException ie) {
                try {
                    PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor(bean, name);

                    if (pd.getPropertyType().getName().equals("boolean")) {
                        value = Boolean.valueOf(value.toString()).booleanValue() || "1".equals(value.toString()) ? Boolean.TRUE : Boolean.FALSE;
                        PropertyUtils.setSimpleProperty(bean, name, value);
                    }
                    else {
                        PropertyUtils.setSimpleProperty(bean, name, value.toString());
                    }
                }
                catch (Exception e) {
                    setMappedProperty(bean, name, value);
                }
            }
            catch (InvocationTargetException e) {
                setMappedProperty(bean, name, value);
            }
            catch (NoSuchMethodException e) {
                setMappedProperty(bean, name, value);
            }
        }
    }

    protected void setMappedProperty(Object bean, String name, Object value) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        PropertyUtils.setMappedProperty(bean, "property", name, value);
    }


    /**
     * Populate a PreparedStatement object.
     * @param index Parameter index number for the value e.g. To replace the first "?" in the PreparedStatement, index must be 1.
     */
    public void populatePreparedStatement(PreparedStatement pstmt, int index, Object value) throws SQLException {
        if (value == null) {
            pstmt.setString(index, null);
        }
        else if (value instanceof String) {
            pstmt.setString(index, (String)value);
        }
        else if (value instanceof Boolean) {
            pstmt.setInt(index, ((Boolean)value).booleanValue() ? 1 : 0);
        }
        else if (value instanceof Integer) {
            pstmt.setInt(index, ((Integer)value).intValue());
        }
        else if (value instanceof Long) {
            pstmt.setLong(index, ((Long)value).longValue());
        }
        else if (value instanceof Double) {
            pstmt.setDouble(index, ((Double)value).doubleValue());
        }
        else if (value instanceof Float) {
            pstmt.setFloat(index, ((Float)value).floatValue());
        }
        else if (value instanceof Date) {
            pstmt.setTimestamp(index, new Timestamp(((Date)value).getTime()));
        }
        else {
            pstmt.setObject(index, value);
        }
    }

    public static String getSort(String sortBy, boolean descending) {
        StringBuffer orderBy = new StringBuffer("");

        if (sortBy != null) {
            orderBy.append(" ORDER BY ");
            orderBy.append(sortBy);
            if (descending) {
                orderBy.append(" DESC");
            }
        }

        return orderBy.toString();
    }

}
