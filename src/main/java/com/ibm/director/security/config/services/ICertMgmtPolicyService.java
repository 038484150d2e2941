package com.ibm.director.security.config.services;

import com.ibm.sysmgmt.utils.Copyright;

import java.io.IOException;

/**
 * The certificate trust policy: IMPLICIT (certificates are trusted as they come) or EXPLICIT
 * (only certificates in the trust store are trusted).
 */
@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")
public interface ICertMgmtPolicyService {
	String getTrustPolicy();

	void setTrustPolicy(String policy) throws IOException;
}
