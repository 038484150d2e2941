/*
 * Reads and writes the trustPolicy key through the load and save helpers of PasswordPolicyService,
 * so defaults come from the resource beside that class and the data-folder file overrides them.
 * Both methods lock this instance, so a load-modify-save cannot interleave with a read.
 */
package com.ibm.director.security.config.impl;

import com.ibm.director.security.config.services.ICertMgmtPolicyService;
import com.ibm.sysmgmt.utils.Copyright;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The certificate trust policy, kept in ${twg.directory.root}/data/security/certmgmtpolicy.properties
 * (the default is shipped beside this class).
 */
@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")
public class CertMgmtPolicyService implements ICertMgmtPolicyService {
	private static final String CLASS_NAME = CertMgmtPolicyService.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CertMgmtPolicyService.class.getPackage().getName());
	private static final String POLICY_FILE = "certmgmtpolicy.properties";

	public synchronized String getTrustPolicy() {
		// Null when neither the data file nor the shipped defaults hold trustPolicy.
		return PasswordPolicyService.load(POLICY_FILE).getProperty("trustPolicy");
	}

	public synchronized void setTrustPolicy(String policy) throws IOException {
		Properties p = PasswordPolicyService.load(POLICY_FILE);
		// A null policy throws NullPointerException here, before the file is touched; saving
		// writes every loaded key, defaults included.
		p.setProperty("trustPolicy", policy);
		PasswordPolicyService.save(POLICY_FILE, p);
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CLASS_NAME, "setTrustPolicy", policy);
	}
}
