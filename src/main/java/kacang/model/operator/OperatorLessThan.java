/*
 * Renders a parenthesised "property less than placeholder" condition after the joining keyword.
 */
package kacang.model.operator;

public class OperatorLessThan extends OperatorBase {
    public OperatorLessThan() {}

    public OperatorLessThan(String property, Object value, String operator) {
        super(property, value, operator);
    }

    public String getQueryString() {
        return getOperator() +" ("+ getProperty() + " <?)";
    }
}
