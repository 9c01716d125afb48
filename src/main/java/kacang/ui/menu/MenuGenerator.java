/*
 * Includes the menu.jsp that sits in the same directory as the requested page. It records in
 * render whether that include succeeded, so the template can decide whether to show the menu.
 */
package kacang.ui.menu;

import java.io.IOException;

import javax.servlet.ServletException;

import kacang.ui.Event;
import kacang.ui.Widget;
import kacang.util.Log;

/**
 * Handles the menu generation
 */
public class MenuGenerator extends Widget
{
    public static final String MENU_FILE = "menu.jsp";
    public static final String REQUEST_ATTRIBUTE = "moduleMenu";
    public static final String DEFAULT_TEMPLATE = "menuGenerator";

    private boolean render;

    public MenuGenerator()
    {
    }

    public MenuGenerator(String name)
    {
        super(name);
    }

    /**
     * Handles the request
     *
     * @param evt the event
     */
    public void onRequest(Event evt)
    {
        // Assume success so that only a failed include turns rendering off; a URI with no slash
        // leaves render true without including anything.
        render = true;
        // include the menu file from the directory of the requested uri
        String requestUri = evt.getRequest().getRequestURI();
        if(requestUri.lastIndexOf("/") != -1)
        {
            // Keeps the path up to and including the last slash, so /shop/orders/list.jsp becomes
            // /shop/orders/ and the include target is /shop/orders/menu.jsp.
            requestUri = requestUri.substring(0, requestUri.lastIndexOf("/")+1);
            try
            {
                evt.getRequest().getRequestDispatcher(requestUri + MENU_FILE).include(evt.getRequest(), evt.getResponse());
            }
            catch (ServletException e)
            {
                // Both failure types clear render and are logged instead of being thrown to the
                // caller.
                render = false;
                Log.getLog(getClass()).error("Error while dispatching to " + requestUri + MENU_FILE, e);
            }
            catch (IOException e)
            {
                render = false;
                Log.getLog(getClass()).error("Error while dispatching to " + requestUri + MENU_FILE, e);
            }
        }
    }

    public String getDefaultTemplate()
    {
        return DEFAULT_TEMPLATE;
    }

    public boolean isRender()
    {
        return render;
    }

    public void setRender(boolean render)
    {
        this.render = render;
    }
}
