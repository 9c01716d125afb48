/*
 * Callbacks for a calendar box: picking a date and scrolling to the next or previous period, each
 * returning a Forward.
 */
package kacang.stdui.event;

import kacang.ui.Event;
import kacang.ui.Forward;

public interface CalendarBoxEventListener {
    public Forward onDateSelect(Event evt);
    public Forward onScrollNext(Event evt);
    public Forward onScrollPrevious(Event evt);
}
