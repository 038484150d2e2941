package com.ibm.director.security.cim.services;

import com.ibm.sysmgmt.utils.Copyright;

/**
 * Signals that reading or applying the account configuration of a system failed: 106 applying failed,
 * 109 reading failed, 11006 the user exists already, otherwise the return code of the CIM method.
 */
@Copyright("\n\nLicensed Materials - Property of Northwind Labs\n\n(C) Copyright Northwind Labs 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Labs.\n\n\n")
public class ServerPluginException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public ServerPluginException(int errorCode) {
		this(errorCode, null);
	}

	public ServerPluginException(int errorCode, String message) {
		super("Error code " + errorCode + (message != null ? ": " + message : ""));
		this.errorCode = errorCode;
	}

	/**
	 * @return the error code: 106, 109, 11006 or the CIM method's return code
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
