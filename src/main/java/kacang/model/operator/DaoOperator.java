/*
 * Contract for one condition in a DAO query: it renders an SQL fragment with placeholders and
 * holds the property name and value to bind, joined by these keywords.
 */
package kacang.model.operator;

public interface DaoOperator {
    public abstract String getQueryString();
    
    public Object getValue();
    
    public void setValue(Object value);

    public abstract String getProperty();
    
    public abstract void setProperty(String property);
    
    public static final String OPERATOR_AND = "AND";
    public static final String OPERATOR_OR = "OR";
    public static final String OPERATOR_NAN = "AND NOT";
    public static final String OPERATOR_NOR = "OR NOT";
}
