package kacang.services.indexing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One page of search hits; totalSize can carry the full hit count across all pages.
 */
public class SearchResult {
    
    /**
     * Returned as is by getSearchResultItems, so changes made by the caller affect this result.
     */
    private List resultList = new ArrayList();
    private int totalSize;
    
    
    /**
     * Adds a search result item
     * @param searchResultItem
     */
    public void add(SearchResultItem searchResultItem) {
        resultList.add(searchResultItem);
    }
    
    /**
     * Returns the search result item for a specific index
     * @param i index
     * @return search result item at index i
     */
    public SearchResultItem getSearchResultItem(int i) {
        // Throws IndexOutOfBoundsException outside 0 to size() - 1; the accessors below share
        // this.
        return (SearchResultItem)resultList.get(i);
    }
    
    /**
     * Returns all search items in this search result
     * @return list of search result items
     */
    public List getSearchResultItems() {
        return resultList;
    }
    
    /**
     * Returns the value map for a specific index
     * @param i index
     * @return value map at index i
     */
    public Map getValueMap(int i) {
        return getSearchResultItem(i).getValueMap();
    }
    
    /**
     * Gets a string from an index with a key
     * @param i index in search result
     * @param key key to retrieve value
     * @return string value
     */
    public String get(int i, String key) {
        // Map values must be Strings or the cast throws ClassCastException.
        return (String)getValueMap(i).get(key);
    }
    
    /**
     * Returns the score for result i
     * @param i index
     * @return float indicating score
     */
    public float getScore(int i) {
        // Unboxes the item's Float score, so an item whose score was never set throws here.
        return getSearchResultItem(i).getScore().floatValue();
    }
    
    /**
     * Returns the set of keys for result i
     * @param i index
     * @return set of keys
     */
    public Set keySet(int i) {
        return getValueMap(i).keySet();
    }

    /**
     * Returns the collection of values for result i
     * @param i index
     * @return collection of values
     */
    public Collection values(int i) {
        return getValueMap(i).values();
    }
    
    /**
     * Returns the size of this search result
     * @return size
     */
    public int size() {
        return resultList.size();
    }
    
    public String toString(int i) {
        StringBuffer sb = new StringBuffer();
        // Needs at least one key. With keys title and date it yields "Search result 0 scored 0.5.
        // Keys=title,date".
        sb.append("Search result ").append(i).append(" scored ").append(getScore(i)).append(". Keys=");
        Iterator j = keySet(i).iterator();
        sb.append((String)j.next());
        while (j.hasNext()) {
            sb.append(",").append((String)j.next());
        }
        return sb.toString();
    }
    

    public int getTotalSize() {
        // Zero means not set: a page of 10 items with no total reports 10.
        return totalSize!=0 ? totalSize : size();
    }
    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
