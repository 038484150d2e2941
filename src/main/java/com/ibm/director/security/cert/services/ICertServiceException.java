/*
 * Abstract checked exception serving as the common supertype for certificate service errors.
 */
package com.ibm.director.security.cert.services;

import com.ibm.sysmgmt.utils.Copyright;

/**
 * The base of the exceptions the certificate services throw.
 */
@Copyright("\n\nLicensed Materials - Property of Northwind Labs\n\n(C) Copyright Northwind Labs 2010, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Labs.\n\n\n")
public abstract class ICertServiceException extends Exception {
	/**
	 * Fixed serialization version.
	 */
	private static final long serialVersionUID = 1L;
}
