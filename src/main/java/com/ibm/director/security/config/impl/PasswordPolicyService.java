/*
 * Keeps the password policy and per-application passwords as properties. Every call reloads
 * through load, which lays the data-folder file over the defaults bundled beside this class. Each
 * setter loads, changes and saves the whole set back, so the data file then holds the defaults
 * too. The setters lock the singleton so their load-modify-save steps do not interleave.
 * CertMgmtPolicyService reuses load and save for its own file.
 */
package com.ibm.director.security.config.impl;

import com.ibm.director.security.config.PasswordRule;
import com.ibm.director.security.config.services.IPasswordPolicyService;
import com.ibm.sysmgmt.utils.Copyright;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The password policy service. Its state is kept in
 * ${twg.directory.root}/data/security/passwordpolicy.properties; until that file is written, the
 * defaults shipped beside this class apply.
 */
@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")
public class PasswordPolicyService implements IPasswordPolicyService {
	private static final String CLASS_NAME = PasswordPolicyService.class.getName();
	private static final Logger LOGGER = Logger.getLogger(PasswordPolicyService.class.getPackage().getName());
	private static final String POLICY_FILE = "passwordpolicy.properties";
	/**
	 * An application's password sits under this prefix plus its name, so application db uses key
	 * password.db.
	 */
	private static final String PASSWORD_PREFIX = "password.";
	private static PasswordPolicyService instance;

	public static synchronized PasswordPolicyService getInstance() {
		if (instance == null)
			instance = new PasswordPolicyService();
		return instance;
	}

	public synchronized PasswordRule getEnterprisePasswordRule() {
		Properties p = load(POLICY_FILE);
		// A missing or non-numeric minLength or exipirationDays throws NumberFormatException;
		// enabled is true only for the text true, in any case.
		return new PasswordRule(Integer.parseInt(p.getProperty("minLength")), p.getProperty("regx"),
				Integer.parseInt(p.getProperty("exipirationDays")), p.getProperty("algorithm"),
				Boolean.parseBoolean(p.getProperty("enabled")));
	}

	public synchronized void setEnterprisePasswordRule(PasswordRule rule) throws IOException {
		Properties p = load(POLICY_FILE);
		p.setProperty("minLength", String.valueOf(rule.getMinLength()));
		p.setProperty("regx", rule.getRegx());
		p.setProperty("exipirationDays", String.valueOf(rule.getExipirationDays()));
		// A null algorithm keeps the stored one; a null regx throws NullPointerException from
		// setProperty.
		if (rule.getAlgorithm() != null)
			p.setProperty("algorithm", rule.getAlgorithm());
		p.setProperty("enabled", String.valueOf(rule.isEnabled()));
		save(POLICY_FILE, p);
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CLASS_NAME, "setEnterprisePasswordRule", "rule set: " + rule.getMinLength() + " "
					+ rule.getRegx() + " " + rule.getExipirationDays() + " " + rule.getAlgorithm() + " " + rule.isEnabled());
	}

	public String[] getSupportedCryptoAlgorithms() {
		// Splits on commas and keeps any spaces: a,b gives two entries, and a trailing comma adds
		// none.
		return load(POLICY_FILE).getProperty("algorithms").split(",");
	}

	public String[] getSupportedApplicationForPassMgmt() {
		return load(POLICY_FILE).getProperty("applications").split(",");
	}

	public synchronized char[] getPasswordValue(String application) {
		String value = load(POLICY_FILE).getProperty(PASSWORD_PREFIX + application);
		return value == null ? null : value.toCharArray();
	}

	public synchronized void setPasswordValue(String application, char[] value) throws IOException {
		Properties p = load(POLICY_FILE);
		p.setProperty(PASSWORD_PREFIX + application, new String(value));
		save(POLICY_FILE, p);
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CLASS_NAME, "setPasswordValue", "password set for " + application);
	}

	/**
	 * Checks a password against the enterprise rule: when the rule is enabled, the password must be
	 * at least the minimum length and hold a letter (Char), a digit (Number) and an upper-case
	 * letter (UpperCase) as far as the rule asks for them.
	 */
	public boolean isPasswordValid(char[] password) {
		// Null is rejected before the rule is read.
		if (password == null)
			return false;
		PasswordRule rule = getEnterprisePasswordRule();
		// A disabled rule accepts any non-null password, even an empty one.
		if (!rule.isEnabled())
			return true;
		boolean letter = false, digit = false, upper = false;
		for (char c : password) {
			letter |= Character.isLetter(c);
			digit |= Character.isDigit(c);
			upper |= Character.isUpperCase(c);
		}
		String regx = rule.getRegx();
		// Worked case: enabled, minLength 8, regx Char/=true,Number/=true,UpperCase/=false;
		// abcdefg1 passes, while abcdefgh fails for lacking a digit. The character tests count any
		// Unicode letter or digit, not only ASCII.
		return password.length >= rule.getMinLength() && (letter || !regx.contains("Char/=true"))
				&& (digit || !regx.contains("Number/=true")) && (upper || !regx.contains("UpperCase/=true"));
	}

	/** The defaults shipped beside this class, overlaid by the data folder's copy of the file. */
	static Properties load(String name) {
		Properties p = new Properties();
		File file = dataFile(name);
		try (InputStream in = PasswordPolicyService.class.getResourceAsStream(name)) {
			// The bundled defaults load first, then the data file's keys replace them; keys the
			// file lacks keep their defaults. IOException is rethrown unchecked so the getters
			// need not declare it.
			p.load(in);
			if (file.exists())
				try (InputStream data = new FileInputStream(file)) {
					p.load(data);
				}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return p;
	}

	static void save(String name, Properties p) throws IOException {
		File file = dataFile(name);
		// Creates data/security when it is absent; Properties.store writes a timestamp header
		// before the keys.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
		}
	}

	private static File dataFile(String name) {
		// If twg.directory.root is unset, the parent is null and the path is taken relative to the
		// working directory.
		return new File(System.getProperty("twg.directory.root"), "data" + File.separator + "security" + File.separator + name);
	}
}
