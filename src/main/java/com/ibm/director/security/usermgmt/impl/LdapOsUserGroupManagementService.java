/*
 * Presents the LDAP and OS user-group back ends as one IUserGroupManagementService. It delegates
 * to group and user services that UserManagementServiceRegistry returns under the keys "Ldap" and
 * "OS". The constructor fills four cached delegates, and the reload and check helpers fetch again
 * any that are still null; every public method except the constructor and getType runs those
 * helpers first, and they throw when both delegates of a kind are missing. Methods without an
 * alias try LDAP first and fall back to OS when the LDAP service is absent or lacks the user or
 * group, or they merge both back ends for list queries; nested-group operations use LDAP only.
 * Methods that take an alias send "LDAP:VMM" to LDAP and "OS:CIM" to OS.
 */
package com.ibm.director.security.usermgmt.impl;

import com.ibm.director.security.usermgmt.services.INewUser;
import com.ibm.director.security.usermgmt.services.INewUserGroup;
import com.ibm.director.security.usermgmt.services.IUserGroupManagementService;
import com.ibm.director.security.usermgmt.services.IUserManagementService;
import com.ibm.director.security.usermgmt.services.UserAndUserGroupAttributes;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
        + "(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n\n")
public class LdapOsUserGroupManagementService implements IUserGroupManagementService
{

    /**
     * CLASS decides which package logger is used, and CLASS_NAME is the source-class label on
     * every logp, entering and exiting record written by this class.
     */
    static final Class<LdapOsUserManagementService> CLASS = LdapOsUserManagementService.class;
    static final String CLASS_NAME = CLASS.getName();
    static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

    /**
     * Group-level delegate for LDAP; null until the registry supplies it. While it stays null it
     * is requested again on each call through reloadUserGroupManagementServices, and once set it
     * is never cleared, so the same delegate is reused for the life of this object.
     */
    private IUserGroupManagementService ldapUMSrv = null;
    /**
     * Group-level delegate for OS. It follows the same null-until-supplied and reload-while-null
     * rules as ldapUMSrv, and most methods without an alias consult it only after LDAP misses.
     */
    private IUserGroupManagementService osUMSrv = null;
    /**
     * User-level delegate for LDAP. It is used only to confirm that a user exists (getUser returns
     * non-null) before a membership change goes to ldapUMSrv; that check picks which back end gets
     * the change.
     */
    private IUserManagementService ldapUserSrv = null;
    /**
     * User-level delegate for OS. It confirms a user exists before a membership change goes to
     * osUMSrv.
     */
    private IUserManagementService osUserSrv = null;

    /**
     * Initializes the IUserGroupManagementService and IUserManagementService objects for LDAP and OS
     * 
     */
    public LdapOsUserGroupManagementService()
    {
        final String METHOD_NAME = "LdapOsUserGroupManagementService";

        // All four lookups share one try block, so if the registry throws on one lookup, the
        // fields after it stay null. The reload helpers request any such field again on the next
        // call, so a failed lookup here does not leave the object permanently unusable.
        try
        {
            ldapUMSrv = UserManagementServiceRegistry.getInstance().getUserGroupManagementService("Ldap");
            osUMSrv = UserManagementServiceRegistry.getInstance().getUserGroupManagementService("OS");
            ldapUserSrv = UserManagementServiceRegistry.getInstance().getUserManagementService("Ldap");
            osUserSrv = UserManagementServiceRegistry.getInstance().getUserManagementService("OS");
        } catch (UserManagementServiceException e)
        {

            // The exception is swallowed, so construction always completes. A missing back end
            // shows up later, when a method finds both delegates of a kind still null and throws
            // LDAP_OR_OS_NOT_INITALIZED.
            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "LDAP UserGroupManagement Service is not initialized");
            }

        }

    }

    /**
     * Calls the registry to load the IUserManagementService for LDAP and OS if available.
     * 
     * @throws UserManagementServiceException
     */
    private void reloadUserManagementServices() throws UserManagementServiceException
    {

        final String METHOD_NAME = "reloadUserManagementServices";
        LOGGER.entering(CLASS_NAME, METHOD_NAME);

        // Only a null delegate is requested again, so a back end that registers after construction
        // is picked up on a later call. A non-null delegate is kept without asking the registry.
        if (ldapUserSrv == null)
        {
            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "ldapUserSrv is null, so reloading it");

            }
            ldapUserSrv = UserManagementServiceRegistry.getInstance().getUserManagementService("Ldap");

        }
        if (osUserSrv == null)
        {
            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "osUserSrv is null, so reloading it");

            }

            osUserSrv = UserManagementServiceRegistry.getInstance().getUserManagementService("OS");

        }
        // It is an error only when neither back end is available. One present user service is
        // enough, so callers must still null-check each delegate before using it.
        if (ldapUserSrv == null && osUserSrv == null)
        {
            throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
        }

        LOGGER.exiting(CLASS_NAME, METHOD_NAME);

    }

    /**
     * Calls a method on the registry to reload the IUserGroupManagementService objects for LDAP and OS if available.
     * 
     * @throws UserManagementServiceException
     */
    private void reloadUserGroupManagementServices() throws UserManagementServiceException
    {
        final String METHODNAME = "loadUserGroupManagementServices";
        LOGGER.entering(CLASS_NAME, METHODNAME);

        // Mirrors reloadUserManagementServices for the group delegates. Each null field is fetched
        // again from the registry, and a field already set is left untouched.
        if (ldapUMSrv == null)
        {
            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHODNAME, "ldapUMSrv is null, so reloading it");
            }

            ldapUMSrv = UserManagementServiceRegistry.getInstance().getUserGroupManagementService("Ldap");

        }
        if (osUMSrv == null)
        {
            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHODNAME, "osUMSrv is null, so reloading it");
            }

            osUMSrv = UserManagementServiceRegistry.getInstance().getUserGroupManagementService("OS");

        }

        // The call passes when at least one group service exists, so code after it can rely on
        // ldapUMSrv or osUMSrv being non-null, but not on a particular one.
        if (ldapUMSrv == null && osUMSrv == null)
        {
            throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
        }

        LOGGER.exiting(CLASS_NAME, METHODNAME);

    }

    /**
     * Adds a group into another group.
     * 
     * @param sourceGroup
     *            The group to be added to another group.
     * @param destinationGroup
     *            The group into which another group is added.
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void addUserGroupToUserGroup(String sourceGroup, String destinationGroup) throws UserManagementServiceException
    {

        final String METHOD_NAME = "addUserGroupToUserGroup(String sourceGroup, String destinationGroup)";

        // reload throws only when both group services are missing. The else branch below covers
        // the narrower case where only OS is present, because this nesting operation is sent to
        // LDAP alone.
        reloadUserGroupManagementServices();

        // Neither group name is looked up first. Whatever the LDAP service does with unknown names
        // decides the outcome, and no OS fallback is attempted.
        if (ldapUMSrv != null)
        {

            ldapUMSrv.addUserGroupToUserGroup(sourceGroup, destinationGroup);

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "SourceGroup " + sourceGroup + "added to destination gp "
                        + destinationGroup);
            }

        } else
        {

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "LDAP UserGroupManagement Service is not initialized");
            }

            // Reached when only the OS group service exists. The call fails with the same
            // not-initialized code even though the reload above succeeded.
            throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");

        }

    }

    /**
     * Adds a list of userGroups into a destination usergroup.
     * 
     * @param sourceGroup
     *            [] The list of groups to be added to another group.
     * @param destinationGroup
     *            The group into which source groups are added.
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void addUserGroupToUserGroup(String[] sourceGroup, String destinationGroup) throws UserManagementServiceException
    {
        final String METHOD_NAME = "addUserGroupToUserGroup(String[] sourceGroup, String destinationGroup)";

        // The array of source groups is passed to LDAP in one call, so how a partial failure
        // inside the array is handled depends on the LDAP service.
        reloadUserGroupManagementServices();

        if (ldapUMSrv != null)
        {

            ldapUMSrv.addUserGroupToUserGroup(sourceGroup, destinationGroup);

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "SourceGroup list added to destination gp "
                        + destinationGroup);
            }

        } else
        {

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "LDAP UserGroupManagement Service is not initialized");
            }

            throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");

        }

    }

    /**
     * Adds a group list into a destinationGroup
     * 
     * @param sourceGroup
     *            The group to be added to another group.
     * @param destinationGroup
     *            The group into which another group is added.
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void addUserGroupToUserGroup(String sourceGroup, String[] destinationGroup) throws UserManagementServiceException
    {

        final String METHOD_NAME = "addUserGroupToUserGroup(sourceGroup, String[] destinationGroup)";

        // Same routing as the single-group variant: LDAP only, with no existence check, and an
        // exception when the LDAP group service is absent.
        reloadUserGroupManagementServices();

        if (ldapUMSrv != null)
        {

            ldapUMSrv.addUserGroupToUserGroup(sourceGroup, destinationGroup);

            if (LOGGER.isLoggable(Level.WARNING))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "SourceGroup " + sourceGroup
                        + " added to destination gp list");
            }

        } else
        {

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "LDAP UserGroupManagement Service is not initialized");
            }

            throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");

        }

    }

    /**
     * Adds user to usergroup
     * 
     * @param user
     *            The user added to a group.
     * @param group
     *            The group to which a user is added.
     * 
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void addUsertoUserGroup(String user, String group) throws UserManagementServiceException
    {
        final String METHOD_NAME = "addUsertoUserGroup(String user, String group)";

        INewUserGroup userGroup = null;
        INewUser userObj = null;

        // Both checks run before any lookup, so the call fails early unless at least one group
        // service and at least one user service exist.
        checkUserManagementServices(METHOD_NAME);

        checkUserServices(METHOD_NAME);

        // LDAP is used only when it holds both the group and the user; otherwise control falls
        // through to OS. Example: with g1 in both back ends but u1 only in OS, the LDAP test fails
        // on the user, the OS lookup finds both, and u1 is added to g1 in OS.
        if (ldapUMSrv != null && ldapUserSrv != null)
        {

            userGroup = ldapUMSrv.getUserGroup(group);
            userObj = ldapUserSrv.getUser(user);

            if (userGroup != null && userObj != null)
            {

                ldapUMSrv.addUsertoUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Added User " + user + " to group " + group + "in LDAP");
                }

                // Returning here keeps a pair that exists in both back ends from being changed
                // twice; only LDAP is updated.
                return;
            }
        }

        if (osUMSrv != null && osUserSrv != null)
        {

            userGroup = osUMSrv.getUserGroup(group);
            userObj = osUserSrv.getUser(user);

            if (userGroup != null && userObj != null)
            {

                osUMSrv.addUsertoUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Added User " + user + " to group " + group + "in OS");
                }

                return;

            }
        }

        // Reached when neither back end holds both names, or when the delegates needed for a back
        // end are missing.
        throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_LDAP");
    }

    /**
     * Adds user list to a Usergroup
     * 
     * @param user
     *            [] The list of users added to a group.
     * @param group
     *            The group to which users are added to.
     * 
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void addUsertoUserGroup(String[] user, String group) throws UserManagementServiceException
    {

        final String METHOD_NAME = "addUsertoUserGroup(String[] user, String group)";

        // Only the group services are checked. Users are not looked up, so the back end is chosen
        // by where the group exists and the user names are passed through unchecked.
        checkUserManagementServices(METHOD_NAME);

        INewUserGroup userGroup = null;

        // LDAP takes the call when it has the group. The OS group is used only when LDAP lacks the
        // group or its service is absent.
        if (ldapUMSrv != null)
        {

            userGroup = ldapUMSrv.getUserGroup(group);

            if (userGroup != null)
            {

                ldapUMSrv.addUsertoUserGroup(user, group);
                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "LDAP UserGroupManagement Service is not initialized");
                }

                return;

            }
        }

        if (osUMSrv != null)
        {
            userGroup = osUMSrv.getUserGroup(group);

            if (userGroup != null)
            {
                osUMSrv.addUsertoUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "OS UserGroupManagement Service is not initialized");
                }

                return;
            }
        }

        // Thrown when neither available back end has the group.
        throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_LDAPOS");
    }

    /**
     * Adds a user to a group list
     * 
     * @param user
     *            The user added to a list of groups.
     * @param group
     *            []group to which a user is added.
     * 
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void addUsertoUserGroup(String user, String[] group) throws UserManagementServiceException
    {
        final String METHOD_NAME = "addUsertoUserGroup(String user, String[] group)";

        INewUser userObj = null;

        // The back end is chosen by where the user exists, not by where the groups are. The group
        // array is passed whole to the chosen service without checking its names.
        checkUserManagementServices(METHOD_NAME);

        checkUserServices(METHOD_NAME);

        if (ldapUMSrv != null && ldapUserSrv != null)
        {

            // A user found in LDAP means LDAP receives the full group list even if some of those
            // groups exist only in OS.
            userObj = ldapUserSrv.getUser(user);

            if (userObj != null)
            {

                ldapUMSrv.addUsertoUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Invoked ldapUserGroup Management service to add user "
                            + user + " to group list of size" + group.length);
                }

                return;
            }
        }

        if (osUMSrv != null && osUserSrv != null)
        {

            userObj = osUserSrv.getUser(user);

            if (userObj != null)
            {

                osUMSrv.addUsertoUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Invoked osUserGroup Management service to add user "
                            + user + " to group list of size" + group.length);
                }

                return;
            }

        }

        // Thrown when neither back end knows the user.
        throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_LDAPOS");

    }

    /**
     * Creates a user group.
     * 
     * @param userGroup
     *            The user group to be created.
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void createUserGroup(INewUserGroup userGroup) throws UserManagementServiceException
    {

        final String METHOD_NAME = "createUserGroup(INewUserGroup userGroup)";

        // After this check at least one group service is non-null, so one of the two branches
        // below always runs and no exception is raised for a missing back end.
        checkUserManagementServices(METHOD_NAME);

        // Creation goes to LDAP whenever its group service exists, whatever the group's own
        // properties say. OS receives the new group only when LDAP is absent.
        if (ldapUMSrv != null)
        {
            ldapUMSrv.createUserGroup(userGroup);
            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Created user group in LDAP");
            }

            return;
        } else if (osUMSrv != null)
        {
            osUMSrv.createUserGroup(userGroup);
            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Created user group in OS");
            }

            return;
        }

    }

    /**
     * Deletes a usergroup
     * 
     * @param userGroup
     *            The userGroup to be deleted.
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void deleteUserGroup(String userGroup) throws UserManagementServiceException
    {

        final String METHOD_NAME = "deleteUserGroup(String userGroup)";

        checkUserManagementServices(METHOD_NAME);

        INewUserGroup userGp = null;

        // Deletes from the first back end that has the group, LDAP before OS. A group present in
        // both back ends is removed from LDAP only.
        if (ldapUMSrv != null)
        {
            userGp = ldapUMSrv.getUserGroup(userGroup);
            if (userGp != null)
            {
                ldapUMSrv.deleteUserGroup(userGroup);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Deleted the user group in LDAP " + userGroup);
                }

                return;

            }
        }
        if (osUMSrv != null)
        {
            userGp = osUMSrv.getUserGroup(userGroup);
            if (userGp != null)
            {
                osUMSrv.deleteUserGroup(userGroup);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Deleted the user group in OS " + userGp);
                }
                return;
            }
        }

        // Thrown when neither back end has the group.
        throw new UserManagementServiceException("USERGP_DELETION_FAILURE_LDAPOS");

    }

    /**
     * Deletes a list of usergroups
     * 
     * @param userGroup
     *            The userGroup list to be deleted.
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void deleteUserGroup(String[] userGroup) throws UserManagementServiceException
    {

        final String METHOD_NAME = "deleteUserGroup(String[] userGroup)";
        LOGGER.entering(CLASS_NAME, METHOD_NAME);

        String userGpName = null;
        INewUserGroup userGp = null;

        checkUserManagementServices(METHOD_NAME);

        // A null or empty array skips the loop and ends in the exception below. A non-empty array
        // returns normally unless a delegate throws, even if no name matched.
        if (userGroup != null && userGroup.length > 0)
        {
            for (int i = 0; i < userGroup.length; i++)
            {
                // Each name is handled on its own: LDAP if it has the group, else OS, else the
                // name is skipped without error. Example: for {"a","b"} with a only in LDAP and b
                // in neither back end, a is deleted from LDAP and b is ignored.
                userGpName = userGroup[i];

                if (ldapUMSrv != null)
                {
                    userGp = ldapUMSrv.getUserGroup(userGpName);
                    if (userGp != null)
                    {
                        ldapUMSrv.deleteUserGroup(userGpName);

                        if (LOGGER.isLoggable(Level.FINEST))
                        {
                            LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Deleted the user group in LDAP " + userGroup);
                        }

                        // continue moves on to the next name, so a group found in LDAP is not also
                        // looked up or deleted in OS.
                        continue;

                    }
                }
                if (osUMSrv != null)
                {
                    userGp = osUMSrv.getUserGroup(userGpName);
                    if (userGp != null)
                    {
                        osUMSrv.deleteUserGroup(userGpName);

                        if (LOGGER.isLoggable(Level.FINEST))
                        {
                            LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Deleted the user group in OS " + userGroup);
                        }
                        continue;
                    }
                }

            }
            return;
        }

        throw new UserManagementServiceException("USER_DELETION_FAILURE_LDAPOS");

    }

    /**
     * Gets all the user groups
     * 
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public List<INewUserGroup> getAllUserGroups() throws UserManagementServiceException
    {

        final String METHOD_NAME = "deleteUserGroup(String userGroup)";

        // The result is a fresh list filled from LDAP first and then OS. Callers get the union in
        // that order, with no duplicates removed, and a back end whose service is null adds
        // nothing.
        List<INewUserGroup> listOfUserGps = new ArrayList<INewUserGroup>();

        checkUserManagementServices(METHOD_NAME);

        if (ldapUMSrv != null)
        {

            listOfUserGps.addAll(ldapUMSrv.getAllUserGroups());

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "LDAP UserGroupManagement Service is not initialized");
            }
        }

        if (osUMSrv != null)
        {

            listOfUserGps.addAll(osUMSrv.getAllUserGroups());

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "OS UserGroupManagement Service is not initialized");
            }
        }

        return listOfUserGps;

    }

    /**
     * Gets all the user groups for the user
     * 
     * @param user
     *            The user to whom the usergroups need to be fetched
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public List<String> getAllUserGroupsForUser(String user) throws UserManagementServiceException
    {
        final String METHOD_NAME = "List<String> getAllUserGroupsForUser(String user)";

        List<String> listOfUserGps = new ArrayList<String>();
        List<String> templistOfUserGps = new ArrayList<String>();

        checkUserManagementServices(METHOD_NAME);

        // LDAP's group names come first and OS's names follow. A name that exists in both back
        // ends appears twice in the result.
        if (ldapUMSrv != null)
        {

            templistOfUserGps = ldapUMSrv.getAllUserGroupsForUser(user);

            if (templistOfUserGps != null)
            {
                listOfUserGps.addAll(ldapUMSrv.getAllUserGroupsForUser(user));
            }

        }

        // The OS list is appended only when it has entries, after the LDAP entries collected
        // above.
        if (osUMSrv != null)
        {
            templistOfUserGps = osUMSrv.getAllUserGroupsForUser(user);

            if (!templistOfUserGps.isEmpty())
            {
                listOfUserGps.addAll(templistOfUserGps);
            }
        }

        if (LOGGER.isLoggable(Level.FINEST))
        {
            LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Returning the list of Usergroups " + listOfUserGps + " for the "
                    + user);
        }

        return listOfUserGps;
    }

    /**
     * Gets all the user groups for the usergroup( if it is nested)
     * 
     * @param group
     *            The usergroup to be checked if it is nested.
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public List<String> getAllUserGroupsForUserGroup(String group) throws UserManagementServiceException
    {
        final String METHOD_NAME = "getAllUserGroupsForUserGroup(String group)";

        checkUserManagementServices(METHOD_NAME);

        List<String> listOfUsergrp = new ArrayList<String>();

        // Nested-group membership comes from LDAP only. Its list is returned as received, and if
        // only OS is available the call ends in the exception below.
        if (ldapUMSrv != null)
        {
            listOfUsergrp = ldapUMSrv.getAllUserGroupsForUserGroup(group);

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "returning the list of usergroup " + listOfUsergrp
                        + " for the group" + group);
            }

            return listOfUsergrp;
        }

        if (LOGGER.isLoggable(Level.FINEST))
        {
            LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "LDAP UserGroupManagement Service is not initialized");
        }

        throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
    }

    /**
     * Gets all the users for a usergroup
     * 
     * @param group
     *            The group for which users need to be fetched
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public List<String> getAllUsersForUserGroup(String group) throws UserManagementServiceException
    {
        final String METHOD_NAME = "getAllUsersForUserGroup(String group)";

        List<String> listOfUsers = new ArrayList<String>();

        checkUserManagementServices(METHOD_NAME);

        // LDAP is queried only if it has the group. Its returned list then replaces the empty
        // starting list, and any OS members below are appended to that same list object, LDAP
        // members first.
        if (ldapUMSrv != null && ldapUMSrv.getUserGroup(group) != null)
        {
            listOfUsers = ldapUMSrv.getAllUsersForUserGroup(group);

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Retrieved list of users from ldap");
            }
        }

        // A group present in both back ends contributes members from both. An unknown group, or a
        // missing OS service, leaves the list as it is, so the call can return an empty list
        // rather than throw.
        if (osUMSrv != null)
        {

            if (osUMSrv.getUserGroup(group) != null)
            {

                listOfUsers.addAll(osUMSrv.getAllUsersForUserGroup(group));

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Retrieved list of users from OS");
                }

            }

        } else
        {
            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "UserGroupManagementServices are not intialized");
            }
        }

        return listOfUsers;
    }

    /**
     * Gets the type of manager
     * 
     */
    @Override
    public String getType()
    {
        // A fixed identifier for this combined manager, returned without touching or reloading any
        // delegate.
        return "LDAPOROS:VMMCIM";
    }

    /**
     * Gets the user group based on userGroup name
     * 
     * @param name
     *            The name of the usergroup to be retreived
     * @throws UserManagementServiceException
     * 
     */

    @Override
    public INewUserGroup getUserGroup(String name) throws UserManagementServiceException
    {

        final String METHOD_NAME = "getUserGroup(String name)";

        INewUserGroup userGp = null;

        checkUserManagementServices(METHOD_NAME);

        // LDAP is asked first, and its group is returned at once if found.
        if (ldapUMSrv != null)
        {

            userGp = ldapUMSrv.getUserGroup(name);

            if (userGp != null)
            {
                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Retreived userGroup from LDAP " + userGp.getName());
                }
                return userGp;
            }
        }

        // Once LDAP misses, the OS answer is returned as is, so null means neither back end has
        // the group. The exception below fires only when LDAP misses and no OS service exists; for
        // example, LDAP present without g1 and OS null throws USERGP_GET_FAILURE_LDAPOS.
        if (osUMSrv != null)
        {
            userGp = osUMSrv.getUserGroup(name);

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Retreived userGroup from LDAP " + userGp);
            }

            return userGp;
        }

        throw new UserManagementServiceException("USERGP_GET_FAILURE_LDAPOS");

    }

    /**
     * Gets the property meta data about user or user groups.
     * 
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public Map<String, UserAndUserGroupAttributes> getUserGroupPropertiesMetaData() throws UserManagementServiceException
    {

        final String METHOD_NAME = "getUserGroupPropertiesMetaData";

        Map<String, UserAndUserGroupAttributes> map = null;

        checkUserManagementServices(METHOD_NAME);

        // Metadata comes from a single back end, LDAP when its service exists and OS otherwise.
        // The two maps are never merged, so OS-only attributes are not seen while LDAP is present.
        if (ldapUMSrv != null)
        {

            map = ldapUMSrv.getUserGroupPropertiesMetaData();

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Retreived userGpPropertiesmetadata from LDAP " + map);
            }

        } else
        {

            if (osUMSrv != null)
            {
                map = osUMSrv.getUserGroupPropertiesMetaData();

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Retreived userGpPropertiesmetadata from OS " + map);
                }
            } else
            {

                if (LOGGER.isLoggable(Level.WARNING))
                {
                    LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "UserGroupManagementServices not initialized");
                }

                throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
            }
        }

        return map;
    }

    /**
     * Removes user from a user group.
     * 
     * @param user
     *            The userName to be removed from group.
     * @param group
     *            The userGroup from which the user will be removed.
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void removeUserFromUserGroup(String user, String group) throws UserManagementServiceException
    {

        final String METHOD_NAME = "removeUserFromUserGroup(String user, String group)";

        checkUserManagementServices(METHOD_NAME);

        checkUserServices(METHOD_NAME);

        // The four conditions are checked left to right, so the group and user lookups run only
        // when both LDAP delegates exist. A pair found in both back ends is removed from LDAP
        // only.
        if (ldapUMSrv != null && ldapUserSrv != null && ldapUMSrv.getUserGroup(group) != null && ldapUserSrv.getUser(user) != null)
        {

            ldapUMSrv.removeUserFromUserGroup(user, group);

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "in LDAP Removed user " + user + " from group " + group);
            }

            return;
        }

        // OS is tried only after LDAP fails one of its conditions. It needs the same four
        // conditions against its own delegates.
        if (osUMSrv != null && osUserSrv != null && osUMSrv.getUserGroup(group) != null && osUserSrv.getUser(user) != null)
        {

            osUMSrv.removeUserFromUserGroup(user, group);

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "in OS Removed user " + user + " from group " + group);
            }

            return;
        }

        // Thrown when neither back end holds both the group and the user.
        throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_LDAPOS");

    }

    /**
     * Removes user from a user group list.
     * 
     * @param user
     *            [] A list of users to be removed from group.
     * @param group
     *            The userGroup from which the users in the user list will be removed.
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void removeUserFromUserGroup(String[] user, String group) throws UserManagementServiceException
    {

        final String METHOD_NAME = "removeUserFromUserGroup(String[] user, String group)";

        checkUserManagementServices(METHOD_NAME);

        // The back end is chosen by which one holds the group, LDAP first. The user names are not
        // checked and go as one array to that service.
        if (ldapUMSrv != null && ldapUMSrv.getUserGroup(group) != null)
        {

            ldapUMSrv.removeUserFromUserGroup(user, group);

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "in LDAP Removed user list of length " + user.length
                        + " from group " + group);
            }

            return;
        }

        if (osUMSrv != null && osUMSrv.getUserGroup(group) != null)
        {
            osUMSrv.removeUserFromUserGroup(user, group);

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "in OS Removed user list of length " + user.length
                        + " from group " + group);
            }

            return;
        }

        // Thrown when neither back end has the group.
        throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_LDAPOS");

    }

    /**
     * Removes user from  user groups.
     * 
     * @param user
     * 			It is the user to be removed from group list.
     * @param group
     *            [] A list of groups from which the user needs to be removed.
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void removeUserFromUserGroup(String user, String[] group) throws UserManagementServiceException
    {
        final String METHOD_NAME = "removeUserFromUserGroup(String[] user, String group)";

        // Calls the reload helpers directly instead of the check helpers. They throw when both
        // delegates of either kind are missing, so the availability rules match the other methods.
        reloadUserGroupManagementServices();

        reloadUserManagementServices();

        INewUser userobj = null;

        // A null user, or a null or empty group array, goes straight to the exception. Otherwise
        // the whole array goes to the back end that holds the user, LDAP first.
        if (group != null && group.length > 0 && user != null)
        {

            if (ldapUMSrv != null && ldapUserSrv != null)
            {

                userobj = ldapUserSrv.getUser(user);

                if (userobj != null)
                {

                    ldapUMSrv.removeUserFromUserGroup(user, group);

                    if (LOGGER.isLoggable(Level.FINEST))
                    {
                        LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Invoked LDAP Usergp Service");
                    }

                    return;
                }

            }

            if (osUMSrv != null && osUserSrv != null)
            {

                userobj = osUserSrv.getUser(user);

                if (userobj != null)
                {

                    osUMSrv.removeUserFromUserGroup(user, group);

                    if (LOGGER.isLoggable(Level.FINEST))
                    {
                        LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Invoked OS Usergp Service");
                    }

                    return;
                }
            }

        }

        // Also reached when the arguments are valid but neither back end knows the user.
        throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_LDAPOS");

    }

    /**
     * Removes a usergroup from another usergroup
     * 
     * @param sourceGroup
     *            The group to be removed.
     * @param destinationGroup
     *            The group from which source group will be removed
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void removeUserGroupFromUserGroup(String sourceGroup, String destinationGroup) throws UserManagementServiceException
    {

        final String METHOD_NAME = "removeUserGroupFromUserGroup(String sourceGroup, String destinationGroup)";

        reloadUserGroupManagementServices();

        // As in the add counterparts, nesting changes go to LDAP only. With LDAP absent the call
        // throws USERGP_UPDATION_FAILURE_LDAPOS even if OS is available.
        if (ldapUMSrv != null)
        {

            ldapUMSrv.removeUserGroupFromUserGroup(sourceGroup, destinationGroup);

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Removed sourcegp " + sourceGroup + " from destn grooup "
                        + destinationGroup);

            }

            return;
        }

        if (LOGGER.isLoggable(Level.WARNING))
        {
            LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Ldap UserGroupManagementService not initialized");

        }

        throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_LDAPOS");

    }

    /**
     * Removes list of sourcegroups from a usergroup
     * 
     * @param sourceGroup
     *            [] The list of groups to be removed
     * @param destinationGroup
     *            The group from which source groups will be removed
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void removeUserGroupFromUserGroup(String[] sourceGroup, String destinationGroup) throws UserManagementServiceException
    {

        final String METHOD_NAME = "removeUserGroupFromUserGroup(String[] sourceGroup, String destinationGroup)";

        reloadUserGroupManagementServices();

        // The array is handed to LDAP in one call, without checking which source groups are
        // actually nested in the destination.
        if (ldapUMSrv != null)
        {
            ldapUMSrv.removeUserGroupFromUserGroup(sourceGroup, destinationGroup);

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Removed sourcegp length " + sourceGroup.length
                        + " from destn grooup " + destinationGroup);

            }

            return;
        }

        if (LOGGER.isLoggable(Level.WARNING))
        {
            LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Ldap UserGroupManagementService not initialized");
        }

        throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_LDAPOS");

    }

    /**
     * Removes user gp from list of target group
     * 
     * @param sourceGroup
     *            The group to be removed from destGp list.
     * @param destinationGroup
     *            [] The target group from which source group will be removed
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void removeUserGroupFromUserGroup(String sourceGroup, String[] destinationGroup) throws UserManagementServiceException
    {
        final String METHOD_NAME = "removeUserGroupFromUserGroup(String[] sourceGroup, String destinationGroup)";

        reloadUserGroupManagementServices();

        // LDAP receives the destination array whole, with no OS fallback and no existence checks
        // here.
        if (ldapUMSrv != null)
        {
            ldapUMSrv.removeUserGroupFromUserGroup(sourceGroup, destinationGroup);

            if (LOGGER.isLoggable(Level.FINEST))
            {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Removed sourcegp " + sourceGroup + " from "
                        + destinationGroup.length + " destinationgps");

            }

            return;
        }

        if (LOGGER.isLoggable(Level.WARNING))
        {
            LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Ldap UserGroupManagementService not initialized");
        }

        throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_LDAPOS");

    }

    /**
     * Updates the userGroup to the user registry
     * 
     * @param userGroup
     *            The user Group with the updated properties to be written to the registry
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void updateUserGroup(INewUserGroup userGroup) throws UserManagementServiceException
    {

        final String METHOD_NAME = "updateUserGroup(INewUserGroup userGroup)";

        checkUserManagementServices(METHOD_NAME);

        // A null group skips both branches and ends in the exception below.
        if (userGroup != null)
        {

            // Routing depends on the group's proxyType property: "LDAP:VMM" goes to LDAP and
            // "OS:CIM" goes to OS, each only if that service exists. Any other value, or a match
            // whose service is null, falls to the exception; for example, "OS:CIM" with osUMSrv
            // null throws even when LDAP is present.
            if (ldapUMSrv != null && "LDAP:VMM".equals(userGroup.getProperty("proxyType")))
            {

                ldapUMSrv.updateUserGroup(userGroup);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Updated the user group " + userGroup.getName() + " in LDAP ");
                }

                return;
            }

            else if (osUMSrv != null && "OS:CIM".equals(userGroup.getProperty("proxyType")))
            {
                osUMSrv.updateUserGroup(userGroup);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Updated the user group " + userGroup.getName() + " in OS ");
                }

                return;

            }
        }

        throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_LDAPOS");

    }

    /**
     * Reloads the UserManagerment Service objects and checks if initialized or not.
     * 
     * @param METHOD_NAME
     * @throws UserManagementServiceException
     */
    private void checkUserServices(String METHOD_NAME) throws UserManagementServiceException
    {
        // Any null user delegate is fetched again first, so a back end registered after
        // construction counts here. METHOD_NAME only labels the log record, so each caller passes
        // its own signature string.
        reloadUserManagementServices();

        if (ldapUserSrv == null && osUserSrv == null)
        {

            if (LOGGER.isLoggable(Level.WARNING))
            {

                LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "UserManagementServices not initialized");
            }

            throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
        }
    }

    /**
     * Reloads the UserGroupManagement Service objects and checks if initialized or not.
     * 
     * @param METHOD_NAME
     * @throws UserManagementServiceException
     */
    private void checkUserManagementServices(String METHOD_NAME) throws UserManagementServiceException
    {
        // Group-service counterpart of checkUserServices. Most public methods call it first;
        // afterwards at least one of ldapUMSrv and osUMSrv is non-null.
        reloadUserGroupManagementServices();

        if (ldapUMSrv == null && osUMSrv == null)
        {

            if (LOGGER.isLoggable(Level.WARNING))
            {

                LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "UserGroupManagementServices not initialized");
            }

            throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
        }
    }

    /**
     * Adds user to usergroup
     * 
     * @param user
     *            The user added to a group.
     * @param group
     *            The group to which a user is added.
     * @param alias
     *            -alias for the LDAP or OS realm
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void addUsertoUserGroup(String user, String group, String alias) throws UserManagementServiceException
    {
        final String METHOD_NAME = "addUsertoUserGroup(String user, String group, String alias)";

        checkUserManagementServices(METHOD_NAME);

        // alias.equals is called on the argument, so a null alias raises NullPointerException
        // here; the other alias methods put the constant first and treat null as unmatched. An
        // alias matching neither value, or a matched back end whose service is null, returns
        // without acting or throwing.
        if (alias.equals("LDAP:VMM"))
        {

            // Unlike the variant without an alias, neither the user nor the group is looked up;
            // the named back end gets the call directly.
            if (ldapUMSrv != null)
            {

                ldapUMSrv.addUsertoUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Added User " + user + " to Usergroup " + group + " in LDAP");
                }

                return;
            }

        } else if (alias.equals("OS:CIM"))
        {

            if (osUMSrv != null)
            {
                osUMSrv.addUsertoUserGroup(user, group);
                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Added User " + user + " to Usergroup " + group + " in OS");
                }

                return;

            }

        }

    }

    /**
     * Adds a user to a group list
     * 
     * @param user
     *            The user added to a list of groups.
     * @param group
     *            [] The groups to which the user is added.
     * @param alias
     *            -alias for the LDAP or OS realm
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void addUsertoUserGroup(String user, String[] group, String alias) throws UserManagementServiceException
    {
        final String METHOD_NAME = "addUsertoUserGroup(String user, String[] group, String alias)";

        checkUserManagementServices(METHOD_NAME);

        // No user lookup is done; the named back end receives the group array whole. Any other
        // alias, including null, returns normally with nothing changed.
        if ("LDAP:VMM".equals(alias))
        {

            if (ldapUMSrv != null)
            {

                ldapUMSrv.addUsertoUserGroup(user, group);
                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Added User " + user + " to " + group.length + "(s) in LDAP");
                }

                return;

            }
        } else if ("OS:CIM".equals(alias))
        {

            if (osUMSrv != null)
            {

                osUMSrv.addUsertoUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Added User " + user + " to " + group.length + "(s) in OS");
                }

                return;

            }
        }
    }

    /**
     * Deletes a usergroup
     * 
     * @param userGroup
     *            The userGroup to be deleted.
     * @param alias
     *            -alias for the LDAP or OS realm
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void deleteUserGroup(String userGroup, String alias) throws UserManagementServiceException
    {

        final String METHOD_NAME = "deleteUserGroup(String userGroup, String alias)";

        checkUserManagementServices(METHOD_NAME);

        // The aliased back end receives the name directly, with no existence check. An unknown
        // alias or a missing service returns normally with nothing deleted, unlike
        // deleteUserGroup(String), which throws when nothing matches.
        if ("LDAP:VMM".equals(alias))
        {

            if (ldapUMSrv != null)
            {
                ldapUMSrv.deleteUserGroup(userGroup);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Deleted usergroup " + userGroup + " in LDAP");
                }

                return;
            }
        } else if ("OS:CIM".equals(alias))
        {

            if (osUMSrv != null)
            {
                osUMSrv.deleteUserGroup(userGroup);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Deleted usergroup " + userGroup + " in OS");
                }

                return;
            }

        }
    }

    /**
     * Deletes a list of usergroups
     * 
     * @param userGroup
     *            The userGroup list to be deleted.
     * @param alias
     *            -alias for the LDAP or OS realm
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void deleteUserGroup(String[] userGroup, String alias) throws UserManagementServiceException
    {

        final String METHOD_NAME = "deleteUserGroup(String[] userGroup, String alias)";

        checkUserManagementServices(METHOD_NAME);

        // The whole array goes to the aliased back end in one call. An empty or null array is
        // passed through rather than rejected, which differs from the array variant without an
        // alias.
        if ("LDAP:VMM".equals(alias))
        {

            if (ldapUMSrv != null)
            {
                ldapUMSrv.deleteUserGroup(userGroup);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Deleted " + userGroup.length + "(s) from LDAP");
                }

                return;
            }
        } else if ("OS:CIM".equals(alias))
        {

            if (osUMSrv != null)
            {
                osUMSrv.deleteUserGroup(userGroup);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Deleted " + userGroup.length + "(s) from OS");
                }

                return;
            }

        }

    }

    /**
     * Gets all the user groups
     * 
     * @param alias
     *            -alias for the LDAP or OS realm
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public List<INewUserGroup> getAllUserGroups(String alias) throws UserManagementServiceException
    {

        final String METHOD_NAME = "getAllUserGroups(String alias)";

        List<INewUserGroup> listOfGp = new ArrayList<INewUserGroup>();

        checkUserManagementServices(METHOD_NAME);

        // An unknown alias or a missing service leaves the empty list created above, so callers
        // get an empty list rather than an exception. The list returned by a delegate replaces it
        // rather than being copied.
        if ("LDAP:VMM".equals(alias))
        {

            if (ldapUMSrv != null)
            {
                listOfGp = ldapUMSrv.getAllUserGroups();

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Got " + listOfGp.size() + " Usergroups from Ldap");
                }

            }
        } else if ("OS:CIM".equals(alias))
        {
            if (osUMSrv != null)
            {
                listOfGp = osUMSrv.getAllUserGroups();
                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Got " + listOfGp.size() + " Usergroups from OS");
                }
            }

        }

        return listOfGp;

    }

    /**
     * Gets all the user groups for the user
     * 
     * @param user
     *            The user to whom the usergroups need to be fetched
     * @param alias
     *            -alias for the LDAP or OS realm
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public List<String> getAllUserGroupsForUser(String user, String alias) throws UserManagementServiceException
    {
        final String METHOD_NAME = "getAllUserGroupsForUser(String user, String alias)";

        List<String> listOfGp = new ArrayList<String>();

        checkUserManagementServices(METHOD_NAME);

        // Same alias rules as getAllUserGroups(String): only the named back end is queried, and
        // nothing is merged.
        if ("LDAP:VMM".equals(alias))
        {

            if (ldapUMSrv != null)
            {
                listOfGp = ldapUMSrv.getAllUserGroupsForUser(user);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Got " + listOfGp.size() + " Usergroups from Ldap for user "
                            + user);
                }

            }
        } else if ("OS:CIM".equals(alias))
        {

            if (osUMSrv != null)
            {
                listOfGp = osUMSrv.getAllUserGroupsForUser(user);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Got " + listOfGp.size() + " Usergroups from OS for user "
                            + user);
                }
            }

        }
        return listOfGp;

    }

    /**
     * Gets all the users for a usergroup
     * 
     * @param group
     *            The group for which users need to be fetched
     * @param alias
     *            -alias for the LDAP or OS realm
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public List<String> getAllUsersForUserGroup(String group, String alias) throws UserManagementServiceException
    {
        final String METHOD_NAME = "getAllUsersForUserGroup(String user, String alias)";

        List<String> listOfUsers = new ArrayList<String>();

        checkUserManagementServices(METHOD_NAME);

        // Members come from the aliased back end only. For an unknown alias or a missing service
        // the fresh empty list is returned.
        if ("LDAP:VMM".equals(alias))
        {

            if (ldapUMSrv != null)
            {
                listOfUsers = ldapUMSrv.getAllUsersForUserGroup(group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Got " + listOfUsers.size()
                            + " Usergroups from Ldap for group " + group);
                }

            }
        } else if ("OS:CIM".equals(alias))
        {

            if (osUMSrv != null)
            {
                listOfUsers = osUMSrv.getAllUsersForUserGroup(group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Got " + listOfUsers.size() + " Usergroups from OS for group "
                            + group);
                }

            }

        }

        return listOfUsers;

    }

    /**
     * Gets the user group based on name
     * 
     * @param name
     *            The name of the group to be fetched
     * @param alias
     *            -alias for the LDAP or OS realm
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public INewUserGroup getUserGroup(String name, String alias) throws UserManagementServiceException
    {

        final String METHOD_NAME = "getUserGroup(String name, String alias)";

        INewUserGroup usergp = null;

        checkUserManagementServices(METHOD_NAME);

        // Returns null for an unknown alias, for a missing service, or when the chosen back end
        // lacks the group; none of these throw.
        if ("LDAP:VMM".equals(alias))
        {

            if (ldapUMSrv != null)
            {
                usergp = ldapUMSrv.getUserGroup(name);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Got Usergroup from LDAP");
                }
                return usergp;
            }
        } else if ("OS:CIM".equals(alias))
        {

            if (osUMSrv != null)
            {
                usergp = osUMSrv.getUserGroup(name);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Got Usergroup from OS");
                }
                return usergp;
            }

        }

        return usergp;

    }

    /**
     * Gets the property meta data about user or user groups.
     * 
     * @param alias
     *            -alias for the LDAP or OS realm
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public Map<String, UserAndUserGroupAttributes> getUserGroupPropertiesMetaData(String alias) throws UserManagementServiceException
    {

        final String METHOD_NAME = "getUserGroupPropertiesMetaData(String alias)";

        Map<String, UserAndUserGroupAttributes> map = null;

        checkUserManagementServices(METHOD_NAME);

        // map stays null for an unknown alias or a missing service, so callers must handle a null
        // result.
        if ("LDAP:VMM".equals(alias))
        {
            if (ldapUMSrv != null)
            {
                map = ldapUMSrv.getUserGroupPropertiesMetaData();

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Got UserandUsergpAttributes for LDAP");
                }

            }
        } else if ("OS:CIM".equals(alias))
        {

            if (osUMSrv != null)
            {
                map = osUMSrv.getUserGroupPropertiesMetaData();

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Got UserandUsergpAttributes for OS");
                }

            }

        }

        return map;
    }

    /**
     * Removes user from a user group.
     * 
     * @param user
     *            The userName to be removed from group.
     * @param group
     *            The userGroup from which the user will be removed.
     * @param alias
     *            -alias for the LDAP or OS realm
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void removeUserFromUserGroup(String user, String group, String alias) throws UserManagementServiceException
    {

        final String METHOD_NAME = "removeUserFromUserGroup(String user, String group, String alias)";

        checkUserManagementServices(METHOD_NAME);

        // No lookup of user or group is done; the named back end is called directly. Other aliases
        // return quietly.
        if ("LDAP:VMM".equals(alias))
        {

            if (ldapUMSrv != null)
            {
                ldapUMSrv.removeUserFromUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Removed user " + user + " from group " + group + " in LDAP");
                }

                return;
            }

        } else if ("OS:CIM".equals(alias))
        {

            if (osUMSrv != null)
            {
                osUMSrv.removeUserFromUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Removed user " + user + " from group " + group + " in OS");
                }

                return;
            }

        }

    }

    /**
     * Removes user from a user group list.
     * 
     * @param user
     *            [] A list of users to be removed from group.
     * @param group
     *            The userGroup from which the users in the user list will be removed.
     * @param alias
     *            -alias for the LDAP or OS realm
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void removeUserFromUserGroup(String[] user, String group, String alias) throws UserManagementServiceException
    {
        final String METHOD_NAME = "removeUserFromUserGroup(String[] user, String group, String alias)";

        checkUserManagementServices(METHOD_NAME);

        // The whole user array goes to the aliased back end in one call. An alias matching neither
        // value, or a missing service, leaves membership unchanged without error.
        if ("LDAP:VMM".equals(alias))
        {

            if (ldapUMSrv != null)
            {
                ldapUMSrv.removeUserFromUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Removed " + user.length + " users(s) from group " + group
                            + " in LDAP");
                }

                return;
            }

        } else if ("OS:CIM".equals(alias))
        {

            if (osUMSrv != null)
            {
                osUMSrv.removeUserFromUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Removed " + user.length + " users(s) from group " + group
                            + " in OS");
                }

                return;
            }
        }
    }

    /**
     * Removes user from  user groups.
     * 
     * @param user
     *          It is the user to be removed from group list.
     * @param group
     *            [] A list of groups from which the user needs to be removed.
     * @param alias
     *          - alias for the LDAP or OS realm
     * @throws UserManagementServiceException
     * 
     */
    @Override
    public void removeUserFromUserGroup(String user, String[] group, String alias) throws UserManagementServiceException
    {
        final String METHOD_NAME = "removeUserFromUserGroup(String user, String[] group, String alias)";
        checkUserManagementServices(METHOD_NAME);

        // Here the return follows the service test rather than sitting inside it, so a matched
        // alias with a null service returns at once. The outcome matches the other alias methods,
        // which also return without error in that case.
        if ("LDAP:VMM".equals(alias))
        {

            if (ldapUMSrv != null)
            {

                ldapUMSrv.removeUserFromUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Removed " + user + " from " + group.length + "group(s) in LDAP");
                }

            }

            return;

        } else if ("OS:CIM".equals(alias))
        {

            if (osUMSrv != null)
            {

                osUMSrv.removeUserFromUserGroup(user, group);

                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Removed " + user + " from " + group.length + "group(s) in OS");

                }

            }

            return;
        }
    }
}
