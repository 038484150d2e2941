// Stand-in for the Director host's thread context (com.ibm.sysmgmt.utils.ThreadContextService): the session the
// current command runs in, i.e. the caller's session that SecurityContext logged in.
package com.ibm.sysmgmt.utils;

public final class ThreadContextService {

    private static final ThreadContextService CURRENT = new ThreadContextService();

    private ThreadContextService() {
    }

    public static ThreadContextService getCurrent() {
        return CURRENT;
    }

    public String getSessionId() {
        return SecurityContext.getSessionId();
    }
}
