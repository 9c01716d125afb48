package kacang.util;

/**
 * Application resource bundle for the "en" locale.
 *
 */
public class ApplicationResourceBundle_en extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "en";
    }
    
}
