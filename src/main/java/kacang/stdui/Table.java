/*
 * A Form that shows one page of rows from a TableModel and handles paging, sorting, filtering and
 * row actions. The model comes either from init, which instantiates the class named by modelClass,
 * or from setModel. setModel also builds a child filter form holding a page-size box, the model's
 * filter widgets and a Show button, and adds one button per model action. Setters for sort, order
 * and page size push each value into the model, so its start/rows window matches the table.
 * actionPerformed sends requests whose et parameter is page, sort or sel to handlers that move the
 * model window and then notify TableEventListeners. Other requests go through the Form path:
 * onSubmit records the checked rows and the clicked action, and onValidate runs that action on the
 * model.
 */
package kacang.stdui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import kacang.Application;
import kacang.stdui.event.FormEventAdapter;
import kacang.stdui.event.TableEventListener;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.ui.Widget;
import kacang.util.Log;

public class Table extends Form
{
    /**
     * Request parameter names read by the handlers; PARAMETER_KEY_SELECTION also ends the name
     * under which checked row keys are posted (see getTableRowName).
     */
    public final static String PARAMETER_KEY_PAGE = "page";
    public final static String PARAMETER_KEY_SORT = "sort";
    public final static String PARAMETER_KEY_DESC = "desc";
    public final static String PARAMETER_KEY_FILTER = "filter";
    public final static String PARAMETER_KEY_SELECTION = "sel";
    public final static String PARAMETER_KEY_ACTION = "action";

    public final static int DEFAULT_PAGE_SIZE = 20;
    /**
     * Passed to the page-size SelectBox's setOptions; the entry selected there is later parsed as
     * an int by the filter form listener.
     */
    public final static String PAGE_SIZE_OPTIONS = "5=5; 10=10; 20=20; 30=30; 40=40; 50=50; 100=100";

    /**
     * Fully qualified class name that init instantiates through its no-argument constructor.
     */
    private String modelClass;
    private TableModel model;
    private int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * One-based page number; getStartIndex turns it into a zero-based row offset.
     */
    private int currentPage = 1;
    private String width;

    /**
     * Sort column name, passed unchanged to the model; null until a sort is set.
     */
    private String sort;
    private boolean desc;

    private boolean sortable = true;
    private boolean numbering;
    private boolean multipleSelect;
    private boolean showPageSize;

    /**
     * Listeners notified by the fire methods, which iterate over a copy of this list.
     */
    private List tableEventListenerList = new ArrayList();

    /**
     * Action name taken from the clicked button in onSubmit and used by onValidate.
     */
    private String selectedAction;
    /**
     * Row keys posted under getTableRowName(); clearSelectedRowList replaces this list rather than
     * emptying it.
     */
    private List selectedRowList;

    private Form filterForm;
    private Button filterButton;
    private SelectBox pageSizeSelectBox;

    public Table()
    {
        numbering = true;
        multipleSelect = true;
        selectedRowList = new ArrayList();
    }

    public Table(String name)
    {
        super(name);
        sortable = true;
        selectedRowList = new ArrayList();
        numbering = true;
        multipleSelect = true;
    }

    public String getDefaultTemplate()
    {
        return "table";
    }

    public void init()
    {
        try
        {
            if (getModelClass() != null)
            {
                // Any failure to load, instantiate or cast the class is logged below, and the
                // current model stays as it was.
                setModel((TableModel) Class.forName(getModelClass()).newInstance());
            }
        }
        catch (Exception e)
        {
            Log.getLog(getClass()).error(e.toString(), e);
        }
    }

    public Form getFilterForm()
    {
        return filterForm;
    }

    public String getModelClass()
    {
        return modelClass;
    }

    public void setModelClass(String modelClass)
    {
        this.modelClass = modelClass;
    }

    public int getCurrentPage()
    {
        return this.currentPage;
    }

    public void setCurrentPage(int value)
    {
        this.currentPage = value;
    }

    public boolean isDesc()
    {
        return desc;
    }

    public void setDesc(boolean desc)
    {
        this.desc = desc;
        if (model != null)
        {
            model.setDesc(desc);
        }
    }

    public TableModel getModel()
    {
        return model;
    }

    public void setModel(TableModel model)
    {
        // A null model is stored, but the method returns before the filter form and buttons are
        // rebuilt, so widgets from an earlier model stay as children.
        this.model = model;
        if (model == null)
        {
            return;
        }

        model.setTable(this);
        // Pushes the table's current state into the new model, starting at row 0 whatever the
        // current page is.
        model.setStart(0);
        model.setRows(getPageSize());
        model.setDesc(isDesc());
        model.setSort(getSort());

        // Each call swaps in a fresh filter form, so the page-size box and filter widgets are
        // rebuilt for the new model.
        removeChild(filterForm); // remove old filter form
        filterForm = new Form("filterForm");
        addChild(filterForm);

        // create page size select box
        pageSizeSelectBox = new SelectBox("pageSizeSelectBox");
        pageSizeSelectBox.setOptions(PAGE_SIZE_OPTIONS);
        List selectedList = new ArrayList();
        // The current size, e.g. 20, is preselected as the string "20", matching the form of the
        // value the listener later parses.
        selectedList.add(new Integer(getPageSize()).toString());
        pageSizeSelectBox.setValue(selectedList);
        filterForm.addChild(pageSizeSelectBox);

        // create custom filter widgets
        Collection filterList = model.getFilterList();
        for (Iterator i = filterList.iterator(); i.hasNext();)
        {
            TableFilter filter = (TableFilter)i.next();
            Widget widget = filter.getWidget();
            if(widget != null)
            {
                // A widget with no name or a blank one takes the filter's property as its name;
                // for example, a filter on status yields a widget named status.
                if(widget.getName() == null || widget.getName().trim().length()==0)
                {
                    widget.setName(filter.getProperty());
                }
                filterForm.addChild(widget);
            }
        }

        // create filter button
        Application application = Application.getInstance();
        filterButton = new Button("filter");
        // The label comes from the application's message resources, with Show as the default text.
        filterButton.setText(application.getMessage("table.label.show", "Show"));
        filterForm.addChild(filterButton);

        // create custom action buttons
        Collection actionList = model.getActionList();
        for (Iterator i = actionList.iterator(); i.hasNext();)
        {
            TableAction action = (TableAction) i.next();
            // Each action button is named by its action string; onSubmit later recovers that
            // string from the clicked button's name.
            Button button = new Button(action.getAction());
            button.setText(action.getLabel());
            addChild(button);
        }

        // add event listener to catch filter form submit
        filterForm.addFormEventListener(new FormEventAdapter()
        {
            public Forward onValidate(Event evt)
            {
                Forward f = super.onValidate(evt);
                try
                {
                    // set page size
                    List selectedList = (List) pageSizeSelectBox.getValue();
                    // Only the first selected entry is used. An empty selection or a non-numeric
                    // entry throws and is swallowed below, before the page or page size change.
                    int newPageSize = Integer.parseInt((String) selectedList.get(0));
                    // A new size sends the table back to page 1 and row 0, because the old page
                    // number may not exist at the new size.
                    setCurrentPage(1);
                    setPageSize(newPageSize);
                    if (getModel() != null)
                    {
                        getModel().setStart(0);
                        getModel().setRows(newPageSize);
                    }

                    setSelectedAction(findButtonClicked(evt));
                }
                catch (Exception e)
                {
                    // ignore
                }
                return f;
            }
        });
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        // Also resizes the model window; the start offset is not changed here.
        this.pageSize = pageSize;

        if (model != null)
        {
            model.setRows(pageSize);
        }
    }

    public String getWidth()
    {
        return width;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public String getSort()
    {
        return sort;
    }

    public void setSort(String sort)
    {
        this.sort = sort;
        if (model != null)
        {
            model.setSort(sort);
        }
    }

    public boolean isSortable()
    {
        return sortable;
    }

    public void setSortable(boolean sortable)
    {
        this.sortable = sortable;
    }

    public boolean isNumbering()
    {
        return numbering;
    }

    public void setNumbering(boolean numbering)
    {
        this.numbering = numbering;
    }

    public boolean isShowPageSize()
    {
        return showPageSize;
    }

    public void setShowPageSize(boolean showPageSize)
    {
        this.showPageSize = showPageSize;
    }

    public boolean isMultipleSelect()
    {
        return multipleSelect;
    }

    public void setMultipleSelect(boolean multipleSelect)
    {
       this.multipleSelect = multipleSelect;
    }

    public int getPageCount()
    {
        try
        {
            int totalRows = model.getTotalRowCount();
            // Rounds up: 45 rows at 20 per page gives ceil(2.25) = 3 pages. Zero rows gives 0,
            // which is reported as 1 so there is always one page.
            int pageCount = (int) Math.ceil((double) totalRows / (double) getPageSize());
            return pageCount > 0 ? pageCount : 1;
        }
        catch (Exception e)
        {
            // Any failure, such as a null model, also reports a single page.
            return 1;
        }
    }

    public int getStartIndex()
    {
        // Zero-based offset of the first row: page 3 at 20 per page starts at row 40.
        return (getCurrentPage() - 1) * getPageSize();
    }

    public int getNextIndex()
    {
        // -1 means there is no next page; otherwise, for example, page 1 at 20 per page gives 20.
        if (isLastPage())
        {
            return -1;
        }

        return getCurrentPage() * getPageSize();
    }

    public int getPreviousIndex()
    {
        if (isFirstPage())
        {
            return -1;
        }

        // Offset of the page before the current one: on page 3 at 20 per page this is 20; on the
        // first page the result is -1.
        return (getCurrentPage() - 2) * getPageSize();
    }

    public boolean isFirstPage()
    {
        return getCurrentPage() == 1;
    }

    public boolean isLastPage()
    {
        return getCurrentPage() == getPageCount();
    }

    public void addTableEventListener(TableEventListener listener)
    {
        tableEventListenerList.add(listener);
    }

    public void removeTableEventListener(TableEventListener listener)
    {
        tableEventListenerList.remove(listener);
    }

    public Forward onPage(Event evt)
    {
        String pageStr = evt.getRequest().getParameter(PARAMETER_KEY_PAGE);
        // A missing or non-numeric page parameter throws NumberFormatException here; values of
        // zero or below fall back to page 1.
        int page = Integer.parseInt(pageStr);
        if (page > 0)
        {
            setCurrentPage(page);
        }
        else
        {
            setCurrentPage(1);
        }

        if (model != null)
        {
            // The model window is moved to the new page before listeners are notified.
            model.setStart(getStartIndex());
            model.setRows(getPageSize());
        }
        return fireTablePageEvent(evt);
    }

    public Forward onSelection(Event evt)
    {
        return fireTableSelectionEvent(evt);
    }

    public Forward onSort(Event evt)
    {
        String sort = evt.getRequest().getParameter(PARAMETER_KEY_SORT);
        String descStr = evt.getRequest().getParameter(PARAMETER_KEY_DESC);
        // Boolean.valueOf gives false for a missing parameter or any text other than true.
        boolean descending = Boolean.valueOf(descStr).booleanValue();

        // keep the requested order if clicking same header, otherwise sort ascending
        if (getSort() != null && getSort().equals(sort))
        {
            setDesc(descending);
        }
        else
        {
            setDesc(false);
        }

        setSort(sort);
        // A new sort order always starts again at page 1.
        setCurrentPage(1);

        if (model != null)
        {
            // Re-pushes all four values so the model window matches page 1 of the new order.
            model.setSort(getSort());
            model.setDesc(isDesc());
            model.setStart(getStartIndex());
            model.setRows(getPageSize());
        }
        return fireTableSortEvent(evt);
    }

    public Forward onFilter(Event evt)
    {
        return fireTableFilterEvent(evt);
    }

    /**
     * All five fire methods work the same way: they iterate over a copy, so a listener may add or
     * remove listeners during dispatch. Every listener is called, and the first non-null Forward
     * is returned.
     */
    protected Forward fireTableFilterEvent(Event event)
    {
        Forward forward = null;
        for (Iterator i = new ArrayList(tableEventListenerList).iterator(); i.hasNext();)
        {
            TableEventListener listener = (TableEventListener) i.next();
            Forward result = listener.onFilter(event);
            if(forward==null)
            {
                forward = result;
            }
        }
        return forward;
    }

    protected Forward fireTableSortEvent(Event event)
    {
        Forward forward = null;
        for (Iterator i = new ArrayList(tableEventListenerList).iterator(); i.hasNext();)
        {
            TableEventListener listener = (TableEventListener) i.next();
            Forward result = listener.onSort(event);
            if(forward==null)
            {
                forward = result;
            }
        }
        return forward;
    }

    protected Forward fireTablePageEvent(Event event)
    {
        Forward forward = null;
        for (Iterator i = new ArrayList(tableEventListenerList).iterator(); i.hasNext();)
        {
            TableEventListener listener = (TableEventListener) i.next();
            Forward result = listener.onPage(event);
            if(forward==null)
            {
                forward = result;
            }
        }
        return forward;
    }

    protected Forward fireTableSelectionEvent(Event event)
    {
        Forward forward = null;
        for (Iterator i = new ArrayList(tableEventListenerList).iterator(); i.hasNext();)
        {
            TableEventListener listener = (TableEventListener) i.next();
            Forward result = listener.onSelection(event);
            if(forward==null)
            {
                forward = result;
            }
        }
        return forward;
    }

    protected Forward fireTableActionEvent(Event event)
    {
        Forward forward = null;
        for (Iterator i = new ArrayList(tableEventListenerList).iterator(); i.hasNext();)
        {
            TableEventListener listener = (TableEventListener) i.next();
            Forward result = listener.onAction(event);
            if(forward==null)
            {
                forward = result;
            }
        }
        return forward;
    }

    /**
     * Convert comma delimited string to string array
     *
     * @param str String to convert
     * @return String array
     */
    protected String[] stringToArray(String str)
    {
        Collection tokens = new ArrayList();
        // StringTokenizer skips empty tokens, so "a, b,,c" becomes [a, b, c] after trimming.
        StringTokenizer st = new StringTokenizer(str, ",");
        while (st.hasMoreTokens())
        {
            tokens.add(st.nextToken().trim());
        }
        return (String[]) tokens.toArray(new String[]{});
    }

    public Forward actionPerformed(Event evt)
    {
        // The selection from an earlier request is dropped before any handler runs.
        clearSelectedRowList();

        Forward forward = null;
        // et names the table event type; any value other than page, sort or sel goes on to the
        // Form handling.
        String eventType = evt.getRequest().getParameter("et");
        if (PARAMETER_KEY_PAGE.equals(eventType))
        {
            forward = onPage(evt);
            // Form action listeners are still notified, but the table handler's Forward is used
            // whenever it is not null; the same holds in the sort and selection branches.
            Forward res = fireActionEvent(evt);
            if(forward == null) forward = res;
            return forward;
        }
        else if (PARAMETER_KEY_SORT.equals(eventType))
        {
            forward = onSort(evt);
            Forward res = fireActionEvent(evt);
            if(forward == null) forward = res;
            return forward;
        }
        else if (PARAMETER_KEY_SELECTION.equals(eventType))
        {
            forward = onSelection(evt);
            Forward res = fireActionEvent(evt);
            if(forward == null) forward = res;
            return forward;
        }

        return super.actionPerformed(evt);
    }

    public String getTableActionPrefix()
    {
        return "button*";
    }

    public String getTableRowName()
    {
        // For a table whose absolute name is a.t this gives a.t.sel, the request parameter
        // carrying the keys of checked rows.
        return getAbsoluteName() + "." + PARAMETER_KEY_SELECTION;
    }

    public Forward onSubmit(Event evt)
    {
        // clear selected action and selectedRowList
        setSelectedAction(null);
        // State from an earlier submit is reset, so a missing parameter means nothing is selected.
        clearSelectedRowList();

        String[] values = evt.getRequest().getParameterValues(getTableRowName());
        if (values != null)
        {
            setSelectedRowList(Arrays.asList(values));
        }

        // get selected action
        String action = null;
        String buttonClicked = findButtonClicked(evt);
        // The action is the part of the clicked name after the table's absolute name and one
        // separator: a.t.delete on table a.t gives delete. A name no longer than a.t leaves the
        // action null.
        if(buttonClicked!=null && buttonClicked.length() > getAbsoluteName().length())
        {
            action = buttonClicked.substring(getAbsoluteName().length()+1);
        }
        setSelectedAction(action);

        // Form handling continues only after the selection and action have been recorded.
        return super.onSubmit(evt);
    }

    public Forward onValidate(Event evt)
    {
        Forward forward = null;
        if(selectedAction != null)
        {
            // Runs the model's action on the checked row keys. The model's Forward is the one
            // returned; Forwards from table action listeners are not used.
            forward = model.processAction(evt, selectedAction, (String[]) selectedRowList.toArray(new String[]{}));

            fireTableActionEvent(evt);

            // The selection is dropped once the action has run.
            clearSelectedRowList();
        }
        
        // Clamps the page after an action may have reduced the rows. If the rows fall from 41 to
        // 40 at 20 per page while on page 3, the page becomes 2 and the model starts at row 20.
        int pageCount = getPageCount();
        if(getCurrentPage() > pageCount )
        {
            setCurrentPage(pageCount);
            model.setStart(getStartIndex());
        }

        return forward;
    }

    public Forward onValidationFailed(Event evt)
    {
        // Validation failures produce no Forward.
        return null;
    }

    public Map getSelectedRowMap()
    {
        // Maps each selected key to Boolean.TRUE for lookup by key; duplicate keys collapse into
        // one entry.
        Map selectedRowMap = new HashMap();
        Iterator i = getSelectedRowList().iterator();
        while(i.hasNext()){
            String key = (String) i.next();
            selectedRowMap.put(key, Boolean.TRUE);
        }
        return selectedRowMap;
    }

    public List getSelectedRowList()
    {
        return selectedRowList;
    }

    public void setSelectedRowList(List selectedRowList)
    {
        this.selectedRowList = selectedRowList;
    }

    public void clearSelectedRowList()
    {
        selectedRowList = new ArrayList();
    }

    public String getSelectedAction()
    {
        return selectedAction;
    }

    public void setSelectedAction(String selectedAction)
    {
        this.selectedAction = selectedAction;
    }
}
