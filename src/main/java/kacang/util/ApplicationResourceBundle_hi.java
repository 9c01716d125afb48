package kacang.util;

/**
 * Application resource bundle for the "hi" locale.
 *
 */
public class ApplicationResourceBundle_hi extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "hi";
    }
    
}
