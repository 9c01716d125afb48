package kacang.ui;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import kacang.Application;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.stdui.Page;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Held once per HTTP session. It keeps root widgets by name and maps page URLs to widget names.
 */
public class WidgetManager implements Serializable {
    public static final String CONTEXT_PATH = "ContextPath";
    public static final String DEFAULT_TEMPLATE = "default";
    public static final String APPLICATION_KEY_TEMPLATE = "kacang.ui.template";
    public static final String SESSION_KEY_WIDGET_MANAGER = "WidgetManager";

    /**
     * Returns the widget manager for the current thread
     * The current thread request is obtained and the widget manager saved in its session is returned
     *
     * @return widget manager for the curret thread
     */
    public static WidgetManager getWidgetManager() {
        // Returns null when no request is bound to the current thread.
        HttpServletRequest request = Application.getThreadRequest();
        if (request != null) {
            return getWidgetManager(request);
        }
        return null;
    }

    /**
     * Returns the widget manager for the given request
     * The user takes the login user as the active user
     *
     * @param request to get widget manager
     * @return widget manager for this request
     */
    public static WidgetManager getWidgetManager(HttpServletRequest request) {
        // getSession(true) creates the session if there is none yet.
        HttpSession session = request.getSession(true);
        WidgetManager wm = (WidgetManager) session.getAttribute(SESSION_KEY_WIDGET_MANAGER);
        // Created once per session. The context path, user and template are captured here and are
        // not refreshed on later requests.
        if (wm == null) {
            wm = new WidgetManager();
            wm.setAttribute( CONTEXT_PATH, request.getContextPath());
            Application application = Application.getInstance();

            SecurityService security = (SecurityService) application.getService(SecurityService.class);
            User user = security.getCurrentUser(request);
            wm.setUser(user);

            //set the template
            String template = application.getProperty(APPLICATION_KEY_TEMPLATE);
            // A missing or blank property leaves DEFAULT_TEMPLATE in place.
            if (template != null && template.trim().length() > 0) {
                wm.setTemplate(template);
            }

            session.setAttribute(SESSION_KEY_WIDGET_MANAGER, wm);
        }
        return wm;
    }

    public static void setWidgetManager(HttpServletRequest request, WidgetManager wm) {
        HttpSession session = request.getSession(true);
        session.setAttribute(SESSION_KEY_WIDGET_MANAGER, wm);
    }

	private Map widgetMap = new HashMap();
    private Map pageMap = new HashMap();
	private String template = DEFAULT_TEMPLATE;
    private Map attributeMap = new HashMap();
    private Map wmMap = new WidgetManagerMap();
    private User user;


    /**
	 * returns the widget with the given absolute name
	 * @param absoluteName
	 */
	public Widget getWidget(String absoluteName) {
		Widget widget = null;

		if (absoluteName == null) {
			return null;
		}

		// For example, "page.form.button" looks up root "page", then child "form", then "button".
		// Any missing segment yields null. Consecutive dots produce no empty tokens.
		StringTokenizer st = new StringTokenizer(absoluteName, Widget.SEPARATOR_WIDGET);
        if (!st.hasMoreTokens()) {
            return null;
        }
        String name = st.nextToken();
        // Roots are stored under their absolute name, which for a parentless widget is just its
        // name.
        widget = (Widget) widgetMap.get(name);
        while (widget != null && st.hasMoreTokens()) {
            name = st.nextToken();
            widget = widget.getChild(name);
		}

        if (widget != null) {
            // Only the widget that is returned is bound to this manager, not the ancestors passed
            // on the way.
            widget.setWidgetManager(this);
        }

		return widget;
	}

    /**
     * return the page with the given url
     *
     * @param url the url the page is associated to
     * @return the page
     */
    public Page getPage(String url) {
        // An unknown url gives a null name, and getWidget then returns null.
        String pageName = (String) pageMap.get(url);
        return (Page) getWidget(pageName);
     }

	/**
	 * Adds a root widget
	 * @param widget - add this widget
	 */
	public void addWidget(Widget widget) {
        widgetMap.put(widget.getAbsoluteName(), widget);
        if (widget instanceof Page) {
            // Stores the name rather than the widget, so getPage always resolves through
            // widgetMap.
            pageMap.put(((Page) widget).getUrl(), widget.getAbsoluteName());
        }
	}

	public void removeWidget(Widget widget) {
		if (widget == null) { return; }
		widgetMap.remove(widget.getAbsoluteName());
        if (widget instanceof Page) {
            pageMap.remove(((Page) widget).getUrl());
         }
	}

    /**
     * @return Returns the user.
     */
    public User getUser() {
        return user;
    }

    /**
     * @param user The user to set.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public Map getWidgetMap() {
        // Returns a view whose get resolves any dotted path through getWidget. Its entrySet is
        // always empty, so size and iteration show nothing.
        return wmMap;
    }

    public Map getPageMap() {
        return pageMap;
    }

	/**
	 * returns the template
	 * @return the template
	 */
	public String getTemplate() {
		if (template == null) {
			return DEFAULT_TEMPLATE;
		}
		return template;
	}

	/**
	 * Sets the template name
	 * @param template
	 */
	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * adds an attribute to this widget manager
	 * @param key
	 * @param value
	 */
	public void setAttribute(String key, Object value) {
		attributeMap.put(key, value);
	}

	/**
	 * return the attribute stored in this widget manager
	 * @param key
	 */
	public Object getAttribute(String key) {
		return attributeMap.get(key);
	}

    public void removeAttribute(String key) {
        attributeMap.remove(key);
    }

	public void setAttributeMap(Map attributeMap) {
		this.attributeMap.putAll(attributeMap);
	}

	public Map getAttributeMap() {
		return attributeMap;
	}

	/**
	 * sets a property on the given widget
	 * @param widget
	 * @param attribute
	 * @param value
	 * @throws Exception in case of error finding the attribute
	 */
	protected void setProperty(Object widget, String attribute, Object value) throws Exception {
		// BeanUtils converts the value to the property's type before calling the setter.
		BeanUtils.setProperty(widget, attribute, value);
	}

    public class WidgetManagerMap extends AbstractMap implements Serializable {

        public Set entrySet() {
            return new HashSet();
        }

        public Object get(Object key) {
            if (key == null) {
                return null;
            }

            return getWidget(key.toString());
        }
    }

}
