/*
 * Attaches listener objects described by metadata nodes to a widget. parse accepts nodes whose
 * name starts with listener_ except the script listener node. process creates the listener from
 * the node's class attribute and copies its other attributes onto it with setProperty. It then
 * invokes the public add...Listener method on the parent whose single parameter type name matches
 * the class name derived from the node.
 */
package kacang.runtime.config;

import java.lang.reflect.Method;

import kacang.ui.Widget;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Processor for metadata "listener_" nodes
 */
public class ListenerProcessor extends NodeProcessor {
    /** Metadata node prefix used to identify listeners */
    public static final String LISTENER_PREFIX = "listener_";

    /** Metadata node attribute that specifies the listener class name */
    public static final String LISTENER_CLASS_ATTRIBUTE = "class";

    /**
     * Constructor
     */
    public ListenerProcessor() {
        // No fixed node name is given; parse below selects nodes by the listener_ prefix instead.
        super(null);
    }


    public Object parse(Node node, Widget parent,
            WidgetParser parser) {
        String localNodeName = node.getNodeName();

        if (localNodeName.startsWith(LISTENER_PREFIX)
                && !localNodeName.equals(ScriptProcessor.SCRIPT_LISTENER)) {
            return process(node, parent, parser);
        }
        return null;
    }

    /**
     * Creates the listener described by the specified node and registers it on the parent
     * through its matching add...Listener method
     *
     * @param node metadata node
     * @param parent widget that will hold the listener
     * @return Boolean.TRUE on success, or <code>null</code> on failure
     */
    protected Object process(Node node, Widget parent, WidgetParser parser) {
        log.debug("--------------LISTENER_PREFIX-----------");
        Boolean result = Boolean.TRUE;
        // If the mapped name still carries the listener_ prefix it is stripped below; the
        // remainder must equal a parameter type's name exactly as Class.getName() returns it.
        String className = WidgetParser.getClassNameForAlias(node.getNodeName());
        String listenerClass = null;

        try {
            if (className.startsWith(LISTENER_PREFIX)) {
                className = className.substring(LISTENER_PREFIX.length());
            }
            NamedNodeMap nodeMap = node.getAttributes();
            for (int j = 0; j < nodeMap.getLength(); j++) {
                Node nameNode = nodeMap.item(j);
                String attribute = nameNode.getNodeName();
                String value = nameNode.getNodeValue();
                // Only the first class attribute is used; without one, nothing is created or
                // registered, yet process still returns Boolean.TRUE.
                if (LISTENER_CLASS_ATTRIBUTE.equals(attribute)) {
                    listenerClass = value;
                    break;
                }
            }
            if (listenerClass != null) {
                Object listener = Class.forName(listenerClass).newInstance();
                for (int j = 0; j < nodeMap.getLength(); j++) {
                    Node nameNode = nodeMap.item(j);
                    String attribute = nameNode.getNodeName();
                    String value = nameNode.getNodeValue();
                    if (!LISTENER_CLASS_ATTRIBUTE.equals(attribute)) {
                        log.debug("attribute: " + attribute + "=" + value + ";");
                        try {
                            // A failed property assignment is logged and the remaining attributes
                            // are still applied.
                            setProperty(listener, attribute, value);
                        } catch (Exception e) {
                            log.warn(e.toString());
                        }
                    }
                }
                // getMethods lists public methods, inherited ones included. The first one found
                // named add...Listener with exactly one parameter whose type name equals className
                // receives the listener, e.g. className "a.b.XListener" matches
                // addXListener(a.b.XListener). If none matches, the listener is dropped and TRUE
                // is still returned.
                Method[] methods = parent.getClass().getMethods();
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    String methodName = method.getName();
                    if (methodName.startsWith("add")
                            && methodName.endsWith("Listener")) {
                        Class[] types = method.getParameterTypes();
                        if (types != null && types.length == 1
                                && types[0].getName().equals(className)) {
                            method.invoke(parent, new Object[] { listener });
                            log.debug("listener: " + listener);
                            return result;
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.warn(e.toString());
            // Any failure, such as an unknown listener class or an exception thrown by the invoked
            // add method, yields null.
            result = null;
        }

        return result;
    }
}
