package kacang.stdui.event;

import kacang.ui.Event;

/**
 * Callbacks fired at the start and finish of a page, with no return value.
 */
public interface PageEventListener {
    public void onStart(Event evt);
    public void onFinish(Event evt);
}
