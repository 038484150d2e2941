// Stand-in for the Director host's CIM client factory service: hands out the client of the CIM server stand-in
// (UsmiCimClient) for an endpoint. The launcher registers getInstance() under IUsmiCimClientFactory.
package com.ibm.usmi.client.cim;

import com.ibm.usmi.services.manageableelement.IManageableElement;

public class UsmiCimClientFactory implements IUsmiCimClientFactory {
    private static final UsmiCimClientFactory INSTANCE = new UsmiCimClientFactory();

    public static UsmiCimClientFactory getInstance() {
        return INSTANCE;
    }

    /** Only the management server's own endpoint has a CIM server here: the appliance's local CIMOM. */
    public IUsmiCimClient getClient(IManageableElement endpoint) {
        return endpoint == null ? null : new UsmiCimClient();
    }
}
