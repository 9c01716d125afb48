package kacang.runtime;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kacang.Application;
import kacang.stdui.Form;
import kacang.stdui.FormField;
import kacang.stdui.Page;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.ui.Widget;
import kacang.ui.WidgetManager;
import kacang.util.Log;

/**
 * Master controller for servlet requests.
 */
public class HttpController {
    /**
     * Request attribute keys shared with RenderManager, which uses the same strings. RenderManager
     * only sets these when they are absent, so the values stored here are the ones templates see.
     */
    public final static String REQUEST_KEY_WIDGET_MANAGER = "wm";
    public final static String REQUEST_KEY_WIDGET_MAP = "widgets";
    public final static String REQUEST_KEY_FORWARD = "forward";
    /**
     * Holds the collection of absolute widget names whose onRequest has already run in this
     * request.
     */
    public final static String REQUEST_KEY_ONREQUEST_INVOKED = "HttpController.OnRequest";
    /**
     * Holds the absolute name of the widget whose action already ran in this request, used to stop
     * a second run.
     */
    public final static String REQUEST_KEY_ACTIONPERFORMED_INVOKED = "HttpController.ActionPerformed";

    public static final String PROPERTY_SLOW_EVENT_LOG_THRESHOLD = "kacang.runtime.slowEventLogThreshold";
    /**
     * In milliseconds. Events that take at least this long are logged at debug level.
     */
    public static final long DEFAULT_SLOW_EVENT_LOG_THRESHOLD = 60000;

    
    private Log log = Log.getLog(getClass());

    private static HttpController controller;

    /**
     * Created on first call and shared afterwards, so the slow-event threshold is read from the
     * application properties only once.
     */
    public static HttpController getInstance() {
        if (controller == null) {
            controller = new HttpController();
        }

        return controller;
    }

    /**
     * Parses a ServletRequest and retrieves the widget name.
     * @param request
     */
    public static String parseWidgetName(ServletRequest request) {
        // The "cn" parameter names the target widget. The result is null when the parameter is
        // absent.
        return request.getParameter("cn");
    }

    /**
     * Parses a ServletRequest and retrieves the event type.
     * @param request
     */
    public static String parseEventType(ServletRequest request) {
        // The "et" parameter carries the event type. The result is null when absent.
        return request.getParameter("et");
    }
    
    private long slowEventThreshold;
    
    protected HttpController() {
        try {
            // A missing or non-numeric property falls back to 60000 ms, because any exception,
            // including parsing null, is caught.
            slowEventThreshold = Long.parseLong(Application.getInstance().getProperty(PROPERTY_SLOW_EVENT_LOG_THRESHOLD));
        }
        catch (Exception e) {
            slowEventThreshold = DEFAULT_SLOW_EVENT_LOG_THRESHOLD;
        }
    }

    /**
     * The highest level of request handling which handles the processing of the request and subsequent forwarding.
     * @param request
     * @param response
     * @return true if it has performed a redirection, false otherwise
     */
    public boolean processRequestAndForward(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Forward forward = processRequest(request, response);

        // store attributes in request
        WidgetManager wm = WidgetManager.getWidgetManager(request);
        request.setAttribute(REQUEST_KEY_WIDGET_MANAGER, wm);
        request.setAttribute(REQUEST_KEY_WIDGET_MAP, wm.getWidgetMap());

        // Views always find a non-null forward attribute. performForwarding still gets the
        // possibly null original, so the empty Forward never causes a dispatch.
        if (forward != null) {
            request.setAttribute(REQUEST_KEY_FORWARD, forward);
        }
        else {
            request.setAttribute(REQUEST_KEY_FORWARD, new Forward());
        }

        // perform forwarding if relevant
        WidgetManager.setWidgetManager(request, wm);
    
        return performForwarding(request, response, forward);
    }

    /**
     * Process an HTTP request and return the Forward object.
     * @param request
     * @param response
     */
    public Forward processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // get application
        Application application = getApplicationManager(request);

        // get event to process
        Event event = parseRequest(application, request, response);

        // check if widget on request has already performed an action
        String actionPerformed = (String) request.getAttribute(REQUEST_KEY_ACTIONPERFORMED_INVOKED);
        // When this controller runs a second time within one request, the same widget's action is
        // not repeated. The forward stored under REQUEST_KEY_FORWARD by the earlier pass is
        // returned instead, or null if none was stored.
        if (event != null && event.getWidget() != null && actionPerformed != null && actionPerformed.equals(event.getWidget().getAbsoluteName())) {
            // an action has already been performed, use the same forward as that requested and return
            return (Forward) request.getAttribute(REQUEST_KEY_FORWARD);
        }
        
        // get current page
        Page page = getCurrentPage(application, request);

        if (page != null) {
            // onStart and onFinish bracket the event even when no widget matched. They run only if
            // a page is mapped to the servlet path.
            page.onStart(event);
        }

        // perform event
        Forward forward = processEvent(application, event);

        if (page != null) {
            page.onFinish(event);
        }

        if (event.getWidget() != null) {
            // Recorded after processing, so a later pass in the same request hits the guard above.
            request.setAttribute(REQUEST_KEY_ACTIONPERFORMED_INVOKED, event.getWidget().getAbsoluteName());
        }

        return forward;
    }

    /**
     * Always the global Application; the request is not consulted here.
     */
    protected Application getApplicationManager(HttpServletRequest request) {
        return Application.getInstance();
    }


    /**
     * Converts the ServletRequest object into an Event object.
     * @param application
     * @param request
     * @param response
     */
    protected Event parseRequest(Application application, HttpServletRequest request, HttpServletResponse response) {
        // get event
        String eventType = parseEventType(request);

        // get widget name
        String widgetName = parseWidgetName(request);

        // get widget
        WidgetManager wm = WidgetManager.getWidgetManager(request);
        // If no widget is found, the event carries null and processEvent yields no forward.
        Widget widget = wm.getWidget(widgetName);

        // create event object
        return new Event(application, widget, eventType, request, response);
    }

    /**
     * Retrieves the current page widget.
     * @param application
     * @param request
     * @return the current page widget or null if not found
     */
    protected Page getCurrentPage(Application application, HttpServletRequest request) {
        // get page name
        String url = request.getServletPath();

        // get and return page
        WidgetManager wm = WidgetManager.getWidgetManager(request);
        return wm.getPage(url);
    }

    /**
     * Processes an event object generated by the controller.
     * @param application
     * @param event
     */
    protected Forward processEvent(Application application, Event event) {
        // The timing covers the action and the forward lookup.
        long startTime = System.currentTimeMillis();
        Widget widget = event.getWidget();

        // perform event
        Forward forward = widget != null ? widget.actionPerformed(event) : null;
        
        // if forward does not have url, but has a name, find the mapped forward
        if (forward != null && widget != null && forward.getUrl() == null && forward.getName() != null) {
            // A forward returned with only a name is resolved against the widget's mapping. If the
            // name is unmapped, the unresolved forward is kept, and performForwarding ignores it
            // because its URL is null.
            Forward mappedForward = widget.getForward(forward.getName());
            if (mappedForward != null) {
                forward = mappedForward;
            }
        }
        
        long end = System.currentTimeMillis();
        long elapsedTime = end - startTime;
        // Only widget events are logged. For example, a 61234 ms action on /x.jsp?a=1 logs
        // "EVENT:", then "/x.jsp?a=1", "61234ms", free/max memory, the widget name and the type,
        // separated by tabs.
        if (widget != null && elapsedTime >= slowEventThreshold) {
            HttpServletRequest request = event.getRequest();
            String requestURL = request.getRequestURI();
            // append the query string to the logged URL
            if (request.getQueryString() != null) {
            	requestURL = requestURL + "?" + request.getQueryString();
            }
            
            long freeMemory = Runtime.getRuntime().freeMemory(); 
            long maxMemory = Runtime.getRuntime().maxMemory(); 
            String widgetName = widget.getAbsoluteName();
            // "NA" is logged when the request has no "et" parameter.
            String eventType = event.getType() != null ? event.getType() : "NA"; 
            log.debug("EVENT:\t" + requestURL + "\t" + elapsedTime + "ms\t" + freeMemory + "/" + maxMemory + "\t" + widgetName + "\t" + eventType);
        }
        
        // set widget name to forward
        if (forward != null && widget != null) {
            // Applied after mapping, so a mapped forward also carries the handling widget's
            // absolute name.
            forward.setWidgetName(widget.getAbsoluteName());
        }

        return forward;
    }

    /**
     * Performs any forwarding requested by the Forward object.
     * @param request
     * @param response
     * @param forward
     * @return true if a redirection is done, false otherwise
     */
    public boolean performForwarding(HttpServletRequest request, HttpServletResponse response, Forward forward) {
        if (forward != null) {
            String url = forward.getUrl();
            if (url != null) {
                try {
                    if (forward.isRedirect())  {
                        // encodeRedirectURL may add the session id for clients without cookies.
                        // Returning true tells the caller the response is committed.
                        String encodedUrl = response.encodeRedirectURL(forward.getUrl());
                        response.sendRedirect(encodedUrl);
                        return true;
                    }
                    else {
                        // forward to next page
                        setContentType(response);
                        request.getRequestDispatcher(forward.getUrl()).forward(request, response);
                        return false;
                    }
                }
                catch (Exception e) {
                    // Errors are logged and swallowed, and the method then reports no redirect.
                    log.error("Error in forwarding: " + e.getMessage(), e);
                }
            }
        }
        
        return false;
    }

    /**
     * Invoke before rendering.  Useful for such things as datagrids.
     * @param request
     * @param response
     * @param widget
     */
    public void invokeOnRequest(HttpServletRequest request, HttpServletResponse response, Widget widget) {
        try {
            String widgetName = parseWidgetName(request);
            Application application = Application.getInstance();
            Event evt = new Event(application, null, "request", request, response);
    
            // One collection serves the whole recursive walk and every call within the request, so
            // each widget gets onRequest at most once per request.
            Collection onRequestInvoked = (Collection) request.getAttribute(REQUEST_KEY_ONREQUEST_INVOKED);
            if (onRequestInvoked == null) {
                onRequestInvoked = new HashSet();
            }
    
            boolean invoke = true;
            // Widgets already invoked, and the widget named by the request's "cn" parameter, are
            // skipped.
            if (onRequestInvoked.contains(widget.getAbsoluteName()) || widget.getAbsoluteName().equals(widgetName)) {
                invoke = false;
            }
            else {
                // check if parent/root widget has been invoked
                if (widget instanceof FormField) {
                    FormField ff = (FormField) widget;
                    Form rootForm = ff.getRootForm();
                    if (rootForm != null && rootForm.getAbsoluteName().equals(widgetName)) {
                        // don't invoke this widget here!
                        // let form do it!
                        invoke = false;
                    }
                }
                else if (widget instanceof Form) {
                    Form form = (Form) widget;
                    Form rootForm = form.getRootForm();
                    if (rootForm != null && rootForm.getAbsoluteName().equals(widgetName)) {
                        // don't invoke this widget here!
                        // let form do it!
                        invoke = false;
                    }
                }
            }
    
    
            if (invoke) {
                widget.onRequest(evt);
                onRequestInvoked.add(widget.getAbsoluteName());
            }
            
            // Stored on every call, so a set created on the first call becomes the request's
            // shared set.
            request.setAttribute(REQUEST_KEY_ONREQUEST_INVOKED, onRequestInvoked);
    
            // propagate to children
            Collection children = widget.getChildren();
            // Children are visited depth-first after their parent, even when the parent itself was
            // skipped. An exception here stops the remaining children of this widget only, since
            // each child call catches its own errors.
            Iterator i = children.iterator();
            while (i.hasNext()) {
                Widget child = (Widget) i.next();
                invokeOnRequest(request, response, child);
            }

            WidgetManager wm = WidgetManager.getWidgetManager(request);

            WidgetManager.setWidgetManager(request, wm);
        }
        catch (Exception e) {
            // A null widget fails above and is only logged here.
            String absoluteName = (widget != null ? widget.getAbsoluteName() : null); 
            log.error("Error invoking onRequest on " + absoluteName + ": " + e.toString(), e);
        }
    }

    /**
     * Sets the content type for a response.
     * @param response
     */
    protected void setContentType(HttpServletResponse response) {
        Application application = Application.getInstance();

        String contentType = application.getContentType();

        // The application's content type takes precedence over the UTF-8 HTML fallback.
        if (contentType != null) {
            response.setContentType(contentType);
        }
        else {
            // set to default to UTF-8
            response.setContentType("text/html;charset=UTF-8");
        }
    }
}
