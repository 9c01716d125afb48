package kacang.peanut.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import kacang.util.Log;

import org.apache.commons.collections.SequencedHashMap;

/**
 * Options for a property, either parsed from a fixed "key=value;..." string or loaded from peanuts
 * of another type.
 */
public class PeanutPropertyOptions implements Serializable {
    public static final String SEPARATOR_OPTION = ";";
    public static final String SEPARATOR_VALUE = "=";

    private String options;
    private String type;
    private String query;
    private Object params;
    private String key;
    private String label;
    private String sort;
    private boolean desc;

    public PeanutPropertyOptions() {
    }

    /**
     * Construct PeanutPropertyOptions with pre-defined options string.
     *
     * Options is defined with key-value pair delimited by ";".
     * Eg "key1=value1;key2=value2"
     *
     * @param optionStr the pre-defined options
     */
    public PeanutPropertyOptions(String optionStr) {
        this.options = optionStr;
    }

    /**
     * Construct PeanutPropertyOptions whose options will be dynamically generated.
     *
     * It queries PeanutType to retrieve key and label fields for display options, sorted using 'sort' field.
     *
     * @param type PeanutType
     * @param query query string for peanut
     * @param params params parameter for peanut
     * @param label label field for display options
     * @param key key field for display options
     * @param sort sort field
     * @param desc descending order
     */
    public PeanutPropertyOptions(String type, String query, Object params, String key, String label, String sort, boolean desc) {
        this.type = type;
        this.query = query;
        this.params = params;
        this.key =key;
        this.label = label;
        this.sort = sort;
        this.desc = desc;
    }

    public Map getOptions() {
        // A fixed string takes precedence; otherwise the options are queried again on every call.
        if (options != null) {
            return getTokenizedOptions(options);
        }

        return getFindOptions(type, query, params, key, label, sort, desc);
    }

    /**
     * Parses the Options information for display of options.
     *
     * Parse them with format string to retrieve Options. Options is defines as key-value pair delimited by ";".
     * Eg "key1=value1;key2=value2"
     *
     * @param options Options information for display of options selection.
     * @return the map of options retrieved from tokenizing options.
     */
    protected Map getTokenizedOptions(String options) {
        // SequencedHashMap keeps options in the order written. A later duplicate key replaces the
        // earlier value.
        Map optionMap = new SequencedHashMap();
        StringTokenizer st = new StringTokenizer(options, SEPARATOR_OPTION);
        while (st.hasMoreTokens()) {
            String option = st.nextToken().trim();
            StringTokenizer optionParts = new StringTokenizer(option, SEPARATOR_VALUE);
            // Each entry needs both parts: "a" alone throws NoSuchElementException, and "a=b=c"
            // keeps only "b" as the value.
            String key = optionParts.nextToken().trim();
            String value = optionParts.nextToken().trim();

            optionMap.put(key, value);
        }

        return optionMap;
    }

    /**
     * Retrieves Peanut options information dynamically for display of options.
     *
     *
     * It queries PeanutType to retrieve key and label fields for display options, sorted using 'sort' field.
     *
     * @param type PeanutType
     * @param query query string for peanut
     * @param params params parameter for peanut
     * @param key key field for display options
     * @param label label field for display options
     * @param sort sort field
     * @param desc descending order
     * @return the map of options retrieved from Peanut.find()
     */
    protected Map getFindOptions(String type, String query, Object params, String key, String label, String sort, boolean desc) {
        Map optionMap = new SequencedHashMap();
        Collection list = null;

        try {
            Class clazz = Class.forName(type);
            Peanut peanut = (Peanut)clazz.newInstance();
            // Only the key and label properties are requested.
            list = peanut.find(query, params, new String[]{key, label}, sort, desc, 0, -1);

            Iterator i = list.iterator();
            while (i.hasNext()) {
                Peanut found = (Peanut)i.next();
                // Option text is "key - label", e.g. key 7 and label Red give "7 - Red".
                optionMap.put(found.get(key), found.get(key) + " - " + found.get(label));
            }
        } catch (Exception e) {
            Log.getLog(getClass()).error("Unable to retrieve options " + e.toString(), e);
        }

        return optionMap;
    }
}
