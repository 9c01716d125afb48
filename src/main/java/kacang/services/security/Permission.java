/*
 * Immutable value of permission, module and object ids.
 */
package kacang.services.security;

/**
 * Holder for a complete permission combination.
 */
public class Permission {
    private String permissionId;
    private String moduleId;
    private String objectId;
    
    public Permission(String permissionId, String moduleId, String objectId) {
        this.permissionId = permissionId;
        this.moduleId = moduleId;
        this.objectId = objectId;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * Two permissions are equal only when all three ids match.
     */
    public boolean equals(Object another) {
        return another instanceof Permission
                && permissionId.equals(((Permission) another).getPermissionId())
                && moduleId.equals(((Permission) another).getModuleId())
                && objectId.equals(((Permission) another).getObjectId());
    }

    /**
     * Sums the three ids' hashes, so permissions that are equal always hash alike and can be used
     * as keys in hash sets and maps.
     */
    public int hashCode() {
        return getPermissionId().hashCode()
                + getModuleId().hashCode()
                + getObjectId().hashCode();
    }
    

}
