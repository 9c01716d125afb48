package kacang.util;

/**
 * Application resource bundle for the "my" locale.
 *
 */
public class ApplicationResourceBundle_my extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "my";
    }
    
}
