/*
 * Turns the XML datasource and application configuration files into live objects held by two
 * shared registries. processDataSources builds a Commons DBCP pool for each direct datasource
 * child via parseDataSource and registers it in DataSourceFactory under its id. processApplication
 * hands the document root to parseApplication. That method applies locale, content type, encoding
 * and message bundle to the Application instance, then walks the services, modules, properties and
 * menu-items sections, using parseModule to create each service or module class by reflection.
 * parseModule fetches a module's named datasource from DataSourceFactory, so datasources
 * registered earlier by processDataSources are visible to it. One DocumentBuilder from the
 * constructor serves every parse.
 */
package kacang.runtime.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kacang.Application;
import kacang.model.DataSourceDao;
import kacang.model.DataSourceFactory;
import kacang.services.Service;
import kacang.ui.menu.MenuItemObject;
import kacang.util.Log;

import org.apache.commons.dbcp.BasicDataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>Parses the datasource and application configuration files</p>
 */
public class ConfigParser {

    /**
     * Per-entry failures further down are logged here and skipped rather than thrown.
     */
    Log log = Log.getLog(getClass());
    /**
     * A fresh JAXP factory per parser; the constructor configures it before creating db, because a
     * builder takes the factory settings in force when newDocumentBuilder is called.
     */
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    /**
     * Shared by every parse call on this instance. If creation in the constructor fails it stays
     * null, and the later db.parse calls then fail inside their try blocks and surface as
     * ConfigException.
     */
    DocumentBuilder db;

    public ConfigParser() {
        // Comments are dropped while parsing, so a comment node can never be the first child read
        // by the value helpers below.
        dbf.setIgnoringComments(true);
        // Whitespace-only text nodes can still appear among element children; every loop below
        // selects children by node name, so such #text nodes never match and are passed over.
        dbf.setIgnoringElementContentWhitespace(true);
        // do not resolve external entities or DTDs
        try {
            // All three features sit in one try: if the parser rejects one, the ones after it are
            // not attempted, but the builder is still created below.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This feature name belongs to the Apache Xerces parser; other JAXP implementations
            // may reject it with ParserConfigurationException.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            log.warn("Error disabling external entities: "+e.toString());
        }
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            log.error("Error creating document builder", e);
        }
    }

    /**
     * Parse the given input stream for the datasources
     * @param configIn the configuration file
     */
    public void processDataSources(InputStream configIn) throws ConfigException {
        // The null check sits inside the try, so its ConfigException is caught below and re-thrown
        // as a new ConfigException whose message is the old one's toString(), e.g.
        // "kacang.runtime.config.ConfigException: Datasource configuration file unavailable".
        try {
            log.debug("Datasource initialization commencing");

            //check for config file
            if (configIn==null) {
                throw new ConfigException("Datasource configuration file unavailable");
            }

            //load the file
            log.debug("Loading XML configuration file");
            // A malformed document throws here and aborts the whole file before the loop, so no
            // datasource from it is registered.
            Document doc = db.parse(configIn);
            Node root = doc.getDocumentElement();

            log.debug("Processing datasources");

            // Only direct children of the root are examined; datasource elements nested deeper are
            // not seen.
            NodeList nl = root.getChildNodes();
            DataSourceFactory factory = DataSourceFactory.getInstance();

            for (int c=0; c<nl.getLength(); c++) {
                //parse all nodes named datasources
                if (nl.item(c).getNodeName().equals("datasource")) {
                    // Each datasource gets its own try, so one bad entry, for example one without
                    // an id, is logged and skipped while the remaining entries are still
                    // registered.
                    try {
                        DataSource dataSource = parseDataSource(nl.item(c));
                        // parseDataSource has already rejected a missing id, so this lookup yields
                        // the id attribute's value used as the registration key.
                        String dataSourceId = getNodeAttribute((nl.item(c)), "id");
                        // add datasource
                        factory.addDataSource(dataSourceId, dataSource);
                        log.debug("DataSource "+dataSourceId+" created");
                    }
                    catch (Exception de) {
                        log.error("Error creating datasource: "+de.toString());
                    }
                }
            }
            log.debug("Datasource initialization complete");
        }
        catch (Exception e) {
            log.error("Error processing datasources: "+e.toString(), e);
            throw new ConfigException(e.toString());
        }
    }

    /**
     * Parse the application.xml and initialize it
     * @param configIn the configuration file
     * @throws ConfigException thrown if there is an error parsing the configuration
     */
    public void processApplication(InputStream configIn) throws ConfigException {
        // As in processDataSources, every failure, including the null-stream check, is rewrapped
        // into a fresh ConfigException carrying the original toString().
        try {
            log.debug("kacang-config initialization commencing");

            //check for config file
            if (configIn==null) {
                throw new ConfigException("kacang-config configuration file unavailable");
            }

            //load the file
            log.debug("Loading XML configuration file");
            // A parse error aborts the file before parseApplication runs, so nothing from this
            // file is applied.
            Document doc = db.parse(configIn);
            Element root = doc.getDocumentElement();

            log.debug("Processing Application");

            //parse the application
            Application application = parseApplication(root);
            // The object parseApplication filled came from Application.getInstance(); it is stored
            // back as the instance here.
            Application.setInstance(application);
            log.debug("kacang-config initialization complete");
        }
        catch (Exception e) {
            log.error("Error processing application: "+e.toString(), e);
            throw new ConfigException(e.toString());
        }
    }

    /**
     * Creates a new data source, using DBCP package
     *
     * @param dataSourceNode the document node containing the datasource
     * @return the new DataSource object
     * @throws ConfigException throw if there is an error parsing the data source
     */
    public DataSource parseDataSource(Node dataSourceNode) throws ConfigException {
        // Each value stays null unless its element is present. For the optional settings a null
        // means the DBCP setter is never called and its default remains, while driver, url and
        // user are passed on even when null.
        String driver = null;
        String url = null;
        String user = null;
        String password = null;
        String maxConnections = null;
        String validationQuery = null;
        String testOnBorrow = null;
        String testOnReturn = null;
        String testWhileIdle = null;

        NamedNodeMap nnm = dataSourceNode.getAttributes();

        // The id is only checked for presence here; processDataSources reads its value separately
        // for registration.
        Node childNode = nnm.getNamedItem("id");
        if (childNode==null) throw new ConfigException("Datasource ID missing");

        NodeList nl = dataSourceNode.getChildNodes();

        // Children with other names, including whitespace text nodes, fall through every branch. A
        // repeated element overwrites the earlier value, so the last url element in the node wins.
        for (int c=0; c<nl.getLength(); c++) {
            childNode = nl.item(c);
            if (childNode.getNodeName().equals("driver")) {
                // getFirstChildValue returns the first child's raw value, so <driver>abc</driver>
                // yields "abc", an empty <driver/> yields null, and surrounding spaces are kept.
                driver = getFirstChildValue(childNode);
            }
            else if (childNode.getNodeName().equals("url")) {
                url = getFirstChildValue(childNode);
            }
            else if (childNode.getNodeName().equals("user")) {
                user = getFirstChildValue(childNode);
            }
            else if (childNode.getNodeName().equals("password")) {
                password = getFirstChildValue(childNode);
            }
            else if (childNode.getNodeName().equals("max-connections")) {
                maxConnections = getFirstChildValue(childNode);
            }
            else if (childNode.getNodeName().equals("validation-query")) {
                validationQuery = getFirstChildValue(childNode);
            }
            else if (childNode.getNodeName().equals("test-on-borrow")) {
                testOnBorrow = getFirstChildValue(childNode);
            }
            else if (childNode.getNodeName().equals("test-on-return")) {
                testOnReturn = getFirstChildValue(childNode);
            }
            else if (childNode.getNodeName().equals("test-while-idle")) {
                testWhileIdle = getFirstChildValue(childNode);
            }
        }

        // All settings below are applied before the pool is used, since BasicDataSource only
        // creates its pool on the first getConnection.
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setDriverClassName(driver);
        dataSource.setUrl(url);
        dataSource.setUsername(user);

        // A missing password element becomes an empty string, whereas a missing user stays null.
        if (password==null) {
            password="";
        }
        dataSource.setPassword(password);

        if (maxConnections!=null) {
            // Values are parsed as written: "10" allows 10 active connections, while " 10 " or
            // "ten" throws NumberFormatException, which is swallowed and leaves the DBCP default
            // in place.
            try {
                dataSource.setMaxActive(Integer.parseInt(maxConnections));
            }
            catch (Exception e) {
                //do nothing
            }
        }

        if (validationQuery!=null) {
            dataSource.setValidationQuery(validationQuery);
        }

        // Boolean.valueOf is true only for "true" in any letter case; "yes", "1" or " true" with a
        // space all give false, which is then set explicitly instead of keeping the default.
        if (testOnBorrow!=null) {
            dataSource.setTestOnBorrow(Boolean.valueOf(testOnBorrow).booleanValue());
        }

        if (testOnReturn!=null) {
            dataSource.setTestOnReturn(Boolean.valueOf(testOnReturn).booleanValue());
        }

        if (testWhileIdle!=null) {
            dataSource.setTestWhileIdle(Boolean.valueOf(testWhileIdle).booleanValue());
        }

        return dataSource;
    }

    /**
     * Parses the applications, creates the services/modules found in the configuration file and assigns the properties
     * @param applicationNode the document node to parse
     * @return the Application object described in the document node
     * @throws kacang.runtime.config.ConfigException thrown if there is a problem parsing the configuration
     */
    public Application parseApplication(Node applicationNode) throws ConfigException {
        // Only direct children of the application root are walked by the section loop further
        // down.
        NodeList nl = applicationNode.getChildNodes();
        Node childNode;
        kacang.model.Module module = null;
        Service service = null;
        Collection moduleList = new ArrayList();
        Collection serviceList = new ArrayList();

        // Each of these is null when its element or attribute is missing; an absent locale element
        // makes getNodeChild return null, and getNodeAttribute passes that null through.
        String contentType = getNodeChildFirstChildValue(applicationNode, "content-type");
        String characterEncoding = getNodeChildFirstChildValue(applicationNode, "character-encoding");
        String language = getNodeAttribute(getNodeChild(applicationNode, "locale"), "language");
        String country = getNodeAttribute(getNodeChild(applicationNode, "locale"), "country");

        // parse the resource bundle for messages
        String resourceBundle = getNodeChildFirstChildValue(applicationNode, "resource-bundle");

        // Both attributes are needed: language="ms" without country falls back to the JVM default
        // locale.
        Locale locale = (language!=null && country!=null)?(new Locale(language, country)):Locale.getDefault();

        Application application = Application.getInstance();

        if (locale!=null) {
            application.setLocale(locale);
            // Changes the default locale for the whole JVM, not only this application; parseModule
            // later loads module bundles with application.getLocale().
            Locale.setDefault(locale);
        }

        if (contentType!=null) {
            application.setContentType(contentType);
        }

        if (characterEncoding!=null) {
            application.setCharacterEncoding(characterEncoding);
        }

        if (resourceBundle!=null) {
            try {
                // On MissingResourceException neither setter runs, so the application keeps
                // whatever bundle and bundle name it already had.
                ResourceBundle bundle = ResourceBundle.getBundle(resourceBundle, locale);
                application.setResourceBundle(bundle);
                application.setResourceBundleName(resourceBundle);
                log.debug("Application using resource bundle "+resourceBundle);
            }
            catch (MissingResourceException me) {
                log.warn("Resource bundle "+resourceBundle+ " missing or could not be loaded");
            }
        }

        log.debug("Processing services, modules, properties, permissions");
        // Sections are handled in document order, so a modules section placed before services is
        // processed first; unknown section names are ignored.
        for (int c=0; c<nl.getLength(); c++) {
            childNode = nl.item(c);
            if ("services".equals(childNode.getNodeName())) {
                NodeList childNodes = childNode.getChildNodes();
                for (int j=0; j<childNodes.getLength(); j++) {
                    if ("service".equals(childNodes.item(j).getNodeName())) {
                        try {
                            // Services are built with parseModule and cast; a class that is not a
                            // Service throws ClassCastException, which the catch below logs before
                            // the next service is tried.
                            service = (Service) parseModule(childNodes.item(j));
                            // Duplicates are detected by class: if a service of the same class is
                            // already in the map, for example from an earlier config file, the new
                            // instance is dropped. parseModule has already recorded its
                            // permissions and menu entries by then.
                            if (application.getServiceMap().get(service.getClass())==null) {
                                application.addService(service); //add service to application
                                serviceList.add(service);
                            }
                        }
                        catch (Exception e) {
                            log.error("Error processing service: "+e.toString(), e);
                        }
                    }
                }
            } // modules
            else if ("modules".equals(childNode.getNodeName())) {
                NodeList childNodes = childNode.getChildNodes();
                for (int j=0; j<childNodes.getLength(); j++) {
                    if ("module".equals(childNodes.item(j).getNodeName())) {
                        try {
                            module = parseModule(childNodes.item(j));
                            // Same class-based duplicate rule as for services, with the same side
                            // effects of parseModule already applied.
                            if (application.getModuleMap().get(module.getClass())==null) {
                                application.addModule(module); //add module to application
                                moduleList.add(module);
                            }
                        }
                        catch (Exception e) {
                            log.error("Error processing module: "+e.toString(), e);
                        }
                    }
                }
            } // properties
            else if (childNode.getNodeName().equals("properties")) {
                NodeList childNodes = childNode.getChildNodes();
                for (int j=0; j<childNodes.getLength(); j++) {
                    String property;
                    String value;

                    if ("property".equals(childNodes.item(j).getNodeName())) {
                        property = getNodeChildFirstChildValue(childNodes.item(j), "name");
                        value = getNodeChildFirstChildValue(childNodes.item(j), "value");
                        // First definition wins: a property already set, for example by an
                        // earlier-parsed file, is not overwritten. A property without a name is
                        // skipped, and one without a value is stored as an empty string.
                        if (property!=null && application.getProperty(property)==null) {
                            if (value==null) {
                                value = "";
                            }
                            application.setProperty(property, value);
                        }
                    }
                }
            } //menus perimpunan
            else if (childNode.getNodeName().equals("menu-items")){
                if (childNode.getNodeName()!=null){
                    NodeList menuItems = childNode.getChildNodes();

                    for (int i=0; i<menuItems.getLength(); i++) {
                        Node menuItem = menuItems.item(i);

                        if ("menu".equals(menuItem.getNodeName())) {
                            String title = getNodeChildFirstChildValue(menuItem,"title");
                            String link = getNodeChildFirstChildValue(menuItem,"link");
                            String icon = getNodeChildFirstChildValue(menuItem,"icon");
                            String permission = getNodeChildFirstChildValue(menuItem,"permission");
                            MenuItemObject menu = new MenuItemObject();
                            // Empty strings are treated like missing elements, so each
                            // MenuItemObject setter is called only for a non-empty value.
                            if(title!=null && !title.equals("")){
                                menu.setTitle(title);
                            }
                            if(link!=null && !link.equals("")){
                                menu.setLink(link);
                            }
                            if(icon!=null && !icon.equals("")){
                                menu.setIcon(icon);
                            }
                            if(permission!=null && !permission.equals("")){
                                menu.setPermission(permission);
                            }
                            // The menu is passed to the application together with its title, which
                            // is null when the title element is absent.
                            application.setApplicationMenu(title,menu);
                        }
                    }
                }
            }
        }
        return application;
    }

    /**
     * Parses a module configuration
     * @param moduleNode the configuration node to parse
     * @return the new Module
     * @throws kacang.runtime.config.ConfigException thrown if the module could not be created
     */
    public kacang.model.Module parseModule(Node moduleNode) throws ConfigException {

        // Collects the text of every direct permission child; the list is stored on the
        // application under the module's class name.
        ArrayList permissions = new ArrayList();
        try {
            String moduleClass = getNodeAttribute(moduleNode, "class");
            String moduleDao = getNodeChildFirstChildValue(moduleNode, "dao-class");
            String moduleBundle = getNodeChildFirstChildValue(moduleNode, "resource-bundle");
            String moduleDataSource = getNodeChildFirstChildValue(moduleNode, "datasource");

            // parse permissions
            NodeList list = moduleNode.getChildNodes();
            for (int i=0; i<list.getLength(); i++) {
                Node node = list.item(i);
                if ("permission".equals(node.getNodeName())) {
                    // An empty <permission/> has no first child, so this throws
                    // NullPointerException and the whole module fails through the catch at the
                    // end.
                    permissions.add(node.getFirstChild().getNodeValue());
                }
            }
            Application application = Application.getInstance();
            // Permissions and menu entries are recorded before the class is loaded, so they stay
            // on the application even when instantiation below fails.
            application.setPermissionsMap(moduleClass, permissions);

            // process application menu
            Node menu = getNodeChild(moduleNode, "menu");
            if (menu!=null) {
                NodeList menuItems = menu.getChildNodes();
                for (int i=0; i<menuItems.getLength(); i++) {
                    Node menuItem = menuItems.item(i);
                    if ("menu-item".equals(menuItem.getNodeName())) {
                        // The order element must hold an integer: a missing or non-numeric order
                        // makes parseInt throw and aborts the whole module.
                        application.setApplicationMenu(Integer.parseInt(getNodeChildFirstChildValue(menuItem, "order")),
                                         getNodeChildFirstChildValue(menuItem, "url"));
                    }
                }
            }

            // create instance of the module
            log.debug("Creating module "+moduleClass);
            // Needs a loadable class with an accessible no-argument constructor; a missing class
            // attribute makes Class.forName(null) throw.
            Class moduleClazz = Class.forName(moduleClass);
            kacang.model.Module module = (kacang.model.Module) moduleClazz.newInstance();

            // add specified dao executor to the module object if present
            if (moduleDao!=null) {
                Class daoClazz = Class.forName(moduleDao);
                kacang.model.Dao dao = (kacang.model.Dao)daoClazz.newInstance();

                // if dao uses datasource, pass in the datasource
                if (moduleDataSource!=null) {
                    // The datasource is looked up by name in the factory that processDataSources
                    // fills, but is injected only when the DAO is a DataSourceDao; other DAO types
                    // never receive it.
                    DataSource ds = DataSourceFactory.getInstance().getDataSource(moduleDataSource);
                    if (dao instanceof DataSourceDao) {
                        ((DataSourceDao)dao).setDataSource(ds);
                    }
                }

                module.setDao(dao);
                log.debug("Using dao "+moduleDao);
            }

            // setup resource bundle
            if (moduleBundle!=null) {
                // A missing bundle leaves this null, so the module ends up with no bundle, the
                // same as when it has no resource-bundle element.
                ResourceBundle bundle = null;
                try {
                    bundle = ResourceBundle.getBundle(moduleBundle, application.getLocale());
                    log.debug("Module "+moduleClass+" using resource bundle "+moduleBundle);
                    // TODO: force encoding here?
                }
                catch (MissingResourceException me) {
                    log.warn("Resource bundle "+moduleBundle+" for module "+moduleClass+
                        " missing or could not be loaded");
                }
                module.setResourceBundle(bundle);
            }
            else {
                log.debug("Module "+moduleClass+" does not have a resource bundle");
                module.setResourceBundle(null);
            }
            return module;
        }
        catch (Exception e) {
            log.error("Error parsing module: "+e.toString(), e);
            throw new ConfigException(e.toString());
        }

    }

    /**
     * Convenience method for retrieving an attribute value
     * @param node the node
     * @param attribute the attribute name
     * @return the attribute value, or <code>null</code> if not found
     */
    public String getNodeAttribute(Node node, String attribute) {
        // Returns null for a null node and for nodes without attributes; DOM gives a null
        // attribute map for any non-element node such as text.
        if (node==null) {
            return null;
        }
        NamedNodeMap nnm = node.getAttributes();
        if (nnm==null) {
            return null;
        }
        Node childNode = nnm.getNamedItem(attribute);
        return ((childNode!=null)?(childNode.getNodeValue()):null);
    }

    /**
     * Retrieves the first child of the given node, then return its value
     * @param node the node
     * @param childName the child node name
     * @return the value of the first child of the named child node, or <code>null</code> if not found
     */
    public String getNodeChildFirstChildValue(Node node, String childName) {
        if (node==null) {
            return null;
        }
        NodeList nl = node.getChildNodes();
        if (nl==null) {
            return null;
        }

        // Only the first child with the matching name is used, and only that child's first node:
        // <name>abc</name> gives "abc", while <name/> gives null even if a later name sibling
        // holds text.
        for (int c=0; c<nl.getLength(); c++) {
            Node childNode = nl.item(c);
            if (childNode.getNodeName().equals(childName)) {
                Node child = childNode.getFirstChild();
                return ((child!=null)?(child.getNodeValue()):null);
            }
        }
        return null;
    }

    /**
     * Gets the first child node with the given name
     * @param node the parent node
     * @param childName the child node name
     * @return the child node, or <code>null</code> if not found
     */
    public Node getNodeChild(Node node, String childName) {
        if (node==null) {
            return null;
        }
        NodeList nl = node.getChildNodes();
        if (nl==null) {
            return null;
        }

        // Searches direct children only and stops at the first match, so later same-named siblings
        // are never returned.
        for (int c=0; c<nl.getLength(); c++) {
            Node childNode = nl.item(c);
            if (childNode.getNodeName().equals(childName)) {
                return childNode;
            }
        }
        return null;
    }

    /**
     * Gets the value of the first child of child node
     * @param node the child node
     * @return the node value of the first child, or <code>null</code> if not found
     * @throws ConfigException thrown if there is an error parsing the first child
     */
    public String getFirstChildValue(Node node) throws ConfigException {
        if (node==null) {
            return null;
        }
        // The result is the first child's raw, untrimmed node value; if that first child is an
        // element, DOM gives null.
        Node child = node.getFirstChild();
        return ((child!=null)?(child.getNodeValue()):null);
    }

}
