package kacang.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import kacang.Application;

/**
 * The application's resource bundle. The messages of a locale are read from
 * getLanguagePath()/&lt;getLocaleString()&gt;/messages.properties; the ApplicationResourceBundle_xx
 * classes name the folder of each locale, and this base reads "en".
 */
public class ApplicationResourceBundle extends ResourceBundle {
    public static final String MESSAGES_FILE = "messages.properties";

    private Properties messages;

    /**
     * The folder holding one sub-folder of messages per locale: WEB-INF/language under the
     * context root.
     */
    public static String getLanguagePath() {
        return Application.getInstance().getApplicationRealPath() + File.separator + "WEB-INF" + File.separator + "language";
    }

    /**
     * Reads "xx", "xx_YY" and "xx-YY"; a blank string gives defaultLocale.
     */
    public static Locale parseLocale(String localeStr, Locale defaultLocale) {
        if (localeStr == null || localeStr.trim().length() == 0) {
            return defaultLocale;
        }
        String[] parts = localeStr.trim().replace('-', '_').split("_");
        return (parts.length > 1) ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public String getLocaleString() {
        return "en";
    }

    protected synchronized Properties getMessages() {
        if (messages == null) {
            messages = new Properties();
            File file = new File(getLanguagePath() + File.separator + getLocaleString(), MESSAGES_FILE);
            if (file.exists()) {
                try {
                    InputStream in = new FileInputStream(file);
                    try {
                        messages.load(new InputStreamReader(in, "UTF-8"));
                    }
                    finally {
                        in.close();
                    }
                }
                catch (Exception e) {
                    Log.getLog(getClass()).error("Unable to read " + file, e);
                }
            }
        }
        return messages;
    }

    protected Object handleGetObject(String key) {
        return getMessages().getProperty(key);
    }

    public Enumeration getKeys() {
        Set keys = new HashSet(getMessages().keySet());
        if (parent != null) {
            keys.addAll(Collections.list(parent.getKeys()));
        }
        return Collections.enumeration(keys);
    }
}
