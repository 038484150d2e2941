// Stand-in for the Director kernel's role: a named set of permissions (kept by ID) with a writable DisplayName and
// Description. The server's own roles (SMAdministrator, SMManager, SMOperator, SMMonitor) cannot be removed.
package com.ibm.usmi.kernel.security;

import com.ibm.usmi.kernel.manageableelement.USMSManageableElement;
import com.ibm.usmi.services.security.IPermission;
import com.ibm.usmi.services.security.IRole;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class USMSRole extends USMSManageableElement implements IRole {

    private static final long serialVersionUID = 1L;

    private final LinkedHashSet<String> permissionIds = new LinkedHashSet<String>();
    private final boolean system;

    USMSRole(long oid, String name, String description, boolean system) {
        super(oid, name);
        this.system = system;
        values.put("DisplayName", name);
        values.put("Description", description);
    }

    boolean isSystemRole() {
        return system;
    }

    public IPermission[] getAllPermissions() {
        USMSAuthorizationService service = USMSAuthorizationService.getInstance();
        List<IPermission> permissions = new ArrayList<IPermission>();
        for (String id : permissionIds) {
            IPermission permission = service.getPermission(id);
            if (permission != null) {
                permissions.add(permission);
            }
        }
        return permissions.toArray(new IPermission[permissions.size()]);
    }

    public boolean addPermission(IPermission permission) {
        if (permission == null || !permissionIds.add(permission.getID())) {
            return false;
        }
        save();
        return true;
    }

    public boolean removePermission(IPermission permission) {
        if (permission == null || !permissionIds.remove(permission.getID())) {
            return false;
        }
        save();
        return true;
    }

    public String getResourceType() {
        return "InstanceAccessRole";
    }

    public String getElementType() {
        return IRole.class.getName();
    }

    protected boolean isWritable(String id) {
        return "DisplayName".equals(id) || "Description".equals(id);
    }

    protected void save() {
        USMSAuthorizationService.getInstance().save();
    }
}
