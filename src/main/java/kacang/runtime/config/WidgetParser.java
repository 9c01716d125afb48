package kacang.runtime.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kacang.ui.Widget;
import kacang.ui.WidgetManager;
import kacang.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses a configuration file to initialise a tree of widgets
 *
 */
public class WidgetParser implements ErrorHandler {
    /**
     * The document root element in the XML configuration file.
     */
    public static final String DOCUMENT_ROOT_ELEMENT = "config";
    /**
     * The name of the resource bundle which maps aliases to class name
     */
    public static final String RESOURCE_BUNDLE_ALIAS_MAPPING = "widget";

    /**
     * Initialisation parameter to turn on the document validation
     */
    public static final String INIT_PARAMETER_VALIDATE = "validating";

    /**
     * An array of NodeProcessors which process the XML tags in the widgets.xml file.
     */
    private static final NodeProcessor[] processors = {new ForwardProcessor(), new ValidatorProcessor(), new ListenerProcessor(), new ScriptProcessor(), new RequestScriptProcessor(), new WidgetProcessor()};
    /**
     * False unless set, so documents are parsed without DTD validation by default.
     */
    private boolean validating;

   /**
    * Logger associated with this class.
    */
   private static Log log = Log.getLog(WidgetParser.class);

    /**
     * Returns the current widget manager.
     * @return the current <CODE>Widget</CODE> manager.
     */
    public WidgetManager getWidgetManager() {
        // Always the shared manager; setWidgetManager does not change what is returned here.
        return WidgetManager.getWidgetManager();
    }

    /**
     * Does nothing. The default widget manager will be used.
     * @param widgetManager the widget manager
     */
    public void setWidgetManager(WidgetManager widgetManager) {
    }

    /**
     * Returns if this parser should validate the document as it is being parsed.
     * @return true if the parser should validate the document; false otherwise.
     */
    public boolean isValidating() {
        return validating;
    }

    /**
     * Sets if this parser should validate the document as it is being parsed.
     * @param validating if the parser should validate the document as it is being parsed; false otherwise.
     */
    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    /**
     * Parses an XML Document and returns an array of <code>Widget</code> objects
     * that are the root widgets for each tree of widgets.
     *
     * @param doc DOM Document
     * @return array of <code>Widget</code> objects
     */
    public Widget[] parseConfig(Document doc) {
        Collection widgetList = new ArrayList();

        try {
            Element element = doc.getDocumentElement();

            // Under a config root, each child element is a separate root widget. Any other root
            // element is itself the only root. Whitespace and comment children return null from
            // parseNode and are skipped.
            if (DOCUMENT_ROOT_ELEMENT.equals(element.getNodeName())) {
                NodeList nodeList = element.getChildNodes();

                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node child = nodeList.item(i);
                    Widget widget = parseNode(null, child);

                    if (widget != null) {
                        widgetList.add(widget);
                    }
                }
            } else {
                Widget widget = parseNode(null, element);

                if (widget != null) {
                    widgetList.add(widget);
                }
            }
        } catch (Exception e) {
            log.error(e.toString(), e);
            // Any failure aborts the whole parse and discards the roots built so far. Only the
            // message is carried into the RuntimeException.
            throw new RuntimeException(e.toString());
        }

        // An empty array is returned when no child yields a widget, for example when every
        // top-level tag is a validator or script tag.
        return (Widget[])widgetList.toArray(new Widget[0]);
    }

    /**
     * Parses an XML file and returns an array of <code>Widget</code> objects
     * that are the root widgets for each tree of widgets.
     *
     * @param configIn the XML configuration file
     * @return array of <code>Widget</code> objects
     */
    public Widget[] parseConfig(InputStream configIn) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringComments(true);
            // This has an effect only when the parser validates against a grammar. Otherwise
            // whitespace text nodes remain and are dropped by parseNode.
            dbf.setIgnoringElementContentWhitespace(true);
            dbf.setNamespaceAware(true);
            dbf.setValidating(isValidating());

            // do not resolve external general entities; skipped if the parser lacks the feature
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            } catch (ParserConfigurationException e) {
            }

            DocumentBuilder db = dbf.newDocumentBuilder();
            // This handler rethrows errors, so validation errors stop the parse instead of only
            // being reported.
            db.setErrorHandler(this);
            Document doc = db.parse(configIn);

            return parseConfig(doc);
        } catch (SAXException e) {
            // Parse errors are rethrown without logging, carrying only their message.
            throw new RuntimeException(e.getMessage());
        } catch (Exception e) {
            log.error(e.toString(), e);
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Parses a node in the document tree that starts with a root node.
     * @param parent The parent of the current node
     * @param node the root node of the current tree
     * @return A widget with its widget hierarchy initialised
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    protected Widget parseNode(Widget parent, Node node) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (Node.ELEMENT_NODE != node.getNodeType()) {
            return null;
        }

        Widget widget = null;
        String widgetType = node.getNodeName();
        log.debug("--- Start Processing " + widgetType + "---");
        log.debug("widgetType: " + widgetType);

        // This is used only for logging; WidgetProcessor looks the class name up again.
        String className = getClassNameForAlias(widgetType);
        log.debug("className: " + className);

        Object result = null;

        // The last processor is left out because its parse accepts every node. The remaining
        // processors are tried in array order, and the first non-null result wins, so
        // WidgetProcessor must stay last.
        for (int i = 0; i < processors.length - 1; i++) {
            result = processors[i].parse(node, parent, this);

            if (result != null) {
                break;
            }
        }

        // Only nodes that no processor consumed produce a widget. init() runs after that widget's
        // children have been parsed and initialised and its widget manager has been set.
        if (result == null) {
            widget = (Widget) processors[processors.length - 1].process(node, parent, this);

            if (widget != null) {
                widget.init();
            }
        }

        log.debug("--- End Processing " + widgetType + "---");

        return widget;
    }

    /**
     * Looks up the class name for the specified alias in the resource bundle.
     * @param alias the specified alias
     * @return the class name if not found in the resource bundle, the alias.
     */
    public static String getClassNameForAlias(String alias) {
        // Both a missing bundle and a missing key throw MissingResourceException. Either way the
        // alias itself is used as the class name, for example a tag written as a fully qualified
        // class name.
        String className = alias;

        try {
            ResourceBundle aliasBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_ALIAS_MAPPING);
            className = aliasBundle.getString(alias);
        } catch (MissingResourceException e) {
        }

        return className;
    }

    /**
     * Rethrows the parse error.
     * @param e The SAXParseException
     * @throws SAXException
     */
    public void error(SAXParseException e) throws SAXException {
        // Throwing here makes DocumentBuilder.parse fail on the first recoverable error, including
        // validation errors.
        throw e;
    }

    /**
     * Rethrows the fatal parse error.
     * @param e The SAXParseException
     * @throws SAXException
     */
    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }

    /**
     * Ignores the warning.
     * @param e The SAXParseException
     * @throws SAXException
     */
    public void warning(SAXParseException e) throws SAXException {
    }
}
