// Stand-in for the Director server's credential token service exception
// (com.ibm.usmi.server.security.cts.services.CTSException).
package com.ibm.usmi.server.security.cts.services;

public class CTSException extends Exception {

    private static final long serialVersionUID = 1L;

    public CTSException(String message) {
        super(message);
    }
}
