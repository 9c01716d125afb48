package kacang.util;

/**
 * Application resource bundle for the "fr" locale.
 *
 */
public class ApplicationResourceBundle_fr extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "fr";
    }

}
