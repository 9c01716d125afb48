package kacang.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kacang.Application;

/**
 * An event fired on a widget: the event type (request parameter et) with the request and response
 * it came with. The widget is null for events that target no widget. The callers' application is
 * not kept.
 */
public class Event {
    private Widget widget;
    private String type;
    private HttpServletRequest request;
    private HttpServletResponse response;

    public Event(Application application, Widget widget, String type, HttpServletRequest request, HttpServletResponse response) {
        this.widget = widget;
        this.type = type;
        this.request = request;
        this.response = response;
    }

    public Widget getWidget() {
        return widget;
    }

    public String getType() {
        return type;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }
}
