/*
 * Groups nested operators in their own DaoQuery and renders them as one parenthesised clause after
 * the joining keyword, with the nested query's array as its value.
 */
package kacang.model.operator;

import kacang.model.DaoQuery;

public class OperatorParenthesis extends OperatorBase {
    private DaoQuery operators;

    public OperatorParenthesis() {
        operators = new DaoQuery();
    }

    public OperatorParenthesis(String operator) {
        operators = new DaoQuery();
        setOperator(operator);
    }

    /**
     * Returns this so additions can be chained.
     */
    public OperatorParenthesis addOperator(DaoOperator operator) {
        operators.addProperty(operator);
        return this;
    }

    public String getQueryString() {
        return " "+ getOperator() +"("+ operators.getStatement() +")";
    }

    public Object getValue() {
        return operators.getArray();
    }
}
