// Stand-in for the Director kernel's permission: an ID with the properties DisplayName, Description and Category
// (the id of its task category). The permissions are the kernel's seed (USMSAuthorizationService).
package com.ibm.usmi.kernel.security;

import com.ibm.usmi.kernel.manageableelement.USMSManageableElement;
import com.ibm.usmi.services.security.IPermission;

public class USMSPermission extends USMSManageableElement implements IPermission {

    private static final long serialVersionUID = 1L;

    private final String id;

    USMSPermission(long oid, String id, String displayName, String description, String category) {
        super(oid, displayName);
        this.id = id;
        values.put("DisplayName", displayName);
        values.put("Description", description);
        values.put("Category", category);
    }

    public String getID() {
        return id;
    }

    public String getResourceType() {
        return "Permission";
    }

    public String getElementType() {
        return IPermission.class.getName();
    }
}
