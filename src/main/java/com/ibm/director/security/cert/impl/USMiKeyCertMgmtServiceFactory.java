/*
 * Builds one certificate service for the trust store and one for the key store, both in the
 * keystores directory under the twg.directory.root system property, with file names and passwords
 * taken from a properties resource. Both are made once here and the getters return the same
 * instances, so callers share their synchronized state and cached contents; no store file is
 * opened until a service is first used.
 */
package com.ibm.director.security.cert.impl;

import com.ibm.sysmgmt.utils.Copyright;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the certificate services of the server's trust store and key store: PKCS#12 files
 * under ${twg.directory.root}/data/security/keystores/, whose file names and passwords are the
 * settings in keystores.properties beside this class.
 */
@Copyright("\n\nLicensed Materials - Property of Northwind Labs\n\n(C) Copyright Northwind Labs 2010, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Labs.\n\n\n")
public class USMiKeyCertMgmtServiceFactory {
	private static final String CLASS_NAME = USMiKeyCertMgmtServiceFactory.class.getName();
	private static final Logger LOGGER = Logger.getLogger(USMiKeyCertMgmtServiceFactory.class.getPackage().getName());
	private static final String SETTINGS = "keystores.properties";

	private final USMiKeyCertMgmtService trustStoreService;
	private final USMiKeyCertMgmtService keyStoreService;

	public USMiKeyCertMgmtServiceFactory() {
		Properties settings = new Properties();
		// A relative name, so the resource is looked up in this class's package.
		try (InputStream in = USMiKeyCertMgmtServiceFactory.class.getResourceAsStream(SETTINGS)) {
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// With twg.directory.root set to /opt/d this is /opt/d/data/security/keystores on a Unix
		// system.
		File dir = new File(System.getProperty("twg.directory.root"), "data" + File.separator + "security" + File.separator + "keystores");
		trustStoreService = new USMiKeyCertMgmtService(new File(dir, settings.getProperty("truststore.file")).getPath(),
				settings.getProperty("truststore.password").toCharArray());
		keyStoreService = new USMiKeyCertMgmtService(new File(dir, settings.getProperty("keystore.file")).getPath(),
				settings.getProperty("keystore.password").toCharArray());
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CLASS_NAME, CLASS_NAME, "certificate stores in " + dir);
	}

	public USMiKeyCertMgmtService getTrustStoreService() {
		return trustStoreService;
	}

	public USMiKeyCertMgmtService getKeyStoreService() {
		return keyStoreService;
	}
}
