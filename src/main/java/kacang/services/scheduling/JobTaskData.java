package kacang.services.scheduling;

import java.util.HashMap;
import java.util.Map;

/**
 * Data handed to a job task, copied to and from the Quartz JobDataMap. Keys are Strings; values
 * must be Serializable when a persistent job store is used.
 */
public class JobTaskData extends HashMap {

    public JobTaskData() {
        super();
    }

    /**
     * Creates a copy of the given map.
     */
    public JobTaskData(Map map) {
        super(map);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return (String) get(key);
    }

    /**
     * True for Boolean.TRUE or the String "true" or "1"; false otherwise, including when absent.
     */
    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        return "true".equals(value) || "1".equals(value);
    }
}
