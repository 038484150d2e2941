package com.ibm.director.security.cert.services;

import com.ibm.sysmgmt.utils.Copyright;

import java.security.cert.X509Certificate;

/**
 * An X.509 certificate held in a certificate store, with its alias and revoked mark.
 */
@Copyright("\n\nLicensed Materials - Property of Northwind Labs\n\n(C) Copyright Northwind Labs 2010, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Labs.\n\n\n")
public interface IX509Certificate {
	String getAlias();

	X509Certificate getX509Cert();

	boolean isRevoked();
}
