/*
 * Variant of JdbcUtil that names each selected value from the result set's column labels rather
 * than by tokenizing the SQL text. The select override passes a null attribute list to the
 * inherited select, which prepares and runs the statement and then calls the overridden
 * convertResultSetToCollection. That method rebuilds the list from the metadata before filling one
 * row object per row in the requested window.
 */
package kacang.util;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class JdbcUtilMetaDataImpl extends JdbcUtil {

    @Override
    public Collection select(Connection connection, String sql, Class rowClass, Object args, int start, int rows) throws SQLException {
        // The null list is never read, because convertResultSetToCollection replaces it.
        return select(connection, sql, null, rowClass, args, start, rows);
    }

    @Override
    public Collection convertResultSetToCollection(ResultSet rs, Class rowClass, Collection attributeList, int start, int rows)
            throws SQLException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {

        int currentRow = 0;
        Collection resultList = new ArrayList();
        int colCount;
        int end = start+rows;
        String colName;

        // attribute names come from the result set's column labels
        attributeList = new ArrayList();
        ResultSetMetaData rsmd=rs.getMetaData();
        colCount = rsmd.getColumnCount();
        for (int i = 1; i <= colCount; i++) {
            colName = rsmd.getColumnLabel(i);
            attributeList.add(colName);
        }

        while (rs.next()) {
            // Window example: start 10 and rows 5 keep rows 10 to 14, while a negative rows keeps
            // every row from start on.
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

}
