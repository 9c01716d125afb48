package kacang.runtime.config;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import kacang.Application;
import kacang.model.Module;
import kacang.services.Service;
import kacang.util.Log;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.DateConverter;

/**
 * <p>The configuration, initialized by the Servlet. The servlet should firstly call init() to initialize the
 * configuration.</p>
 */
public class Configuration {

    /**
     * Prefix for files used for the datasources configuration
     */
    public static String DATASOURCE_CONFIG_PREFIX = "kacang-datasources";

    /**
     * Suffix for files used for the datasources configuration
     */
    public static String DATASOURCE_CONFIG_SUFFIX = ".xml";

    /**
     * Prefix for files used for the application configurations
     */
    public static String APPLICATION_CONFIG_PREFIX = "kacang-config";

    /**
     * Suffix for files used for the application configurations
     */
    public static String APPLICATION_CONFIG_SUFFIX = ".xml";

    /**
     * Real path of the servlet context root
     */
    private static String contextRealPath;

    public static String getContextRealPath() {
        return contextRealPath;
    }

    public static void setContextRealPath(String contextRealPath) {
        Configuration.contextRealPath = contextRealPath;
    }

    /**
     * Initializes the whole configuration given the path to the configuration files.
     *
     *@param configPath Path to the configuration files.
     *@return The number of files that was loaded.
     *@throws ConfigException thrown if the directory is missing or a datasource file fails
     */
    public static int init(String configPath) throws ConfigException {
        // Registered on every call. With a null default, a value that cannot be converted to a
        // Date becomes null instead of raising an error.
        globalInit();

        int fileCount = 0;

        Log log = Log.getLog(Configuration.class);
        ConfigParser parser = new ConfigParser();

        log.info("===== Initializing configuration " + new Date()
                + " =====");

        // load config directory
        File configDir = new File(configPath);

        if (configDir.exists() && configDir.isDirectory()) {

            log.debug("Configuration Path: " + configDir.getAbsolutePath());

            // load datasources first
            File[] fileArray = configDir.listFiles();

            for (int i = 0; i < fileArray.length; i++) {
                File file = fileArray[i];

                // if file has datasource config prefix, and xml extension, load it
                if (file.getName().toLowerCase().startsWith(
                        DATASOURCE_CONFIG_PREFIX)
                        && file.getName().toLowerCase().endsWith(
                                DATASOURCE_CONFIG_SUFFIX)) {
                    fileCount++;

                    log.debug("--- Processing " + file.getName() + " ---");

                    // process file contents
                    try {
                        parser.processDataSources(new FileInputStream(file));
                    } catch (Exception e) {
                        log.fatal("Datasource Initializion Error", e);
                        // Throwing here means no application files are read at all.
                        throw new ConfigException(e.toString());
                    }

                    log.debug("--- Finished " + file.getName() + " ---\n");
                }
            }

            // load application config
            // re-get the list of files to put them in an array first
            fileArray = configDir.listFiles();

            // sort them according to name
            // special sort: converts '-' to '_' for sorting purposes as
            //               the character '-' is sorted before 'a' and too many
            //               conf files use the '-' naming convention
            Comparator comparator = new Comparator() {
                // The sort order matters because the first definition of a service, module or
                // property wins. Example: kacang-config.xml sorts before kacang-config-a.xml,
                // because '.' is lower than '_'. With a plain '-' it would sort after, since '-'
                // is lower than '.'. The comparison is case-sensitive, unlike the prefix match.
                public int compare(Object o1, Object o2) {
                    String file1 = ((File)o1).getName().replace('-', '_');
                    String file2 = ((File)o2).getName().replace('-', '_');
                    return file1.compareTo(file2);
                }
            };
            Arrays.sort(fileArray, comparator);

            for (int i = 0; i < fileArray.length; i++) {
                File file = fileArray[i];

                // if file has app config prefix, and xml extension, load it
                if (file.getName().toLowerCase().startsWith(
                        APPLICATION_CONFIG_PREFIX)
                        && file.getName().toLowerCase().endsWith(
                                APPLICATION_CONFIG_SUFFIX)) {
                    fileCount++;

                    log.debug("--- Processing " + file.getName() + " ---");

                    // process file contents
                    try {
                        log.debug("Processing "+file.getName());
                        parser.processApplication(new FileInputStream(file));
                    } catch (Exception e) {
                        log.error("Error processing "+file.getName(), e);
                    }

                    log.debug("--- Finished " + file.getName() + " ---\n");
                }
            }

            // initialize the DAO and then each service and module of the application
            Application application = Application.getInstance();
            Collection serviceList = application.getServiceMap().values();
            Iterator serviceIterator = serviceList.iterator();
            while (serviceIterator.hasNext()) {
                Service service = (Service) serviceIterator.next();
                log.debug("--- Initializing service "+
                  service.getClass().getName()+" ---");

                // The DAO is initialized before its owner. A DAO failure is logged only at debug
                // level, and the service's init still runs.
                try {
                    if (service.getDao() != null)
                        service.getDao().init();
                } catch (Exception de) {
                    log.debug("Error initializing DAO for service " +
                        service.getClass().getName() + ": " + de.toString());
                }
                try {
                    service.init();
                } catch (Exception de) {
                    log.error("Error initializing service " +
                        service.getClass().getName() + ": " + de.toString());
                }

                log.debug("--- Finished service "+
                  service.getClass().getName()+" ---\n");
            }

            // Modules are initialized only after every service, in the iteration order of the
            // module map.
            Collection moduleList = application.getModuleMap().values();
            Iterator moduleIterator = moduleList.iterator();
            while(moduleIterator.hasNext()) {
                Module module = (Module)moduleIterator.next();
                log.debug("--- Initializing module "+
                  module.getClass().getName()+" ---");

                try {
                    if (module.getDao()!=null) {
                        module.getDao().init();
                    }
                }
                catch (Exception de) {
                    log.debug("Error initializing DAO for module "+
                        module.getClass().getName()+": "+de.toString());
                }
                try {
                    module.init();
                }
                catch (Exception de) {
                    log.error("Error initializing module "+
                        module.getClass().getName()+": "+de.toString());
                }

                log.debug("--- Finished module "+
                  module.getClass().getName()+" ---\n");
            }
            log.info("===== Initializion Complete " + new Date() +
                " =====");
        } else {
            log.fatal("Configuration Directory " + configPath
                    + " does not exist or is not a directory");
            throw new ConfigException("Configuration Directory "
                    + configPath + " does not exist or is not a directory");
        }

        return fileCount;
    }

    /***
     * Registers all global static initialization here.
     *
     */
    private static void globalInit(){
        ConvertUtils.register(new DateConverter(null), Date.class);
    }
}
