/*
 * Renders an IN condition over an array value, with one placeholder for each non-null element,
 * prefixed by the joining keyword from OperatorBase.
 */
package kacang.model.operator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OperatorIn extends OperatorBase {
    public OperatorIn() {}

    public OperatorIn(String property, Object value, String operator) {
        super(property, value, operator);
    }

    public String getQueryString() {
        Object[] values = (Object[]) value;
        String query = "";
        for (int i=0; i<values.length; i++) {
            if (values[i] != null) {
                query += ",?";
            }
        }
        if (query.length() > 0) {
            // Drops the leading comma: values {a, null, b} build ",?,?", which becomes "?,?"; an
            // array holding only nulls, or an empty one, leaves the query empty.
            query = query.substring(1);
            query = " "+ getOperator() +" ("+ getProperty() +" IN ("+ query +"))";
        }
        return query;
    }

    public Object getValue() {
        // Null elements are left out of the values too, so each value lines up with a placeholder.
        List list = new ArrayList(Arrays.asList((Object[]) value));
        list.removeAll(Collections.singleton(null));
        return list.toArray();
    }
}
