// Stand-in for the Director host's audit exception (com.ibm.usmi.services.auditing.AuditException).
package com.ibm.usmi.services.auditing;

public class AuditException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuditException(String message, Throwable cause) {
        super(message, cause);
    }
}
