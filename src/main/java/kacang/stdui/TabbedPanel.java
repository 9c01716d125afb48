/*
 * A container that shows one child Panel at a time, tracked by that panel's absolute name. The
 * selection defaults lazily to the first Panel child, and a request parameter can switch it.
 * getPanels applies the selection by un-hiding the chosen panel and hiding the rest, and it leaves
 * out children that are not Panels.
 */
package kacang.stdui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.ui.Widget;

public class TabbedPanel extends Panel
{
    /**
     * Request parameter holding the absolute name of the tab to select.
     */
    public final static String PARAMETER_KEY_SELECTED_CHILD = "sc";

    private String selectedName;

    public TabbedPanel()
    {
    }

    public TabbedPanel(String name)
    {
        super(name);
    }

    public String getSelectedName()
    {
        // If no child is a Panel, the name stays null and the search runs again on the next call.
        if(selectedName==null)
        {
            // initially select the first Panel
            for(Iterator i=getChildren().iterator(); i.hasNext();)
            {
                Widget child = (Widget)i.next();
                if(child instanceof Panel)
                {
                    selectedName = child.getAbsoluteName();
                    break;
                }
            }
        }
        return selectedName;
    }

    public void setSelectedName(String selectedName)
    {
        this.selectedName = selectedName;
    }

    public String getDefaultTemplate()
    {
        return "tabbedpanel";
    }

    public List getPanels()
    {
        // get all the panels within this container and check which are selected
        List panels = new ArrayList(getChildren());
        for(Iterator i=panels.iterator(); i.hasNext();)
        {
            Widget child = (Widget)i.next();
            if(child instanceof Panel)
            {
                Panel panel = (Panel)child;
                if( panel.getAbsoluteName().equals(getSelectedName()) )
                {
                    panel.setHidden(false);
                }
                else
                {
                    panel.setHidden(true);
                }
            }
            else
            {
                // child is not a panel
                i.remove();
            }
        }
        return panels;
    }

    public Forward actionPerformed(Event evt)
    {
        String selected = evt.getRequest().getParameter(PARAMETER_KEY_SELECTED_CHILD);

        if(selected!=null)
        {
            // find the selected panel
            for(Iterator i=getPanels().iterator(); i.hasNext();)
            {
                Panel panel = (Panel)i.next();
                if(panel.getAbsoluteName().equals(selected))
                {
                    setSelectedName(selected);
                    break;
                }
            }
        }

        return super.actionPerformed(evt);
    }

}
