// Stand-in for the Director host's authorization service (com.ibm.usmi.services.security.IAuthorizationService):
// the Director users and user groups, roles and permissions.
package com.ibm.usmi.services.security;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;

import java.util.List;

public interface IAuthorizationService {

    /** All users and authorized user groups; with refresh, first brought in line with the user registry. */
    IUser[] getAllUsersAndGroups(boolean refresh);

    IUser[] getAllUsersAndGroups();

    /** The user or user group of that name, or null. */
    IUser getUserByName(String name);

    IUserGroup getUserGroupByName(String name);

    IRole[] getAllRoles();

    /** The roles every new user gets. */
    IRole[] getAllDefaultRoles();

    IRole getRoleByName(String name);

    IRole createRole(String name, IPermission[] permissions) throws RoleException;

    /** False when the role does not exist or is one of the server's own roles. */
    boolean removeRole(String name);

    IPermission[] getAllPermissions() throws ResourceCollectionException;

    IPermission getPermission(String id) throws ResourceCollectionException;

    /** True when the user registry has a group of that name. */
    boolean validateUserGroup(String groupName);

    /** Makes a registry group a Director user group. */
    boolean authorizeUserGroup(String groupName);

    /** Takes the Director authorization away from a user group. */
    boolean deauthorizeGroup(String groupName);

    /** The registry's groups that are not Director user groups. */
    List<String> getUnauthorizedUserGroups();
}
