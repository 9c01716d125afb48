/*
 * Creates the user, group, membership and permission tables on init, and seeds a first
 * administrator when no user exists. The other methods run SQL through DataSourceDao: inserts and
 * updates name bean properties with #name# markers, while selects append a DaoQuery's statement
 * after a fixed WHERE clause and bind the query's array of values. All counts go through
 * selectCount, which reads the intCount column of the single returned row. Deleting a group also
 * clears its memberships and its permissions.
 */
package kacang.services.security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kacang.Application;
import kacang.model.DaoException;
import kacang.model.DaoQuery;
import kacang.model.DataSourceDao;
import kacang.model.operator.OperatorEquals;
import kacang.util.Encryption;
import kacang.util.JdbcUtil;
import kacang.util.UuidGenerator;

/**
 * Provides persistence for users, groups, group memberships and the permissions held by users and
 * groups.
 */
public class SecurityDao extends DataSourceDao
{
    /**
     * Used both as the seeded administrator's username and as the plain text that is encrypted
     * into its initial password.
     */
    public static final String ADMIN_USERNAME = "admin";
    /**
     * Name given to the seeded group that receives every permission the configuration declares.
     */
    public static final String ADMIN_GROUP = "Administrators";

    /**
     * Shared by insertUser and both user selects, so a column added to security_user must also be
     * added to the INSERT markers and to the UPDATE SET list.
     */
    private static final String USER_COLUMNS = "id, username, password, weakpass, email1, firstName, lastName, " +
        "address, postcode, city, state, country, telOffice, telHome, telMobile, fax, locale, active";

    /**
     * The tables are created before the user count is taken, because selectUserCount reads
     * security_user.
     */
    public void init() throws DaoException
    {
        // The tables are kept across starts, so the seed below runs only on an empty database.
        super.update("CREATE TABLE IF NOT EXISTS security_user(id VARCHAR(250) NOT NULL, username VARCHAR(250) NOT NULL, " +
            "password VARCHAR(250), weakpass VARCHAR(250), email1 VARCHAR(250), firstName VARCHAR(250), " +
            "lastName VARCHAR(250), address VARCHAR(250), postcode VARCHAR(250), city VARCHAR(250), state VARCHAR(250), " +
            "country VARCHAR(250), telOffice VARCHAR(250), telHome VARCHAR(250), telMobile VARCHAR(250), fax VARCHAR(250), " +
            "locale VARCHAR(250), active CHAR(1), PRIMARY KEY(id))", null);
        super.update("CREATE TABLE IF NOT EXISTS security_group(id VARCHAR(250) NOT NULL, groupName VARCHAR(250) NOT NULL, " +
            "description VARCHAR(250), active CHAR(1), PRIMARY KEY(id))", null);
        // The composite key allows a user to be in a group only once, so insertUserGroup fails for
        // a pair that is already stored.
        super.update("CREATE TABLE IF NOT EXISTS security_user_group(userId VARCHAR(250) NOT NULL, " +
            "groupId VARCHAR(250) NOT NULL, PRIMARY KEY(userId, groupId))", null);
        // This table has no primary key, and moduleId and objectId may be null; the seed stores a
        // null objectId for each grant.
        super.update("CREATE TABLE IF NOT EXISTS security_principal_permission(principalId VARCHAR(250) NOT NULL, " +
            "moduleId VARCHAR(250), permissionId VARCHAR(250) NOT NULL, objectId VARCHAR(250))", null);

        // A zero user count is the only test, so when groups already exist without any users, the
        // seed adds another Administrators group beside them.
        if (selectUserCount(new DaoQuery()) == 0) {
            seed();
        }
    }

    /**
     * Adds the default group, and an active administrator in a group holding every permission
     * that the configuration declares.
     */
    protected void seed() throws DaoException
    {
        Application application = Application.getInstance();
        UuidGenerator generator = UuidGenerator.getInstance();

        // Without the services.security.default-group property no default group is created; when
        // it is created, it gets no members here.
        String defaultGroup = application.getProperty("services.security.default-group");
        if (defaultGroup != null) {
            Group group = new Group();
            group.setId(generator.getUuid());
            group.setGroupName(defaultGroup);
            group.setProperty("active", DefaultPrincipal.STATE_ACTIVE);
            insertGroup(group);
        }

        // Each seeded group and user gets a fresh UUID, so the ids differ on every newly seeded
        // database.
        Group adminGroup = new Group();
        adminGroup.setId(generator.getUuid());
        adminGroup.setGroupName(ADMIN_GROUP);
        adminGroup.setProperty("active", DefaultPrincipal.STATE_ACTIVE);
        insertGroup(adminGroup);

        // Keys are module ids, each mapped to a Collection of permission ids; one row is inserted
        // per pair. For example, two modules with three permissions each give six rows for the
        // admin group.
        Map permissions = application.getPermissionsMap();
        for (Iterator i = permissions.keySet().iterator(); i.hasNext();) {
            String moduleId = (String) i.next();
            for (Iterator j = ((Collection) permissions.get(moduleId)).iterator(); j.hasNext();) {
                insertPermission(new PrincipalPermission(adminGroup.getId(), moduleId, (String) j.next(), null));
            }
        }

        // The user is created after its group and that group's grants, and the membership is
        // written last, once both ids exist.
        User admin = new User();
        admin.setId(generator.getUuid());
        admin.setUsername(ADMIN_USERNAME);
        // The initial password is the encrypted form of "admin", which is the same text as the
        // username.
        admin.setPassword(new Encryption().encrypt(ADMIN_USERNAME));
        // firstName and active are kept in the property map, and insertUser reads them from there
        // through its markers.
        admin.setProperty("firstName", "Administrator");
        admin.setProperty("active", DefaultPrincipal.STATE_ACTIVE);
        insertUser(admin);
        insertUserGroup(admin.getId(), adminGroup.getId());
    }

    public void insertUser(User user) throws DaoException
    {
        // The #name# markers are read from the user's bean properties, then from its property map.
        super.update("INSERT INTO security_user(" + USER_COLUMNS + ") VALUES(#id#, #username#, #password#, " +
            "#weakpass#, #email1#, #firstName#, #lastName#, #address#, #postcode#, #city#, #state#, #country#, " +
            "#telOffice#, #telHome#, #telMobile#, #fax#, #locale#, #active#)", user);
    }

    public void updateUser(User user) throws DaoException
    {
        // The row is matched by id, and the id itself is never rewritten.
        super.update("UPDATE security_user SET username=#username#, password=#password#, weakpass=#weakpass#, " +
            "email1=#email1#, firstName=#firstName#, lastName=#lastName#, address=#address#, postcode=#postcode#, " +
            "city=#city#, state=#state#, country=#country#, telOffice=#telOffice#, telHome=#telHome#, " +
            "telMobile=#telMobile#, fax=#fax#, locale=#locale#, active=#active# WHERE id=#id#", user);
    }

    /**
     * Whatever JdbcUtil.getSort builds from sort and descending is appended after the conditions;
     * start and maxResults are passed to select for paging.
     */
    public Collection selectUsers(DaoQuery query, int start, int maxResults, String sort, boolean descending) throws DaoException
    {
        // "WHERE 1=1" lets every condition begin with its own connector, such as " AND (username
        // =?)", without a special case for the first condition.
        return super.select("SELECT " + USER_COLUMNS + " FROM security_user WHERE 1=1 " + query.getStatement() +
            JdbcUtil.getSort(sort, descending), User.class, query.getArray(), start, maxResults);
    }

    public int selectUserCount(DaoQuery query) throws DaoException
    {
        // init calls this with a new DaoQuery to test whether the table is empty.
        return selectCount("SELECT COUNT(id) AS intCount FROM security_user WHERE 1=1 " + query.getStatement(), query.getArray());
    }

    /**
     * Returns the members of a group. The membership table names no column of its own id or
     * username, so the query's columns stay those of the users.
     */
    public Collection selectGroupUsers(String groupId, DaoQuery query, int start, int maxResults, String sort, boolean descending) throws DaoException
    {
        // The groupId condition comes first with connector AND, so " AND (groupId =?)" follows the
        // join clause directly and the caller's conditions come after it.
        DaoQuery groupQuery = new DaoQuery().addProperty(new OperatorEquals("groupId", groupId, "AND"));
        // The caller's operators are copied into the new query; the given query's own list is only
        // read.
        groupQuery.getProperties().addAll(query.getProperties());
        // id=userId joins each membership row to its user, and the (userId, groupId) key means a
        // member is returned once for the group.
        return super.select("SELECT " + USER_COLUMNS + " FROM security_user, security_user_group WHERE id=userId " +
            groupQuery.getStatement() + JdbcUtil.getSort(sort, descending), User.class, groupQuery.getArray(), start, maxResults);
    }

    public void insertGroup(Group group) throws DaoException
    {
        super.update("INSERT INTO security_group(id, groupName, description, active) " +
            "VALUES(#id#, #groupName#, #description#, #active#)", group);
    }

    public void updateGroup(Group group) throws DaoException
    {
        super.update("UPDATE security_group SET groupName=#groupName#, description=#description#, active=#active# " +
            "WHERE id=#id#", group);
    }

    /**
     * Deletes the group with its memberships and permissions.
     */
    public void deleteGroup(String groupId) throws DaoException
    {
        deleteGroupUsers(groupId);
        // A group's permissions are stored with the group id as principalId, so this removes the
        // grants made to the group.
        deletePermissions(groupId);
        super.update("DELETE FROM security_group WHERE id=?", new Object[] {groupId});
    }

    public Collection selectGroups(DaoQuery query, int start, int maxResults, String sort, boolean descending) throws DaoException
    {
        return super.select("SELECT id, groupName, description, active FROM security_group WHERE 1=1 " +
            query.getStatement() + JdbcUtil.getSort(sort, descending), Group.class, query.getArray(), start, maxResults);
    }

    public int selectGroupCount(DaoQuery query) throws DaoException
    {
        return selectCount("SELECT COUNT(id) AS intCount FROM security_group WHERE 1=1 " + query.getStatement(), query.getArray());
    }

    public void insertUserGroup(String userId, String groupId) throws DaoException
    {
        // Plain ? placeholders take the Object[] values in order, unlike the #name# form used with
        // beans.
        super.update("INSERT INTO security_user_group(userId, groupId) VALUES(?, ?)", new Object[] {userId, groupId});
    }

    public void deleteGroupUsers(String groupId) throws DaoException
    {
        super.update("DELETE FROM security_user_group WHERE groupId=?", new Object[] {groupId});
    }

    public void deleteUserGroups(String userId) throws DaoException
    {
        super.update("DELETE FROM security_user_group WHERE userId=?", new Object[] {userId});
    }

    public void insertPermission(PrincipalPermission permission) throws DaoException
    {
        super.update("INSERT INTO security_principal_permission(principalId, moduleId, permissionId, objectId) " +
            "VALUES(#principalId#, #moduleId#, #permissionId#, #objectId#)", permission);
    }

    public void deletePermissions(String principalId) throws DaoException
    {
        super.update("DELETE FROM security_principal_permission WHERE principalId=?", new Object[] {principalId});
    }

    public Collection selectPermissions(DaoQuery query, int start, int maxResults) throws DaoException
    {
        // Unlike the other selects, no sort is applied, so the row order is left to the database.
        return super.select("SELECT principalId, moduleId, permissionId, objectId FROM security_principal_permission " +
            "WHERE 1=1 " + query.getStatement(), PrincipalPermission.class, query.getArray(), start, maxResults);
    }

    /**
     * Counts the rows of the permission held by the user itself or by an active group of the user.
     */
    public int selectPermissionCount(String userId, DaoQuery query) throws DaoException
    {
        // The three leading values fill the subquery's placeholders in order: the user as direct
        // principal, the active state, then the user as group member. The query's own values
        // follow. For one extra OperatorEquals("permissionId", "x", "AND"), args become {userId,
        // active, userId, "x"} and the SQL ends with "userId=?)) AND (permissionId =?)".
        List args = new ArrayList(Arrays.asList(new Object[] {userId, DefaultPrincipal.STATE_ACTIVE, userId}));
        args.addAll(Arrays.asList(query.getArray()));
        // Only active groups count, and the user's own active state is not checked here. A grant
        // held both directly and through a group is counted once for each.
        return selectCount("SELECT COUNT(permissionId) AS intCount FROM security_principal_permission " +
            "WHERE (principalId=? OR principalId IN (SELECT groupId FROM security_user_group, security_group " +
            "WHERE groupId=id AND active=? AND userId=?))" + query.getStatement(), args.toArray());
    }

    /**
     * Each count query names its result intCount. The value is read through Number, so any numeric
     * type returned for COUNT works.
     */
    protected int selectCount(String sql, Object[] args) throws DaoException
    {
        int count = 0;
        Collection list = super.select(sql, HashMap.class, args, 0, -1);

        // A result with no rows leaves the count at 0.
        if (list.size() > 0) {
            HashMap map = (HashMap)list.iterator().next();
            count = ((Number)map.get("intCount")).intValue();
        }

        return count;
    }
}
