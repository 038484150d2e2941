// Stand-in for the Director host's local system service (com.ibm.usmi.services.localsystem.ILocalSystemService).
package com.ibm.usmi.services.localsystem;

import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

public interface ILocalSystemService {

    /** The endpoint of the server's own system. */
    IManageableEndpoint getEndpoint();
}
