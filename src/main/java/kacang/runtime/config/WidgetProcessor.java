package kacang.runtime.config;

import java.util.HashMap;
import java.util.Map;

import kacang.Application;
import kacang.services.security.SecurityService;
import kacang.ui.Widget;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>WidgetProcessor</code> processes the
 * widget tags and register them to the widget manager
 *
 */
public class WidgetProcessor extends NodeProcessor {
    /**
     * Resolved when the instance is created. WidgetParser holds its instance in a static array, so
     * the application's services must be available before WidgetParser is first used.
     */
    private SecurityService securityService = (SecurityService) Application.getInstance().getService(SecurityService.class);

    /**
     * Creates an instance by calling the parent class's constructor.
     */
    public WidgetProcessor() {
        // There is no node name to match because parse is overridden to accept every node.
        super(null);
    }

    /**
     * For all nodes, parse them with this method because it will always be a widget
     * @param node Node
     * @param parent Widget
     * @param parser WidgetParser
     * @return the parsed object
     */
    public Object parse(Node node, Widget parent, WidgetParser parser) {
        return process(node, parent, parser);
    }

    /**
     * Processes the widget's child nodes.
     * @param node Node
     * @param parent Widget
     * @param parser WidgetParser
     * @return the widget
     */
    protected Object process(Node node, Widget parent, WidgetParser parser) {
        String className = WidgetParser.getClassNameForAlias(node.getNodeName());
        Widget widget = null;

        try {
            // If the class is missing or cannot be instantiated, the error is logged below and
            // null is returned. A class that is not a Widget fails the cast with a
            // RuntimeException, which aborts the whole parse.
            Class clazz = Class.forName(className);
            widget = (Widget) clazz.newInstance();

            // process attributes
            NamedNodeMap nodeMap = node.getAttributes();
            Map attributeMap = new HashMap();

            for (int j = 0; j < nodeMap.getLength(); j++) {
                Node nameNode = nodeMap.item(j);
                String attribute = nameNode.getNodeName();
                String value = nameNode.getNodeValue();
                attributeMap.put(attribute, value);
                log.debug("attribute: " + attribute + "=" + value + ";");

                // Runtime exceptions from a setter abort the whole parse. Checked ones, such as an
                // unknown property, are logged and that attribute is skipped.
                try {
                    setProperty(widget, attribute, value);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    log.warn(e.toString());
                }
            }

            // The name must come from the attributes. A missing or blank name aborts the whole
            // parse, because RuntimeExceptions are rethrown below.
            if ((widget.getName() == null) || (widget.getName().trim().length() == 0)) {
                log.error("Widget " + className + " does not have a specified name");
                throw new RuntimeException("Widget " + className + " does not have a specified name");
            }

            // check security
            String permission = widget.getPermission();

            // The check runs before the widget is attached or its children are parsed, so a denied
            // widget and its whole subtree are omitted. A SecurityException counts as a denial.
            if (permission != null) {
                try {
                    if (!securityService.hasPermission(parser.getWidgetManager().getUser().getId(), permission, null, null)) {
                        return null;
                    }
                } catch (kacang.services.security.SecurityException e) {
                    log.warn(e.toString());
                    return null;
                }
            }

            // The widget is attached before its children are parsed, so children are built while
            // their parent is already in the tree.
            if (parent != null) {
                parent.addChild(widget);
            }

            // process widget's children
            NodeList nodeList = node.getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node childNode = nodeList.item(i);
                parser.parseNode(widget, childNode);
            }

            // set widget manager
            widget.setWidgetManager(parser.getWidgetManager());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            log.warn(e.toString());
        }

        // This may be null when instantiation failed, or a widget whose child parsing failed
        // partway.
        return widget;
    }
}
