// Stand-in for the Director kernel's user session: an smcli login of a user, kept in the kernel's state until ended.
package com.ibm.usmi.kernel.security;

import com.ibm.usmi.services.security.IUserSession;

import java.io.Serializable;
import java.util.Date;

public class USMSUserSession implements IUserSession, Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String userName;
    private final Date loginDate = new Date();
    private final String loginAddress;

    USMSUserSession(String id, String userName, String loginAddress) {
        this.id = id;
        this.userName = userName;
        this.loginAddress = loginAddress;
    }

    String getUserName() {
        return userName;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return TYPE_CLI;
    }

    public String getDescription() {
        return "Command-line session of " + userName;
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
