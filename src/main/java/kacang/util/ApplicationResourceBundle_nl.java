package kacang.util;

/**
 * Application resource bundle for the "nl" locale.
 *
 */
public class ApplicationResourceBundle_nl extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "nl";
    }
    
}
