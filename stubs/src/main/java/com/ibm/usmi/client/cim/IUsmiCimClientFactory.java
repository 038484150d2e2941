// Stand-in for the Director host's CIM client factory service (com.ibm.usmi.client.cim.IUsmiCimClientFactory),
// which the bundle's Activator tracks and CIMClientAdapter asks for a managed endpoint's CIM client.
package com.ibm.usmi.client.cim;

import com.ibm.usmi.services.manageableelement.IManageableElement;

public interface IUsmiCimClientFactory {
    /** The CIM client of the endpoint's CIM server, or null if the endpoint has none. */
    IUsmiCimClient getClient(IManageableElement endpoint);
}
