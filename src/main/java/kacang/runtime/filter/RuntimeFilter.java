/*
 * Sets up the framework around each top-level request: the per-thread request and locale,
 * character encoding, JSTL localization defaults, optional multipart parsing, widget configuration
 * loaded from XML, and dispatch through HttpController before the rest of the chain. A request
 * attribute marks the first pass, so a forward or include that re-enters the filter goes straight
 * to the chain. processConfig parses application.xml and per-servlet-path XML files into the
 * session's WidgetManager and uses file timestamps kept in session attributes to decide when to
 * parse again. The chain runs only when processRequest reports no redirection, and the finally
 * block clears the thread-bound state and rolls back the multipart handler.
 */
package kacang.runtime.filter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.jstl.core.Config;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

import kacang.Application;
import kacang.runtime.HttpController;
import kacang.runtime.RuntimeUtil;
import kacang.runtime.config.WidgetParser;
import kacang.runtime.upload.DiskMultipartRequestHandler;
import kacang.runtime.upload.MultipartRequest;
import kacang.runtime.upload.MultipartRequestHandler;
import kacang.services.security.User;
import kacang.stdui.Page;
import kacang.ui.Widget;
import kacang.ui.WidgetManager;
import kacang.util.ApplicationResourceBundle;
import kacang.util.Log;

/**
 * This servlet filter provides control flow specified in <i>application.xml</i>.
 */
public class RuntimeFilter implements Filter {
    /**
     * The default application configuration location.
     */
    public static final String DEFAULT_APPLICATION_CONFIG = "/WEB-INF/application.xml";

    /**
     * The session key for the debugging mode. (boolean)
     */
    public static final String SESSION_KEY_WIDGET_DEBUG_MODE = "kacang.widget.debug";

    /**
     * The session key for the last application configuration update. (Long)
     */
    public static final String SESSION_KEY_CONFIG_MODIFIED = "kacang.runtime.SessionKeyLastUpdate";

    /**
     * The parameter key for reloading the application configuration.  Default is no.
     */
    public static final String PARAMETER_KEY_RELOAD = "reload";

    /**
     * The request key for whether this filter has been invoked.
     */
    public static final String REQUEST_KEY_FILTER_INVOKED = "kacang.runtime.FilterInvoked";

    /**
     * The filter initialization parameter key for enabling debugging.
     */
    public static final String FILTER_INIT_PARAMETER_DEBUG = "debug";

    /**
     * The filter initialization parameter key for setting whether to process the application.xml configuration file.
     */
    public static final String FILTER_INIT_PARAMETER_CONFIG = "processConf";

    /**
     * When this application property reads as "true", each request uses the current user's
     * "locale" property instead of the application locale.
     */
    public static final String PROPERTY_USER_LOCALE = "kacang.runtime.userLocale";

    /**
     * Threshold in milliseconds; requests taking at least this long are logged at debug level with
     * the URL and memory figures.
     */
    public static final String PROPERTY_SLOW_REQUEST_LOG_THRESHOLD = "kacang.runtime.slowRequestLogThreshold";
    public static final long DEFAULT_SLOW_REQUEST_LOG_THRESHOLD = 60000;

    private Log log = Log.getLog(getClass());
    private FilterConfig filterConfig;
    private boolean validateXml = false;
    /**
     * When false, processConfig returns at once and no XML configuration is parsed by this filter.
     */
    private boolean processConf = false;
    /**
     * Set on the first request that reaches the timing block, so the threshold property is read
     * once per filter instance and later changes are not seen.
     */
    private boolean slowRequestSet = false;
    private long slowRequestThreshold;

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
        // Boolean.valueOf gives false for a missing parameter or any value other than "true" in
        // any case, so both switches default to off.
        validateXml = Boolean.valueOf(filterConfig.getInitParameter(WidgetParser.INIT_PARAMETER_VALIDATE)).booleanValue();
        processConf = Boolean.valueOf(filterConfig.getInitParameter(FILTER_INIT_PARAMETER_CONFIG)).booleanValue();
    }

    /**
     * Compare the last update of the application configuration file with the time stored in the user session. If the
     * time for the user is less than the time of the file, then update the user configuration in session. Fire the
     * internal controller. If the response from the internal controller is success, then forward to the JSP page.  If
     * the response from the internal controller is an error, then handle the error and print out a message.
     *
     * @param req The servlet request.
     * @param resp The servlet response.
     * @param chain The filter chain.
     *
     * @throws IOException If there is an I/O exception.
     * @throws ServletException If there is a servlet exception.
     */
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        // The attribute set below stays on the request object, so a forward or include of the same
        // request skips all setup and controller dispatch.
        boolean filterInvoked = req.getAttribute(REQUEST_KEY_FILTER_INVOKED) != null;
        if (filterInvoked) {
            chain.doFilter(req, resp);
        }
        else {
            req.setAttribute(REQUEST_KEY_FILTER_INVOKED, "true");
            long start = System.currentTimeMillis();
            boolean redirection = false;
            HttpServletRequest request = (HttpServletRequest)req;
            HttpServletResponse response = (HttpServletResponse)resp;
            String contentType = request.getContentType();
            String method = request.getMethod();
            MultipartRequestHandler multipartHandler = null;
            Application app = Application.getInstance();
            // Read on every request, so the locale switch can change without reinitialising the
            // filter.
            boolean allowUserLocale = Boolean.valueOf(app.getProperty(PROPERTY_USER_LOCALE)).booleanValue();
            Locale userLocale = null;
            Locale appLocale = null;
            String appBundleName = null;

            try {
                Application.setThreadRequest(request);
                // Encoding is set before anything reads parameters or the body; the servlet API
                // ignores a request encoding set after parameters have been read.
                setCharacterEncoding(request);
                // Stores application-wide JSTL defaults, which the user-locale branch below
                // overrides for this request.
                setResourceBundle(request);

                if(allowUserLocale) {
                    appLocale = app.getLocale();
                    appBundleName = app.getResourceBundleName();
                    User user = WidgetManager.getWidgetManager(request).getUser();

                    if(user != null) {
                        String localeStr = (String) user.getProperty("locale");

                        // The user's "locale" property is read as a string and passed to
                        // parseLocale with the application locale; a missing user takes the
                        // application locale directly.
                        userLocale = ApplicationResourceBundle.parseLocale(localeStr, appLocale);
                    }
                    else
                        userLocale = appLocale;

                    // ResourceBundle.getBundle throws MissingResourceException when no bundle
                    // matches; that is not caught here and propagates after the finally block
                    // runs.
                    ResourceBundle bundle = ResourceBundle.getBundle(appBundleName, userLocale);

                    Application.setThreadLocale(userLocale, appBundleName, bundle);

                    LocalizationContext lc = new LocalizationContext(bundle, userLocale);

                    Config.set(request, "javax.servlet.jsp.jstl.fmt.localizationContext", lc);
                    Config.set(request, "javax.servlet.jsp.jstl.fmt.locale", userLocale);
                }

                // Only POST multipart bodies are wrapped. A parse failure is logged and the
                // request continues as the wrapper. The handler variable is already assigned,
                // though, so rollback still runs in finally.
                if (contentType != null && contentType.startsWith("multipart/form-data") && method.equalsIgnoreCase("POST")) {
                    // From here on, the request variable refers to the wrapper, so the controller,
                    // the chain and the logging all see the multipart wrapper.
                    request = new MultipartRequest(request);
                    try {
                        multipartHandler = new DiskMultipartRequestHandler();
                        multipartHandler.handleRequest(request);
                        ((MultipartRequest)request).setMultipartHandler(multipartHandler);
                    }
                    catch (Exception me) {
                        log.error("Error parsing multipart request: " + me.toString(), me);
                    }
                }

                // Configuration is loaded into the WidgetManager before the controller runs, so
                // the controller sees freshly parsed pages.
                processConfig(request, response);
                // A true result means the controller has already handled the response, so the
                // content type is left alone and the rest of the chain is skipped; a controller
                // exception returns false, so the chain still runs after the error display.
                redirection = processRequest(request, response);

                if (!redirection) {
                    setContentType(response);
                    chain.doFilter(request, response);
                }

                // Only timing and debug output follow, and any exception in them is dropped by the
                // empty catch, so they never change the request's result.
                try {
                    long end = System.currentTimeMillis();
                    long elapsedTime = end - start;

                    if(!slowRequestSet) {
                        try {
                            // Example: a property of "5000" logs a request that took 7200 ms; a
                            // missing or non-numeric property makes parseLong throw, which gives
                            // the 60000 ms default.
                            slowRequestThreshold = Long.parseLong(Application.getInstance().getProperty(PROPERTY_SLOW_REQUEST_LOG_THRESHOLD));
                        }
                        catch(Exception e) {
                            slowRequestThreshold = DEFAULT_SLOW_REQUEST_LOG_THRESHOLD;
                        }

                        slowRequestSet = true;
                    }

                    if(elapsedTime >= slowRequestThreshold) {
                        String requestURL = request.getRequestURI();

                        if (request.getQueryString() != null) {
                            requestURL = requestURL + "?" + request.getQueryString();
                        }

                        long freeMemory = Runtime.getRuntime().freeMemory();
                        long maxMemory = Runtime.getRuntime().maxMemory();

                        log.debug("REQUEST:\t" + requestURL + "\t" + elapsedTime + "ms\t" + freeMemory + "/" + maxMemory);
                    }

                    HttpSession session = request.getSession(false);
                    // Only the String "true" turns on debug output; a Boolean stored under this
                    // key does not match.
                    boolean isDebugMode = session != null ? "true".equals(session.getAttribute(SESSION_KEY_WIDGET_DEBUG_MODE)) : false;

                    if(!redirection && isDebugMode) {
                        // Adds the elapsed time after the page body, and only for requests that
                        // were not redirected.
                        PrintWriter out = response.getWriter();

                        out.println("/* " + elapsedTime + " ms */");
                    }
                }
                catch(Exception e) {
                }
            }
            catch(IllegalStateException e) {
                // Only the URI is logged and the exception is not rethrown; exceptions of other
                // types propagate after the finally block runs.
                log.warn("IllegalStateException: " + request.getRequestURI());
            }
            finally {
                // Clears the thread-bound request so a pooled thread does not carry it into its
                // next request.
                Application.resetThreadRequest();

                if(allowUserLocale) {
                    Application.resetThreadLocale();
                    // Restores the request-scoped JSTL settings to the application bundle name and
                    // locale, as setResourceBundle stores them.
                    Config.set(request, "javax.servlet.jsp.jstl.fmt.localizationContext", appBundleName);
                    Config.set(request, "javax.servlet.jsp.jstl.fmt.locale", appLocale);
                }

                if (multipartHandler != null)
                    multipartHandler.rollback();
                    
                if (request instanceof MultipartRequest)
                    req = ((MultipartRequest)request).getRequest();            // get back the original request
            }
        }
    }

    /**
     * Frees the filter configuration.
     */
    public void destroy() {
        filterConfig = null;
    }

    protected void setResourceBundle(HttpServletRequest request) {
        Application application = Application.getInstance();
        // The bundle base name is stored as a String, which JSTL accepts as the localization
        // context value.
        Config.set(request, "javax.servlet.jsp.jstl.fmt.localizationContext", application.getResourceBundleName());
        Config.set(request, "javax.servlet.jsp.jstl.fmt.locale", application.getLocale());
    }

    protected void setCharacterEncoding(HttpServletRequest request) throws UnsupportedEncodingException {
        Application application = Application.getInstance();
        String characterEncoding = application.getCharacterEncoding();
        if (characterEncoding != null) {
            request.setCharacterEncoding(characterEncoding);
        }
        else {
            // UTF-8 is used when the application defines no character encoding.
            request.setCharacterEncoding("UTF-8");
        }
    }

    protected void setContentType(HttpServletResponse response) {
        Application application = Application.getInstance();
        String contentType = application.getContentType();
        if (contentType != null) {
            response.setContentType(contentType);
        }
        else {
            // Without an application content type, responses default to HTML in UTF-8.
            response.setContentType("text/html;charset=UTF-8");
        }
    }

    protected void processConfig(HttpServletRequest request, HttpServletResponse response) {
        if (!processConf) {
            return;
        }
        try {
            // getRealPath returns null when the application is not unpacked on disk; new
            // File(null) then throws, and the catch at the end logs the error and displays it.
            File configFile = new File(filterConfig.getServletContext().getRealPath(DEFAULT_APPLICATION_CONFIG));
            if (configFile.exists() && configFile.isFile()) {
                Long modified = new Long(configFile.lastModified());

                // Configuration is kept per session, so each new session parses application.xml
                // into its own WidgetManager.
                HttpSession session = request.getSession(true);
                if (session != null) {
                    // Note that a separate Session Key is used to keep track of the configuration's last update
                    Long lastUpdate = (Long)session.getAttribute(SESSION_KEY_CONFIG_MODIFIED);
                    boolean reload = Boolean.valueOf(request.getParameter(PARAMETER_KEY_RELOAD)).booleanValue();
                    // application.xml is parsed when the session has no stored timestamp; after
                    // that, only reload=true together with a newer file triggers a parse. Example:
                    // stored 1000 and file 2000, with no parameter gives no parse, and with
                    // reload=true it parses again.
                    if (lastUpdate == null || (reload && modified.compareTo(lastUpdate) > 0)) {
                        InputStream configIn = new FileInputStream(configFile);
                        WidgetManager widgetManager = WidgetManager.getWidgetManager(request);
                        WidgetParser widgetParser = new WidgetParser();
                        widgetParser.setWidgetManager(widgetManager);
                        widgetParser.setValidating(validateXml);
                        Widget[] widgets;
                        try {
                            widgets = widgetParser.parseConfig(configIn);
                        }
                        finally {
                            configIn.close();
                        }
                        if (widgets != null) {
                            for (int i = 0; i < widgets.length; i++) {
                                // Only Page widgets from application.xml are registered; other
                                // top-level widgets it defines are not added.
                                if (widgets[i] instanceof Page) {
                                    widgetManager.addWidget(widgets[i]);
                                }
                            }
                        }

                        // Note that a separate Session Key is used to keep track of the configuration's last update
                        session.setAttribute(SESSION_KEY_CONFIG_MODIFIED, new Long(configFile.lastModified()));
                    }
                }
            }


            // Example: servlet path "/index.jsp" looks for "/index.jsp.xml" as that page's own
            // configuration.
            String pageConfigFileName = request.getServletPath() + ".xml";
            File pageConfigFile = new File(filterConfig.getServletContext().getRealPath(pageConfigFileName));

            if (pageConfigFile.exists() && pageConfigFile.isFile()) {
                Long modified = new Long(pageConfigFile.lastModified());

                HttpSession session = request.getSession(true);
                // The key includes the file name, so each page's configuration keeps its own
                // timestamp in the session.
                String sessionKey = SESSION_KEY_CONFIG_MODIFIED + "_" + pageConfigFileName;
                Long lastUpdate = (Long)session.getAttribute(sessionKey);
                boolean reload = Boolean.valueOf(request.getParameter(PARAMETER_KEY_RELOAD)).booleanValue();

                // Unlike application.xml, a page file is parsed again on reload=true alone, or
                // whenever the file is newer than the stored time; every widget it defines is
                // added, not only pages.
                if (lastUpdate == null || reload || modified.compareTo(lastUpdate) > 0) {
                    InputStream configIn = new FileInputStream(pageConfigFile);
                    WidgetManager widgetManager = WidgetManager.getWidgetManager(request);
                    WidgetParser widgetParser = new WidgetParser();

                    widgetParser.setWidgetManager(widgetManager);
                    widgetParser.setValidating(validateXml);

                    Widget[] widgets;
                    try {
                        widgets = widgetParser.parseConfig(configIn);
                    }
                    finally {
                        configIn.close();
                    }
                    if (widgets != null) {
                        for (int i = 0; i < widgets.length; i++) {
                            widgetManager.addWidget(widgets[i]);
                        }
                    }

                    session.setAttribute(sessionKey, new Long(pageConfigFile.lastModified()));
                }
            }
        }
        catch (Exception e) {
            log.error("Error processing config: " + e.toString(), e);
            // After the error is displayed, doFilter still goes on to processRequest with whatever
            // configuration was loaded.
            RuntimeUtil.displayException(request, response, e);
        }
    }

    protected boolean processRequest(ServletRequest request, ServletResponse response) {
        try {
            // A ClassCastException from a non-HTTP request is caught below like any other
            // exception.
            return HttpController.getInstance().processRequestAndForward((HttpServletRequest)request, (HttpServletResponse)response);
        }
        catch (Exception e) {
            log.error("Error processing request: " + e.toString(), e);
            RuntimeUtil.displayException(request, response, e);
            return false;
        }
    }
}
