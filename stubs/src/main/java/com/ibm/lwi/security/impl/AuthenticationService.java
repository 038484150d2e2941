// Stand-in for the console's (LWI) authentication service: checks a password against the configured user registry
// (AuthorizationService's registries). A wrong password counts as a failed login (UserServices); a locked user is
// never valid.
package com.ibm.lwi.security.impl;

import com.ibm.lwi.security.interfaces.IAuthenticationService;

import java.util.Arrays;

import javax.security.auth.login.LoginException;

public final class AuthenticationService implements IAuthenticationService {

    private static final AuthenticationService INSTANCE = new AuthenticationService();

    private AuthenticationService() {
    }

    public static AuthenticationService getInstance() {
        return INSTANCE;
    }

    public boolean isValid(String user, String password) throws LoginException {
        if (Arrays.asList(UserServices.getInstance().getLockedUsers()).contains(user)) {
            return false;
        }
        for (UserRegistry registry : AuthorizationService.getRegistries()) {
            if (registry.getUser(user) != null) {
                boolean valid = registry.checkPassword(user, password);
                if (!valid) {
                    UserServices.getInstance().countFailure(user);
                }
                return valid;
            }
        }
        throw new LoginException("No such user in the user registry: " + user);
    }
}
