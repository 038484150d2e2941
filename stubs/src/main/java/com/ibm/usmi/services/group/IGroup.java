// Stand-in for the Director host's resource group (com.ibm.usmi.services.group.IGroup): a group of managed systems
// that a role can be scoped to.
package com.ibm.usmi.services.group;

import com.ibm.usmi.services.manageableelement.IManageableElement;

public interface IGroup extends IManageableElement {
}
