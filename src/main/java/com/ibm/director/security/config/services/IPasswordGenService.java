package com.ibm.director.security.config.services;

import com.ibm.sysmgmt.utils.Copyright;

/**
 * Generates passwords that satisfy the enterprise password rule.
 */
@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")
public interface IPasswordGenService {
	/** @return a random password that satisfies the rule */
	char[] getPassword();
}
