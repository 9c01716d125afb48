package kacang.runtime.config;

import java.lang.reflect.Method;

import kacang.stdui.event.ScriptActionEventListener;
import kacang.ui.EventListener;
import kacang.ui.Widget;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>ScriptProcessor</code> processes the &lt;listener_script&gt; tag and register
 * this listener as an EventListener to the parent widget.
 *
 */
public class ScriptProcessor extends NodeProcessor {
    /**
     * <code>&lt;listener_script&gt;</code> node name
     */
    public static final String SCRIPT_LISTENER = "listener_script";

    /**
     * Creates an instance
     */
    public ScriptProcessor() {
        super(SCRIPT_LISTENER);
    }

    /**
     * Parses the given node
     * @param node the node
     * @param parent the parent widget
     * @param parser the widget parser
     * @return Boolean true
     */
    protected Object process(Node node, Widget parent, WidgetParser parser) {
        log.debug("-------------SCRIPT_LISTENER-------------");
        // TRUE consumes the node even when no addEventListener(EventListener) is found on the
        // parent; the built listener is then dropped.
        Boolean result = Boolean.TRUE;

        try {
            StringBuffer script = new StringBuffer();
            // process script children
            NodeList nodeList = node.getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node childNode = nodeList.item(i);
                short childNodeType = childNode.getNodeType();

                // Only text and CDATA children make up the script, concatenated in order with
                // nothing between them; nested elements are skipped.
                if (childNodeType == Node.TEXT_NODE) {
                    script.append(childNode.getNodeValue());
                } else if (childNodeType == Node.CDATA_SECTION_NODE) {
                    script.append(childNode.getNodeValue());
                }
            }

            // create the script listener
            ScriptActionEventListener scriptListener = new ScriptActionEventListener();
            scriptListener.setScript(script.toString());
            scriptListener.setWidgetManager(parser.getWidgetManager());

            // add listener to parent
            Method[] methods = parent.getClass().getMethods();

            // The parent's public methods are scanned reflectively, so the widget class needs no
            // common interface. The single parameter must be named exactly EventListener;
            // overloads taking subtypes are ignored.
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                String methodName = method.getName();

                if (methodName.equals("addEventListener")) {
                    Class[] types = method.getParameterTypes();

                    if (types != null && types.length == 1 && types[0].getName().equals(EventListener.class.getName())) {
                        method.invoke(parent, new Object[] {scriptListener});
                        log.debug("listener: " + scriptListener);
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            log.warn(e.toString());
            // With null, WidgetParser.parseNode keeps trying processors and may end up building a
            // widget from this tag. This also happens when parent is null, because getClass() on
            // it throws.
            result = null;
        }

        return result;
    }
}
