/*
 * Declares what an indexable item exposes: id, name, text content, and an indexable flag.
 */
package kacang.services.indexing;

public interface Indexable {
    public String getId();
    public String getName();
    public String getIndexableContent();
    public boolean isIndexable();
}
