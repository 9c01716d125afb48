package kacang.util;

/**
 * Application resource bundle for the "es" locale.
 *
 */
public class ApplicationResourceBundle_es extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "es";
    }
    
}
