package kacang.util;

/**
 * Application resource bundle for the "it" locale.
 *
 */
public class ApplicationResourceBundle_it extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "it";
    }
    
}
