package kacang.util;

/**
 * Application resource bundle for the "sv" locale.
 *
 */
public class ApplicationResourceBundle_sv extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "sv";
    }
    
}
