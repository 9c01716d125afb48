package kacang.util;

/**
 * Application resource bundle for the "en_US" locale, which uses the "en" locale string.
 *
 */
public class ApplicationResourceBundle_en_US extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "en";
    }
    
}
