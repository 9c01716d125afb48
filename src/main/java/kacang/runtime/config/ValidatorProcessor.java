package kacang.runtime.config;

import kacang.stdui.validator.ValidatorScript;
import kacang.ui.Widget;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>ValidatorProcessor</code> processes the &lt;validator_script&gt; tag.
 *
 */
public class ValidatorProcessor extends NodeProcessor {
    /**
     * <code>&lt;validator_script&gt;</code> node name
     */
    public static final String SCRIPT_VALIDATOR = "validator_script";

    /**
     * Creates an instance
     */
    public ValidatorProcessor() {
        super(SCRIPT_VALIDATOR);
    }

    /**
     * Parses the specified node.
     * @param node the node
     * @param parent the parent widget
     * @param parser the widget parser
     * @return an object
     */
    protected Object process(Node node, Widget parent, WidgetParser parser) {
        log.debug("-------------SCRIPT_VALIDATOR-------------");

        StringBuffer script = new StringBuffer();
        // process script children
        NodeList nodeList = node.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node childNode = nodeList.item(i);
            short childNodeType = childNode.getNodeType();

            // Only text and CDATA children form the validator script; comments and nested
            // elements are skipped here.
            if (childNodeType == Node.TEXT_NODE) {
                script.append(childNode.getNodeValue());
            } else if (childNodeType == Node.CDATA_SECTION_NODE) {
                script.append(childNode.getNodeValue());
            }
        }

        // create the script validator
        ValidatorScript scriptValidator = new ValidatorScript();
        scriptValidator.setScript(script.toString());
        scriptValidator.setWidgetManager(parser.getWidgetManager());

        // process attributes
        NamedNodeMap nodeMap = node.getAttributes();

        // Each attribute becomes a bean property of the validator. A failing attribute is logged
        // and skipped, and the remaining attributes are still applied.
        for (int j = 0; j < nodeMap.getLength(); j++) {
            Node nameNode = nodeMap.item(j);
            String attribute = nameNode.getNodeName();
            String value = nameNode.getNodeValue();
            log.debug("attribute: " + attribute + "=" + value + ";");

            try {
                setProperty(scriptValidator, attribute, value);
            } catch (Exception e) {
                log.warn(e.toString());
            }
        }

        // A validator with no parent widget is built but attached nowhere. TRUE is still returned,
        // so the tag is never treated as a widget.
        if (parent != null) {
            parent.addChild(scriptValidator);
        }

        return Boolean.TRUE;
    }
}
