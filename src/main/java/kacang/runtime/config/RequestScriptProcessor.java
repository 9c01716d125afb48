package kacang.runtime.config;

import java.lang.reflect.Method;

import kacang.stdui.event.ScriptRequestEventListener;
import kacang.ui.RequestEventListener;
import kacang.ui.Widget;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>RequestScriptProcessor</code> processes the &lt;request_script&gt; tag and
 * register this as an RequestListener to the parent widget.
 *
 */
public class RequestScriptProcessor extends NodeProcessor {
    /**
     * <code>&lt;request_script&gt;</code> node name
     */
    public static final String REQUEST_SCRIPT = "request_script";

    /**
     * Creates an instance
     */
    public RequestScriptProcessor() {
        super(REQUEST_SCRIPT);
    }

    /**
     * Parses the given node.
     * @param node the node
     * @param parent the parent widget
     * @param parser the widget parser
     * @return Boolean true
     */
    protected Object process(Node node, Widget parent, WidgetParser parser) {
        log.debug("-------------REQUEST_SCRIPT-------------");
        // TRUE marks the node as consumed, so WidgetParser tries no further processors. It is also
        // returned when the parent has no matching method and the listener is not registered.
        Boolean result = Boolean.TRUE;

        try {
            StringBuffer script = new StringBuffer();

            // process script children
            NodeList nodeList = node.getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node childNode = nodeList.item(i);
                short childNodeType = childNode.getNodeType();

                // Text and CDATA children are joined in document order with no separator. Element
                // and comment children are not part of the script.
                if (childNodeType == Node.TEXT_NODE) {
                    script.append(childNode.getNodeValue());
                } else if (childNodeType == Node.CDATA_SECTION_NODE) {
                    script.append(childNode.getNodeValue());
                }
            }

            // create the script listener
            ScriptRequestEventListener scriptListener = new ScriptRequestEventListener();
            scriptListener.setScript(script.toString());
            scriptListener.setWidgetManager(parser.getWidgetManager());

            // add listener to parent
            Method[] methods = parent.getClass().getMethods();

            // The parent is searched by reflection, so any widget class with a public
            // addRequestListener taking exactly one RequestEventListener accepts the script. The
            // parameter type is matched by class name, and the first match found wins.
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                String methodName = method.getName();

                if (methodName.equals("addRequestListener")) {
                    Class[] types = method.getParameterTypes();

                    if (types != null && types.length == 1 && types[0].getName().equals(RequestEventListener.class.getName())) {
                        method.invoke(parent, new Object[] {scriptListener});
                        log.debug("request script: " + scriptListener);
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            log.warn(e.toString());
            // A null result sends the node on to the remaining processors and finally to
            // WidgetProcessor. This also happens for a top-level node, whose null parent makes
            // getClass() throw.
            result = null;
        }

        return result;
    }
}
