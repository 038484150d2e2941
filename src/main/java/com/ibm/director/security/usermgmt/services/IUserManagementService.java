package com.ibm.director.security.usermgmt.services;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.List;
import java.util.Map;

/**
 * A user registry's user management service. Implementations are contributed
 * to the extension point com.ibm.director.security.UserManagement under their
 * Type and handed out by UserManagementServiceRegistry. The methods taking an
 * alias act on the registry of that Type.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IUserManagementService {

    /**
     * Returns the Type this service is registered under, e.g. "LDAP:VMM".
     * @return String
     */
    public String getType();

    public void createUser(INewUser user, char[] password) throws UserManagementServiceException;

    public void createUser(INewUser user, char[] password, String alias) throws UserManagementServiceException;

    public void deleteUser(String user) throws UserManagementServiceException;

    public void deleteUser(String[] users) throws UserManagementServiceException;

    public void deleteUser(String user, String alias) throws UserManagementServiceException;

    public List<INewUser> getAllUsers() throws UserManagementServiceException;

    /**
     * Returns the user, or null if there is no such user.
     */
    public INewUser getUser(String user) throws UserManagementServiceException;

    public INewUser getUser(String user, String alias) throws UserManagementServiceException;

    public void updateUser(INewUser user) throws UserManagementServiceException;

    public Map<String, UserAndUserGroupAttributes> getUserPropertiesMetaData() throws UserManagementServiceException;

    public Map<String, UserAndUserGroupAttributes> getUserPropertiesMetaData(String alias) throws UserManagementServiceException;

    public void lockUser(String user) throws UserManagementServiceException;

    public void lockUser(String user, String alias) throws UserManagementServiceException;

    public void unLockUser(String user) throws UserManagementServiceException;

    public void unLockUser(String user, String alias) throws UserManagementServiceException;

    public boolean isUserLocked(String user) throws UserManagementServiceException;

    public boolean isUserLocked(String user, String alias) throws UserManagementServiceException;

    public void changePassword(String user, char[] oldPassword, char[] newPassword) throws UserManagementServiceException;

    public void changePassword(String user, char[] oldPassword, char[] newPassword, String alias) throws UserManagementServiceException;

    public byte[] getPassword(String user);

    public byte[] getPassword(String user, String alias);

    public boolean isPasswordExpired(String user) throws UserManagementServiceException;

    public boolean isPasswordExpired(String user, String alias) throws UserManagementServiceException;

    public boolean validatePassword(String user, char[] password) throws UserManagementServiceException;

    public boolean validatePassword(String user, char[] password, String alias) throws UserManagementServiceException;

    /**
     * Resets the user's password to a generated one.
     * @return char[] the new password
     */
    public char[] resetPassword(String user) throws UserManagementServiceException;
}
