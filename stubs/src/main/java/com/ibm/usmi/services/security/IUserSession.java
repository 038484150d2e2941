// Stand-in for the Director host's user session (com.ibm.usmi.services.security.IUserSession).
package com.ibm.usmi.services.security;

import java.util.Date;

public interface IUserSession {

    /** The kind of smcli's sessions (the console's are 0). */
    int TYPE_CLI = 1;

    String getId();

    int getType();

    String getDescription();

    Date getLoginDate();

    String getLoginAddress();

    /** Ends the session: it is no longer among its user's sessions. */
    void endSession();
}
