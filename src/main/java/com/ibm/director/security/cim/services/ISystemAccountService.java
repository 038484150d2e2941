/*
 * Declares a contract for writing and reading device data as raw maps, where each call receives
 * the CIM client to use and may throw ServerPluginException.
 */
package com.ibm.director.security.cim.services;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.client.cim.IUsmiCimClient;

import java.util.Map;

@Copyright("\n\nLicensed Materials - Property of Northwind Labs\n\n(C) Copyright Northwind Labs 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Labs.\n\n\n")
public interface ISystemAccountService {
	/**
	 * The input block is a raw Map, so its keys and value types are not checked here.
	 */
	public void setDeviceData(Map inputBlock, IUsmiCimClient cimClient) throws ServerPluginException;
	/**
	 * Returns a raw Map read using the given client.
	 */
	public Map getDeviceData(IUsmiCimClient cimClient) throws ServerPluginException;
}
