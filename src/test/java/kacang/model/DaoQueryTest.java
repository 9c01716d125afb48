/*
 * Checks that DaoQuery builds its SQL text and argument array in step with the operators added,
 * that DaoException keeps its cause, and that JdbcUtil extracts column names from a SELECT. The
 * webapp is started once before any test so JdbcUtil has a configured application to read.
 */
package kacang.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Date;

import kacang.WebServer;
import kacang.model.operator.OperatorEquals;
import kacang.model.operator.OperatorGreaterThan;
import kacang.model.operator.OperatorIn;
import kacang.model.operator.OperatorLike;
import kacang.model.operator.OperatorNotIn;
import kacang.model.operator.OperatorParenthesis;
import kacang.util.JdbcUtil;

import org.junit.BeforeClass;
import org.junit.Test;

public class DaoQueryTest {

    @BeforeClass
    public static void start() throws Exception {
        // JdbcUtil reads the application that ConfigServlet sets up
        WebServer.start();
    }

    @Test
    public void operatorsBuildStatementAndValuesInOrder() {
        // As LogTable builds its filter: the first operator inside the parenthesis has no connector.
        Date day = new Date(0);
        // The expected string shows that each operator's connector is written before its
        // parenthesised clause. The nested operator with a null connector gets none, which is why
        // the parenthesis opens as "(  (".
        DaoQuery query = new DaoQuery();
        query.addProperty(new OperatorEquals("userId", "u1", "AND NOT"));
        query.addProperty(new OperatorParenthesis("AND")
            .addOperator(new OperatorEquals("entryDate", day, null))
            .addOperator(new OperatorGreaterThan("entryDate", day, "OR")));
        query.addProperty(new OperatorLike("entryLabel", "log", "AND"));

        assertEquals(" AND NOT (userId =?) AND(  (entryDate =?) OR (entryDate >?)) AND (entryLabel LIKE ?)",
            query.getStatement());
        // Values come out in the order the operators were added, nested ones included. The one
        // date appears twice because two nested operators use it, and LIKE wraps its value in % on
        // both sides, so "log" becomes "%log%".
        assertArrayEquals(new Object[] {"u1", day, day, "%log%"}, query.getArray());
    }

    @Test
    public void emptyLikeMatchesEveryRow() {
        // A null LIKE value is wrapped like text, giving "%%", which in SQL matches any non-null
        // value.
        DaoQuery query = new DaoQuery().addProperty(new OperatorLike("groupName", null, "AND"));
        assertArrayEquals(new Object[] {"%%"}, query.getArray());
    }

    @Test
    public void nullElementsOfInLeaveLaterValuesInPlace() {
        DaoQuery query = new DaoQuery();
        query.addProperty(new OperatorIn("userId", new Object[] {"a", null, "b"}, "AND"));
        query.addProperty(new OperatorNotIn("id", new Object[] {null, "c"}, "AND"));
        query.addProperty(new OperatorEquals("active", "1", "AND"));

        // Null elements of an IN or NOT IN array get no placeholder: {"a", null, "b"} gives
        // "(?,?)" and {null, "c"} gives "(?)".
        assertEquals(" AND (userId IN (?,?)) AND (id NOT IN (?)) AND (active =?)", query.getStatement());
        // The nulls are dropped from the values as well, so "1" for active stays fourth and lines
        // up with the fourth placeholder.
        assertArrayEquals(new Object[] {"a", "b", "c", "1"}, query.getArray());
    }

    @Test
    public void daoExceptionCarriesItsCause() {
        Exception cause = new IllegalStateException("disk full");
        // Both constructors, with and without a message, must return the very same cause object.
        assertSame(cause, new DaoException(cause).getCause());
        assertSame(cause, new DaoException("update failed", cause).getCause());
    }

    @Test
    public void selectWithoutASpacedFromGivesItsColumns() throws Exception {
        // The first query has no FROM at all and the second has "FROM(" with no space before it;
        // in both, only the alias is taken as the column.
        assertEquals("[now]", JdbcUtil.getInstance().extractAttributeList("SELECT NOW() AS now").toString());
        assertEquals("[total]", JdbcUtil.getInstance().extractAttributeList("SELECT COUNT(*) AS total FROM(SELECT 1) t").toString());
    }
}
