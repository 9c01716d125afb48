/*
 * A multi-select list whose submitted order becomes its new option order. When attached to a
 * parent, it appends a JavaScript call built from its absolute name to the root form's onSubmit
 * attribute. Before that, it removes the call it had added to any earlier root form. On submit it
 * stores the posted values in order and rebuilds the option map to hold only those values, in that
 * sequence.
 */
package kacang.stdui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.ui.Widget;

import org.apache.commons.collections.SequencedHashMap;

public class SortableSelectBox extends SelectBox
{
    /**
     * Exact text this box appended to the root form's onSubmit, kept so the same text can be found
     * and removed when the box moves; null until the box is first attached under a form.
     */
    private String functionName;

    /**
     * Constructs multi-select select box with 5 rows as default
     */
    public SortableSelectBox()
    {
        setRows(5);
        setMultiple(true);
    }

    /**
     * Constructs multi-select select box with 5 rows as default
     */
    public SortableSelectBox(String name)
    {
        super(name);
        setRows(5);
        setMultiple(true);
    }

    public SortableSelectBox(String name, int rows, boolean multiple)
    {
        super(name, rows, multiple);
    }

    public SortableSelectBox(String name, Map optionMap, Map selectedMap)
    {
        super(name, optionMap, selectedMap);
    }

    public SortableSelectBox(String name, Map optionMap, Map selectedMap, boolean multiple, int rows)
    {
        super(name, optionMap, selectedMap, multiple, rows);
    }

    public String getDefaultTemplate()
    {
        return "sortableselectbox";
    }

    public void setParent(Widget parent)
    {
        String onSubmit = "";
        Form rootForm = getRootForm();
        // Only the call this box added is removed: its first occurrence is replaced by a space, so
        // other handlers in the attribute stay in place.
        if(rootForm != null && functionName!=null)
        {
            // remove my submit function call from the old root form
            onSubmit = (String)rootForm.getAttribute("onSubmit");
            if(onSubmit==null)
            {
                onSubmit = "";
            }
            else if(onSubmit.indexOf(functionName)>=0)
            {
                int index = onSubmit.indexOf(functionName);
                onSubmit = onSubmit.substring(0, index) + " " + onSubmit.substring(index+functionName.length());
                rootForm.setAttribute("onSubmit", onSubmit);
            }
        }

        super.setParent(parent);

        // add function call to submit action
        rootForm = getRootForm();
        if(rootForm != null)
        {
            onSubmit = (String)rootForm.getAttribute("onSubmit");
            if(onSubmit==null)
            {
                onSubmit = "";
            }
            // For absolute name a.b.list this builds "; a_b_listsubmit()", added after whatever
            // handlers the attribute already holds.
            functionName = "; " + getAbsoluteNameForJavaScript() + "submit()";
            onSubmit += functionName;
            rootForm.setAttribute("onSubmit", onSubmit);
        }
    }

    public Forward onSubmit(Event evt)
    {
        // Values are taken in the order the request carries them; if none are posted, the value
        // becomes an empty list rather than null.
        String[] values = evt.getRequest().getParameterValues(getAbsoluteName());
        Collection list = new ArrayList();
        if (values != null)
        {
            list = new ArrayList(Arrays.asList(values));
        }
        this.setValue(list);
        
        // SequencedHashMap keeps insertion order, so the options follow the submitted order.
        // Options that were not submitted are dropped, and a submitted value missing from the old
        // map maps to null.
        Map oldOptionMap = this.getOptionMap();
        Map newOptionMap = new SequencedHashMap();
        for(Iterator i=((List)this.getValue()).iterator(); i.hasNext();)
        {
            String value = (String)i.next();
            newOptionMap.put(value, oldOptionMap.get(value));
        }
        this.setOptionMap(newOptionMap);

        performValidation(evt);
        return null;
    }

    public String getAbsoluteNameForJavaScript()
    {
        // Dots become underscores, e.g. a.b.list gives a_b_list, so the name can be used inside a
        // JavaScript identifier.
        return this.getAbsoluteName().replace('.', '_');
    }
}
