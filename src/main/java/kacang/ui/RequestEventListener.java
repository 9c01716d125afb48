package kacang.ui;

/**
 * Listener that is notified when a request is received
 */
public interface RequestEventListener
{
    /**
     * Event to identify that the event is triggered by request
     */
    public static final String EVENT_TYPE = "request";

    /**
     * handles the request
     * @param evt the event
     */
    public void onRequest(Event evt);
}
