/*
 * Abstract row source for a Table. The table pushes the sort column, order, start offset and row
 * count into it, and subclasses read these to implement getTableRows and getTotalRowCount.
 * processAction and getTableRowKey may be overridden to support row actions. Columns, actions and
 * filters registered here are read by the table, and the list getters return copies.
 */
package kacang.stdui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.ui.Widget;

import org.apache.commons.collections.SequencedHashMap;

public abstract class TableModel implements Serializable
{
    private Table table;

    private String sort;
    private boolean desc;
    /**
     * Zero-based offset and page size of the requested window, set by Table from its current page.
     */
    private int start;
    private int rows;

    private Collection columnList = new ArrayList();
    private Collection actionList = new ArrayList();
    /**
     * Filters keyed by property in insertion order, so the table's filter form places widgets in
     * the order they were added. A second filter on the same property replaces the first.
     */
    private Map filterMap = new SequencedHashMap();

    public TableModel()
    {
    }

    public Table getTable()
    {
        return table;
    }

    public void setTable(Table table)
    {
        this.table = table;
    }

    public String getSort()
    {
        return sort;
    }

    public void setSort(String sort)
    {
        this.sort = sort;
    }

    public boolean isDesc()
    {
        return desc;
    }

    public void setDesc(boolean desc)
    {
        this.desc = desc;
    }

    public int getStart()
    {
        return start;
    }

    public void setStart(int start)
    {
        this.start = start;
    }

    public int getRows()
    {
        return rows;
    }

    public void setRows(int rows)
    {
        this.rows = rows;
    }

    public void addColumn(TableColumn column)
    {
        if (column != null)
        {
            columnList.add(column);
        }
    }
    public Collection getColumnList()
    {
        return new ArrayList(columnList);
    }
    
    public void addFilter(TableFilter filter)
    {
        if (filter != null)
        {
            filterMap.put(filter.getProperty(), filter);
        }
    }
    public Collection getFilterList()
    {
        return new ArrayList(filterMap.values());
    }
    public Map getFilterMap()
    {
        // Unlike the list getters, this returns the live map, so changes made through it affect
        // the model.
        return filterMap;
    }

    public TableFilter getFilter(String property)
    {
        return (TableFilter) filterMap.get(property);
    }

    public Object getFilterValue(String property)
    {
        Object value = null;
        TableFilter filter = (TableFilter) filterMap.get(property);
        if (filter == null)
        {
            return null;
        }

        // getWidget may create a default TextField on first use; only FormField widgets yield a
        // value.
        Widget widget = filter.getWidget();
        if (filter != null && widget != null && widget instanceof FormField)
        {
            value = ((FormField) widget).getValue();
        }
        return value;
    }
    public Map getFilterValueMap()
    {
        Map valueMap = new SequencedHashMap();
        for (Iterator i = filterMap.keySet().iterator(); i.hasNext();)
        {
            String property = (String) i.next();
            Object value = getFilterValue(property);
            // Properties whose value is null are left out, so the map holds only filters that have
            // a value.
            if (value != null)
            {
                valueMap.put(property, value);
            }
        }
        return valueMap;
    }

    public void addAction(TableAction action)
    {
        if (action != null)
        {
            actionList.add(action);
        }
    }
    public Collection getActionList()
    {
        return new ArrayList(actionList);
    }

    abstract public Collection getTableRows();
    abstract public int getTotalRowCount();

    public String getTableRowKey()
    {
        return null;
    }

    public Forward processAction(Event evt, String action, String[] selectedKeys)
    {
        // The default does nothing and returns no Forward. Table calls this from onValidate with
        // the clicked action and the checked row keys.
        return null;
    }

}
