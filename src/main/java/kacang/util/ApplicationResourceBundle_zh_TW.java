package kacang.util;

/**
 * Application resource bundle for the "zh_TW" locale.
 *
 */
public class ApplicationResourceBundle_zh_TW extends ApplicationResourceBundle {
    
    @Override
    public String getLocaleString() {
        return "zh_TW";
    }
}
