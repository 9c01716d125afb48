package kacang.runtime;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import kacang.Application;
import kacang.runtime.ui.Displayable;
import kacang.ui.WidgetManager;
import kacang.util.Log;

import org.apache.commons.collections.SequencedHashMap;

/**
 * Master controller for rendering.
 */
public class RenderManager {
    /**
     * These are the same keys as in HttpController, so attributes set by either are read by the
     * same templates.
     */
    public final static String REQUEST_KEY_WIDGET_MANAGER = "wm";
    public final static String REQUEST_KEY_WIDGET_MAP = "widgets";
    public final static String REQUEST_KEY_WIDGET = "widget";

    /**
     * URLs take the form root/template/widgetTemplate+suffix+extension. For example, template
     * "blue" with widget template "grid" and SUFFIX_HEADER gives
     * /WEB-INF/templates/blue/grid_header.jsp.
     */
    public final static String TEMPLATE_ROOT = "/WEB-INF/templates";
    public final static String TEMPLATE_EXTENSION = ".jsp";
    public final static String TEMPLATE_ERROR = "";
    public final static String SUFFIX_HEADER = "_header";
    public final static String SUFFIX_BODY = "";
    public final static String SUFFIX_FOOTER = "_footer";

    /**
     * A servlet-context attribute that caches the path-to-template map for the whole application.
     * It is built once.
     */
    public final static String CONTEXT_KEY_TEMPLATE_MAP = "RenderManager.templateMap";
    /**
     * A request attribute that caches the chosen template name, so it is determined once per
     * request.
     */
    public final static String REQUEST_KEY_WIDGET_TEMPLATE = "RenderManager.widgetTemplate";

    private static RenderManager rm;

    /**
     * Singleton factory.
     */
    public static RenderManager getInstance() {
        if (rm == null) {
            rm = new RenderManager();
        }

        return rm;
    }

    /**
     * Render the header for a Displayable.
     * @param pageContext
     * @param widgetManager
     * @param widget
     * @param custom
     * @throws ServletException
     * @throws IOException
     */
    public void renderHeader(PageContext pageContext, WidgetManager widgetManager, Displayable widget, String custom) throws ServletException, IOException {
        // determine suffix
        String url = (custom != null ? custom : generateUrl(pageContext, widgetManager, widget, SUFFIX_HEADER));

        // include
        include(pageContext, widgetManager, widget, url);
    }

    /**
     * Render the body for a Displayable.
     * @param pageContext
     * @param widgetManager
     * @param widget
     * @param custom
     * @throws ServletException
     * @throws IOException
     */
    public void renderBody(PageContext pageContext, WidgetManager widgetManager, Displayable widget, String custom) throws ServletException, IOException {
        // determine suffix
        String url = (custom != null ? custom : generateUrl(pageContext, widgetManager, widget, SUFFIX_BODY));

        // include
        include(pageContext, widgetManager, widget, url);
    }

    /**
     * Render the footer for a Displayable.
     * @param pageContext
     * @param widgetManager
     * @param widget
     * @param custom
     * @throws ServletException
     * @throws IOException
     */
    public void renderFooter(PageContext pageContext, WidgetManager widgetManager, Displayable widget, String custom) throws ServletException, IOException {
        // determine suffix
        String url = (custom != null ? custom : generateUrl(pageContext, widgetManager, widget, SUFFIX_FOOTER));

        // include
        include(pageContext, widgetManager, widget, url);
    }

    /**
     * Generates a URL to include.
     * @param pageContext
     * @param widgetManager
     * @param widget
     * @param suffix
     */
    public String generateUrl(PageContext pageContext, WidgetManager widgetManager, Displayable widget, String suffix) {
        try {
            // check if template has already been determined
            String template = (String) pageContext.getRequest().getAttribute(REQUEST_KEY_WIDGET_TEMPLATE);
            if (template == null) {
                // determine which template to use
                template = determineTemplate(pageContext, widgetManager);

                // set template to request object
                pageContext.getRequest().setAttribute(REQUEST_KEY_WIDGET_TEMPLATE, template);
            }

            String url;
            // "default" skips the file system check.
            if ("default".equals(template)) {
                // user wants to use default template, just pass straight through
                url = TEMPLATE_ROOT + "/default/" + widget.getTemplate() + suffix + TEMPLATE_EXTENSION;
                return url;
            }
            else {
                // check for specified template
                url = TEMPLATE_ROOT + "/" + template + "/" + widget.getTemplate() + suffix + TEMPLATE_EXTENSION;
                // check if template exists on the file system
                File file = new File(pageContext.getServletContext().getRealPath(url));
                // The fallback works per file, so a template set need only contain the files it
                // overrides.
                if (!file.exists() || !file.isFile()) {
                    // file does not exist, use default template
                    url = TEMPLATE_ROOT + "/default/" + widget.getTemplate() + suffix + TEMPLATE_EXTENSION;
                }
                return url;
            }
        }
        catch (Exception e) {
            // Any failure is logged and yields TEMPLATE_ERROR instead of an exception.
            Log.getLog(getClass()).error("Error generating template url: " + e.toString(), e);
            return TEMPLATE_ERROR;
        }
    }

    /**
     * Generates a URL to include.
     * @param pageContext
     * @param widgetManager
     * @param path
     */
    public String generateUrl(PageContext pageContext, WidgetManager widgetManager, String path) {
        try {
            // check if template has already been determined
            String template = (String) pageContext.getRequest().getAttribute(REQUEST_KEY_WIDGET_TEMPLATE);
            if (template == null) {
                // determine which template to use
                template = determineTemplate(pageContext, widgetManager);

                // set template to request object
                pageContext.getRequest().setAttribute(REQUEST_KEY_WIDGET_TEMPLATE, template);
            }
            
            // A blank path is logged and yields TEMPLATE_ERROR.
            if (path == null || path.trim().length() == 0) {
                Log.getLog(getClass()).warn("Improper path specified for " + ((HttpServletRequest)pageContext.getRequest()).getRequestURL());
                return TEMPLATE_ERROR;
            }

            // Normalises the path: "menu" becomes "/menu.jsp", and "/menu.jsp" is unchanged. With
            // template "blue" this resolves to /WEB-INF/templates/blue/menu.jsp.
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            if (!path.endsWith(TEMPLATE_EXTENSION)) {
                path = path + TEMPLATE_EXTENSION;
            }
            
            String url;
            if ("default".equals(template)) {
                // user wants to use default template, just pass straight through
                url = TEMPLATE_ROOT + "/default" + path;
                return url;
            }
            else {
                // check for specified template
                url = TEMPLATE_ROOT + "/" + template + path;
                // check if template exists on the file system
                File file = new File(pageContext.getServletContext().getRealPath(url));
                if (!file.exists() || !file.isFile()) {
                    // file does not exist, use default template
                    url = TEMPLATE_ROOT + "/default" + path;
                }
                return url;
            }
        }
        catch (Exception e) {
            Log.getLog(getClass()).error("Error generating template url: " + e.toString(), e);
            return TEMPLATE_ERROR;
        }
    }
    
    /**
     * Provides methods to determine the template to use.
     * Override this for creative use of templates.
     * @param pageContext
     * @param widgetManager
     */
    protected String determineTemplate(PageContext pageContext, WidgetManager widgetManager) {
        // check if template map has already been constructed
        Map templateMap = (Map) pageContext.getServletContext().getAttribute(CONTEXT_KEY_TEMPLATE_MAP);
        // The map is built on first use and kept in the servlet context, so property changes made
        // later are not seen.
        if (templateMap == null) {
            // build template map
            templateMap = new SequencedHashMap();

            // first, sort paths by order of length descending (approximate as long paths are more specific)
            List pathList = new ArrayList();
            Application app = Application.getInstance();
            Properties properties = app.getProperties();
            Iterator i = properties.keySet().iterator();
            while (i.hasNext()) {
                String prop = (String) i.next();
                // Keys take the form kacang.ui.template:<path>, with the template name as the
                // value.
                if (prop.startsWith("kacang.ui.template:")) {
                    String path = prop.substring("kacang.ui.template:".length());
                    int c;
                    for (c=0; c<pathList.size(); c++) {
                        String p = (String) pathList.get(c);
                        if (p.length() < path.length()) {
                            break;
                        }
                    }
                    pathList.add(c, path);
                }
            }
            // construct template map
            Iterator pathIterator = pathList.iterator();
            while (pathIterator.hasNext()) {
                String path = (String) pathIterator.next();
                // get template
                String template = properties.getProperty("kacang.ui.template:" + path);

                // add to map
                templateMap.put(path, template);
            }

            // set to context
            pageContext.getServletContext().setAttribute(CONTEXT_KEY_TEMPLATE_MAP, templateMap);
        }

        // check for matching template paths
        String template = widgetManager.getTemplate();
        String servletPath = ((HttpServletRequest)pageContext.getRequest()).getServletPath();

        // first pass, check if request path matches a mapped path
        Iterator i = templateMap.keySet().iterator();
        while (i.hasNext()) {
            String path = (String) i.next();
            // This is a plain prefix test, so "/admin" also matches "/administration.jsp". The
            // longest match wins because of the ordering.
            if (servletPath.startsWith(path)) {
                template = (String) templateMap.get(path);
                break;
            }
        }
        
        return template;
    }

    /**
     * Checks if a url exists.
     * @param context
     * @param url
     */
    protected boolean exists(ServletContext context, HttpServletRequest request, String url) {
        // check if file exists, warning: Slow!
        String path = context.getRealPath(url);
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * Includes the template at the given url.
     * @param url
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    protected void include(PageContext pageContext, WidgetManager widgetManager, Displayable widget, String url) throws ServletException, IOException {
        try {
            ServletContext context = pageContext.getServletContext();
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

            // A hidden widget renders nothing, including header and footer.
            if (widget.isHidden()) {
                // widget is hidden, do not show it
                return;
            }

            // A template file that does not exist is silently skipped.
            if (exists(context, request, url)) {
                if (request.getAttribute(REQUEST_KEY_WIDGET_MANAGER) == null) {
                    request.setAttribute(REQUEST_KEY_WIDGET_MANAGER, widgetManager);
                }
                if (request.getAttribute(REQUEST_KEY_WIDGET_MAP) == null) {
                    request.setAttribute(REQUEST_KEY_WIDGET_MAP, widgetManager.getWidgetMap());
                }
                // set current widget
                Object current = request.getAttribute(REQUEST_KEY_WIDGET);
                request.setAttribute(REQUEST_KEY_WIDGET, widget);

                pageContext.include(url);

                // reset current widget
                request.setAttribute(REQUEST_KEY_WIDGET, current);
            }
        }
        catch (SocketException e) {
            // ignore broken pipe
        }
        catch (ServletException e) {
            throw e;
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception e) {
            // Only the message text survives; the original exception is not attached as the cause.
            throw new ServletException(e.toString());
        }
    }
}
