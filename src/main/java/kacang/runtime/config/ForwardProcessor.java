package kacang.runtime.config;

import kacang.ui.Forward;
import kacang.ui.Widget;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Processor for metadata "forward" nodes
 */
public class ForwardProcessor extends NodeProcessor {
    /** Metadata node identifier */
    public static final String FORWARD = "forward";

    /**
     * Constructor
     */
    public ForwardProcessor() {
        super(FORWARD);
    }

    /**
     * Constructs a Forward from the attributes of the specified node and adds it to the parent
     *
     * @param node metadata node
     * @param parent widget that will hold the forward
     * @return Boolean.TRUE on success, or <code>null</code> on failure
     */
    public Object process(Node node, Widget parent, WidgetParser parser) {
        log.debug("-------------FORWARD-------------");
        Boolean result = Boolean.TRUE;

        try {
            Forward forward = new Forward();
            NamedNodeMap nodeMap = node.getAttributes();
            for (int j=0; j<nodeMap.getLength(); j++) {
                Node nameNode = nodeMap.item(j);
                String attribute = nameNode.getNodeName();
                String value = nameNode.getNodeValue();
                try {
                    setProperty(forward, attribute, value);
                } catch (Exception e) {
                    log.warn(e.toString());
                }
            }
            parent.addForward(forward);
        } catch (Exception e) {
            log.warn(e.toString());
            result = null;
        }

        return result;
    }
}
