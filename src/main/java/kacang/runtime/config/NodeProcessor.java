package kacang.runtime.config;

import kacang.ui.Widget;
import kacang.util.Log;

import org.apache.commons.beanutils.BeanUtils;
import org.w3c.dom.Node;

/**
 * An abstract class for Node processors.
 *
 */
public abstract class NodeProcessor {
    protected String nodeName;
    protected Log log = Log.getLog(getClass());

    /**
     * Creates an instance
     * @param nodeName node name
     */
    protected NodeProcessor(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * Parses the given node, only if the nodes node name matches with the specified node name in this class.
     * @param node Node
     * @param parent the parent widget
     * @param parser the widget parser
     * @return an object
     */
    public Object parse(Node node, Widget parent, WidgetParser parser) {
        String localNodeName = node.getNodeName();
        // A null nodeName makes this equals call throw, so a subclass built with null, as
        // WidgetProcessor is, must override parse. A null return tells WidgetParser.parseNode to
        // offer the node to the next processor.
        if (this.nodeName.equals(localNodeName)) {
            return process(node, parent, parser);
        }
        return null;
    }

    /**
     * Sets the given property on the widget
     * @param widget the widget
     * @param attribute the attribute
     * @param value the value
     * @throws Exception on error
     */
    protected void setProperty(Object widget, String attribute, String value) throws Exception {
        // BeanUtils converts the string to the property's type. Conversion and lookup failures
        // reach the caller as exceptions for it to log or rethrow.
        BeanUtils.setProperty(widget, attribute, value);
    }

    /**
     * An abstract method for the child to implement
     * @param node the node
     * @param parent the parent widget
     * @param parser the widget parser
     * @return an object to be returned by the parse() method
     */
    protected abstract Object process(Node node, Widget parent, WidgetParser parser);
}
