/*
 * Builds the columns and filters of a table of peanut objects from the properties the peanut's
 * inspector reports. It then turns the filter values the user enters, plus a fixed query and up to
 * five fixed arguments, into a parameterized where-clause and its argument array for the peanut's
 * find and count. setup runs once, from the constructor. generateQuery and generateQueryArguments
 * walk the same filter list with the same skip rule, so each placeholder gets one argument in
 * order. getTableRows and getTotalRowCount rebuild both on every call, so changes made through
 * setQuery or the argument setters apply to the next fetch.
 */
package kacang.peanut.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import kacang.model.DaoException;
import kacang.peanut.model.Peanut;
import kacang.peanut.model.PeanutProperty;
import kacang.stdui.SelectBox;
import kacang.stdui.TableColumn;
import kacang.stdui.TableFilter;
import kacang.stdui.TableModel;
import kacang.util.Log;

import org.apache.commons.collections.SequencedHashMap;

public class PeanutTableModel extends TableModel {
    private Peanut peanut;

    // For finding
    private String key = "id";
    /**
     * Name of the property whose column gets the key as its URL parameter.
     */
    private String keyLabel = "name";
    /**
     * Comma-separated property names passed to find; when null, find receives null instead of a
     * name list.
     */
    private String properties;
    /**
     * Comma-separated column list; null shows every inspected property in the map's value order.
     */
    private String cols;
    /**
     * Fixed clause, wrapped in parentheses and ANDed after the filter clauses.
     */
    private String query;

    /**
     * Fixed arguments. Nulls and empty strings are dropped before they reach find, so arg0 "x",
     * arg1 null and arg2 "y" give the two arguments "x","y"; the fixed query's placeholders must
     * match only the non-empty ones, in order.
     */
    private Object arg0;
    private Object arg1;
    private Object arg2;
    private Object arg3;
    private Object arg4;

    /**
     * Comma-separated filter names; a name holding a space, such as "title body", becomes a search
     * over each listed column.
     */
    private String filters;
    private String actions;

    /**
     * Every argument overwrites its field, so a null key replaces the "id" default. setup runs
     * last because it reads these fields.
     */
    public PeanutTableModel(Peanut peanut, String key, String keyLabel, String query, String properties, String cols, String filters, String actions) {
        this.peanut = peanut;
        this.key = key;
        this.keyLabel = keyLabel;
        this.properties = properties;
        this.cols = cols;
        this.query = query;
        this.filters = filters;
        this.actions = actions;

        setup();
    }

    /**
     * Setup table columns and filters
     */
    protected void setup() {
        // The map is keyed by property name, which the cols and filter lookups below rely on.
        Map propertyMap = peanut.getInspector().inspect(peanut);

        // Columns
        if(cols == null) {
            // Use default
            Iterator i = new ArrayList(propertyMap.values()).iterator();
            while(i.hasNext()) {
                PeanutProperty property = (PeanutProperty)i.next();
                String name = property.getName();
                String label = property.getLabel();
                TableColumn column = new TableColumn(name, label);
                // Only the column named by keyLabel gets the key as its URL parameter.
                if(name.equals(keyLabel)) {
                    column.setUrlParam(key);
                }
                addColumn(column);
            }
        } else {
            // Limit columns
            ArrayList colList = tokenize(cols);
            Iterator i = colList.iterator();
            while(i.hasNext()) {
                String propName = (String)i.next();
                // Names in cols that match no property are skipped without error.
                PeanutProperty property = (PeanutProperty)propertyMap.get(propName);
                if(property != null) {
                    String name = property.getName();
                    String label = property.getLabel();
                    TableColumn column = new TableColumn(name, label);
                    if(name.equals(keyLabel)) {
                        column.setUrlParam(key);
                    }
                    addColumn(column);
                }
            }
        }
        
        // Filters
        ArrayList filterList = tokenize(filters);
        Iterator i = filterList.iterator();
        while(i.hasNext()) {
            String propName = (String)i.next();

            PeanutProperty property = (PeanutProperty)propertyMap.get(propName);
            if(property != null) {
                // A property without options gets a plain filter; one with options gets a select
                // box.
                if(property.getOptions() == null) {
                    TableFilter filter = new TableFilter(propName);
                    addFilter(filter);
                } else {
                    // Select box
                    TableFilter filter = new TableFilter(propName);
                    SelectBox selectBox = new SelectBox(propName);
                    // SequencedHashMap keeps insertion order, so the blank "-- Label --" entry is
                    // listed first. Its empty value is the empty filter value that generateQuery
                    // skips.
                    Map optionMap = new SequencedHashMap();
                    optionMap.put("", "-- " + property.getLabel() + " --");
                    optionMap.putAll(property.getOptions().getOptions());
                    selectBox.setOptionMap(optionMap);

                    filter.setWidget(selectBox);
                    addFilter(filter);
                }
            } else {
                // Unknown names without a space are ignored. Tokens are already trimmed, so any
                // remaining space lies inside the name.
                if(propName.indexOf(" ") > 0) {
                    TableFilter filter = new TableFilter(propName);
                    addFilter(filter);
                }
            }
        }
    }

    /**
     * Convert string into tokens
     * @param str
     * @return
     */
    protected ArrayList tokenize(String str) {
        ArrayList tokens = new ArrayList();
        if(str != null) {
            // Tokens are trimmed, so " name , status" gives "name" and "status". StringTokenizer
            // drops empty pieces, so "a,,b" gives "a" and "b".
            StringTokenizer st = new StringTokenizer(str, ",");
            while(st.hasMoreTokens()) {
                tokens.add(st.nextToken().trim());
            }
        }
        return tokens;
    }

    /**
     * Get key column
     * @return
     */
    public String getTableRowKey() {
        return key;
    }

    /**
     * Get table rows
     * @return
     */
    public Collection getTableRows() {
        try {
            String fullQuery = generateQuery();
            Object[] queryArgs = generateQueryArguments();
            // The properties list is turned into a String array for find, or null when properties
            // is unset.
            String[] props = properties != null ? ((String[])tokenize(properties).toArray(new String[0])) : null;
            // Sort column, direction and paging come from the inherited TableModel state.
            return peanut.find(fullQuery, queryArgs, props, getSort(), isDesc(), getStart(), getRows());
        } catch(DaoException e) {
            // A DaoException is logged and rethrown unchecked, so the caller gets no empty
            // fallback.
            Log.getLog(getClass()).error("Error getting table rows " + e.toString());
            throw new RuntimeException("Error getting table rows " + e.toString());
        }
    }

    /**
     * Get total row count
     * @return
     */
    public int getTotalRowCount() {
        try {
            String fullQuery = generateQuery();
            Object[] queryArgs = generateQueryArguments();
            return peanut.count(fullQuery, queryArgs);
        } catch(DaoException e) {
            Log.getLog(getClass()).error("Error getting table row count " + e.toString());
            throw new RuntimeException("Error getting table row count " + e.toString());
        }
    }

    /**
     * Generate query string using the filter
     * @return
     */
    protected String generateQuery() {
        StringBuffer sbuf = new StringBuffer();

        int count = 0;

        Collection filterList = getFilterList();
        Iterator i = filterList.iterator();
        while(i.hasNext()) {
            TableFilter filter = (TableFilter)i.next();

            String propName = filter.getProperty();
            Object value = getFilterValue(propName);

            // An empty filter adds no clause, so rows with NULL in its column are still listed.
            // generateQueryArguments skips the same filters, so the ? count here must match it
            // branch for branch.
            Object first = value instanceof Collection ? (((Collection)value).size() > 0 ? ((Collection)value).iterator().next() : null) : value;
            if(first == null || first.toString().trim().length() == 0) {
                continue;
            }

            // The first active filter opens the outer parenthesis; later filters are joined with
            // AND.
            if(count == 0) {
                sbuf.append("(");
            } else {
                sbuf.append(" AND ");
            }

            // For propName "title body" and value "abc" this appends "(title LIKE ? OR body LIKE
            // ?)", and generateQueryArguments adds "%abc%" twice.
            if(propName.indexOf(" ") > 0) {
                // Check if this is a search query
                StringTokenizer st = new StringTokenizer(propName, " ");
                int num = 0;
                while(st.hasMoreTokens()) {
                    if(num == 0) {
                        sbuf.append("(");
                    } else {
                        sbuf.append(" OR ");
                    }
                    String token = st.nextToken();
                    sbuf.append(token);
                    sbuf.append(" LIKE ?");
                    num++;
                }
                sbuf.append(")");
            } else if(value instanceof Collection) {
                // Only the first item of a collection is used, and it is matched exactly.
                sbuf.append(propName);
                sbuf.append("=?");
            } else {
                sbuf.append(propName);
                sbuf.append(" LIKE ?");
            }
            
            count++;
        }

        // For a status filter holding the collection ["A"], a name filter "bo" and the query
        // "deleted=0", the result is "(status=? AND name LIKE ?) AND (deleted=0)". With no active
        // filter and no query it is the empty string.
        if(sbuf.length() > 0) {
            sbuf.append(")");
        }

        // Append the fixed query
        if(query != null && query.trim().length() > 0) {
            if(sbuf.length() > 0) {
                sbuf.append(" AND ");
            }
                
            sbuf.append("(");
            sbuf.append(query);
            sbuf.append(")");
        }

        return sbuf.toString();
    }

    /**
     * Generate the query arguments for the filters, followed by the non-empty fixed arguments
     * @return
     */
    protected Object[] generateQueryArguments() {
        Collection argList = new ArrayList();

        Collection filterList = getFilterList();
        Iterator i = filterList.iterator();
        while(i.hasNext()) {
            TableFilter filter = (TableFilter)i.next();

            String propName = filter.getProperty();
            Object value = getFilterValue(propName);

            // Empty filters are skipped, as in generateQuery.
            Object first = value instanceof Collection ? (((Collection)value).size() > 0 ? ((Collection)value).iterator().next() : null) : value;
            if(first == null || first.toString().trim().length() == 0) {
                continue;
            }

            // Every searched column gets the same "%value%" argument.
            if(propName.indexOf(" ") > 0) {
                // Check if this is a search query
                StringTokenizer st = new StringTokenizer(propName, " ");
                while(st.hasMoreTokens()) {
                    argList.add("%" + value + "%");
                    st.nextToken();
                }
            } else if(value instanceof Collection) {
                argList.add(first);
            } else {
                argList.add("%" + value + "%");
            }
        }

        // Fixed arguments come after all filter arguments, matching the fixed query's place at the
        // end of generateQuery.
        Object[] fixedArgs = {arg0, arg1, arg2, arg3, arg4};
        for(int index=0; index<fixedArgs.length; index++) {
            if(fixedArgs[index] != null && !("".equals(fixedArgs[index]))) {
                argList.add(fixedArgs[index]);
            }
        }

        return argList.toArray();
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Object getArg0() {
        return arg0;
    }

    public void setArg0(Object arg0) {
        this.arg0 = arg0;
    }

    public Object getArg1() {
        return arg1;
    }

    public void setArg1(Object arg1) {
        this.arg1 = arg1;
    }

    public Object getArg2() {
        return arg2;
    }

    public void setArg2(Object arg2) {
        this.arg2 = arg2;
    }

    public Object getArg3() {
        return arg3;
    }

    public void setArg3(Object arg3) {
        this.arg3 = arg3;
    }

    public Object getArg4() {
        return arg4;
    }

    public void setArg4(Object arg4) {
        this.arg4 = arg4;
    }
}
