package com.ibm.director.security.config.services;

import com.ibm.director.security.config.PasswordRule;
import com.ibm.sysmgmt.utils.Copyright;

import java.io.IOException;

/**
 * The server's password policy: the enterprise password rule, the supported crypto algorithms
 * and the stored passwords of the applications whose credentials the server manages.
 */
@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")
public interface IPasswordPolicyService {
	PasswordRule getEnterprisePasswordRule();

	void setEnterprisePasswordRule(PasswordRule rule) throws IOException;

	String[] getSupportedCryptoAlgorithms();

	String[] getSupportedApplicationForPassMgmt();

	/** @return the stored password of the application, or null if it has none */
	char[] getPasswordValue(String application);

	void setPasswordValue(String application, char[] value) throws IOException;
}
