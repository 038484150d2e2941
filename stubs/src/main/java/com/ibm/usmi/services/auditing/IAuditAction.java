// Stand-in for the Director host's audit action (com.ibm.usmi.services.auditing.IAuditAction).
package com.ibm.usmi.services.auditing;

public interface IAuditAction {

    String getName();
}
