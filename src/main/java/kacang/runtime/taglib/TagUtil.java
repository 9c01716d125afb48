package kacang.runtime.taglib;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import kacang.util.Log;

import org.apache.taglibs.standard.lang.support.ExpressionEvaluatorManager;

public class TagUtil
{
    /**
     * Evaluates an EL attribute with the JSTL evaluator, giving a value of expectedClass. Any
     * exception yields null; it is logged unless the attribute is absent (a null tagValue).
     */
    public static Object evaluate(String tagAttribute, String tagValue, Class expectedClass, Tag tag, PageContext pageContext)
    {
        try
        {
            return ExpressionEvaluatorManager.evaluate(tagAttribute, tagValue, expectedClass, tag, pageContext);
        }
        catch (Exception e)
        {
            if (tagValue != null)
            {
                Log.getLog(TagUtil.class).error("Error evaluating " + tagAttribute + ": " + e.toString(), e);
            }
            return null;
        }
    }
}
