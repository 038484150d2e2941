// Stand-in for the Director host's role exception (com.ibm.usmi.services.security.RoleException).
package com.ibm.usmi.services.security;

public class RoleException extends Exception {

    private static final long serialVersionUID = 1L;

    public RoleException(String message) {
        super(message);
    }
}
