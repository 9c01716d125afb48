package kacang;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import kacang.model.Module;
import kacang.runtime.config.Configuration;
import kacang.services.Service;
import kacang.services.security.User;
import kacang.ui.Widget;
import kacang.ui.WidgetManager;
import kacang.ui.menu.MenuItemObject;
import kacang.util.Log;

import org.apache.commons.collections.SequencedHashMap;

/**
 * Process-wide holder of services, modules, permissions, menu, properties and locale settings.
 * Locale, bundle name, bundle and request can also be set per thread, and the getters prefer the
 * thread value when it is not null.
 */
public class Application {

    private static Application application = null;

    /**
     * ThreadLocal values stay on the thread until reset. A pooled thread therefore keeps the last
     * request and locale unless resetThreadRequest and resetThreadLocale are called after each
     * request.
     */
    private static ThreadLocal requestThreadLocal = new ThreadLocal();
    private static ThreadLocal localeThreadLocal = new ThreadLocal();
    private static ThreadLocal bundleThreadLocal = new ThreadLocal();
    private static ThreadLocal bundleNameThreadLocal = new ThreadLocal();

    /**
     * Creates the shared instance on first call. setInstance replaces it for all later callers.
     */
    public static synchronized Application getInstance() {
        if (application == null) {
            application = newInstance();
        }
        return application;
    }

    /**
     * Builds a fresh instance without registering it as the shared one. When Configuration gives
     * no path, the context root is taken as three levels above /widget.properties, e.g.
     * /app/WEB-INF/classes/widget.properties gives /app, with escapes such as %20 decoded. The
     * resource must be on the classpath, since getResource returns null otherwise.
     */
    public static Application newInstance() {
        Application app = new Application();
        app.applicationRealPath = Configuration.getContextRealPath();
        if (app.applicationRealPath == null) {
            String widgetPropPath = URI.create(Application.class.getResource("/widget.properties").toString()).getPath();
            File widgetPropFile = new File(widgetPropPath);
            File contextRootDir = widgetPropFile.getParentFile().getParentFile().getParentFile();
            app.applicationRealPath = contextRootDir.getAbsolutePath();
        }
        Log.getLog(Application.class).debug("Application context real path: " + app.applicationRealPath);
        return app;
    }

    public static synchronized void setInstance(Application app) {
        application = app;
    }

    /**
     * Affects only the calling thread. A null argument falls back to the instance-wide value.
     */
    public static void setThreadLocale(Locale locale, String bundleName, ResourceBundle bundle) {
        localeThreadLocal.set(locale);
        bundleThreadLocal.set(bundle);
        bundleNameThreadLocal.set(bundleName);
    }

    public static void resetThreadLocale() {
        localeThreadLocal.set(null);
        bundleThreadLocal.set(null);
        bundleNameThreadLocal.set(null);
    }

    public static void setThreadRequest(HttpServletRequest request) {
        requestThreadLocal.set(request);
    }

    public static HttpServletRequest getThreadRequest() {
        return (HttpServletRequest) requestThreadLocal.get();
    }

    public static void resetThreadRequest() {
        requestThreadLocal.set(null);
    }

    // prevent constructor use
    protected Application() {}

    /**
     * Shared zero-length argument array. The message overloads pass it so formatting is skipped.
     */
    private static final Object[] emptyArray = new Object[] { // cache this empty array

  };

    /**
     * SequencedHashMap iterates in insertion order, so these maps list entries in registration
     * order.
     */
    private Map serviceMap = new SequencedHashMap();
    private Map moduleMap = new SequencedHashMap();
    private Map permissionsMap = new SequencedHashMap();
    /**
     * TreeMap compares its keys, so Integer keys from setApplicationMenu(int, String) and String
     * keys from setApplicationMenu(String, MenuItemObject) cannot share one map without a
     * ClassCastException.
     */
    private Map applicationMenu = new TreeMap();
    private Properties properties = new Properties();
    private Locale locale = Locale.getDefault();
    private String resourceBundleName;
    private ResourceBundle resourceBundle;
    private String contentType;
    private String characterEncoding;

    private Log log = Log.getLog(getClass());
    private String applicationRealPath;

    /**
     * Keyed by exact runtime class. Looking up by an interface or superclass finds nothing, logs
     * an error and returns null.
     */
    public Service getService(Class serviceClass) {
        Service service = (Service) serviceMap.get(serviceClass);
        if (service == null) {
            log.error("Service " + serviceClass + " not available");
        }
        return service;
    }

    public void addService(Service service) {
        serviceMap.put(service.getClass(), service);
    }

    /**
     * Returns a shallow copy: adding or removing entries there leaves the registry unchanged.
     * setServiceMap, by contrast, keeps the given map itself.
     */
    public Map getServiceMap() {
        return new SequencedHashMap(serviceMap);
    }

    public void setServiceMap(Map serviceMap) {
        this.serviceMap = serviceMap;
    }

    public Module getModule(Class moduleClass) {
        Module module = (Module) moduleMap.get(moduleClass);
        if (module == null) {
            log.error("Module " + moduleClass + " not available");
        }
        return module;
    }

    public void addModule(Module module) {
        moduleMap.put(module.getClass(), module);
    }

    public Map getModuleMap() {
        return new SequencedHashMap(moduleMap);
    }

    public void setModuleMap(Map moduleMap) {
        this.moduleMap = moduleMap;
    }

    public Map getPermissionsMap() {
        return new SequencedHashMap(permissionsMap);
    }

    /**
     * Adds or replaces the single entry for key.
     */
    public void setPermissionsMap(String key, Collection value) {
        permissionsMap.put(key, value);
    }

    public String getResourceBundleName() {
        String threadBundleName = (String) bundleNameThreadLocal.get();
        return (threadBundleName != null ? threadBundleName : resourceBundleName);
    }

    public void setResourceBundleName(String resourceBundleName) {
        this.resourceBundleName = resourceBundleName;
    }

    public ResourceBundle getResourceBundle() {
        ResourceBundle threadBundle = (ResourceBundle) bundleThreadLocal.get();
        return (threadBundle != null ? threadBundle : resourceBundle);
    }

    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    public Locale getLocale() {
        Locale threadLocale = (Locale) localeThreadLocal.get();
        return (threadLocale != null ? threadLocale : locale);
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Returns the live Properties object, so changes through it take effect directly.
     */
    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public String getProperty(String property) {
        return this.getProperties().getProperty(property);
    }

    public void setProperty(String property, String value) {
        this.getProperties().setProperty(property, value);
    }

    public Map getApplicationMenu() {
        return applicationMenu;
    }

    public void setApplicationMenu(Map applicationMenu) {
        this.applicationMenu = applicationMenu;
    }

    public void setApplicationMenu(int order, String url) {
        applicationMenu.put(new Integer(order), url);
    }

    public void setApplicationMenu(String title, MenuItemObject menuItem) {
        applicationMenu.put(title, menuItem);
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    public String getApplicationRealPath() {
        return applicationRealPath;
    }

    /**
     * Retrieve a localized message string from the application's resource bundle.
     *
     * @param key The message string key to lookup
     * @return The localized message, or "" (empty string) if no message is found
     */
    public String getMessage(String key) {
        return getMessage(key, "", emptyArray);
    }

    /**
     * Retrieve a localized message string from the application's resource bundle,
     * that may contains replacement patterns such as {0}, {1}, etc.
     *
     * @param key The message string key to lookup
     * @param args An array of Objects to be used as replacements for the
     *             message string's placeholders
     * @return The localized message, or "" (empty string) if no message is found
     */
    public String getMessage(String key, Object[] args) {
        return getMessage(key, "", args);
    }

    /**
     * Retrieve a localized message string from the application's resource bundle,
     * using the specified default value as a fallback.
     *
     * @param key The message string key to lookup
     * @param defaultMessage The default string to return
     * @return The localized message, or the specified default string
     */
    public String getMessage(String key, String defaultMessage) {
        return getMessage(key, defaultMessage, emptyArray);
    }

    /**
     * Retrieve a localized message string from the application's resource bundle,
     * that may contain replacement patterns such as {0}, {1}, etc, using the
     * specified default value as a fallback.

     * @param key The message string key to lookup
     * @param args An array of Objects to be used as replacements for the
     *             message string's placeholders
     * @param defaultMessage The default string to return
     * @return The localized message, or the specified default string
     */
    public String getMessage(String key, String defaultMessage, Object[] args) {
        // A missing key falls back to defaultMessage, which is still formatted with args. Any other
        // failure, such as no bundle, a bad pattern or a null default with args, returns defaultMessage
        // unformatted. Example: missing key, default "Hi {0}", args {"x"} gives "Hi x".
        String message = null;

        try {
            try {
                message = getResourceBundle().getString(key);
            }
            catch (MissingResourceException e) {
                message = defaultMessage;
            }
            // Without args the text is returned as stored, so braces and single quotes that
            // MessageFormat would interpret are kept literally.
            if (args != null && args.length > 0) {
                message = MessageFormat.format(message, args);
            }
        }
        catch (Exception e) {
            message = defaultMessage;
        }

        return message;
    }

    public Widget getWidget(HttpServletRequest request, String absoluteName) {
        WidgetManager wm = WidgetManager.getWidgetManager(request);
        return wm.getWidget(absoluteName);
    }

    /**
     * Returns null on any thread for which setThreadRequest was not called.
     */
    public User getCurrentUser() {
        HttpServletRequest request = Application.getThreadRequest();
        if (request != null) {
            WidgetManager wm = WidgetManager.getWidgetManager(request);
            return wm.getUser();
        }
        return null;
    }
}
