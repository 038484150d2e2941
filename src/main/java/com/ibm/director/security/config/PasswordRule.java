package com.ibm.director.security.config;

import com.ibm.sysmgmt.utils.Copyright;

/**
 * The enterprise password rule: whether it is enforced, the minimum length, the character rules
 * ("Char/=true|false,Number/=true|false,UpperCase/=true|false"), the expiration in days and the
 * algorithm the server encrypts passwords with.
 */
@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")
public class PasswordRule {
	private final int minLength;
	private final String regx;
	private final int exipirationDays;
	private final String algorithm;
	private final boolean enabled;

	public PasswordRule(int minLength, String regx, int exipirationDays, String algorithm, boolean enabled) {
		this.minLength = minLength;
		this.regx = regx;
		this.exipirationDays = exipirationDays;
		this.algorithm = algorithm;
		this.enabled = enabled;
	}

	public int getMinLength() {
		return minLength;
	}

	public String getRegx() {
		return regx;
	}

	public int getExipirationDays() {
		return exipirationDays;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
