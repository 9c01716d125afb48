package kacang.services.indexing;

/**
 * A record of the services_index table. The path is relative to the index base directory.
 */
public class Index {
    private String indexId;
    private String name;
    private String path;

    public Index() {
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
