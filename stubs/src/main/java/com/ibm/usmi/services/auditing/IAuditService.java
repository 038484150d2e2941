// Stand-in for the Director host's audit service (com.ibm.usmi.services.auditing.IAuditService).
package com.ibm.usmi.services.auditing;

public interface IAuditService {

    IAuditCategory getAuditCategory(String category);

    IAuditAction getAuditAction(String category, String action);

    /** Writes one audit record of the action with its parameters. */
    void audit(IAuditCategory category, IAuditAction action, String[] params) throws AuditException;
}
