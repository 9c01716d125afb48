/*
 * Pairs a property name with the widget that collects its filter value; when no widget is set,
 * getWidget creates and caches a TextField named after the property.
 */
package kacang.stdui;

import java.io.Serializable;

import kacang.ui.Widget;

public class TableFilter implements Serializable
{
    private String property;
    private Widget widget;

    public TableFilter(String property)
    {
        this.property = property;
    }

    public TableFilter(String property, String label)
    {
        this.property = property;
    }

    public String getProperty()
    {
        return property;
    }

    public void setProperty(String property)
    {
        this.property = property;
    }

    public Widget getWidget()
    {
        if(widget!=null)
        {
            return widget;
        }
        else
        {
            if(property!=null)
            {
                // Created once and then reused. A null property gives no widget, and Table then
                // adds nothing to its filter form for this filter.
                widget = new TextField(property);
                ((TextField) widget).setSize("20");
                return widget;
            }
            else
            {
                return null;
            }
        }
    }

    public void setWidget(Widget widget)
    {
        this.widget = widget;
    }
}
