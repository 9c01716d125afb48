package kacang.stdui.event;

import kacang.ui.Event;
import kacang.ui.Forward;

/**
 * Callbacks for table sorting, filtering, paging, row selection and actions, each returning a
 * Forward.
 */
public interface TableEventListener {
    public Forward onSort(Event evt);
    public Forward onFilter(Event evt);
    public Forward onPage(Event evt);
    public Forward onSelection(Event evt);
    public Forward onAction(Event evt);
}
