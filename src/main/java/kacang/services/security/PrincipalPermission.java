package kacang.services.security;

import java.util.Objects;

import kacang.model.DefaultDataObject;

/**
 * A class to represent a principal's permissions in a module (optional to a object)
 */
public class PrincipalPermission extends DefaultDataObject {
    private String principalId;
    private String moduleId;
    private String permissionId;
    private String objectId;


    /**
     * Leaves all four fields null until they are set.
     */
    public PrincipalPermission() {
    }

    public PrincipalPermission(String principalId, String moduleId, String permissionId, String objectId) {
        setPrincipalId(principalId);
        setModuleId(moduleId);
        setPermissionId(permissionId);
        setObjectId(objectId);
    }

    /**
     * Get a composite ID from all the fields combined i.e
     * principal ID + module ID + permission ID + object ID
     */
    public String getId() {
        // A null field appears as "null"; for example, "u1_m1_p1_o1".
        return getPrincipalId() + "_" + getModuleId() + "_" + getPermissionId() + "_" + getObjectId();
    }


    public void setPrincipalId(String principalId) {
        this.principalId = principalId;
    }

    public String getPrincipalId() {
        return principalId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Compares the same four fields that make up getId, any of which may be null, so equal objects
     * give equal ids and equal hash codes.
     */
    public boolean equals(Object another) {
        return another instanceof PrincipalPermission
                && Objects.equals(principalId, ((PrincipalPermission) another).getPrincipalId())
                && Objects.equals(moduleId, ((PrincipalPermission) another).getModuleId())
                && Objects.equals(permissionId, ((PrincipalPermission) another).getPermissionId())
                && Objects.equals(objectId, ((PrincipalPermission) another).getObjectId());
    }

    public int hashCode() {
        return getId().hashCode();
    }
}
