/*
 * Copies a value into a property of a widget held by the request's WidgetManager, doing all work
 * when the tag ends. doEndTag evaluates the name attribute as an expression, looks the widget up
 * under the resulting string, evaluates the value only when it starts with "${", and sets it
 * through PropertyUtils. Each failure is logged and stops only this tag, never the page.
 */
package kacang.runtime.taglib;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import kacang.runtime.HttpController;
import kacang.ui.Widget;
import kacang.ui.WidgetManager;
import kacang.util.Log;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.taglibs.standard.lang.support.ExpressionEvaluatorManager;

public class SetTag extends TagSupport {
    private Log log = Log.getLog(getClass());

    private String name;
    private String property;
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * The tag has no body to process.
     */
    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        String widgetName = HttpController.parseWidgetName(request);
        // The raw name attribute is compared, not its evaluated form: with name "form1" and a
        // request that HttpController parses as addressed to widget "form1", the tag returns
        // before touching it.
        if (widgetName != null && widgetName.equals(getName())) {
            return EVAL_PAGE;
        }

        WidgetManager wm = WidgetManager.getWidgetManager(request);
        String parsedName = null;
        try {
            // An evaluation error arrives in the catch; a null result means no such name.
            Object evaluatedName = evaluate("name", getName(), Object.class, this, pageContext);
            if (evaluatedName == null) {
                log.error("Widget name " + getName() + " not found, property " + getProperty() + " not set");
                return EVAL_PAGE;
            } else {
                parsedName = evaluatedName.toString();
            }
        } catch (Exception e) {
            log.error("Widget name " + getName() + " could not be evaluated, property " + getProperty() + " not set: " + e.toString());
            return EVAL_PAGE;
        }
        // Looked up by the evaluated name's toString, so an expression yielding "myForm" finds
        // widget "myForm".
        Widget widget = wm.getWidget(parsedName);
        if (widget == null) {
            log.error("Widget " + getName() + " not found, property " + getProperty() + " not set");
            return EVAL_PAGE;
        }
        try {
            Object parsedValue = getValue();
            // Only values starting with "${" are evaluated; others are set exactly as given. An
            // evaluated value keeps its type, and an evaluation error leaves the property unset.
            if (parsedValue != null && parsedValue instanceof String && ((String)parsedValue).startsWith("${")) {
                parsedValue = evaluate("value", (String)parsedValue, Object.class, this, pageContext);
            }
            // PropertyUtils does no type conversion, so the value must already fit the property's
            // type; a mismatch is caught and logged below.
            PropertyUtils.setProperty(widget, getProperty(), parsedValue);
        } catch (Exception e) {
            log.error("Widget property " + getProperty() + " error: " + e.toString());
        }

        return EVAL_PAGE;
    }

    /**
     * Unlike TagUtil.evaluate, this rethrows evaluation errors, so doEndTag's catch blocks can
     * tell them from a null result.
     */
    public static Object evaluate(String tagAttribute, String tagValue, Class expectedClass, Tag tag, PageContext pageContext) throws JspException {
        return ExpressionEvaluatorManager.evaluate(tagAttribute, tagValue, expectedClass, tag, pageContext);
    }
}
