package kacang.model.operator;

public class OperatorNotIn extends OperatorBase {
    public OperatorNotIn() {}

    public OperatorNotIn(String property, Object value, String operator) {
        super(property, value, operator);
    }

    public String getQueryString() {
        // The value must be an Object[]; any other type throws ClassCastException.
        Object[] newValue = (Object[]) value;
        String query = "";
        for (int i=0; i<newValue.length; i++) {
            // Null elements get no placeholder, e.g. {a, null} gives "NOT IN (?)".
            if (newValue[i] != null) {
                query += ",?";
            }
        }
        // An empty or all-null array returns "" and the condition is dropped.
        if (query.length() > 0) {
            query = query.substring(1);
            query = " "+ getOperator() +" ("+ getProperty() +" NOT IN ("+ query +"))";
        }
        return query;
    }
}
