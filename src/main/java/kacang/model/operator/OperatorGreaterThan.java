/*
 * Renders a strictly-greater-than condition for a DaoQuery; the value is bound separately to its
 * placeholder.
 */
package kacang.model.operator;

public class OperatorGreaterThan extends OperatorBase {
    public OperatorGreaterThan(String property, Object value, String operator) {
        super(property, value, operator);
    }

    public String getQueryString() {
        // With a null connector and property "pages" this gives "  (pages >?)", because
        // getOperator turns null into an empty string.
        return " "+ getOperator() +" ("+ getProperty() +" >?)";
    }
}
