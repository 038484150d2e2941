// Stand-in for the console's (LWI) authentication service (com.ibm.lwi.security.interfaces.IAuthenticationService).
package com.ibm.lwi.security.interfaces;

import javax.security.auth.login.LoginException;

public interface IAuthenticationService {

    /** True when the password is the user's in the configured user registry. */
    boolean isValid(String user, String password) throws LoginException;
}
