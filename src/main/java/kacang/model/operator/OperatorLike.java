package kacang.model.operator;

public class OperatorLike extends OperatorBase {
    public OperatorLike(String property, Object value, String operator) {
        super(property, value, operator);
    }

    public String getQueryString() {
        return " "+ getOperator() +" ("+ getProperty() +" LIKE ?)";
    }

    public Object getValue() {
        // Matches the value anywhere in the column, so an empty value matches every row.
        return "%"+ (value == null ? "" : value) +"%";
    }
}
