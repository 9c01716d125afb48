package kacang.services.security;

/**
 * A group of users. The description and active state are kept in the property map.
 */
public class Group extends DefaultPrincipal {
    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getName() {
        return groupName;
    }
}
