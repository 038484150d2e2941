/*
 * Declares one registry's group operations in overload families: a single name or an array of
 * names, and for some operations an alias variant naming another registry's Type. Groups come back
 * as INewUserGroup bags of properties, while membership queries return plain names. Every
 * operation reports failure through UserManagementServiceException.
 */
package com.ibm.director.security.usermgmt.services;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.List;
import java.util.Map;

/**
 * A user registry's user group management service. Implementations are
 * contributed to the extension point com.ibm.director.security.UserGroupManagement
 * under their Type and handed out by UserManagementServiceRegistry. The methods
 * taking an alias act on the registry of that Type.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IUserGroupManagementService {

    /**
     * Returns the Type this service is registered under, e.g. "LDAP:VMM".
     * @return String
     */
    public String getType();

    public void createUserGroup(INewUserGroup group) throws UserManagementServiceException;

    public void updateUserGroup(INewUserGroup group) throws UserManagementServiceException;

    /**
     * Deletion takes the group's name, not an INewUserGroup; the array form takes several names in
     * one call.
     */
    public void deleteUserGroup(String group) throws UserManagementServiceException;

    public void deleteUserGroup(String[] groups) throws UserManagementServiceException;

    /**
     * Create, update, group-to-group membership and getAllUserGroupsForUserGroup have no alias
     * form.
     */
    public void deleteUserGroup(String group, String alias) throws UserManagementServiceException;

    public void deleteUserGroup(String[] groups, String alias) throws UserManagementServiceException;

    /**
     * Returns group objects, unlike the membership queries below, which return names.
     */
    public List<INewUserGroup> getAllUserGroups() throws UserManagementServiceException;

    public List<INewUserGroup> getAllUserGroups(String alias) throws UserManagementServiceException;

    /**
     * Returns the user group, or null if there is no such group.
     */
    public INewUserGroup getUserGroup(String name) throws UserManagementServiceException;

    public INewUserGroup getUserGroup(String name, String alias) throws UserManagementServiceException;

    /**
     * The values are UserAndUserGroupAttributes, the type that INewUserGroup.setProperty stores as
     * a property's metadata rather than its value.
     */
    public Map<String, UserAndUserGroupAttributes> getUserGroupPropertiesMetaData() throws UserManagementServiceException;

    public Map<String, UserAndUserGroupAttributes> getUserGroupPropertiesMetaData(String alias) throws UserManagementServiceException;

    /**
     * Makes the source group a member of the destination group.
     */
    public void addUserGroupToUserGroup(String sourceGroup, String destinationGroup) throws UserManagementServiceException;

    /**
     * Many sources go into one destination group; the next overload puts one source into many
     * destinations.
     */
    public void addUserGroupToUserGroup(String[] sourceGroups, String destinationGroup) throws UserManagementServiceException;

    public void addUserGroupToUserGroup(String sourceGroup, String[] destinationGroups) throws UserManagementServiceException;

    /**
     * Removal mirrors the three add shapes, with the same source and destination roles.
     */
    public void removeUserGroupFromUserGroup(String sourceGroup, String destinationGroup) throws UserManagementServiceException;

    public void removeUserGroupFromUserGroup(String[] sourceGroups, String destinationGroup) throws UserManagementServiceException;

    public void removeUserGroupFromUserGroup(String sourceGroup, String[] destinationGroups) throws UserManagementServiceException;

    /**
     * The user is named by a string; membership calls take names, not INewUser objects.
     */
    public void addUsertoUserGroup(String user, String group) throws UserManagementServiceException;

    public void addUsertoUserGroup(String[] users, String group) throws UserManagementServiceException;

    public void addUsertoUserGroup(String user, String[] groups) throws UserManagementServiceException;

    /**
     * The alias forms of adding cover one user to one or many groups, but not many users to one
     * group, which removal does offer.
     */
    public void addUsertoUserGroup(String user, String group, String alias) throws UserManagementServiceException;

    public void addUsertoUserGroup(String user, String[] groups, String alias) throws UserManagementServiceException;

    public void removeUserFromUserGroup(String user, String group) throws UserManagementServiceException;

    public void removeUserFromUserGroup(String[] users, String group) throws UserManagementServiceException;

    public void removeUserFromUserGroup(String user, String[] groups) throws UserManagementServiceException;

    public void removeUserFromUserGroup(String user, String group, String alias) throws UserManagementServiceException;

    public void removeUserFromUserGroup(String[] users, String group, String alias) throws UserManagementServiceException;

    public void removeUserFromUserGroup(String user, String[] groups, String alias) throws UserManagementServiceException;

    /**
     * Returns group names for a user; getAllUserGroupsForUserGroup below takes a group instead and
     * has no alias variant.
     */
    public List<String> getAllUserGroupsForUser(String user) throws UserManagementServiceException;

    public List<String> getAllUserGroupsForUser(String user, String alias) throws UserManagementServiceException;

    public List<String> getAllUserGroupsForUserGroup(String group) throws UserManagementServiceException;

    /**
     * Lists the names of a group's member users.
     */
    public List<String> getAllUsersForUserGroup(String group) throws UserManagementServiceException;

    public List<String> getAllUsersForUserGroup(String group, String alias) throws UserManagementServiceException;
}
