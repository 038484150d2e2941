// Stand-in for the Director kernel's user management refresh utility
// (com.ibm.usmi.kernel.security.UserManagementRefreshUtility): keeps the kernel's users and user groups in step with
// what a user management service changed in its registry, and sends the "modified" events.
package com.ibm.usmi.kernel.security;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.usmi.kernel.events.EventRouterService;
import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.services.security.IRole;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class UserManagementRefreshUtility {

    private static final Logger LOGGER = Logger.getLogger(UserManagementRefreshUtility.class.getName());
    private static final UserManagementRefreshUtility INSTANCE = new UserManagementRefreshUtility();

    private UserManagementRefreshUtility() {
    }

    public static UserManagementRefreshUtility getInstance() {
        return INSTANCE;
    }

    static Map<String, String> properties(String description, String fullName, String email, String telephoneNumber,
            String mobile, String homePhone, String pager) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("Description", description);
        map.put("FullName", fullName);
        map.put("Email", email);
        map.put("TelephoneNumber", telephoneNumber);
        map.put("Mobile", mobile);
        map.put("HomePhone", homePhone);
        map.put("Pager", pager);
        return map;
    }

    /**
     * A user made in the registry: the Director user (with the default roles, and the given ones) in the user
     * groups named. Null arguments are left empty.
     */
    public void createUser(String name, String description, String fullName, String email, String telephoneNumber,
            String mobile, String homePhone, String pager, String displayName, String[] groups, String[] roles) {
        USMSAuthorizationService service = USMSAuthorizationService.getInstance();
        USMSUser user = (USMSUser) service.getUserByName(name);
        if (user == null) {
            user = service.addUser(name);
            for (IRole role : service.getAllDefaultRoles()) {
                user.addRole(role);
            }
        }
        user.update(properties(description, fullName, email, telephoneNumber, mobile, homePhone, pager));
        apply(service, user, groups, roles);
        service.save();
        generateModifiedEvent(name, false);
    }

    /** A user changed in the registry: null arguments leave the property as it is. */
    public void updateUser(String name, String description, String fullName, String email, String telephoneNumber,
            String mobile, String homePhone, String pager, String displayName, String[] groups, String[] roles)
            throws ResourceCollectionException {
        USMSAuthorizationService service = USMSAuthorizationService.getInstance();
        USMSUser user = (USMSUser) service.getUserByName(name);
        if (user == null) {
            throw new ResourceCollectionException("No such Director user: " + name);
        }
        user.update(properties(description, fullName, email, telephoneNumber, mobile, homePhone, pager));
        apply(service, user, groups, roles);
        service.save();
        generateModifiedEvent(name, false);
    }

    private static void apply(USMSAuthorizationService service, USMSUser user, String[] groups, String[] roles) {
        for (String name : groups == null ? new String[0] : groups) {
            USMSUserGroup group = (USMSUserGroup) service.getUserGroupByName(name);
            if (group != null) {
                group.addMember(user);
            }
        }
        for (String name : roles == null ? new String[0] : roles) {
            user.addRole(service.getRoleByName(name));
        }
    }

    public void deleteUser(String name) {
        if (USMSAuthorizationService.getInstance().delete(name)) {
            generateModifiedEvent(name, false);
        }
    }

    /** A group made in the registry becomes a Director user group with these members and roles. */
    public void createUserGroup(String name, String description, String[] members, String[] roles) {
        USMSAuthorizationService service = USMSAuthorizationService.getInstance();
        USMSUserGroup group = (USMSUserGroup) service.getUserGroupByName(name);
        if (group == null) {
            group = service.addUserGroup(name);
        }
        updateGroup(service, group, description, members, roles);
    }

    public void updateUserGroup(String name, String description, String[] members, String[] roles)
            throws ResourceCollectionException {
        USMSAuthorizationService service = USMSAuthorizationService.getInstance();
        USMSUserGroup group = (USMSUserGroup) service.getUserGroupByName(name);
        if (group == null) {
            throw new ResourceCollectionException("No such Director user group: " + name);
        }
        updateGroup(service, group, description, members, roles);
    }

    private void updateGroup(USMSAuthorizationService service, USMSUserGroup group, String description,
            String[] members, String[] roles) {
        group.update(properties(description, null, null, null, null, null, null));
        for (String name : members == null ? new String[0] : members) {
            USMSUser user = (USMSUser) service.getUserByName(name);
            if (user != null) {
                group.addMember(user);
            }
        }
        for (String name : roles == null ? new String[0] : roles) {
            group.addRole(service.getRoleByName(name));
        }
        service.save();
        generateModifiedEvent(group.getName(), true);
    }

    public void deleteUserGroup(String name) {
        USMSAuthorizationService service = USMSAuthorizationService.getInstance();
        if (service.getUserGroupByName(name) != null && service.delete(name)) {
            generateModifiedEvent(name, true);
        }
    }

    /**
     * The user's new password, for the credential mappings the server keeps for it. The stand-in keeps no
     * mappings; an unknown user is an error.
     */
    public void changePassword(String name, char[] password) throws CTSException {
        if (USMSAuthorizationService.getInstance().getUserByName(name) == null) {
            throw new CTSException("No credential mapping for the user " + name);
        }
        LOGGER.logp(Level.FINE, UserManagementRefreshUtility.class.getName(), "changePassword", name);
    }

    /** Tells the server that the user or user group changed. */
    public void generateModifiedEvent(String name, boolean isGroup) {
        EventRouterService.getInstance().publish(isGroup ? "UserGroupModified" : "UserModified", name);
    }

    /**
     * Brings the user's SSH sessions in line with its account. The stand-in's server runs no SSH sessions, so this
     * only notes the request.
     */
    public void syncUserSSHSessions(String name) {
        LOGGER.logp(Level.FINE, UserManagementRefreshUtility.class.getName(), "syncUserSSHSessions", name);
    }
}
