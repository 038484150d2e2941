// Stand-in for the Director host's security context (com.ibm.sysmgmt.utils.SecurityContext): the Director user the
// command runs as and the address it came from. The caller is the system property director.caller (default smadmin);
// it is logged in (a session kept in the kernel's state) on first use, or explicitly through login(String).
package com.ibm.sysmgmt.utils;

import com.ibm.usmi.kernel.security.USMSAuthorizationService;

import java.net.InetAddress;

public final class SecurityContext {

    private static String current;
    private static String sessionId;

    private SecurityContext() {
    }

    /** Logs the user in: opens (or takes up again) its kept session and makes it the current caller. */
    public static synchronized void login(String user) {
        sessionId = USMSAuthorizationService.getInstance().login(user, getAddress().getHostAddress());
        current = user;
    }

    /** The name of the user running the command. */
    public static synchronized String getCurrent() {
        if (current == null) {
            login(System.getProperty("director.caller", "smadmin"));
        }
        return current;
    }

    static synchronized String getSessionId() {
        getCurrent();
        return sessionId;
    }

    /** The caller's address: smcli runs on the server itself. */
    public static InetAddress getAddress() {
        return InetAddress.getLoopbackAddress();
    }
}
