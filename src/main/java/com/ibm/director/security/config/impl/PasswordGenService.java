/*
 * Generates random alphanumeric passwords by rejection sampling: it fills a buffer from a
 * SecureRandom and retries until PasswordPolicyService accepts the result. A single shared
 * instance comes from getInstance.
 */
package com.ibm.director.security.config.impl;

import com.ibm.director.security.config.services.IPasswordGenService;
import com.ibm.sysmgmt.utils.Copyright;

import java.security.SecureRandom;

/**
 * Generates random passwords that satisfy the enterprise password rule.
 */
@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")
public class PasswordGenService implements IPasswordGenService {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final int MIN_GENERATED_LENGTH = 8;
	private static PasswordGenService instance;
	private final SecureRandom random = new SecureRandom();

	public static synchronized PasswordGenService getInstance() {
		if (instance == null)
			instance = new PasswordGenService();
		return instance;
	}

	public char[] getPassword() {
		PasswordPolicyService policy = PasswordPolicyService.getInstance();
		// Length is the rule's minimum but never below 8: minLength 6 gives 8 characters,
		// minLength 12 gives 12.
		char[] password = new char[Math.max(policy.getEnterprisePasswordRule().getMinLength(), MIN_GENERATED_LENGTH)];
		// CHARS holds letters, digits and upper case, every class the rule can ask for; each try
		// reloads the policy file.
		do {
			for (int i = 0; i < password.length; i++)
				password[i] = CHARS.charAt(random.nextInt(CHARS.length()));
		} while (!policy.isPasswordValid(password));
		return password;
	}
}
