package com.ibm.director.security.usermgmt.services.utils;

import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserRegistry;
import com.ibm.sysmgmt.utils.Copyright;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the user registries described by the metadata XML file (MetaData.xml):
 * one UserRegistry element per registry, with its user and user group
 * attributes, keyed by "type:subtype". The file in the data folder
 * (${twg.directory.root}/data/security) is used when present, else the one
 * shipped with the bundle. It is read when a registry is first asked for.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class UserManagementMetaDataConfig {
	static final Class<UserManagementMetaDataConfig> CLASS = UserManagementMetaDataConfig.class;
	static final String CLASS_NAME = CLASS.getName();
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	private static UserManagementMetaDataConfig instance;
	private static String configFileName = "MetaData.xml";
	private Map<String, UserRegistry> userRegistries;

	private UserManagementMetaDataConfig() {
	}

	public static synchronized UserManagementMetaDataConfig getInstance() {
		if (instance == null) {
			instance = new UserManagementMetaDataConfig();
		}
		return instance;
	}

	/**
	 * Sets the name of the metadata file; it is read again on the next request.
	 */
	public static synchronized void setConfigFileName(String fileName) {
		String METHOD_NAME = "setConfigFileName";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Setting configFileName=" + fileName);
		}
		configFileName = fileName;
		getInstance().userRegistries = null;
	}

	/**
	 * Returns the registry of the given key, "type:subtype" (e.g. "OS:Linux").
	 *
	 * @return the registry, or null when the file has none of that key
	 * @throws UserManagementServiceException when the file cannot be read or parsed
	 */
	public UserRegistry getUserRegistryByType(String key) throws UserManagementServiceException {
		String METHOD_NAME = "getUserRegistryByType";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, key);
		}
		UserRegistry registry = loadRegistries().get(key);
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, registry);
		}
		return registry;
	}

	private synchronized Map<String, UserRegistry> loadRegistries() throws UserManagementServiceException {
		String METHOD_NAME = "loadRegistries";
		if (userRegistries != null) {
			return userRegistries;
		}
		File file = new File(System.getProperty("twg.directory.root") + File.separator + "data"
				+ File.separator + "security" + File.separator + configFileName);
		Map<String, UserRegistry> registries = new HashMap<String, UserRegistry>();
		try (InputStream in = file.isFile() ? new FileInputStream(file) : CLASS.getResourceAsStream("/" + configFileName)) {
			if (in == null) {
				LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, configFileName + " not found");
				throw new UserManagementServiceException("PARSE_ERROR");
			}
			Document doc = MetaDataXMLDOMParser.getDocument(in);
			NodeList registryElements = doc.getElementsByTagName("UserRegistry");
			for (int i = 0; i < registryElements.getLength(); i++) {
				UserRegistry registry = UserRegistry.load((Element) registryElements.item(i));
				registries.put(registry.getType() + ":" + registry.getSubType(), registry);
			}
		} catch (IOException e) {
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "Unable to read " + configFileName, e);
			throw new UserManagementServiceException("PARSE_ERROR", e);
		}
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "registries=" + registries.keySet());
		}
		userRegistries = registries;
		return userRegistries;
	}
}
