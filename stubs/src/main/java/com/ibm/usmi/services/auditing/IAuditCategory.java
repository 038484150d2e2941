// Stand-in for the Director host's audit category (com.ibm.usmi.services.auditing.IAuditCategory).
package com.ibm.usmi.services.auditing;

public interface IAuditCategory {

    String getName();
}
