// Stand-in for the Director host's role (com.ibm.usmi.services.security.IRole): a named set of permissions.
package com.ibm.usmi.services.security;

import com.ibm.usmi.services.manageableelement.IManageableElement;

public interface IRole extends IManageableElement {

    IPermission[] getAllPermissions();

    /** False when the permission is already in the role. */
    boolean addPermission(IPermission permission);

    /** False when the permission is not in the role. */
    boolean removePermission(IPermission permission);
}
