package com.ibm.director.security.config;

import com.ibm.sysmgmt.utils.Copyright;

/**
 * The permission the server has on its user registry, as the security
 * configuration file gives it.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public enum EnumUserRegistryPermissionTypes {
	READ_ONLY,
	READ_WRITE
}
