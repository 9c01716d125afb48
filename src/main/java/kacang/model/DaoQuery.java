/*
 * Builds a query from an ordered list of DaoOperator parts. getStatement joins their query strings
 * and getArray flattens their values into one parameter array, both walking the list in the same
 * order so that the text and its values stay aligned.
 */
package kacang.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import kacang.model.operator.DaoOperator;

public class DaoQuery {
    private Collection properties = new ArrayList();

    public Collection getProperties() {
        return properties;
    }

    public void setProperties(Collection properties) {
        this.properties = properties;
    }
    
    /**
     * Returns this so calls can be chained, e.g. q.addProperty(a).addProperty(b).
     */
    public DaoQuery addProperty(DaoOperator property) {
        properties.add(property);
        return this;
    }

    public String getStatement() {
        String statement = "";
        //aggregate the DaoOperator statements
        Iterator i = properties.iterator();
        while (i.hasNext()) {
            DaoOperator operator = (DaoOperator) i.next();
            // No separator is added between parts, so each operator's string is placed directly
            // after the previous one.
            statement += operator.getQueryString();
        }
        return statement;
    }

    public Object[] getArray() {
        Collection list = new ArrayList();
        
        //aggregate the DaoOperator arrays
        Iterator i = properties.iterator();
        while (i.hasNext()) {
            DaoOperator operator = (DaoOperator) i.next();
            // A null value still takes one slot as an empty string, while an empty Object[] adds
            // none; e.g. values null, {1, 2}, {} and 3 give ["", 1, 2, 3].
            if (operator.getValue() == null) {
                //if value is set to null, then push Empty String into the array instead of null
                list.add(new String(""));
            }
            else if (operator.getValue() instanceof Object[]) {
                if (((Object[]) operator.getValue()).length > 0) {
                    list.addAll(Arrays.asList(((Object[]) operator.getValue())));
                }
            }
            else {
                list.add(operator.getValue());
            }
        }
        
        //return an array
        return list.toArray();
    }
}
