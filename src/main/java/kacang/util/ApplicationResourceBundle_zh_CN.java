package kacang.util;

/**
 * Application resource bundle for the "zh_CN" locale.
 *
 */
public class ApplicationResourceBundle_zh_CN extends ApplicationResourceBundle {

    @Override
    public String getLocaleString() {
        return "zh_CN";
    }
    
}
