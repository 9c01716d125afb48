/*
 * Persists Peanut objects by having a PeanutInspector build SQL from the object's metadata, then
 * running it through the inherited DataSourceDao methods or, in the overloads taking a Connection,
 * through JdbcUtil on the caller's connection. Inserts generate a UUID when the id is null; update
 * and delete pass the condition id=#id# with the peanut as the parameter source. Loading is a find
 * on id that returns the first row, and count reads a total column from a single-row map. find and
 * count instantiate the requested class so the inspector can read its metadata.
 */
package kacang.peanut.model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;

import kacang.model.DaoException;
import kacang.model.DataObjectNotFoundException;
import kacang.model.DataSourceDao;
import kacang.util.JdbcUtil;
import kacang.util.UuidGenerator;

public class PeanutDao extends DataSourceDao {

    /**
     * A new inspector is created on every call, so no state is shared between calls.
     */
    public PeanutInspector getInspector() {
        return new PeanutInspector();
    }

    /**
     * init and destroy run table DDL built for the peanut, with no parameters.
     */
    public void init(Peanut peanut) throws DaoException {
        String sql;
        PeanutInspector inspector = getInspector();

        sql = inspector.getSqlCreate(peanut);

        super.update(sql, null);
    }

    public void destroy(Peanut peanut) throws DaoException {
        String sql;
        PeanutInspector inspector = getInspector();

        sql = inspector.getSqlDrop(peanut);

        super.update(sql, null);
    }

    public Peanut create(Peanut peanut) throws DaoException {
        String sql;

        // An id supplied by the caller is kept; only a null id gets a generated UUID, set on the
        // same object that is returned.
        if (peanut.getId() == null) {
            UuidGenerator uuid = UuidGenerator.getInstance();
            peanut.setId(uuid.getUuid());
        }

        PeanutInspector inspector = getInspector();
        sql = inspector.getSqlInsert(peanut);

        super.update(sql, peanut);

        return peanut;
    }

    public int update(Peanut peanut) throws DaoException {
        String sql;

        PeanutInspector inspector = getInspector();
        sql = inspector.getSqlUpdate(peanut, "id=#id#");

        return super.update(sql, peanut);
    }

    public int delete(Peanut peanut) throws DaoException {
        String sql;

        PeanutInspector inspector = getInspector();
        sql = inspector.getSqlDelete(peanut, "id=#id#");

        return super.update(sql, peanut);
    }

    public Peanut load(Class clazz, Object key) throws DataObjectNotFoundException, DaoException {
        // If several rows share the key, the first one in the returned collection wins; an empty
        // result becomes DataObjectNotFoundException.
        Collection list = find(clazz, "id=?", new Object[]{key}, null, null, false, 0, -1);

        if (list.size() == 0) {
            throw new DataObjectNotFoundException();
        }

        return (Peanut) list.iterator().next();
    }

    public Collection find(Class clazz, String query, Object params, String[] properties, String sort, boolean desc, int start, int rows) throws DaoException {
        Collection list = null;

        try {
            String sql;
            PeanutInspector inspector = getInspector();
            // The instance supplies property metadata for the SELECT, so the class needs an
            // accessible no-argument constructor, and constructing it needs the PeanutModule.
            // Every failure here, DaoException included, is rethrown as RuntimeException carrying
            // only the message.
            Peanut peanut = (Peanut) clazz.newInstance();

            sql = inspector.getSqlSelect(peanut, properties, query, sort, desc);

            list = super.select(sql, clazz, params, start, rows);
        } catch (Exception e) {
            throw new RuntimeException("find(): " + e.toString());
        }

        return list;
    }

    public int count(Class clazz, String query, Object params) throws DaoException {
        int count = 0;

        try {
            String sql;
            PeanutInspector inspector = getInspector();
            Peanut peanut = (Peanut) clazz.newInstance();

            sql = inspector.getSqlSelectCount(peanut, query);

            // At most one row is fetched as a HashMap, and the count SQL must produce a total
            // column: a row {total=7} gives 7. An empty result makes next() throw, which surfaces
            // as RuntimeException.
            Collection list = super.select(sql, HashMap.class, params, 0, 1);
            HashMap map = (HashMap) list.iterator().next();
            count = Integer.parseInt(map.get("total").toString());
        } catch (Exception e) {
            throw new RuntimeException("count(): " + e.toString());
        }

        return count;
    }

    /**
     * The Connection overloads repeat the methods above on the caller's connection, so several
     * calls can share one connection, and they let SQLException through.
     */
    public Peanut create(Connection con, Peanut peanut) throws DaoException, SQLException {
        String sql;

        if (peanut.getId() == null) {
            UuidGenerator uuid = UuidGenerator.getInstance();
            peanut.setId(uuid.getUuid());
        }

        PeanutInspector inspector = getInspector();
        sql = inspector.getSqlInsert(peanut);

        JdbcUtil.getInstance().update(con, sql, peanut);

        return peanut;
    }

    public int update(Connection con, Peanut peanut) throws DaoException, SQLException {
        String sql;

        PeanutInspector inspector = getInspector();
        sql = inspector.getSqlUpdate(peanut, "id=#id#");

        return JdbcUtil.getInstance().update(con, sql, peanut);
    }

    public int delete(Connection con, Peanut peanut) throws DaoException, SQLException {
        String sql;

        PeanutInspector inspector = getInspector();
        sql = inspector.getSqlDelete(peanut, "id=#id#");

        return JdbcUtil.getInstance().update(con, sql, peanut);
    }

    public Peanut load(Connection con, Class clazz, Object key) throws DataObjectNotFoundException, DaoException {
        // Same lookup as the other load, but it goes through the Connection find, so the query
        // runs on the caller's connection.
        Collection list = find(con, clazz, "id=?", new Object[]{key}, null, null, false, 0, -1);

        if (list.size() == 0) {
            throw new DataObjectNotFoundException();
        }

        return (Peanut) list.iterator().next();
    }

    public Collection find(Connection con, Class clazz, String query, Object params, String[] properties, String sort, boolean desc, int start, int rows) throws DaoException {
        Collection list = null;

        try {
            String sql;
            PeanutInspector inspector = getInspector();
            Peanut peanut = (Peanut) clazz.newInstance();

            sql = inspector.getSqlSelect(peanut, properties, query, sort, desc);

            list = JdbcUtil.getInstance().select(con, sql, clazz, params, start, rows);
        } catch (Exception e) {
            throw new RuntimeException("find(): " + e.toString());
        }

        return list;
    }

    public int count(Connection con, Class clazz, String query, Object params) throws DaoException {
        int count = 0;

        try {
            String sql;
            PeanutInspector inspector = getInspector();
            Peanut peanut = (Peanut) clazz.newInstance();

            sql = inspector.getSqlSelectCount(peanut, query);

            // Same single-row total read as count above, run on the caller's connection.
            Collection list = JdbcUtil.getInstance().select(con, sql, HashMap.class, params, 0, 1);
            HashMap map = (HashMap) list.iterator().next();
            count = Integer.parseInt(map.get("total").toString());
        } catch (Exception e) {
            throw new RuntimeException("count(): " + e.toString());
        }

        return count;
    }
}
