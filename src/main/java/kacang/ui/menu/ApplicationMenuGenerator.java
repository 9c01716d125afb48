/*
 * Gathers menu items from each page listed in the application menu into one list. On each request,
 * onRequest walks that menu map and includes every non-empty URL through the request dispatcher.
 * It then reads whatever that page left under the applicationMenu request attribute. getMenuItems
 * hands out the list built by the last onRequest call.
 */
package kacang.ui.menu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;

import kacang.Application;
import kacang.ui.Event;
import kacang.ui.Widget;
import kacang.util.Log;

/**
 * Generates an application menu
 * Essentially, we go through the application menu set in Application and collect the menus included by those files
 */
public class ApplicationMenuGenerator extends Widget
{
    public static final String DEFAULT_TEMPLATE = "applicationMenuGenerator";
    public static final String REQUEST_ATTRIBUTE = "applicationMenu";

    private Collection menuItems = new ArrayList();

    public ApplicationMenuGenerator()
    {
    }

    public ApplicationMenuGenerator(String name)
    {
        super(name);
    }

    public String getDefaultTemplate()
    {
        return DEFAULT_TEMPLATE;
    }

    /**
     * Handles the request
     *
     * @param evt the event
     */
    public void onRequest(Event evt)
    {
        // Reset on every request so items from an earlier request are never shown again.
        menuItems = new ArrayList();

        String requestUri = evt.getRequest().getRequestURI();
        // A URI with no slash skips collection, so the list stays empty.
        if(requestUri.lastIndexOf("/") != -1)
        {
            Map applicationMenu = Application.getInstance().getApplicationMenu();
            Iterator i = applicationMenu.keySet().iterator();
            while(i.hasNext())
            {
                Integer order = (Integer) i.next();
                String url = (String) applicationMenu.get(order);
                // A missing or empty URL has nothing to include and is skipped.
                if(url == null || "".equals(url)) continue;
                try
                {
                    // Clear the attribute before each include, so a page that sets nothing is not
                    // credited with the previous page's items.
                    evt.getRequest().removeAttribute(REQUEST_ATTRIBUTE);
                    evt.getRequest().getRequestDispatcher(url).include(evt.getRequest(), evt.getResponse());
                    Object items = evt.getRequest().getAttribute(REQUEST_ATTRIBUTE);
                    if(items instanceof MenuItem)
                        menuItems.add(items);
                    else if(items instanceof Collection)
                    {
                        Iterator it = ((Collection) items).iterator();
                        while(it.hasNext())
                        {
                            Object element = it.next();
                            // Collection elements that are not MenuItem, and attribute values of
                            // any other type, are dropped silently.
                            if(element instanceof MenuItem)
                                menuItems.add(element);
                        }
                    }
                }
                catch (ServletException e)
                {
                    // A failed include is logged and the loop moves on to the next URL.
                    Log.getLog(getClass()).error("Error while dispatching to " + url, e);
                }
                catch (IOException e)
                {
                    Log.getLog(getClass()).error("Error while dispatching to " + url, e);
                }
            }
        }
    }

    /**
     * Returns all the menu items
     *
     * @return all the menu items
     */
    public Collection getMenuItems()
    {
        // Returns a copy, so callers cannot change the gathered list.
        return new ArrayList(menuItems);
    }
}
