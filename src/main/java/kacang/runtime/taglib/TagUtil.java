package kacang.runtime.taglib;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.taglibs.standard.lang.support.ExpressionEvaluatorManager;

public class TagUtil
{
    /**
     * Evaluates an EL attribute with the JSTL evaluator. Any exception, including a non-String
     * result whatever expectedClass is, yields null.
     */
    public static String evaluate(String tagAttribute, String tagValue, Class expectedClass, Tag tag, PageContext pageContext)
    {
        try
        {
            return (String) ExpressionEvaluatorManager.evaluate(tagAttribute, tagValue, expectedClass, tag, pageContext);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
