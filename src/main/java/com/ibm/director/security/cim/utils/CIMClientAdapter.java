package com.ibm.director.security.cim.utils;

import com.ibm.director.security.Activator;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.client.cim.IUsmiCimClient;
import com.ibm.usmi.client.cim.IUsmiCimClientFactory;
import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gets CIM client handles for managed endpoints from the CIM client factory service.
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class CIMClientAdapter
{
    private static final String CLASS_NAME = CIMClientAdapter.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CIMClientAdapter.class.getPackage().getName());

    /**
     * @param mep the managed endpoint
     * @return the CIM client of the endpoint, or null if the factory service is missing or the endpoint has none
     */
    public static IUsmiCimClient getUsmiCimClientHandle(IManageableElement mep)
    {
        final String METHOD = "getUsmiCimClientHandle";
        IUsmiCimClientFactory factory = Activator.getCimClientFactoryService();
        if (factory == null) {
            LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD, "The CIM client factory service is not available");
            return null;
        }
        IUsmiCimClient client = factory.getClient(mep);
        if (client == null) {
            LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD, "No CIM client for the endpoint");
        }
        return client;
    }
}
