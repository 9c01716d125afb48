/*
 * Renders an equality condition for a DaoQuery; the value is bound separately to its placeholder.
 */
package kacang.model.operator;

public class OperatorEquals extends OperatorBase {
    public OperatorEquals(String property, Object value, String operator) {
        super(property, value, operator);
    }

    public String getQueryString() {
        // For property "groupId" and connector "AND" this gives " AND (groupId =?)".
        return " "+ getOperator() +" ("+ getProperty() +" =?)";
    }
}
