// Stand-in for the Director kernel's user session: a login of a user, kept in the kernel's state until ended.
package com.ibm.usmi.kernel.security;

import com.ibm.usmi.services.security.IUserSession;

import java.io.Serializable;
import java.util.Date;

public class USMSUserSession implements IUserSession, Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String userName;
    private final int type;
    private final Date loginDate = new Date();
    private final String loginAddress;

    USMSUserSession(String id, String userName, int type, String loginAddress) {
        this.id = id;
        this.userName = userName;
        this.type = type;
        this.loginAddress = loginAddress;
    }

    String getUserName() {
        return userName;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return (type == TYPE_CLI ? "Command-line session" : "Console session") + " of " + userName;
    }

    public Date getLoginDate() {
        return loginDate;
    }

    public String getLoginAddress() {
        return loginAddress;
    }

    public void endSession() {
        USMSAuthorizationService.getInstance().endSession(id);
    }
}
