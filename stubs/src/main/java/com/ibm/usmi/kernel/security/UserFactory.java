// Stand-in for the Director kernel's user factory (com.ibm.usmi.kernel.security.UserFactory): makes the Director user
// or user group for a registry entry (an existing one is returned as it is).
package com.ibm.usmi.kernel.security;

import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserGroup;

public final class UserFactory {

    private static final UserFactory INSTANCE = new UserFactory();

    private UserFactory() {
    }

    public static UserFactory getInstance() {
        return INSTANCE;
    }

    /** The Director user of this name, made with these properties (null ones left empty) if it does not exist. */
    public IUser createUser(String name, String description, String fullName, String email, String telephoneNumber,
            String mobile, String homePhone, String pager, String displayName) {
        USMSAuthorizationService service = USMSAuthorizationService.getInstance();
        IUser user = service.getUserByName(name);
        if (user == null) {
            USMSUser created = service.addUser(name);
            created.update(UserManagementRefreshUtility.properties(description, fullName, email, telephoneNumber, mobile,
                    homePhone, pager));
            service.save();
            user = created;
        }
        return user;
    }

    /** The Director user group of this name, made with the description if it does not exist. */
    public IUserGroup createUserGroup(String name, String description) {
        USMSAuthorizationService service = USMSAuthorizationService.getInstance();
        IUserGroup group = service.getUserGroupByName(name);
        if (group == null) {
            USMSUserGroup created = service.addUserGroup(name);
            created.update(UserManagementRefreshUtility.properties(description, null, null, null, null, null, null));
            service.save();
            group = created;
        }
        return group;
    }
}
