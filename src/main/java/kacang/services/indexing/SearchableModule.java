package kacang.services.indexing;

import java.util.Date;

/**
 * Interface for searchable modules.
 *
 */
public interface SearchableModule {
    /**
     * Shared property names; none is read anywhere in this interface.
     */
    public static final String SEARCH_PROPERTY_MODULE_CLASS = "moduleClass";
    public static final String SEARCH_PROPERTY_OBJECT_CLASS = "objectClass";
    /**
     * Same text as the untokenized "key" field IndexingThread stores from each Indexable id, so it
     * matches ids exactly.
     */
    public static final String SEARCH_PROPERTY_KEY = "key";
    public static final String SEARCH_PROPERTY_TITLE = "title";
    public static final String SEARCH_PROPERTY_DESCRIPTION = "description";
    /**
     * IndexingThread writes Date properties as yyyyMMdd text, so the text sorts in the same order
     * as the dates.
     */
    public static final String SEARCH_PROPERTY_DATE = "date";
    
    /**
     * Performs a search using the search query.
     *
     * @param query search query
     * @param startIndex start index
     * @param maxResult max results
     * @param sortField comma delimited list of properties to sort
     * @return search result
     * @throws QueryException when a query exception occurs
     */
    public SearchResult search(String query, int startIndex, int maxResult, String sortField) throws QueryException;

    /**
     * Performs a full text search using the search query.
     *
     * @param query search query
     * @param startIndex start index
     * @param maxResult max results
     * @param sortField comma delimited list of properties to sort
     * @return search result
     * @throws QueryException when a query exception occurs
     */
    public SearchResult searchFullText(String query, int startIndex, int maxResult, String sortField) throws QueryException;

    /**
     * Performs a search using the search query between the specified dates.
     *
     * @param query search query
     * @param startIndex start index
     * @param maxResult max results
     * @param sortField comma delimited list of properties to sort
     * @param startDate search date from
     * @param endDate search date to
     * @return search result
     * @throws QueryException when a query exception occurs
     */
    public SearchResult search(String query, int startIndex, int maxResult, String sortField, 
            Date startDate, Date endDate) throws QueryException;

    /**
     * Performs a full text search using the search query between the specified dates.
     *
     * @param query search query
     * @param startIndex start index
     * @param maxResult max results
     * @param sortField comma delimited list of properties to sort
     * @param startDate search date from
     * @param endDate search date to
     * @return search result
     * @throws QueryException when a query exception occurs
     */
    public SearchResult searchFullText(String query, int startIndex, int maxResult, String sortField, 
            Date startDate, Date endDate) throws QueryException;
    
    /**
     * Checks whether search is supported.
     *
     * @return if search is supported
     */
    public boolean isSearchSupported();
    
    /**
     * Checks if full text search is supported.
     *
     * @return if full text search is supported
     */
    public boolean isFullTextSearchSupported();
}
