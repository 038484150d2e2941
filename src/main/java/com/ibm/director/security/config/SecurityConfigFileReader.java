package com.ibm.director.security.config;

import com.ibm.sysmgmt.utils.Copyright;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the server's security configuration file, SecurityConfig.properties:
 * the runtime type (STANDALONE or FSM) and the permission on the user
 * registry (READ_ONLY or READ_WRITE). The file in the data folder
 * (${twg.directory.root}/data/security) is used when present, else the one
 * shipped with the bundle.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class SecurityConfigFileReader {
	private static final Class<SecurityConfigFileReader> CLASS = SecurityConfigFileReader.class;
	private static final String CLASS_NAME = CLASS.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	private static final String CONFIG_FILE_NAME = "SecurityConfig.properties";

	/**
	 * Reads the security configuration.
	 *
	 * @return the configuration, or null when it cannot be read
	 */
	public static SecurityConfig getSecurityConfig() {
		final String METHOD_NAME = "getSecurityConfig";
		Properties props = new Properties();
		File file = new File(System.getProperty("twg.directory.root") + File.separator + "data"
				+ File.separator + "security" + File.separator + CONFIG_FILE_NAME);
		try (InputStream in = file.isFile() ? new FileInputStream(file) : CLASS.getResourceAsStream("/" + CONFIG_FILE_NAME)) {
			if (in == null) {
				LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, CONFIG_FILE_NAME + " not found");
				return null;
			}
			props.load(in);
			return new SecurityConfig(props.getProperty("runtimeType", "").trim(),
					EnumUserRegistryPermissionTypes.valueOf(props.getProperty("userRegistryPermission", "").trim()));
		} catch (IOException | IllegalArgumentException e) {
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Unable to read " + CONFIG_FILE_NAME, e);
			return null;
		}
	}

	/**
	 * The security configuration of the server.
	 */
	public static class SecurityConfig {
		private final String runtimeType;
		private final UserRegConfig userRegConfig;

		SecurityConfig(String runtimeType, EnumUserRegistryPermissionTypes permissionType) {
			this.runtimeType = runtimeType;
			this.userRegConfig = new UserRegConfig(permissionType);
		}

		/** @return "STANDALONE" or "FSM" */
		public String getRuntimeType() {
			return runtimeType;
		}

		public UserRegConfig getUserRegConfig() {
			return userRegConfig;
		}
	}

	/**
	 * The configuration of the user registry.
	 */
	public static class UserRegConfig {
		private final EnumUserRegistryPermissionTypes permissionType;

		UserRegConfig(EnumUserRegistryPermissionTypes permissionType) {
			this.permissionType = permissionType;
		}

		public EnumUserRegistryPermissionTypes getPermissionType() {
			return permissionType;
		}
	}
}
