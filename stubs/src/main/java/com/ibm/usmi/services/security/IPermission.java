// Stand-in for the Director host's permission (com.ibm.usmi.services.security.IPermission): a right to run tasks,
// with the properties DisplayName, Description and Category (the id of its task category).
package com.ibm.usmi.services.security;

import com.ibm.usmi.services.manageableelement.IManageableElement;

public interface IPermission extends IManageableElement {

    String getID();
}
