package kacang.model.operator;

/**
 * Base of the DaoQuery operators: a property, a value and the connector placed before the
 * condition. A null connector prints nothing.
 */
public abstract class OperatorBase implements DaoOperator {
    protected String property;
    protected Object value;
    protected String operator;

    public OperatorBase() {}

    public OperatorBase(String property, Object value, String operator) {
        this.property = property;
        this.value = value;
        this.operator = operator;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getOperator() {
        return (operator == null) ? "" : operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public abstract String getQueryString();
}
