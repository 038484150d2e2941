package com.ibm.director.security.usermgmt.cli;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.director.security.usermgmt.cli.utils.UserCommonUtils;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.Copyright;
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
import com.ibm.usmi.services.cli.ICLI;
import com.ibm.usmi.services.security.IAuthorizationService;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserSession;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2011, 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class UserCommands implements ICLI {
	
	private static final String CLASS_NAME =
			UserCommands.class.getName();
		private static final String PACKAGE_NAME =
			UserCommands.class.getPackage().getName();
		
		private static final Logger LOGGER =
			Logger.getLogger(PACKAGE_NAME);
		
		private static final Object PROPID_ELEMENT_TYPE = "ElementType";
		private static final Object PROPID_GUID = "Guid";
		private static final Object PROPID_OID = "OID";
		
		private static final String IS_ACTIVE = "IsActive";
		private static final String IS_LOCKED = "IsLocked";
		private static final String ACTIVE_SESSIONS = "ActiveSessions";
		private static final String PERMISSIONS = "Permissions";
		private static final String ASSIGNED_ROLES = "AssignedRoles";
		private static final String IMPLIED_ROLES = "ImpliedRoles";
		
		private static final String GROUP_MEMBERSHIP = "GroupMembership";
		private static final String MEMBERS = "Members";
		
		private static final String HEX_VAL = "0x";
		
		private static final int RC_ATR_INVALID = 27;
		
		private static final int RC_USER_NOTFOUND = 50;
		private static final int RC_USERGROUP_NOTFOUND = 51;
		private static final int RC_ROLE_NOTFOUND = 52;
		private static final int RC_ROLE_NOT_UNIQUE = 53;
		private static final int RC_PERM_NOTFOUND = 54;
		private static final int RC_PERM_NOTMEMBER = 55;
		private static final int RC_ATTRIB_NOT_WRITABLE = 60;
		
		
		private static final int RC_USER_NOT_ACTIVE = 70;
		private static final int RC_SESSION_NOT_FOUND = 71;
		
		private static final String CLI_EXT_POINT = "com.ibm.director.security.CLIExtension";
		
		private static final String[] USAGE_END_SESSION = {
			"h|?", "help", "f|file=", "u|users=", "w|where=", "s|session=",
		};
		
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

		private static final String[] USAGE_LSPERM = {
			"A|attribute=", "d|delimiter=", "f|file=", "h|?", "help", "I|id",
			"l|long", "s|sort", "p|permissions=", "v|verbose", "c|category=",
			"u|user=",
		};
		
		private static final String[] USAGE_AUTHUSERGP = {
			"h|?", "help", "f|file=", "U|usergroup=", "v|verbose",
		};
		
		private ResourceBundleLoader commonResources;
		private ResourceBundleLoader userbundleResources;
		
		private static final String OS_NAME = System.getProperty("os.name").toUpperCase();

		public static final String ALL_PERMISSIONS = "AllPermission";
	
		public int endSession(Locale locale, String[] args, String[] fileBuffers, Writer out,
				Writer err, Reader stdin) throws Exception {
			
			final String methodName = "endSession";
			LOGGER.entering(CLASS_NAME, methodName);
			
			PrintWriter client_stdout = new PrintWriter(out);
			PrintWriter client_stderr = new PrintWriter(err);
			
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
			boolean verboseFlag = true;

			CLIGetOpts options = new CLIGetOpts(USAGE_END_SESSION);
			
			String arg[] = options.parseCommandLine(args);
			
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
			
			IUser[] allUsersandUserGroups= authService.getAllUsersAndGroups(true);
			List<IUser> allUsers = new ArrayList<IUser>();
			for(int i=0;i<allUsersandUserGroups.length;i++){
				String resourceType= allUsersandUserGroups[i].getResourceType();
				if (resourceType.equals("User")){
					allUsers.add( allUsersandUserGroups[i]);
				}
			}
			
			IUser[] allUsersArray = new IUser[allUsers.size()];
			allUsersArray = allUsers.toArray(allUsersArray);
			
			List<IUser> users = getTargetedUsers(allUsersArray, options, arg, fileBuffers, locale, errorOutputs);
			
			
			if (users == null || users.isEmpty()) {
				retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr, verboseFlag, commonResources, locale);
				//handle user specific error codes here.
				retVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
				return retVal;
			}
			
			String targetSession = null;
			
			if (options.argumentGiven("s")) {
				targetSession = options.argumentValue("s");
			}
			
			retVal = 0;
			String currentSessionId = ThreadContextService.getCurrent().getSessionId();
			
			for (IUser user : users) {

				IUserSession[] sessions = user.getUserSessions();

				if (sessions == null || sessions.length <= 0) {
					errorOutputs.addError(RC_USER_NOT_ACTIVE, user.getName());
					
					retVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
				} else {
					boolean sessionEnded = false;

					for (IUserSession session : sessions) {
						
						try {
							// The caller's own session is never ended.
							if (!currentSessionId.equals(session.getId())) {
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
							LOGGER.logp(Level.SEVERE, CLASS_NAME, methodName, "Error occured while ending the session",t);
							int currentLineNumber = Thread.currentThread()
									.getStackTrace()[2].getLineNumber();
							if (currentLineNumber <= 0) {
								currentLineNumber = 100;
							}
							FfdcLogger.log(t, this, currentLineNumber);
						}

					}

					if (targetSession != null && !sessionEnded) {
						errorOutputs.addError(RC_SESSION_NOT_FOUND, targetSession);
						retVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
					}
				}
			}
			return retVal;
		}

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

			try {
				CLIGetOpts options = new CLIGetOpts(USAGE_LSROLE);
				String arg[] = options.parseCommandLine(args);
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

				String delim = ", ";
				if (options.argumentGiven("d|delimiter")) {
					delim = options.argumentValue("d|delimiter");
					
				}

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

				if (verboseFlag) {
					if (options.argumentGiven("l") && options.argumentGiven("d")) {
						/* Warning */
						client_stderr.write(commonResources
								.getTString("exec.warn.LongNoDelim"));
						client_stderr.flush();
					}
				}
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

				boolean processWhere = true;
				boolean processAll = true;
				List<IRole> roles = getTargetedRoles(options, arg, fileBuffers,
						processAll, processWhere, locale, client_stderr,
						errorOutputs);
				if (roles == null) {
					retVal = CommonUtilities.processPkgOutputCodes(errorOutputs,
							client_stdout, client_stderr, verboseFlag,
							commonResources, locale);
					// Handle user specific error codes here.
					retVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
					return retVal;
				}
				String delim1 = ", ";
				String longline = "";
				CLIComparators.AttributeValueComparator[] attrStrings = new CLIComparators.AttributeValueComparator[roles
						.size()];
				StringBuffer line = new StringBuffer();
				for (int i = 0; i < roles.size(); i++) {
					
					
					
					IRole role = roles.get(i);

					if (role != null) {
						String roleName = role.getName();
						line.append(roleName);
						if (options.argumentGiven("o")) {
							long longOID = role.getObjectID();
							line.append(delim1 +HEX_VAL+Long.toHexString(longOID));	/*Setting OID in Hex format to the return buffer*/
						}
						if (options.argumentGiven("p")) {
							long longOID = role.getObjectID();
							line = new StringBuffer(HEX_VAL+Long.toHexString(longOID)); /*Setting OID in Hex format*/
						}

						if (options.argumentGiven("l")) {

							line.append(":" + "\n");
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
								line.delete(0, line.length());
								continue;
							} else {
								line.append(": ");

								for (int j = 0; j < values.length; j++) {
									line.append(values[j]);
									if (j != values.length - 1) {
										line.append(delim);
									}
								}
							}
						}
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
						line.delete(0, line.length());
					}
				}
				if (options.argumentGiven("A") && options.argumentGiven("s")) {
					Arrays.sort(attrStrings);

					for (int j = 0; j < attrStrings.length; j++) {
						String aline = getFromatedValues(attrStrings[j], delim);
						client_stdout.println(aline);
					}
				}
			} catch (CLIInvalidArgumentException e) {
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

			retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr, verboseFlag, commonResources, locale);
			
			retVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
			
			if (retVal == 0 && !commonResources.isLocaleValid())
			{
				retVal = 29;
			}
			
			return retVal;
		}
}
