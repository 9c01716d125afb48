/*
 * Formats a table cell by looking its value up in the supplied map and returning the string stored
 * under that key.
 */
package kacang.stdui;

import java.util.Map;

public class TableStringFormat implements TableFormat {
    Map valueMap;

    public TableStringFormat(Map valueMap) {
        this.valueMap = valueMap;
    }

    public String format(Object value) {
        // Returns null when the map has no entry for the value, and throws ClassCastException when
        // the entry is not a String.
        return (String) valueMap.get(value);
    }
}
