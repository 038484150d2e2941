package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.config.impl.PasswordPolicyService;
import com.ibm.director.security.usermgmt.impl.NewUSMSUser;
import com.ibm.director.security.usermgmt.services.INewUser;
import com.ibm.director.security.usermgmt.services.IUserGroupManagementService;
import com.ibm.director.security.usermgmt.services.IUserManagementService;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.director.security.usermgmt.utils.CommonUtils;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.BaseOEMProductInfo;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIInvalidArgumentException;
import com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.CLIUtilitiesPkg;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.kernel.security.USMSAuthorizationService;
import com.ibm.usmi.kernel.security.USMSUser;
import com.ibm.usmi.services.security.IAuthorizationService;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserGroup;
import com.tivoli.twg.libs.MultiLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every member is static and the class keeps no mutable fields, so the stage methods can be called
 * in any number without setup beyond the services they look up.
 */
@Copyright("\n" + "\n" + "Licensed Materials - Property of IBM" + "\n" + "\n"
		+ "(C) Copyright IBM Corp. 2012, 2013 All Rights Reserved." + "\n"
		+ "\n" + "US Government Users Restricted Rights - Use, duplication or"
		+ "\n" + "disclosure restricted by GSA ADP Schedule Contract with"
		+ "\n" + "IBM Corp." + "\n" + "\n" + "\n")
public class ChuserCLIUtils {
	/**
	 * Passed as the source class to the entering and exiting trace calls, so trace records from
	 * every method name this class.
	 */
	private static final String CLASS_NAME = ChuserCLIUtils.class.getName();
	private static final String PACKAGE_NAME = ChuserCLIUtils.class
			.getPackage().getName();
	/**
	 * Logger.getLogger returns one shared logger per name, so this logger is shared by everything
	 * that asks for the package name and its level gates all the FINER and FINEST tracing below.
	 */
	private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);
	/**
	 * Each entry pairs a short and a long option name around '|'; every option whose value is
	 * later read with argumentValue (A, u, p, d, e, r, g, R, m) carries a trailing '=', while h,
	 * ?, help and v are only tested for presence. The short names are what the methods below test
	 * with argumentGiven.
	 */
	private static final String[] DEFAULT_OPTIONS = { "A|attribute=",
			"u|name=", "p|password=", "d|desc=", "f|file=", "h|?", "help",
			"e|extend=", "r|remove=", "g|addgroups=", "R|removegroups=",
			"m|modify=", "v|verbose" };

	/**
	 * Arrays.asList gives a fixed-size view backed by DEFAULT_OPTIONS itself, so set on the
	 * returned list would change the table that every later CLIGetOpts in this class is built
	 * from.
	 */
	public static List<String> getDefaultOptions() {
		return Arrays.asList(DEFAULT_OPTIONS);
	}

	/**
	 * First stage: answers the help forms, checks the -u/-f combination and then hands the
	 * remaining checks to validateOptions, whose code becomes the result. Parse errors are mapped
	 * to exit codes in the catch blocks, and the usage and help paths return before any user
	 * lookup happens.
	 */
	public static int defaultPreProcess(Locale locale, List<String> option,
			String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
			Reader stdin) {
		String METHOD_NAME = "defaultPreProcess";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "defaultPreProcess");
		}
		int retVal = 0;
		// A fresh parser per call; its state reflects only the list passed in here.
		CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
		ResourceBundleLoader commonResources = UserCommonUtils
				.getCommonResources(locale, stdout);
		ResourceBundleLoader userbundleResources = UserCommonUtils
				.getUserResources(locale, stdout);
		try {
			String[] user_input_list = option
					.toArray(new String[option.size()]);
			// Parsing throws the CLI exceptions handled below, so an unknown option or a
			// value-taking option with no value never reaches the checks that follow.
			user_input_list = options.parseCommandLine(user_input_list);
			// Asking for the short help and the long help together is refused with 121 before
			// either is printed.
			if (options.argumentGiven("h|?") && options.argumentGiven("help")) {
				stdout.write(userbundleResources.getTString("msg.h.help.fail"));
				return 121;
			}
			// The short usage path; getWrongOptionsError returning 1 ends the method without
			// printing usage, and any other value is carried through as the result.
			if (options.argumentGiven("h") || options.argumentGiven("?")) {
				retVal = CommonUtilities.getWrongOptionsError(options,
						commonResources, stderr);
				if (retVal == 1) {
					LOGGER.exiting(CLASS_NAME, "defaultPreProcess",
							Integer.valueOf(retVal));
					return retVal;
				}
				// The usage text depends on the OS type: one message for "Appliance" and a
				// different one for every other type.
				if (CommonUtils.getOSType().equals("Appliance")) {
					stdout.write(userbundleResources
							.getTString("usage.display.chuser"));
				} else
					stdout.write(userbundleResources
							.getTString("usage.display.chuser.bd"));
				// Only a zero result is replaced by 29 when the locale is not valid, so the usage
				// is still printed and the caller learns the locale problem from the code.
				if ((retVal == 0) && (!commonResources.isLocaleValid())) {
					retVal = 29;
				}
				LOGGER.exiting(CLASS_NAME, "defaultPreProcess",
						Integer.valueOf(retVal));
				return retVal;
			}
			// The long help prints the full man page; retVal is still 0 here, so the method
			// returns 0, or 29 if the locale was not valid.
			if (options.argumentGiven("help")) {
				stdout.write(chuserManPage(locale, commonResources,
						userbundleResources));
				if ((retVal == 0) && (!commonResources.isLocaleValid())) {
					retVal = 29;
				}
				LOGGER.exiting(CLASS_NAME, "defaultPreProcess",
						Integer.valueOf(retVal));
				return retVal;
			}
			// A change needs a target, either a single user (-u) or a definitions file (-f);
			// without both, the message goes to stdout and the result is 1.
			if ((!options.argumentGiven("u"))
					&& (!options.argumentGiven("f"))) {
				stdout.write(userbundleResources
						.getTString("usage.err.NoUserName"));
				LOGGER.exiting(CLASS_NAME, "defaultPreProcess",
						Integer.valueOf(1));
				return 1;
			}
			// The two target forms exclude each other; this message goes to stderr and is flushed
			// at once so it is visible before the command ends with 1.
			if ((options.argumentGiven("u")) && (options.argumentGiven("f"))) {
				stderr.write(commonResources.getTString(
						"usage.err.OnlyOneFlag", new String[] { "-u, -f" }));
				stderr.flush();
				LOGGER.exiting(CLASS_NAME, "defaultPreProcess",
						Integer.valueOf(1));
				return 1;
			}
			// The deeper checks write their messages to the stream passed as their third argument,
			// which is stderr here.
			retVal = validateOptions(locale, option, stderr);
		} catch (CLIOptionNotInUsageException e) {
			stderr.write(commonResources.getTString("exec.err.GenFailure"));
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 
						122
						);
			}
			return 122;
		} catch (CLIInvalidArgumentException e) {
			stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
					new String[]{e.getInvalidArg().toString()}));
			if (LOGGER
					.isLoggable(Level.FINER)) {
				LOGGER
						.exiting(CLASS_NAME,
								"defaultPreProcess", 
								Integer
								.valueOf(1));
			}
			return 
			1;
		} catch (CLINoValueGivenToOptionException e) {
			stderr.write(commonResources.getTString(
					"usage.err.NoValueGivenToOption", new String[]{e.getInvalidArg().toString()}));
			
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, "defaultPreProcess",
						Integer.valueOf(1));
			
			}
			return 
			1;
		} catch (CLIOptionNotSpecifiedInArgvException e) {
			stderr.write(commonResources.getTString("exec.err.GenFailure"));
			if (LOGGER
					.isLoggable(Level.FINER)) {
				LOGGER
						.exiting(CLASS_NAME,
								"defaultPreProcess", 
								Integer
								.valueOf(121));
			}
			return 
			121;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ResourceCollectionException e) {
			e.printStackTrace();
		}
		// Reached with the code from validateOptions, or with 0 after one of the two printed
		// exceptions.
		return retVal;
	}

	/**
	 * Second stage: applies the changes. With -f, each line of the single file buffer is handled
	 * on its own and a bad line only sets the result to 1; with -u, the options are applied in a
	 * fixed order and some checks end the method early with a code. The completed or failed
	 * message at the end is written only when the method reaches its last lines, not on the early
	 * returns.
	 */
	public static int defaultProcess(Locale locale, List<String> option,
			String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
			Reader stdin) throws CLIOptionNotSpecifiedInArgvException,
			CLIOptionNotInUsageException, IOException {
		String METHOD_NAME = "defaultProcess";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "defaultProcess");
		}
		// testFlag records that some change was attempted; it alone decides whether the completed
		// message is printed for a zero result.
		boolean testFlag = false;
		// Set by -v and forwarded to every changeUserOrGroup call.
		boolean verboseFlag = false;
		int retVal = 0;
		CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
		ResourceBundleLoader commonResources = UserCommonUtils
				.getCommonResources(locale, stdout);
		ResourceBundleLoader userbundleResources = UserCommonUtils
				.getUserResources(locale, stdout);
		// Collects errors reported by changeUserOrGroup; the -f path replaces it per line, while
		// the -u path shares one instance across its calls.
		CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
	
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.finest("inside  --- defaultProcess-----");
		}
		String[] user_input_list = option
				.toArray(new String[option.size()]);
		try {
			user_input_list = options.parseCommandLine(user_input_list);
			// Two authorization services are used: this one resolves users and roles by name, and
			// the one below answers the existence checks getUserInfo and getGroupInfo.
			IAuthorizationService authService = CommonUtilities
					.getAuthService();
			com.ibm.lwi.security.interfaces.IAuthorizationService authorizationService = 
					Activator.getLWIAuthorizationService();
			if (options.argumentGiven("v")) {
				verboseFlag = true;
			}
			// The re-login notice is printed before any change, with the product name inserted.
			if ((!options.argumentGiven("h|?"))
					&& (!options.argumentGiven("help"))) {
				String dirStdName = BaseOEMProductInfo
						.getFullProductName(locale);
				String infoMessage = userbundleResources.getTString("exec.info.reloginmessage", new String[]{dirStdName});
				stdout.write(infoMessage);
			}

			// The file path expects exactly one buffer; more than one ends with 1 before anything
			// is read, and the code reads fileBuffers[0] below.
			if (options.argumentGiven("f")) {
				if (fileBuffers.length > 1) {
					stdout.write(commonResources
							.getTString("usage.err.MultiFilesSpecified"));
					if (LOGGER.isLoggable(Level.FINER)) {
						LOGGER.exiting(CLASS_NAME, "defaultProcess",
								Integer.valueOf(1));
					}
					return 1;
				}
				// Every user name is screened for file encoding and for unicode problems before
				// any line is applied, so one bad name stops the whole file with 121 and no user
				// is changed.
				List<String> def = UserCommonUtils.getUserNames(fileBuffers);
				
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.finest("mksuser inside -f option -- defs   "
							+ def.size());
				}
				for (int i = 0; i < def.size(); i++) {
					String names = def.get(i);
					if (UserCommonUtils.fileEncodingCheck(names)) {
						stdout.write(userbundleResources
								.getTString("usage.err.not.proper.input.file.type"));
						testFlag = false;
						return 121;
					}

					if (UserCommonUtils.unicodeCheck(names)) {
						stdout.write(userbundleResources
								.getTString("usage.err.not.proper.input.file"));
						testFlag = false;
						return 121;
					}

				}
				// Each line is one definition of the form user:operation:values, such as
				// bob:remove:Admin,Viewer.
				String[] defs = CommonUtilities.parseEOL(fileBuffers[0]);
				String values = null;
				boolean checkFlag = true;
				for (String aDef : defs) {
					// split drops trailing empty strings, so "bob:remove:" gives two parts and is
					// reported as invalid, while "bob:g:grp1" gives three.
					String[] vals = aDef.split(":");
					
					// Marks that the operation was recognised; only extend, e, remove, r, g and R
					// are, so another operation on a well-formed line is skipped with no message
					// and no change.
					boolean flag = false;
					String userName = vals[0];

					// A line without a ':' has no operation and is reported as invalid below
					String operation = (vals.length > 1) ? vals[1] : "";
					
					// Three parts are always accepted, and four only when the operation is spelled
					// out as "extend"; in both cases the values come from the third part and any
					// fourth part is not read here.
					if ((vals.length == 3)
							|| ((vals.length == 4) && (operation
									.equals("extend")))) {
						 values = vals[2];
						String[] group_list = null;
						if (LOGGER.isLoggable(Level.FINEST)) {
							LOGGER.finest("userName" + userName + "\n");
							LOGGER.finest("operation" + operation + "\n");
							LOGGER.finest("values" + values + "\n");
						}
						
						// An unknown user is reported and the line is skipped without setting the
						// result to 1.
						if (authorizationService
								.getUserInfo(userName) == null) {
							stdout.write(userbundleResources.getTString(
									"exec.err.UserNameNotFound",
									new String[] { userName }));
						} 
						else{
							if ((operation.equals("extend"))
							|| (operation.equals("e"))) {
								flag = true;
								// The role list for an extension is reshaped by formRoleInput, and
								// its result replaces the raw values.
								String roleInputStr = UserCommonUtils
										.formRoleInput(userbundleResources,
												stdout, values);
								values = roleInputStr;
							} else if ((operation.equals("remove"))
									|| (operation.equals("r"))) {
								flag = true;

								// Unknown roles are reported and dropped, so "Admin,Bogus" with
								// Bogus unknown becomes "Admin"; if every role is unknown,
								// rolesStr stays null and null is passed on as the values.
								String[] inputRolesArray = CommonUtilities
										.parseDelimitedList(values);

								String rolesStr = null;

								for (String role : inputRolesArray) {
									if (LOGGER.isLoggable(Level.FINEST)) {
										LOGGER.finest("Role is removing from user "
												+ role);
									}

									IRole irole = authService
											.getRoleByName(role);
									if (irole == null) {
										stdout.write(userbundleResources
												.getTString(
														"exec.err.RoleNameNotFound",
														new String[] { role }));
									} else {
										if (rolesStr == null) {
											rolesStr = role;
										} else {
											rolesStr = rolesStr + ","
													+ role;
										}
									}
								}
								values = rolesStr;
							}

							// Group addition is handled only when the OS type is null, "Linux" or
							// "Appliance"; any other type prints the unsupported message and moves
							// on to the next line.
							if (operation.equals("g")) {
								flag = true;
								if ((CommonUtils.getOSType() != null)
										&& (!CommonUtils.getOSType().equals(
												"Linux"))
										&& (!CommonUtils.getOSType().equals(
												"Appliance"))) {
									if (LOGGER.isLoggable(Level.FINEST)) {
										LOGGER.finest("OS TYPE:----- "
												+ CommonUtils.getOSType());
									}
									stdout.write(userbundleResources
											.getTString("msg.windows.unsupport"));
									continue;
								} else {
									// Unknown groups are reported and left out of the comma-joined
									// list; with none left, values becomes null.
									String groupsList = null;
									String groups = values;
									group_list = CommonUtilities
											.parseDelimitedList(groups);
									for (String group : group_list) {
										if (LOGGER.isLoggable(Level.FINEST)) {
											LOGGER.finest("User is Unlocking "
													+ group);
										}
										if (authorizationService
												.getGroupInfo(group) == null) {
											stdout.write(userbundleResources
													.getTString(
															"exec.err.UserGroupNameNotFound",
															new String[] { group }));
										} else if (groupsList == null) {
											groupsList = group;
										} else {
											groupsList = groupsList + ","
													+ group;
										}
									}
									values = groupsList;
								}

							}

							// Group removal follows the same OS rule and filtering as the g
							// operation above.
							if (operation.equals("R")) {
								flag = true;
								if ((CommonUtils.getOSType() != null)
										&& (!CommonUtils.getOSType().equals(
												"Linux"))
										&& (!CommonUtils.getOSType().equals(
												"Appliance"))) {
									if (LOGGER.isLoggable(Level.FINEST)) {
										LOGGER.finest("OS TYPE:----- "
												+ CommonUtils.getOSType());
									}
									stdout.write(userbundleResources
											.getTString("msg.windows.unsupport"));
									continue;
								} else {
									String groupsList = null;
									String groups = values;
									group_list = CommonUtilities
											.parseDelimitedList(groups);
									for (String group : group_list) {
										if (LOGGER.isLoggable(Level.FINEST)) {
											LOGGER.finest("User is removing from group "
													+ group);
										}
										if (authorizationService
												.getGroupInfo(group) == null) {
											stdout.write(userbundleResources
													.getTString(
															"exec.err.UserGroupNameNotFound",
															new String[] { group }));
										} else if (groupsList == null) {
											groupsList = group;
										} else {
											groupsList = groupsList + ","
													+ group;
										}
									}
									values = groupsList;
								}
							}

							// A fresh error collector per line keeps one line's errors from being
							// counted against the next; any error sets the result to 1, but the
							// loop continues with the remaining lines.
							if (flag) {
								testFlag = true;
								errorOutputs = new CLIUtilitiesPkg();

								// stdout is passed both as the output writer and as the final
								// argument.
								UserCommonUtils.changeUserOrGroup(userName, operation, values,
										false, locale, 
										userbundleResources,stdout, errorOutputs, verboseFlag,stdout);
								UserCommonUtils.processErrorOutput(errorOutputs,stdout,userbundleResources);
								if (!errorOutputs.getErrorList().isEmpty()) {
									retVal = 1;
								}
							}
						}
						
						
					}
					else{
						// Lines with the wrong number of parts are echoed in the message and make
						// the result 1 without stopping the loop.
						stdout.write(userbundleResources
								.getTString("usage.err.ChuserDefInvalid", new String[]{aDef}));
						stdout.flush();
						retVal= 1;
					}

				}
			} else if (options.argumentGiven("u")) {
				String description = null;
				String[] group_list = null;
				String values = "";

				String operation = "";
				// The -u path works on one user and applies -e, -r and -m in that order when
				// several are given.
				String username = options.argumentValue("u");

				// The user must be known to both services: known to the first but not resolved by
				// the USMS service gives 50 with one message, and unknown to the first gives 50
				// with another.
				if (authorizationService.getUserInfo(username) != null) {
					USMSAuthorizationService uaService = (USMSAuthorizationService) Activator
							.getAuthService();
					USMSUser checkUser = (USMSUser) uaService
							.getUserByName(username);
					if (checkUser == null) {
						stdout.write(userbundleResources
								.getTString("exec.err.UserNotFound",
										new String[] { username }));
						return 50;
					}
				}
				
				if (authorizationService.getUserInfo(username) == null) {
					stdout.write(userbundleResources.getTString(
							"exec.err.UserNameNotFound",
							new String[] { username }));
					return 50;
				}

				
				// At least one action option must accompany -u; -v or -u alone ends with 1 here.
				if ((!options.argumentGiven("e"))
						&& (!options.argumentGiven("r"))
						&& (!options.argumentGiven("m"))
						&& (!options.argumentGiven("A"))
						&& (!options.argumentGiven("p"))
						&& (!options.argumentGiven("d"))
						&& (!options.argumentGiven("g"))
						&& (!options.argumentGiven("R"))) {
					stdout.write(userbundleResources
							.getTString("usage.err.ActionNotChosen"));
					return 1;
				}
				
				
				if ((options.argumentGiven("e"))) {
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.finest("Inside -e option chuser:-----");
					}
					
						
						// The role extension is applied immediately through changeUserOrGroup with
						// the raw -e value.
						operation="extend";
						values=options.argumentValue("e");
						testFlag = true;
					UserCommonUtils.changeUserOrGroup(
									username, operation,
									values, false, locale,
									 userbundleResources, stdout, errorOutputs, verboseFlag,stdout);
				}
				
				if (options.argumentGiven("r")) {
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.finest("Inside -r option chuser:-----");
					}
					// The -r value is passed unfiltered; role existence and assignment are checked
					// only in validateOptions.
					operation="remove";
					values=options.argumentValue("r");
					
					testFlag = true;
					 UserCommonUtils.changeUserOrGroup(username, operation, values,
									false, locale, 
									userbundleResources, stdout, errorOutputs, verboseFlag,stdout);
				}
				
                
                if (options.argumentGiven("m")) {
					
					testFlag = true;
					// The -m value is passed as is; validateOptions is where it is limited to
					// lock, unlock and reset.
					operation="modify";
					values=options.argumentValue("m");
					
					 UserCommonUtils.changeUserOrGroup(username, operation, values,
									false, locale,
									userbundleResources, stdout, errorOutputs, verboseFlag,stdout);
				}
				// Prints what -e, -r and -m collected; the -u path does not turn these entries
				// into retVal, so its exit code comes only from the exceptions caught below.
				UserCommonUtils.processErrorOutput(errorOutputs,stdout,userbundleResources);
				
                
                // When checkReadonly is true, attributes and the description go through
                // changeUserOrGroup as "attribute" operations, and -p, -g and -R are only reported
                // as read-only; processErrorOutput has already run, so entries these calls add to
                // errorOutputs are not passed through it.
                if (UserCommonUtils.checkReadonly()) {
					
					if (options.argumentGiven("A")) {
						operation="attribute";
						values=options.argumentValue("A");
						 UserCommonUtils.changeUserOrGroup(username, operation, values,
										false, locale, 
										 userbundleResources, stdout, errorOutputs, verboseFlag,stdout);
						testFlag = true;
					}
                    if (options.argumentGiven("p")) {
                    	stdout.write(userbundleResources.getTString("msg.option.readonly", new String[]{"-p"}));
                    }
                    if (options.argumentGiven("g")) {
                    	stdout.write(userbundleResources.getTString("msg.option.readonly", new String[]{"-g"}));

                    }
                    if (options.argumentGiven("R")) {
                    	stdout.write(userbundleResources.getTString("msg.option.readonly", new String[]{"-R"}));

                    }
                    if (options.argumentGiven("d")) {
						testFlag = true;
                    	
                    	stdout.write(userbundleResources.getTString("d.option.deprecated", new String[]{"-d"}));
						// The deprecated -d value becomes a Description attribute, so -d x is sent
						// as "Description=x"; this call writes its messages to stderr.
						String keyVal = "Description="
								+ options.argumentValue("d");
						
						UserCommonUtils.changeUserOrGroup(username, "attribute", keyVal, false, locale,
								 userbundleResources, stderr, errorOutputs, verboseFlag,stdout);
					}
				}
				else{
					
					// Otherwise the changes are gathered as properties on a new user object and
					// written once by updateUser at the end, while lock changes and group and
					// password changes take effect immediately.
					INewUser user = new NewUSMSUser();

					IUserManagementService service = 
							UserManagementServiceRegistry
							.getInstance().getUserManagementService();
					IUserGroupManagementService userGroupService = 
							UserManagementServiceRegistry
							.getInstance().getUserGroupManagementService();
					// type stays null, so the !"LDAP:VMM".equals(type) test below always passes.
					String type = null;
					
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.finest("REGISTERY TYPE chuser :: ---- "
								+ " " + type);
					}
					
						// The system property must be set, because its value is lowercased here;
						// that lowercased name becomes the property key holding the login name.
						user.setProperty(System.getProperty(
								"com.ibm.lwi.rolemanager.ldap.names.loginName")
								.toLowerCase(), username);
					user.setProperty("UserName", username);
					// proxyType is copied from the stored user so the update carries it unchanged.
					user.setProperty("proxyType", service.getUser(username).getProperty("proxyType"));
						
						if (options.argumentGiven("A")) {
							// An unsupported OS type ends the whole command with 1 before any
							// attribute is applied and before updateUser runs.
							if ((CommonUtils.getOSType() != null)
									&& (!CommonUtils.getOSType().equals(
											"Linux"))
									&& (!CommonUtils.getOSType().equals(
											"Appliance"))) {
								if (LOGGER.isLoggable(Level.FINEST)) {
									LOGGER.finest("OS TYPE:----- "
											+ CommonUtils.getOSType());
								}
								stdout.write(userbundleResources
										.getTString("msg.windows.unsupport"));
								return 1;
							}

							String attributes = options.argumentValue("A");

							String[] attribute_list1 = CommonUtilities
									.parseDelimitedList(attributes );
							// Entries without '=' are skipped silently here. split("=") keeps only
							// the text up to a second '=', so "Description=a=b" sets the value
							// "a".
							for (String attr : attribute_list1) {
								if (attr.contains("=")) {
									String[] keyValue = attr.split("=");
									// The attribute name is looked up in the resource bundle, and
									// that localized key is what gets checked and set.
									String key = userbundleResources.getTString(keyValue[0]);
									if (LOGGER
											.isLoggable(Level.FINEST)) {
										LOGGER.finest("key***  "
												+ key);
										LOGGER.finest("keyValue[0]***  "
												+ keyValue[0]);
										LOGGER.finest("keyValue[1]***  "
												+ keyValue[1]);
									}
									
									// IsLocked is not stored as a property: true becomes a "lock"
									// and false an "unlock" modify operation, applied at once; any
									// other value is reported and skipped.
									if (keyValue[0]
											.equals("IsLocked")) {
										String islocked=null;
										if (keyValue[1]
												.equals("true")) {
											testFlag = true;
											operation="modify";
											islocked="lock";
										} else if (keyValue[1]
												.equals("false")) {
											testFlag = true;
											operation="modify";
											islocked="unlock";
										} else {
											stdout.write(userbundleResources
													.getTString(
															"usage.err.AttrDefInvalid",
															new String[] { attr }));
											continue;
										}
										UserCommonUtils.changeUserOrGroup(username, operation, islocked,
												false, locale, 
												 userbundleResources, 
												stdout, errorOutputs, verboseFlag,stdout);
									} else if ((key.contains("@")) || (key.contains(" "))
											) {
										stdout.write(userbundleResources
												.getTString(
														"usage.err.AttrDefInvalid",
														new String[] { keyValue[0] }));
									} else {
										// The two password dates are parsed with the bundle's date
										// pattern and set as Date values only when isFutureDate
										// accepts them; a past date or a parse failure prints the
										// value with an invalid-date message.
										if ((key.equals("passwordExpirationDate") || key
												.equals("passwordLastChanged"))
												&& (!"LDAP:VMM"
														.equals(type))) {
											try {
												DateFormat formatter = new SimpleDateFormat(
														userbundleResources
																.getTString("msg.format.date"));
												Date date = formatter
														.parse(keyValue[1]);
												
												boolean isFutureDt = UserCommonUtils.isFutureDate(date,
														userbundleResources,
														stdout);
												if (isFutureDt) {
													testFlag = true;
													user.setProperty(key,
															date);
												} else {
													stdout.write(keyValue[1]
															+ "  "
															+ userbundleResources
																	.getTString("msg.invalid.date"));
												}
											} catch (ParseException e) {
												stdout.write(keyValue[1]
														+ "  "
														+ userbundleResources
																.getTString("msg.invalid.date"));
											}
										} else if ((keyValue[0]
												.equals("TelephoneNumber"))
												|| (keyValue[0]
														.equals("Mobile"))
												|| (keyValue[0]
														.equals("Email"))
												|| (keyValue[0]
														.equals("HomePhone"))
												|| (keyValue[0]
														.equals("Pager"))) {
											stdout.write(userbundleResources
													.getTString(
															"exec.err.AttributeNotModifiable",
															new String[] { keyValue[0] }));
										} else {
											testFlag = true;
											// testFlag is set before the check, so a rejected
											// value still counts as an attempted change; only a
											// value accepted by checkAttributeValue is stored.
											boolean check = UserCommonUtils
													.checkAttributeValue(
															keyValue[0],
															keyValue[1],
															userbundleResources, 
															stdout);
											
											if (check) {
												user.setProperty(key,
														keyValue[1]);
											}
										}
									}
								}
							}
						}

						if (options.argumentGiven("p")) {

							// The password option follows the same OS rule as -A and returns 1
							// before any property is written.
							if ((CommonUtils.getOSType() != null)
									&& (!CommonUtils.getOSType().equals(
											"Linux"))
									&& (!CommonUtils.getOSType().equals(
											"Appliance"))) {
								if (LOGGER.isLoggable(Level.FINER)) {
									LOGGER.finest("OS TYPE:----- "
											+ CommonUtils.getOSType());
								}
								stdout.write(userbundleResources
										.getTString("msg.windows.unsupport"));
								return 1;
							} 
							String newPwd = options.argumentValue("p");
							testFlag = true;
							if (LOGGER.isLoggable(Level.FINEST)) {
								LOGGER
										.finest("ChuserCLIUtils:----chuser  "
												+ stdin);
							}
							// The stored password bytes become the old-password argument,
							// converted with the platform default charset; when no password is
							// stored, null is passed as the old password.
							byte[] oldPwd = service
									.getPassword(username);

							char[] opwd = null;
							if (oldPwd != null) {
								opwd = new String(oldPwd).toCharArray();
							}

							if (service != null) {
								// Refusals such as a policy violation or a wrong old password
								// arrive as UserManagementServiceException and are mapped in the
								// catch below.
								service.changePassword(username, opwd,
										newPwd.toCharArray());
							}
						}

						if (options.argumentGiven("g")) {
							if ((CommonUtils.getOSType() != null)
									&& (!CommonUtils.getOSType().equals(
											"Linux"))
									&& (!CommonUtils.getOSType().equals(
											"Appliance"))) {
								if (LOGGER.isLoggable(Level.FINEST)) {
									LOGGER.finest("OS TYPE:----- "
											+ CommonUtils.getOSType());
								}
								stdout.write(userbundleResources
										.getTString("msg.windows.unsupport"));
								return 1;
							}
							String groups = options.argumentValue("g");
							group_list = CommonUtilities
									.parseDelimitedList(groups);
							// Each known group gets the user at once; unknown groups are reported
							// but do not stop the others.
							for (String group : group_list) {
								if (LOGGER.isLoggable(Level.FINEST)) {
									LOGGER.finest("User is Unlocking "
											+ group);
								}
								if (authorizationService
										.getGroupInfo(group) == null) {
									stdout.write(userbundleResources
											.getTString(
													"exec.err.UserGroupNameNotFound",
													new String[] { group }));
								} else {
									testFlag = true;
									userGroupService
									.addUsertoUserGroup(
											username, group);
								}
							}
						}

						if (options.argumentGiven("R")) {
							if ((CommonUtils.getOSType() != null)
									&& (!CommonUtils.getOSType().equals(
											"Linux"))
									&& (!CommonUtils.getOSType().equals(
											"Appliance"))) {
								if (LOGGER.isLoggable(Level.FINEST)) {
									LOGGER.finest("OS TYPE:----- "
											+ CommonUtils.getOSType());
								}
								stdout.write(userbundleResources
										.getTString("msg.windows.unsupport"));
								return 1;
							}
							String groups = options.argumentValue("R");
							group_list = CommonUtilities
									.parseDelimitedList(groups);
							// Removal is applied group by group in the same way as addition.
							for (String group : group_list) {
								if (LOGGER.isLoggable(Level.FINEST)) {
									LOGGER
											.finest("User is removing from group "
													+ group);
								}
								if (authorizationService
										.getGroupInfo(group) == null) {
									stdout.write(userbundleResources
											.getTString(
													"exec.err.UserGroupNameNotFound",
													new String[] { group }));
								} else {
									testFlag = true;
									userGroupService
											.removeUserFromUserGroup(
													username, group);
								}
							}
							
							// A user left without any group is put back into the default group
							IUser usr = authService.getUserByName(username);
							List<IUserGroup> assignedGrps = usr
									.getGroupMembership();
							// A null membership list is left alone; only an empty one triggers the
							// re-add.
							if ((assignedGrps != null)
									&& (assignedGrps.size() == 0)) {
								userGroupService.addUsertoUserGroup(
										username, "smuser");
							}

						}

						if (options.argumentGiven("d")) {
							testFlag = true;
							
							stdout.write(userbundleResources.getTString("d.option.deprecated", new String[]{"-d"}));
							
							String desc = options.argumentValue("d");
							// The description is stored under the lowercase key "description".
							user.setProperty("description", desc);
						}
						
						// updateUser runs whenever this branch ends normally, even when only -g,
						// -R or -p were given, sending just the login name, UserName and proxyType
						// properties.
						if (service != null) {
							service.updateUser(user);
						}
					}
				}
				
		} catch (CLIInvalidArgumentException e) {
			// Same mapping as in defaultPreProcess: a bad argument ends with 1.
			stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
					new String[]{e.getInvalidArg().toString()}));
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, "defaultProcess", 
						1
						);
			}
			return 1;

		} catch (CLINoValueGivenToOptionException e) {
			stderr.write(commonResources.getTString(
					"usage.err.NoValueGivenToOption", new String[]{e.getInvalidArg().toString()}));
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, "defaultProcess", 1);
			}
			return 1;

		} catch (CLIOptionNotSpecifiedInArgvException e) {
			stderr.write(commonResources.getTString("exec.err.GenFailure"));
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, "defaultProcess", 
						121
						);
			}
			return 
			121;

		} catch (CLIOptionNotInUsageException e) {
			stderr.write(commonResources.getTString("exec.err.GenFailure"));
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, "defaultProcess", 
						122
						);
			}
			return 
			122;

		} catch (UserManagementServiceException e) {
			String msgId = e.getMessageID();
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, "defaultProcess",
						"UserManagementServiceException: ", e);
			}
			if (msgId.equals("USER_UPDATION_FAILURE_LDAP")) {
				stderr.write(e.getLocalizedMessage());
				retVal = 1;

			} else if (msgId.equals("USER_UPDATION_FAILURE_OS")) {
				stderr.write(e.getLocalizedMessage());
				retVal = 1;

			} else if (msgId.equals("PASSWD_NOT_PER_POLICY")) {
				retVal = 1;
				stderr.write(userbundleResources
						.getTString("usage.err.passwdNotSatisfyPolicy"));

			} else if (msgId.equals("WRONG_PASS")) {
				retVal = 1;
				stderr.write(userbundleResources
						.getTString("msg.chuserpwd.oldpassvalidation"));

			} else if (msgId.equals("USER_CHPWD_FAILURE")) {
				e.getLocalizedMessage();
				retVal = 1;

			} else {
				e.getLocalizedMessage();
				retVal = 1;
			}
			
		} catch (ResourceCollectionException e) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, "defaultProcess",
						"ResourceCollectionException: ", e);
			}
			retVal = 1;
		}
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, "defaultProcess", Integer.valueOf(retVal));
		}

		// A zero result prints the completed message only if some change was attempted; any other
		// result prints the failed message on stderr.
		if (retVal == 0) {
			if (testFlag) {
				stdout.write(userbundleResources.getTString("msg.chuser.complete"));
			}

		} else {
			stderr.write(userbundleResources.getTString("msg.chuser.failed"));
		}
		
		return retVal;
	}

	/**
	 * Third stage; it only traces entry and always returns 0.
	 */
	public static int defaultPostProcess(Locale locale, List<String> option,
			String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
			Reader stdin){
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, "defaultPostProcess");

		return 0;
	}

	/**
	 * Builds the full help text from bundle entries, in the order header, options, attribute list,
	 * trailer, with the product name inserted into the header and trailer.
	 */
	public static String chuserManPage(Locale locale, ResourceBundleLoader commonResources,
			ResourceBundleLoader userbundleResources) {
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);
		StringBuffer sb = null;
		// The header chosen depends on whether the OS type is "Appliance".
		if (CommonUtils.getOSType().equals("Appliance"))
			sb = new StringBuffer(userbundleResources
					.getTString("manpage.chuser.header", new String[]{dirStdName}));
		else
			sb = new StringBuffer(
					userbundleResources
					.getTString("manpage.chuser.header.bd", new String[]{dirStdName}));

		sb.append(commonResources.getTString("manpage.option.?"));

		sb.append(userbundleResources.getTString("manpage.option.attrib.chuser"));
		// The attribute list comes from the editable user properties and is printed one per line
		// after the -A description.
		List<Property> editablePropList = UserCommonUtils.getEditableProperties(locale, false);

		for (Property property : editablePropList) {
			// The contact attributes Email, TelephoneNumber, Mobile, HomePhone and Pager are
			// listed only when checkReadonly is true; every other editable property is always
			// listed.
			if ((UserCommonUtils.checkReadonly())
					|| ((!property.getName().equals("Email"))
							&& (!property.getName().equals("TelephoneNumber"))
							&& (!property.getName().equals("Mobile"))
							&& (!property.getName().equals("HomePhone")) && (!property
							.getName().equals("Pager")))) {
				String desc = property.getDescription();
				// IsLocked takes its description from the engine NLS bundle instead of the
				// property's own description.
				if (property.getName().equals("IsLocked")) {
					MultiLocaleBundle engineNlsBundle = MultiLocaleBundle
							.getSharedBundle("com.tivoli.twg.engine.EngineNLS");
					desc = engineNlsBundle.getString(locale,
							"ConsoleLogonFailureUserLockedOut");
				}
				sb.append("              " + property.getName() + ": " + desc
						+ "\n");
			}
		}

		sb.append(userbundleResources
				.getTString("manpage.option.extend.chuser"));
		// The group add and remove options are documented only when the OS type is "Appliance".
		if (CommonUtils.getOSType().equals("Appliance")) {
			sb.append(userbundleResources
					.getTString("manpage.option.extendGroup.chuser"));
			sb.append(userbundleResources
					.getTString("manpage.option.removeGroup.chuser"));
		}
		sb.append(userbundleResources.getTString("manpage.option.file.chuser"));

		sb.append(commonResources.getTString("manpage.option.h"));

		sb.append(commonResources.getTString("manpage.option.help"));

		sb.append(userbundleResources.getTString("manpage.option.modify.chuser"));

		// The password option is documented only when the OS type is "Appliance".
		if (CommonUtils.getOSType().equals("Appliance")) {
			sb.append(userbundleResources
					.getTString("manpage.option.password.chuser.app"));
		}
		sb.append(userbundleResources.getTString("manpage.option.remove.chuser"));

		sb.append(userbundleResources.getTString("manpage.option.username.chuser"));

		sb.append(commonResources.getTString("manpage.option.verbose"));

		sb.append(userbundleResources.getTString("manpage.chuser.trailer",
				new String[]{dirStdName}));

		return sb.toString();
	}
	
	
	/**
	 * Checks the requested changes without applying them and returns 0, 1, or an early code: 50
	 * unknown user, 52 role problem, 51 unknown group, 27 policy range. The parameter named stdout
	 * is the stream defaultPreProcess passes, which is stderr.
	 */
	private static int validateOptions(Locale locale, List<String> option, PrintWriter stdout)
			throws CLIOptionNotInUsageException,
			CLIOptionNotSpecifiedInArgvException,
			CLIInvalidArgumentException, CLINoValueGivenToOptionException,
			IOException, ResourceCollectionException {
		// valid only moves from true to false: each "&= false" records a failure while checking
		// continues, and the "&= true" lines leave it unchanged; a false value becomes 1 at the
		// end.
		boolean valid = true;
		
		String[] group_list = null;
		String values = "";
		String operation = "";
		CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
		String[] user_input_list = option.toArray(new String[option
				.size()]);
		user_input_list = options.parseCommandLine(user_input_list);
		ResourceBundleLoader commonResources = UserCommonUtils
				.getCommonResources(locale, stdout);
		ResourceBundleLoader userbundleResources = UserCommonUtils
				.getUserResources(locale, stdout);
		IAuthorizationService authService = CommonUtilities
				.getAuthService();
		com.ibm.lwi.security.interfaces.IAuthorizationService authorizationService = 
				Activator.getLWIAuthorizationService();

		CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();

		// Nothing is checked unless an action option is present, so -u alone or -f alone returns 0
		// here; for -u alone, defaultProcess then reports that no action was chosen.
		if ((options.argumentGiven("e"))
				|| (options.argumentGiven("r"))
				|| (options.argumentGiven("m"))
				|| (options.argumentGiven("A"))
				|| (options.argumentGiven("p"))
				|| (options.argumentGiven("d"))
				|| (options.argumentGiven("g"))
				|| (options.argumentGiven("R"))) {
			// With -f, username stays null and is passed to getUserByName as is.
			String username = null;
			if (options.argumentGiven("u")) {
			username = options.argumentValue("u");
				if (authorizationService
						.getUserInfo(username) == null) {
					stdout.write(userbundleResources.getTString(
							"exec.err.UserNameNotFound",
							new String[] { username }));
					valid &= false;
					return 50;
				}
			}
			IUser usr = authService.getUserByName(username);
			if (options.argumentGiven("e")) {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.finest("Inside -e option chuser:-----");
				}
					operation="extend";
					values=options.argumentValue("e");
					String[] inputRolesArray = CommonUtilities
							.parseDelimitedList(values);
						// The role list for -e is judged by validatrRoleOption; a false result
						// ends with 52 at once.
						valid &= UserCommonUtils.validatrRoleOption(locale,errorOutputs,userbundleResources, stdout,values);
						if (!valid) {
							valid&=false;
							return 52;
						}
						valid &= true;
				
			}
			if (options.argumentGiven("r")) {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.finest("Inside -r option chuser:-----");
				}
				operation="remove";
				values=options.argumentValue("r");
				String[] inputRolesArray = CommonUtilities
						.parseDelimitedList(values);
						
		            String rolesStr = null;
					usr = authService.getUserByName(username);
					IRole[] assignetRols = usr.getAssignedRoles();
					if (assignetRols.length > 0) {
						LOGGER.finest("assignetRols1 ###"+assignetRols[0].getName());
					}
					
					// Each role named in -r must not be GroupRead, must exist and must already be
					// assigned to the user; the first role failing any of these ends with 52. With
					// Admin assigned, "-r Admin,Viewer" passes Admin and then stops on Viewer if
					// it exists but is not assigned.
					for (String role : inputRolesArray) {
						if (LOGGER.isLoggable(Level.FINEST)) {
							LOGGER.finest("Role is removing from user "
									+ role);
						}
						if(role.equals("GroupRead")){
							stdout.write(userbundleResources.getTString(
									"exec.err.RoleNotRemovable",
									new String[] { role }));	
							valid &= false;
							return 52;
						}
						IRole irole =  authService.getRoleByName(role);
						if (irole == null) {
							stdout.write(userbundleResources.getTString(
									"exec.err.RoleNameNotFound",
									new String[] { role }));
							valid &= false;
							return 52;
						} 
						boolean check=false;
							
							// Assignment is decided by comparing role names, not the role objects.
							for(int i =0 ; i<assignetRols.length; i++){
								LOGGER.finest("assignetRols ###"+assignetRols[i].getName());
								if(assignetRols[i].getName().equals(irole.getName())){
									check=true;
								}
							}
							if(!check){
								valid &= false;
								stdout.write(userbundleResources.getTString("exec.err.RoleNotAssigned",
										new String[] { role }));	
								return 52;
							} else{
								valid &= true;
							}
							
							
							
						}
					
			}
			if (options.argumentGiven("m")) {
				operation="modify";
				values=options.argumentValue("m");
				// -m accepts exactly lock, unlock or reset; anything else is reported, and
				// checking goes on with the result marked as failed.
				if((!values.equals("lock"))&&(!values.equals("unlock"))&&(!values.equals("reset"))){
					stdout.write(values+" " +userbundleResources.getTString("usage.err.InvalModOpt")+"\n");
					valid &= false;
				}
			}
			// When checkReadonly is true, only -A is checked against the attributes themselves;
			// -p, -g and -R are always marked as failures there, with a message that depends on
			// the OS type.
			if (UserCommonUtils.checkReadonly()) {
					if (options.argumentGiven("A")) {
						 operation="attribute";
						 values=options.argumentValue("A");
						 boolean check=true;

                           String[] attribute_list1 = CommonUtilities
											.parseDelimitedList(values);

							for (int i = 0; i < attribute_list1.length; i++) {
								String keyValue = attribute_list1[i];

								// StringTokenizer skips empty tokens, so "Key=" and "=v" give one
								// token and "a=b=c" gives three, and all of them are reported as
								// invalid.
								StringTokenizer strtok = new StringTokenizer(
										keyValue, "=");

								if (strtok.countTokens() != 2) {
									stdout.write(userbundleResources
											.getTString(
													"usage.err.AttrDefInvalid",
													new String[] { keyValue }));
									check = false;
								}
							}
							// Attribute values go to checkReadonlyAttributes only when every entry
							// is well formed.
							if(check){
								boolean keyVal=UserCommonUtils.checkReadonlyAttributes(attribute_list1, userbundleResources, 
										stdout,username,locale);
								if(!keyVal){
									
									valid &= false;
								}
							} else{
								valid &= false;
							}
					}
                    if((CommonUtils.getOSType() != null) && (CommonUtils.getOSType().equals("Appliance"))){
						LOGGER.finest("OS TYPE:----- "
										+ CommonUtils.getOSType());
						 if (options.argumentGiven("p")) {
                        	 valid &= false;
                        	 stdout.write("-p   "+userbundleResources.getTString("msg.option.readonly")+"\n");
	                    }
	                    if (options.argumentGiven("g")) {
	                    	valid &= false;
	                    	stdout.write("-g   "+userbundleResources.getTString("msg.option.readonly")+"\n");
	                    }
	                    if (options.argumentGiven("R")) {
	                    	valid &= false;
	                    	stdout.write("-R   "+userbundleResources.getTString("msg.option.readonly")+"\n");
	                    }
                    } else{
                    	 if (options.argumentGiven("p")) {
                        	 valid &= false;
                        	 stdout.write(commonResources.getTString("usage.err.InvalidCmdOpt",new String[]{"-p"})+"\n");
	                    }
	                    if (options.argumentGiven("g")) {
	                    	valid &= false;
	                    	stdout.write(commonResources.getTString("usage.err.InvalidCmdOpt",new String[]{"-g"})+"\n");

	                    }
	                    if (options.argumentGiven("R")) {
	                    	valid &= false;
	                    	stdout.write(commonResources.getTString("usage.err.InvalidCmdOpt",new String[]{"-R"})+"\n");

	                    }
                    }
			}

			else{
			String type=null;
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest("REGISTERY TYPE chuser :: ---- "+ " " + type);
			}

	

						// The OS check here marks failure but keeps validating the entries, so
						// every bad attribute is reported in the same run.
						if (options.argumentGiven("A")) {
							if ((CommonUtils.getOSType() != null)
									&& (!CommonUtils.getOSType().equals(
											"Linux"))
									&& (!CommonUtils.getOSType().equals(
											"Appliance"))) {
								if (LOGGER.isLoggable(Level.FINEST)) {
									LOGGER.finest("OS TYPE:----- "
											+ CommonUtils.getOSType());
								}
								stdout.write(userbundleResources
										.getTString("msg.windows.unsupport")+"\n");
								valid &=false;
							}

							String attributes = options.argumentValue("A");

							String[] attribute_list1 = CommonUtilities
									.parseDelimitedList(attributes);
							for (String attr : attribute_list1) {
								if (!attr.contains("=")) {
									valid &= false;
									stdout.write(userbundleResources
													.getTString("usage.err.AttrDefInvalid",
															new String[] { attr })+"\n");
								}
								else if (attr.contains("=")) {
									String[] keyValue = attr.split("=");
									// Exactly one '=' with text on both sides is required:
									// "Shell=" splits into one part and "a=b=c" into three, and
									// both are rejected.
									if (keyValue.length != 2) {
										stdout.write(userbundleResources
												.getTString(
														"usage.err.AttrDefInvalid",
														new String[] { attr })+"\n");
										valid &= false;
									} else {
										String key = userbundleResources
												.getTString(keyValue[0]);
										if (LOGGER.isLoggable(Level.FINEST)) {
											LOGGER.finest("key***  " + key);
											LOGGER.finest("keyValue[0]***  "
													+ keyValue[0]);
											LOGGER.finest("keyValue[1]***  "
													+ keyValue[1]);
										}

										// IsLocked accepts only the strings true and false.
										if ((keyValue[0]
												.equals("IsLocked"))
												&& (keyValue[0]
														.equals("IsLocked"))) {
											if (keyValue[1]
													.equals("true")) {
												valid &= true;
											} else if (keyValue[1]
													.equals("false")) {
												valid &= true;
											} else {
												stdout.write(userbundleResources
														.getTString(
																"usage.err.AttrDefInvalid",
																new String[] { attr }));
												valid &= false;
											}
										} else if ((key.contains("@")) || (key.contains(" "))
												) {
											stdout.write(userbundleResources
													.getTString(
															"usage.err.AttrDefInvalid",
															new String[] { keyValue[0] }));
											valid &= false;
										} else {
											if ((key.equals("passwordExpirationDate") || key
													.equals("passwordLastChanged"))
													&& (!"LDAP:VMM"
															.equals(type))) {
												try {
													DateFormat formatter = new SimpleDateFormat(
															userbundleResources
																	.getTString("msg.format.date"));
													// Non-lenient parsing rejects out-of-range fields
													// such as month 13 instead of rolling them into a
													// later date.
													formatter.setLenient(false);
													Date date = formatter
															.parse(keyValue[1]);
													boolean isFutureDt = UserCommonUtils
															.isFutureDate(
																	date,
																	userbundleResources, 
																	stdout);
													if (isFutureDt) {
														// A future password date still fails when the OS
														// type is set and is not "Appliance", so with a
														// known OS type only an "Appliance" system accepts
														// it.
														if (
																(CommonUtils.getOSType() != null)
																		&& (!CommonUtils.getOSType().equals(
																				"Appliance"))) {
															if (LOGGER.isLoggable(Level.FINEST)) {
																LOGGER.finest("OS TYPE:----- "
																		+ CommonUtils.getOSType());
															}
															stdout.write(userbundleResources
																	.getTString("usage.err.AttrDefInvalid",
																			new String[] { keyValue[0] }));
															valid &= false;
														}
														valid&=true;
													} else {
														stdout.write(keyValue[1]
																+ "  "
																+ userbundleResources
																		.getTString("msg.invalid.date")+"\n");
														valid &=false;
													}
												} catch (ParseException e) {
													stdout.write(keyValue[1]
															+ "  "
															+ userbundleResources
																	.getTString("msg.invalid.date")+"\n");
													valid &=false;
												}
											} else {
												if ((keyValue[0]
														.equals("Shell"))) {
													if (LOGGER.isLoggable(Level.FINEST)) {
														LOGGER.finest("validation in user  object property "+keyValue[0]+"  Value "+keyValue[1] );
													}
													// validateHomeShellDir returning true means the path
													// is rejected for Shell and, below, for
													// HomeDirectory.
													boolean isPathEmpty = UserCommonUtils
															.validateHomeShellDir(keyValue[1],userbundleResources);
													if(isPathEmpty){
														stdout.write(userbundleResources
																.getTString("exec.err.invalid.HomeDirectory.Shell",
																		new String[] { keyValue[0] })+"\n");
														valid &=false;
													}
												}
												if ((keyValue[0]
														.equals("HomeDirectory"))) {
													if (LOGGER.isLoggable(Level.FINEST)) {
														LOGGER.finest("validation in user  object property "+keyValue[0]+"  Value "+keyValue[1] );
													}
													boolean isPathEmpty = UserCommonUtils
															.validateHomeShellDir(keyValue[1],userbundleResources);
													if(isPathEmpty){
														stdout.write(userbundleResources
																.getTString("exec.err.invalid.HomeDirectory.Shell",
																		new String[] { keyValue[0] })+"\n");
														valid &=false;
													}
												}
												// These contact attributes are always refused on
												// this path, mirroring defaultProcess.
												if ((keyValue[0]
														.equals("TelephoneNumber"))
														|| (keyValue[0]
																.equals("Mobile"))
														|| (keyValue[0]
																.equals("Email"))
														|| (keyValue[0]
																.equals("HomePhone"))
														|| (keyValue[0]
																.equals("Pager"))) {
													attributes = attributes
															+ keyValue[0] + ",";
													valid &=false;
													stdout.write(userbundleResources
															.getTString(
																	"exec.err.AttributeNotModifiable",
																	new String[] { keyValue[0] })+"\n");
												} else {
													// The value check runs first, but its result is
													// applied only after the policy range check, which
													// can return 27 before it.
													boolean check = UserCommonUtils
															.checkAttributeValue(
																	keyValue[0],
																	keyValue[1],
																	userbundleResources, 
																	stdout);
													// The policy range applies only while the enterprise
													// password rule is enabled.
													if (PasswordPolicyService.getInstance().getEnterprisePasswordRule().isEnabled()) {
														int exp_daysfrm_policy = PasswordPolicyService.getInstance().getEnterprisePasswordRule().getExipirationDays();
														try {
														// MustChangePasswordAfter must lie from 1 to the
														// policy's expiration days: with 90 days, 120 and 0
														// both return 27, while a non-number such as "abc"
														// only marks failure and ends as 1.
														if (keyValue[0].equals("MustChangePasswordAfter") && 
																( Integer.parseInt(keyValue[1]) > exp_daysfrm_policy || Integer.parseInt(keyValue[1]) < 1 )) {
															if (LOGGER.isLoggable(Level.FINEST)) {
																LOGGER.finest("Value of the attribute MustChangePasswordAfter dose not adhere to the password policy.");
															}
															stdout.write(userbundleResources
																	.getTString("usage.err.invalidRange",
																			new String[] { keyValue[0],String.valueOf(exp_daysfrm_policy) })+"\n");
															valid &=false;
															return 27;
														}
														} catch (NumberFormatException e) {
															valid &=false;
														}
													}
																	
													if(check){
													valid &= true;
													}
													else{
														valid &= false;
													}
												}
											}
										}
									}
								}
							}
						}

						// The password option is checked only against the OS type here.
						if ((options.argumentGiven("p"))) {

							if ((CommonUtils.getOSType() != null)
									&& (!CommonUtils.getOSType().equals(
											"Linux"))
									&& (!CommonUtils.getOSType().equals(
											"Appliance"))) {
								if (LOGGER.isLoggable(Level.FINER)) {
									LOGGER.finest("OS TYPE:----- "
											+ CommonUtils.getOSType());
								}
								stdout.write(userbundleResources
										.getTString("msg.windows.unsupport")+"\n");
								valid &=false;
							}
							
						}

						if (options.argumentGiven("g")) {
							if ((CommonUtils.getOSType() != null)
									&& (!CommonUtils.getOSType().equals(
											"Linux"))
									&& (!CommonUtils.getOSType().equals(
											"Appliance"))) {
								if (LOGGER.isLoggable(Level.FINEST)) {
									LOGGER.finest("OS TYPE:----- "
											+ CommonUtils.getOSType());
								}
								stdout.write(userbundleResources
										.getTString("msg.windows.unsupport")+"\n");
								valid &=false;
							}
							String groups = options.argumentValue("g");
							group_list = CommonUtilities
									.parseDelimitedList(groups);
							// Each group for -g must exist; the first unknown one ends with 51,
							// while an unsupported OS only marks failure.
							for (String group : group_list) {
								if (LOGGER.isLoggable(Level.FINEST)) {
									LOGGER.finest("User is Unlocking "
											+ group);
								}
								if (authorizationService
										.getGroupInfo(group) == null) {
									stdout.write(userbundleResources
											.getTString(
													"exec.err.UserGroupNameNotFound",
													new String[] { group }));
									valid&=false;
									return 51;
								} else {
									valid&=true;
								}
							}
							
						}

						if (options.argumentGiven("R")) {
							if ((CommonUtils.getOSType() != null)
									&& (!CommonUtils.getOSType().equals(
											"Linux"))
									&& (!CommonUtils.getOSType().equals(
											"Appliance"))) {
								if (LOGGER.isLoggable(Level.FINEST)) {
									LOGGER.finest("OS TYPE:----- "
											+ CommonUtils.getOSType());
								}
								stdout.write(userbundleResources
										.getTString("msg.windows.unsupport")+"\n");
								valid &=false;
							}
							String groups = options.argumentValue("R");
							group_list = CommonUtilities
									.parseDelimitedList(groups);
							 // The user's memberships are read once, and every group named in -R
							 // must exist (51 otherwise) and appear among them by name; a group
							 // the user is not in is reported and marks failure without stopping.
							 List<IUserGroup> assignedGrps = usr
									.getGroupMembership();
							for (String group : group_list) {
								if (LOGGER.isLoggable(Level.FINEST)) {
									LOGGER
											.finest("User is removing from group "
													+ group);
								}
								if (authorizationService
										.getGroupInfo(group) == null) {
									valid&=false;
									stdout.write(userbundleResources
											.getTString(
													"exec.err.UserGroupNameNotFound",
													new String[] { group }));
									return 51;
								} else {
									
									boolean check =false;
									
										for(int i =0 ; i<assignedGrps.size(); i++){
											IUserGroup  iUserGrp =	assignedGrps.get(i);
											LOGGER.finest("assignetGroup ###"+iUserGrp.getName());
											if(iUserGrp.getName().equals(group)){
												check=true;
											}
											

										}
										if(check){
											valid&=true;
										}
										else{
											valid&=false;
											stdout.write(group+"  "+userbundleResources.getTString("invalid.user.argument"));
									}
								}
							}
							
						}
					}
					
				
			}
			
		
		// Logged at FINEST without a level guard, unlike most trace calls in this class.
		LOGGER.finest("value of method " + valid);
		// Any failure recorded along the way becomes 1; early codes have already returned.
		if (!valid) {
			return 1;
		}
		return 0; 

	}

}
