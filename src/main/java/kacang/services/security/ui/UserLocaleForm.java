/*
 * Lets the logged-in user pick a preferred language and saves it as the user's "locale" property
 * through the SecurityService. init builds a two-column form with a language select box and update
 * and cancel buttons. The inner select box fills its options from the subdirectories of the
 * application's language path, and on each request it preselects the locale already stored for the
 * user. On submit, onValidate reads the first selected option, reloads the user, saves it and
 * forwards to "success"; if anything throws, it forwards to "error".
 */
package kacang.services.security.ui;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kacang.Application;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.stdui.Button;
import kacang.stdui.Form;
import kacang.stdui.Label;
import kacang.stdui.Panel;
import kacang.stdui.SelectBox;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.ApplicationResourceBundle;
import kacang.util.Log;

import org.apache.commons.collections.SequencedHashMap;

public class UserLocaleForm extends Form {
    /**
     * Forward names returned by onValidate, one for a saved locale and one for any failure.
     */
    public static final String FORWARD_SUCCESS = "success";
    public static final String FORWARD_ERROR = "error";

    /**
     * Static, so the inner LocaleSelectBox logs through the same logger as the form.
     */
    static Log log = Log.getLog(UserLocaleForm.class);

    SelectBox localeBox;
    Button submit;
    Button cancel;

    public UserLocaleForm() {
    }

    public UserLocaleForm(String name) {
        super(name);
    }

    /**
     * Override init function
     */
    public void init() {
        Application app = Application.getInstance();
        // Two columns pair each label with its widget: "Language" sits beside the select box, then
        // an empty label puts the button panel under the select box.
        setColumns(2);
        setMethod("POST");
        // The inner subclass is used so that the options come from the language directories and
        // the stored locale is preselected.
        localeBox = new LocaleSelectBox("localeBox");
        submit = new Button("submit", app.getMessage("general.label.update", "Update"));
        cancel = new Button("cancel_form_action", app.getMessage("general.label.cancel", "Cancel"));
        addChild(new Label("l1", app.getMessage("general.label.language", "Language")));
        addChild(localeBox);
        addChild(new Label("l2", ""));
        Panel buttonPanel = new Panel("buttonPanel");
        buttonPanel.addChild(submit);
        buttonPanel.addChild(cancel);
        addChild(buttonPanel);
    }

    /**
     * Override validate to save the selected locale for the current user
     *
     * @param evt
     */
    public Forward onValidate(Event evt) {
        try {
            String selectedLocale = null;
            // Only the first selected key is used. With no selection, selectedLocale stays null
            // and null is written to the user's property.
            Map selectedMap = localeBox.getSelectedOptions();
            if (selectedMap != null && selectedMap.size() > 0) {
                selectedLocale = (String) selectedMap.keySet().iterator().next();
            }

            User user = getWidgetManager().getUser();
            Application app = Application.getInstance();
            SecurityService service = (SecurityService) app.getService(SecurityService.class);
            // Reloads the user from the service, so the update starts from the stored record
            // rather than the instance held by the widget manager.
            user = service.getUser(user.getId());
            user.setProperty("locale", selectedLocale);
            service.updateUser(user);

            return new Forward(FORWARD_SUCCESS);
        } catch (Exception e) {
            log.error("Unable to save user locale", e);
        }

        return new Forward(FORWARD_ERROR);
    }

    /**
     * Language codes that get a fixed label instead of the JVM display name. getOptionMap checks
     * these before it tests the available locales.
     */
    public static String[][] customLocaleNames = {
            {"my", "Malay"},
            {"id", "Indonesian"},
    };

    /**
     * Declared after customLocaleNames because field initializers run in text order. The static
     * block below runs after both and copies each code/name pair into this map, e.g. "my" maps to
     * "Malay".
     */
    public static Map customLocales = new HashMap();

    static {
        for (int i = 0; i < customLocaleNames.length; i++) {
            customLocales.put(customLocaleNames[i][0], customLocaleNames[i][1]);
        }
    }

    /**
     * Select box whose options are the language directories found on disk.
     */
    public class LocaleSelectBox extends SelectBox {

        public LocaleSelectBox() {
        }

        public LocaleSelectBox(String name) {
            super(name);
        }

        /**
         * Select the locale currently stored for the user.
         *
         */
        public void onRequest(Event evt) {

            // retrieve locale used by user
            User user = getWidgetManager().getUser();
            // If reloading fails, the error is logged and the widget manager's user is used as it
            // is, so its locale property may not match the stored one.
            try {
                Application app = Application.getInstance();
                SecurityService service = (SecurityService) app.getService(SecurityService.class);
                user = service.getUser(user.getId());
            } catch (Exception e) {
                log.error("Error retrieving user from security service", e);
            }

            // select user locale
            String localeStr = (String) user.getProperty("locale");
            // The stored property, which is null if it was never set, chooses the preselected
            // option.
            setSelectedOption(localeStr);
        }

        /**
         * Build the list of options from the directories found in the language path.
         */
        public Map getOptionMap() {

            //using a sequenced HashMap so the order is not lost
            Map languageMap = new SequencedHashMap();
            // Placeholder option with an empty key. SequencedHashMap keeps insertion order, so
            // this entry always comes first.
            languageMap.put("", Application.getInstance().getMessage("security.label.pleaseSelect"));

            //read language path
            String languagePath = ApplicationResourceBundle.getLanguagePath();
            File languageDir = new File(languagePath);
            // A missing directory is only logged. listFiles then returns null, and the method
            // returns just the placeholder.
            if (!languageDir.exists() || !languageDir.isDirectory()) {
                log.error("Language Directory " + languagePath + " does not exist or is not a directory");
            }
            log.debug("Language Path: " + languageDir.getAbsolutePath());
            File[] fileArray = languageDir.listFiles();
            if (fileArray == null) {
                return languageMap;
            }
            // Reading '-' as '_' sorts both spellings together: "zh-TW" and "zh_CN" compare as
            // "zh_TW" and "zh_CN", so zh_CN comes first.
            Comparator comparator = new Comparator() {
                public int compare(Object first, Object second) {
                    // compare names with '-' treated as '_'
                    String file0 = ((File) first).getName().replace('-', '_');
                    String file1 = ((File) second).getName().replace('-', '_');
                    return file0.compareTo(file1);
                }
            };
            Arrays.sort(fileArray, comparator);

            // Locales the JVM supports. A directory whose parsed locale is not among them, and
            // that has no custom name, is left out of the options.
            Collection availableLocales = Arrays.asList(Locale.getAvailableLocales());
            Locale appLocale = Application.getInstance().getLocale();

            //add resources to map
            for (int i = 0; i < fileArray.length; i++) {
                File file = fileArray[i];
                // Plain files in the language path are skipped; only directories count as
                // languages.
                if (file.isDirectory()) {
                    String localeStr = file.getName();

                    Locale locale = ApplicationResourceBundle.parseLocale(localeStr, appLocale);
                    // A custom name wins over the JVM display name, so "my" shows as "Malay" even
                    // when the JVM knows that locale.
                    if (customLocales.containsKey(localeStr)) {
                        languageMap.put(localeStr, customLocales.get(localeStr));
                    }
                    else if (availableLocales.contains(locale)) {
                        // getDisplayName renders the name in the JVM default locale, not in the
                        // locale being listed.
                        languageMap.put(localeStr, locale.getDisplayName());
                    }
                }
            }
            return languageMap;
        }
    }


}
