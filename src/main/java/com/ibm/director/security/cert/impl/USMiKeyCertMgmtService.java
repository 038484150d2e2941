/*
 * Manages the X.509 certificates of one PKCS#12 store file plus a set of revoked marks kept in a
 * text file beside it. Each public method that touches the store is synchronized and first reaches
 * store(), which loads the store and the marks once and keeps them in memory. Each change is
 * applied to the in-memory KeyStore and mark set, then save() writes both files back whole. A
 * certificate found by serial number and issuer is first resolved to an alias by aliasOf.
 */
package com.ibm.director.security.cert.impl;

import com.ibm.director.security.cert.services.CertServiceException;
import com.ibm.director.security.cert.services.IX509Certificate;
import com.ibm.sysmgmt.utils.Copyright;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * The certificates of one key store file (PKCS#12). A store that does not exist yet is created
 * empty. Revoked marks ("&lt;serial&gt; &lt;issuer DN&gt;" a line) are kept beside the store in
 * &lt;store file&gt;.revoked; a self-signed CA certificate (the root CA) cannot be revoked.
 */
@Copyright("\n\nLicensed Materials - Property of Northwind Labs\n\n(C) Copyright Northwind Labs 2010, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Labs.\n\n\n")
public class USMiKeyCertMgmtService extends USMiX509CertService {
	private static final String CLASS_NAME = USMiKeyCertMgmtService.class.getName();
	private static final Logger LOGGER = Logger.getLogger(USMiKeyCertMgmtService.class.getPackage().getName());
	private static final String STORE_TYPE = "PKCS12";
	private static final String REVOKED_SUFFIX = ".revoked";

	/**
	 * Marks in the form built by id(); null until store() first runs, so each read of it must come
	 * after a call that reaches store().
	 */
	private Set<String> revoked;

	/**
	 * Only records where the store lives and its password; nothing is read from disk until the
	 * first operation.
	 */
	USMiKeyCertMgmtService(String location, char[] password) {
		keystoreloc = location;
		keystorepass = password;
	}

	public synchronized IX509Certificate[] enumerateX509Certificates() throws CertServiceException {
		List<IX509Certificate> certs = new ArrayList<IX509Certificate>();
		// aliases() returns only entries holding an X.509 certificate, sorted, so the array is in
		// alias order.
		for (String alias : aliases())
			certs.add(getX509Certificate(alias));
		return certs.toArray(new IX509Certificate[0]);
	}

	public synchronized IX509Certificate[] getRevokedCertificates() throws CertServiceException {
		List<IX509Certificate> certs = new ArrayList<IX509Certificate>();
		for (IX509Certificate cert : enumerateX509Certificates())
			if (cert.isRevoked())
				certs.add(cert);
		return certs.toArray(new IX509Certificate[0]);
	}

	/** @return the certificate under the alias, or null if there is none */
	public synchronized IX509Certificate getX509Certificate(String alias) throws CertServiceException {
		X509Certificate cert = certificate(alias);
		// The revoked flag is copied now; a later revoke or unrevoke does not change an object
		// already returned.
		return cert == null ? null : new StoredCertificate(alias, cert, revoked.contains(id(cert)));
	}

	public synchronized IX509Certificate getX509Certificate(BigInteger serial, String issuer) throws CertServiceException {
		// Unlike the alias overload, no match here throws CERT_NOT_IN_STORE instead of returning
		// null.
		return getX509Certificate(aliasOf(serial, issuer));
	}

	/** @return whether the certificate is not revoked and it, or a certificate that signed it, is in the store and not revoked */
	public synchronized boolean isCertificateTrusted(X509Certificate cert) throws CertServiceException {
		// Called before the revoked lookup below because it loads the store and with it the
		// revoked set.
		List<String> aliases = aliases();
		if (revoked.contains(id(cert)))
			return false;
		for (String alias : aliases) {
			X509Certificate trusted = certificate(alias);
			// Only one level is checked: the candidate must itself be a stored, unrevoked
			// certificate or be signed directly by one, so a chain through an intermediate missing
			// from the store fails.
			if (!revoked.contains(id(trusted)) && (trusted.equals(cert) || signs(trusted, cert)))
				return true;
		}
		return false;
	}

	public String getCertificateIssuerCN(X509Certificate cert) {
		try {
			// LdapName lists RDNs starting from the rightmost one in the DN string, so an issuer
			// with several CN values yields the rightmost; none yields the empty string below.
			for (Rdn rdn : new LdapName(cert.getIssuerX500Principal().getName()).getRdns())
				if (rdn.getType().equalsIgnoreCase("CN"))
					return rdn.getValue().toString();
		} catch (InvalidNameException e) {
			throw new IllegalArgumentException(e);
		}
		return "";
	}

	/** Stores the certificate of a PEM or DER file under a new alias. */
	public synchronized boolean importX509Certificate(String alias, String filePath) throws CertServiceException {
		// This lookup also loads the store and the revoked set that is checked below.
		if (certificate(alias) != null)
			throw new CertServiceException("ERROR_ALIAS_EXISTS");
		X509Certificate cert;
		try (InputStream in = new FileInputStream(filePath)) {
			// Reads the first certificate in the file; CertificateFactory takes DER or Base64 PEM.
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		} catch (IOException | GeneralSecurityException e) {
			throw new CertServiceException("ERROR_CERT_FILE", e);
		}
		if (revoked.contains(id(cert)))
			throw new CertServiceException("ERROR_IMPORTCERT_REVOKED");
		try {
			// The entry exists only in memory until save() succeeds.
			keystore.setCertificateEntry(alias, cert);
		} catch (GeneralSecurityException e) {
			throw new CertServiceException("ERROR_KEYSTORE", e);
		}
		save();
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CLASS_NAME, "importX509Certificate", alias + " imported into " + keystoreloc);
		return true;
	}

	/** Writes the certificate to the file, PEM encoded. */
	public synchronized boolean exportX509Certificate(String alias, String filePath) throws CertServiceException {
		X509Certificate cert = existing(alias);
		if (revoked.contains(id(cert)))
			throw new CertServiceException("ERRROR_EXPORTCERT_REVOKED");
		try (OutputStream out = new FileOutputStream(filePath)) {
			// The MIME encoder breaks lines every 64 characters but adds no trailing newline,
			// hence the one before the footer; a 1000-byte DER certificate gives 1336 characters,
			// 20 full lines and one of 56.
			out.write(("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(cert.getEncoded())
					+ "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
		} catch (IOException | GeneralSecurityException e) {
			throw new CertServiceException("ERROR_CERT_FILE", e);
		}
		return true;
	}

	public synchronized boolean exportX509Certificate(BigInteger serial, String issuer, String filePath) throws CertServiceException {
		return exportX509Certificate(aliasOf(serial, issuer), filePath);
	}

	public synchronized void removeX509Certificate(String alias) throws CertServiceException {
		X509Certificate cert = existing(alias);
		try {
			keystore.deleteEntry(alias);
			// Marks are keyed by serial and issuer, not alias, so the mark is dropped only when no
			// other alias still holds an equal certificate.
			if (keystore.getCertificateAlias(cert) == null)
				revoked.remove(id(cert));
		} catch (GeneralSecurityException e) {
			throw new CertServiceException("ERROR_KEYSTORE", e);
		}
		save();
	}

	public synchronized void removeX509Certificate(BigInteger serial, String issuer) throws CertServiceException {
		removeX509Certificate(aliasOf(serial, issuer));
	}

	public synchronized void revokeCertificate(String alias) throws CertServiceException {
		X509Certificate cert = existing(alias);
		// getBasicConstraints is -1 for a non-CA certificate; a CA whose subject equals its issuer
		// is treated as the root and refused.
		if (cert.getBasicConstraints() != -1 && cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
			throw new CertServiceException("ERROR_REVOKE_NOT_ALLOWED_ON_ROOTCA");
		// Adding a mark already present changes nothing; the certificate stays in the store.
		revoked.add(id(cert));
		save();
	}

	public synchronized void revokeCertificate(BigInteger serial, String issuer) throws CertServiceException {
		revokeCertificate(aliasOf(serial, issuer));
	}

	public synchronized void unrevokeCertificate(String alias) throws CertServiceException {
		X509Certificate cert = existing(alias);
		revoked.remove(id(cert));
		save();
	}

	public synchronized void unrevokeCertificate(BigInteger serial, String issuer) throws CertServiceException {
		unrevokeCertificate(aliasOf(serial, issuer));
	}

	private static String id(X509Certificate cert) {
		// Serial in decimal, a space, then the issuer DN, e.g. "4660 CN=Root,O=Example"; this is
		// also one line of the revoked file.
		return cert.getSerialNumber() + " " + cert.getIssuerX500Principal().getName();
	}

	private static boolean signs(X509Certificate issuer, X509Certificate cert) {
		// The name check avoids a signature verification for certificates that cannot have been
		// issued by this one.
		if (!issuer.getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
			return false;
		try {
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	private X509Certificate existing(String alias) throws CertServiceException {
		X509Certificate cert = certificate(alias);
		if (cert == null)
			throw new CertServiceException("NON_EXIST_ALIAS");
		return cert;
	}

	private String aliasOf(BigInteger serial, String issuer) throws CertServiceException {
		// A malformed issuer string throws IllegalArgumentException here, before any alias is
		// examined.
		X500Principal issuerName = new X500Principal(issuer);
		for (String alias : aliases()) {
			X509Certificate cert = certificate(alias);
			// Issuers are compared as X500Principal, so equivalent spellings of the same DN match,
			// not only identical strings.
			if (cert.getSerialNumber().equals(serial) && cert.getIssuerX500Principal().equals(issuerName))
				return alias;
		}
		throw new CertServiceException("CERT_NOT_IN_STORE");
	}

	/** The aliases of the store's X.509 certificates, sorted. */
	private List<String> aliases() throws CertServiceException {
		List<String> aliases = new ArrayList<String>();
		try {
			// For a key entry getCertificate gives the first certificate of its chain, so such
			// entries are listed as well.
			for (String alias : Collections.list(store().aliases()))
				if (certificate(alias) != null)
					aliases.add(alias);
		} catch (GeneralSecurityException e) {
			throw new CertServiceException("ERROR_KEYSTORE", e);
		}
		Collections.sort(aliases);
		return aliases;
	}

	private X509Certificate certificate(String alias) throws CertServiceException {
		try {
			Certificate cert = store().getCertificate(alias);
			// A missing alias gives null from the store, and instanceof then yields null.
			return cert instanceof X509Certificate ? (X509Certificate) cert : null;
		} catch (GeneralSecurityException e) {
			throw new CertServiceException("ERROR_KEYSTORE", e);
		}
	}

	/** Loads the store and its revoked marks on first use; a missing store is created empty. */
	private KeyStore store() throws CertServiceException {
		if (keystore == null) {
			File file = new File(keystoreloc);
			File marks = new File(keystoreloc + REVOKED_SUFFIX);
			// A try resource may be null; with no file, load(null, password) creates an empty
			// store.
			try (InputStream in = file.exists() ? new FileInputStream(file) : null) {
				KeyStore store = KeyStore.getInstance(STORE_TYPE);
				store.load(in, keystorepass);
				revoked = new TreeSet<String>(marks.exists() ? Files.readAllLines(marks.toPath()) : Collections.<String>emptyList());
				// Assigned last, so a load failure leaves keystore null and the next call tries
				// again.
				keystore = store;
			} catch (IOException | GeneralSecurityException e) {
				throw new CertServiceException("ERROR_KEYSTORE", e);
			}
			// Writes the new empty store and an empty marks file at once.
			if (!file.exists())
				save();
		}
		return keystore;
	}

	private void save() throws CertServiceException {
		File file = new File(keystoreloc);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// The store is written before the marks; the TreeSet puts the marks in sorted line
			// order.
			keystore.store(out, keystorepass);
			Files.write(Paths.get(keystoreloc + REVOKED_SUFFIX), revoked);
		} catch (IOException | GeneralSecurityException e) {
			throw new CertServiceException("ERROR_KEYSTORE", e);
		}
	}

	/** A certificate of the store with its alias and revoked mark. */
	private static final class StoredCertificate implements IX509Certificate {
		private final String alias;
		private final X509Certificate cert;
		private final boolean revoked;

		StoredCertificate(String alias, X509Certificate cert, boolean revoked) {
			this.alias = alias;
			this.cert = cert;
			this.revoked = revoked;
		}

		public String getAlias() {
			return alias;
		}

		public X509Certificate getX509Cert() {
			return cert;
		}

		public boolean isRevoked() {
			return revoked;
		}
	}
}
