package kacang.runtime.taglib;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import kacang.Application;
import kacang.runtime.RenderManager;
import kacang.runtime.config.WidgetParser;
import kacang.runtime.filter.RuntimeFilter;
import kacang.ui.Event;
import kacang.ui.LightWeightWidget;
import kacang.ui.WidgetManager;
import kacang.util.Log;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Finds a widget by name in the chosen scope, or creates one from its type, and runs its request
 * lifecycle. In doEndTag it then renders the widget's header, body and footer.
 */
public class LightWeightWidgetTag extends BodyTagSupport
{
    public final static String TEMPLATE_CUSTOM = "custom";
    public final static String JSP_DEBUG = "/common/debug/debugLwWidget.jsp";
    public final static String PARAMETER_SEPARATOR = "&";

    private static Log log = Log.getLog(LightWeightWidgetTag.class);

    private String name;
    private String type;
    private String scope;
    private String header;
    private String body;
    private String footer;
    private String reload;
    private String properties;

    private LightWeightWidget widget;
    private Map propertyMap;

    public int doStartTag()
            throws JspException
    {
        init();
        // The body is buffered into BodyContent. It reaches the page only when body is "custom";
        // in every other case it is dropped.
        return BodyTagSupport.EVAL_BODY_BUFFERED;
    }

    public void doInitBody()
            throws JspException
    {
    }

    public int doAfterBody()
            throws JspException
    {
        // The body is evaluated only once.
        return BodyTagSupport.SKIP_BODY;
    }

    public int doEndTag()
            throws JspException
    {
        renderHeader();
        renderBody();
        renderFooter();
        // The widget is cleared after rendering so a pooled handler does not render a stale widget
        // on its next use. renderFooter reads the widget field for debugging, so this must stay
        // after it.
        widget = null;
        return BodyTagSupport.EVAL_PAGE;
    }

    /**
     * Initializes the widget object.
     *
     * @throws javax.servlet.jsp.JspException
     */
    protected void init()
            throws JspException
    {
        String parsedName = (String) TagUtil.evaluate("name", getName(), String.class, this, pageContext);
        String parsedClassName = (String) TagUtil.evaluate("type", getType(), String.class, this, pageContext);
        String parsedReload = (String) TagUtil.evaluate("reload", getReload(), String.class, this, pageContext);
        int attributeScope = -1;
        // A missing or unrecognised scope falls back to page scope, so attributeScope is always
        // set by the time of the lookup below.
        if ("request".equals(getScope()))
        {
            attributeScope = PageContext.REQUEST_SCOPE;
        }
        else if ("session".equals(getScope()))
        {
            attributeScope = PageContext.SESSION_SCOPE;
        }
        else if ("application".equals(getScope()))
        {
            attributeScope = PageContext.APPLICATION_SCOPE;
        }
        else
        {
            attributeScope = PageContext.PAGE_SCOPE;
        }
        Object existing = null;
        // A new widget counts as initialised only once its properties are set and init has run.
        boolean initialised = true;

        // With no name, nothing is looked up, a new widget is always created, and it is not stored
        // in any scope.
        if (parsedName != null)
        {
            existing = (attributeScope != -1 ? pageContext.getAttribute(parsedName, attributeScope) : pageContext.findAttribute(parsedName));
        }

        // Collect debugging info
        try
        {
            // Debug mode is on only when the session attribute is exactly the String "true". The
            // start time saved here is read back in renderFooter.
            boolean isDebugMode = "true".equals((String) pageContext.getAttribute(RuntimeFilter.SESSION_KEY_WIDGET_DEBUG_MODE, PageContext.SESSION_SCOPE));
            if (isDebugMode)
            {
                long startTime = System.currentTimeMillis();
                pageContext.setAttribute(DisplayTag.PAGE_CONTEXT_KEY_DEBUG_START_TIME, new Long(startTime), PageContext.PAGE_SCOPE);
            }
        }
        catch (Exception e)
        {
        }

        // reuse the existing widget unless a reload is requested
        if (existing != null && !(new Boolean(parsedReload)).booleanValue())
        {
            // Only a reload value of "true", in any case, forces a new instance. A null or any
            // other value reuses the stored widget, which then skips init() and property setting.
            try
            {
                // If the cast fails, widget stays null and the placeholder is printed below. Any
                // later exception leaves widget set, so it is still stored and rendered.
                widget = (LightWeightWidget) existing;
                Application application = Application.getInstance();
                Event event = new Event(application, null, "request", (HttpServletRequest) pageContext.getRequest(), (HttpServletResponse) pageContext.getResponse());
                widget.onRequest(event);

                if(widget.isValid(event))
                {
                    widget.onValidate(event);
                }
                else
                {
                    widget.onValidationFailed(event);
                }

            }
            catch (Exception e)
            {
                log.error(e.toString(), e);
                try
                {
                    // Errors go into an HTML comment, so the rest of the page still renders.
                    pageContext.getOut().print("<!-- {{!!" + e.toString() + "!!}} -->");
                }
                catch (IOException ie)
                {
                }
            }
        }
        else
        {
            initialised = false;
            try
            {
                // Resolves an alias to a class name. The class needs a public no-argument
                // constructor.
                parsedClassName = WidgetParser.getClassNameForAlias(parsedClassName);
                Class objectClass = Class.forName(parsedClassName);
                widget = (LightWeightWidget) objectClass.newInstance();
                widget.setName(parsedName);

                // Properties are applied before init(event), so init already sees them.
                propertyMap = parseProperties();
                Iterator i = propertyMap.keySet().iterator();
                while(i.hasNext())
                {
                    String property = (String) i.next();
                    String value = (String) propertyMap.get(property);
                    setProperty(widget, property, value);
                }

                Application application = Application.getInstance();
                Event event = new Event(application, null, "request", (HttpServletRequest) pageContext.getRequest(), (HttpServletResponse) pageContext.getResponse());
                widget.init(event);
                initialised = true;
                widget.onRequest(event);

                if(widget.isValid(event))
                {
                    widget.onValidate(event);
                }
                else
                {
                    widget.onValidationFailed(event);
                }

            }
            catch (Exception e)
            {
                log.error(e.toString(), e);
                try
                {
                    pageContext.getOut().print("<!-- {{!!" + e.toString() + "!!}} -->");
                }
                catch (IOException ie)
                {
                }
            }
        }

        // make widget available in jsp
        if (widget == null)
        {
            try
            {
                // The placeholder shows the raw name attribute, not its evaluated value.
                pageContext.getOut().print("[["+"!!" + getName() + "!!]]");
            }
            catch (IOException e)
            {
            }
        }
        else
        {
            if (parsedName != null && initialised)
            {
                // With session or application scope, a later request finds this instance and
                // reuses it. A new widget whose properties or init failed is not stored, so the
                // next request creates it again.
                pageContext.setAttribute(parsedName, widget, attributeScope);
            }
        }
    }

    /**
     * Parses "a=1&b=true" into {a=1, b=true}, with keys and values trimmed. Empty segments are
     * skipped: "a=1&&b" gives {a=1, b=""}. A later duplicate key overwrites an earlier one. For
     * "x=p=q" only the second token is kept: x=p. A lone "=" throws; parsing stops there, and
     * pairs already read are kept.
     */
    protected Map parseProperties()
    {
        Map propMap = new HashMap();
        String props = (String) TagUtil.evaluate("properties", getProperties(), String.class, this, pageContext);
        if (props != null)
        {
            try
            {
                StringTokenizer st = new StringTokenizer(props, PARAMETER_SEPARATOR);
                while (st.hasMoreTokens())
                {
                    String tuple = st.nextToken();
                    StringTokenizer st2 = new StringTokenizer(tuple, "=");
                    String name = st2.nextToken().trim();
                    String value = (st2.hasMoreTokens()) ? st2.nextToken().trim() : "";
                    propMap.put(name, value);
                }
            }
            catch (Exception e)
            {
            }
        }
        return propMap;
    }

    /**
     * Renders the header template.
     * @throws JspException
     */
    protected void renderHeader()
            throws JspException
    {
        try
        {
            if(widget != null)
            {
                WidgetManager widgetManager = WidgetManager.getWidgetManager();
                RenderManager.getInstance().renderHeader(pageContext, widgetManager, widget, getHeader());
            }
        }
        catch (Exception e)
        {
            log.error(e.toString());
            try
            {
                // Unlike init, header, body and footer errors are printed as visible text and
                // logged without a stack trace.
                pageContext.getOut().print("{{!!" + e.toString() + "!!}}");
            }
            catch (IOException ie)
            {
            }
        }
    }

    /**
     * Renders the body template, or evaluates custom jsp.
     * @throws JspException
     */
    protected void renderBody()
            throws JspException
    {
        try
        {
            if (widget == null)
            {
                return;
            }

            WidgetManager widgetManager = WidgetManager.getWidgetManager();
            BodyContent bContent = getBodyContent();
            // With body="custom" and no tag body, the next branch renders a template named
            // "custom".
            if (TEMPLATE_CUSTOM.equals(getBody()) && bContent != null)
            {
                bContent.getEnclosingWriter().print(bContent.getString());
            }
            else if ((getBody()!=null) && (getBody().trim().length()>0))
            {
                // render custom body template
                RenderManager.getInstance().renderBody(pageContext, widgetManager, widget, getBody());
            }
            else
            {
                // render default template
                RenderManager.getInstance().renderBody(pageContext, widgetManager, widget, null);
            }
        }
        catch (Exception e)
        {
            log.error(e.toString());
            try
            {
                pageContext.getOut().print("{{!!" + e.toString() + "!!}}");
            }
            catch (IOException ie)
            {
            }
        }
    }

    /**
     * Renders the footer template.
     * @throws JspException
     */
    protected void renderFooter()
            throws JspException
    {
        try
        {
            if(widget != null)
            {
                WidgetManager widgetManager = WidgetManager.getWidgetManager();
                RenderManager.getInstance().renderFooter(pageContext, widgetManager, widget, getFooter());
            }
        }
        catch (Exception e)
        {
            log.error(e.toString());
            try
            {
                pageContext.getOut().print("{{!!" + e.toString() + "!!}}");
            }
            catch (IOException ie)
            {
            }
        }

        // Display debugging info
        try
        {
            boolean isDebugMode = "true".equals((String) pageContext.getAttribute(RuntimeFilter.SESSION_KEY_WIDGET_DEBUG_MODE, PageContext.SESSION_SCOPE));
            if (isDebugMode)
            {
                long currentTime = System.currentTimeMillis();

                // If debug mode was switched on after init ran, there is no start time and nothing
                // is shown.
                Long startTime = (Long) pageContext.getAttribute(DisplayTag.PAGE_CONTEXT_KEY_DEBUG_START_TIME, PageContext.PAGE_SCOPE);
                if (startTime != null)
                {
                    long duration = currentTime - startTime.longValue();

                    WidgetManager widgetManager = WidgetManager.getWidgetManager();
                    // The template shown is the body attribute, or the widget's generated URL when
                    // no body is set.
                    String url = this.getBody();
                    if (url == null) url = RenderManager.getInstance().generateUrl(pageContext, widgetManager, widget, "");
                    pageContext.setAttribute(DisplayTag.REQUEST_KEY_DEBUG_DURATION, new Long(duration), PageContext.REQUEST_SCOPE);
                    pageContext.setAttribute(DisplayTag.REQUEST_KEY_DEBUG_WIDGET, widget, PageContext.REQUEST_SCOPE);
                    pageContext.setAttribute(DisplayTag.REQUEST_KEY_DEBUG_WIDGET_TEMPLATE, url, PageContext.REQUEST_SCOPE);
                    pageContext.include(JSP_DEBUG);
                }
            }
        }
        catch (Exception e)
        {
            // no need to stop for debugging failed
        }
    }

    // ------ Setters and getters ------

    /**
     * Gets the widget's class
     * @return
     */
    public String getType()
    {
        return type;
    }

    /**
     * Sets the widget's class
     * @param type
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Gets the widget name
     * @return
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the widget name
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Gets the scope, default is page
     * @return
     */
    public String getScope()
    {
        return scope;
    }

    /**
     * Sets the scope, default is page
     * @param scope
     */
    public void setScope(String scope)
    {
        this.scope = scope;
    }

    /**
     * Gets the name of the template to use for header.
     * @return template name, null for base default
     */
    public String getHeader()
    {
        return this.header;
    }

    /**
     * Sets the name of the template to use for header.
     * @param header, null for base default
     */
    public void setHeader(String header)
    {
        this.header = header;
    }

    /**
     * Gets the name of the template to use as the body.
     * @return template name, null for base default
     */
    public String getBody()
    {
        return this.body;
    }

    /**
     * Sets the name of the template to use as the body.
     * @param body, null for base default
     */
    public void setBody(String body)
    {
        this.body = body;
    }

    /**
     * Gets the name of the template to use for footer.
     * @return template name, null for base default
     */
    public String getFooter()
    {
        return this.footer;
    }

    /**
     * Sets the name of the template to use for footer.
     * @param footer, null for base default
     */
    public void setFooter(String footer)
    {
        this.footer = footer;
    }

    /**
     * Gets whether to reload the widget on each request.
     * @return
     */
    public String getReload()
    {
        return reload;
    }

    /**
     * Sets whether to reload the widget on each request.
     * @param reload
     */
    public void setReload(String reload)
    {
        this.reload = reload;
    }

    /**
     * Gets the properties string.
     * @return
     */
    public String getProperties()
    {
        return properties;
    }

    /**
     * Sets the properties string.
     * @param properties eg. property1=true&property2=false
     */
    public void setProperties(String properties)
    {
        this.properties = properties;
    }

    /**
     * Uses the map from the last widget this tag created. Before any creation it is null.
     */
    public void setProperty(String property, String value)
    {
        propertyMap.put(property, value);
    }

    public String getProperty(String property)
    {
        return (String) propertyMap.get(property);
    }

    protected void setProperty(Object widget, String attribute, String value)
        throws Exception
    {
        // BeanUtils converts the string to the property's type, for example "true" to a boolean.
        BeanUtils.setProperty(widget, attribute, value);
    }
}
