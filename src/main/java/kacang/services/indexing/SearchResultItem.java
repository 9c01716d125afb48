/*
 * Pairs one search hit's field-value map with its score; SearchResult reads both through its
 * index-based accessors.
 */
package kacang.services.indexing;

import java.util.Map;

public class SearchResultItem {
    private Map valueMap;
    /**
     * Left null until set; SearchResult.getScore unboxes it.
     */
    private Float score;
    
    /** Creates a new instance of SearchResultItem */
    public SearchResultItem() {
    }
    
    public void setValueMap(Map valueMap) {
        this.valueMap = valueMap;
    }
    public Map getValueMap() {
        return valueMap;
    }
    public void setScore(Float score) {
        this.score = score;
    }
    public Float getScore() {
        return score;
    }
    
}
