package kacang.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;

/**
 * SQL SELECT statement tokenizer.
 * Used to extract columns from a SQL Select statement.
 * Uses "from" as cue to identify the end of the column list,
 * so it will not work properly with multi-row subquery column lists.
 */
public class JdbcUtilSelectTokenizer {

    public static Log log = Log.getLog(JdbcUtilSelectTokenizer.class);

    final static int NORMAL = 0;
    final static int ESCAPE_CHAR = 10;
    final static int IN_FUNCTION = 20;
    final static int IN_QUOTES = 30;

    private int ptr = 0;
    private int sqlColumnsLen = 0;
    private Collection attributeList = new ArrayList();
    private boolean attributeFound;

    public JdbcUtilSelectTokenizer(String sql)
    {
        processSql(sql);
    }

    public Collection getAttributeList() {
        log.debug("SQL attribute list extracted: " + attributeList);
        return attributeList;
    }

    protected void processSql(String sql)
    {
        Stack stack = null;

        if (sql != null) {
        String sqlColumns = sql.trim().toLowerCase(); //strip away whitespaces
                                                      //from beginning to end
        stack = new Stack();

        // skip the leading "select "
        int columnsStart = "select ".length();

        // strip away the distinct if it exists
            if (sqlColumns.startsWith("distinct", columnsStart)) {
                columnsStart += "distinct ".length();
        }

        // find the FROM in this, may be the first or subsequent from; a parenthesis may touch it,
        // and without one the columns run to the end of the statement
        int fromIndex = sqlColumns.indexOf("from");
        while (fromIndex >= 0 && !((Character.isWhitespace(sqlColumns.charAt(fromIndex-1)) || sqlColumns.charAt(fromIndex-1) == ')') &&
               (Character.isWhitespace(sqlColumns.charAt(fromIndex+4)) || sqlColumns.charAt(fromIndex+4) == '('))) {
                fromIndex = sqlColumns.indexOf("from", fromIndex+1);
        }
        if (fromIndex < 0) {
            fromIndex = sqlColumns.length();
        }

        sqlColumns = sql.substring(columnsStart, fromIndex);
        sqlColumnsLen = sqlColumns.length();

        // Every non-comma token is pushed on the stack; when a comma ends
        // a column, the last pushed token is taken as its attribute name.
        // The last token of the list is the final attribute.
            String token = nextToken(sqlColumns);
            String previousToken = token;
            while (token != null) {
                // remove any comma that closed the previous column
                if (!",".equals(token)) {
                    stack.push(token);
                }
                if (attributeFound) {
                    attributeList.add(stack.peek());
                }
                previousToken = token;
                token = nextToken(sqlColumns);
            }
            attributeList.add(previousToken);
        }
    }

    protected String nextToken(String sqlColumns)
    {
        StringBuffer token = new StringBuffer();

        boolean tokenFound = false;
        attributeFound = false;

        /* Used to find the closing parenthesises of a function, which can be nested */
        int functionCount = 0;

        char quoteChar = '\"';

        int state = NORMAL;

        while (!tokenFound && (ptr < sqlColumnsLen)) {
            // do the lookup
            char c = sqlColumns.charAt(ptr);
            ptr++;

            switch (state) {
            case NORMAL:
                if (c == ',') {
                    if (token.length() == 0) {
                        token.append(",");
                    }
                    tokenFound = true;
                    attributeFound = true;
                }
                else if (c == '.') {
                    // end the token at the "table.column" separator
                    tokenFound = true;
                }
                else if (c == '\'' || c == '\"') {
                    // go into quote state
                    quoteChar = c;
                    state = IN_QUOTES;
                }
                else if (c == '(') {
                    // go into function state
                    state = IN_FUNCTION;
                    functionCount++;
                    token.append(c);
                }
                else if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
                    // don't append this
                    if (token.length() > 0) {
                        tokenFound = true;
                    }
                }
                else {
                    token.append(c);
                }
                break;

            case IN_QUOTES:
                if (c == quoteChar) {
                    state = NORMAL;
                    tokenFound = true;
                }
                else if (c == '\\') {
                    state = ESCAPE_CHAR;
                    token.append(c);
                }
                else {
                    token.append(c);
                }
                break;

            case IN_FUNCTION:
                if (c == '(') {
                    token.append(c);
                    // can be nested
                    functionCount++;
                    state = IN_FUNCTION;
                }
                else if (c == ')') {
                    token.append(c);
                    // can be nested
                    functionCount--;
                    if (functionCount == 0) {
                        state = NORMAL;
                    }
                    else {
                        state = IN_FUNCTION;
                    }
                }
                else {
                    token.append(c);
                }
                break;

            case ESCAPE_CHAR:
                // append any char
                token.append(c);
                state = IN_QUOTES;
                break;

            default:
                // just ignore, shouldn't happen
            }
        }

        String result = null;
        if (token.length() > 0) {
            result = token.toString();
        }

        return result;
    }

    public static void main(String[] args) {
        long start = System.currentTimeMillis();

        JdbcUtilSelectTokenizer tokenizer = new JdbcUtilSelectTokenizer("SELECT DISTINCT 11.111, 22.222, CONCAT(333,33 33) AS 333, 444 AS 444, 55.5555 555, \"101 010\" AS 101010, 'aAa' AaA, 'bB\\'b' AS \"BBb bBB\", ccc, ddd.ddd FROM tbl");
        Collection attributeList = tokenizer.getAttributeList();

        long time = System.currentTimeMillis() - start;
        System.out.println(time + " ms: " + attributeList);
    }

}
