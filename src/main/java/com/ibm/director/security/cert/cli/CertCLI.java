/*
 * Implements the certificate commands lscert, importcert, exportcert, rmcert, revokecert and
 * unrevokecert, each taking a locale, an argument vector and reader/writer streams and returning a
 * numeric exit code. Each command first loads the common and certificate message bundles into two
 * shared fields. It then parses its options against its own usage table and answers -h/-? or
 * --help. Next it selects the trust or key store service from the activator's factory using the -t
 * value. The remaining options decide whether it lists certificates, acts on one alias or file, or
 * processes a file of serial/issuer pairs read by getCertUniqueIDs; parser and store-service
 * exceptions are turned into exit codes by each command's catch chain.
 */
package com.ibm.director.security.cert.cli;

import com.ibm.director.security.Activator;
import com.ibm.director.security.cert.impl.USMiKeyCertMgmtService;
import com.ibm.director.security.cert.impl.USMiKeyCertMgmtServiceFactory;
import com.ibm.director.security.cert.services.CertServiceException;
import com.ibm.director.security.cert.services.IX509Certificate;
import com.ibm.sysmgmt.utils.BrandingService;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.BaseOEMProductInfo;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIInvalidArgumentException;
import com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.services.cli.ICLI;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class keeps no per-command state except the two bundle loaders, which each public command
 * reassigns at its start. The private man-page builders and printX509Cert read those fields and
 * take no loader argument, so they must only be called after a command has loaded both bundles.
 */
@Copyright("\n\n"
		 + "Licensed Materials - Property of Example Corp\n\n"
		 + "(C) Copyright Example Corp. 2010, 2011 All Rights Reserved.\n\n"
		 + "US Government Users Restricted Rights - Use, duplication or\n"
		 + "disclosure restricted by GSA ADP Schedule Contract with\n"
		 + "Example Corp.\n\n\n")

public class CertCLI implements ICLI {
	// Private Static Class Members
	private static final String CLASS_NAME = CertCLI.class.getName();
	/**
	 * The logger is named after the package rather than the class, so one logger serves every
	 * class in this package; entering and exiting records still carry CLASS_NAME to identify this
	 * class.
	 */
	private static final String PACKAGE_NAME = CertCLI.class.getPackage().getName();
	private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

	// Private static final strings for Resource bundles
	private static final String COMMON_RESOURCE_BUNDLE = "com.ibm.usmi.kernel.cli.nls.CLICommon";
	/**
	 * The certificate messages are loaded through this class's own class loader, unlike the common
	 * bundle, whose load passes no class loader.
	 */
	private static final String CERT_CLI_RESOURCE_BUNDLE = "com.ibm.director.security.nls.CLICertBundle";

	/**
	 * Holds the common CLI messages for the command currently running. It is null-checked right
	 * after loading, so all later code in a command assumes it is set. Its resolved locale is
	 * reused to load the certificate bundle.
	 */
	private ResourceBundleLoader common_resources;

	/**
	 * Holds the certificate-specific messages. It supplies every label in printX509Cert and most
	 * text in the man pages, and is reassigned by every public command before use.
	 */
	private ResourceBundleLoader certbundle_resources;

	// Member Methods

	/**
	 * The lscert        Lists the X509 Certificates in the Secure Store.
     *
	 * @param args
	 * @param fileBuffers -
	 *            An array which holds the intermediate file buffers.
	 * @param stdin -
	 *            Reader used to read the system input.
	 * @param out -
	 *            Writer used to write the system output.
	 * @param err -
	 *            Writer used to write the error output.
	 * @throws CLIOptionNotSpecifiedInArgvException
	 */
	@SuppressWarnings("deprecation")
	public int lscert(Locale a_locale, String args[], String fileBuffers[],
			Writer out, Writer err, Reader stdin)
			throws CLIOptionNotSpecifiedInArgvException {
		// lscert requires -t. With -l it prints full details of every certificate, or only revoked
		// ones with -r. With -a it prints one alias, and with -f it prints the certificates named
		// in an ID file. With only -r it lists revoked aliases; otherwise it prints a count
		// followed by each alias. The branches are tried in that order, so -l takes precedence
		// over -a, -f and -r. Exit codes: 0 success, 1 syntax or no options, 29 bundle or locale
		// problem, 51 alias missing, 65 lookup failures, 122 option not in usage, 125 missing or
		// bad store type.
		final String methodName = "lscert";

		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.entering(CLASS_NAME, "lscert");

		USMiKeyCertMgmtService keycertMgntService = null;
		int retVal = 0;
		// The parser is built from this table; lookups below use the short names such as t, a, f,
		// l and r, and a parsing problem surfaces as one of the CLI exceptions caught at the end
		// of the method.
		final String usage[] = { "h|?", "help","v|verbose","l","a|alias=", "t|targetstore=","r|revokecert","f|filepath=" };
		final PrintWriter client_stdout = new PrintWriter(out);
		final PrintWriter client_stderr = new PrintWriter(err);

		// If either bundle fails to load, the command returns 29 before any option parsing,
		// because every message after this point comes from these bundles. The loader is passed
		// stderr.
		common_resources = CommonUtilities.getResourceBundleLoader(a_locale, COMMON_RESOURCE_BUNDLE, client_stderr);
		if (common_resources == null) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "lscert", 29);

			return 29;
		}

		// Get the locale we have
		final Locale locale = common_resources.getLocale();

		// The certificate bundle is requested for the locale the common loader reports, not for
		// a_locale directly, so both message sets are looked up for the same locale.
		certbundle_resources = CommonUtilities.getResourceBundleLoader(locale,
				CERT_CLI_RESOURCE_BUNDLE, CertCLI.class.getClassLoader(),
				client_stderr);
		if (certbundle_resources == null) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "lscert", 29);

			return 29;
		}

		try {
			// The parser object is local to this call, so no option state carries over between
			// commands or invocations.
			CLIGetOpts options = new CLIGetOpts(usage);

			// Parsing happens before any other check; malformed input throws and jumps straight to
			// the catch chain, so nothing below runs on bad syntax.
			options.parseCommandLine(args);
			//no options given
			if( options.getNumOptionsGiven() == 0)
			{
				client_stderr.write(common_resources
						.getTString("usage.err.NoTargetingOptions"));
				LOGGER.exiting(CLASS_NAME, "lscert", 1);

				return 1;

			}

			if (options.argumentGiven("h|?")) {

				// getWrongOptionsError checks the option set when help is asked for. A result of 1
				// stops before the usage text is printed. Otherwise the usage text is printed, and
				// an unsupported locale turns an otherwise clean 0 into 29.
				retVal = CommonUtilities.getWrongOptionsError(options,common_resources, client_stderr);

				if (retVal == 1) // syntax error
				{
					if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.exiting(CLASS_NAME, "lscert", 1);

					return 1;

				}

				client_stdout.write(certbundle_resources.getTString("usage.display.lscert"));

				// if locale is invalid then return error common bundle in use
				if (retVal == 0
						&& !common_resources.isLocaleValid())
					retVal = 29;

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "lscert", retVal);

				return retVal;

			}
			else if (options.argumentGiven("help")) { // help

				// retVal is still 0 on this path, so the only non-zero result from --help is 29,
				// returned when the locale is reported invalid.
				client_stdout.write(lscertManPage(locale));

				// if locale is invalid then return error common bundle in use
				if (retVal == 0
						&& !common_resources.isLocaleValid())
					retVal = 29;

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "lscert", retVal);

				return retVal;

			}

			boolean isTargetStoreGiven = false;

			// Both spellings are tested for presence, but below only the value of the short form t
			// is read into storeType.
			isTargetStoreGiven = options.argumentGiven("t") || options.argumentGiven("targetstore");

			// Without a store the command ends with 125 and STORETYPEINV before any store service
			// is obtained.
			if (!isTargetStoreGiven) {
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("STORETYPEINV"));
				return retVal;
			}
			
			if (isTargetStoreGiven) {
				String storeType = "";
				if (options.argumentGiven("t")) {
					storeType = options.argumentValue("t");
				}
				else
				{
					options.argumentGiven("targetstore");
				}

				// The factory is fetched from the activator on each call. The selected service is
				// cast to the implementation class and used for every store operation in this
				// command.
				USMiKeyCertMgmtServiceFactory certService = Activator.getKeyCertMgmtServiceFactory(); 
				// Store names are compared case-insensitively, so trust, Trust and TRUST all pick
				// the trust store and key picks the key store; any other value ends with 125 and
				// STORETYPEINVVALUE.
				if (storeType.equalsIgnoreCase("TRUST")) {
					keycertMgntService = (USMiKeyCertMgmtService)certService.getTrustStoreService();
				}
				else if(storeType.equalsIgnoreCase("KEY")){
					keycertMgntService = (USMiKeyCertMgmtService)certService.getKeyStoreService();
				}
				else
				{
					retVal = 125;
					client_stderr.write(certbundle_resources.getTString("STORETYPEINVVALUE"));
					return retVal;
				}
				
				// Verbose mode echoes the store type exactly as typed, before any certificate work
				// is done.
				if (options.argumentGiven("v")) {
					client_stdout.write(certbundle_resources.getTString("STORETYPE") + storeType + "\n");
				}
			}
			
			// The full list is fetched before the branches so that the -l and default branches can
			// share it. A CertServiceException here skips every branch and goes to the catch that
			// maps message IDs to 51 or 65.
			IX509Certificate[] all_list= keycertMgntService.enumerateX509Certificates();

			// This is the detailed listing. Each certificate is printed with a two-space indent
			// and followed by a row of asterisks as a separator.
			if (options.argumentGiven("l") && isTargetStoreGiven) {
				// Combined with -l, -r fetches the revoked list separately and prints full details
				// only for those certificates, ignoring the full list fetched above.
				if (options.argumentGiven("r")) {
					IX509Certificate[] revokedCertList = keycertMgntService.getRevokedCertificates();

					for (int i = 0; i < revokedCertList.length; i++) {
						IX509Certificate cert = revokedCertList[i];

						printX509Cert(cert, "  ", client_stdout);
						client_stdout.write("\n***************************************************************************\n");
					}
				}
				else {
					for (int i = 0; i < all_list.length; i++) {
						IX509Certificate cert = all_list[i];

						printX509Cert(cert, "  ", client_stdout);
						client_stdout.write("\n***************************************************************************\n");
					}
				}

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "lscert", retVal);

				return retVal;
			}

			else if (options.argumentGiven("a") && isTargetStoreGiven){

				// A null result, rather than an exception, means the alias is absent. It gives 51
				// and the ALIAS and NF messages joined on stderr, while a found certificate prints
				// in full and returns 0.
				String arg_val = options.argumentValue("a");
				IX509Certificate cert = keycertMgntService.getX509Certificate(arg_val);

				if (cert == null) {
					retVal = 51;
					client_stderr.write(certbundle_resources.getTString("ALIAS")
							+ certbundle_resources.getTString("NF"));
				}
				else {
					printX509Cert(cert, "  ", client_stdout);
				}

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "lscert", retVal);

				return retVal;
			}

			else if (options.argumentGiven("f") && isTargetStoreGiven) {
				// getCertUniqueIDs returns one serial_issuer string per usable line. A missing or
				// unreadable file also gives an empty list, which is reported here as 65 with
				// NOIDS_INFILE.
				String certIDFileName = options.argumentValue("f");
				List<String> certIDs = getCertUniqueIDs(certIDFileName);
				// Not-found entries are gathered in this buffer so that all found certificates
				// print first and the failure summary follows on stderr.
				StringBuffer notfoundCerts = new StringBuffer(26);

				if (certIDs.isEmpty()) {
					retVal = 65;
					client_stderr.write(certbundle_resources.getTString("NOIDS_INFILE"));
					return retVal;
				}

				for (int i = 0; i < certIDs.size(); i++) {
					String id = certIDs.get(i);
					// Splitting at the first underscore keeps any underscores inside the issuer:
					// 1234_CN=My_CA gives serial 1234 and issuer CN=My_CA.
					String serialNumber = id.substring(0, id.indexOf('_'));
					String issuerName = id.substring(id.indexOf('_') + 1,id.length());

					try {
						// The serial text is parsed as a decimal BigInteger. A non-numeric serial
						// throws NumberFormatException, which the generic catch turns into 65 with
						// ERROR_INVALID_FILE, ending the loop early. A CertServiceException only
						// records that certificate and the loop continues.
						IX509Certificate cert = keycertMgntService.getX509Certificate(new BigInteger(serialNumber), issuerName);

						if (cert != null) {
							printX509Cert(cert, "  ", client_stdout);
						}
					}
					catch (CertServiceException e) {

						LOGGER.finest("lscert    " + e.getMessage()+ "   "+ e.getLocalizedMessage());
						// Each failure line holds the serial, the issuer and the service's
						// localized reason, ending with a newline so the summary shows one line
						// per certificate.
						notfoundCerts.append(certbundle_resources.getTString("SER")+ serialNumber+ "  "	+ certbundle_resources.getTString("ISSUERNAME")+ " "+ issuerName+ "  "	+ certbundle_resources.getTString("REASON")	+ e.getLocalizedMessage()+ "\n");


					}
					catch(Exception ex){
						retVal = 65;
						client_stderr.write(certbundle_resources.getTString("ERROR_INVALID_FILE"));
						return retVal;
					}

				}

				// Any recorded failure makes the whole run return 65, even when other certificates
				// were printed successfully above.
				if (notfoundCerts.length() > 0) {
					client_stderr.write("\n***************************************************************************\n");
					client_stderr.write(certbundle_resources.getTString("LSCERT_FAILED_CERTS")+ "\n"+ notfoundCerts.toString());
					client_stderr.write("\n***************************************************************************\n");
					retVal = 65;
				}

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "lscert", retVal);

				return retVal;
			}

			else if(isTargetStoreGiven && options.argumentGiven("r")) {
				// With -r and no -l, only the revoked count and one alias per line are printed,
				// without certificate details.
				IX509Certificate[] revokedCertList = keycertMgntService.getRevokedCertificates();
				client_stdout.write("\n"+certbundle_resources.getTString("NRVCERT") + revokedCertList.length + "\n");

				for (int j = 0; j < revokedCertList.length; j++) {
					client_stdout.write("\n"+revokedCertList[j].getAlias() + "\n");
				}
				return retVal;
			}
			else if(isTargetStoreGiven){

				// The default listing is a count followed by each alias on its own line; this
				// branch does not return, so control falls to the final return with 0.
				client_stdout.write("\n"+certbundle_resources.getTString("NCERT") + all_list.length + "\n");

				for (int j = 0; j < all_list.length; j++) {
					client_stdout.write(all_list[j].getAlias() + "\n");
				}
			}

		}catch (CLIInvalidArgumentException e) {

			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.finest(" exception CLIInvalidArgumentException");

			// The offending argument from the exception fills the placeholder of the localized
			// InvalidCmdOpt message; syntax errors always give 1.
			client_stderr.write(common_resources.getTString("usage.err.InvalidCmdOpt",
					new String[] { e.getInvalidArg().toString() }));

			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "lscert", 1);

			return 1;

		} catch (CLINoValueGivenToOptionException e) {

			client_stderr.write(common_resources.getTString("usage.err.NoValueGivenToOption",
					new String[] { e.getInvalidArg().toString() }));

			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "lscert", 1);

			return 1;

		} catch (CLIOptionNotInUsageException e) {
			// A lookup of an option outside the usage table is reported as a generic failure and
			// returns 122.
			client_stderr.write(common_resources.getTString("exec.err.GenFailure"));


			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "lscert", 122);

			return 122;

		}  catch (CertServiceException e) {
			
			// Maps service message IDs to exit codes: NON_EXIST_ALIAS gives 51 and every other ID
			// gives 65. The localized exception text follows the LSFAIL prefix on stderr.
			if (e.getMessageID().equals("NON_EXIST_ALIAS")){
				retVal = 51;
			}
			else if(e.getMessageID().equals("CERT_NOT_IN_STORE")){
				retVal = 65;
			}
			else
			{
				retVal = 65;
			}
			
			LOGGER.finest("lscert    " + e.getMessage()	+ "   " + e.getLocalizedMessage());
			client_stderr.write(certbundle_resources.getTString("LSFAIL")+ e.getLocalizedMessage());
		}

		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.exiting(CLASS_NAME, "lscert", retVal);

		return retVal;
	}
	
	/**
	 * The importcert        Imports an X509 Certificate into the Secure Store.
   *
	 * @param args
	 * @param fileBuffers -
	 *            An array which holds the intermediate file buffers.
	 * @param stdin -
	 *            Reader used to read the system input.
	 * @param out -
	 *            Writer used to write the system output.
	 * @param err -
	 *            Writer used to write the error output.
	 * @throws CLIOptionNotSpecifiedInArgvException
	 */
	@SuppressWarnings("deprecation")
	public int importcert(Locale a_locale, String args[], String fileBuffers[],
			Writer out, Writer err, Reader stdin)
			throws CLIOptionNotSpecifiedInArgvException {
		// importcert requires -t and -F. With -V it only checks whether the certificate in the
		// file is trusted by the selected store. Otherwise it imports the file under the -a alias
		// or under an alias derived from the certificate. Exit codes: 0 success, 1 syntax, 10 path
		// problems, 29 bundle or locale, 52 general import failure, 58 revoked, 70 alias exists,
		// 122 option not in usage, 125 bad options or failed validation.
		final String methodName = "importcert";

		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.entering(CLASS_NAME, "importcert");

		USMiKeyCertMgmtService keycertMgntService = null;
		// Set just before the file is handled. The outer catch blocks for service, certificate and
		// file errors report and set a code only while this is false, because the -V path handles
		// its own failures in an inner catch.
		boolean isValidateOptionGiven = false;
		int retVal = 0;
		// The same letter appears in both cases with different meanings: v is verbose and V is
		// validate; F takes the certificate path and t the store.
		final String usage[] = { "h|?", "help","v|verbose","a|alias=", "F|Filepath=","t|targetstore=","V|Validate" };
		final PrintWriter client_stdout = new PrintWriter(out);
		final PrintWriter client_stderr = new PrintWriter(err);

		// Bundle loading is the same as in lscert: both loaders must succeed or the command
		// returns 29.
		common_resources = CommonUtilities.getResourceBundleLoader(a_locale, COMMON_RESOURCE_BUNDLE, client_stderr);
		if (common_resources == null) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "importcert", 29);

			return 29;
		}

		// Get the locale we have
		final Locale locale = common_resources.getLocale();

		certbundle_resources = CommonUtilities.getResourceBundleLoader(locale,
				CERT_CLI_RESOURCE_BUNDLE, CertCLI.class.getClassLoader(),
				client_stderr);
		if (certbundle_resources == null) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "importcert", 29);

			return 29;
		}

		try {
			CLIGetOpts options = new CLIGetOpts(usage);

			options.parseCommandLine(args);

			if (options.argumentGiven("h|?")) {

				retVal = CommonUtilities.getWrongOptionsError(options,common_resources, client_stderr);

				if (retVal == 1) // syntax error
				{
					if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.exiting(CLASS_NAME, "importcert", 1);

					return 1;

				}

				client_stdout.write(certbundle_resources.getTString("usage.display.importcert"));

				// if locale is invalid then return error common bundle in use
				if (retVal == 0
						&& !common_resources.isLocaleValid())
					retVal = 29;

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "importcert", retVal);

				return retVal;

			}
			else if (options.argumentGiven("help")) { // help

				client_stdout.write(importcertManPage(locale));
				// if locale is invalid then return error common bundle in use
				if (retVal == 0
						&& !common_resources.isLocaleValid())
					retVal = 29;

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "importcert", retVal);

				return retVal;

			}

			// Here the empty-option check follows the help handling; with no options neither help
			// branch matches, so the result is still 1.
			if( options.getNumOptionsGiven() == 0)
			{
				client_stderr.write(common_resources
						.getTString("usage.err.NoTargetingOptions"));
				LOGGER.exiting(CLASS_NAME, "importcert", 1);

				return 1;

			}

			boolean isTargetStoreGiven = false;
			// As in lscert, the long spelling only counts as present; the value is read from the
			// short form t.
			isTargetStoreGiven = options.argumentGiven("t") || options.argumentGiven("targetstore");

			if (isTargetStoreGiven) {
				String storeType = "";
				if (options.argumentGiven("t")) {
					storeType = options.argumentValue("t");
				}
				else
				{
					options.argumentGiven("targetstore");
				}

				USMiKeyCertMgmtServiceFactory certService = Activator.getKeyCertMgmtServiceFactory(); 
				if (storeType.equalsIgnoreCase("TRUST")) {
					keycertMgntService = (USMiKeyCertMgmtService)certService.getTrustStoreService();
				}
				else if(storeType.equalsIgnoreCase("KEY")){
					keycertMgntService = (USMiKeyCertMgmtService)certService.getKeyStoreService();
				}
				else
				{
					retVal = 125;
					client_stderr.write(certbundle_resources.getTString("STORETYPEINVVALUE"));
					return retVal;
				}
				
				if (options.argumentGiven("v")) {
					client_stdout.write(certbundle_resources.getTString("STORETYPE") + storeType + "\n");
				}
			}
			else
			{
				// -t is mandatory here; without it the command stops with 125 and MANOPTIONINV.
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("MANOPTIONINV"));
				return retVal;
			}

			// A missing -F records 125 and the message but does not return. The block below is
			// then skipped because it also needs -F, so 125 reaches the final return.
			if (isTargetStoreGiven && !options.argumentGiven("F")) {
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("MANOPTIONINV"));
			}

			if (options.argumentGiven("F") && isTargetStoreGiven){

				isValidateOptionGiven = options.argumentGiven("V");
				String filename = options.argumentValue("F");
				// The path is used twice: here for the path checks and again by name for the
				// certificate stream and the import call.
				File file = new File(filename);
				
				if (options.argumentGiven("v")) {
					client_stdout.write(certbundle_resources.getTString("FILE")+ filename + "\n");
				}

				// Relative paths are refused with 10 before the file is opened; for example
				// certs/a.pem fails while /tmp/a.pem passes.
				if (!file.isAbsolute()) {
					retVal = 10;
					client_stderr.write(certbundle_resources.getTString("ERROR_NO_ABSPATH"));
					return retVal;
				}

				// The parent folder must exist; its path is echoed between the PARENT_FOLDER and
				// ERROR_NO_PARENT_FOLDER messages and the result is 10.
				if (!file.getParentFile().exists()) {
					retVal = 10;
					client_stderr.write(certbundle_resources.getTString("PARENT_FOLDER")+ file.getParentFile() + " "+ certbundle_resources.getTString("ERROR_NO_PARENT_FOLDER"));
					return retVal;
				}

				if (options.argumentGiven("V")) {
					// Validation parses the file as an X.509 certificate and asks the store
					// whether it is trusted. True gives 0 and CERT_VALID_SUCCESS; false gives 125
					// and CERT_NOT_FOUND_IN_STORE. Nothing is imported on this path.
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					try {
						FileInputStream certStream = new FileInputStream(filename);
						boolean sucess = false;
						Certificate cac = cf.generateCertificate(certStream);
						sucess = keycertMgntService.isCertificateTrusted((X509Certificate)cac);
						if(sucess)
						{
							retVal = 0;
							client_stdout.write(certbundle_resources.getTString("CERT_VALID_SUCCESS"));
						}
						else {
							retVal = 125;
							client_stderr.write(certbundle_resources.getTString("CERT_NOT_FOUND_IN_STORE"));
						}
					}
					catch (Exception e) {
						// Any exception inside the validation try, such as an unreadable file or
						// unparsable certificate data, is reported with its localized text and
						// ends the command with 125.
						retVal = 125;
						client_stderr.write(certbundle_resources.getTString("CERT_VALID_FAILED")+"  " + e.getLocalizedMessage() + "\n");
						return retVal;
					}
				}
				else {
					String alias = "";
					boolean sucess = false;
				
					if (options.argumentGiven("a")) {
						alias = options.argumentValue("a");
						// An alias that is empty or only blanks, such as -a "   ", is rejected
						// with 125 because trim() leaves length zero; the untrimmed value is what
						// gets imported otherwise.
						if(alias.trim().length() == 0 )
						{
							retVal = 125;
							client_stderr.write(certbundle_resources.getTString("ERROR_INVALID_ALIASNAME"));
							return retVal;
						}
					}
					else
					{
						
						// With no -a, the alias is derived from the certificate itself. Parse
						// failures here land in the CertificateException or FileNotFoundException
						// handlers with 52.
						CertificateFactory cf = CertificateFactory.getInstance("X.509");
						if (LOGGER.isLoggable(Level.FINEST))
							LOGGER.finest("Inimportcert");
						FileInputStream certStream = new FileInputStream (filename);
						Certificate cac = cf.generateCertificate(certStream);
						X509Certificate cert = (X509Certificate)cac;
						// The alias is the serial number in decimal followed directly by whatever
						// getCertificateIssuerCN returns; for example serial 4660 with CN Root
						// gives 4660Root.
						alias = cert.getSerialNumber()+keycertMgntService.getCertificateIssuerCN(cert);
						
					}
					
					if (options.argumentGiven("v")) {
						client_stdout.write(certbundle_resources.getTString("ALIAS")+ alias + "\n");
					}
					// The service imports from the file name, not from the certificate parsed
					// above. A true result prints IMPSUCESS with 0, and service failures arrive as
					// CertServiceException in the catch chain.
					sucess  = keycertMgntService.importX509Certificate(alias, filename);
					if(sucess)
					{
						retVal = 0;
						client_stdout.write(certbundle_resources.getTString("IMPSUCESS"));
					}
				}
			}

			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "importcert", retVal);

			return retVal;
		
	
		} catch (CLIInvalidArgumentException e) 
		{
			client_stderr.write(common_resources.getTString("usage.err.InvalidCmdOpt",new String[] { e.getInvalidArg().toString() }));

			LOGGER.exiting(CLASS_NAME, "importcert", 1);

			return 1;

		} catch (CLINoValueGivenToOptionException e) 
		{

			client_stderr.write(common_resources.getTString("usage.err.NoValueGivenToOption",
					new String[] { e.getInvalidArg().toString() }));

			LOGGER.exiting(CLASS_NAME, "importcert", 1);

			return 1;

		} catch (CLIOptionNotInUsageException e) 
		{
			client_stderr.write(common_resources.getTString("exec.err.GenFailure"));

			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "importcert", 122);

			return 122;

		}  catch (CertServiceException e) 
		{
			// Service message IDs map to 58 for a revoked certificate, 70 for an alias that
			// already exists, and 52 otherwise; the IMPFAIL line carries the localized service
			// text.
			if(!isValidateOptionGiven)
			{
			
			if (e.getMessageID().equals("ERROR_IMPORTCERT_REVOKED")){
				retVal = 58;
			}
			else if(e.getMessageID().equals("ERROR_ALIAS_EXISTS")){
				retVal = 70;
			}
			else
			{
				retVal = 52;
			}
			
			LOGGER.finest("importcert    " + e.getMessage()	+ "   " + e.getLocalizedMessage());
			client_stderr.write(certbundle_resources.getTString("IMPFAIL")+ e.getLocalizedMessage()+"\n");
			}
		}
		catch (CertificateException e) {
			// Unparsable certificate data found while deriving an alias ends here with 52 and the
			// IMPFAIL message.
			if(!isValidateOptionGiven)
			{
				retVal = 52;
				LOGGER.finest("importcert    " + e.getMessage()	+ "   " + e.getLocalizedMessage());
				client_stderr.write(certbundle_resources.getTString("IMPFAIL")+ e.getLocalizedMessage()+"\n");
				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "importcert", 122);
			}
		}
		catch (FileNotFoundException e) {
			// A certificate file that cannot be opened while deriving an alias ends here with 52
			// and the IMPFAIL message.
			if(!isValidateOptionGiven)
			{
				retVal = 52;
				LOGGER.finest("importcert    " + e.getMessage()	+ "   " + e.getLocalizedMessage()+"\n");
				client_stderr.write(certbundle_resources.getTString("IMPFAIL")+ e.getLocalizedMessage());
				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "importcert", 122);
			}
		}
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.exiting(CLASS_NAME, "importcert", retVal);

		return retVal;
	}
	
	
	/**
	 * The exportcert        Exports X509 Certificates from the Secure Store.
   *
	 * @param args
	 * @param fileBuffers -
	 *            An array which holds the intermediate file buffers.
	 * @param stdin -
	 *            Reader used to read the system input.
	 * @param out -
	 *            Writer used to write the system output.
	 * @param err -
	 *            Writer used to write the error output.
	 * @throws CLIOptionNotSpecifiedInArgvException
	 */
	@SuppressWarnings("deprecation")
	public int exportcert(Locale a_locale, String args[], String fileBuffers[],
			Writer out, Writer err, Reader stdin)
			throws CLIOptionNotSpecifiedInArgvException {
		// exportcert requires -t and -F, plus either -a or -f. With -a it writes one aliased
		// certificate to the -F path. With -f it writes each certificate listed in an ID file to
		// its own file named from the -F path. Exit codes: 0 success, 1 syntax, 10 path problems,
		// 29 bundle or locale, 51 alias missing, 54 export failures, 59 revoked, 65 not in store,
		// 122 option not in usage, 125 missing options or bad store type.
		int retVal = 0;
		final String methodName = "exportcert";
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.entering(CLASS_NAME, "exportcert");

		USMiKeyCertMgmtService keycertMgntService = null;
		// Two path options differ only in case: F is the output path and f is the ID file.
		final String usage[] = { "h|?", "help", "v|verbose", "a|alias=", "F|Filepath=","t|targetstore=","f|filepath="  };
		final PrintWriter client_stdout = new PrintWriter(out);
		final PrintWriter client_stderr = new PrintWriter(err);

		common_resources = CommonUtilities.getResourceBundleLoader(a_locale, COMMON_RESOURCE_BUNDLE, client_stderr);
		if (common_resources == null) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "exportcert", 29);

			return 29;
		}

		// Get the locale we have
		final Locale locale = common_resources.getLocale();

		certbundle_resources = CommonUtilities.getResourceBundleLoader(locale,
				CERT_CLI_RESOURCE_BUNDLE, CertCLI.class.getClassLoader(),
				client_stderr);
		if (certbundle_resources == null) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "exportcert", 29);

			return 29;
		}

		try {
			CLIGetOpts options = new CLIGetOpts(usage);

			options.parseCommandLine(args);

			if (options.argumentGiven("h|?")) {

				retVal = CommonUtilities.getWrongOptionsError(options,common_resources, client_stderr);

				if (retVal == 1) // syntax error
				{
					if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.exiting(CLASS_NAME, "exportcert", 1);

					return 1;

				}

				client_stdout.write(certbundle_resources.getTString("usage.display.exportcert"));

				// if locale is invalid then return error common bundle in use
				if (retVal == 0
						&& !common_resources.isLocaleValid())
					retVal = 29;

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "exportcert", retVal);

				return retVal;

			}
			else if (options.argumentGiven("help")) { // help

				client_stdout.write(exportcertManPage(locale));
				// if locale is invalid then return error common bundle in use
				if (retVal == 0
						&& !common_resources.isLocaleValid())
					retVal = 29;

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "exportcert", retVal);

				return retVal;

			}

			if( options.getNumOptionsGiven() == 0)
			{
				client_stderr.write(common_resources
						.getTString("usage.err.NoTargetingOptions"));
				LOGGER.exiting(CLASS_NAME, "exportcert", 1);

				return 1;

			}

			boolean isTargetStoreGiven = false;
			isTargetStoreGiven = options.argumentGiven("t") || options.argumentGiven("targetstore");

			if (isTargetStoreGiven) {
				String storeType = "";
				if (options.argumentGiven("t")) {
					storeType = options.argumentValue("t");
				}
				else
				{
					options.argumentGiven("targetstore");
				}
				
				USMiKeyCertMgmtServiceFactory certService = Activator.getKeyCertMgmtServiceFactory(); 
				if (storeType.equalsIgnoreCase("TRUST")) {
					keycertMgntService = (USMiKeyCertMgmtService)certService.getTrustStoreService();
				}
				else if(storeType.equalsIgnoreCase("KEY")){
					keycertMgntService = (USMiKeyCertMgmtService)certService.getKeyStoreService();
				}
				else
				{
					retVal = 125;
					client_stderr.write(certbundle_resources.getTString("STORETYPEINVVALUE"));
					return retVal;
				}

				if (options.argumentGiven("v")) {
					client_stdout.write(certbundle_resources.getTString("STORETYPE") + storeType + "\n");
				}

			}

			// These presence flags drive the chain of option checks below, each of which ends with
			// 125 and MANOPTIONINVEX.
			final boolean isAliasGiven = options.argumentGiven("a");
			final boolean isFilePathGiven = options.argumentGiven("F");
			final boolean isCertIDGiven = options.argumentGiven("f");
			boolean success = false;
			
			// -a without -F, -F with neither -a nor -f, and -f without -F all fail here. For
			// example, -t KEY -f ids.txt reaches the last test because -F is absent. When both -a
			// and -f pass the checks, the alias branch below runs and the ID file is ignored.
			if(!isTargetStoreGiven)
			{
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("MANOPTIONINVEX"));
				return retVal;
			}
			else if(isAliasGiven && !isFilePathGiven)
			{
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("MANOPTIONINVEX"));
				return retVal;
			}
			else if(isFilePathGiven && !isAliasGiven && !isCertIDGiven)
			{
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("MANOPTIONINVEX"));
				return retVal;
			}
			else if(!isFilePathGiven)
			{
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("MANOPTIONINVEX"));
				return retVal;
			}


			if (isFilePathGiven && isTargetStoreGiven) {

				String filename = options.argumentValue("F");
				File file = new File(filename);

				// As in importcert, the output path must be absolute and its parent folder must
				// exist, otherwise the result is 10.
				if (!file.isAbsolute()) {
					retVal = 10;
					client_stderr.write(certbundle_resources.getTString("ERROR_NO_ABSPATH"));
					return retVal;
				}

				if (!file.getParentFile().exists()) {
					retVal = 10;
					client_stderr.write(certbundle_resources.getTString("PARENT_FOLDER")+ file.getParentFile()+ " "+certbundle_resources.getTString("ERROR_NO_PARENT_FOLDER"));
					return retVal;
				}
				
				if(isAliasGiven) {  

					String alias = options.argumentValue("a");

					if (options.argumentGiven("v")) {
						client_stdout.write(certbundle_resources.getTString("FILE")
								+ filename + "\n");
						client_stdout.write(certbundle_resources.getTString("ALIAS")
								+ alias + "\n");
					}
					
					// Alias export writes to the -F path as given. Success prints EXPSUCESS with
					// 0, and service failures go to the catch chain where the message ID selects
					// the code.
					success  = keycertMgntService.exportX509Certificate(alias, filename);
					if(success)
					{
						retVal = 0;
						client_stdout.write(certbundle_resources.getTString("EXPSUCESS"));
					}
				}
				
				else if(isCertIDGiven) {  

					String certIDFile = options.argumentValue("f");

					if (options.argumentGiven("v")) {
						client_stdout.write(certbundle_resources.getTString("FILE")
								+ filename + "\n");
						client_stdout.write(certbundle_resources.getTString("IDFILE")
								+ certIDFile + "\n");
					}

					String certIDFileName = options.argumentValue("f");
					// An empty ID list, including one caused by a missing file, ends with 54 and
					// NOIDS_INFILE before anything is exported.
					List<String> certIDs = getCertUniqueIDs(certIDFileName);
					StringBuffer exportfailedCerts = new StringBuffer(24);
					StringBuffer exportSuccessCerts = new StringBuffer(24);

					if (certIDs.isEmpty()) {
						retVal = 54;
						client_stderr.write(certbundle_resources.getTString("NOIDS_INFILE"));
						return retVal;
					}

					for (int i = 0; i < certIDs.size(); i++) {
						String id = certIDs.get(i);
						String serialNumber = id.substring(0, id.indexOf('_'));
						String issuerName = id.substring(id.indexOf('_') + 1,id.length());

						// Each ID gets its own output name built from the -F path, so one run
						// writes one file per listed certificate.
						String fullFilePath = filename;
						
						try {

							File key_file = new File(fullFilePath);

							if (!key_file.isAbsolute()) {
								retVal = 10;
								client_stderr.write(certbundle_resources.getTString("ERROR_NO_ABSPATH"));
								return retVal;
							}
							else if (!key_file.getParentFile().exists()) {

								retVal = 10;
								client_stderr.write(certbundle_resources.getTString("PARENT_FOLDER")+ key_file.getParentFile()+ " "+certbundle_resources.getTString("ERROR_NO_PARENT_FOLDER"));
								return retVal;
							}

							// A .pem or .PEM suffix is kept at the end, so /tmp/out.pem with
							// serial 1234 and issuer CN=Root becomes /tmp/out_1234_CN=Root.pem.
							// Any other name gets the parts appended, so /tmp/out.cer becomes
							// /tmp/out.cer_1234_CN=Root. The issuer text goes into the name
							// unchanged.
							if(filename.endsWith(".pem")){
								String filePathWithoutExtn = filename.substring(0, filename.lastIndexOf(".pem"));
								fullFilePath = filePathWithoutExtn+"_"+serialNumber+"_"+issuerName+".pem";
							}

							else if(filename.endsWith(".PEM")){
								String filePathWithoutExtn = filename.substring(0, filename.lastIndexOf(".PEM"));
								fullFilePath = filePathWithoutExtn+"_"+serialNumber+"_"+issuerName+".PEM";
							}
							else
							{
								fullFilePath = filename+"_"+serialNumber+"_"+issuerName;
							}
							
							// Per-certificate service failures are collected with their reason and
							// the loop continues. Any other exception, such as a non-decimal
							// serial, stops the run with 54 and ERROR_INVALID_FILE; files already
							// written remain.
							success  = keycertMgntService.exportX509Certificate(new BigInteger(serialNumber), issuerName,fullFilePath);


							if(success)
							{
								exportSuccessCerts.append(certbundle_resources.getTString("SER")+serialNumber+" "+certbundle_resources.getTString("ISSUERNAME")+issuerName+"\n");
							}
						}

						catch (CertServiceException e) {


							exportfailedCerts.append(certbundle_resources.getTString("SER")+serialNumber+" "+certbundle_resources.getTString("ISSUERNAME")+
									issuerName+" "+certbundle_resources.getTString("REASON")+" "+e.getLocalizedMessage()+"\n");

						}
						catch(Exception ex){
							retVal = 54;
							client_stderr.write(certbundle_resources.getTString("ERROR_INVALID_FILE"));
							return retVal;
						}

					}
					
					// Successful exports are summarised on stdout between asterisk rows, with one
					// serial and issuer line each.
					if (exportSuccessCerts.length() > 0) {
						
						client_stdout.write("\n***************************************************************************\n");
						client_stdout.write(certbundle_resources.getTString("EXPORT_SUCCESS_CERTS")+"\n" + exportSuccessCerts.toString());
						client_stdout.write("\n***************************************************************************\n");

					}

					// Any failure makes the result 54, although the exports listed as successful
					// above were still written.
					if (exportfailedCerts.length() > 0) {
						client_stderr.write("\n***************************************************************************\n");
						client_stderr.write(certbundle_resources.getTString("EXPORT_FAILED_CERTS")+"\n" + exportfailedCerts.toString());
						client_stderr.write("\n***************************************************************************\n");
						retVal = 54;
					}
					

					if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.exiting(CLASS_NAME, "exportcert", retVal);
				}
			}

			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "exportcert", retVal);

			return retVal;
		} catch (CLIInvalidArgumentException e) 
		{
			client_stderr.write(common_resources.getTString("usage.err.InvalidCmdOpt",new String[] { e.getInvalidArg().toString() }));
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "exportcert", 1);

			return 1;

		} catch (CLINoValueGivenToOptionException e) 
		{

			client_stderr.write(common_resources.getTString("usage.err.NoValueGivenToOption",
					new String[] { e.getInvalidArg().toString() }));

			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "exportcert", 1);

			return 1;

		} catch (CLIOptionNotInUsageException e) 
		{
			client_stderr.write(common_resources.getTString("exec.err.GenFailure"));


			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "exportcert", 122);

			return 122;

		}  catch (CertServiceException e) 
		{
			
			// Maps message IDs to 51 for a missing alias, 59 for a revoked certificate, 65 for one
			// not in the store, and 54 otherwise. This handler returns directly with that code.
			if (e.getMessageID().equals("NON_EXIST_ALIAS")){
				retVal = 51;
			}
			else if(e.getMessageID().equals("ERRROR_EXPORTCERT_REVOKED")){
				retVal = 59;
			}
			else if(e.getMessageID().equals("CERT_NOT_IN_STORE")){
				retVal = 65;
			}
			else
			{
				retVal = 54;
			}
			
			LOGGER.finest("exportcert    " + e.getMessage()	+ "   " + e.getLocalizedMessage());
			client_stderr.write(certbundle_resources.getTString("EXPFAIL")+ e.getLocalizedMessage()+"\n");
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "exportcert",retVal);

			return retVal;
		}

	}
	
	
	/**
	 * The rmcert        Removes the X509 Certificates in the Secure Store.
     *
	 * @param args
	 * @param fileBuffers -
	 *            An array which holds the intermediate file buffers.
	 * @param stdin -
	 *            Reader used to read the system input.
	 * @param out -
	 *            Writer used to write the system output.
	 * @param err -
	 *            Writer used to write the error output.
	 * @throws CLIOptionNotSpecifiedInArgvException
	 */
	@SuppressWarnings("deprecation")
	public int rmcert(Locale a_locale, String args[], String fileBuffers[],
			Writer out, Writer err, Reader stdin)
			throws CLIOptionNotSpecifiedInArgvException {
		// rmcert requires -t plus -a, -f or both; -a removes one alias and -f removes each
		// serial/issuer pair in an ID file. Without -F the user is asked once per mode, and only Y
		// in either case proceeds. N does nothing, and any other answer prints INVOPTIONRMCONFIRM.
		// Exit codes: 0, 1 syntax, 29 bundle or locale, 51 alias missing, 53 removal failures, 65
		// not in store, 122, 125 missing options or bad store type.
		final String methodName = "rmcert";

		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.entering(CLASS_NAME, "rmcert");

		USMiKeyCertMgmtService keycertMgntService = null;
		int retVal = 0;
		final String usage[] = { "h|?", "help","v|verbose","a|alias=", "t|targetstore=", "F|Force","f|filepath="};
		final PrintWriter client_stdout = new PrintWriter(out);
		final PrintWriter client_stderr = new PrintWriter(err);
		// stdin is wrapped in a BufferedReader so the confirmation answer can be read as one line.
		final BufferedReader client_stdin = new BufferedReader(stdin);

		common_resources = CommonUtilities.getResourceBundleLoader(a_locale, COMMON_RESOURCE_BUNDLE, client_stderr);
		if (common_resources == null) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "rmcert", 29);

			return 29;
		}

		// Get the locale we have
		final Locale locale = common_resources.getLocale();

		certbundle_resources = CommonUtilities.getResourceBundleLoader(locale,
				CERT_CLI_RESOURCE_BUNDLE, CertCLI.class.getClassLoader(),
				client_stderr);
		if (certbundle_resources == null) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "rmcert", 29);

			return 29;
		}

		try {
			CLIGetOpts options = new CLIGetOpts(usage);

			options.parseCommandLine(args);

			if (options.argumentGiven("h|?")) {

				retVal = CommonUtilities.getWrongOptionsError(options,common_resources, client_stderr);

				if (retVal == 1) // syntax error
				{
					if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.exiting(CLASS_NAME, "rmcert", 1);

					return 1;

				}

				client_stdout.write(certbundle_resources.getTString("usage.display.rmcert"));

				// if locale is invalid then return error common bundle in use
				if (retVal == 0
						&& !common_resources.isLocaleValid())
					retVal = 29;

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "rmcert", retVal);

				return retVal;

			}
			else if (options.argumentGiven("help")) { // help

				client_stdout.write(rmcertManPage(locale));

				// if locale is invalid then return error common bundle in use
				if (retVal == 0
						&& !common_resources.isLocaleValid())
					retVal = 29;

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "rmcert", retVal);

				return retVal;

			}

			if( options.getNumOptionsGiven() == 0)
			{
				client_stderr.write(common_resources
						.getTString("usage.err.NoTargetingOptions"));
				LOGGER.exiting(CLASS_NAME, "rmcert", 1);

				return 1;

			}

			boolean isTargetStoreGiven = false;
			isTargetStoreGiven = options.argumentGiven("t") || options.argumentGiven("targetstore");

			// The product name is looked up once and substituted into both confirmation prompts.
			String productName = BrandingService.getInstance().getGlobalizedString(locale, "FULL_PRODUCT_NAME_CLI");
			if (isTargetStoreGiven) {
				String storeType = "";
				if (options.argumentGiven("t")) {
					storeType = options.argumentValue("t");
				}
				else
				{
					options.argumentGiven("targetstore");
				}

				USMiKeyCertMgmtServiceFactory certService = Activator.getKeyCertMgmtServiceFactory(); 
				if (storeType.equalsIgnoreCase("TRUST")) {
					keycertMgntService = (USMiKeyCertMgmtService)certService.getTrustStoreService();
				}
				else if(storeType.equalsIgnoreCase("KEY")){
					keycertMgntService = (USMiKeyCertMgmtService)certService.getKeyStoreService();
				}
				else
				{
					retVal = 125;
					client_stderr.write(certbundle_resources.getTString("STORETYPEINVVALUE"));
					return retVal;
				}

				if (options.argumentGiven("v")) {
					client_stdout.write(certbundle_resources.getTString("STORETYPE") + storeType + "\n");
				}
			}
			
			if(!isTargetStoreGiven)
			{
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("STORETYPEINV"));
				return retVal;
			}
			else if(isTargetStoreGiven && !options.argumentGiven("a") && !options.argumentGiven("f") ){
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("STORETYPEALIASINV"));
				return retVal;
			}
			
			// The alias and ID-file blocks are independent ifs. Giving both -a and -f removes the
			// alias and then processes the file, each with its own confirmation unless -F is
			// present.
			if (options.argumentGiven("a") && isTargetStoreGiven) {
				
				String alias = options.argumentValue("a");

				//if force is true does not ask confirmation
				if (options.argumentGiven("F")) 
				{
					// With -F the removal is immediate. A service failure skips the success
					// message and goes to the catch chain, where NON_EXIST_ALIAS maps to 51.
					keycertMgntService.removeX509Certificate(alias);
					client_stdout.write(certbundle_resources.getTString("ALIAS") + " "+ alias + 
							certbundle_resources.getTString("RMSUCCESS") + "\n");
				}
				else
				{
					//ask confirmation before deleting
					client_stdout.print(certbundle_resources.getTString("ASKCONFIRM_REMOVE",new String[]{productName}));
					// The prompt is printed without a newline and flushed so that it is visible
					// before readLine blocks for the answer.
					client_stdout.flush();						
					String option = client_stdin.readLine();
					// Only Y or y removes the certificate. readLine strips the line terminator but
					// not spaces, so an answer like " y" counts as invalid.
					if (option.equalsIgnoreCase("Y")) {
						keycertMgntService.removeX509Certificate(alias);
						client_stdout.write(certbundle_resources.getTString("ALIAS") + " "+ alias + " "+
								certbundle_resources.getTString("RMSUCCESS") + "\n");
						}
					else if (option.equalsIgnoreCase("N")) {	
						
					}
					else {
						client_stdout.write(certbundle_resources.getTString("INVOPTIONRMCONFIRM")+ "\n");
					}
				}

				if (options.argumentGiven("v")) {

					client_stdout.write(certbundle_resources.getTString("CERT_DEL") + alias + "\n");

				}

			}

			if (options.argumentGiven("f") && isTargetStoreGiven){
				// The confirmation comes before the ID file is read, so declining leaves the store
				// and the file untouched and the result at 0.
				boolean toremove = false;				
				 
				//if force is true does not ask confirmation
				if (options.argumentGiven("F")) 
				{
					toremove = true;	
					
				}
				else
				{
					//ask confirmation before deleting
					client_stdout.print(certbundle_resources.getTString("ASKCONFIRM_REMOVE_CERTS",new String[]{productName}));
					client_stdout.flush();						
					String option = client_stdin.readLine();
					if (option.equalsIgnoreCase("Y")) {
						toremove = true;
						}
					else if (option.equalsIgnoreCase("N")) {	
						toremove = false;
					}
					else {
						toremove = false;
						client_stdout.write(certbundle_resources.getTString("INVOPTIONRMCONFIRM")+ "\n");
					}
				}
				
				if(toremove == true)
				{

					String certIDFile = options.argumentValue("f");

					if (options.argumentGiven("v")) {

						client_stdout.write(certbundle_resources.getTString("IDFILE")+ certIDFile + "\n");

					}

					String certIDFileName = options.argumentValue("f");
					// An empty or unreadable ID file ends with 53 and NOIDS_INFILE.
					List<String> certIDs = getCertUniqueIDs(certIDFileName);
					StringBuffer removeCertsSuccess = new StringBuffer(24);
					StringBuffer removeCertsFailed = new StringBuffer(24);

					if (certIDs.isEmpty()) {
						retVal = 53;
						client_stderr.write(certbundle_resources.getTString("NOIDS_INFILE"));
						return retVal;
					}

					for (int i = 0; i < certIDs.size(); i++) {
						String id = certIDs.get(i);
						String serialNumber = id.substring(0, id.indexOf('_'));
						String issuerName = id.substring(id.indexOf('_') + 1,id.length());

						try {


							// Each pair is removed on its own. Service failures are listed with
							// their reason and the loop continues. Any other exception, such as a
							// non-decimal serial, aborts with 53, and pairs removed before the
							// abort stay removed.
							keycertMgntService.removeX509Certificate(new BigInteger(serialNumber), issuerName);


							removeCertsSuccess.append(certbundle_resources.getTString("SER")+serialNumber+" "+certbundle_resources.getTString("ISSUERNAME")+issuerName+"\n");

						}

						catch (CertServiceException e) {


							removeCertsFailed.append(certbundle_resources.getTString("SER")+serialNumber+" "+certbundle_resources.getTString("ISSUERNAME")+
									issuerName+" "+certbundle_resources.getTString("REASON")+" "+e.getLocalizedMessage()+"\n");

						}
						catch(Exception ex){
							retVal = 53;
							client_stderr.write(certbundle_resources.getTString("ERROR_INVALID_FILE"));
							return retVal;
						}
					}

					if (removeCertsSuccess.length() > 0) {

						client_stdout.write("\n***************************************************************************\n");
						client_stdout.write(certbundle_resources.getTString("REMOVE_SUCCESS_CERTS")+"\n" + removeCertsSuccess.toString());
						client_stdout.write("\n***************************************************************************\n");

					}

					// Any failed pair makes the result 53, even though the successes listed above
					// were applied.
					if (removeCertsFailed.length() > 0) {
						client_stderr.write("\n***************************************************************************\n");
						client_stderr.write(certbundle_resources.getTString("REMOVE_FAILED_CERTS")+"\n" + removeCertsFailed.toString());
						client_stderr.write("\n***************************************************************************\n");
						retVal = 53;
					}
				}
			}
			
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "rmcert", retVal);

			return retVal;

		
		}catch (CLIInvalidArgumentException e) 
		{
			client_stderr.write(common_resources.getTString("usage.err.InvalidCmdOpt",new String[] { e.getInvalidArg().toString() }));
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "rmcert", 1);

			return 1;

		} catch (CLINoValueGivenToOptionException e) 
		{

			client_stderr.write(common_resources

					.getTString("usage.err.NoValueGivenToOption",
							new String[] { e.getInvalidArg().toString() }));

			if (LOGGER.isLoggable(Level.FINEST))

				LOGGER.exiting(CLASS_NAME, "rmcert", 1);

			return 1;

		} catch (CLIOptionNotInUsageException e) 
		{
			client_stderr.write(common_resources.getTString("exec.err.GenFailure"));
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "rmcert", 122);
			return 122;
		}  catch (CertServiceException e) 
		{
			// Maps message IDs to 51 for a missing alias, 65 for not in the store, and 53
			// otherwise; the DELFAIL line carries the localized reason.
			if (e.getMessageID().equals("NON_EXIST_ALIAS")){
				retVal = 51;
			}
			else if(e.getMessageID().equals("CERT_NOT_IN_STORE")){
				retVal = 65;
			}
			else
			{
				retVal = 53;
			}
			
			LOGGER.finest("rm\tcert    " + e.getMessage()	+ "   " + e.getLocalizedMessage());
			client_stderr.write(certbundle_resources.getTString("DELFAIL")+ e.getLocalizedMessage());

		} catch (IOException e) 
		{
			// Reached when reading the confirmation answer fails; reported with 53 and DELFAIL.
			retVal = 53;
			LOGGER.finest("rm\tcert    " + e.getMessage()	+ "   " + e.getLocalizedMessage());
			client_stderr.write(certbundle_resources.getTString("DELFAIL")+ e.getLocalizedMessage());
		}
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.exiting(CLASS_NAME, "rmcert", 1);

		return retVal;
	}
	
	
	/**
	 * The unrevokecert        Unrevokes the X509 Certificates in the Secure Store.
   *
	 * @param args
	 * @param fileBuffers -
	 *            An array which holds the intermediate file buffers.
	 * @param stdin -
	 *            Reader used to read the system input.
	 * @param out -
	 *            Writer used to write the system output.
	 * @param err -
	 *            Writer used to write the error output.
	 * @throws CLIOptionNotSpecifiedInArgvException
	 */
	@SuppressWarnings("deprecation")
	public int unrevokecert(Locale a_locale, String args[], String fileBuffers[],
			Writer out, Writer err, Reader stdin)
			throws CLIOptionNotSpecifiedInArgvException {
		// unrevokecert requires -t with -a and/or -f. -a unrevokes one alias and -f unrevokes each
		// pair in an ID file, with a Y/N confirmation per mode unless -F is given. Exit codes: 0,
		// 1 syntax, 29 bundle or locale, 51 alias missing, 65 not in store, 71 unrevoke failures,
		// 122, 125 missing options or bad store type.
		int retVal = 0;
		final String methodName = "unrevokecert";
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.entering(CLASS_NAME, "unrevokecert");

		USMiKeyCertMgmtService keycertMgntService = null;
		final String usage[] = { "h|?", "help", "v|verbose", "a|alias=", "t|targetstore=","F|Force", "f|filepath=" };
		final PrintWriter client_stdout = new PrintWriter(out);
		final PrintWriter client_stderr = new PrintWriter(err);
		// Wrapped for line-based reading of the Y/N confirmation answers.
		final BufferedReader client_stdin = new BufferedReader(stdin);

		common_resources = CommonUtilities.getResourceBundleLoader(a_locale, COMMON_RESOURCE_BUNDLE, client_stderr);
		if (common_resources == null) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "unrevokecert", 29);

			return 29;
		}

		// Get the locale we have
		final Locale locale = common_resources.getLocale();

		certbundle_resources = CommonUtilities.getResourceBundleLoader(locale,
				CERT_CLI_RESOURCE_BUNDLE, CertCLI.class.getClassLoader(),
				client_stderr);
		if (certbundle_resources == null) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "unrevokecert", 29);

			return 29;
		}

		try {
			CLIGetOpts options = new CLIGetOpts(usage);

			options.parseCommandLine(args);

			if (options.argumentGiven("h|?")) {

				retVal = CommonUtilities.getWrongOptionsError(options,common_resources, client_stderr);

				if (retVal == 1) // syntax error
				{
					if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.exiting(CLASS_NAME, "unrevokecert", 1);

					return 1;

				}

				client_stdout.write(certbundle_resources.getTString("usage.display.unrevokecert"));

				// if locale is invalid then return error common bundle in use
				if (retVal == 0
						&& !common_resources.isLocaleValid())
					retVal = 29;

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "unrevokecert", retVal);

				return retVal;

			}
			else if (options.argumentGiven("help")) { // help

				client_stdout.write(unrevokecertManPage(locale));

				// if locale is invalid then return error common bundle in use
				if (retVal == 0
						&& !common_resources.isLocaleValid())
					retVal = 29;

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "unrevokecert", retVal);

				return retVal;

			}

			if( options.getNumOptionsGiven() == 0)
			{
				client_stderr.write(common_resources.getTString("usage.err.NoTargetingOptions"));
				LOGGER.exiting(CLASS_NAME, "unrevokecert", 1);

				return 1;

			}

			boolean isTargetStoreGiven = false;
			isTargetStoreGiven = options.argumentGiven("t") || options.argumentGiven("targetstore");

			if (isTargetStoreGiven) {
				String storeType = "";
				if (options.argumentGiven("t")) {
					storeType = options.argumentValue("t");
				}
				else
				{
					options.argumentGiven("targetstore");
				}

				USMiKeyCertMgmtServiceFactory certService = Activator.getKeyCertMgmtServiceFactory(); 
				if (storeType.equalsIgnoreCase("TRUST")) {
					keycertMgntService = (USMiKeyCertMgmtService)certService.getTrustStoreService();
				}
				else if(storeType.equalsIgnoreCase("KEY")){
					keycertMgntService = (USMiKeyCertMgmtService)certService.getKeyStoreService();
				}
				else
				{
					retVal = 125;
					client_stderr.write(certbundle_resources.getTString("STORETYPEINVVALUE"));
					return retVal;
				}

				if (options.argumentGiven("v")) {
					client_stdout.write(certbundle_resources.getTString("STORETYPE") + storeType + "\n");
				}
			}
			if(!isTargetStoreGiven)
			{
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("STORETYPEINV"));
				return retVal;
			}
			final boolean isAliasGiven = options.argumentGiven("a");
			// -t alone, without -a or -f, stops with 125 and STORETYPEALIASINV; both -a and -f may
			// be given and are handled one after the other.
			if(!options.argumentGiven("a") && !options.argumentGiven("f")){
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("STORETYPEALIASINV"));
				return retVal;
			}
			
			if( isTargetStoreGiven && isAliasGiven){

				String alias = options.argumentValue("a");

				if (options.argumentGiven("v")) {
					client_stdout.write(certbundle_resources.getTString("ALIAS")+ alias + "\n");
				}

				//if force is true does not ask confirmation
				if (options.argumentGiven("F")) 
				{			
					// With -F the prompt is skipped. Success prints UNREVOKESUCCESS, and service
					// failures are mapped in the catch chain.
					keycertMgntService.unrevokeCertificate(alias);
					retVal = 0;
					client_stdout.write(certbundle_resources.getTString("UNREVOKESUCCESS"));
				}
				else
				{
					//ask confirmation before unrevoke
					client_stdout.print(certbundle_resources.getTString("ASKCONFIRM_UNREVOKE"));
					// Flushed so that the prompt text appears before readLine waits for input.
					client_stdout.flush();						
					String option = client_stdin.readLine();
					if (option.equalsIgnoreCase("Y")) {
						keycertMgntService.unrevokeCertificate(alias);
						retVal = 0;
						client_stdout.write(certbundle_resources.getTString("UNREVOKESUCCESS"));
					}
					else if(option.equalsIgnoreCase("N")){

					}
					else
					{
						client_stdout.write(certbundle_resources.getTString("INVOPTIONRMCONFIRM")+"\n");
					}
				}
			}
			
			if (options.argumentGiven("f") && isTargetStoreGiven){
				
				String certIDFile = options.argumentValue("f");
				// toremove is true with -F or a Y answer, and it gates the whole file pass below.
				boolean toremove = false;				
				//if force is true does not ask confirmation
				if (options.argumentGiven("F")) 
				{
					toremove = true;	
				}
				else
				{
					//ask confirmation before unrevoking
					client_stdout.print(certbundle_resources.getTString("ASKCONFIRM_REVOKE_CERTS"));
					client_stdout.flush();						
					String option = client_stdin.readLine();
					if(option.equalsIgnoreCase("Y"))
					{
						toremove = true;
					}
					else if(option.equalsIgnoreCase("N"))
					{
						toremove = false;
					}
					else
					{
						toremove = false;
						client_stdout.write(certbundle_resources.getTString("INVOPTIONRMCONFIRM")+"\n");
					}
				}
				
				if(toremove == true)
				{					

					if (options.argumentGiven("v")) {

						client_stdout.write(certbundle_resources.getTString("IDFILE") + certIDFile + "\n");

					}
					String certIDFileName = options.argumentValue("f");
					List<String> certIDs = getCertUniqueIDs(certIDFileName);
					StringBuffer unrevokeCertsSuccess = new StringBuffer(24);
					StringBuffer unrevokeCertsFailed = new StringBuffer(24);

					// An empty or unreadable ID file ends with 71 and NOIDS_INFILE.
					if (certIDs.isEmpty()) {
						retVal = 71;
						client_stderr.write(certbundle_resources.getTString("NOIDS_INFILE"));
						return retVal;
					}

					for (int i = 0; i < certIDs.size(); i++) {
						String id = certIDs.get(i);
						String serialNumber = id.substring(0, id.indexOf('_'));
						String issuerName = id.substring(id.indexOf('_') + 1,id.length());

						try {


							// Serials are parsed as decimal. Service failures are recorded per
							// pair and the loop continues, while any other exception aborts with
							// 71.
							keycertMgntService.unrevokeCertificate(new BigInteger(serialNumber), issuerName);


							unrevokeCertsSuccess.append(certbundle_resources.getTString("SER")+serialNumber+" "+certbundle_resources.getTString("ISSUERNAME")+issuerName+"\n");

						}

						catch (CertServiceException e) {

							unrevokeCertsFailed.append(certbundle_resources.getTString("SER")+serialNumber+" "+certbundle_resources.getTString("ISSUERNAME")+
									issuerName+" "+certbundle_resources.getTString("REASON")+" "+e.getLocalizedMessage()+"\n");

						}
						catch(Exception ex){
							retVal = 71;
							client_stderr.write(certbundle_resources.getTString("ERROR_INVALID_FILE"));
							return retVal;
						}
					}

					if (unrevokeCertsSuccess.length() > 0) {

						client_stdout.write("\n***************************************************************************\n");
						client_stdout.write(certbundle_resources.getTString("UNREVOKE_SUCCESS_CERTS")+"\n" + unrevokeCertsSuccess.toString());
						client_stdout.write("\n***************************************************************************\n");

					}

					// Any failed pair makes the whole run return 71.
					if (unrevokeCertsFailed.length() > 0) {
						client_stderr.write("\n***************************************************************************\n");
						client_stderr.write(certbundle_resources.getTString("UNREVOKE_FAILED_CERTS")+"\n" + unrevokeCertsFailed.toString());
						client_stderr.write("\n***************************************************************************\n");
						retVal = 71;
					}
				}
			}
			
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "unrevokecert", retVal);

			return retVal;

		} catch (CLIInvalidArgumentException e) 
		{

			client_stderr.write(common_resources.getTString("usage.err.InvalidCmdOpt",
					new String[] { e.getInvalidArg().toString() }));
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "unrevokecert", 1);

			return 1;

		} catch (CLINoValueGivenToOptionException e) 
		{
			client_stderr.write(common_resources.getTString("usage.err.NoValueGivenToOption",
					new String[] { e.getInvalidArg().toString() }));

			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "unrevokecert", 1);

			return 1;

		} catch (CLIOptionNotInUsageException e) 
		{
			client_stderr.write(common_resources.getTString("exec.err.GenFailure"));
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "unrevokecert", 122);
			return 122;
		}  catch (CertServiceException e) 
		{
				
			// Maps message IDs to 51 for a missing alias, 65 for not in the store, and 71
			// otherwise; ERROR_UNREVOKCECERT prefixes the localized reason.
			if (e.getMessageID().equals("NON_EXIST_ALIAS")){
				retVal = 51;
			}
			else if(e.getMessageID().equals("CERT_NOT_IN_STORE")){
				retVal = 65;
			}
			else
			{
				retVal = 71;
			}
			
			LOGGER.finest("importkey    " + e.getMessage()	+ "   " + e.getLocalizedMessage());
			client_stderr.write(certbundle_resources.getTString("ERROR_UNREVOKCECERT")+ e.getLocalizedMessage());
		} catch (IOException e) 
		{
			// Reached when reading the confirmation answer fails; reported with 71.
			retVal = 71;
			LOGGER.finest("importkey    " + e.getMessage()	+ "   " + e.getLocalizedMessage());
			client_stderr.write(certbundle_resources.getTString("ERROR_UNREVOKCECERT")+ e.getLocalizedMessage());
		}	
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.exiting(CLASS_NAME, "unrevokecert", retVal);

		return retVal;
	}
	

	// Get the man page for the lscert command
	private String lscertManPage(Locale locale) {
		// Builds the lscert manual from message keys in a fixed order: header with the product
		// name, synopsis, description, the common -h and --help text, the command's option
		// details, the common verbose text, and a trailer. It reads both bundle fields, so a
		// command must have loaded them first.
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(certbundle_resources
				.getTString("manpage.lscert.header.main",
						new String[] { dirStdName }));
		sb.append(certbundle_resources
				.getTString("manpage.lscert.header.synopsis"));
		sb.append(certbundle_resources.getTString(
				"manpage.lscert.header.description",
				new String[] { dirStdName }));
		sb.append(common_resources.getTString("manpage.option.h"));

		sb.append(common_resources.getTString("manpage.option.help"));
		sb.append(certbundle_resources.getTString("manpage.lscert.option.detail"));
		sb.append(common_resources.getTString("manpage.option.verbose"));
		sb.append(certbundle_resources.getTString("manpage.lscert.trailer"));

		return sb.toString();
	}
	
	// Get the man page for the rmcert command
	private String rmcertManPage(Locale locale) {
		// Same layout as the lscert page, using the rmcert keys.
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(certbundle_resources
				.getTString("manpage.rmcert.header.main",
						new String[] { dirStdName }));
		sb.append(certbundle_resources
				.getTString("manpage.rmcert.header.synopsis"));
		sb.append(certbundle_resources.getTString(
				"manpage.rmcert.header.description",
				new String[] { dirStdName }));
		sb.append(common_resources.getTString("manpage.option.h"));

		sb.append(common_resources.getTString("manpage.option.help"));
		sb.append(certbundle_resources.getTString("manpage.rmcert.option.detail"));
		sb.append(common_resources.getTString("manpage.option.verbose"));
		sb.append(certbundle_resources.getTString("manpage.rmcert.trailer"));

		return sb.toString();
	}
	
	// Get the man page for the importcert command
		private String importcertManPage(Locale locale) {
			// Same layout as the lscert page, using the importcert keys.
			String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

			StringBuffer sb = new StringBuffer(certbundle_resources
					.getTString("manpage.importcert.header.main",
							new String[] { dirStdName }));
			sb.append(certbundle_resources
					.getTString("manpage.importcert.header.synopsis"));
			sb.append(certbundle_resources.getTString(
					"manpage.importcert.header.description",
					new String[] { dirStdName }));
			sb.append(common_resources.getTString("manpage.option.h"));

			sb.append(common_resources.getTString("manpage.option.help"));
			sb.append(certbundle_resources.getTString("manpage.importcert.option.detail"));
			sb.append(common_resources.getTString("manpage.option.verbose"));
			sb.append(certbundle_resources.getTString("manpage.importcert.trailer"));

			return sb.toString();
		}

		// Get the man page for the exportcert command
		private String exportcertManPage(Locale locale) {
			// Same layout as the lscert page, using the exportcert keys.
			String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

			StringBuffer sb = new StringBuffer(certbundle_resources
					.getTString("manpage.exportcert.header.main",
							new String[] { dirStdName }));
			sb.append(certbundle_resources
					.getTString("manpage.exportcert.header.synopsis"));
			sb.append(certbundle_resources.getTString(
					"manpage.exportcert.header.description",
					new String[] { dirStdName }));
			sb.append(common_resources.getTString("manpage.option.h"));

			sb.append(common_resources.getTString("manpage.option.help"));
			sb.append(certbundle_resources.getTString("manpage.exportcert.option.detail"));
			sb.append(common_resources.getTString("manpage.option.verbose"));
			sb.append(certbundle_resources.getTString("manpage.exportcert.trailer"));

			return sb.toString();
		}
		
		// Get the man page for the revokecert command
				private String revokecertManPage(Locale locale) {
					// Same layout as the lscert page, using the revokecert keys.
					String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

					StringBuffer sb = new StringBuffer(certbundle_resources
							.getTString("manpage.revokecert.header.main",
									new String[] { dirStdName }));
					sb.append(certbundle_resources
							.getTString("manpage.revokecert.header.synopsis"));
					sb.append(certbundle_resources.getTString(
							"manpage.revokecert.header.description",
							new String[] { dirStdName }));
					sb.append(common_resources.getTString("manpage.option.h"));

					sb.append(common_resources.getTString("manpage.option.help"));
					sb.append(certbundle_resources.getTString("manpage.revokecert.option.detail"));
					sb.append(common_resources.getTString("manpage.option.verbose"));
					sb.append(certbundle_resources.getTString("manpage.revokecert.trailer"));

					return sb.toString();
				}
				
				// Get the man page for the unrevokecert command
				private String unrevokecertManPage(Locale locale) {
					// Same layout as the lscert page, using the unrevokecert keys.
					String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

					StringBuffer sb = new StringBuffer(certbundle_resources
							.getTString("manpage.unrevokecert.header.main",
									new String[] { dirStdName }));
					sb.append(certbundle_resources
							.getTString("manpage.unrevokecert.header.synopsis"));
					sb.append(certbundle_resources.getTString(
							"manpage.unrevokecert.header.description",
							new String[] { dirStdName }));
					sb.append(common_resources.getTString("manpage.option.h"));

					sb.append(common_resources.getTString("manpage.option.help"));
					sb.append(certbundle_resources.getTString("manpage.unrevokecert.option.detail"));
					sb.append(common_resources.getTString("manpage.option.verbose"));
					sb.append(certbundle_resources.getTString("manpage.unrevokecert.trailer"));

					return sb.toString();
				}
			

	/**
	 * Writes one certificate as labelled entries, each prefixed by indent. Labels come from the
	 * certificate bundle, and values come from the wrapped X509Certificate plus the wrapper's
	 * alias and revoked flag. No newline is added after a value, so any separation between entries
	 * comes from the bundle text.
	 */
	private void printX509Cert(IX509Certificate u_cert, String indent,	PrintWriter client_stdout) {
		X509Certificate cert = u_cert.getX509Cert();
		display(indent + "\n", client_stdout);
		display(indent + certbundle_resources.getTString("ALIAS")+ u_cert.getAlias(), client_stdout);
		display(indent + certbundle_resources.getTString("CERT"), client_stdout);
		display(indent + certbundle_resources.getTString("DT"), client_stdout);
		display(indent	+ certbundle_resources.getTString("VER")+ cert.getVersion(), client_stdout);
		display(indent+ certbundle_resources.getTString("SER")+ cert.getSerialNumber(), client_stdout);
		display(indent + certbundle_resources.getTString("SIGALG")	+ cert.getSigAlgName(), client_stdout);
		display(indent	+ certbundle_resources.getTString("ISS") + cert.getIssuerX500Principal(), client_stdout);
		display(indent	+ certbundle_resources.getTString("VAL"), client_stdout);
		display(indent	+ certbundle_resources.getTString("NB")	+ cert.getNotBefore(), client_stdout);
		display(indent	+ certbundle_resources.getTString("NA")+ cert.getNotAfter(), client_stdout);
		display(indent	+ certbundle_resources.getTString("SUB")	+ cert.getSubjectX500Principal(),	client_stdout);
		display(indent+ certbundle_resources.getTString("REVOKE")+ u_cert.isRevoked(), client_stdout);
		display(indent	+ certbundle_resources.getTString("EXT"), client_stdout);
		display(indent	+ certbundle_resources.getTString("XBC"), client_stdout);

		// getBasicConstraints returns -1 for a certificate that is not a CA, so -1 prints the CAF
		// line with that value. Any path length, such as 0, or Integer.MAX_VALUE for a CA without
		// a limit, prints CAT.
		int pathLen = cert.getBasicConstraints();
		if (pathLen == -1) {
			display(indent	+ certbundle_resources.getTString("CAF")+ pathLen, client_stdout);
		} else {
			display(indent	+ certbundle_resources.getTString("CAT"), client_stdout);
		}

		display(indent + "\n", client_stdout);
	}

	/**
	 * Thin wrapper so every line of printX509Cert goes through one write call.
	 */
	private void display(final String text, final PrintWriter client_stdout) {
		client_stdout.write(text);
	}	
	
	/**
	 * Reads the whole ID file and returns one serial_issuer string per usable line. The list is
	 * never null, and any IOException, including a missing file, is logged at FINEST and yields an
	 * empty list, which each caller reports as NOIDS_INFILE.
	 */
	public List<String> getCertUniqueIDs(String fileName) 
	{
		final String methodName = "getCertUniqueIDs";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, methodName);
		}
		ArrayList<String> certSerialNoList = new ArrayList<String>();
		try {
			FileInputStream fis = new FileInputStream(fileName);

			DataInputStream dis = new DataInputStream(fis);
			// The buffer is sized from available() on the freshly opened stream and filled with
			// readFully; the bytes are decoded with the platform default charset.
			byte[] bytes = new byte[dis.available()];
			dis.readFully(bytes);
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest("In" + methodName + " 2 :");
			}
			if (bytes.length > 0) {
				// Splitting on \n alone means StringTokenizer skips blank lines, and a trailing \r
				// from CRLF files stays on the line until trim removes it from the issuer.
				StringTokenizer token = new StringTokenizer(new String(bytes),"\n");
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.finest("In" + methodName + " 3 :");
				}
				// each line is "<serial number> <issuer name>", stored as "<serial>_<issuer>"
				while (token.hasMoreElements()) {
					String result = token.nextToken();
					// Lines without a space are dropped. For 1234 CN=Root CA the serial is 1234
					// and the remainder " CN=Root CA" is trimmed, giving 1234_CN=Root CA. Callers
					// later split at the first underscore to get both parts back.
					if (result.contains(" ")) {
						String serialNo = result.substring(0,result.indexOf(' '));
						String IssuerName = result.substring(serialNo.length(),result.length());
						certSerialNoList.add(serialNo+"_"+IssuerName.trim());
					}
				}
			}
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest("In" + methodName + " 1 :");
			}
		} catch (IOException e) {
			LOGGER.finest("In getCertUniqueIDs    " + e.getMessage()	+ "   " + e.getLocalizedMessage());
		}
		return certSerialNoList;
	}
	
		
	/**
	 * The revokecert        Revokes the X509 Certificates in the Secure Store.
     *
	 * @param args
	 * @param fileBuffers -
	 *            An array which holds the intermediate file buffers.
	 * @param stdin -
	 *            Reader used to read the system input.
	 * @param out -
	 *            Writer used to write the system output.
	 * @param err -
	 *            Writer used to write the error output.
	 * @throws CLIOptionNotSpecifiedInArgvException
	 */
	@SuppressWarnings("deprecation")
	public int revokecert(Locale a_locale, String args[], String fileBuffers[],
			Writer out, Writer err, Reader stdin)
			throws CLIOptionNotSpecifiedInArgvException {
		// revokecert requires -t with -a and/or -f. -a revokes one alias and -f revokes each pair
		// in an ID file, asking Y/N per mode unless -F is given. Exit codes: 0, 1 syntax, 29
		// bundle or locale, 51 alias missing, 61 revoke failures, 65 not in store, 122, 125
		// missing options or bad store type.
		int retVal = 0;
		final String methodName = "revokecert";
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.entering(CLASS_NAME, "revokecert");

		USMiKeyCertMgmtService keycertMgntService = null;
		final String usage[] = { "h|?", "help", "v|verbose", "a|alias=", "t|targetstore=","F|Force", "f|filepath=" };
		final PrintWriter client_stdout = new PrintWriter(out);
		final PrintWriter client_stderr = new PrintWriter(err);
		final BufferedReader client_stdin = new BufferedReader(stdin);

		common_resources = CommonUtilities.getResourceBundleLoader(a_locale,COMMON_RESOURCE_BUNDLE, client_stderr);
		if (common_resources == null) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "revokecert", 29);

			return 29;
		}

		// Get the locale we have
		final Locale locale = common_resources.getLocale();
		certbundle_resources = CommonUtilities.getResourceBundleLoader(locale,CERT_CLI_RESOURCE_BUNDLE, 
																										CertCLI.class.getClassLoader(), client_stderr);
		if (certbundle_resources == null) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "revokecert", 29);

			return 29;
		}

		try {
			CLIGetOpts options = new CLIGetOpts(usage);

			options.parseCommandLine(args);

			if (options.argumentGiven("h|?")) {

				retVal = CommonUtilities.getWrongOptionsError(options,common_resources, client_stderr);

				if (retVal == 1) // syntax error
				{
					if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.exiting(CLASS_NAME, "revokecert", 1);

					return 1;

				}

				client_stdout.write(certbundle_resources.getTString("usage.display.revokecert"));

				// if locale is invalid then return error common bundle in use
				if (retVal == 0
						&& !common_resources.isLocaleValid())
					retVal = 29;

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "revokecert", retVal);

				return retVal;

			}
			else if (options.argumentGiven("help")) { // help

				client_stdout.write(revokecertManPage(locale));

				// if locale is invalid then return error common bundle in use
				if (retVal == 0
						&& !common_resources.isLocaleValid())
					retVal = 29;

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.exiting(CLASS_NAME, "revokecert", retVal);

				return retVal;

			}

			if( options.getNumOptionsGiven() == 0)
			{
				client_stderr.write(common_resources.getTString("usage.err.NoTargetingOptions"));
				LOGGER.exiting(CLASS_NAME, "revokecert", 1);

				return 1;

			}

			boolean isTargetStoreGiven = false;
			isTargetStoreGiven = options.argumentGiven("t") || options.argumentGiven("targetstore");

			if (isTargetStoreGiven) {
				String storeType = "";
				if (options.argumentGiven("t")) {
					storeType = options.argumentValue("t");
				}
				else
				{
					options.argumentGiven("targetstore");
				}

				USMiKeyCertMgmtServiceFactory certService = Activator.getKeyCertMgmtServiceFactory(); 

				if (storeType.equalsIgnoreCase("TRUST")) {
					keycertMgntService = (USMiKeyCertMgmtService)certService.getTrustStoreService();
				}
				else if(storeType.equalsIgnoreCase("KEY")){
					keycertMgntService = (USMiKeyCertMgmtService)certService.getKeyStoreService();
				}
				else
				{
					retVal = 125;
					client_stderr.write(certbundle_resources.getTString("STORETYPEINVVALUE"));
					return retVal;
				}

				if (options.argumentGiven("v")) {
					client_stdout.write(certbundle_resources.getTString("STORETYPE") + storeType + "\n");
				}
			}
			
			if(!isTargetStoreGiven)
			{
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("STORETYPEINV"));
				return retVal;
			}

			final boolean isAliasGiven = options.argumentGiven("a");
			// -t without -a or -f stops with 125 and STORETYPEALIASINV; with both, the alias is
			// revoked first and then the file is processed.
			if(!options.argumentGiven("a") && !options.argumentGiven("f")){
				retVal = 125;
				client_stderr.write(certbundle_resources.getTString("STORETYPEALIASINV"));
				return retVal;
			}
			
			if( isTargetStoreGiven && isAliasGiven){
		
				String alias = options.argumentValue("a");

				if (options.argumentGiven("v")) {
					client_stdout.write(certbundle_resources.getTString("ALIAS")+ alias + "\n");
				}

				//if force is true does not ask confirmation
				if (options.argumentGiven("F")) 
				{			
					// With -F the revocation is immediate. A refusal, for example on a root CA,
					// arrives as CertServiceException and is reported by the catch chain.
					keycertMgntService.revokeCertificate(alias);
					retVal = 0;
					client_stdout.write(certbundle_resources.getTString("REVOKESUCCESS"));
				}
				else
				{
					//ask confirmation before revoke
					client_stdout.print(certbundle_resources.getTString("ASKCONFIRM_REVOKE"));
					// Flushed so that the prompt is visible before readLine blocks.
					client_stdout.flush();						
					String option = client_stdin.readLine();
					if (option.equalsIgnoreCase("Y")) {
						keycertMgntService.revokeCertificate(alias);
						client_stdout.write(certbundle_resources.getTString("REVOKESUCCESS"));
					}else if(option.equalsIgnoreCase("N"))
					{
						
					}else
					{
						client_stdout.write(certbundle_resources.getTString("INVOPTIONRMCONFIRM")+"\n");
					}

				}
				
			}
			
			if (options.argumentGiven("f") && isTargetStoreGiven) {
				// toremove is true with -F or a Y answer, and it gates the whole file pass.
				boolean toremove = false;				
				//if force is true does not ask confirmation
				if (options.argumentGiven("F")) 
				{
					toremove = true;	
				}
				else
				{
					//ask confirmation before revoking
					client_stdout.print(certbundle_resources.getTString("ASKCONFIRM_REVOKE_CERTS"));
					client_stdout.flush();						
					String option = client_stdin.readLine();
					if(option.equalsIgnoreCase("Y"))
					{
						toremove = true;
					}
					else if(option.equalsIgnoreCase("N"))
					{
						toremove = false;
					}
					else
					{
						toremove = false;
						client_stdout.write(certbundle_resources.getTString("INVOPTIONRMCONFIRM")+"\n");
					}
				}
				
				if(toremove == true){

					String certIDFile = options.argumentValue("f");

					if (options.argumentGiven("v")) {

						client_stdout.write(certbundle_resources.getTString("IDFILE") + certIDFile + "\n");

					}

					String certIDFileName = options.argumentValue("f");
					List<String> certIDs = getCertUniqueIDs(certIDFileName);
					StringBuffer revokeCertsSuccess = new StringBuffer(24);
					StringBuffer revokeCertsFailed = new StringBuffer(24);

					// An empty or unreadable ID file ends with 61 and NOIDS_INFILE.
					if (certIDs.isEmpty()) {
						retVal = 61;
						client_stderr.write(certbundle_resources.getTString("NOIDS_INFILE"));
						return retVal;
					}

					for (int i = 0; i < certIDs.size(); i++) {
						String id = certIDs.get(i);
						String serialNumber = id.substring(0, id.indexOf('_'));
						String issuerName = id.substring(id.indexOf('_') + 1,id.length());

						try {
							// Each pair is revoked on its own. A non-decimal serial or any other
							// non-service exception aborts with 61, and revocations already done
							// remain.
							keycertMgntService.revokeCertificate(new BigInteger(serialNumber), issuerName);
							revokeCertsSuccess.append(certbundle_resources.getTString("SER")+serialNumber+" "+certbundle_resources.getTString("ISSUERNAME")+issuerName+"\n");
						}

						catch (CertServiceException e) {
							// For a root-CA refusal, the failure list shows the bundle's own
							// ERROR_REVOKE_NOT_ALLOWED_ON_ROOTCA text instead of the service text;
							// other failures keep the localized exception text.
							String reason = e.getLocalizedMessage();

							if(e.getMessageID().equals("ERROR_REVOKE_NOT_ALLOWED_ON_ROOTCA"))
								reason = certbundle_resources.getTString("ERROR_REVOKE_NOT_ALLOWED_ON_ROOTCA");

							revokeCertsFailed.append(certbundle_resources.getTString("SER")+serialNumber+" "+certbundle_resources.getTString("ISSUERNAME")
									+issuerName+" "+certbundle_resources.getTString("REASON")+" "+reason+"\n");
						}
						catch(Exception ex){
							retVal = 61;
							client_stderr.write(certbundle_resources.getTString("ERROR_INVALID_FILE"));
							return retVal;
						}
					}

					if (revokeCertsSuccess.length() > 0) {
						client_stdout.write("\n***************************************************************************\n");
						client_stdout.write(certbundle_resources.getTString("REVOKE_SUCCESS_CERTS")+"\n" + revokeCertsSuccess.toString());
						client_stdout.write("\n***************************************************************************\n");

					}

					// Any failed pair makes the result 61, while the successes listed on stdout
					// were still applied.
					if (revokeCertsFailed.length() > 0) {
						client_stderr.write("\n***************************************************************************\n");
						client_stderr.write(certbundle_resources.getTString("REVOKE_FAILED_CERTS")+"\n" + revokeCertsFailed.toString());
						client_stderr.write("\n***************************************************************************\n");
						retVal = 61;
					}
				}
			}
			
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "revokecert", retVal);

			return retVal;

		} catch (CLIInvalidArgumentException e) 
		{

			client_stderr.write(common_resources.getTString("usage.err.InvalidCmdOpt",
					new String[] { e.getInvalidArg().toString() }));
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "revokecert", 1);

			return 1;

		} catch (CLINoValueGivenToOptionException e) 
		{
			client_stderr.write(common_resources.getTString("usage.err.NoValueGivenToOption",
					new String[] { e.getInvalidArg().toString() }));

			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "revokecert", 1);

			return 1;

		} catch (CLIOptionNotInUsageException e) 
		{
			client_stderr.write(common_resources.getTString("exec.err.GenFailure"));
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.exiting(CLASS_NAME, "revokecert", 122);
			return 122;
		}  catch (CertServiceException e) 
		{
			
			// Maps message IDs to 51 for a missing alias, 65 for not in the store, and 61
			// otherwise, so a root-CA refusal on a single alias also returns 61.
			if (e.getMessageID().equals("NON_EXIST_ALIAS")){
				retVal = 51;
			}
			else if(e.getMessageID().equals("CERT_NOT_IN_STORE")){
				retVal = 65;
			}
			else
			{
				retVal = 61;
			}
			
			LOGGER.finest("revokecert    " + e.getMessage()	+ "   " + e.getLocalizedMessage());
			// The root-CA refusal prints only the bundle message, without the service text that
			// other failures append after ERROR_REVOKCECERT.
			if(e.getMessageID().equals("ERROR_REVOKE_NOT_ALLOWED_ON_ROOTCA"))
			{
				client_stderr.write(certbundle_resources.getTString("ERROR_REVOKE_NOT_ALLOWED_ON_ROOTCA"));
			}
			else
			{
				client_stderr.write(certbundle_resources.getTString("ERROR_REVOKCECERT")+ e.getLocalizedMessage());
			}
		} catch (IOException e) 
		{
			// Reached when reading the confirmation answer fails; reported with 61 and
			// ERROR_REVOKCECERT.
			retVal = 61;
			LOGGER.finest("revokecert    " + e.getMessage()	+ "   " + e.getLocalizedMessage());
			client_stderr.write(certbundle_resources.getTString("ERROR_REVOKCECERT")+ e.getLocalizedMessage());
		}	
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.exiting(CLASS_NAME, "revokecert",retVal);

		return retVal;
	}

}
