package kacang.runtime.taglib;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import kacang.runtime.HttpController;
import kacang.runtime.RuntimeUtil;
import kacang.runtime.config.WidgetParser;
import kacang.stdui.Page;
import kacang.ui.Widget;
import kacang.ui.WidgetManager;
import kacang.util.Log;

/**
 * Custom Tag to configure the Page Widget programmatically
 */
public class ConfigTag extends BodyTagSupport {
    /** Default configuration filename */
    public static final String DEFAULT_APPLICATION_CONFIG = "/WEB-INF/application.xml";

    /** Key for application attribute that stores the last time the config file has been updated */
    public static final String APPLICATION_KEY_CONFIG_MODIFIED = "ApplicationKeyLastUpdate";

    /** Key prefix for the application attribute that will store the page attribute */
    public static final String APPLICATION_KEY_PAGE_PREFIX = "PageConfig_";

    /** Key for session attribute that indicates whether this page has been visited */
    public static final String SESSION_KEY_VISITED = "PageVisited";

    private static Log log = Log.getLog(ConfigTag.class);
    private String name;
    private String reloadable;

    public ConfigTag() {
        super();
    }

    /**
     * Getter for property name.
     * @return Value of property name.
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for property name.
     * @param name New value of property name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter for property reloadable.
     * @return Value of property reloadable.
     */
    public String getReloadable() {
        return reloadable;
    }

    /**
     * Setter for property reloadable.
     * @param reloadable New value of property reloadable.
     */
    public void setReloadable(String reloadable) {
        this.reloadable = reloadable;
    }

    /**
     * Starts the tag by running the init hook before the body is evaluated. EVAL_BODY_BUFFERED
     * captures the body text as the page configuration instead of writing it to the response.
     */
    public int doStartTag() throws JspException {
        init();
        return EVAL_BODY_BUFFERED;
    }

    // Perform initialization before starting the parsing
    // This function needs to be overriden if necessary
    protected void init() throws JspException {
    }

    /**
     * The body is evaluated once. The buffered text is read in processPageConfig when the tag
     * ends.
     */
    public int doAfterBody() throws JspException {
        return SKIP_BODY;
    }

    /**
     * If the controller forwarded the request, SKIP_PAGE stops the rest of the JSP from writing to
     * the response.
     */
    public int doEndTag() throws JspException {
        boolean redirection = processPageConfig();
        if (!redirection) {
            return EVAL_PAGE;
        }
        else {
            return SKIP_PAGE;
        }
    }

    // Perform tag specific processing here after ending
    // This function needs to be overriden if necessary
    protected boolean processPageConfig() throws JspException {
        // Parses the buffered body into widgets, registers them under this page's path, then lets
        // the controller handle the request. Returns true when the request was forwarded. Any
        // exception is displayed in the response and gives false.
        try {
            // retrieves some variables
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
            HttpSession session = request.getSession();

            BodyContent bodyContent = getBodyContent();
            String bodyContentString = null;
            if (bodyContent != null) {
                bodyContentString = bodyContent.getString();
            }
            boolean currentPageExists = false;

            // retrieves the current page url
            String servletPath = (String) request.getAttribute("javax.servlet.include.servlet_path");
            if (servletPath == null) {
                servletPath = request.getServletPath();
            }

            // retrieves the history of page configuration
            WidgetManager widgetManager = WidgetManager.getWidgetManager();
            Page page = widgetManager.getPage(servletPath);

            // getes some properties
            String parsedReloadable = (String) TagUtil.evaluate("reloadable", getReloadable(), String.class, this, pageContext);
            // Boolean.valueOf gives false for null or for anything other than "true" in any case,
            // so reloading is off unless it is asked for.
            boolean reload = Boolean.valueOf(parsedReloadable).booleanValue();

            // check if this page has been visited before
            boolean firstTime = !Boolean.valueOf((String) session.getAttribute(SESSION_KEY_VISITED)).booleanValue();

            // Let's check if the page config is modified
            boolean configModified = true;
            // The cached config is the decimal hashCode of the body text. For example, a body of
            // "abc" is stored as "96354". With no cached page or no body, the config counts as
            // modified.
            if (page != null && bodyContentString != null) {
                String cachedBodyContent = page.getConfig();
                configModified = !(new Integer(bodyContentString.hashCode()).toString().equals(cachedBodyContent));
            }

            // Skip reaparsing if the config is not modified
            // unless it is not visited before which is supposed to be cached
            if (!firstTime) {
                // Reparsing is skipped only when the session has visited, a page is cached, reload
                // is off and the body hash is unchanged. False lets the JSP render without
                // forwarding.
                if (page != null && !reload && !configModified) {
                    return false;
                }
            }

            log.debug("processPageConfig start: " + bodyContent);

            // remove old page configuration
            if (page != null) {
                // The old page is removed before parsing so that the newly parsed widgets take its
                // place in the manager.
                widgetManager.removeWidget(page);
            }

            // new config
            if (bodyContent != null) {
                String content = (String) TagUtil.evaluate(null, bodyContentString, String.class, null, pageContext);
                if (content != null) {
                    // The body has no declaration of its own, so one is prepended before the
                    // parser reads it.
                    content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + content;
                    InputStream configIn = new ByteArrayInputStream(content.getBytes("UTF-8"));
                    WidgetParser widgetParser = new WidgetParser();
                    widgetParser.setWidgetManager(widgetManager);
                    // If the "validating" init parameter is missing, validation is off.
                    widgetParser.setValidating(Boolean.valueOf(pageContext.getServletContext().getInitParameter(WidgetParser.INIT_PARAMETER_VALIDATE)));
                    Widget[] widgets = widgetParser.parseConfig(configIn);
                    if (widgets != null) {
                        // The first parsed widget must be a Page, and it becomes the current page.
                        // An empty array fails here and ends in the catch below.
                        if (!(widgets[0] instanceof Page)) {
                            throw new RuntimeException("Page Not Defined");
                        }
                        // assigns the current page
                        page = (Page) widgets[0];
                        // add the new configuration into the manager
                        for (int i = 0; i < widgets.length; i++) {
                            if (widgets[i] instanceof Page) {
                                Page newPage = (Page) widgets[i];
                                // A Page without a URL is bound to the path of the JSP holding
                                // this tag.
                                if (newPage.getUrl() == null) {
                                    // this is the main page
                                    newPage.setUrl(servletPath);
                                    currentPageExists = true;
                                }
                                else if (newPage.getUrl().equals(servletPath)) {
                                    currentPageExists = true;
                                }
                                widgetManager.addWidget(newPage);
                            }
                        }
                        // indicates that the page has been already fully configured
                        page.setConfig(new Integer(bodyContentString.hashCode()).toString());
                        // indicates that the page has been already been configured
                        session.setAttribute(SESSION_KEY_VISITED, "true");
                    }
                }
            }

            // If no parsed page matched this path, the current page is added again. When nothing
            // was parsed, that is the page removed above.
            if (!currentPageExists) {
                widgetManager.addWidget(page);
            }

            log.debug("processPageConfig end: " + page + " " + new Date());

            // The controller's forwarding decision becomes the return value, and doEndTag turns it
            // into SKIP_PAGE.
            return HttpController.getInstance().processRequestAndForward(request, response);
        }
        catch (Exception e) {
            RuntimeUtil.displayException(pageContext.getRequest(), pageContext.getResponse(), e);
            return false;
        }
    }
}
