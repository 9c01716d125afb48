package kacang.model;

/**
 * Base interface for DAO Object that uses DataSource
 */
public interface Dao {

    /**
     * Initialize this Dao.
     *
     * <p>All Dao class must call this method just after instantiating the Dao Object. The
     * init() method should be implemented in subclass to do initialization of the DAO Object.
     * 
     * @throws DaoException
     */
    public void init() throws DaoException;
}
