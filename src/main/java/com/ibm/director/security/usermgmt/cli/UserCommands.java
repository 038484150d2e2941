/*
 * Implements the role, permission, session, user and user-group CLI commands; each public command
 * method returns an exit code and writes localized text to the client's output and error writers.
 * Every command first loads the common and user resource bundles into two instance fields, and the
 * helpers and man-page builders read those fields, so they work only after some command has set
 * them. The role, permission and session commands parse options with CLIGetOpts and resolve their
 * targets by name, hex OID, file contents, a where-query, or all by default. They gather lookup
 * failures in a CLIUtilitiesPkg and turn them into an exit code at the end through
 * processPkgOutputCodes and processUserBundleErrors. The user and user-group commands instead look
 * up an ICLIExtension registered under an extension point and apply platform and registry checks.
 * They then run its preProcess, process and postProcess stages in that order while the code stays
 * 0.
 */
package com.ibm.director.security.usermgmt.cli;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.director.security.Activator;
import com.ibm.director.security.cli.services.ICLIExtension;
import com.ibm.director.security.config.EnumUserRegistryPermissionTypes;
import com.ibm.director.security.config.SecurityConfigFileReader;
import com.ibm.director.security.usermgmt.cli.utils.UserCommonUtils;
import com.ibm.director.security.usermgmt.utils.CommonUtils;
import com.ibm.lwi.security.interfaces.IUserServices;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.sysmgmt.utils.ThreadContextService;
import com.ibm.usmi.kernel.cli.BaseOEMProductInfo;
import com.ibm.usmi.kernel.cli.CLIComparators;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIInvalidArgumentException;
import com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.CLIUtilitiesPkg;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.kernel.task.CategoryPermission;
import com.ibm.usmi.kernel.task.USMSTaskService;
import com.ibm.usmi.services.cli.ICLI;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.security.IAuthorizationService;
import com.ibm.usmi.services.security.IPermission;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserGroup;
import com.ibm.usmi.services.security.IUserSession;
import com.ibm.usmi.services.security.RoleException;
import com.ibm.usmi.services.task.ITaskCategory;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Holds no per-command state apart from commonResources and userbundleResources, which each public
 * command method reassigns on entry. Helpers such as changeRole, getFromatedValues and the
 * man-page builders read those fields instead of taking bundles as parameters. They must therefore
 * run on an instance where a command has already loaded the bundles, and they see the locale of
 * the most recent command.
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2011, 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class UserCommands implements ICLI {
	
	private static final String CLASS_NAME =
			UserCommands.class.getName();
		private static final String PACKAGE_NAME =
			UserCommands.class.getPackage().getName();
		
		/**
		 * The logger is named after the package, not the class, so its level is set for the whole
		 * package. CLASS_NAME only labels the entering, exiting and logp records. Many methods
		 * test isLoggable first, so trace strings are built only when FINER or FINEST output is
		 * on.
		 */
		private static final Logger LOGGER =
			Logger.getLogger(PACKAGE_NAME);
		
		private static final Object PROPID_ELEMENT_TYPE = "ElementType";
		private static final Object PROPID_GUID = "Guid";
		private static final Object PROPID_OID = "OID";
		
		private static final String IS_ACTIVE = "IsActive";
		private static final String IS_LOCKED = "IsLocked";
		private static final String ACTIVE_SESSIONS = "ActiveSessions";
		/**
		 * Matched exactly against each -A attribute name in lsrole. On a match the value is the
		 * role's permission display names in braces instead of a role property; in -l output this
		 * name labels the line that getPermissions fills.
		 */
		private static final String PERMISSIONS = "Permissions";
		private static final String ASSIGNED_ROLES = "AssignedRoles";
		private static final String IMPLIED_ROLES = "ImpliedRoles";
		
		private static final String GROUP_MEMBERSHIP = "GroupMembership";
		private static final String MEMBERS = "Members";
		
		/**
		 * Prefix put before Long.toHexString output when lsrole prints OIDs with -o or -p.
		 * getRoles and getUsers treat an input starting with the same two characters as a hex OID,
		 * so printed OIDs can be passed back as role or user operands.
		 */
		private static final String HEX_VAL = "0x";
		
		/**
		 * Returned by processUserBundleErrors for both ERR_ATTRIB_NOTVALID and
		 * ERR_ATTRIB_UNSUPPORTED; neither case writes a message there.
		 */
		private static final int RC_ATR_INVALID = 27;
		
		/**
		 * Exit codes that processUserBundleErrors returns for the matching not-found and
		 * not-member error codes. RC_USER_NOTFOUND is also returned directly by lsperm -u for an
		 * unknown user. RC_ROLE_NOTFOUND is returned by changeUserOrGroup when a role list
		 * resolves to nothing. RC_ROLE_NOT_UNIQUE is returned by mkrole when createRole throws
		 * RoleException or returns null.
		 */
		private static final int RC_USER_NOTFOUND = 50;
		private static final int RC_USERGROUP_NOTFOUND = 51;
		private static final int RC_ROLE_NOTFOUND = 52;
		private static final int RC_ROLE_NOT_UNIQUE = 53;
		private static final int RC_PERM_NOTFOUND = 54;
		private static final int RC_PERM_NOTMEMBER = 55;
		private static final int RC_ATTRIB_NOT_WRITABLE = 60;
		
		
		/**
		 * These serve both as error codes that endSession adds to a CLIUtilitiesPkg and as case
		 * labels and exit codes in processUserBundleErrors, which returns them unchanged. A new
		 * value here must not equal any CLIUtilitiesPkg code used as a case label in that switch,
		 * or the duplicate label stops it compiling.
		 */
		private static final int RC_USER_NOT_ACTIVE = 70;
		private static final int RC_SESSION_NOT_FOUND = 71;
		
		private static final String CLI_EXT_POINT = "com.ibm.director.security.CLIExtension";
		
		/**
		 * Option tables for CLIGetOpts. Each entry lists an option's names separated by '|', and
		 * the entries ending in '=' are the ones whose values the commands read with
		 * argumentValue. "help" is a separate entry from "h|?", so --help and -h can be told apart
		 * and lead to the man page and the short usage respectively.
		 */
		private static final String[] USAGE_END_SESSION = {
			"h|?", "help", "f|file=", "u|users=", "w|where=", "s|session=",
		};
		
		/**
		 * For lsrole, -o adds the hex OID after each name and -p (pipe) prints only the OID; -d,
		 * -A, -l and -s shape the line layout as handled in lsrole.
		 */
		private static final String[] USAGE_LSROLE = {
			"A|attribute=", "d|delimiter=", "f|file=", "h|?", "help", "l|long", "o|oid",
			"p|pipe", "r|roles=", "s|sort", "v|verbose", "w|where=",
		};
		
		


		private static final String[] USAGE_MKROLE = {
			"f|file=", "h|?", "help", "p|permissions=", "v|verbose",
		};

		private static final String[] USAGE_CHROLE = {
			"A|attribute=", "e|extend=", "f|file=", "h|?", "help", "r|remove=", "v|verbose",
		};

		private static final String[] USAGE_RMROLE = {
			"f|file=", "h|?", "help", "r|roles=", "v|verbose",
		};

		/**
		 * Here -p selects permissions by name or %ID, -I appends each permission's ID, -c names a
		 * category, and -u names a user whose permissions are shown grouped by category.
		 */
		private static final String[] USAGE_LSPERM = {
			"A|attribute=", "d|delimiter=", "f|file=", "h|?", "help", "I|id",
			"l|long", "s|sort", "p|permissions=", "v|verbose", "c|category=",
			"u|user=",
		};
		
		private static final String[] USAGE_AUTHUSERGP = {
			"h|?", "help", "f|file=", "U|usergroup=", "v|verbose",
		};
		
		/**
		 * Set at the start of every public command method from the caller's locale. All
		 * user-visible text comes from getTString on one of these: the user bundle for
		 * command-specific keys and the common bundle for shared usage and option text.
		 */
		private ResourceBundleLoader commonResources;
		private ResourceBundleLoader userbundleResources;
		
		private static final String OS_NAME = System.getProperty("os.name").toUpperCase();

		/**
		 * Same text that isAllPermissionsAssigned compares with each permission's ID to detect a
		 * user whose roles grant every permission.
		 */
		public static final String ALL_PERMISSIONS = "AllPermission";
	
		/**
		 * Ends sessions of the users picked by -u, -f, -w, operands or, with none of these, all
		 * displayable users. Without -s it ends every session whose type is non-zero; with -s,
		 * only the session with that ID. Returns 29 for a missing bundle or invalid locale and 1
		 * for an empty where value. Otherwise it returns the code of the last user-specific error,
		 * 70 or 71, or 0.
		 */
		public int endSession(Locale locale, String[] args, String[] fileBuffers, Writer out,
				Writer err, Reader stdin) throws Exception {
			
			final String methodName = "endSession";
			LOGGER.entering(CLASS_NAME, methodName);
			
			PrintWriter client_stdout = new PrintWriter(out);
			PrintWriter client_stderr = new PrintWriter(err);
			
			// Each command loads both bundles before anything else and returns 29 if either is
			// missing, the same code given when the locale proves invalid; no usage text can be
			// printed without them.
			commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
			if (commonResources == null) {
				LOGGER.exiting(CLASS_NAME, "endSession", 29);
				return 29;
			}
			
			userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
			if (userbundleResources == null) {
				LOGGER.exiting(CLASS_NAME, "endSession", 29);
				return 29;
			}
			
			CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
			
			int retVal = 0; 
			// USAGE_END_SESSION has no -v, so processPkgOutputCodes is always called with verbose
			// set to true for this command.
			boolean verboseFlag = true;

			CLIGetOpts options = new CLIGetOpts(USAGE_END_SESSION);
			
			// The returned operands are the names used when -u, -f and -w are absent. There is no
			// handler here for the CLIGetOpts exceptions, so they leave endSession through its
			// throws clause instead of becoming exit codes as in the role commands.
			String arg[] = options.parseCommandLine(args);
			
			// --help is tested before -h here. After the man page is written, an invalid locale
			// still turns the result into 29.
			if(options.argumentGiven("help"))
			{	
				client_stdout.write(endSessionManPage(locale));
				
				if (retVal == 0
						&& !commonResources.isLocaleValid())
				{
					retVal = 29;
				}
				
				LOGGER.exiting(CLASS_NAME, "endSession", retVal);
				return retVal;
			}
			
			// A result of 1 from getWrongOptionsError ends the command before the short usage is
			// written; any other result is kept and only replaced by 29 when the locale is
			// invalid.
			if (options.argumentGiven("h"))
			{
				retVal = CommonUtilities.getWrongOptionsError(options, commonResources, client_stderr);

				if (retVal == 1)
				{
					LOGGER.exiting(CLASS_NAME, "endSession", 1);
					return 1;
				}

				client_stdout.write(userbundleResources.getTString("usage.display.endSession"));
				
				if (retVal == 0
						&& !commonResources.isLocaleValid())
				{
					retVal = 29;
				}
				
				LOGGER.exiting(CLASS_NAME, "endSession", retVal);
				return retVal;
			}
			
			// Rejects a where clause whose value after the first '=' is blank: "IsLocked=" and
			// "IsLocked=  " both give 1. A clause with no '=' has indexOf -1, so substring(0) is
			// the whole text, which is not blank and passes.
			if (options.argumentGiven("w|where")) {
				String inputString = options.argumentValue("w|where");

				if (inputString.substring(inputString.indexOf('=') + 1,
						inputString.length()).trim().length() == 0) {
					client_stdout.write(commonResources
							.getTString("usage.err.SelstrNoAttrOrValue",
									new String[] { inputString }));

					return 1;
				}
			}
			
			IAuthorizationService authService = CommonUtilities.getAuthService();
			
			// The authorization service returns users and groups together. Only entries whose
			// resource type is exactly "User" are kept, so user groups cannot be targeted by
			// endSession.
			IUser[] allUsersandUserGroups= authService.getAllUsersAndGroups(true);
			List<IUser> allUsers = new ArrayList<IUser>();
			for(int i=0;i<allUsersandUserGroups.length;i++){
				String resourceType= allUsersandUserGroups[i].getResourceType();
				if (resourceType.equals("User")){
					allUsers.add( allUsersandUserGroups[i]);
				}
			}
			
			// Built as a plain IUser[] so that getTargetedUsers, which tells users from groups by
			// the array's runtime type, takes its user branch and reads the -u option, not -U.
			IUser[] allUsersArray = new IUser[allUsers.size()];
			allUsersArray = allUsers.toArray(allUsersArray);
			
			List<IUser> users = getTargetedUsers(allUsersArray, options, arg, fileBuffers, locale, errorOutputs);
			
			
			// When no target is found, the package codes are printed first, and a non-zero
			// user-bundle code, such as 50 for an unknown name, replaces the package result.
			if (users == null || users.isEmpty()) {
				retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr, verboseFlag, commonResources, locale);
				//handle user specific error codes here.
				int userRetVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
				if (userRetVal != 0) {
					retVal = userRetVal;
				}
				return retVal;
			}
			
			String targetSession = null;
			
			// -s takes one session ID, compared with IUserSession.getId for every session of every
			// targeted user.
			if (options.argumentGiven("s")) {
				targetSession = options.argumentValue("s");
			}
			
			retVal = 0;
			// Session ID of the running command, read once from the thread context and compared
			// with the ID of every session examined below.
			String currentSessionId = ThreadContextService.getCurrent().getSessionId();
			
			for (IUser user : users) {
				// A fresh collector per user keeps each user's errors from being printed again for
				// the next user. retVal is only assigned when an error is reported, so the method
				// returns the code of the last user that failed, even if later users succeed.
				errorOutputs = new CLIUtilitiesPkg();
				IUserSession[] sessions = user.getUserSessions();

				// A user with no sessions is reported as not active (code 70), and the session
				// loop is skipped for it.
				if (sessions == null || sessions.length <= 0) {
					errorOutputs.addError(RC_USER_NOT_ACTIVE, user.getName());
					
					retVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
				} else {
					boolean sessionEnded = false;

					for (IUserSession session : sessions) {
						
						try {
							// The caller's own session is never ended.
							if (!currentSessionId.equals(session.getId())) {
								// Without -s, every session of the user whose getType is non-zero
								// is ended and type-0 sessions are left. With -s, only the session
								// with that exact ID is ended, whatever its type.
								if (targetSession == null) {
									if (session.getType() != 0)  {
										session.endSession();
										sessionEnded = true;
									}
								} else if (targetSession.equals(session.getId())) {
									session.endSession();
									sessionEnded = true;
								}
							}
						} catch (Throwable t) {
							// Throwable is caught per session, so a failure in one endSession call
							// does not stop the remaining sessions or users. sessionEnded is not
							// set for that session, so with -s a failed end of the target is later
							// reported as not found.
							LOGGER.logp(Level.SEVERE, CLASS_NAME, methodName, "Error occured while ending the session",t);
							// Frame 0 is Thread.getStackTrace itself and frame 1 is this method,
							// so frame 2 gives the line in endSession's caller. A non-positive
							// line number, as reported for native or unknown frames, is replaced
							// by 100 before FfdcLogger.log is called.
							int currentLineNumber = Thread.currentThread()
									.getStackTrace()[2].getLineNumber();
							if (currentLineNumber <= 0) {
								currentLineNumber = 100;
							}
							FfdcLogger.log(t, this, currentLineNumber);
						}

					}

					// With -s, each targeted user that does not own the session gets its own
					// not-found error. For -u a,b -s X, where X belongs to a and b has other
					// sessions, user b reports 71, and the method returns 71 although X was ended.
					if (targetSession != null && !sessionEnded) {
						errorOutputs.addError(RC_SESSION_NOT_FOUND, targetSession);
						retVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
					}
				}
			}
			return retVal;
		}

		/**
		 * Builds the --help text from bundle entries in a fixed order: header parts, then option
		 * descriptions, then the trailer. Both bundle fields must already be loaded, as endSession
		 * does before calling it.
		 */
		public String endSessionManPage(Locale locale) {
			BaseOEMProductInfo.getFullProductName(locale);

			StringBuffer sb = new StringBuffer(userbundleResources
					.getTString("manpage.endSession.header.main"));
			sb.append(userbundleResources
					.getTString("manpage.endSession.header.synopsis"));
			sb.append(userbundleResources
					.getTString("manpage.endSession.header.description"));
			sb.append(userbundleResources
					.getTString("manpage.endSession.header.operands"));

			sb.append(userbundleResources.getTString("manpage.option.file.user"));
			sb.append(commonResources.getTString("manpage.option.h"));
			sb.append(commonResources.getTString("manpage.option.help"));
			sb.append(userbundleResources.getTString("manpage.option.user.endSession"));
			sb.append(commonResources.getTString("manpage.option.verbose"));
			sb.append(userbundleResources.getTString("manpage.endSession.trailer"));
			return sb.toString();
		}
		
		/**
		 * Lists roles selected by -r, -f, -w, operands or, by default, all roles, sorted by name.
		 * -o, -p, -l and -A choose what each line shows, -d joins plain names on one line, and -s
		 * orders -A lines by value. Returns 1 for usage errors, 121 or 122 for the two
		 * option-lookup exceptions, 29 for a missing bundle or invalid locale, and otherwise the
		 * code from the collected errors.
		 */
		public int lsrole(Locale locale, String[] args, String[] fileBuffers,
				Writer out, Writer err, Reader stdin) throws Exception {

			final String methodName = "lsrole";
			LOGGER.entering(CLASS_NAME, methodName);

			CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();

			int retVal = 0;

			PrintWriter client_stdout = new PrintWriter(out);
			PrintWriter client_stderr = new PrintWriter(err);

			boolean verboseFlag = false;

			commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
			if (commonResources == null) {
				LOGGER.exiting(CLASS_NAME, "lsrole", 29);
				return 29;
			}
			
			userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
			if (userbundleResources == null) {
				LOGGER.exiting(CLASS_NAME, "lsrole", 29);
				return 29;
			}

			// All parsing and output run inside this try so that the four CLIGetOpts exceptions
			// become exit codes in the handlers below; other exceptions from the services leave
			// the method.
			try {
				CLIGetOpts options = new CLIGetOpts(USAGE_LSROLE);
				String arg[] = options.parseCommandLine(args);
				// lsrole tests -h before --help, the reverse of endSession. Both return at once,
				// so no role lookups happen.
				if (options.argumentGiven("h")) {
					retVal = CommonUtilities.getWrongOptionsError(options,
							commonResources, client_stderr);
					if (retVal == 1) {
						LOGGER.exiting(CLASS_NAME, "lsrole",
								1);
						return 1;
					}

					client_stdout.write(userbundleResources
							.getTString("usage.display.lsrole"));

					if (retVal == 0
							&& !commonResources.isLocaleValid()) {
						retVal = 29;
					}

					LOGGER.exiting(CLASS_NAME, "lsrole", retVal);
					return retVal;
				}
				if (options.argumentGiven("help")) {
					client_stdout.write(lsroleManPage(locale));

					if (retVal == 0
							&& !commonResources.isLocaleValid()) {
						retVal = 29;
					}
					LOGGER.exiting(CLASS_NAME, "lsrole", retVal);
					return retVal;
				}
				if (options.argumentGiven("v")) {
					verboseFlag = true;
				}
				if (options.argumentGiven("w|where")) {
					String inputString = options.argumentValue("w|where");

					if (inputString
							.substring(inputString.indexOf('=') + 1,
									inputString.length()).trim().length() == 0) {
						client_stdout
								.write(commonResources.getTString(
										"usage.err.SelstrNoAttrOrValue",
										new String[] { inputString }));

						return 1;
					}
				}

				// Separates -A values on a line and, with -d alone, the role names on the single
				// joined line. It does not change the ", " that -o puts before the OID.
				String delim = ", ";
				if (options.argumentGiven("d|delimiter")) {
					delim = options.argumentValue("d|delimiter");
					
				}

				// checkIfExclusive is given the flags and their names for its message, and a
				// result of 1 rejects the combination and ends the command with 1. Three groups
				// are checked in turn: -o/-p, -A/-l and -r/-w/-f.
				boolean[] isOptionSpecified = new boolean[2];
				isOptionSpecified[0] = options.argumentGiven("o");
				isOptionSpecified[1] = options.argumentGiven("p");
				String exclusiveOpts = "-o,-p";
				retVal = CommonUtilities.checkIfExclusive(isOptionSpecified,
						"-o,-p", commonResources, client_stderr);
				if (retVal == 1) {
					LOGGER.exiting(CLASS_NAME, "lsrole", 1);
					return 1;
				}

				boolean[] isOptionSpecified1 = new boolean[2];
				isOptionSpecified1[0] = options.argumentGiven("A");
				isOptionSpecified1[1] = options.argumentGiven("l");
				String exclusiveOpts1 = "-A,-l";
				retVal = CommonUtilities.checkIfExclusive(isOptionSpecified1,
						"-A,-l", commonResources, client_stderr);
				if (retVal == 1) {
					LOGGER.exiting(CLASS_NAME, "lsrole", 1);
					return 1;
				}

				// -l prints a multi-line block per role, so a -d value has nothing to join. The
				// warning is shown only in verbose mode, and the command goes on.
				if (verboseFlag) {
					if (options.argumentGiven("l") && options.argumentGiven("d")) {
						/* Warning */
						client_stderr.write(commonResources
								.getTString("exec.warn.LongNoDelim"));
						client_stderr.flush();
					}
				}
				// -s sorts by the -A values, so it is an error without -A. The sorted lines are
				// printed only after every role has been processed.
				if ((options.argumentGiven("s")) && !(options.argumentGiven("A"))) {
					client_stderr.write(commonResources
							.getTString("usage.err.OptNotWithoutOpt",
									new String[] { "s", "A" }));
					client_stderr.flush();
					LOGGER.exiting(CLASS_NAME, "lsrole", 1);
					return 1;
				}

				boolean[] isOptionSpecified2 = new boolean[3];
				isOptionSpecified2[0] = options.argumentGiven("r");
				isOptionSpecified2[1] = options.argumentGiven("w");
				isOptionSpecified2[2] = options.argumentGiven("f");
				String exclusiveOpts2 = "-r,-w,-f";
				retVal = CommonUtilities.checkIfExclusive(isOptionSpecified2,
						"-r,-w,-f", commonResources, client_stderr);
				if (retVal == 1) {
					LOGGER.exiting(CLASS_NAME, "lsrole", 1);
					return 1;
				}

				// For lsrole both flags are true, so getTargetedRoles honours -w and falls back to
				// all roles when no selector or operand is given; rmrole passes false for both.
				boolean processWhere = true;
				boolean processAll = true;
				List<IRole> roles = getTargetedRoles(options, arg, fileBuffers,
						processAll, processWhere, locale, client_stderr,
						errorOutputs);
				// getTargetedRoles returns null only for an -f problem: several file names, or a
				// file count other than one. Unknown role names instead yield a shorter list with
				// errors recorded, and listing goes on.
				if (roles == null) {
					retVal = CommonUtilities.processPkgOutputCodes(errorOutputs,
							client_stdout, client_stderr, verboseFlag,
							commonResources, locale);
					// Handle user specific error codes here.
					int userRetVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
					if (userRetVal != 0) {
						retVal = userRetVal;
					}
					return retVal;
				}
				// delim1 is fixed, so -o output is always "name, 0xOID" whatever -d says.
				String delim1 = ", ";
				String longline = "";
				// One slot per role, filled only when -A and -s are both given; the sorted print
				// step after the loop reads this array.
				CLIComparators.AttributeValueComparator[] attrStrings = new CLIComparators.AttributeValueComparator[roles
						.size()];
				StringBuffer line = new StringBuffer();
				for (int i = 0; i < roles.size(); i++) {
					
					
					
					IRole role = roles.get(i);

					if (role != null) {
						String roleName = role.getName();
						line.append(roleName);
						// For example, a role named R with OID 255 gives "R, 0xff".
						if (options.argumentGiven("o")) {
							long longOID = role.getObjectID();
							line.append(delim1 +HEX_VAL+Long.toHexString(longOID));	/*Setting OID in Hex format to the return buffer*/
						}
						if (options.argumentGiven("p")) {
							long longOID = role.getObjectID();
							// -p swaps in a new buffer holding only the OID, dropping the name
							// appended above. -o and -p are mutually exclusive, so the two never
							// combine.
							line = new StringBuffer(HEX_VAL+Long.toHexString(longOID)); /*Setting OID in Hex format*/
						}

						// -l turns each role into a block: "name:" on its own line, then one
						// indented "id: value" line per non-hidden property, then the permissions
						// line.
						if (options.argumentGiven("l")) {

							line.append(":" + "\n");
							// getProperties is asked for exactly the IDs in propIds, and props is
							// read by the same index j, so the two lists must be index-aligned. A
							// null ID is skipped without reading its slot.
							List<String> propIds = role.getPropertyIDList();
							List<Property> props = role.getProperties(propIds,
									locale);

							for (int j = 0; j < propIds.size(); j++) {
								if (propIds.get(j) != null) {
									Property property = props.get(j);

									if (!property.isHidden()) {
										String propertyName = propIds.get(j)
												.toString();
										String propertyValue = property
												.getDisplayValue();
										line.append("    " + propertyName + ": "
												+ propertyValue + "\n");
									}
								}
							}
							
							line.append("    " + PERMISSIONS + ": ");
							String permissions = getPermissions(role, locale);
							line.append(permissions);
						} else if (options.argumentGiven("A")) {
							// The -A value is split on commas with no trimming, so "DisplayName,
							// Permissions" asks for " Permissions" with a leading space, which
							// does not match PERMISSIONS. Each value starts as the empty string,
							// so a role without permissions shows an empty field rather than "{}".
							String attrs = options.argumentValue("A");
							String[] attrArray = attrs.split(",");
							String[] values = new String[attrArray.length];

							for (int j = 0; j < attrArray.length; j++) {
								values[j] = "";

								if (attrArray[j].equals(PERMISSIONS)) {
									String permissions = getPermissions(role, locale);

									if (!"".equals(permissions)) {
										values[j] = "{" + permissions + "}";
									}
								} else {
									Property property = role.getProperty(
											attrArray[j], locale);

									// An unknown attribute prints the bundle's
									// unsupported-attribute text in its place and records
									// ERR_ATTRIB_UNSUPPORTED, which processUserBundleErrors maps
									// to 27; the listing continues.
									if (property != null) {
										values[j] = property.getDisplayValue();
									} else {
										values[j] = userbundleResources
												.getTString(
														"value.text.unsupportedAttribute",
														new String[] { attrArray[j] });
										errorOutputs
												.addError(
														CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED,
														null); // Unsupported
																// attribute
									}
								}
							}
							if (options.argumentGiven("s")) {
								// Sorted output is printed after all roles are collected.
								attrStrings[i] = new CLIComparators.AttributeValueComparator(
										line.toString(), values);
								// The text held in line becomes the comparator key, and the buffer
								// is cleared before continue skips the printing below, so nothing
								// is printed for this role yet.
								line.delete(0, line.length());
								continue;
							} else {
								// Unsorted -A output: with -A DisplayName,Permissions and the
								// default delimiter, a role R prints as "R: <display name>, {P1,
								// P2}".
								line.append(": ");

								for (int j = 0; j < values.length; j++) {
									line.append(values[j]);
									if (j != values.length - 1) {
										line.append(delim);
									}
								}
							}
						}
						// -d without -A or -l builds one line. For roles a, b and c with -d ";",
						// longline grows to "a;", then "a;b;", then "a;b;c", which is printed only
						// when the last role is reached.
						if ((options.argumentGiven("d")) && !(options.argumentGiven("A")) && !(options.argumentGiven("l"))) {	
							if (i < roles.size() - 1) {
								longline += line + delim;
							}
							if (i == roles.size() - 1) {
								longline += line;
								client_stdout.println(longline);
							}
						} else {
							client_stdout.println(line);
						}
						// The same buffer is reused for the next role, so it is emptied after each
						// print.
						line.delete(0, line.length());
					}
				}
				// Sorted -A output: the array is ordered by AttributeValueComparator's natural
				// ordering, then each entry is printed as "key: v1<delim>v2" by getFromatedValues.
				if (options.argumentGiven("A") && options.argumentGiven("s")) {
					Arrays.sort(attrStrings);

					for (int j = 0; j < attrStrings.length; j++) {
						String aline = getFromatedValues(attrStrings[j], delim);
						client_stdout.println(aline);
					}
				}
			} catch (CLIInvalidArgumentException e) {
				// The handlers map parser failures to codes. An unknown option, or an option given
				// without its value, gives 1 with a message naming it.
				// CLIOptionNotSpecifiedInArgvException gives 121 and CLIOptionNotInUsageException
				// gives 122, both with a general-failure message. mkrole, chrole, rmrole and
				// lsperm use the same mapping.
				client_stderr.write(commonResources.getTString(
						"usage.err.InvalidCmdOpt",
						new String[] { e.getInvalidArg().toString() }));
				LOGGER.exiting(CLASS_NAME, "lsrole", 1);
				return 1;
			} catch (CLINoValueGivenToOptionException e) {
				client_stderr.write(commonResources.getTString(
						"usage.err.NoValueGivenToOption",
						new String[] { e.getInvalidArg().toString() }));
				LOGGER.exiting(CLASS_NAME, "lsrole", 1);
				return 1;
			} catch (CLIOptionNotSpecifiedInArgvException e) {
				client_stderr
						.write(commonResources.getTString("exec.err.GenFailure"));
				LOGGER.exiting(CLASS_NAME, "lsrole", 121);
				return 121;
			} catch (CLIOptionNotInUsageException e) {
				client_stderr
						.write(commonResources.getTString("exec.err.GenFailure"));
				LOGGER.exiting(CLASS_NAME, "lsrole", 122);
				return 122;
			}

			// The final code comes from processPkgOutputCodes for the generic errors; a non-zero
			// result from processUserBundleErrors replaces it, and only a clean 0 is turned into
			// 29 when the locale is invalid.
			retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr, verboseFlag, commonResources, locale);
			
			int userRetVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
			if (userRetVal != 0) {
				retVal = userRetVal;
			}
			
			if (retVal == 0 && !commonResources.isLocaleValid())
			{
				retVal = 29;
			}
			
			return retVal;
		}

    /**
     * Method that implements the mkrole CLI command.
     * 
     * @return 0 on success, non-zero on error. The following return codes are valid:
     *   0 = sucessful operation
     *   1 = incorrect usage
     *   29 = invalid locale passed into command
     *   53 = supplied role name is not unique
     *   121, 122 = internal failure
     * @throws Exception if the underlying services fail
     */
    public int mkrole(Locale locale, String[] args, String[] fileBuffers, 
            Writer out, Writer err, Reader stdin) throws Exception {
        final String methodName = "mkrole";
        LOGGER.entering(CLASS_NAME, methodName);
        CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();

        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter(out);
        PrintWriter client_stderr = new PrintWriter(err);
        boolean verboseFlag = false;

        // Get command resource bundles
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        if (commonResources == null) {
            LOGGER.exiting(CLASS_NAME, methodName, 29);
            return 29;
        }
        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        if (userbundleResources == null) {
            LOGGER.exiting(CLASS_NAME, methodName, 29);
            return 29;
        }

        
        try {
            CLIGetOpts options = new CLIGetOpts(USAGE_MKROLE);
            String[] arg = options.parseCommandLine(args);

            // -h|-help: Print usage message
            if (options.argumentGiven("h")) {
                retVal = CommonUtilities.getWrongOptionsError(options, commonResources, client_stderr);
                if (retVal == 1) {
                    LOGGER.exiting(CLASS_NAME, methodName, 1);
                    return 1;
                }
                client_stdout.write(userbundleResources.getTString("usage.display.mkrole"));
                if (retVal == 0 && !commonResources.isLocaleValid()) {
                    retVal = 29;
                }
                LOGGER.exiting(CLASS_NAME, methodName, retVal);
                return retVal;
            } else if (options.argumentGiven("help")) {
                client_stdout.write(mkroleManPage(locale));
                if (retVal == 0 && !commonResources.isLocaleValid()) {
                    retVal = 29;
                }
                LOGGER.exiting(CLASS_NAME, methodName, retVal);
                return retVal;
            }
            
            //Set the flag if verbose option is given
            if(options.argumentGiven("v")){
                verboseFlag = true;
            }

            // Checking if role name does not exist when -f option is not given
            if (arg.length == 0 && !options.argumentGiven("f|file")) {
                // No non-option arguments found
                client_stderr.write(userbundleResources.getTString("usage.err.NoRoleName"));
                LOGGER.exiting(CLASS_NAME, methodName, 1);
                return 1;
            }

            // Checking if invalid role name was given
            if (arg.length > 1 && !options.argumentGiven("f|file")) {
                // More than one non-option argument is given
                client_stderr.write(commonResources.getTString("usage.err.InvalidTrailingOperands",
                        arg));
                LOGGER.exiting(CLASS_NAME, methodName, 1);
                return 1;
            }

            // The -p and -f options are mutually exclusive
            boolean[] isOptionSpecified = new boolean[2];
            isOptionSpecified[0] = options.argumentGiven("p");
            isOptionSpecified[1] = options.argumentGiven("f");
            String exclusiveOpts = "-p,-f";
            int retval = 0;
            retval = CommonUtilities.checkIfExclusive(isOptionSpecified, exclusiveOpts,
                                commonResources, client_stderr);
            if (retval == 1) {
                LOGGER.exiting(CLASS_NAME, methodName, 1);
                return 1;
            }

            // A role is created only through -p, which takes the name from the single operand, or
            // -f, which reads definitions from the file. With neither, the final else below
            // returns 1 even when a role name was given.
            IAuthorizationService authService = CommonUtilities.getAuthService();
            IPermission[] permissions = null;
            IRole newRole = null;
       
            //Checking if "-p|--permission" option is given to fetch the permissions
            if (options.argumentGiven("p|permissions")) {
                // Get the permissions string
                String inputPermissions =
                    options.argumentValue("p|permissions");
                // Each listed permission is resolved by getPermissions, by display name or, with a
                // leading '%', by ID. Entries that resolve to nothing are recorded in errorOutputs
                // and left out.
                String[] inputPermissionsArray = CommonUtilities.
                                                parseDelimitedList(inputPermissions);
                // Fetching all the permissions           
                List<IPermission> permissionList = getPermissions(inputPermissionsArray,
                                                                locale, errorOutputs);
                // The role is left uncreated only when no permission at all resolved; the code
                // then comes from the recorded misses, 54 for an unknown name or ID. If some
                // resolve, the role is created with those, and the misses still set the exit code
                // at the end.
                if (permissionList.isEmpty()) {
                    client_stderr.write(userbundleResources.getTString("exec.err.RoleNotCreated",
                            new String[] { arg[0] }));
                    retVal = processUserBundleErrors(errorOutputs, client_stderr,
                            userbundleResources, locale);
                    return retVal;
                } else {
                    //Role name must not exceed the maximum size
                    if(CommonUtilities.validateMaxSizeForMe(arg[0])) {
                        client_stderr.write(commonResources.getTString(
                            "usage.err.MaxSizeExceeded", new String[] {arg[0]}));
                        return 1;
                    }
                    
                    permissions = new IPermission[permissionList.size()];
                    permissions = permissionList.toArray(permissions);
                    try{
                        // A duplicate role name shows up as a RoleException or a null result. Both
                        // print the not-unique message and return 53 at once.
                        newRole = authService.createRole(arg[0], permissions);
                    }catch(RoleException e){
                        client_stderr.write(userbundleResources.getTString("exec.err.RoleNotUnique",
                                new String[] { arg[0] }));
                        return RC_ROLE_NOT_UNIQUE;    
                    }                    
                    
                    if(newRole == null){ 
                        client_stderr.write(userbundleResources.getTString("exec.err.RoleNotUnique",
                                new String[] { arg[0] }));
                        return RC_ROLE_NOT_UNIQUE;
                    }else{
                        if(verboseFlag){
                            client_stdout.write(userbundleResources.getTString("msg.verbose.RoleCreated", new String[] { arg[0]}));
                        }
                    }                 
                }
            } else 
                //Checking for "-f|--file" option to fetch the role related data
                if(options.argumentGiven("f|file")) { 
                    // With -f the names come from the file, so any operand is an error.
                    if(arg.length != 0) {
                        client_stderr.write(userbundleResources.getTString(
                            "usage.err.NoOperandsSupportedWithFileOption", arg));
                        LOGGER.exiting(CLASS_NAME, methodName, 1);
                        return 1;
                    }
                    // Exactly one file buffer is accepted; zero or several give 1.
                    if(fileBuffers.length != 1) { 
                        client_stderr.write(commonResources.getTString("usage.err.MultiFilesSpecified"));
                        client_stderr.flush();
                        LOGGER.exiting(CLASS_NAME, methodName, 1);
                        return 1;
                    }
                                      
                    // Each trimmed line must be "name:perm1,perm2"; a line such as "Ops:P1,P2"
                    // creates role Ops with permissions P1 and P2. Lines are handled in order, and
                    // roles from earlier lines stay created when a later line fails.
                    String[] defs = CommonUtilities.parseEOL(fileBuffers[0]);           
                    for (int i = 0; i < defs.length; i++) {
                        defs[i] = defs[i].trim();
                        // String.split drops trailing empty strings, so "Ops:" yields one part,
                        // and "a:b:c" yields three. Both print the invalid-definition message, and
                        // the loop moves to the next line without recording an error.
                        String[] splitDef = defs[i].split(":");                       
                        if(splitDef.length != 2){
                            client_stderr.write(userbundleResources.getTString("usage.err.mkroleDefInvalid", splitDef));
                        }else{                                                                         
                            // Checking and Segregating the "Role name" and "Permissions" from the defs array
                            //Role name must not exceed the maximum size
                            String newRoleName = splitDef[0];
                            // A name that is too long returns 1 right away, leaving the roles of
                            // earlier lines in place and skipping the remaining lines.
                            if(CommonUtilities.validateMaxSizeForMe(newRoleName)) {
                                client_stderr.write(commonResources.getTString(
                                    "usage.err.MaxSizeExceeded", new String[]{newRoleName}));
                                return 1;
                            }
                            // Fetching all the permissions
                            String[] inputPermissionsArray = CommonUtilities.parseDelimitedList(splitDef[1]);                    
                            List<IPermission> permissionList = getPermissions(inputPermissionsArray,
                                                                            locale, errorOutputs);
                            // A line whose permissions all fail to resolve prints RoleNotCreated,
                            // and the loop goes on; the misses stay in errorOutputs and decide the
                            // final code.
                            if (permissionList.isEmpty()) {
                                client_stderr.write(userbundleResources.getTString("exec.err.RoleNotCreated",
                                        new String[] { splitDef[0] }));
                            } else {                                
                                permissions = new IPermission[permissionList.size()];
                                permissions = permissionList.toArray(permissions);
                                try{
                                    // A duplicate name on any line stops the whole file with 53;
                                    // later lines are not read.
                                    newRole = authService.createRole(newRoleName, permissions);
                                 }catch(RoleException e){
                                     client_stderr.write(userbundleResources.getTString("exec.err.RoleNotUnique",
                                             new String[] { newRoleName }));
                                     return RC_ROLE_NOT_UNIQUE;
                                 }
                                
                                 if(newRole == null){ 
                                     client_stderr.write(userbundleResources.getTString("exec.err.RoleNotUnique",
                                             new String[] { newRoleName }));
                                     LOGGER.exiting(CLASS_NAME, methodName, RC_ROLE_NOT_UNIQUE);
                                     return RC_ROLE_NOT_UNIQUE;
                                 }else{
                                     if(verboseFlag){
                                         client_stdout.write(userbundleResources.getTString("msg.verbose.RoleCreated", new String[] { newRoleName}));
                                     }
                                 }                                            
                            }
                        }
                    }
                } else {
                    //Incorrect command options
                    client_stderr.write(userbundleResources.getTString("usage.err.ActionNotChosen"));
                    LOGGER.exiting(CLASS_NAME, methodName, 1);
                    return 1;
            }      
        } catch (CLIInvalidArgumentException e) {
            client_stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                    new String[] { (e.getInvalidArg()).toString() }));
            LOGGER.exiting(CLASS_NAME, methodName, 1);
            return 1;
        } catch (CLINoValueGivenToOptionException e) {
            client_stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption",
                    new String[] { (e.getInvalidArg()).toString() }));
            LOGGER.exiting(CLASS_NAME, methodName, 1);
            return 1;
        } catch (CLIOptionNotSpecifiedInArgvException e) {
            client_stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, methodName, 121);
            return 121;
        } catch (CLIOptionNotInUsageException e) {
            client_stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, methodName, 122);
            return 122;
        }
        
        //Reached at the end where exit code will be provided as required   
        retVal = processUserBundleErrors(errorOutputs, client_stderr, 
                userbundleResources, locale);

        // After the loop, only processUserBundleErrors sets the result, so recorded permission
        // misses give 54 even when roles were created. A result of 0 becomes 29 for an invalid
        // locale.
        if (retVal == 0 && !commonResources.isLocaleValid()) {
            retVal = 29;
        }
        
        return retVal;
    }
    
    
    /**
     * Method that implements the chrole CLI command.
     * 
     * @return 0 on success, non-zero on error. The following return codes are valid:
     *   0 = sucessful operation
     *   1 = incorrect usage
     *   29 = invalid locale passed into command
     *   121, 122 = internal failure
     * @throws Exception if the underlying services fail
     */
    public int chrole(Locale locale, String[] arg, String[] fileBuffers, 
            Writer out, Writer err, Reader stdin) throws Exception {  
        final String methodName = "chrole";
        LOGGER.entering(CLASS_NAME, methodName);
        CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();

        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter(out);
        PrintWriter client_stderr = new PrintWriter(err);
        boolean verboseFlag = false;
        // Largest code from malformed file lines and changeRole calls. It is combined with the
        // collector's code at the end, so a failing line is not hidden by a clean collector.
        int roleRetval = 0;

        // Get command resource bundles
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        if (commonResources == null) {
            LOGGER.exiting(CLASS_NAME, methodName, 29);
            return 29;
        }
        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        if (userbundleResources == null) {
            LOGGER.exiting(CLASS_NAME, methodName, 29);
            return 29;
        }

        try {
            CLIGetOpts options = new CLIGetOpts(USAGE_CHROLE);
            String[] args = options.parseCommandLine(arg);
           
            // -h|-help: Print usage message
            if (options.argumentGiven("h")) {
                retVal = CommonUtilities.getWrongOptionsError(options, commonResources, client_stderr);
                if (retVal == 1) {
                    LOGGER.exiting(CLASS_NAME, methodName, 1);
                    return 1;
                }
                client_stdout.write(userbundleResources.getTString("usage.display.chrole"));
                if (retVal == 0 && !commonResources.isLocaleValid()) {
                    retVal = 29;
                }
                LOGGER.exiting(CLASS_NAME, methodName, retVal);
                return retVal;
            } else if (options.argumentGiven("help")) {
                client_stdout.write(chroleManPage(locale));
                if (retVal == 0 && !commonResources.isLocaleValid()) {
                    retVal = 29;
                }
                LOGGER.exiting(CLASS_NAME, methodName, retVal);
                return retVal;
            }

            //Set the flag if verbose option is given
            if(options.argumentGiven("v")) {
                verboseFlag = true;
            }

            // The -e, -r, -A and -f options are mutually exclusive
            boolean[] isOptionSpecified = new boolean[4];
            isOptionSpecified[0] = options.argumentGiven("e");
            isOptionSpecified[1] = options.argumentGiven("r");
            isOptionSpecified[2] = options.argumentGiven("A");
            isOptionSpecified[3] = options.argumentGiven("f");
            String exclusiveOpts = "-e, -r, -A, -f";
            int retval = 0;
            retval = CommonUtilities.checkIfExclusive(isOptionSpecified, exclusiveOpts,
                                commonResources, client_stderr);
            if (retval == 1) {
                LOGGER.exiting(CLASS_NAME, methodName, 1);
                return 1;
            }

            // Check if any of the options are specified, otherwise it is error
            String roleName = null;
            int optionCount = 0;
            // After the exclusivity check this count can only be 0 or 1; 0 means no action was
            // chosen and gives 1.
            for (int i=0; i < isOptionSpecified.length; i++) { 
                if (isOptionSpecified[i]) { 
                    optionCount++;
                } 
            }              
            if (optionCount < 1) { 
                // No options specified 
                client_stderr.write(userbundleResources.getTString("usage.err.ActionNotChosen"));
                LOGGER.exiting(CLASS_NAME, methodName, 1);
                return 1;
            } 

          // The changes are read either from a file or from the command line
          if(options.argumentGiven("f")) {  
             // -f accepts one file. A missing buffer is reported as file not found through
             // processPkgOutputCodes, and its code is returned.
             if(fileBuffers.length > 1) {
                 client_stderr.write(commonResources.getTString("usage.err.MultiFilesSpecified"));
                 LOGGER.exiting(CLASS_NAME, methodName, 1);
                 return 1;
             }
             if(fileBuffers.length == 0) {
                 errorOutputs.addError(CLIUtilitiesPkg.FAL_FILE_NOT_FOUND, options.argumentValue("f"));
                 retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr,
                         verboseFlag, commonResources, locale);
                 LOGGER.exiting(CLASS_NAME, methodName, retVal);
                 return retVal;
             }
             // Each line must split on ':' into exactly "role:operation:values", for example
             // "Ops:extend:P1,P2" or "Ops:attribute:DisplayName=New". The operation text is passed
             // to changeRole as written. Lines are not trimmed here, and a value containing ':'
             // cannot be given in a file.
             String[] defs = CommonUtilities.parseEOL(fileBuffers[0]); 
             for (int i = 0; i < defs.length; i++) {              
                 String[] vals = defs[i].split(":");
                 if(vals.length != 3){
                     client_stderr.write(userbundleResources.getTString("usage.err.ChroleDefInvalid", vals));
                     client_stderr.flush();
                     // A malformed line raises roleRetval to at least 1, and the remaining lines
                     // are still processed.
                     roleRetval = (roleRetval > 1 ? roleRetval : 1);
                     continue;
                 } else {                     
                     roleName = vals[0];
                     String operation = vals[1];
                     String values = vals[2];
                     // roleRetval keeps the largest per-line code: lines returning 0, 125 and 1
                     // leave 125.
                     int lineRetval = changeRole(roleName, operation, values, verboseFlag, locale, client_stderr, errorOutputs);
                     roleRetval = (lineRetval > roleRetval ? lineRetval : roleRetval);
                 }
             }
          } else {
              // A role name is required when -f is not given
              if (args.length == 0) {
                // No arguments found
                client_stderr.write(userbundleResources.getTString("usage.err.NoRoleName"));
                LOGGER.exiting(CLASS_NAME, methodName, 1);
                return 1;
              }
              // Only the first operand is used as the role; changeRole rejects a comma-separated
              // list there with 1.
              roleName = args[0];

              String operation = "";
              String values = "";

              // The chosen flag becomes the operation name that changeRole compares, and its value
              // becomes the list to apply.
              if (options.argumentGiven("e")) {
                operation = "extend";
                values = options.argumentValue("e");
              } else if (options.argumentGiven("r")) {
                operation = "remove";
                values = options.argumentValue("r");
              } else if (options.argumentGiven("A")) {
                operation = "attribute";
                values = options.argumentValue("A");
              }
              roleRetval = changeRole(roleName, operation, values, verboseFlag, locale, client_stderr,errorOutputs);
          }            
        } catch (CLIInvalidArgumentException e) {
            client_stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                    new String[] { (e.getInvalidArg()).toString() }));
            LOGGER.exiting(CLASS_NAME, methodName, 1);
            return 1;
        } catch (CLINoValueGivenToOptionException e) {
            client_stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption",
                    new String[] { (e.getInvalidArg()).toString() }));
            LOGGER.exiting(CLASS_NAME, methodName, 1);
            return 1;
        } catch (CLIOptionNotSpecifiedInArgvException e) {
            client_stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, methodName, 121);
            return 121;
        } catch (CLIOptionNotInUsageException e) {
            client_stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, methodName, 122);
            return 122;
        }
        
        // The final code is the collector's generic code, replaced by a non-zero user-bundle code,
        // then raised to roleRetval if that is larger. For example, 52 from an unknown role
        // together with 125 from changeRole gives 125.
        retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr,
                verboseFlag, commonResources, locale);
        int userRetVal = processUserBundleErrors(errorOutputs, client_stderr,
                userbundleResources, locale);
        if (userRetVal != 0) {
            retVal = userRetVal;
        }
        retVal = (roleRetval > retVal ? roleRetval : retVal);

        if (retVal == 0 && !commonResources.isLocaleValid()) {
            retVal = 29;
        }

        return retVal;
    }
    
    /**
     * Method that implements the rmrole CLI command.
     * 
     * @return 0 on success, non-zero on error. The following return codes are valid:
     *   0 = sucessful operation
     *   1 = incorrect usage
     *   29 = invalid locale passed into command
     *   121, 122 = internal failure
     * @throws Exception if the underlying services fail
     */
    public int rmrole(Locale locale, String[] arg, String[] fileBuffers, 
            Writer out, Writer err, Reader stdin) throws Exception {  
        final String methodName = "rmrole";
        LOGGER.entering(CLASS_NAME, methodName);
        CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();

        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter(out);
        PrintWriter client_stderr = new PrintWriter(err);
        boolean verboseFlag = false;

        // Get command resource bundles
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        if (commonResources == null) {
            LOGGER.exiting(CLASS_NAME, methodName, 29);
            return 29;
        }
        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        if (userbundleResources == null) {
            LOGGER.exiting(CLASS_NAME, methodName, 29);
            return 29;
        }

        try {
            CLIGetOpts options = new CLIGetOpts(USAGE_RMROLE);
            String[] args = options.parseCommandLine(arg);

            // -h|-help: Print usage message
            if (options.argumentGiven("h")) {
                retVal = CommonUtilities.getWrongOptionsError(options, commonResources, client_stderr);
                if (retVal == 1) {
                    LOGGER.exiting(CLASS_NAME, methodName, 1);
                    return 1;
                }
                client_stdout.write(userbundleResources.getTString("usage.display.rmrole"));
                if (retVal == 0 && !commonResources.isLocaleValid()) {
                    retVal = 29;
                }
                LOGGER.exiting(CLASS_NAME, methodName, retVal);
                return retVal;
            } else if (options.argumentGiven("help")) {
                client_stdout.write(rmroleManPage(locale));
                if (retVal == 0 && !commonResources.isLocaleValid()) {
                    retVal = 29;
                }
                LOGGER.exiting(CLASS_NAME, methodName, retVal);
                return retVal;
            }

            //Set the flag if verbose option is given
            if(options.argumentGiven("v")) {
                verboseFlag = true;
            }

            // Either role names, -r or -f must be given
            boolean[] isOptionSpecified = new boolean[2];
            isOptionSpecified[0] = options.argumentGiven("r");
            isOptionSpecified[1] = options.argumentGiven("f");
            int optionCount = 0;
            for (int i=0; i < isOptionSpecified.length; i++) { 
                if (isOptionSpecified[i]) { 
                    optionCount++;
                } 
            }  
            
            // Fails with 1 only when there are no operands and neither -r nor -f is given; an
            // operand list alone is enough.
            if (optionCount < 1 && args.length < 1) {   
                // No options specified 
                client_stderr.write(userbundleResources.getTString("usage.err.ActionNotChosen"));
                LOGGER.exiting(CLASS_NAME, methodName, 1);
                return 1;
            }
            
            // The -r and -f options are mutually exclusive
            String exclusiveOpts = "-r,-f";
            int retval = 0;
            retval = CommonUtilities.checkIfExclusive(isOptionSpecified, exclusiveOpts,
                                commonResources, client_stderr);
            if (retval == 1) {
                LOGGER.exiting(CLASS_NAME, methodName, 1);
                return 1;
            }

          // This is expected to return a list of roles, or null if there was an error
            boolean processAllRoles = false;
            // Both flags are false, so rmrole never removes roles through a where clause or by
            // default, and USAGE_RMROLE has no -w either.
            boolean processWhere = false;
            List<IRole> roles = getTargetedRoles(options, args, fileBuffers, 
                processAllRoles, processWhere, locale, client_stderr, errorOutputs);
            // A null list means an -f problem; its errors are printed and the code returned before
            // anything is removed.
            if(roles == null) {
                retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr,
                        verboseFlag, commonResources, locale);
                int userRetVal = processUserBundleErrors(errorOutputs, client_stderr,
                        userbundleResources, locale);
                if (userRetVal != 0) {
                    retVal = userRetVal;
                }
                return retVal;
            }

            IAuthorizationService authService = CommonUtilities.getAuthService();
            for(int i = 0; i < roles.size(); i++) {
                String roleName = roles.get(i).getName();
                // Roles are removed by name one at a time. A failed removal prints
                // RoleNotRemovable and moves to the next role; it adds nothing to errorOutputs, so
                // it does not by itself change the exit code.
                boolean isRemoved = authService.removeRole(roleName);
                if (!isRemoved) {
                    // The remove failed
                    client_stderr.write(userbundleResources.getTString("exec.err.RoleNotRemovable",
                            new String[] { roleName }));
                }

                if(verboseFlag) {
                    if (isRemoved) {
                        client_stderr.write(userbundleResources.getTString("msg.verbose.RMROLESuccess",
                                new String[] { roleName }));
                    }
                }
            } 

        } catch (CLIInvalidArgumentException e) {
            client_stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                    new String[] { (e.getInvalidArg()).toString() }));
            LOGGER.exiting(CLASS_NAME, methodName, 1);
            return 1;
        } catch (CLINoValueGivenToOptionException e) {
            client_stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption",
                    new String[] { (e.getInvalidArg()).toString() }));
            LOGGER.exiting(CLASS_NAME, methodName, 1);
            return 1;
        } catch (CLIOptionNotSpecifiedInArgvException e) {
            client_stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, methodName, 121);
            return 121;
        } catch (CLIOptionNotInUsageException e) {
            client_stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, methodName, 122);
            return 122;
        }
        retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr,
                verboseFlag, commonResources, locale);
        int userRetVal = processUserBundleErrors(errorOutputs, client_stderr,
                userbundleResources, locale);
        if (userRetVal != 0) {
            retVal = userRetVal;
        }

        if (retVal == 0 && !commonResources.isLocaleValid()) {
            retVal = 29;
        }
        
        return retVal;

    }
   



    /**
     * Lists permissions in three modes. With -u, it shows the permissions a user holds, grouped by
     * category; with -c all and nothing else, every category name; otherwise, the permissions
     * picked by -p, -f, operands or all, laid out like lsrole. Listing another user's permissions,
     * all categories or the default listing needs the SMAdministrator role, and a refusal returns
     * 26 after the not-authorized message.
     */
    public int lsperm(Locale locale, String[] args, String[] fileBuffers,
                      Writer out, Writer err, Reader stdin) throws Exception
    {
        String methodName = "lsperm";
        LOGGER.entering(CLASS_NAME, methodName);
        CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter( out );
        PrintWriter client_stderr = new PrintWriter( err );
        boolean verboseFlag = false;
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        if ( commonResources == null )
        {
            LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(29));
            return 29;
        }
        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        if ( userbundleResources == null )
        {
            LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(29));
            return 29;
        }
        // The service is looked up before the options are parsed because the -u, -c and default
        // branches all use it.
        IAuthorizationService authService = CommonUtilities.getAuthService();
        try
        {
            CLIGetOpts options = new CLIGetOpts(USAGE_LSPERM);
            String[] arg = options.parseCommandLine(args);
            if ( options.argumentGiven("h") )
            {
                retVal = CommonUtilities.getWrongOptionsError(options, commonResources, client_stderr);
                if ( retVal == 1 )
                {
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
                client_stdout.write(userbundleResources.getTString("usage.display.lsperm"));
                if ( retVal == 0 && !commonResources.isLocaleValid() )
                {
                    retVal = 29;
                }
                LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(retVal));
                return retVal;
            }
            if ( options.argumentGiven("help") )
            {
                client_stdout.write(lspermManPage(locale));
                if ( retVal == 0 && !commonResources.isLocaleValid() )
                {
                    retVal = 29;
                }
                LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(retVal));
                return retVal;
            }
            if ( options.argumentGiven("v") )
            {
                verboseFlag = true;
            }
            if ( options.argumentGiven("u") )
            {
                // -u may only be combined with -l, -c and -v
                if ( options.getNumOptionsGiven() > 3 )
                {
                    client_stderr.write(commonResources.getTString("usage.err.NoOtherFlags", new String[]{"u", "l, c"}));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
                // More than three options fail outright. With two or three, at least one must be
                // -c, -l or -v, so -u combined with only -d is rejected.
                if ( options.getNumOptionsGiven() > 1 && !options.argumentGiven("c") && !options.argumentGiven("l")
                    && !options.argumentGiven("v") )
                {
                    client_stderr.write(commonResources.getTString("usage.err.NoOtherFlags", new String[]{"u", "l, c"}));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
                String userNameValue = options.argumentValue("u|user");
                // An unknown user ends the command with 50 and the user-not-found message, before
                // any authorization check.
                IUser user = authService.getUserByName(userNameValue);
                if ( user == null )
                {
                    client_stderr.write(userbundleResources.getTString("exec.err.UserNameNotFound",
                        new String[]{userNameValue}));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(RC_USER_NOTFOUND));
                    return RC_USER_NOTFOUND;
                }
                // Only administrators may list permissions of other users
                String currentUser = SecurityContext.getCurrent();
                // Listing your own permissions needs no privilege; naming anyone else requires
                // hasAdminPrivileges for the caller taken from SecurityContext, else 26.
                if ( !userNameValue.equals(currentUser) && !hasAdminPrivileges(currentUser, authService) )
                {
                    client_stderr.write(userbundleResources.getTString("exec.err.UserIsNotAuthorized"));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(26));
                    return 26;
                }
                if ( options.argumentGiven("c") )
                {
                    // The -c value must equal, case-sensitively, one of the names
                    // retrievePermissionCategories builds from all permissions, including the
                    // bundle's "other" text. Otherwise the command returns 59 after
                    // CategoryNotFound.
                    String categoryGiven = options.argumentValue("c|category");
                    List<String> onScreencategories = retrievePermissionCategories(authService.getAllPermissions(),
                        locale);
                    boolean isCategoryExists = false;
                    for ( int i = 0; i < onScreencategories.size(); i++ )
                    {
                        if ( onScreencategories.get(i).equals(categoryGiven) )
                        {
                            isCategoryExists = true;
                            break;
                        }
                    }
                    if ( !isCategoryExists )
                    {
                        client_stderr.write(userbundleResources.getTString("exec.err.CategoryNotFound"));
                        client_stderr.flush();
                        LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(59));
                        return 59;
                    }
                }
                // Passes every permission in the system, which printUserPermissions uses when the
                // user holds AllPermission and -c is given.
                printUserPermissions(options, locale, client_stdout, user, authService.getAllPermissions());
            }
            else if ( options.argumentGiven("c") )
            {
                // -c without -u is valid only as the sole option, with the value "all" in any
                // letter case. It needs SMAdministrator and prints the sorted category names of
                // all system permissions, one per line.
                String categoryValue = options.argumentValue("c|category");
                if ( LOGGER.isLoggable(Level.FINEST) )
                {
                    LOGGER.finest("categoryValue given:::" + categoryValue);
                }
                // getNumOptionsGiven counts options, not operands, so "-c all" alone counts one.
                if ( options.getNumOptionsGiven() == 1 )
                {
                    if ( !categoryValue.equalsIgnoreCase("all") )
                    {
                        client_stderr.write(commonResources.getTString("usage.err.NoOtherFlags", new String[]{"c", "u"}));
                        client_stderr.flush();
                        LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                        return 1;
                    }
                    String currentUser = SecurityContext.getCurrent();
                    if ( !hasAdminPrivileges(currentUser, authService) )
                    {
                        client_stderr.write(userbundleResources.getTString("exec.err.UserIsNotAuthorized"));
                        client_stderr.flush();
                        LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(26));
                        return 26;
                    }
                    IPermission[] allPermissions = authService.getAllPermissions();
                    List<String> onScreencategories = retrievePermissionCategories(allPermissions, locale);
                    for ( int j = 0; j < onScreencategories.size(); j++ )
                    {
                        client_stdout.append(onScreencategories.get(j));
                        client_stdout.append("\n");
                    }
                }
                else if ( !options.argumentGiven("u") )
                {
                    client_stderr.write(commonResources.getTString("usage.err.NoOtherFlags", new String[]{"c", "u"}));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
            }
            else
            {
                // The default listing, of selected or all permissions, is restricted to callers
                // holding SMAdministrator.
                if ( !hasAdminPrivileges(SecurityContext.getCurrent(), authService) )
                {
                    client_stderr.write(userbundleResources.getTString("exec.err.UserIsNotAuthorized"));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(26));
                    return 26;
                }
                String delim = ", ";
                if ( options.argumentGiven("d|delimiter") )
                {
                    delim = options.argumentValue("d|delimiter");
                }
                boolean[] isOptionSpecified = new boolean[2];
                isOptionSpecified[0] = options.argumentGiven("A");
                isOptionSpecified[1] = options.argumentGiven("l");
                String exclusiveOpts = "-A,-l";
                retVal = CommonUtilities.checkIfExclusive(isOptionSpecified, exclusiveOpts, commonResources, client_stderr);
                if ( retVal == 1 )
                {
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
                if ( verboseFlag && options.argumentGiven("l") && options.argumentGiven("d") )
                {
                    client_stderr.write(commonResources.getTString("exec.warn.LongNoDelim"));
                    client_stderr.flush();
                }
                if ( options.argumentGiven("s") && !options.argumentGiven("A") )
                {
                    client_stderr.write(commonResources.getTString("usage.err.OptNotWithoutOpt", new String[]{"s", "A"}));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
                // Here -p lists permissions by name or %ID, so it cannot be combined with -f.
                boolean[] isOptionSpecified1 = new boolean[2];
                isOptionSpecified1[0] = options.argumentGiven("p");
                isOptionSpecified1[1] = options.argumentGiven("f");
                String exclusiveOpts1 = "-p,-f";
                retVal = CommonUtilities.checkIfExclusive(isOptionSpecified1, exclusiveOpts1, commonResources, client_stderr);
                if ( retVal == 1 )
                {
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
                // Null means an -f problem, handled as in lsrole; otherwise the list is sorted by
                // name, and unknown entries have been recorded.
                List<IPermission> perms = getTargetedPermissions(options, arg, fileBuffers, locale, errorOutputs);
                if ( perms == null )
                {
                    retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr,
                        verboseFlag, commonResources, locale);
                    int userRetVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
                    if (userRetVal != 0) {
                        retVal = userRetVal;
                    }
                    return retVal;
                }
                String longline = "";
                CLIComparators.AttributeValueComparator[] attrStrings =
                    new CLIComparators.AttributeValueComparator[perms.size()];
                StringBuffer line = new StringBuffer();
                for ( int i = 0; i < perms.size(); i++ )
                {
                    IPermission perm = perms.get(i);
                    if ( perm != null )
                    {
                        // Each line starts with the localized display name after
                        // CommonUtilities.trim with "[]".
                        Property name = perm.getProperty("DisplayName", locale);
                        String permName = name.getDisplayValue();
                        String trimPermName = CommonUtilities.trim(permName, "[]");
                        line.append(trimPermName);
                        // -I appends the delimiter, '%' and the permission ID, the same "%id" form
                        // getPermissions accepts as input, so listed IDs can be fed back to -p.
                        if ( options.argumentGiven("I") )
                        {
                            line.append(delim).append('%').append(perm.getID());
                        }
                        // Unlike lsrole, each property is fetched by its own ID and null-checked,
                        // so an ID whose property is missing is skipped instead of being read from
                        // a parallel list.
                        if ( options.argumentGiven("l") )
                        {
                            line.append(":\n");
                            List<String> propIds = perm.getPropertyIDList();
                            for ( int j = 0; j < propIds.size(); j++ )
                            {
                                if ( propIds.get(j) != null )
                                {
                                    String propertyName = propIds.get(j).toString();
                                    Property property = perm.getProperty(propertyName, locale);
                                    if ( property != null && !property.isHidden() )
                                    {
                                        String propertyValue = property.getDisplayValue();
                                        line.append("    " + propertyName + ": " + propertyValue + "\n");
                                    }
                                }
                            }
                        }
                        else if ( options.argumentGiven("A") )
                        {
                            // -A works as in lsrole, except that PERMISSIONS has no special
                            // meaning for a permission; every name goes through getProperty.
                            String attrs = options.argumentValue("A");
                            String[] attrArray = attrs.split(",");
                            String[] values = new String[attrArray.length];
                            for ( int j = 0; j < attrArray.length; j++ )
                            {
                                values[j] = "";
                                Property property = perm.getProperty(attrArray[j], locale);
                                if ( property != null )
                                {
                                    values[j] = property.getDisplayValue();
                                }
                                else
                                {
                                    values[j] = userbundleResources.getTString("value.text.unsupportedAttribute",
                                        new String[]{attrArray[j]});
                                    errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED, null);
                                }
                            }
                            // With -s the lines are collected and printed sorted afterwards
                            if ( options.argumentGiven("s") )
                            {
                                attrStrings[i] = new CLIComparators.AttributeValueComparator(line.toString(), values);
                                line.delete(0, line.length());
                                continue;
                            }
                            line.append(": ");
                            for ( int j = 0; j < values.length; j++ )
                            {
                                line.append(values[j]);
                                if ( j != values.length - 1 )
                                {
                                    line.append(delim);
                                }
                            }
                        }
                        // A delimiter alone joins all names into a single line
                        if ( options.argumentGiven("d") && !options.argumentGiven("A") && !options.argumentGiven("l") )
                        {
                            if ( i < perms.size() - 1 )
                            {
                                longline = longline + line + delim;
                            }
                            if ( i == perms.size() - 1 )
                            {
                                longline = longline + line;
                                client_stdout.println(longline);
                            }
                        }
                        else
                        {
                            client_stdout.println(line);
                        }
                        line.delete(0, line.length());
                    }
                }
                if ( options.argumentGiven("A") && options.argumentGiven("s") )
                {
                    Arrays.sort(attrStrings);
                    for ( int j = 0; j < attrStrings.length; j++ )
                    {
                        String aline = getFromatedValues(attrStrings[j], delim);
                        client_stdout.println(aline);
                    }
                }
            }
        }
        catch ( CLIInvalidArgumentException e )
        {
            client_stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                new String[]{e.getInvalidArg().toString()}));
            LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
            return 1;
        }
        catch ( CLINoValueGivenToOptionException e )
        {
            client_stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption",
                new String[]{e.getInvalidArg().toString()}));
            LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
            return 1;
        }
        catch ( CLIOptionNotSpecifiedInArgvException e )
        {
            client_stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(121));
            return 121;
        }
        catch ( CLIOptionNotInUsageException e )
        {
            client_stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(122));
            return 122;
        }
        // Same final rule as lsrole: collector code, then user-bundle override, then 29 only for
        // an otherwise clean run with an invalid locale.
        retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr, verboseFlag,
            commonResources, locale);
        int userRetVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
        if (userRetVal != 0) {
            retVal = userRetVal;
        }
        if ( retVal == 0 && !commonResources.isLocaleValid() )
        {
            retVal = 29;
        }
        return retVal;
    }

    /**
     * Delegates authusergp to its registered extension. Returns 29 for a missing bundle, 1 when
     * the appliance check below refuses or no extension is found, and otherwise the extension's
     * code.
     */
    public int authusergp(Locale locale, String[] args, String[] fileBuffers,
                          Writer out, Writer err, Reader stdin) throws Exception
    {
        String METHOD_NAME = "authusergp";
        if ( LOGGER.isLoggable(Level.FINER) )
        {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }
        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter( out );
        PrintWriter client_stderr = new PrintWriter( err );
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        if ( commonResources == null )
        {
            if ( LOGGER.isLoggable(Level.FINER) )
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
            return 29;
        }
        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        if ( userbundleResources == null )
        {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
            return 29;
        }
        // The extension is looked up before any option parsing; it receives the raw arguments and
        // parses them itself.
        ICLIExtension service = getCLIExtension("authusergp", client_stdout, userbundleResources);
        // On a read-write appliance registry outside standalone mode the extension is not allowed
        if (service != null && CommonUtils.getOSType() != null && CommonUtils.getOSType().equals("Appliance")
            && SecurityConfigFileReader.getSecurityConfig() != null && SecurityConfigFileReader.getSecurityConfig()
                .getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_WRITE)
            && !SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE") )
        {
            LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
            client_stderr.write(userbundleResources.getTString("msg.extention.authusergp"));
            return 1;
        }
        if ( service != null && LOGGER.isLoggable(Level.FINEST) )
            LOGGER.finest(" service name " + service.getClass().getName());
        if ( service != null )
        {
            // processOptions supplies the extension's own option table, which is only logged here.
            // args go to each stage unparsed as a list, and process and postProcess run only while
            // the code so far is 0, so the first non-zero code is the one returned.
            List<String> opList = service.processOptions();
            String[] usage = new String[opList.size()];
            usage = opList.toArray(usage);
            logUsageAndArgs(usage, args);
            retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
            if ( retVal == 0 )
            {
                retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
            }
            if ( retVal == 0 )
            {
                retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
            }
            return retVal;
        }
        // With no extension for the command there is no built-in behaviour; the unsupported
        // message is written and 1 returned.
        client_stderr.write(commonResources.getTString("default.extention.unsupported"));
        return 1;
    }

    /**
     * Deauthorizes each group, given by name or hex OID, continuing past failures; returns 51 when
     * any deauthorizeGroup call returned false, else 0. verboseFlag is unboxed in the else-if, so
     * it must not be null. The messages come from userbundleResources, so a command must have
     * loaded it first.
     */
    public int deAuthorizeUserGroups(String[] userGroups, Locale locale, Boolean verboseFlag,
                                     PrintWriter client_stderr, PrintWriter client_stdout)
                                     throws IOException, ResourceCollectionException
    {
        IAuthorizationService authService = CommonUtilities.getAuthService();
        int returnCode = 0;
        for ( int i = 0; i < userGroups.length; i++ )
        {
            // An OID that does not resolve to a user group gives the empty name, which is still
            // passed to deauthorizeGroup. The messages quote the original input, not the resolved
            // name.
            String userGroupName = getUserGroupName(userGroups[i], locale);
            if ( !authService.deauthorizeGroup(userGroupName) )
            {
                client_stderr.write(userbundleResources.getTString("exec.err.DeAuthFailed", new String[]{userGroups[i]}));
                returnCode = 51;
            }
            else if ( verboseFlag )
            {
                client_stdout.write(userbundleResources.getTString("msg.verbose.rmusrgpSuccess",
                    new String[]{userGroups[i]}));
            }
        }
        return returnCode;
    }

    /**
     * Returns the group name for a name or OID input. An OID result is kept only if it is an
     * IUserGroup, else the empty string is returned. A malformed hex part lets getUserByOID's
     * NumberFormatException reach the caller.
     */
    private String getUserGroupName(String input, Locale locale) throws ResourceCollectionException
    {
        String userName = "";
        // Input starting with "0x" is an OID rather than a name
        if ( input.startsWith("0x") )
        {
            IUser userGroup = getUserByOID(input, locale);
            if ( null != userGroup && userGroup instanceof IUserGroup )
            {
                userName = userGroup.getName();
            }
        }
        else
        {
            userName = input;
        }
        return userName;
    }

    /**
     * Picks the roles a command acts on, by the first rule that applies: -r list, -f file
     * contents, a -w query when processWhere is set, operands, or all roles when processAllRoles
     * is set. With none of these it writes NoRoleName and returns an empty list. Returns null only
     * for -f errors, and sorts whatever it found by locale-aware name.
     */
    private List<IRole> getTargetedRoles(CLIGetOpts options, String[] args, String[] fileBuffers,
                                         boolean processAllRoles, boolean processWhere, Locale locale,
                                         PrintWriter client_stderr, CLIUtilitiesPkg errorOutputs)
                                         throws IOException, Exception
    {
        IAuthorizationService authService = CommonUtilities.getAuthService();
        List<IRole> rolesToReturn = new ArrayList<IRole>();
        if ( options.argumentGiven("r|roles") )
        {
            // Get -roles arg and parse delimited list
            String inputRoles = options.argumentValue("r|roles");
            String[] inputRolesArray = CommonUtilities.parseDelimitedList(inputRoles);
            rolesToReturn = getRoles(inputRolesArray, locale, errorOutputs);
        }
        else if ( options.argumentGiven("f|file") )
        {
            // Get -file args and parse delimited list
            String list = options.argumentValue("f|file");
            String[] splitList = CommonUtilities.parseDelimitedList(list);
            // "-f a,b" parses to two names and is refused with FAL_MULT_FILES; the file contents
            // arrive separately in fileBuffers.
            if ( splitList.length > 1 )
            {
                errorOutputs.addError( CLIUtilitiesPkg.FAL_MULT_FILES, null );
                return( null );
            }
            // Exactly one buffer must be present; any other count is reported as file not found
            // for the given name.
            if ( fileBuffers.length != 1 )
            {
                errorOutputs.addError(CLIUtilitiesPkg.FAL_FILE_NOT_FOUND, splitList[0]);
                return( null );
            }
            // The whole file is parsed with parseDelimitedList, the same parser used for the -r
            // value, and each entry is resolved by getRoles.
            String inputRoles = fileBuffers[0];
            String[] inputRolesArray = CommonUtilities.parseDelimitedList(inputRoles);
            rolesToReturn = getRoles(inputRolesArray, locale, errorOutputs);
        }
        else if ( processWhere && options.argumentGiven("w|where") )
        {
            String inputString = options.argumentValue("w|where");
            // Where clauses return whatever roles match; nothing is recorded in errorOutputs when
            // no role matches.
            rolesToReturn = getRolesByAttribute(inputString, locale);
        }
        else if ( args != null && args.length != 0 )
        {
            String[] inputRolesArray = CommonUtilities.parseDelimitedLists(args);
            rolesToReturn = getRoles(inputRolesArray, locale, errorOutputs);
        }
        else if ( processAllRoles )
        {
            // Used only when processAllRoles is set; every role the service returns is included,
            // in service order, before the sort below.
            IRole[] roles = authService.getAllRoles();
            for ( int i = 0; i < roles.length; i++ )
                rolesToReturn.add( roles[i] );
        }
        else
        {
            client_stderr.write(userbundleResources.getTString("usage.err.NoRoleName"));
        }
        // And now SORT the list we are returning
        Collections.sort(rolesToReturn, new CLIComparators.ManageableElementNameComparator(locale));
        return( rolesToReturn );
    }
	
	
	/**
	 * Resolves each entry in input order, by hex OID when it starts with lowercase "0x" and by
	 * exact name otherwise. Each miss is recorded in errorOutputs instead of thrown, and
	 * duplicates in the input give duplicate roles. "0X1F" is looked up as a name, because
	 * startsWith is case-sensitive.
	 */
	private List<IRole> getRoles(String[] inputRolesArray, Locale locale, CLIUtilitiesPkg errorOutputs) 
	throws ResourceCollectionException, IOException
	{
		List<IRole> rolesToReturn = new ArrayList<IRole>();
		IAuthorizationService authService = CommonUtilities.getAuthService();
		String inputString = null;
    
		for (int i = 0; i < inputRolesArray.length; i++)
		{	
    		if (inputRolesArray[i].startsWith("0x"))
    		{	
    			IRole role = null;
         		try
         		{
         			role = getRoleByOID(inputRolesArray[i], locale);
         		}
         		catch (NumberFormatException e)
	            {
	            	//use the error output collector to flush out multiples of these errors.
	            	errorOutputs.addError(CLIUtilitiesPkg.ERR_ID_FORMAT, inputRolesArray[i]);
	            	LOGGER.logp(Level.SEVERE, CLASS_NAME, "getRoles", "Input OID is a not in proper format: " + inputRolesArray[i], e);
	            }
    			// After a NumberFormatException role is still null, so a malformed input is
    			// recorded twice: once as ERR_ID_FORMAT and again as ERR_ROLE_OID_NOT_FOUND.
    			if (role == null)
    			{
    				errorOutputs.addError(CLIUtilitiesPkg.ERR_ROLE_OID_NOT_FOUND, inputRolesArray[i]);
    			}
    			else
    			{
    				rolesToReturn.add(role);
    			}
    		}
    		else
    		{
	    		inputString = inputRolesArray[i];

    			// Names are matched by getRoleByName; a miss records ERR_ROLE_NAME_NOT_FOUND,
    			// which processUserBundleErrors turns into 52.
    			IRole role = authService.getRoleByName(inputString);

    			if (role == null)
	        	{
	    			errorOutputs.addError(CLIUtilitiesPkg.ERR_ROLE_NAME_NOT_FOUND, inputRolesArray[i]);
	        	}
	        	else
	        	{
	        		rolesToReturn.add(role);
	        	}
    		}
    	}
		return rolesToReturn;
	}

	/**
	 * Looks up one element by OID and returns it only if it is an IRole; null covers both a
	 * missing element and one of a different kind. NumberFormatException from a malformed hex part
	 * is left to the caller, and getRoles catches it.
	 */
	private IRole getRoleByOID(String inputStr, Locale locale) throws ResourceCollectionException, NumberFormatException
	{
		IManageableElementService manageableElementService = CommonUtilities.getManageableElementService();
		IManageableElement manageableElement = null;
		List<IManageableElement> manageableElementList = null;

		//substring to strip off the 0x
		String inputString = inputStr.substring(2); 

		//convert the hex to long
		BigInteger big = new BigInteger(inputString, 16);
		// The two-character prefix is dropped and the rest is parsed as base 16, so "0xff" gives
		// 255. longValue keeps only the low 64 bits, so "0x10000000000000001" wraps to 1. "0x"
		// alone leaves an empty string, which BigInteger rejects with NumberFormatException.
		long oid = big.longValue();

		List<Long> oidsList = new ArrayList<Long>();
		oidsList.add(oid);

		manageableElementList = manageableElementService.getByID(oidsList);

		// A null or empty result means no element has that OID.
		if (manageableElementList == null || manageableElementList.isEmpty()) 
		{
			//The element could not be returned with the given OID
			return null;
		}

		// Only the first element is examined, since one OID was requested.
		manageableElement = manageableElementList.get(0);

		if (!(manageableElement instanceof IRole))
		{
			return null;
		}

		return (IRole)manageableElement;
	}

	/**
	 * Runs the where clause against elements of type "InstanceAccessRole" and keeps the IRole
	 * results; a null result from getMEByAttribute gives an empty list.
	 */
	private List<IRole> getRolesByAttribute(String inputString, Locale locale)
	{
		List<IRole> rolesToReturn = new ArrayList<IRole>(); 
		List<IManageableElement> meList = CommonUtilities.getMEByAttribute("InstanceAccessRole", inputString);
		
		if (meList != null)
		{
			for (int i = 0; i < meList.size(); i++)
			{
				IManageableElement me = meList.get(i);
				
				if (me instanceof IRole)
				{
					rolesToReturn.add((IRole)me);
				}
			}
		}

		return rolesToReturn;
	}

	
	
	
	/**
	 * Joins the display names of every permission on the role with ", ", so permissions A and B
	 * give "A, B". A null permission array gives the empty string, which lsrole -A shows as an
	 * empty field and -l as an empty permissions line.
	 */
	private String getPermissions(IRole role, Locale locale)
	{
		StringBuffer returnString = new StringBuffer("");
		IPermission[] permissions = role.getAllPermissions();
		
		if (permissions != null)
		{
			for (int k = 0; k < permissions.length; k++)
			{
				Property property = permissions[k].getProperty("DisplayName", locale);
				String permissionName = property.getDisplayValue();
				returnString.append(permissionName);
				
				if (k != permissions.length - 1)
					returnString.append(", ");
			}
		}
		
		return returnString.toString();
	}
	

	/**
	 * Applies one chrole operation to one role: "extend" or "remove" with a permission list, or
	 * "attribute" with key=value pairs. Returns 1 for several role names or a too-long
	 * DisplayName, 125 when the input does not resolve to exactly one role, else 0. Failures of
	 * individual permissions or attributes are recorded in errorOutputs for the caller's exit code
	 * instead of being returned.
	 */
	private int changeRole(String roleName,
						   String operation,		
						   String values,
				  		   boolean verboseFlag,
				  		   Locale locale,
				  		   PrintWriter client_stderr,
				  		   CLIUtilitiesPkg errorOutputs)
	throws ResourceCollectionException, IOException
    {
    	final String methodName = "changeRole";
    	LOGGER.entering(CLASS_NAME, methodName);

    	//Get the role
    	String[] roleNameArray = CommonUtilities.parseDelimitedList(roleName);
   		if (roleNameArray.length > 1)
   		{
   			//can't change more than one role at a time.
   			client_stderr.write(userbundleResources.getTString("usage.err.OnlyOneRole"));
   			return 1;
   		}

   		// An unknown name or OID has already been recorded by getRoles, so the caller also reports
   		// 52 besides the 125 returned here.
   		List<IRole> roleList = getRoles(roleNameArray, locale, errorOutputs);

   		if (roleList.isEmpty()) 
    	{
    		return 125;	
    	}
    	if (roleList.size() > 1)
    	{
    		client_stderr.write(userbundleResources.getTString("exec.err.MultRolesResolved"));
    		return 125;
    	}

    	IRole role = roleList.get(0);
    	
    	if (role == null)
    	{
    		return 125;	
    	}
    	
    	//perform the operation
    	boolean chroleSuccess = false;
    	if ("extend".equals(operation) || "remove".equals(operation))
    	{
    		IPermission[] permissions = null;
    		List<IPermission> permissionsList = null;
    		
    		// Permissions that do not resolve are recorded and dropped, so the loop below only
    		// sees existing ones.
    		String[] permissionArray = CommonUtilities.parseDelimitedList(values);
    		
    		if (permissionArray != null)
    		{
    			permissionsList = getPermissions(permissionArray, locale, errorOutputs);
    			permissions = new IPermission[permissionsList.size()];
    			permissions = permissionsList.toArray(permissions);
    		}
    		
    		if (permissions != null)
    		{
    			// Permissions are applied one at a time in list order, so an earlier addition or
    			// removal stays in effect even if a later one fails.
    			for (int i = 0; i < permissions.length; i++)
    			{
    				if ("extend".equals(operation))
    				{
    					chroleSuccess = role.addPermission(permissions[i]);

    					if (verboseFlag && !chroleSuccess)
    					{
    						/*
    						 * An already present permission only gets a warning;
    						 * no failure from this command is recorded.
    						 */
    						client_stderr.write(userbundleResources.getTString("exec.warn.PermMember", new String[] { permissions[i].getID()}));
    					}
    				}
		        	else if ("remove".equals(operation))
		        	{
		        		// Removing a permission the role lacks records ERR_PERM_NOT_MEMBER, which
		        		// processUserBundleErrors turns into 55, and the remaining permissions are
		        		// still processed.
		        		chroleSuccess = role.removePermission(permissions[i]);
		        		
		        		if (!chroleSuccess)
		        		{
		        			errorOutputs.addError(CLIUtilitiesPkg.ERR_PERM_NOT_MEMBER, permissions[i].getID());
		        		}
		        	}
    			}
    		}	
    	}
    	else if ("attribute".equals(operation))
    	{
    		String[] attrValuePairsArray = CommonUtilities.parseDelimitedList(values);

    		for (int i = 0; i < attrValuePairsArray.length; i++)
    		{
    			//Parse the attribute and pairs out into key and value
    			String keyValue = attrValuePairsArray[i];

    			// StringTokenizer skips empty tokens between delimiters, so "DisplayName==New"
    			// still gives two tokens, while "k=a=b" gives three and "=v" gives one. Anything
    			// other than two tokens prints AttrDefInvalid and records ERR_ATTRIB_UNSUPPORTED,
    			// so a value containing '=' cannot be set.
    			StringTokenizer strtok = new StringTokenizer(keyValue, "=");
    			
    			if (strtok.countTokens() != 2)
    			{
    				client_stderr.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[] { keyValue } ));
    				errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED, null);
    			}
    			else
    			{
    				String key = strtok.nextToken();
    				String value = strtok.nextToken();

    				//Validate the attribute key against the role's properties
    				List<String> validAttributes = new ArrayList<String>();
    				// The key must appear exactly in the role's property ID list; an unknown key
    				// records ERR_ATTRIB_NOTVALID, which processUserBundleErrors maps to 27.
    				validAttributes = role.getPropertyIDList();
    				boolean isValid = validAttributes.contains(key);

    				if (!isValid)
    				{
    					//The provided attribute is not valid!
    					errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_NOTVALID, key);
    				}
    				else
    				{
    					//validate DisplayName length if being modified
    					if (("DisplayName".equals(key)) && (CommonUtilities.validateMaxSizeForMe(value)))
    					{
    						// A too-long DisplayName returns 1 immediately; pairs earlier in the
    						// list have already been applied.
    						client_stderr.write(commonResources.getTString("usage.err.MaxSizeExceeded", 
    												new String[] { value } ));
    						return 1;
    					}

    					// The value is set as a string. setProperty returning false records
    					// ERR_ATTRIB_NOTWRITABLE, which maps to 60.
    					Property property = new Property(key, value);
    					boolean propSet = role.setProperty(property);
    					
    					if (!propSet)
    					{
    						errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_NOTWRITABLE, key);
    					}
    					else
    					{
    						chroleSuccess = true;
    					}
    				}
    			}
    		}
    	}
    	
    	if (verboseFlag && chroleSuccess)
    	{
    		client_stderr.write(userbundleResources.getTString("msg.verbose.CHROLESuccess", new String[] {roleName}));
    	}
    	
    	// 0 is returned even when errors were recorded; the caller combines it with the
    	// collector's code to decide the exit code.
    	return 0;
    }

    /**
     * Resolves the users or groups a command targets from the given array, by the first rule that
     * applies: -u or -U list, -f file, -w query, operands, or every displayable entry. Returns
     * null only for -f errors and sorts the result by locale-aware name. Whether groups or users
     * are meant is taken from the array's runtime type.
     */
    private List<IUser> getTargetedUsers(IUser[] users, 
    									 CLIGetOpts options, 
    									 String[] args, 
    									 String[] fileBuffers, 
    									 Locale locale, 
    									 CLIUtilitiesPkg errorOutputs)
    throws Exception
    {
    	List<IUser> usersToReturn = new ArrayList<IUser>(); 
    	
		// True only when the array itself was created as an IUserGroup[]; an IUser[] holding group
		// objects still counts as users. endSession passes a new IUser[], so it always takes the
		// user path.
		boolean userGroupFlag = (users instanceof IUserGroup[]);

		// The && evaluates the flag first, so only the list option of the array's kind is ever
		// queried.
		if ((userGroupFlag && options.argumentGiven("U|usergroups")) || 
			(!userGroupFlag && options.argumentGiven("u|users")))
		{
			//Get the user list otherwise get all the users
			String inputUsers = null;
			
			if (userGroupFlag)
			{
				inputUsers = options.argumentValue("U|usergroups");
			}
			else
			{
				inputUsers = options.argumentValue("u|users");
			}

			// The list value is split by parseDelimitedList. getUsers then resolves each entry;
			// names are looked up only among the given array, and OIDs through the element
			// service.
			String[] inputUsersArray = CommonUtilities.parseDelimitedList(inputUsers);

			usersToReturn = getUsers(users, inputUsersArray, userGroupFlag, locale, errorOutputs);
		}
		else if (options.argumentGiven("f|file"))
		{
			String list = options.argumentValue("f|file");

			String[] splitList = CommonUtilities.parseDelimitedList(list);

	        // Same -f rules as getTargetedRoles: several names give FAL_MULT_FILES, and a buffer
	        // count other than one gives file not found; both return null.
	        if (splitList.length > 1)
	        {
	        	//Multiple files for this option is incorrect.
	        	errorOutputs.addError(CLIUtilitiesPkg.FAL_MULT_FILES, null);
                                                                                         
	        	return null;
	        }  
        
	        if (fileBuffers.length != 1)
			{
	        	errorOutputs.addError(CLIUtilitiesPkg.FAL_FILE_NOT_FOUND, splitList[0]);
	        	return null;
			}        

	        // The whole file content is one delimited list, parsed like the list option's value.
	        String inputUsers = fileBuffers[0];
	        String[] inputUsersArray = CommonUtilities.parseDelimitedList(inputUsers);

	        usersToReturn = getUsers(users, inputUsersArray, userGroupFlag, locale, errorOutputs);
		}
		else if (options.argumentGiven("w|where"))
		{
			// Where queries go to getUserGroupsByAttribute for groups and to getUsersByAttribute
			// for users; neither records an error for an empty match.
			String inputString = options.argumentValue("w|where"); 

			if (userGroupFlag)
			{
				usersToReturn = getUserGroupsByAttribute(inputString, locale);
			}
			else
			{
				usersToReturn = getUsersByAttribute(inputString, locale);
			}
		}
    	else if (args != null && args.length != 0)
    	{
    		String[] inputUsersArray = CommonUtilities.parseDelimitedLists(args);
    		usersToReturn = getUsers(users, inputUsersArray, userGroupFlag, locale, errorOutputs);
    	}
    	else 
    	{
	      	// With no selector, every non-null displayable entry is returned.
	      	for (int i = 0; i < users.length; i++)
	      	{
	      		if (users[i] != null && users[i].isDisplayable())
	      		{
	      			usersToReturn.add(users[i]);
	      		}
	      	}
    	}
		Collections.sort(usersToReturn,new CLIComparators.ManageableElementNameComparator(locale));	
		return usersToReturn;
    }    

	 /**
	  * 
	  * @param allUsers the complete array of users which contains the user that will be returned
	  * @param inputUsersArray an array of users names and/or UIDs
	  * @param userGroupFlag whether the request was for user groups instead of users
	  * @param locale the client requesting locale
	  * @param errorOutputs collector for reporting of error messages
	  * @return the users that were found
	  * @throws IOException
	  * @throws ResourceCollectionException
	  */
	 private List<IUser> getUsers(IUser[] allUsers, 
	                              String[] inputUsersArray, 
	                              boolean userGroupFlag, 
	                              Locale locale,
	                              CLIUtilitiesPkg errorOutputs)
	 throws IOException, ResourceCollectionException
	 {
		 List<IUser> usersToReturn = new ArrayList<IUser>();
	    
		 for (int i = 0; i < inputUsersArray.length; i++)
		 {
			 // OID inputs are looked up through the element service, not in allUsers; getUserByOID
			 // already drops non-displayable elements.
			 if (inputUsersArray[i].startsWith("0x"))
			 {
				 IUser user = null;
				 try
				 {
					 user = getUserByOID(inputUsersArray[i], locale);
				 }
				 catch (NumberFormatException e)
				 {
					 //use the error output collector to flush out multiples of these errors.
					 errorOutputs.addError(CLIUtilitiesPkg.ERR_ID_FORMAT, inputUsersArray[i]);
					 LOGGER.logp(Level.SEVERE, CLASS_NAME, "getUsers", "Input OID is a not in proper format: " + inputUsersArray[i], e);
				 }
				 if (user == null)
				 {
					 if (userGroupFlag)
					 {
						 errorOutputs.addError(CLIUtilitiesPkg.ERR_USERGROUP_OID_NOT_FOUND, inputUsersArray[i]);
					 }
					 else
					 {
						 errorOutputs.addError(CLIUtilitiesPkg.ERR_USER_OID_NOT_FOUND, inputUsersArray[i]);
					 }   
				 }
				 else
				 {
					 usersToReturn.add(user);
				 }
			 }
			 else
			 {
				 boolean valueFound = false;
				 
				 // Name inputs are matched exactly and case-sensitively against allUsers, and
				 // every displayable entry with that name is added. Null entries, which
				 // changeUserOrGroup leaves in place of the other kind, are skipped.
				 for (int j = 0; j < allUsers.length; j++)
				 {
					 IUser user = allUsers[j];
					 if (null!=user && user.getName().equals(inputUsersArray[i]) && user.isDisplayable())
					 {
						 usersToReturn.add(user);
						 valueFound = true;
					 }
				 }
				 
				 if (!valueFound)
				 {
					 if (userGroupFlag)
					 {
						 errorOutputs.addError(CLIUtilitiesPkg.ERR_USERGROUP_NAME_NOT_FOUND, inputUsersArray[i]);
					 }
					 else
					 {
						 errorOutputs.addError(CLIUtilitiesPkg.ERR_USER_NAME_NOT_FOUND, inputUsersArray[i]);
					 }
				 } 
			 }
		 }
	
		 return usersToReturn;
	 }

	/**
	 * Like getRoleByOID, but the element must be an IUser and displayable, otherwise null is
	 * returned. IUserGroup values are used as IUser elsewhere in this class, so a group OID also
	 * resolves here; getUserGroupName relies on that and checks the kind afterwards.
	 */
	private IUser getUserByOID(String inputStr, Locale locale) throws ResourceCollectionException, NumberFormatException
	{
		IManageableElementService manageableElementService = CommonUtilities.getManageableElementService();
		IManageableElement manageableElement = null;
		List<IManageableElement> manageableElementList = null;

		//substring to strip off the 0x
		String inputString = inputStr.substring(2); 

		//convert the hex to long
		BigInteger big = new BigInteger(inputString, 16);
		long oid = big.longValue();

		List<Long> oidsList = new ArrayList<Long>();
		oidsList.add(oid);

		manageableElementList = manageableElementService.getByID(oidsList);

		if (manageableElementList == null || manageableElementList.isEmpty()) 
		{
			//The element could not be returned with the given OID
			return null;
		}

		manageableElement = manageableElementList.get(0);

		if (!(manageableElement instanceof IUser))
		{
			return null;
		}

		IUser user = (IUser)manageableElement;

		// A non-displayable element is treated as not found, the same as an unknown OID.
		if (!user.isDisplayable())
		{
			return null;
		}
		
		return user;
	}
	
	/**
	 * IsActive and IsLocked queries are evaluated here, the first from session presence and the
	 * second from the IsLocked property. Any other clause goes to getMEByAttribute with element
	 * type "User". Both paths then drop non-displayable users.
	 */
	private List<IUser> getUsersByAttribute(String inputString, Locale locale)
	{
		List<IUser> usersToReturn = new ArrayList<IUser>(); 
		
		// The test is a prefix match on the raw clause, so the clause must start with the
		// attribute name, with no leading space.
		if (!(inputString.startsWith("IsActive")) && !(inputString.startsWith("IsLocked")))
		{
			List<IManageableElement> meList = CommonUtilities.getMEByAttribute("User", inputString);
			
			if (meList != null)
			{
				for (int i = 0; i < meList.size(); i++)
				{
					IManageableElement me = meList.get(i);
					
					if (me instanceof IUser)
					{
						usersToReturn.add((IUser)me);
					}
				}
			}
		}	
		else
		{
			if (inputString.startsWith("IsActive"))
			{
				usersToReturn = getUsersByActiveAttribute(inputString);
			}
			if (inputString.startsWith("IsLocked"))
			{
				usersToReturn = getUsersByLockedAttribute(inputString, locale);
			}
		}
		
		// Keep only the users that are displayable
		List<IUser> displayableUsers = new ArrayList<IUser>();
		for (IUser user : usersToReturn)
		{
			if (user.isDisplayable())
			{
				displayableUsers.add(user);
			}
		}

		return displayableUsers;
	}
	
	/**
	 * Parses "IsActive" followed by "=", "==" or "!=" and a value, then compares every user's
	 * isUserActive result with that value. Any other operator leaves value null and gives an empty
	 * list.
	 */
	private List<IUser> getUsersByActiveAttribute(String inputString)
	{
		String isActiveQuery = inputString.substring("IsActive".length()).trim();
		
		//determine if it is "=" or "!=" query
		boolean comparesIsEqual = true;
		
		boolean compareValue = true;
		
		String value = null;	
		
		// The remainder is trimmed before the operator test, but the value after the operator is
		// not. "IsActive = true" leaves " true", which the contains check below normalises to
		// "true".
		if (isActiveQuery.startsWith("="))
		{
			//get the value of the attribute for which to search
			if (isActiveQuery.startsWith("=="))
			{
				value = isActiveQuery.substring(2);
			}
			else
			{
				value = isActiveQuery.substring(1);
			}
		}
		else if (isActiveQuery.startsWith("!="))
		{
			comparesIsEqual = false;
			value = isActiveQuery.substring(2);
		}

		//get the users
		IAuthorizationService authService = CommonUtilities.getAuthService();
		IUser[] allUsersandUserGroups = authService.getAllUsersAndGroups(true);

		//separate the users and userGroups from this array
		List<IUser> allUsers = new ArrayList<IUser>();
		
		for (int i = 0; i < allUsersandUserGroups.length; i++)
		{
			String resourceType = allUsersandUserGroups[i].getResourceType();
			if (resourceType.equals("User"))
			{
				allUsers.add(allUsersandUserGroups[i]);
			}
		}

		//find out which users match these criteria
		List<IUser> usersToReturn = new ArrayList<IUser>();
		
		//To enable request of "true" or "trues" 
		if (value != null && value.contains("true"))
		{
			value = "true";
		}
		if (value != null && value.contains("false"))
		{
			value = "false";
		}

		// parseBoolean accepts only "true", ignoring case. So after normalising, "IsActive==yes"
		// compares with false and selects users without sessions, and "IsActive!=true" selects the
		// same users.
		if (value != null)
		{
			compareValue = Boolean.parseBoolean(value);
			if (comparesIsEqual)
			{
				for (IUser user : allUsers)
				{
					if (isUserActive(user) == compareValue)
					{
						usersToReturn.add(user);
					}
				}
			}
			else //is a "!=" operation
			{
				for (IUser user : allUsers)
				{
					if (isUserActive(user) != compareValue)
					{
						usersToReturn.add(user);
					}
				}
			}
		}
		return usersToReturn;
	}
	
	/**
	 * Same query parsing as getUsersByActiveAttribute, but each user is compared on parseBoolean
	 * of the display value of its IsLocked property, so any display value other than "true" in
	 * some case counts as unlocked.
	 */
	private List<IUser> getUsersByLockedAttribute(String inputString, Locale locale)
	{
		String isLockedQuery = inputString.substring("IsLocked".length()).trim();
		Property property = null;
		String propertyValue = null;

		//determine if it is "=" or "!=" query
		boolean comparesIsEqual = true;
		
		boolean compareValue = true;
		
		String value = null;	
		
		if (isLockedQuery.startsWith("="))
		{
			//get the value of the attribute for which to search
			if (isLockedQuery.startsWith("=="))
			{
				value = isLockedQuery.substring(2);
			}
			else
			{
				value = isLockedQuery.substring(1);
			}
		}
		else if (isLockedQuery.startsWith("!="))
		{
			comparesIsEqual = false;
			value = isLockedQuery.substring(2);
		}

		//get the users
		IAuthorizationService authService = CommonUtilities.getAuthService();
		IUser[] allUsersandUserGroups = authService.getAllUsersAndGroups(true);

		//separate the users and userGroups from this array
		List<IUser> allUsers = new ArrayList<IUser>();
		
		for (int i = 0; i < allUsersandUserGroups.length; i++)
		{
			String resourceType = allUsersandUserGroups[i].getResourceType();
			if (resourceType.equals("User"))
			{
				allUsers.add(allUsersandUserGroups[i]);
			}
		}

		//find out which users match these criteria
		List<IUser> usersToReturn = new ArrayList<IUser>();
		
		//To enable request of "true" or "trues" 
		if (value != null && value.contains("true"))
		{
			value = "true";
		}
		if (value != null && value.contains("false"))
		{
			value = "false";
		}

		if (value != null)
		{
			compareValue = Boolean.parseBoolean(value);
			if (comparesIsEqual)
			{
				for (IUser user : allUsers)
				{
					// Every user must have an IsLocked property, since its display value is read
					// without a null check in both branches.
					property = user.getProperty("IsLocked", locale);
					propertyValue = property.getDisplayValue();
										
					if (Boolean.parseBoolean(propertyValue) == compareValue)
					{	
						usersToReturn.add(user);
					}
				}
			}
			else //is a "!=" operation
			{		
				for (IUser user : allUsers)
				{
					property = user.getProperty("IsLocked", locale);
					propertyValue = property.getDisplayValue();
										
					if (Boolean.parseBoolean(propertyValue) != compareValue)
					{	
						usersToReturn.add(user);
					}
				}
			}
		}
		return usersToReturn;
	}
	
	// Returns whether or not a user has any active sessions
	private boolean isUserActive(IUser user)
	{			
		// A null or empty session array means inactive; any session, of any type, means active.
		IUserSession[] userSessions = user.getUserSessions();
	
		if ((userSessions != null) && (userSessions.length != 0))
		{
			return true;
		}
		
		return false;
	}
	
	// Returns a string version of user sessions
	private String getActiveSessions(IUser user)
	{
		// Formats all sessions of a user as a block that starts with a newline. Each non-null
		// session gives four tab-indented "label: value" lines: ID, description, login date and
		// login address. Sessions are separated by a blank line. A null array gives the empty
		// string and an empty array a lone newline.
		StringBuffer result = new StringBuffer();
		
		IUserSession[] sessions = user.getUserSessions();
		if(sessions != null)
		{
			result.append('\n');
            for(int i = 0; i < sessions.length; i++)
            {
            	if (sessions[i] != null)
				{
            		result.append('\t');
					result.append(userbundleResources.getTString("value.text.sessionId"));
					result.append(": ");
					result.append(sessions[i].getId());
					result.append('\n');
					result.append('\t');
					result.append(userbundleResources.getTString("value.text.sessionDescription"));
					result.append(": ");
					result.append(sessions[i].getDescription());
					result.append('\n');
					result.append('\t');
					result.append(userbundleResources.getTString("value.text.sessionLoginDate"));
					result.append(": ");
					result.append(sessions[i].getLoginDate());
					result.append('\n');
					result.append('\t');
					result.append(userbundleResources.getTString("value.text.sessionLoginAddress"));
					result.append(": ");
					result.append(sessions[i].getLoginAddress());
					if (i < sessions.length - 1)
						result.append("\n\n");
            	}
            }
		}

		return result.toString();
	}

	// Returns a string version of a single user session
	private String getActiveSessionAttribute(IUserSession session)
	{
		// One-line form of a single session: "{<id label>: id, <description label>: ..., <date
		// label>: ..., <address label>: ...}", with the labels taken from the user bundle.
		StringBuffer result = new StringBuffer();
		
		result.append('{');
		
		result.append(userbundleResources.getTString("value.text.sessionId"));
		result.append(": ");
		result.append(session.getId());
		result.append(", ");
				
		result.append(userbundleResources.getTString("value.text.sessionDescription"));
		result.append(": ");
		result.append(session.getDescription());
		result.append(", ");
		
		result.append(userbundleResources.getTString("value.text.sessionLoginDate"));
		result.append(": ");
		result.append(session.getLoginDate());
		result.append(", ");
		
		result.append(userbundleResources.getTString("value.text.sessionLoginAddress"));
		result.append(": ");
		result.append(session.getLoginAddress());
		
		result.append('}');
		
		return result.toString();
	}
	
	/**
	 * Runs the where clause against elements of type "UserGroup" and keeps those that are IUser,
	 * with no displayable filter, unlike getUsersByAttribute.
	 */
	private List<IUser> getUserGroupsByAttribute(String inputString, Locale locale)
	{
		List<IUser> usersToReturn = new ArrayList<IUser>(); 
		List<IManageableElement> meList = CommonUtilities.getMEByAttribute("UserGroup", inputString);
		
		if (meList != null)
		{
			for (int i = 0; i < meList.size(); i++)
			{
				IManageableElement me = meList.get(i);
				
				if (me instanceof IUser)
				{
					usersToReturn.add((IUser)me);
				}
			}
		}

		return usersToReturn;
	}
    
	/**
	 * Builds the formatted roles a user gets through group membership. For each group it first
	 * recurses into that group's own memberships, since a group is passed as an IUser, then
	 * appends the group's assigned roles. The recursion ends only when the membership graph
	 * contains no cycle.
	 */
	private String getImpliedRoleNames(IUser user, CLIGetOpts options) throws CLIOptionNotInUsageException {
		StringBuffer returnString = new StringBuffer("");
		List<IUserGroup> userGroupList = user.getGroupMembership();
		
		for (int j = 0; j < userGroupList.size(); j++ ){
			IUserGroup userGroup = userGroupList.get(j);
			returnString.append(getImpliedRoleNames(userGroup, options));
			IRole impliedRoles[] = userGroup.getAssignedRoles();
			// A comma goes before a group's roles only when that group has roles and is not the
			// first group. With groups G1 holding R1 and G2 holding R2 and R3, and no nested
			// groups, the result is R1's entry, ',', R2's entry, ',', R3's entry.
			if (impliedRoles.length != 0 && j != 0 && j != userGroupList.size())
				returnString.append(',');
			for (int k = 0; k < impliedRoles.length; k++) {
				String impliedRoleName = impliedRoles[k].getName();
				long roleOID = impliedRoles[k].getObjectID();
				boolean isAllGroups = userGroup.isAllGroupsByRole(impliedRoleName);
				long[] groupIDs = userGroup.getGroupsByRole(impliedRoleName);
				returnString.append(getFormatedRoleValues( user, options, impliedRoleName,roleOID, isAllGroups, groupIDs));
				if (k != impliedRoles.length - 1) {
		
					returnString.append(',');

				}
			}
	
		}
		return returnString.toString();
	}
	/**
	 * Returns the bundle's localized true or false text, chosen by whether the user has any
	 * session.
	 */
	private String getActive(IUser user, CLIGetOpts options) throws CLIOptionNotInUsageException {
		IUserSession[] sessions = user.getUserSessions();
		if((sessions == null) || (sessions.length == 0)) {
			return userbundleResources.getTString("value.text.false");
		} else {
			return userbundleResources.getTString("value.text.true");
		}
	}
	/**
	 * Joins one getFormatedRoleValues entry per directly assigned role with ','. The group scope
	 * of each role comes from the user's isAllGroupsByRole and getGroupsByRole for that role name.
	 */
	private String getAssignedRoleNames(IUser user, CLIGetOpts options) throws CLIOptionNotInUsageException {
		StringBuffer returnString = new StringBuffer("");
		   
	    IRole assignedRoles[] = user.getAssignedRoles();
		if(assignedRoles != null) {
			for (int k = 0; k < assignedRoles.length; k++) {
				String assignedRoleName = assignedRoles[k].getName();
				long roleOID = assignedRoles[k].getObjectID();
				boolean isAllGroups = user.isAllGroupsByRole(assignedRoleName);
				long[] groupIDs = user.getGroupsByRole(assignedRoleName);
				returnString.append(getFormatedRoleValues( user, options,assignedRoleName,roleOID, isAllGroups, groupIDs));
				if (k != assignedRoles.length - 1) {
					returnString.append(',');
		
				}
			}
		}
		return returnString.toString();
	}
	
	/**
	 * Formats one role assignment in braces: the role part, the bundle's applied-to text, then the
	 * scope. With -p the role is "0xOID" and groups are " hex," each; with -o it is
	 * "['name',0xOID]" and groups are "hex,name ". Otherwise it is "'name' " with groups
	 * "'G1','G2'"; for example role R on groups G1 and G2 gives "{'R' <applied-to>'G1','G2'}".
	 */
	private StringBuffer getFormatedRoleValues (IUser user, CLIGetOpts options, String roleName, long roleOID, boolean isAllGroups, long[] groupIDs ) throws CLIOptionNotInUsageException {
		StringBuffer returnString = new StringBuffer("");
		returnString.append('{');
		if (options.argumentGiven("p"))
			returnString.append("0x" +Long.toHexString(roleOID));
		else if (options.argumentGiven("o"))
			returnString.append("['"+roleName+"'"+","+"0x"+Long.toHexString(roleOID)+"]");
		else returnString.append("'"+roleName+"' ");
		
		returnString.append(userbundleResources.getTString("attribute.str.appliedto"));
		
		// All-groups assignments print the fixed "<ALL GROUPS>" text instead of group IDs. The -o
		// and default forms look each ID up through the group service, which must return a group
		// for every ID.
		if(isAllGroups)
			returnString.append("<ALL GROUPS>");
		else {
			if(groupIDs != null) {
				if(options.argumentGiven("p")){
					for (int l = 0; l < groupIDs.length; l++) {
						returnString.append(" " + Long.toHexString(groupIDs[l])+",");
					}
				} else if(options.argumentGiven("o")){
					IGroupService groupService = CommonUtilities.getGroupService();
					for (int l = 0; l < groupIDs.length; l++) {
						IGroup groupObj = groupService.getByOID(groupIDs[l]);
						returnString.append(Long.toHexString(groupIDs[l])+","+groupObj.getName()+" ");
					}
				}else{
					IGroupService groupService = CommonUtilities.getGroupService();
					for (int l = 0; l < groupIDs.length; l++) {
						IGroup groupObj = groupService.getByOID(groupIDs[l]);
						returnString.append("'"+groupObj.getName()+"'");
						if (l != groupIDs.length - 1) {
							returnString.append(',');
						}
					}
		
				}
			}
		}			
		returnString.append('}');
		return returnString;
	}
	

	
/**
 * Lists a group's displayable members joined with ',': "[name, hex]" with -o, the bare hex OID
 * with -p (neither with "0x"), else the name. The argument must be an IUserGroup, since it is cast
 * without a check.
 */
public String getGroupMembers(IUser userGroup, CLIGetOpts options) throws CLIOptionNotInUsageException {
	
	List<IUser> members = ((IUserGroup)userGroup).getMembers();
	List<IUser> displayableMembers = new ArrayList<IUser>();
	for (IUser user : members){
		if (user.isDisplayable()){
			displayableMembers.add(user);
		}
	}
	StringBuffer strToReturn = new StringBuffer();
	for (int i = 0; i<displayableMembers.size();i++) {
		if (options.argumentGiven("o"))
			strToReturn.append("[" + displayableMembers.get(i).getName() + ", " + Long.toHexString(displayableMembers.get(i).getObjectID()) + "]");
		else if (options.argumentGiven("p"))
			strToReturn.append( Long.toHexString(displayableMembers.get(i).getObjectID()));
		else strToReturn.append(displayableMembers.get(i).getName());
			
		if (i != displayableMembers.size() - 1) {
			strToReturn.append(',');
		}
	}	
	return strToReturn.toString();
}

/**
 * Returns 0 when no group has that name, which isGroupIDValid then rejects unless some group has
 * OID 0.
 */
private long getGroupIDByName(String groupName, Locale locale) {
	long oid = 0;
	IGroup group = CommonUtilities.getGroupByName(groupName, locale);	
	if (group != null) { 
		oid = group.getObjectID();
	}
	return oid;
}	
	
/**
 * Lists the user's groups, each in braces and joined with ", ": "{0xOID}" with -p,
 * "{['name',0xOID]}" with -o, else "{'name'}".
 */
private String getUserGroups(IUser user, CLIGetOpts options) throws CLIOptionNotInUsageException {
	
	StringBuffer returnString = new StringBuffer("");
	List<IUserGroup> userGroups = user.getGroupMembership();
	if(userGroups != null) {
		for (int k = 0; k < userGroups.size(); k++) {
			String userGroupName = userGroups.get(k).getName();
			long userGroupOID = userGroups.get(k).getObjectID();
			returnString.append('{');
			if (options.argumentGiven("p"))
				returnString.append("0x" +Long.toHexString(userGroupOID));
			else if (options.argumentGiven("o"))
				returnString.append("['"+userGroupName+"'"+","+"0x"+Long.toHexString(userGroupOID)+"]");
			else returnString.append("'" + userGroupName + "'");
			returnString.append('}');
			if (k != userGroups.size() - 1) {
				returnString.append(", ");
			}
		}
	}
	return returnString.toString();		

}
	
/**
 * Picks permissions by -p list, -f file contents, operands, or all when there are no operands, and
 * sorts them by locale-aware name; returns null only for -f errors. The full permission array is
 * fetched first but read only in the no-operand case.
 */
private List<IPermission> getTargetedPermissions(CLIGetOpts options, String[] args, String[] fileBuffers, final Locale locale,final CLIUtilitiesPkg errorOutputs) throws Exception {
	IAuthorizationService authService = CommonUtilities.getAuthService();
	List<IPermission> permsToReturn = new ArrayList<IPermission>();
	IPermission[] perms =  authService.getAllPermissions();
	//used for -p option
	if (options.argumentGiven("p|permissions")) {
		String inputPerms = options.argumentValue("p|permissions");
		String[] inputPermsArray = CommonUtilities.parseDelimitedList(inputPerms);
		permsToReturn = getPermissions(inputPermsArray, locale, errorOutputs);			
	} else if (options.argumentGiven("f|file")) { 
		String list = options.argumentValue("f|file");
		String[] splitList = CommonUtilities.parseDelimitedList(list);
		if (splitList.length > 1) {
			errorOutputs.addError(CLIUtilitiesPkg.FAL_MULT_FILES,
					null);
			return null;
		}				
		if (fileBuffers.length != 1) {
			errorOutputs.addError(CLIUtilitiesPkg.FAL_FILE_NOT_FOUND,
					splitList[0]);
			return null;
		} else {
			String inputPerms = fileBuffers[0];
			String[] inputPermsArray = CommonUtilities.parseDelimitedList(inputPerms);
			permsToReturn = getPermissions(inputPermsArray, locale, errorOutputs);	
		}						
	} else if(args == null || args.length == 0) {
		for (int i=0; i < perms.length; i++) {
			permsToReturn.add(perms[i]);
		}			
	} else {		 
		String[] inputPermsArray = CommonUtilities.parseDelimitedLists(args);				
		permsToReturn = getPermissions(inputPermsArray, locale, errorOutputs);
		
	}
	Collections.sort(permsToReturn, new CLIComparators.ManageableElementNameComparator(locale));
	return permsToReturn;
}

/**
 * Resolves entries in input order. One starting with '%' is looked up by ID after
 * CommonUtilities.trim with "%"; any other is compared with every permission's localized display
 * name, and the first exact match wins. Misses are recorded as name- or ID-not-found, both mapped
 * to 54, and repeated inputs give repeated permissions.
 */
private List<IPermission> getPermissions(String[] inputPermsArray, Locale locale, CLIUtilitiesPkg errorOutputs) throws ResourceCollectionException {
	List<IPermission> permsToReturn = new ArrayList<IPermission>();
	IAuthorizationService authService = CommonUtilities.getAuthService();
	IPermission[] allPerms = authService.getAllPermissions();
	
	for (int i = 0; i < inputPermsArray.length; i++) { 					
		if  ( !(inputPermsArray[i].startsWith("%")) ){
			boolean foundName = false;
			for (int j = 0; j < allPerms.length; j++) {
				IPermission perm = allPerms[j];
				Property name = perm.getProperty("DisplayName", locale);
				String permName = name.getDisplayValue();
				// Matching is exact and case-sensitive on the display name in the caller's locale,
				// so a name listed by lsperm in one locale may not resolve in another.
				if (permName.equals(inputPermsArray[i])) {
					foundName = true;
					permsToReturn.add(perm);
					break;
				}
			}			
			if (!foundName) {
				errorOutputs.addError(CLIUtilitiesPkg.ERR_PERM_NAME_NOT_FOUND, inputPermsArray[i]);
			}			
		} else {
			String permID = CommonUtilities.trim(inputPermsArray[i], "%");
			IPermission permission = authService.getPermission(permID);
			if (permission != null)
				permsToReturn.add(permission);
			else errorOutputs.addError(CLIUtilitiesPkg.ERR_PERM_ID_NOT_FOUND, permID);
		}
	}
	return permsToReturn;
}

	/**
	 * Applies one change to one user or group: "extend" or "remove" roles, "attribute" key=value
	 * pairs, or "modify" with lock, unlock or reset. Returns 1 without the user service, for
	 * several names, or for a bad modify keyword; 125 when the target does not resolve to exactly
	 * one or the modify list has other than one entry; 52 when a role list resolves to nothing; 21
	 * for an unknown group; else 0. Other failures are recorded in errorOutputs.
	 */
	public int changeUserOrGroup(String userName, String operation, String values, boolean isUserGroup, final Locale locale, final PrintWriter client_stderr, final CLIUtilitiesPkg errorOutputs, boolean verboseFlag, PrintWriter client_stdout) throws ResourceCollectionException, IOException {
		String methodName = "changeUserOrGroup";
		LOGGER.entering(CLASS_NAME, methodName);
		IAuthorizationService authService = CommonUtilities.getAuthService();
		
		// User services, needed to reset the failed login count
		BundleContext bc = Activator.getBundleContext();
    	ServiceReference sr = bc.getServiceReference(IUserServices.class.getName());
    	if (sr == null) {
    		client_stderr.write("Service reference is null. \n");
    		return 1;	
    	}
    	IUserServices iuserservice = (IUserServices) bc.getService(sr);
		
		String[] userNameArray = CommonUtilities.parseDelimitedList(userName);	
		// Users and groups come back together. The loop below nulls out entries of the other kind
		// by comparing getElementType with the interface names, and getUsers skips nulls, so a
		// name can only match the kind being changed.
		IUser[] users = authService.getAllUsersAndGroups(true);
		// Drop the entries of the other kind (users when changing groups, groups when changing users)
		for (int i=0; i<users.length; i++) {
			if (isUserGroup) {
				if (users[i].getElementType().equals("com.ibm.usmi.services.security.IUser")) 
					users[i] = null;
			}
			else {
				if (users[i].getElementType().equals("com.ibm.usmi.services.security.IUserGroup"))
				users[i] = null;
			}
		}
		
		// Only one name may be changed per call.
		if(userNameArray.length > 1) {
			client_stderr.write(userbundleResources.getTString("usage.err.MultiPleUserpassed") );
			return 1;
		}
		// getUsers records the miss, so the caller also sees 50 or 51 besides the 125 returned
		// here.
		List<IUser> userList = getUsers(users, userNameArray, isUserGroup, locale, errorOutputs);
			if (userList.isEmpty())
				return 125;
		if (userList.size() > 1){
		    client_stderr.write(userbundleResources.getTString("usage.err.MultiPleUserpassed"));
			return 125;		    
		}
		IUser user = userList.get(0);
		if(user == null) {
			return 125;
		}
		boolean chuserSuccess = false;
		if("extend".equals(operation) || "remove".equals(operation)) {
			IRole[] roles = null;
				String[] inputArray = CommonUtilities.parseDelimitedList(values);
				if(inputArray != null) {
					if ("extend".equals(operation)) {
						for (int i = 0; i < inputArray.length; i++) {
						// Each extend entry is "roles[:groups]", with ';' separating items inside
						// each part. "R1;R2:G1;0x1a" adds R1 and R2 scoped to group G1 and the
						// group with OID 26. An entry with no ':' calls addRole with true and no
						// group IDs; an entry with more than one ':' is skipped.
						String[] vals = inputArray[i].split(":");
						String [] tempRoleArray = vals[0].split(";");
						List<IRole> roleList = getRoles(tempRoleArray, locale, errorOutputs);
						// An entry whose roles all fail to resolve returns 52 at once; roles added
						// by earlier entries stay.
						if (roleList.isEmpty())
							return RC_ROLE_NOTFOUND;
						roles = new IRole[roleList.size()];
						roles = roleList.toArray(roles);
						
						if(vals.length == 1) {
								for (int k = 0; k < roles.length; k++) {
									chuserSuccess = user.addRole(roles[k], true, null);
									if(null != client_stdout && verboseFlag && chuserSuccess) {
										client_stdout.write ( userbundleResources.getTString("msg.verbose.chuserOrchusergpAddRole", new String[] {roles[k].getName()}));
									}
								}
						} else if(vals.length == 2) {
							String[] tempGroupArray = vals[1].split(";");
							long[] groupIds = new long[tempGroupArray.length];
							for (int j = 0; j < tempGroupArray.length ; j++){
								// Group parts starting with "0x" are parsed as hex OIDs, and
								// others are looked up by name. The first ID not found among all
								// groups records ERR_GRP_NOT_FOUND and returns 21 before any role
								// of this entry is added.
								if (tempGroupArray[j].startsWith("0x")){
									String strHexVal = tempGroupArray[j].substring(2);
									BigInteger big = new BigInteger(strHexVal, 16);	
									groupIds[j]=big.longValue();
								} else 
								groupIds[j]= getGroupIDByName(tempGroupArray[j], locale);
								if (!isGroupIDValid(groupIds[j])){
									chuserSuccess = false;
									errorOutputs.addError(CLIUtilitiesPkg.ERR_GRP_NOT_FOUND,tempGroupArray[j]);
										return 21;
								}
									
							}
								for(int k = 0; k < roles.length; k++) {
									chuserSuccess = user.addRole(roles[k], false, groupIds);
									if(null != client_stdout && verboseFlag && chuserSuccess) {
										client_stdout.write ( userbundleResources.getTString("msg.verbose.chuserOrchusergpAddRole", new String[] {roles[k].getName()}));
									}
								}
						} 
						
					}
				} else if ("remove".equals(operation)) {
						// Remove takes the whole list as role names or OIDs, without the ';' and
						// ':' syntax of extend. A role the user does not hold prints
						// RoleNotAssigned but records nothing.
						List<IRole> roleList = getRoles(inputArray, locale, errorOutputs);
						if (roleList.isEmpty())
							return RC_ROLE_NOTFOUND;
						roles = new IRole[roleList.size()];
						roles = roleList.toArray(roles);

						for (int i = 0; i < roles.length; i++) {
							if(roles[i]!= null){
								chuserSuccess = user.removeRole(roles[i]);
								if(null != client_stdout && verboseFlag && chuserSuccess) {
		    						client_stdout.write (  userbundleResources.getTString("msg.verbose.RMROLESuccess", new String[] {roles[i].getName()}));
		    					}
								if (!chuserSuccess) {
									client_stderr.write(userbundleResources.getTString("exec.err.RoleNotAssigned", new String[] { roles[i].getName() }));
								}
							}
						}
					}
						
				}
	           	
		}
		else if ("attribute".equals(operation)) {
			String[] attrValuePairsArray = CommonUtilities.parseDelimitedList(values);
			for (int i = 0; i < attrValuePairsArray.length; i++){
				String keyValue = attrValuePairsArray[i];
				// Same key=value rules as changeRole: exactly two tokens, and a key from the
				// user's property ID list.
				StringTokenizer strtok = new StringTokenizer(keyValue,"=");
				if (strtok.countTokens() != 2){
					client_stderr.write( userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{keyValue}));
					errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED, null);
					
				} else {
					String key = strtok.nextToken();
					String value = strtok.nextToken();
					List<String> validAttributes = new  ArrayList<String>();
					validAttributes =  user.getPropertyIDList();
					boolean isValid = validAttributes.contains(key); 
	
					
					if(!isValid){
						errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_NOTVALID, key);
					}
					else{
						Property currentProperty = user.getProperty(key, locale);
						// A value equal to the current one only warns and is not written again.
						if((currentProperty.getValue() != null) && value.equals(currentProperty.getValue())) {
		                    client_stderr.write( userbundleResources.getTString("exec.warn.AttributeAlreadySet", new String[]{key, value}));
		                } else {
		                	// For boolean-typed properties the value is built with
		                	// Boolean.valueOf, which gives true only for "true" in any case; every
		                	// other type gets the string as given.
		                	int type = currentProperty.getType();
		                    Property property = null;
		                    // 15 is the boolean property type
		                    if(type == 15) {
		                        property = new Property(key, Boolean.valueOf(value));
		                    } else {
		                        property = new Property(key, value);
		                    }
		                    boolean propSet = false;	
		                    // Only a property whose read-only state is 2 (writable) is set
		        			if(currentProperty.isReadOnly() == 2)  {
		        				propSet = user.setProperty(property);
		        					}
						
							// A property whose read-only state is not 2 also lands here, since
							// propSet stays false, and records ERR_ATTRIB_NOTWRITABLE, which maps
							// to 60.
							if(!propSet) {
								errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_NOTWRITABLE, key);
							}
							else {			
								chuserSuccess = true;
								if(null != client_stdout && verboseFlag && chuserSuccess) {
									client_stdout.write(userbundleResources.getTString("msg.verbose.chuserOrchusergpAttrChange", new String[]{property.getName()}));
		                    	}
		                   }
		                }
					}
				}
			}
		}
		else if("modify".equals(operation)){
			// Exactly one keyword is accepted. lock and unlock set IsLocked to a Boolean, and
			// reset calls resetFailedCount on the user service, all matched ignoring case.
			// Confirmations go to client_stdout, which this branch uses without a null check, so
			// it must be non-null.
			String[] inputArray = CommonUtilities.parseDelimitedList(values);
			if(inputArray.length > 1){
				client_stderr.write(userbundleResources.getTString("usage.err.MulModOpt"));
				return 125;
			}
			
			if(inputArray.length == 0){
				client_stderr.write(userbundleResources.getTString("usage.err.NoModOpt"));
				return 125;
			}
			Property property = null;
			String keyValue = inputArray[0];
			if(keyValue.equalsIgnoreCase("lock") || keyValue.equalsIgnoreCase("unlock") || keyValue.equalsIgnoreCase("reset")){
				if(keyValue.equalsIgnoreCase("lock")){		
					property = new Property("IsLocked", Boolean.valueOf(true));		
					user.setProperty(property);
					client_stdout.write(userbundleResources.getTString("msg.chuser.Lock",new String[]{user.getName()}));
				}else if(keyValue.equalsIgnoreCase("unlock")){	
					property = new Property("IsLocked", Boolean.valueOf(false));		
					user.setProperty(property);
					client_stdout.write(userbundleResources.getTString("msg.chuser.Unlock",new String[]{user.getName()}));
				}else if(keyValue.equalsIgnoreCase("reset")){				
					iuserservice.resetFailedCount(user.getName());
					client_stdout.write(userbundleResources.getTString("msg.chuser.Reset",new String[]{user.getName()}));
				}
			}else{
				client_stderr.write(userbundleResources.getTString("usage.err.InvalModOpt"));
				return 1;
			}
		
		}
	
		// 0 is returned even when attribute or role steps recorded errors; those reach the exit
		// code through the caller's collector.
		return 0;
	}
	
	/**
	 * Linear scan of all groups for an exact OID match, made once for each group part of an extend
	 * entry.
	 */
	private boolean isGroupIDValid(long oid) {
		IGroupService groupService = CommonUtilities.getGroupService();
		List<IGroup> groups = groupService.getAll();
			
		for (int i=0; i<groups.size();i++) {
			if(oid == groups.get(i).getObjectID())
				return true;
		}
	  return false;		
	}
	
		
	/**
	 * Builds the lsrole man page. The product name from BaseOEMProductInfo is substituted into the
	 * header, description, delimiter option and trailer. Like every builder here, it reads both
	 * bundle fields.
	 */
	public String lsroleManPage(Locale locale) {
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.lsrole.header.main", new String [] { dirStdName } ));

		sb.append(this.userbundleResources.getTString("manpage.lsrole.header.synopsis"));

		sb.append(this.userbundleResources.getTString(
				"manpage.lsrole.header.description", new String[] { dirStdName } ));		
		sb.append(this.userbundleResources
				.getTString("manpage.lsrole.header.operands"));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.attrib.lsrole"));
		sb.append(commonResources.getTString("manpage.option.delim", new String[]{dirStdName}));
		sb.append(this.userbundleResources.getTString("manpage.option.file.role"));
		sb.append(this.userbundleResources.getTString("manpage.option.file"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.lsrole"));
		sb.append(this.userbundleResources.getTString("manpage.option.oid"));
		sb.append(this.userbundleResources.getTString("manpage.option.pipe"));
		sb.append(this.userbundleResources.getTString("manpage.option.role"));
		sb.append(commonResources.getTString("manpage.option.sort"));
		sb.append(this.userbundleResources.getTString("manpage.option.where.role"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.lsrole.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}


	/**
	 * mkrole man page; only the trailer takes the product name.
	 */
	public String mkroleManPage(Locale locale) {
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.mkrole.header.main"));

		sb.append(this.userbundleResources.getTString("manpage.mkrole.header.synopsis"));

		sb.append(this.userbundleResources.getTString("manpage.mkrole.header.description"));
		sb.append(this.userbundleResources
				.getTString("manpage.mkrole.header.operands"));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.file.mkrole"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.permission"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.mkrole.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}
	
	/**
	 * chrole man page; the description and trailer take the product name.
	 */
	public String chroleManPage(Locale locale) {
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.chrole.header.main"));

		sb.append(this.userbundleResources.getTString("manpage.chrole.header.synopsis"));

		sb.append(this.userbundleResources.getTString("manpage.chrole.header.description", new String[] { dirStdName } ));
		sb.append(this.userbundleResources.getTString("manpage.chrole.header.operands"));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.attrib.chrole"));
		sb.append(this.userbundleResources.getTString("manpage.option.extend.chrole"));
		sb.append(this.userbundleResources.getTString("manpage.option.file"));
		sb.append(this.userbundleResources.getTString("manpage.option.file.chrole"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.remove.chrole"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.chrole.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}


	/**
	 * rmrole man page, built the same way; only the trailer uses the product name.
	 */
	public String rmroleManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.rmrole.header.main"));

		sb.append(this.userbundleResources.getTString("manpage.rmrole.header.synopsis"));

		sb.append(this.userbundleResources.getTString("manpage.rmrole.header.description"));
		sb.append(this.userbundleResources
				.getTString("manpage.rmrole.header.operands"));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.file.role"));
		sb.append(this.userbundleResources.getTString("manpage.option.file"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.role"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.rmrole.trailer", new String[]{dirStdName}));
	
		return sb.toString();
	}

	/**
	 * lsuser man page. Unlike the role pages, it starts from a single header entry rather than
	 * separate main, synopsis, description and operands parts.
	 */
	public String lsuserManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.lsuser.header", new String[] { dirStdName } ));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.attrib.lsuser"));
		sb.append(commonResources.getTString("manpage.option.delim", new String[]{dirStdName}));
		sb.append(this.userbundleResources.getTString("manpage.option.file.user"));
		sb.append(this.userbundleResources.getTString("manpage.option.file"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.header"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.lsuser"));
		sb.append(this.userbundleResources.getTString("manpage.option.oid"));
		sb.append(this.userbundleResources.getTString("manpage.option.pipe"));
		sb.append(commonResources.getTString("manpage.option.sort"));
		sb.append(this.userbundleResources.getTString("manpage.option.user"));
		sb.append(this.userbundleResources.getTString("manpage.option.where.user"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.lsuser.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}

	/**
	 * chuser man page in the single-header layout, listing the attribute, extend, file, modify and
	 * remove options.
	 */
	public String chuserManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.chuser.header", new String[] { dirStdName }));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.attrib.chuser"));
		sb.append(this.userbundleResources.getTString("manpage.option.extend.chuser"));
		sb.append(this.userbundleResources.getTString("manpage.option.file.chuser"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.modify.chuser"));
		sb.append(this.userbundleResources.getTString("manpage.option.remove.chuser"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.chuser.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}
	
	/**
	 * lsperm man page in the single-header layout, covering the category, ID and user options that
	 * only lsperm has.
	 */
	public String lspermManPage(Locale locale) {
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString("manpage.lsperm.header", new String[] {dirStdName} ));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.attrib.lsperm"));
		sb.append(this.userbundleResources.getTString("manpage.option.category.permission"));
		sb.append(commonResources.getTString("manpage.option.delim", new String[]{dirStdName}));
		sb.append(this.userbundleResources.getTString("manpage.option.file.permission"));
		sb.append(this.userbundleResources.getTString("manpage.option.file"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.id.lsperm"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.header"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.lsperm"));
		sb.append(this.userbundleResources.getTString("manpage.option.permission"));
		sb.append(this.userbundleResources.getTString("manpage.option.user.permission"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.lsperm.trailer",
						new String[] { dirStdName }));
		
		return sb.toString();
	}
	
	/**
	 * rmusergp man page; the product name goes into the user-group option text, not the trailer.
	 */
	public String rmusergpManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.rmusergp.header.main"));

		sb.append(this.userbundleResources.getTString("manpage.rmusergp.header.synopsis"));

		sb.append(this.userbundleResources.getTString("manpage.rmusergp.header.description"));
		sb.append(this.userbundleResources
				.getTString("manpage.rmusergp.header.operands"));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.file.usergroup"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.usergroup.rmusergp", new String[]{dirStdName}));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.rmusergp.trailer"));
		
		return sb.toString();
	}

	/**
	 * lsusergp man page in the single-header layout, mirroring lsuser's option list with
	 * user-group entries.
	 */
	public String lsusergpManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.lsusergp.header", new String[] { dirStdName } ));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.attrib.lsusergp"));
		sb.append(commonResources.getTString("manpage.option.delim", new String[]{dirStdName}));
		sb.append(this.userbundleResources.getTString("manpage.option.file.usergroup"));
		sb.append(this.userbundleResources.getTString("manpage.option.file"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.header"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.lsusergp"));
		sb.append(this.userbundleResources.getTString("manpage.option.oid"));
		sb.append(this.userbundleResources.getTString("manpage.option.pipe"));
		sb.append(commonResources.getTString("manpage.option.sort"));
		sb.append(this.userbundleResources.getTString("manpage.option.usergroup"));
		sb.append(this.userbundleResources.getTString("manpage.option.where.usergroup"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.lsusergp.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}

	/**
	 * chusergp man page: the header, then the usage text between header and synopsis, then the
	 * trailer; no per-option entries are appended.
	 */
	public String chusergpManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.chusergp.header.main", new String[] { dirStdName } ));

		sb.append(this.userbundleResources.getTString("usage.display.chusergp"));

		sb.append(this.userbundleResources.getTString("manpage.chusergp.header.synopsis"));

		sb.append(this.userbundleResources
				.getTString("manpage.chusergp.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}
	

	

	/**
	 * Formats one sorted -A entry as "key: v1<delim>v2"; for example key R, values "x" and "y" and
	 * delimiter ";" give "R: x;y". A null value is replaced, in the comparator's own array, by the
	 * unsupported text before joining. The cast needs the values to have been stored as a
	 * String[], as lsrole and lsperm do.
	 */
	public String getFromatedValues(CLIComparators.AttributeValueComparator attrString, String delim){
		String aline = new String(attrString.getKey() + ": ");
		String valu[] = (String [])attrString.getValues();
		for (int i = 0;  i < valu.length; i++ ){
			if (valu[i] == null){
				valu[i] = this.userbundleResources.getTString("default.extention.unsupported");
			}
			aline += valu[i];
			if (i == valu.length -1){
				continue;
			} else {
				aline += delim;
			}
		}
		return aline;
	}
	
	/**
	 * Prints a message for each recognised error in list order and returns the code of the last
	 * recognised one, not the largest. Errors for an unknown role and then an unknown permission
	 * set 52, then 54, so it returns 54. Codes it does not know are skipped and left to
	 * processPkgOutputCodes. Being static, it uses only the bundle passed in.
	 */
	public static int processUserBundleErrors(CLIUtilitiesPkg errorOutputs, 
			PrintWriter client_stderr, ResourceBundleLoader userbundleResources, Locale locale){

		String msg;
		int rc = 0;
		
		if (errorOutputs.getErrorList().size() > 0) {
			List eList = errorOutputs.getErrorList();
			for (int i=0; i<eList.size();i++){
				// Each entry is an Object[] with the Integer code first and the argument second.
				// The message-writing cases call toString on the argument, so those codes must be
				// recorded with a non-null argument. ERR_ATTRIB_UNSUPPORTED, added with null, only
				// sets the code.
				Object [] err = (Object[])eList.get(i);
				int errCode = ((Integer)err[0]).intValue();
				switch(errCode){
					case RC_SESSION_NOT_FOUND:
						msg = userbundleResources.getTString("exec.err.SessionNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = RC_SESSION_NOT_FOUND;
						break;
					case RC_USER_NOT_ACTIVE:
						msg = userbundleResources.getTString("exec.err.UserNotActive",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = RC_USER_NOT_ACTIVE;
						break;
					case CLIUtilitiesPkg.ERR_ATTRIB_NOTWRITABLE:
						msg = userbundleResources.getTString("exec.err.AttributeNotModifiable",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = RC_ATTRIB_NOT_WRITABLE;
						break;
					case CLIUtilitiesPkg.ERR_PERM_NOT_MEMBER:
						msg = userbundleResources.getTString("exec.exec.PermNotMember",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = RC_PERM_NOTMEMBER;
						break;
					case CLIUtilitiesPkg.ERR_PERM_NAME_NOT_FOUND:
						msg = userbundleResources.getTString("exec.err.PermNameNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = RC_PERM_NOTFOUND;
						break;
					case CLIUtilitiesPkg.ERR_PERM_ID_NOT_FOUND:
						msg = userbundleResources.getTString("exec.err.PermIDNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = RC_PERM_NOTFOUND;
						break;
					case CLIUtilitiesPkg.ERR_USERGROUP_NAME_NOT_FOUND:
						msg = userbundleResources.getTString("exec.err.UserGroupNameNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = RC_USERGROUP_NOTFOUND;
						break;
					case CLIUtilitiesPkg.ERR_USERGROUP_OID_NOT_FOUND:
						msg = userbundleResources.getTString("exec.err.UserGroupOIDNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = RC_USERGROUP_NOTFOUND;
						break;
					case CLIUtilitiesPkg.ERR_USER_NAME_NOT_FOUND:
						msg = userbundleResources.getTString("exec.err.UserNameNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = RC_USER_NOTFOUND;
						break;
					case CLIUtilitiesPkg.ERR_USER_OID_NOT_FOUND:
						msg = userbundleResources.getTString("exec.err.UserOIDNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = RC_USER_NOTFOUND;
						break;
					case CLIUtilitiesPkg.ERR_ROLE_NAME_NOT_FOUND:
						msg = userbundleResources.getTString("exec.err.RoleNameNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = RC_ROLE_NOTFOUND;
						break;
					case CLIUtilitiesPkg.ERR_ROLE_OID_NOT_FOUND:
						msg = userbundleResources.getTString("exec.err.RoleOIDNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = RC_ROLE_NOTFOUND;
						break;
					case CLIUtilitiesPkg.ERR_ATTRIB_NOTVALID:
						rc = RC_ATR_INVALID;
						break;
					// This case and the two attribute cases set the result without printing
					// anything here.
					case 124:
						rc = 51;
						break;
					case CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED:
						rc = RC_ATR_INVALID;
						break;
				}//switch
			}//for
		}//if
		return rc;
	}//processUserBundleErrors
	
	
	/**
	 * Reads a file line by line, trimming each line, into a list. An IOException is logged at
	 * FINEST, and the lines read so far are returned, possibly none.
	 */
	private List<String> getUserNames(String fileName){
	
		final String methodName = "getUserNames";
		if (LOGGER.isLoggable(Level.FINER)){
			LOGGER.entering(CLASS_NAME, methodName);
		}
	
		List<String> usersList = new ArrayList<String>();
		try {
			FileInputStream fis = new FileInputStream(fileName);
			DataInputStream dis = new DataInputStream(fis);
			BufferedReader br = new BufferedReader(new InputStreamReader(dis));
			String userName = br.readLine();
			while (userName != null) {
				usersList.add(userName.trim());
				userName = br.readLine();
			}
	
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest("In" + methodName + " 1 :");
			}
		} catch (IOException e) {
			LOGGER.finest("In getCertUniqueIDs    " + e.getMessage() + "   "
					+ e.getLocalizedMessage());
		}
		return usersList;
	}

	/**
	 * lockuser man page: main header with the product name, synopsis, description, the -h and
	 * --help entries, the command's option details, verbose, then the trailer.
	 */
	public String lockuserManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.lockuser.header.main", new String[] { dirStdName } ));

		sb.append(this.userbundleResources.getTString("manpage.lockuser.header.synopsis"));
		sb.append(this.userbundleResources.getTString(
				"manpage.lockuser.header.description", new String[] { dirStdName } ));		
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));

		sb.append(this.userbundleResources.getTString("manpage.lockuser.option.detail"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.lockuser.trailer"));				
		
		return sb.toString();
	}	
	
	/**
	 * unlockuser man page, with the same layout as lockuser's and its own keys.
	 */
	public String unlockuserManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.unlockuser.header.main", new String[] { dirStdName } ));

		sb.append(this.userbundleResources.getTString("manpage.unlockuser.header.synopsis"));
		sb.append(this.userbundleResources.getTString(
				"manpage.unlockuser.header.description", new String[] { dirStdName } ));		
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));

		sb.append(this.userbundleResources.getTString("manpage.unlockuser.option.detail"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.unlockuser.trailer"));				
		
		return sb.toString();
	}		


	/**
	 * Runs mkusergp through its extension. With an extension present, the OS type must be Linux or
	 * Appliance, else 1 with the unsupported-platform text; a loaded config whose registry is not
	 * READ_ONLY lets it run. Otherwise a runtime type of "FSM" gives the external-registry text
	 * and any other the read-only text, both with 1. No extension gives the unsupported message
	 * and 1.
	 */
	public int mkusergp(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws CLIOptionNotSpecifiedInArgvException {
		final String METHOD_NAME = "mkusergp";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		int retVal = 0;
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}

		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {

			LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			return 29;

		}
		// getting service from extension point
		ICLIExtension service = this.getCLIExtension("mkusergp", client_stdout, userbundleResources);
		// The empty branches fall through to the run step below; every other branch returns 1
		// before the extension is used.
		if (service == null) {// default extension
		} else if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")) {
			// only Linux and the appliance are supported

			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());

			client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
			return 1;

		} else if (SecurityConfigFileReader.getSecurityConfig() != null
				&& (SecurityConfigFileReader.getSecurityConfig() == null || !SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType()
						.equals(EnumUserRegistryPermissionTypes.READ_ONLY))) {

		} else if (SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("FSM")) {
			client_stderr.write(userbundleResources.getTString("msg.external.registry"));
			return 1;
		} else {
			client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
			return 1;
		}

		if (service != null) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(" service name " + service.getClass().getName());
			}
			List<String> opList = service.processOptions();
			String[] usage = new String[opList.size()];
			usage = opList.toArray(usage);

			logUsageAndArgs(usage, args);

			retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			if (retVal == 0) {
				retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}
			if (retVal == 0) {
				retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);

			}

		} else {
			client_stderr.write(commonResources.getTString("default.extention.unsupported"));
			retVal = 1;
		}
		return retVal;
	}

	/**
	 * lsusergp applies no platform or registry checks; the extension runs whenever one is found.
	 */
	public int lsusergp(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws CLIOptionNotSpecifiedInArgvException {

		final String METHOD_NAME = "lsusergp";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		int retVal = 0;
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}
		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			return 29;

		}
		ICLIExtension service = this.getCLIExtension("lsusergp", client_stdout, userbundleResources);
		if (service != null) {

			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(" service name " + service.getClass().getName());
			}
			List<String> opList = service.processOptions();
			String[] usage = new String[opList.size()];
			usage = opList.toArray(usage);
			logUsageAndArgs(usage, args);

			retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			if (retVal == 0) {
				retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}
			if (retVal == 0) {
				retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}

		} else {
			client_stderr.write(commonResources.getTString("default.extention.unsupported"));
			retVal = 1;
		}
		return retVal;
	}

	/**
	 * Finds the extension registered under the extension point for this command name. Every
	 * configuration element whose "cli" attribute equals cliName is instantiated from its "class"
	 * attribute, and the first instance reporting isActive is returned.
	 */
	private ICLIExtension getCLIExtension(String cliName, PrintWriter client_stdout, ResourceBundleLoader userbundleResources) {
		final String METHOD_NAME = "getCLIExtension";
		final String extentionPoint = "com.ibm.director.security.CLIExtension";
		LOGGER.finest("Extention point Name 1 " + extentionPoint);
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}
		LOGGER.finest("Extention point Name 2 " + extentionPoint);
		ICLIExtension service = null;
		boolean iActiveFlag = false;
		boolean isValidCli = false;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint extPoint = reg.getExtensionPoint(extentionPoint);
		if (extPoint == null) {
			LOGGER.finest("End point is NULL 3 ");

		}
		if (extPoint != null) {
			IExtension[] ext = extPoint.getExtensions();
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Number of Registry extensions for '" + extentionPoint + "' is " + ext.length);
				LOGGER.finest(METHOD_NAME + ":   Number of Registry extensions for '  " + extentionPoint + "' is   " + ext.length);
			}

			for (int i = 0; i < ext.length; i++) {

				IConfigurationElement[] ice = ext[i].getConfigurationElements();
				for (int j = 0; j < ice.length; j++) {
					String cli = ice[j].getAttribute("cli");
					LOGGER.finest("CLI is: DEFAULT ------" + cli + "  ice.length --- " + ice.length);
					// The match is exact and case-sensitive on the "cli" attribute.
					if (cli.equals(cliName)) {
						LOGGER.finest("CLI is:" + cli + "cliName is:" + cli);
						isValidCli = true;
						try {
							// createExecutableExtension builds a new instance on each call, so
							// every command invocation gets a fresh extension object. A
							// CoreException is printed, and the search goes on.
							service = (ICLIExtension) ice[j].createExecutableExtension("class");

							LOGGER.finest("cliName is: inside isActuve::::" + cli + "   isActive  --- " + service.isActive());
							// An inactive instance does not stop the search, but service keeps it.
							// When matching elements exist and none is active, the last one
							// created is returned after the default-behaviour log line; null comes
							// back only when no instance was ever created.
							if (!service.isActive()) {
								// inactive extension: keep looking
							} else {
								iActiveFlag = true;
								LOGGER.finest("cliName is: inside isActuve::::" + cli);
								LOGGER.finest("Returned Extn class is--- " + service.getClass());

								return service;
							}

						} catch (CoreException e) {
							e.printStackTrace();
						}
					}
				}

			}
		} else {
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "The extension point was not found " + extentionPoint);

		}
		if (isValidCli && !iActiveFlag) {
			LOGGER.finest(cliName + "  " + userbundleResources.getTString("msg.supports.defaultextn.behavior"));
		}
		return service;

	}

	/**
	 * chusergp refuses only on an appliance whose loaded config has a READ_ONLY registry and a
	 * runtime type other than "STANDALONE"; anywhere else the extension runs.
	 */
	public int chusergp(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws CLIOptionNotSpecifiedInArgvException {
		final String METHOD_NAME = "chusergp";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		int retVal = 0;
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}
		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			return 29;

		}
		// getting service from extension point
		ICLIExtension service = this.getCLIExtension("chusergp", client_stdout, userbundleResources);

		if (service == null) {

		} else if (CommonUtils.getOSType() != null && CommonUtils.getOSType().equals("Appliance") && SecurityConfigFileReader.getSecurityConfig() != null
				&& SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY)
				&& !SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE")) {
			// appliance with a read-only registry
			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
			client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));

			return 1;

		}

		if (service != null) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(" service name " + service.getClass().getName());
			}
			List<String> opList = service.processOptions();
			String[] usage = new String[opList.size()];
			usage = opList.toArray(usage);

			logUsageAndArgs(usage, args);

			retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			if (retVal == 0) {
				retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}
			if (retVal == 0) {
				retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}

		} else {
			client_stderr.write(commonResources.getTString("default.extention.unsupported"));
			retVal = 1;
		}
		return retVal;

	}

	/**
	 * rmuser runs its extension only when the OS type is Appliance or unknown. On the appliance a
	 * READ_ONLY registry is refused unless the runtime is STANDALONE, and other OS types get the
	 * unsupported-platform text.
	 */
	public int rmuser(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {

		final String METHOD_NAME = "rmuser";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		int retVal = 0;
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}
		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}
		ICLIExtension service = this.getCLIExtension("rmuser", client_stdout, userbundleResources);
		if (service == null) {

		} else if (CommonUtils.getOSType() != null && CommonUtils.getOSType().equals("Appliance") && SecurityConfigFileReader.getSecurityConfig() != null
				&& SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY)
				&& !SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE")) {
			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
			client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
			return 1;
		} else if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Appliance")) {
			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
			client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
			return 1;
		}

		if (service != null) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(" service name " + service.getClass().getName());
			}
			List<String> opList = service.processOptions();
			String[] usage = new String[opList.size()];
			usage = opList.toArray(usage);

			logUsageAndArgs(usage, args);

			retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			if (retVal == 0) {
				retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}
			if (retVal == 0) {
				retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}

		} else {
			client_stderr.write(commonResources.getTString("default.extention.unsupported"));
			retVal = 1;
		}
		return retVal;
	}

	/**
	 * resetuserpwd applies the same checks as mkusergp: Linux or Appliance only, and a read-only
	 * registry is refused, with the external-registry text when the runtime type is "FSM".
	 */
	public int resetuserpwd(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {

		final String METHOD_NAME = "resetuserpwd";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		int retVal = 0;
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}

		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {

			LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			return 29;

		}
		// getting service from extension point
		ICLIExtension service = this.getCLIExtension("resetuserpwd", client_stdout, userbundleResources);
		if (service == null) {// default extension
		} else if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")) {
			// only Linux and the appliance are supported

			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());

			client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
			return 1;

		} else if (SecurityConfigFileReader.getSecurityConfig() != null
				&& (SecurityConfigFileReader.getSecurityConfig() == null || !SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType()
						.equals(EnumUserRegistryPermissionTypes.READ_ONLY))) {

		} else if (SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("FSM")) {
			client_stderr.write(userbundleResources.getTString("msg.external.registry"));
			return 1;
		} else {
			client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
			return 1;
			
		} 

		if (service != null) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(" service name " + service.getClass().getName());
			}
			List<String> opList = service.processOptions();
			String[] usage = new String[opList.size()];
			usage = opList.toArray(usage);
			logUsageAndArgs(usage, args);

			retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			if (retVal == 0) {
				retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}
			if (retVal == 0) {
				retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}

		} else {
			client_stderr.write(commonResources.getTString("default.extention.unsupported"));
			retVal = 1;
		}
		
		return retVal;
	}


	/**
	 * rmusergp has chusergp's single check, refusing only an appliance with a READ_ONLY registry
	 * outside STANDALONE.
	 */
	public int rmusergp(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {
		final String METHOD_NAME = "rmusergp";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		int retVal = 0;
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}
		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			return 29;
		}
		ICLIExtension service = this.getCLIExtension("rmusergp", client_stdout, userbundleResources);
		if (service == null) {

		} else if (CommonUtils.getOSType() != null && CommonUtils.getOSType().equals("Appliance") && SecurityConfigFileReader.getSecurityConfig() != null
				&& SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY)
				&& !SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE")) {
			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
			client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
			return 1;
		}
		if (service != null) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(" service name " + service.getClass().getName());
			}
			List<String> opList = service.processOptions();
			String[] usage = new String[opList.size()];
			usage = opList.toArray(usage);

			logUsageAndArgs(usage, args);

			retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			if (retVal == 0) {
				retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}
			if (retVal == 0) {
				retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}

		} else {
			client_stderr.write(commonResources.getTString("default.extention.unsupported"));
			retVal = 1;
		}
		return retVal;
	}



    /**
     * Used to create a user.
     * @param locale The locale
     * @param args The command arguments
     * @param fileBuffers The buffers for input files
     * @param out The writer for standard output
     * @param err The writer for standard error
     * @param stdin The standard input
     * @return 0 if the command executed successfully, non-zero otherwise
     * @throws Exception
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public int mkuser(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {

        final String METHOD_NAME = "mkuser";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }

        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter(out);
        PrintWriter client_stderr = new PrintWriter(err);
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        // Common resource bundle is not found.
        if (commonResources == null) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
            }
            return 29;
        }

        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        // mkuser command resouce bundle not found.
        if ( userbundleResources == null)    {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
            return 29;
        }

        /*
         * Get default cli service for the command.
         */
        ICLIExtension service = getCLIExtension(METHOD_NAME, client_stdout, userbundleResources);
        // Checks run in order. A present extension on an OS other than Linux or Appliance is
        // refused, and a loaded config whose registry is not READ_ONLY runs the stages. Otherwise
        // a missing extension, an "FSM" runtime or a read-only registry each return 1 with their
        // own message.
        if(service !=null && CommonUtils.getOSType()!=null && !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")){
            LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
            client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
            return 1;
        } else if (service != null && SecurityConfigFileReader.getSecurityConfig() != null
                && (SecurityConfigFileReader.getSecurityConfig() == null || !SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY) )) 
         {
            if (service != null) {
                // Log service name for debug purpose
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(" service name " + service.getClass().getName());            
                }
                // Get a list of options for default CLI
                List<String> opList = service.processOptions();
                String[] usage = new String[opList.size()];
                usage = opList.toArray(usage);
                // Log usage and args
                logUsageAndArgs(usage, args);
                // Run the three stages, each only if the previous one succeeded
                retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
                if (retVal == 0) {
                    retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
                }
                if (retVal == 0) {
                    retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
                 }
                 return retVal;
            } else {
                // ICLIService not found for default CLI | Default functionallty not supported
                client_stderr.write(commonResources.getTString("default.extention.unsupported"));
                return 1;
            } 
        } else if(service == null) {
            client_stderr.write(commonResources.getTString("default.extention.unsupported"));
            return 1;
        } else if ( SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("FSM") ) {
            client_stderr.write(userbundleResources.getTString("msg.external.registry"));
            return 1;
        } else {
            client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
            return 1;    
        }
    }

    /**
     * Called by commandline framework to process argument.
     * Invoked for chuser command 
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public int chuser(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {

        final String METHOD_NAME = "chuser";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }

        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter(out);
        PrintWriter client_stderr = new PrintWriter(err);
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        // Common resource bundle is not found.
        if (commonResources == null) {
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
            }
            return 29;
        }
        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        // chuser command resouce bundle not found.
        if ( userbundleResources == null)    {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
            return 29;
        }
       LOGGER.finest("UserCommanda:----chuser  "+stdin);

        /*
         * Get default cli service for the command.
         */
        ICLIExtension service = getCLIExtension(METHOD_NAME, client_stdout, userbundleResources);

        // Refuses only an appliance with a READ_ONLY registry outside a "STANDALONE" runtime;
        // otherwise it runs the extension's stages or, without an extension, returns 1.
        if (service!=null && CommonUtils.getOSType()!=null&& CommonUtils.getOSType().equals("Appliance") && SecurityConfigFileReader.getSecurityConfig()!= null &&SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY) &&
                !SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE")){
            LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
            client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
            return 1;
        } else {
            if (service != null) {
                // Log service name for debug purpose
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(" service name " + service.getClass().getName());            
                }
                // Get a list of options for default CLI
                List<String> opList = service.processOptions();
                String[] usage = new String[opList.size()];
                usage = opList.toArray(usage);
                // Log usage and args
                logUsageAndArgs(usage, args);
                // Run the three stages, each only if the previous one succeeded
                retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
                if (retVal == 0) {
                    retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
                }
                if (retVal == 0) {
                    retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
                } 
                return retVal;
            } else {
                // ICLIService not found for default CLI | Default functionallty not supported
                client_stderr.write(commonResources.getTString("default.extention.unsupported"));
                return 1;
            } 
        }
    }

    /**
     * Called by commandline framework to process argument.
     *
     * @param locale The locale
     * @param args The command arguments    
     * @param fileBuffers The buffers for input files
     * @param out The writer for standard output
     * @param err The writer for standard error
     * @param stdin The standard input
     *
     * @return 0  - if command executed successfully 
     *              1 - non-zero will be returned if the command doesn't get 
     *              executed successfully depending on the return codes set
     */ 
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public int lsuser( Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin ) throws CLIOptionNotSpecifiedInArgvException {

        final String METHOD_NAME = "lsuser";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }

        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter(out);
        PrintWriter client_stderr = new PrintWriter(err);
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        // Common resource bundle is not found.
        if (commonResources == null) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
            }
            return 29;
        }
        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        // lsuser command resouce bundle not found.
        if ( userbundleResources == null)    {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
            return 29;
        }

        /*
         * Get default cli service for the command.
         */
        ICLIExtension service = getCLIExtension(METHOD_NAME, client_stdout, userbundleResources);
        // lsuser has no platform or registry checks.
        if (service != null) {
            // Log service name for debug purpose
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest(" service name " + service.getClass().getName());            
            }
            // Get a list of options for default CLI
            List<String> opList = service.processOptions();
            String[] usage = new String[opList.size()];
            usage = opList.toArray(usage);
            // Log usage and args
            logUsageAndArgs(usage, args);
            // Run the three stages, each only if the previous one succeeded
            retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
            if (retVal == 0) {
                retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
            }
            if (retVal == 0) {
                retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
            } 
            return retVal;
        } else {
            // ICLIService not found for default CLI | Default functionallty not supported
            client_stderr.write(commonResources.getTString("default.extention.unsupported"));
            return 1;
        }
    }

    /**
     * Called by commandline framework to process argument.
     *
     * @param locale The locale
     * @param args The command arguments    
     * @param fileBuffers The buffers for input files
     * @param out The writer for standard output
     * @param err The writer for standard error
     * @param stdin The standard input
     *
     * @return 0  - if command executed successfully 
     *              1 - non-zero will be returned if the command doesn't get 
     *              executed successfully depending on the return codes set  
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public int chuserpwd(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {

        final String METHOD_NAME = "chuserpwd";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }

        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter(out);
        PrintWriter client_stderr = new PrintWriter(err);
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        // Common resource bundle is not found.
        if (commonResources == null) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
            }
            return 29;
        }
        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        // chuserpwd command resouce bundle not found.
        if ( userbundleResources == null)    {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
            return 29;
        }

        /*
         * Get default cli service for the command.
         */
        ICLIExtension service = getCLIExtension(METHOD_NAME, client_stdout, userbundleResources);
        // Same branch order as mkuser: unsupported OS, then a writable registry runs the stages,
        // then the missing-extension, "FSM" and read-only refusals.
        if(service !=null && CommonUtils.getOSType()!=null&& !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")){
            LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
            client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
            return 1;
        } else if (service != null && SecurityConfigFileReader.getSecurityConfig() != null
                && (SecurityConfigFileReader.getSecurityConfig() == null || !SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY) )) {
            if (service != null) {
                // Log service name for debug purpose
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(" service name " + service.getClass().getName());            
                }
                // Get a list of options for default CLI
                List<String> opList = service.processOptions();
                String[] usage = new String[opList.size()];
                usage = opList.toArray(usage);
                // Log usage and args
                logUsageAndArgs(usage, args);
                // Run the three stages, each only if the previous one succeeded
                retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
                if (retVal == 0) {
                    retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
                }
                if (retVal == 0) {
                    retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
                 }
                 return retVal;
            } else {
             // ICLIService not found for default CLI | Default functionallty not supported
                client_stderr.write(commonResources.getTString("default.extention.unsupported"));
                return 1;
            } 
        } else if(service == null) {
            client_stderr.write(commonResources.getTString("default.extention.unsupported"));
            return 1;
        } else if ( SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("FSM") ) {
            client_stderr.write(userbundleResources.getTString("msg.external.registry"));
            return 1;
        } else {
            client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
            return 1;    
        }
    }

    /**
     * Called by commandline framework to process argument.
     *
     * @param locale The locale
     * @param arg The command arguments    
     * @param fileBuffers The buffers for input files
     * @param out The writer for standard output
     * @param err The writer for standard error
     * @param stdin The standard input
     *
     * @return 0  - if command executed successfully 
     *              1 - non-zero will be returned if the command doesn't get 
     *              executed successfully depending on the return codes set
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public int userlocked(Locale locale, String[] arg, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {

        final String METHOD_NAME = "userlocked";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }

        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter(out);
        PrintWriter client_stderr = new PrintWriter(err);
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        // Common resource bundle is not found.
        if (commonResources == null) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
            }
            return 29;
        }
        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        // userlocked command resouce bundle not found.
        if ( userbundleResources == null)    {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
            }
            return 29;
        }
        /*
         * Get default cli service for the command.
         */
        ICLIExtension service = getCLIExtension(METHOD_NAME, client_stdout, userbundleResources);
        // Three checks come before running. An appliance with a READ_ONLY registry outside
        // STANDALONE is refused, an OS other than Linux or Appliance is refused, and the run
        // condition also accepts any appliance. So on an appliance with a READ_ONLY registry in a
        // STANDALONE runtime the command runs, while on Linux with a READ_ONLY registry it falls
        // to the read-only refusal.
        if (service !=null && CommonUtils.getOSType()!=null&& CommonUtils.getOSType().equals("Appliance") && SecurityConfigFileReader.getSecurityConfig()!=null && SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY) &&
                !SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE") ){
            LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
            client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
            return 1;
        }  else if(service !=null && CommonUtils.getOSType()!=null&& !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")){
            LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
            client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
            return 1;
        } else if (service != null && SecurityConfigFileReader.getSecurityConfig() != null
                && (SecurityConfigFileReader.getSecurityConfig() == null || !SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY) || CommonUtils.getOSType().equals("Appliance") )) {
            LOGGER.finest("OS TYPE:11----- " + CommonUtils.getOSType());
            if (service != null) {
                // Log service name for debug purpose
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(" service name " + service.getClass().getName());            
                }
                // Get a list of options for default CLI
                List<String> opList = service.processOptions();
                String[] usage = new String[opList.size()];
                usage = opList.toArray(usage);
                // Log usage and args
                logUsageAndArgs(usage, arg);
                // Run the three stages, each only if the previous one succeeded
                retVal = service.preProcess(locale, Arrays.asList(arg), fileBuffers, client_stdout, client_stderr, stdin);
                if (retVal == 0) {
                    retVal = service.process(locale, Arrays.asList(arg), fileBuffers, client_stdout, client_stderr, stdin);
                }
                if (retVal == 0) {
                   retVal = service.postProcess(locale, Arrays.asList(arg), fileBuffers, client_stdout, client_stderr, stdin);
                }
                 return retVal;
            } else {
             // ICLIService not found for default CLI | Default functionallty not supported
                client_stderr.write(commonResources.getTString("default.extention.unsupported"));
                return 1;
            } 
        } else if(service == null) {
            client_stderr.write(commonResources.getTString("default.extention.unsupported"));
            return 1;
        }  else {
            client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
            return 1;    
        }
    }

    /**
     * Called by commandline framework to process argument.
     *
     * @param locale The locale
     * @param arg The command arguments    
     * @param fileBuffers The buffers for input files
     * @param out The writer for standard output
     * @param err The writer for standard error
     * @param stdin The standard input
     *
     * @return 0  - if command executed successfully 
     *             1 - non-zero will be returned if the command doesn't get 
     *               executed successfully depending on the return codes set
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public int pwdexpired(Locale locale, String[] arg, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {

        final String METHOD_NAME = "pwdexpired";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }

        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter(out);
        PrintWriter client_stderr = new PrintWriter(err);
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        // Common resource bundle is not found.
        if (commonResources == null) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
            }
            return 29;
        }
        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        // pwdexpired command resouce bundle not found.
        if ( userbundleResources == null)    {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
            }
            return 29;
        }


        /*
         * Get default cli service for the command.
         */
        ICLIExtension service = getCLIExtension(METHOD_NAME, client_stdout, userbundleResources);
        // Uses userlocked's checks unchanged, so the same appliance and read-only outcomes apply.
        if (service !=null && CommonUtils.getOSType()!=null&& CommonUtils.getOSType().equals("Appliance") && SecurityConfigFileReader.getSecurityConfig()!= null && SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY) &&
                !SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE") ){
            LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
            client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
            return 1;
        } else if(service !=null && CommonUtils.getOSType()!=null&& !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")){
            LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
            client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
            return 1;
        } else if (service != null && SecurityConfigFileReader.getSecurityConfig() != null
                && (SecurityConfigFileReader.getSecurityConfig() == null || !SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY) || CommonUtils.getOSType().equals("Appliance"))) {
            if (service != null) {
                // Log service name for debug purpose
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(" service name " + service.getClass().getName());            
                }
                // Get a list of options for default CLI
                List<String> opList = service.processOptions();
                String[] usage = new String[opList.size()];
                usage = opList.toArray(usage);
                // Log usage and args
                logUsageAndArgs(usage, arg);
                // Run the three stages, each only if the previous one succeeded
                retVal = service.preProcess(locale, Arrays.asList(arg), fileBuffers, client_stdout, client_stderr, stdin);
                if (retVal == 0) {
                    retVal = service.process(locale, Arrays.asList(arg), fileBuffers, client_stdout, client_stderr, stdin);
                }
                if (retVal == 0) {
                   retVal = service.postProcess(locale, Arrays.asList(arg), fileBuffers, client_stdout, client_stderr, stdin);
                }
                 return retVal;
            } else {
             // ICLIService not found for default CLI | Default functionallty not supported
                client_stderr.write(commonResources.getTString("default.extention.unsupported"));
                return 1;
            } 
        } else if(service == null) {
            client_stderr.write(commonResources.getTString("default.extention.unsupported"));
            return 1;
        } else {
                client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
                return 1;    
            }
    }




	

	public int lockuser(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws CLIOptionNotSpecifiedInArgvException {
		/* Log entering the method */
		final String METHOD_NAME = "lockuser";
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, "lockuser");
		/* Initialize return value */
		int retVal = 0;
		/* Create the writers for I/O */
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		/* Initialize the resource bundles */
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			/* Common resources could not be initialized */
			if (LOGGER.isLoggable(Level.FINER))
				LOGGER.exiting(CLASS_NAME, "lockuser", Integer.valueOf(29));
			return 29;
		}
		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {
			/* User resources could not be initialized */
			LOGGER.exiting(CLASS_NAME, "lockuser", Integer.valueOf(29));
			return 29;
		}

		
		ICLIExtension service = getCLIExtension("lockuser", client_stdout, userbundleResources);

		// Same checks as mkuser, with the missing-extension, "FSM" and read-only refusals grouped
		// in the final else.
		if (service != null && CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")) {
			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
			client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
			return 1;

		} else if (service != null && SecurityConfigFileReader.getSecurityConfig() != null && (SecurityConfigFileReader.getSecurityConfig() == null || !SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY))) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.finest(" service name " + service.getClass().getName());

			if (service != null) {
				/* Process the command options */
				List<String> opList = service.processOptions();
				String[] usage = new String[opList.size()];
				usage = opList.toArray(usage);

				/* logging the arguments and usage */
				logUsageAndArgs(usage, args);
				/* Pre-Process the command line arguments */
				retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			
				if (retVal == 0)
					retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
				if (retVal == 0)
					retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
				return retVal;
			} else {
				client_stderr.write(commonResources.getTString("default.extention.unsupported"));
				return 1;
			}
		} else {
			if (service == null) {
				client_stderr.write(commonResources.getTString("default.extention.unsupported"));
				return 1;
			} else if (SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("FSM")) {
				client_stderr.write(userbundleResources.getTString("msg.external.registry"));
				return 1;
			} else {
				client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
				return 1;
			} 
		}

	}

	public int unlockuser(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws CLIOptionNotSpecifiedInArgvException {
		/* Log entering the method */
		final String METHOD_NAME = "unlockuser";
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, "unlockuser");
		/* Initialize return value */
		int retVal = 0;
		/* Create the writers for I/O */
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		/* Initialize the resource bundles */
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			/* Common resources could not be initialized */
			if (LOGGER.isLoggable(Level.FINER))
				LOGGER.exiting(CLASS_NAME, "unlockuser", Integer.valueOf(29));
			return 29;
		}
		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {
			/* User resources could not be initialized */
			LOGGER.exiting(CLASS_NAME, "unlockuser", Integer.valueOf(29));
			return 29;
		}

		/* Look up the proper extension implementation class */
		ICLIExtension service = getCLIExtension("unlockuser", client_stdout, userbundleResources);
		// unlockuser repeats lockuser's checks and run steps under its own command name.
		if (service != null && CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")) {
			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
			client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
			return 1;

		} else if (service != null && SecurityConfigFileReader.getSecurityConfig() != null && (SecurityConfigFileReader.getSecurityConfig() == null || !SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY))) {
			if (service != null) {
				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.finest(" service name " + service.getClass().getName());
				/* Process the command options */
				List<String> opList = service.processOptions();
				String[] usage = new String[opList.size()];
				usage = opList.toArray(usage);

				/* logging the arguments and usage */
				logUsageAndArgs(usage, args);
				/* Pre-Process the command line arguments */
				retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
				if (retVal == 0)
					retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
				if (retVal == 0)
					retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
				return retVal;
			} else {
				client_stderr.write(commonResources.getTString("default.extention.unsupported"));
				return 1;
			}
		} else {
			if (service == null) {
				client_stderr.write(commonResources.getTString("default.extention.unsupported"));
				return 1;
			} else if (SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("FSM")) {
				client_stderr.write(userbundleResources.getTString("msg.external.registry"));
				return 1;
			} else {
				client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
				return 1;
			}
		}
	}

	/**
	 * Unlike most builders, this one and the pwdexpired page do not look up the product name; they
	 * read both bundle fields directly.
	 */
	public String userlockedManPage(Locale locale) {
		StringBuffer sb = new StringBuffer(userbundleResources.getTString("manpage.userlocked.header.main"));
		sb.append(userbundleResources.getTString("manpage.userlocked.header.synopsis"));
		sb.append(userbundleResources.getTString("manpage.userlocked.header.description"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(userbundleResources.getTString("manpage.userlocked.option.detail"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(userbundleResources.getTString("manpage.userlocked.trailer"));
		return sb.toString();
	}

	/**
	 * Same layout as the userlocked page, using the pwdexpired keys.
	 */
	public String pwdexpiredManPage(Locale locale) {
		StringBuffer sb = new StringBuffer(userbundleResources.getTString("manpage.pwdexpired.header.main"));
		sb.append(userbundleResources.getTString("manpage.pwdexpired.header.synopsis"));
		sb.append(userbundleResources.getTString("manpage.pwdexpired.header.description"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(userbundleResources.getTString("manpage.pwdexpired.option.detail"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(userbundleResources.getTString("manpage.pwdexpired.trailer"));
		return sb.toString();
	}

	/* Common method to log the arguments and usage for any command */
	private void logUsageAndArgs(String[] usage, String[] args) {
		// Nothing is written unless FINEST is enabled, so at normal logging levels the call costs
		// only the level test.
		if (LOGGER.isLoggable(Level.FINEST)) {
			// Log the command usage.
			for (int i = 0; i < usage.length; i++)
				LOGGER.finest("Usage: " + usage[i]);
			/* Log the number of arguments: their values may hold passwords */
			LOGGER.finest("Number of args: " + args.length);
		}
	}

	/*
	 * When a category is given with the -c option, this method displays only
	 * those permissions that match the category name.
	 * 
	 * Otherwise it displays all permissions of the user, grouped by category.
	 * Returns false if the user has no permissions in the given category.
	 */
	private boolean printUserPermissions(CLIGetOpts options, Locale locale, PrintWriter client_stdout, IUser user, IPermission[] allPermissions) throws CLIOptionNotSpecifiedInArgvException, CLIOptionNotInUsageException {
		/* Entering in the method */
		final String METHOD_NAME = "printUserPermissions";
		// Fills line in one of four ways. With -c and AllPermission, it takes every system
		// permission whose top-level category label matches ignoring case; with -c otherwise, the
		// map entry for that exact key, returning false if there is none. Without -c and with
		// AllPermission, it writes only the AllPermission description; without -c otherwise, every
		// category with its sorted permissions. The text reaches client_stdout only at the end.
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		/* Group the permissions of all roles that are assigned to the user. */
		/* This includes implied and explicitly assigned roles. */
		Map<String, List<IPermission>> permCategories = new HashMap<String, List<IPermission>>();
		// Implied roles are processed before assigned ones. processPermissions adds a permission
		// to a category only once, so a permission granted both ways appears a single time.
		processPermissions(user.getImpliedRoles(), permCategories, locale);
		processPermissions(user.getAssignedRoles(), permCategories, locale);
		/* Output buffer for the permission details. */
		StringBuffer line = new StringBuffer();

		/* this array list holds permission objects */
		List<IPermission> userPerms = new ArrayList<IPermission>();
		/* this section runs only when a category option is given */
		if (options.argumentGiven("c")) {
			/* retrieve the category name given by user in option */
			String categoryGiven = options.argumentValue("c|category");
			/* check if user has all permissions */
			if (isAllPermissionsAssigned(permCategories, line, locale, false)) {
				USMSTaskService taskService = USMSTaskService.getInstance();

				// loop through permission list for category property
				for (int i = 0; i < allPermissions.length; i++) {
					IPermission permission = allPermissions[i];
					if (!(permission instanceof CategoryPermission)) {
						Property catProperty = permission.getProperty("Category", locale);
						String cateDisplayName = null;
						if (catProperty != null) {
							ITaskCategory taskcategory = taskService.getCategory(catProperty.getValue());
							if (taskcategory != null) {
								// Walks parent links up to the top-level category, whose label is
								// what users give to -c. A label equal to the literal text "null"
								// is shown as the bundle's "other" text.
								while (taskcategory.getParent() != null) {
									taskcategory = taskService.getCategory(taskcategory.getParent());

								}
								if (taskcategory.getLabel(locale).equals("null")) {
									cateDisplayName = userbundleResources.getTString("value.text.other");
								} else {
									cateDisplayName = taskcategory.getLabel(locale);
								}

								if (cateDisplayName.equalsIgnoreCase(categoryGiven)) {
									userPerms.add(permission);
								}

							}

						}

					}
				}

			} else {

				/*
				 * if the user has no permissions in the given category,
				 * return false
				 */
				userPerms = permCategories.get(categoryGiven);
				// The map is keyed by processPermissions' display names, so this lookup is
				// case-sensitive, unlike the AllPermission path above.
				if (userPerms == null || userPerms.isEmpty()) {
					return false;
				}
			} // end else

			line.append("\n");
			/*
			 * this list holds all permission objects which are to be displayed
			 * on screen, sorted by description presence and name
			 */
			List<IPermission> formattedPerms = formatPermissions(userPerms, locale);
			// Described permissions come first, each group sorted by name, before
			// processUserPermissionList appends them.
			processUserPermissionList(options, locale, formattedPerms, line);

		} else {
			/* this section runs when no category option is given */

			/*
			 * first loop through permission category list and display all
			 * permissions under specific category
			 */
			if (!isAllPermissionsAssigned(permCategories, line, locale, true)) {
				// Categories follow HashMap iteration order, not alphabetical order; only the
				// permissions within each category are sorted.
				Iterator<String> iterator = permCategories.keySet().iterator();
				while (iterator.hasNext()) {
					String categoryId = iterator.next();
					List<IPermission> userPermssions = permCategories.get(categoryId);
					/* this statement holds permission objects that are sorted */
					List<IPermission> formattedPerms = formatPermissions(userPermssions, locale);

					/*
					 * this if block execute only if -l is not present as
					 * argument in option
					 */
					if (!options.argumentGiven("l")) {
						// The "Category:" heading is left out with -l, where each permission's
						// property block is printed instead.
						line.append("Category: " + categoryId);
						line.append("\n");
					}
					processUserPermissionList(options, locale, formattedPerms, line);

					line.append("\n");
				}

			}
		} // else end

		client_stdout.append(line);

		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		return true;

	}

	/*
	 * this method checks if a user has administrator privileges, that means
	 * check if super administrator role is assigned to user
	 */
	private boolean hasAdminPrivileges(String userName, IAuthorizationService authService) {
		/* Entering into the method */
		final String METHOD_NAME = "hasAdminPrivileges";
		// Looks for a role named exactly "SMAdministrator" among the user's assigned roles, then
		// among the implied roles. The name must resolve to a user, since the result of
		// getUserByName is used without a null check.
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		IUser iuser = authService.getUserByName(userName);
		IRole[] assignedRoles = iuser.getAssignedRoles();
		for (int k = 0; k < assignedRoles.length; k++) {
			if ((assignedRoles[k].getName()).equals("SMAdministrator")) {
				return true;
			}
		}
		/*
		 * this code checks for whether smadministrator role is assigned to
		 * any inherited roles
		 */
		IRole[] impliedRoles = iuser.getImpliedRoles();
		for (int k = 0; k < impliedRoles.length; k++) {
			if ((impliedRoles[k].getName()).equals("SMAdministrator")) {
				return true;

			}
		}

		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		return false;
	}

	/*
	 * This method groups user permissions into different categories, that will
	 * be displaying to output in category wise
	 */
	private void processPermissions(IRole[] userRoles, Map<String, List<IPermission>> userPermData, Locale locale) {
		/* Entering in the method */
		final String METHOD_NAME = "processPermissions";
		// Adds each permission of each role to the list for its category key, creating lists on
		// first use. Permissions with no Category property are skipped without error.
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);

		for (int i = 0; i < userRoles.length; i++) {
			IRole userRole = userRoles[i];
			IPermission[] allPermissions = userRole.getAllPermissions();
			for (int j = 0; j < allPermissions.length; j++) {
				/*
				 * Look up the category property of each permission and group
				 * the permission under the top-level category
				 */
				Property categoryID = allPermissions[j].getProperty("Category", locale);
				/*
				 * if category property does not exists then program will
				 * bypass it without returning any error.
				 */
				if (categoryID != null) {
					// Key choice for a permission whose Category value is c: the top-level
					// ancestor's label if the task service knows c and that label is not the text
					// "null"; otherwise c itself. The bundle's "other" text replaces a result
					// equal to the text "null". For example, c under a root labelled Tools gives
					// the key Tools.
					String cateDisplayName = categoryID.getValue();
					USMSTaskService taskService = USMSTaskService.getInstance();
					ITaskCategory taskcategory = taskService.getCategory(categoryID.getValue());
					if (taskcategory != null) {
						while (taskcategory.getParent() != null) {
							taskcategory = taskService.getCategory(taskcategory.getParent());

						}
						if (!taskcategory.getLabel(locale).equals("null")) {
							cateDisplayName = taskcategory.getLabel(locale);
						} else {
							cateDisplayName = categoryID.getValue();
						}

					}

					if (cateDisplayName.equals("null")) {
						cateDisplayName = userbundleResources.getTString("value.text.other");
					}
					/*
					 * Get the current list for that category. If no data
					 * exists in list, create a new list. Then add the current
					 * permission to the list, and add the list to the map.
					 */
					List<IPermission> userPerms = userPermData.get(cateDisplayName);
					if (userPerms == null) {
						userPerms = new ArrayList<IPermission>();
					}

					// contains relies on the permission's equals, so the same permission granted
					// by two roles is listed once per category.
					if (!userPerms.contains(allPermissions[j])) {
						userPerms.add(allPermissions[j]);
						userPermData.put(cateDisplayName, userPerms);
					}

				}

			}
		}
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}

	/*
	 * This method displays a list of permissions as textual or long view as
	 * per the -l option
	 */

	private void processUserPermissionList(CLIGetOpts options, Locale locale, List<IPermission> permList, StringBuffer outputBuffer) throws CLIOptionNotInUsageException {
		/* Entering in the method */
		final String METHOD_NAME = "printPermissions";
		// Appends one entry per non-null permission: the display name, plus " : description" when
		// the description is not empty or the text "null". The entry is trimmed of "[]", followed
		// by the property block when -l is given, then a newline. Every permission must have
		// DisplayName and Description properties.
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);

		for (int i = 0; i < permList.size(); i++) {
			IPermission userPerm = permList.get(i);
			if (userPerm != null) {
				/* Retrieve uses display name from userPerm */
				Property name = userPerm.getProperty("DisplayName", locale);
				String permName = name.getDisplayValue();
				/*
				 * retrieve permission description and add with display name
				 */
				Property descProp = userPerm.getProperty("Description", locale);
				String permDescription = descProp.getDisplayValue();
				if (permDescription == null || permDescription.equals("") || permDescription.equals("null")) {

				} else {
					permName = permName + " : " + permDescription;
				}

				String trimPermName = CommonUtilities.trim(permName, "[]");
				outputBuffer.append(trimPermName);

				/*
				 * If the user enters "-l" option; then permission property
				 * will be display
				 */
				if (options.argumentGiven("l")) {
					outputBuffer.append("\n");
					List<String> propIds = userPerm.getPropertyIDList();
					for (int j = 0; j < propIds.size(); j++) {
						if (propIds.get(j) != null) {
							String propertyName = propIds.get(j).toString();
							Property property = userPerm.getProperty(propertyName, locale);
							if (property != null) {
								/* Skip hidden properties */
								if (!property.isHidden()) {
									String propertyValue = property.getDisplayValue();
									outputBuffer.append("    " + propertyName + ": " + propertyValue + "\n");
								}
							}
						}

					}
				}
				outputBuffer.append("\n");
			}

		}
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);

	}

	/*
	 * this method puts permissions with a description before those without
	 * one, each group sorted by name
	 */
	private List<IPermission> formatPermissions(List<IPermission> permList, Locale locale) {
		/* Entering in the method */
		final String METHOD_NAME = "formatPermissions";
		// A description counts as missing when its display value is null, empty or the text
		// "null". The two groups are sorted separately with the same name comparator, then joined.
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		List<IPermission> sortedPerms = new ArrayList<IPermission>();
		/* array list to store permission objects */
		List<IPermission> uiperms = new ArrayList<IPermission>();
		List<IPermission> clicommands = new ArrayList<IPermission>();
		for (int i = 0; i < permList.size(); i++) {
			IPermission userPerm = permList.get(i);
			if (userPerm != null) {

				Property descProp = userPerm.getProperty("Description", locale);
				String permDescription = descProp.getDisplayValue();
				if (permDescription == null || permDescription.equals("") || permDescription.equals("null")) {
					/*
					 * clicommands list holds all permission objects with no
					 * permission description
					 */
					clicommands.add(userPerm);
				} else {
					uiperms.add(userPerm);
				}

			}
		}

		/* Initializing the sort comparator object */
		Collections.sort(clicommands, new CLIComparators.ManageableElementNameComparator(locale));
		Collections.sort(uiperms, new CLIComparators.ManageableElementNameComparator(locale));

		sortedPerms.addAll(uiperms);
		sortedPerms.addAll(clicommands);
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.fine("sortedPerms:::" + sortedPerms.size());
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);

		return sortedPerms;

	}

	/* this method returns true if user has all permissions */

	private boolean isAllPermissionsAssigned(Map<String, List<IPermission>> permCategories, StringBuffer line, Locale locale, boolean isPrintAllPermissions) {
		/* Entering in the method */
		final String METHOD_NAME = "isAllPermissionsAssigned";
		// Stops at the first permission whose ID is "AllPermission", in any category, and returns
		// true. When isPrintAllPermissions is set, it first appends that permission's
		// "name:description", a blank line and the bundle's run-command text to line. Returns
		// false after scanning every category without a match.
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		Iterator<String> iterator = permCategories.keySet().iterator();
		while (iterator.hasNext()) {
			String categoryId = iterator.next();
			/* Retrieve the list of permissions from the map by category id */
			List<IPermission> userPerms = permCategories.get(categoryId);

			if (userPerms != null) {

				for (int i = 0; i < userPerms.size(); i++) {
					if (userPerms.get(i).getID().equals("AllPermission")) {

						if (isPrintAllPermissions) {
							/* Retrieve uses display name from userPerm */
							Property name = userPerms.get(i).getProperty("DisplayName", locale);
							String permName = name.getDisplayValue();
							/*
							 * retrieve permission description and add with
							 * display name
							 */
							Property descProp = userPerms.get(i).getProperty("Description", locale);
							String permDescription = descProp.getDisplayValue();
							line.append(permName+":"+permDescription + "\n");
							line.append("\n");
							line.append(userbundleResources.getTString("value.text.runcommand"));
						}
						return true;

					}

				}
			}

		}
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		return false;

	}

	/* this method retrieves all permission categories */
	private List<String> retrievePermissionCategories(IPermission[] allPermissions, Locale locale) {
		/* Entering the method */
		final String METHOD_NAME = "retrievePermissionCategories";
		// Collects the distinct top-level category labels of all permissions that are not
		// CategoryPermission and whose category the task service knows. It appends the bundle's
		// "other" text, then sorts with String's natural order, so labels starting with uppercase
		// letters come before lowercase ones.
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		List<String> onScreencategories = new ArrayList<String>();
		USMSTaskService taskService = USMSTaskService.getInstance();
		// loop through permission objects to retrieve permission categories
		for (int i = 0; i < allPermissions.length; i++) {
			IPermission permission = allPermissions[i];
			if (!(permission instanceof CategoryPermission)) {
				Property catProperty = permission.getProperty("Category", locale);
				if (catProperty != null) {
					ITaskCategory taskcategory = taskService.getCategory(catProperty.getValue());
					if (taskcategory != null) {
						while (taskcategory.getParent() != null) {
							taskcategory = taskService.getCategory(taskcategory.getParent());

						}
						// Distinctness is by label text, so two top-level categories with the same
						// label in this locale appear once.
						if (!onScreencategories.contains(taskcategory.getLabel(locale))) {
							onScreencategories.add(taskcategory.getLabel(locale));
						}
					}

				}

			}
		}
		/* add Other preference category */
		onScreencategories.add(userbundleResources.getTString("value.text.other"));
		/* sort the category array list in alphabetical order */
		Collections.sort(onScreencategories);
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		return onScreencategories;

	}

}
