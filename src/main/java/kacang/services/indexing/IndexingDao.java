/*
 * Stores index records in the services_index table and maps its rows to Index objects. Update
 * statements fill #name# placeholders from the properties of the bean passed in, while selects
 * bind positional ? arguments from an array. Each single-row load returns the first match, or null
 * when nothing matches.
 */
package kacang.services.indexing;

import java.util.Collection;

import kacang.model.DaoException;
import kacang.model.DataSourceDao;

public class IndexingDao extends DataSourceDao {
    /**
     * No placeholders appear here, so no bean is passed. indexId is the primary key, capped at 35
     * characters, and name is UNIQUE, so inserting a second index with an existing name fails.
     */
    public void init() throws DaoException {
        String query = "CREATE TABLE services_index(indexId VARCHAR(35) NOT NULL, " +
                       "name VARCHAR(255) NOT NULL UNIQUE, path VARCHAR(255)," +
                       " PRIMARY KEY(indexId))";
        super.update(query, null);
    }

    public int insertIndex(Index index) throws DaoException {
        String query = "INSERT INTO services_index(indexId, name, path) " +
                       "VALUES(#indexId#, #name#, #path#)";
        return super.update(query, index);
    }

    /**
     * IndexingService reads a returned count of 0 as "no such row yet" and inserts instead.
     */
    public int updateIndex(Index index) throws DaoException {
        String query = "UPDATE services_index SET name=#name#, path=#path# WHERE indexId=#indexId#";
        return super.update(query, index);
    }

    public Index loadIndexWithId(String indexId) throws DaoException {
        Object[] args = { indexId };
        // indexId is the primary key, so at most one row can match.
        Collection list = super.select("SELECT indexId, name, path FROM services_index WHERE indexId=?", Index.class, args, 0, -1);
        if (list.size() == 0)
            return null;
        else
            return (Index) list.iterator().next();
    }

    public Index loadIndexWithName(String name) throws DaoException {
        Object[] args = { name };
        // name carries a UNIQUE constraint, so at most one row can match.
        Collection list = super.select("SELECT indexId, name, path FROM services_index WHERE name=?", Index.class, args, 0, -1);
        if (list.size() == 0)
            return null;
        else
            return (Index) list.iterator().next();
    }

    /**
     * condition and sortBy are pasted into the SQL text and only parameters are bound. The caller
     * must therefore pass a complete SQL condition and ordering expression, such as "1=1" and
     * "name".
     */
    public Collection loadIndexes(String condition, Object[] parameters, String sortBy, int start, int maxResults) throws DaoException {
        String query = "SELECT indexId, name, path FROM services_index";

        return super.select(query + " WHERE " + condition + " ORDER BY " + sortBy, Index.class, parameters, start, maxResults);
    }

    /**
     * A throwaway Index holding only the id supplies the #indexId# placeholder. The returned count
     * is 0 when no row had that id.
     */
    public int deleteIndex(String indexId) throws DaoException {
        Index index = new Index();
        index.setIndexId(indexId);
        String query = "DELETE FROM services_index WHERE indexId=#indexId#";
        return super.update(query, index);
    }


}
