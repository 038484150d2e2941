// Stand-in for the Director host's user (com.ibm.usmi.services.security.IUser): a Director user (or, through
// IUserGroup, a user group) with its roles, each on all resource groups or on some, its groups and its sessions.
package com.ibm.usmi.services.security;

import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.util.List;

public interface IUser extends IManageableElement {

    String getFullName();

    boolean isDisplayable();

    /** Assigns the role on all resource groups (allGroups) or on the groups of these object IDs. */
    boolean addRole(IRole role, boolean allGroups, long[] groupIds);

    /** Assigns the role on all resource groups. */
    boolean addRole(IRole role);

    /** False when the role was not assigned. */
    boolean removeRole(IRole role);

    IRole[] getAssignedRoles();

    /** Roles held through the user groups the user is in. */
    IRole[] getImpliedRoles();

    boolean isAllGroupsByRole(String roleName);

    long[] getGroupsByRole(String roleName);

    List<IUserGroup> getGroupMembership();

    IUserSession[] getUserSessions();
}
