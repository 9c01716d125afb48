package kacang.runtime.taglib;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import kacang.runtime.HttpController;
import kacang.runtime.RenderManager;
import kacang.runtime.filter.RuntimeFilter;
import kacang.ui.Widget;
import kacang.ui.WidgetManager;
import kacang.util.Log;

/**
 * Custom Tag to display a Widget
 */

public class DisplayTag extends BodyTagSupport {
    // Body value indicating that the tag body is used as the template
    public static final String TEMPLATE_CUSTOM    = "custom";

    // Filename of the JSP to be used to display debug info
    public static final String JSP_DEBUG = "/common/debug/debugWidget.jsp";

    // Page context key for retrieving the start time when the widget is begin rendered; the
    // widget name is appended, so a nested display tag keeps its own start time
    public static final String PAGE_CONTEXT_KEY_DEBUG_START_TIME = "kacang.widget.debug.start";

    // Page context keys to be accessed by the JSP for debug purposes
    public static final String REQUEST_KEY_DEBUG_WIDGET = "kacang.widget.debug.widget";
    public static final String REQUEST_KEY_DEBUG_WIDGET_TEMPLATE = "kacang.widget.debug.template";
    public static final String REQUEST_KEY_DEBUG_DURATION = "kacang.widget.debug.duration";

    private static Log log = Log.getLog(DisplayTag.class);
    private String name;
    private String header;
    private String body;
    private String footer;
    private RenderManager renderManager;
    private Object current;
    private String parsedName;

     /**
      * init resolves the name and dispatches any pending event before the header renders, so the
      * header already reflects the handled event.
      */
     public int doStartTag() throws JspException {
        // Initializes the Tag
        init();
        renderHeader();
        if (TEMPLATE_CUSTOM.equals(getBody())) {
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

            // Store current value in widget attribute if Widget is currently being displayed
            current = request.getAttribute(RenderManager.REQUEST_KEY_WIDGET);
            // Construct Widget object for namespace resolution at template level.

            // Evaluates the name attribute
            String parsedName = (String) TagUtil.evaluate("name", getName(), String.class, this, pageContext);
            
            WidgetManager widgetManager = WidgetManager.getWidgetManager();
            Widget widget = widgetManager.getWidget(parsedName);
            
            // This may be set to null when no widget has this name. In that case evalBody skips
            // the body.
            request.setAttribute(RenderManager.REQUEST_KEY_WIDGET, widget);
        }
        return evalBody();
     }

     /**
      * The body is included only in custom mode, for an existing widget that is not hidden.
      * EVAL_BODY_INCLUDE writes the body straight to the output, so no BodyContent is buffered.
      */
     protected int evalBody(){
         Widget widget = WidgetManager.getWidgetManager().getWidget(parsedName);
          
        return (TEMPLATE_CUSTOM.equals(getBody()) && widget != null && !widget.isHidden()) ? EVAL_BODY_INCLUDE : SKIP_BODY;
    }

    public int doAfterBody() throws JspException {
        return SKIP_BODY;
    }

     /**
      * The body renders first, then the saved widget attribute is restored before the footer, and
      * the footer adds the debug output last.
      */
     public int doEndTag() throws JspException {
        renderBody();
        
        if (TEMPLATE_CUSTOM.equals(getBody())) {
             HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            request.setAttribute(RenderManager.REQUEST_KEY_WIDGET, current);
        }
         
         // Renders the footer of the tag
         renderFooter();

        // Clear out the stored widget
        current = null;

        return EVAL_PAGE;
     }

     // Perform initialization before starting the parsing
     // This function needs to be overriden if necessary
     protected void init() throws JspException {
        // Evaluates the name attribute
        parsedName = (String) TagUtil.evaluate("name", getName(), String.class, this, pageContext);

         // Obtain Render Manager to be used for this request
         renderManager = RenderManager.getInstance();
         try {
             // We need to calculate how long this widget takes to display if debug mode is turned on
             boolean isDebugMode = "true".equals(pageContext.getAttribute(RuntimeFilter.SESSION_KEY_WIDGET_DEBUG_MODE, PageContext.SESSION_SCOPE));
             if (isDebugMode) {
                 // Set the current time as the start time for the first time we visit
                 long startTime = System.currentTimeMillis();
                 pageContext.setAttribute(PAGE_CONTEXT_KEY_DEBUG_START_TIME + parsedName, new Long(startTime), PageContext.PAGE_SCOPE);
             }
         }
         catch (Exception e) {
         }

         // Find the requested Widget
        WidgetManager widgetManager = WidgetManager.getWidgetManager();

        Widget widget = widgetManager.getWidget(parsedName);

        // An unknown name is printed as a visible marker holding the raw, unevaluated name, and no
        // event is dispatched.
        if (widget == null) {
         try {
             pageContext.getOut().print("[[!!" + getName() + "!!]]");
         }
         catch (IOException e) {
         }
     }
     else {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();

         // Checks if there is any event that needs to be dispatched
         HttpController.getInstance().invokeOnRequest(request, response, widget);
     }
     }

     // Rendering of the output when the tag is first starting
     // This function needs to be overriden if necessary
     // By default the header of the requested template will be displayed
     protected void renderHeader() throws JspException {
        // Render errors are logged and printed inline between {{!! and !!}} so that the rest of
        // the page still renders.
        try {
            Widget widget = WidgetManager.getWidgetManager().getWidget(parsedName);

            if (widget != null) {
                WidgetManager widgetManager = WidgetManager.getWidgetManager();
                renderManager.renderHeader(pageContext, widgetManager, widget, getHeader());
            }
        }
        catch (Exception e) {
            log.error("Error rendering header:" + e.toString(), e );
            try {
                pageContext.getOut().print("{{!!" + e.toString() + "!!}}");
            }
            catch (IOException ie) {
            }
        }
     }

     // Rendering of the output when end the tag is being processed
     // This function needs to be overriden if necessary
     // By default the body of the requested template will be displayed
     protected void renderBody() throws JspException {
        try {
            Widget widget = WidgetManager.getWidgetManager().getWidget(parsedName);

            if (widget == null) {
                return;
            }

            BodyContent bodyContent = getBodyContent();
            WidgetManager widgetManager = WidgetManager.getWidgetManager();

            // If the body is set, use this as the template
            if (getBody() != null && getBody().trim().length() > 0) {
                renderManager.renderBody(pageContext, widgetManager, widget, getBody());
            }
            // else if the body of this template is set, use it
            else if (bodyContent != null && bodyContent.getString().trim().length() > 0) {
                bodyContent.writeOut(pageContext.getOut());
            }
            // use default template of widget
            else {
                // With neither a body attribute nor body content, a null template lets the render
                // manager use the widget's default.
                renderManager.renderBody(pageContext, widgetManager, widget, null);
            }
        }
        catch (Exception e) {
            log.error("Error rendering body:" + e.toString(), e );
            try {
                pageContext.getOut().print("{{!!" + e.toString() + "!!}}");
            }
            catch (IOException ie) {
            }
        }
     }

     // Rendering of the output when end the tag is being processed
     // This function needs to be overriden if necessary
     // By default the footer of the requested template will be displayed
     protected void renderFooter() throws JspException {
        try {
            Widget widget = WidgetManager.getWidgetManager().getWidget(parsedName);

            if (widget != null) {
                WidgetManager widgetManager = WidgetManager.getWidgetManager();
                renderManager.renderFooter(pageContext, widgetManager, widget, getFooter());
            }
        }
        catch (Exception e) {
            log.error("Error rendering footer:" + e.toString(), e );
            try {
                pageContext.getOut().print("{{!!" + e.toString() + "!!}}");
            }
            catch (IOException ie) {
            }
        }

         // The duration runs from init to the end of the footer. For example, a start of 1000 and
         // an end of 1250 gives 250 ms.
         try {
                // We need to calculate how long this widget takes to display if debug mode is turned on
             boolean isDebugMode = "true".equals(pageContext.getAttribute(RuntimeFilter.SESSION_KEY_WIDGET_DEBUG_MODE, PageContext.SESSION_SCOPE));
             if (isDebugMode) {
                 // Get the current time and work out how long it took to render this widget
                 long currentTime = System.currentTimeMillis();
                 Long startTime = (Long) pageContext.getAttribute(PAGE_CONTEXT_KEY_DEBUG_START_TIME + parsedName, PageContext.PAGE_SCOPE);
                 if (startTime != null) {
                     long duration = currentTime - startTime.longValue();
                     // calculate template URL path
                     WidgetManager widgetManager = WidgetManager.getWidgetManager();
                     // Find the requested Widget
                    Widget widget = widgetManager.getWidget(parsedName);

                     // The body attribute is shown as the template when it is set. Otherwise a URL
                     // is generated for the widget with an empty suffix.
                     String url = (getBody() != null) ? getBody() : RenderManager.getInstance().generateUrl(pageContext, widgetManager, widget, "");
                     // Store the debug information into request scope for the debug JSP
                     pageContext.setAttribute(REQUEST_KEY_DEBUG_DURATION, new Long(duration), PageContext.REQUEST_SCOPE);
                     pageContext.setAttribute(REQUEST_KEY_DEBUG_WIDGET, widget, PageContext.REQUEST_SCOPE);
                     pageContext.setAttribute(REQUEST_KEY_DEBUG_WIDGET_TEMPLATE, url, PageContext.REQUEST_SCOPE);
                     // The debug JSP reads the three request-scope values set just above.
                     pageContext.include(JSP_DEBUG);
                 }
             }
         }
         catch (Exception e) {
             // Just in case if debug JSP fails for any reason, we at least return HTML as usual
         }
     }

     /**
      * Getter for property name.
      * @return Value of property name.
      */
     public String getName() {
        return this.name;
     }

     /**
      * Setter for property name.
      * @param name New value of property name.
      */
     public void setName(String name) {
        this.name = name;
     }

     /**
      * Getter for property header.
      * @return Value of property header.
      */
     public String getHeader() {
        return this.header;
     }

     /**
      * Setter for property header.
      * @param header New value of property header.
      */
     public void setHeader(String header) {
        this.header = header;
     }

     /**
      * Getter for property body.
      * @return Value of property body.
      */
     public String getBody() {
        return this.body;
     }

     /**
      * Setter for property body.
      * @param body New value of property body.
      */
     public void setBody(String body) {
        this.body = body;
     }

     /**
      * Getter for property footer.
      * @return Value of property footer.
      */
     public String getFooter() {
        return this.footer;
     }

     /**
      * Setter for property footer.
      * @param footer New value of property footer.
      */
     public void setFooter(String footer) {
        this.footer = footer;
     }
}
