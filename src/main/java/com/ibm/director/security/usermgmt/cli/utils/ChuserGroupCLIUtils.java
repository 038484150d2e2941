/*
 * Runs the chusergp command in three static phases. defaultPreProcess parses the arguments against
 * DEFAULT_OPTIONS and answers help and usage requests. It then requires exactly one of -g or -f
 * before validateOptions checks the group, its roles and its attributes. defaultProcess parses the
 * same arguments again and applies the changes, either line by line from a definitions file or
 * from the -e, -r, -A, -d, -a and -R options for one group, and defaultPostProcess only returns 0.
 * Each phase builds its own CLIGetOpts parser, so no parse state is shared between calls, and each
 * phase reports its outcome as an integer code with localized messages written to the given
 * writers.
 */
package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.usermgmt.services.INewUserGroup;
import com.ibm.director.security.usermgmt.services.IUserGroupManagementService;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.director.security.usermgmt.utils.CommonUtils;
import com.ibm.lwi.security.interfaces.IAuthorizationService;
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
import com.ibm.usmi.kernel.security.UserManagementRefreshUtility;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.IUserGroup;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\n" +
		"Licensed Materials - Property of IBM\n\n" +
		"(C) Copyright IBM Corp. 2012, 2013 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"IBM Corp.\n\n\n")
public class ChuserGroupCLIUtils {
    /**
     * Class name passed to every entering and exiting log call, so trace records name this class.
     */
    private static final String CLASS_NAME
        = ChuserGroupCLIUtils.class.getName();
    /**
     * Package name used to look up LOGGER, so this class logs through the same named logger as any
     * other class that asks for this package's name.
     */
    private static final String PACKAGE_NAME
        = ChuserGroupCLIUtils.class.getPackage().getName();
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);
    
    // Declaration of the options for chusergp
    private static final String[] DEFAULT_OPTIONS = {
        "A|attribute=",
        "g|group=",
        "e|extend=",
        "r|remove=",
		"a|addgroups=",
		"d|desc=",
		"R|group_list=",
        "h|?",
        "help",
        "v|verbose",
        "f|file="
    };

    /**
     * Gets a list of all command options for the chusergp command.
     *
     * @return a list of command options.
     */
    public static List<String> getDefaultOptions() {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "getDefaultOptions");
        }
        // Arrays.asList returns a fixed-size view backed by DEFAULT_OPTIONS, so add or remove on
        // the result throws UnsupportedOperationException and set would write through to the
        // shared option table.
        return Arrays.asList(DEFAULT_OPTIONS);
    }
    
    /**
     * The pre process interface to chusergp command.
     *
     * @param locale locale is the requested Locale for messages.
     * The language, country and variant may all be used.
     * @param option user input
     * @param fileBuffers files' buffer (array)
     * @param stdout the stdout stream object.
     * @param stderr the stderr stream object.
     * @param stdin the stdin stream object.
     * @return 0 if pre process was successful, otherwise an error code.
     */
    public static int defaultPreProcess(Locale locale,
            List<String> option, String[] fileBuffers,
            PrintWriter stdout, PrintWriter stderr, Reader stdin) {
		final String METHOD_NAME = "defaultPreProcess";
	
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "defaultPreProcess");
        }

        // Each raw argument is logged at FINEST before parsing, so rejected input can still be
        // traced.
        if (LOGGER.isLoggable(Level.FINEST)) {
            for (int i = 0; i < option.size(); i++) {
                LOGGER.finest(option.get(i));
            }
        }
        
        int retVal = 0;
            
        // A fresh parser is built on every call, so nothing from an earlier invocation affects
        // this parse.
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
        
        // Common messages cover generic option errors and locale validity, while the user bundle
        // holds the chusergp texts.
        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stdout);
        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stdout);

        try {
            // wrap the List in a String[] for CLIGetOpts
            String[] user_input_list = option.toArray(new String[option.size()]);
            // Parse failures surface as the CLI exceptions caught below, where each is mapped to
            // its own return code.
            user_input_list = options.parseCommandLine(user_input_list);
            
            // Asking for both short help and long help is rejected with code 121 before any other
            // check runs.
            if (options.argumentGiven("h|?") && options.argumentGiven("help")) {
                stdout.write(userbundleResources.getTString("msg.h.help.fail"));
                return 121;
            }
            
            // Diagnostic only; a null bundle or writer here would fail on the first write below.
            if (LOGGER.isLoggable(Level.FINEST) && userbundleResources == null) {
                LOGGER.finest("userbundleResources is NULL 1");
            }
            if (LOGGER.isLoggable(Level.FINEST) && stdout == null) {
                LOGGER.finest("stdout is NULL 2");
            }
            // Short help prints the usage text, unless getWrongOptionsError reports 1, which is
            // returned at once. For example, "-h" under a locale the bundle does not support
            // prints usage and then returns 29.
            if (options.argumentGiven("h") || options.argumentGiven("?")) {
                retVal = CommonUtilities.getWrongOptionsError(options,
                        commonResources, stderr);
                if (retVal == 1) {
                    LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 
                    		Integer.valueOf(retVal));
                    return retVal;
                }
                if (LOGGER.isLoggable(Level.FINEST)) {
                	LOGGER.logp(Level.FINEST, CLASS_NAME, "defaultPreProcess",
                	 "h");
                }	
                stdout.write(userbundleResources.getTString("usage.display.chusergp"));
                // The usage still prints for an invalid locale; only the return code changes to
                // 29.
                if (retVal == 0 &&
                        commonResources.isLocaleValid() == false) {
                    retVal = 29;
                }
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 
                    		Integer.valueOf(retVal));
                }
                return retVal;
            } else if (options.argumentGiven("help")) {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(Level.FINEST, CLASS_NAME, "defaultPreProcess",
					"4 in help");
				}
				stdout.write(defaultChUserGroupManPage(locale,
                		userbundleResources));
                if (retVal == 0 &&
                        commonResources.isLocaleValid() == false) {
                    retVal = 29;
                }
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.exiting(CLASS_NAME, "defaultPreProcess",
                     Integer.valueOf(retVal));
                }
                return retVal;
            }
            // Without a group name or a definitions file there is nothing to change, so the phase
            // fails with 1 and writes the message to stdout.
            if (!options.argumentGiven("g") && !options.argumentGiven("f")) {
                stdout.write(userbundleResources.getTString("usage.err.NoUserGroupName"));
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", Integer.valueOf(1));
                return 1;
            }
			
			// -g and -f are mutually exclusive; the message lists both flags and goes to stderr,
			// flushed at once.
			if (options.argumentGiven("g") && options.argumentGiven("f")) {
				stderr.write(commonResources.getTString("usage.err.OnlyOneFlag", new String[] {"-g, -f"}));
				stderr.flush();
				LOGGER.exiting(CLASS_NAME, "defaultPreProcess", Integer.valueOf(1));
				return 1;
			}
		
            // validateOptions receives stderr as its writer, so validation messages land on
            // stderr. Its code (0, 1, 27, 51 or 52) becomes this phase's result.
            retVal = validateOptions(locale, option, stderr);
            
        } catch (CLIInvalidArgumentException e) {
            // Any argument the parser rejects ends pre-processing with 1 and names the offending
            // argument.
            stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
            	new String[]{e.getInvalidArg().toString()}));
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", Integer.valueOf(1));
            }
            return 1;
        } catch (CLINoValueGivenToOptionException e) {
            // An option that needs a value but has none also yields 1.
            stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption",
                    new String[]{e.getInvalidArg().toString()}));
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", Integer.valueOf(1));
            }
            return 1;
        } catch (CLIOptionNotInUsageException e) {
            // Mapped to a generic failure message and code 122.
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", Integer.valueOf(122));
            }
            return 122;
        } catch (CLIOptionNotSpecifiedInArgvException e) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", Integer.valueOf(121));
            }
            // This case returns 0 without writing a message, so processing goes on.
            return 0;
        } catch (ResourceCollectionException e) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", Integer.valueOf(121));
            }
            // Failures from the resource collection layer give 122 and write no message.
            return 122;
        } catch (IOException e) {
            // I/O failures give 122 silently.
            return 122;
        }
        LOGGER.logp(Level.FINEST, CLASS_NAME, "defaultPreProcess", "3");
        // Reached only after validateOptions ran, so its code is returned as is.
        return retVal;
    }
    
    /**
     * The interface which holds the implementation
     * of actual chusergp command logic,
     * which is invoked.
     *
     * @param locale locale is the requested Locale for messages.
     * The language, country and variant may all be used.
     * @param option user input
     * @param fileBuffers files' buffer (array)
     * @param stdout the stdout stream object.
     * @param stderr the stderr stream object.
     * @param stdin the stdin stream object.
     * @return 0 if chusergp was successful, otherwise an error code.
     */
    public static int defaultProcess(Locale locale,
            List<String> option, String[] fileBuffers,
            PrintWriter stdout, PrintWriter stderr, Reader stdin)
                throws CLIOptionNotSpecifiedInArgvException, 
                CLIOptionNotInUsageException, IOException {
		final String METHOD_NAME = "defaultProcess";
	
        // Stays 0 unless a step fails; a nonzero value at the end selects the failure message
        // instead of the completion message.
        int retVal = 0;
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "defaultProcess");
        }
		// Set only by -g or by a valid file line; when it is non-null at the end, a modified event
		// is fired for that name.
		String groupName = null;
		// Set whenever a change is attempted; the completion message is printed only if this is
		// true and retVal is 0.
		boolean testFlag = false;
        boolean verboseFlag = false;
        
        if (LOGGER.isLoggable(Level.FINEST)) {
            for (int i = 0; i < option.size(); i++) {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                 option.get(i));
            }
        }
                       
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);

        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stdout);
        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stdout);
        // The authorization service from Activator is used for the group existence checks, while
        // CommonUtilities.getAuthService supplies roles and the unauthorized-group list.
        IAuthorizationService authorizationService = 
        	Activator.getLWIAuthorizationService();
        
        try {
            // wrap the List in a String[] for CLIGetOpts
            String[] user_input_list = option.toArray(new String[option.size()]);
            user_input_list = options.parseCommandLine(user_input_list);
            
            if (options.argumentGiven("v")) {
                verboseFlag = true;
            }
            
            // The relogin notice is printed before any change is made, except when a help option
            // is present.
            if (!options.argumentGiven("h|?") &&
                    !options.argumentGiven("help")) {
                String dirStdName = BaseOEMProductInfo.getFullProductName(
                        locale);
                String infoMessage = userbundleResources.getTString(
                                     "exec.info.reloginmessage",
                                     new String[]{dirStdName});
                stdout.write(infoMessage);
            }
    
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest(CLASS_NAME + "INSIDE PROCESS--- ");
            }

			INewUserGroup userGroup = null;
            String type = null; // registry type
 
            String values = "";
            // Collects per-change errors from changeUserOrGroup, which processErrorOutput later
            // prints and which decide retVal.
            CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();

			// processing the definitions given in the file
			if (options.argumentGiven("f")) {
				testFlag = true;
				// Only one definitions file is accepted; more than one buffer fails at once with
				// 1.
				if (fileBuffers.length > 1) {
					stdout.write(commonResources.
					getTString("usage.err.MultiFilesSpecified"));
					if (LOGGER.isLoggable(Level.FINER)) {
						LOGGER.exiting(CLASS_NAME, "defaultProcess", 
						Integer.valueOf(1));
					}
					return 1;
				}
				// Only the first buffer is read, split into lines by parseEOL.
				String[] defs = CommonUtilities.parseEOL(fileBuffers[0]);

					for (int i = 0; i < defs.length; i++) {
						// Each line has the form group:operation:values. Because String.split
						// drops trailing empty strings, "grp1:extend:" yields two fields and is
						// rejected, while "grp1:extend:roleA" yields three and is accepted.
						String[] vals = defs[i].split(":");
						String[] currentValue = {defs[i]};
						String operation = vals.length > 1 ? vals[1] : "";
					// validating the file entry (note:- except extend operation any other opertaions will have 3 fields)
					if (vals.length != 3 && !(vals.length == 4 && operation.equals("extend"))) {
					stdout.write(userbundleResources.
						getTString("usage.err.ChusergpDefInvalid", currentValue));
					stdout.flush();
					retVal = 1;
					} else {
					groupName = vals[0];
					String values1 = vals[2];
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.finest("groupName" + groupName + "\n");
						LOGGER.finest("operation" + operation + "\n");
						LOGGER.finest("values1" + values1 + "\n");	
					}
						// Groups for which checkDefaultUserOrGroup is true only allow extend or
						// remove; any other operation is refused for that line, and the loop
						// continues.
						if(UserCommonUtils.checkDefaultUserOrGroup(groupName)){
							if ((operation.equals("extend")) || (operation.equals("remove"))) {

							} else {
								stdout.write(userbundleResources.getTString("exec.err.UserIsNotAuthorized"));
								retVal = 1;
								continue;
							}
						}
						
						// validate user group name
						if (authorizationService.getGroupInfo(groupName) == null) {
								stdout.write(userbundleResources.
									getTString("exec.err.UserGroupNameNotFound",new String[]{groupName}));
								return 121; 
							}

						// Groups on the unauthorized list are skipped with retVal 1; a null list
						// means no group is excluded.
						List<String> unAuthGroups = CommonUtilities.getAuthService().getUnauthorizedUserGroups();
						if (unAuthGroups != null && unAuthGroups.contains(groupName)) {
							stdout.write(userbundleResources.getTString("exec.err.UserGroupNotAuthorized",
								new String[]{groupName}));
							if (LOGGER.isLoggable(Level.FINEST)) {
								LOGGER.finest("Group is not authorized" + groupName);
							}
							retVal = 1;
							continue;
						}
							
							// converting the role values into the role input string
						String roleInputStr = UserCommonUtils.formRoleInput(userbundleResources, stdout,
																values1);

						// A new collector for each line means processErrorOutput prints only that
						// line's errors, while retVal keeps any earlier failure.
						errorOutputs = new CLIUtilitiesPkg();
						testFlag = true;
						UserCommonUtils.changeUserOrGroup(groupName, operation,
							roleInputStr, true, locale, userbundleResources, stdout,
							errorOutputs, verboseFlag, stdout);

							UserCommonUtils.processErrorOutput(errorOutputs, stdout,  
							userbundleResources);
							// An error on one line marks the run as failed but does not stop the
							// remaining lines.
							if (!errorOutputs.getErrorList().isEmpty()) {
								retVal = 1;
							}
							
					 }    
					} 
				// parsing the command line other options
			} else if (options.argumentGiven("g")) {
				
			// Used below to resolve role names for -r.
			com.ibm.usmi.services.security.IAuthorizationService authService = CommonUtilities.getAuthService();
			
			groupName = options.argumentValue("g");
			
			errorOutputs = new CLIUtilitiesPkg();
			
			
			// validate user group name
			if (authorizationService.getGroupInfo(groupName) == null) {
				stdout.write(userbundleResources.getTString("exec.err.UserGroupNameNotFound",
					new String[]{groupName}));					
				return 121; 
			}
			
			// At least one change option must accompany -g, or the command fails with 1.
			if (!options.argumentGiven("e") && !options.argumentGiven("r") && !options.argumentGiven("A") &&
				!options.argumentGiven("d") && !options.argumentGiven("a") && !options.argumentGiven("R")) {
				stdout.write(userbundleResources.getTString("usage.err.ActionNotChosen"));
				return 1;
			}
			
			// -e passes its value straight to an extend operation; the role names are not filtered
			// here.
			if (options.argumentGiven("e")) {
				if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Inside -e option chusergp:-----");
                    }
                   values =  options.argumentValue("e");
                   testFlag = true;
                UserCommonUtils.changeUserOrGroup(groupName, "extend", values, true, locale, 
                                                    userbundleResources, stdout, errorOutputs, verboseFlag, stdout);
			}
			
			// -r keeps only role names that resolve to a role and joins them with commas. For the
			// list a, b, c where b is unknown, b is reported and "a,c" is removed.
			if (options.argumentGiven("r")) {
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Inside -r option chusergp:-----");
                    }
                values =  options.argumentValue("r");
                String [] inputRolesArray = CommonUtilities.parseDelimitedList(values);
				String rolesStr = null;
                for (String role : inputRolesArray) {
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.finest("Role is removing from usergp " + role);
					}

					IRole irole = authService.getRoleByName(role);
					if (irole == null) {
						stdout.write(userbundleResources.getTString("exec.err.RoleNameNotFound",
								new String[]{role}));
						
					} else {
						if (rolesStr == null) {
							rolesStr = role;
						} else {
							rolesStr = rolesStr + "," + role;
						}
					}
				}
				
				if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.finest("rolesStr:----- " + rolesStr);
					}
					
				// If every listed role was unknown, rolesStr stays null and no remove call is
				// made.
				if (rolesStr != null) { 
					testFlag = true;
					UserCommonUtils.changeUserOrGroup(groupName, "remove", rolesStr, true, 
                                                             locale,userbundleResources,stdout, errorOutputs, verboseFlag, stdout);
				}
		    }
			    
			// -A passes its key=value list as an attribute change, with stderr as the message
			// writer instead of the stdout used by -e and -r.
			if (options.argumentGiven("A")) {

                    testFlag = true;
                    values =  options.argumentValue("A");
                    LOGGER.finest("values - attributes "+ values) ;
                UserCommonUtils.changeUserOrGroup(groupName, "attribute", values, true, locale, 
                                                    userbundleResources, stderr, errorOutputs,verboseFlag, stdout);
				                                
            }
			if (options.argumentGiven("d")) {
        testFlag = true;
        // -d is rewritten into the same attribute form; for example, -d Admins becomes
        // "Description=Admins".
        String keyVal = "Description=" + options.argumentValue("d");
        UserCommonUtils.changeUserOrGroup(groupName, "attribute", keyVal, true, locale,
        								    userbundleResources, stderr, errorOutputs,verboseFlag, stdout);
                                                        
            }

			// Errors from -e, -r, -A and -d are printed together once, and any error sets retVal
			// to 1.
			UserCommonUtils.processErrorOutput(errorOutputs, stdout,
				userbundleResources);
			if (!errorOutputs.getErrorList().isEmpty()) {
				retVal = 1;
			}

			// When checkReadonly is true, -a and -R are not applied; each only prints an
			// invalid-option message, yet still counts as an attempted change.
			if (UserCommonUtils.checkReadonly()) {
				if (options.argumentGiven("a")) {
                    testFlag = true;
					stdout.write(userbundleResources.getTString("msg.invalid.option", new String [] {"-a"}));
                    
                }
				if (options.argumentGiven("R")) {
					testFlag = true;
					stdout.write(userbundleResources.getTString("msg.invalid.option", new String [] {"-R"}));
				}
			} else {

				// Outside a read-only registry, group nesting is refused with 1 when an OS type is
				// known and is neither "Linux" nor "Appliance"; a null OS type passes this check.
				if (CommonUtils.getOSType() != null &&
					!CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")) {
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
					}
					stdout.write(userbundleResources.getTString("msg.windows.unsupport"));
					return 1;
				}

				IUserGroupManagementService userGroupService = 
				UserManagementServiceRegistry.getInstance().getUserGroupManagementService();
				// The group is checked again just before membership changes; if it is missing, 121
				// is returned.
				if (authorizationService.getGroupInfo(groupName) == null) {

					stdout.write(userbundleResources.getTString("exec.err.UserGroupNameNotFound", 
						new String[] {groupName}));
					return 121; 
				}
				
				if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("REGISTERY TYPE chusergp :: ----  " + type);
                }
				// -a runs only when type equals "LDAP:VMM"; otherwise it writes the
				// chusergp.option.ldap message naming -a.
				if (options.argumentGiven("a")) {

                    if ((type != null) && "LDAP:VMM".equals(type)) {
                        values = options.argumentValue("a");
                        String [] userGroup_list = CommonUtilities.parseDelimitedList(values);
                        for (String group : userGroup_list) {
							if (LOGGER.isLoggable(Level.FINEST)) {
								LOGGER.finest("User user group is adding to other froup " + group);
							}
							//check group exist for addition
							if (authorizationService.getGroupInfo(group) == null) {
								stdout.write(userbundleResources.getTString("exec.err.UserGroupNameNotFound", 
									new String [] {group}));
							} else {
								testFlag = true;
								// Failures here raise UserManagementServiceException, which the
								// catch below turns into retVal 1.
								userGroupService.addUserGroupToUserGroup(groupName, group);
							}
                        }
                        if (LOGGER.isLoggable(Level.FINEST)) {
							LOGGER.finest("New user group is added to the userg roup list successfully");
                        }
                    } else {
						stdout.write(userbundleResources.getTString("chusergp.option.ldap", 
							new String[] {"-a"}));
                    }
				}


				// -R mirrors -a: the same type condition, the same per-group existence check, and
				// removeUserGroupFromUserGroup for each group that exists.
				if (options.argumentGiven("R")) {

                    if ((type != null) && "LDAP:VMM".equals(type)) {
                        values = options.argumentValue("R");
                        String [] userGroup_list = CommonUtilities.parseDelimitedList(values);

                        for (String group : userGroup_list) {
							if (LOGGER.isLoggable(Level.FINEST)) {
								LOGGER.finest("User group is removing  " + group);
							}
							//check group exist for removal
							if (authorizationService.getGroupInfo(group) == null) {
								stdout.write(userbundleResources.getTString("exec.err.UserGroupNameNotFound", 
									new String [] {group}));
							} else {
								testFlag = true;
								userGroupService.removeUserGroupFromUserGroup(groupName, group);
							}
                        }
                        if (LOGGER.isLoggable(Level.FINEST)) {
							LOGGER.finest("New user group is added to the userg roup list successfully");
                        }
                    } else {
						stdout.write(userbundleResources.getTString("chusergp.option.ldap", 
							new String[] {"-R"}));
                    }
				}

			}
			}
			// Reached only on paths without an early return. In file mode this fires for the last
			// line whose group name was read.
			if (groupName != null) 
				UserManagementRefreshUtility.getInstance().
				generateModifiedEvent(groupName, true);
									
		} catch (CLIInvalidArgumentException e) {
			// Parse errors in this phase give 1 and return before the final messages.
			stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
				new String[]{e.getInvalidArg().toString()}));
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
			}
			return 1;
		} catch (CLINoValueGivenToOptionException e) {
			stderr.write(commonResources.
			getTString("usage.err.NoValueGivenToOption",
			new String[]{e.getInvalidArg().toString()}));
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
			}
			return 1;

		} catch (UserManagementServiceException e) {
					// Service failures print their localized message when present, then fall
					// through to the failure message with retVal 1.
					String msg = e.getLocalizedMessage();
					if (msg != null) {
					stderr.write(msg);
					}
					retVal = 1;
		} catch (ResourceCollectionException e) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, "defaultProcess", e.getLocalizedMessage());
			}
			// Resource collection failures fall through with 122, so the failure message is still
			// printed.
			retVal = 122;
		}
		LOGGER.exiting(CLASS_NAME, "defaultProcess", Integer.valueOf(retVal));
		// Success prints the completion message only if something was attempted; any nonzero code
		// prints the failure message on stderr.
		if(retVal == 0) {
				if (testFlag) {
					stdout.write(userbundleResources.getTString("msg.chusergp.complete"));
				}	
		} else { 
			stderr.write(userbundleResources.getTString("msg.chusergp.failed"));
			
		}
		return retVal;									
    }
    
    /**
     * The post process interface which invokes
     * after successful execution of chusergp
     *
     * @param locale locale is the requested Locale for messages.
     * The language, country and variant may all be used.
     * @param option user input
     * @param fileBuffers files' buffer (array)
     * @param stdout the stdout stream object.
     * @param stderr the stderr stream object.
     * @param stdin the stdin stream object.
     * @return always 0.
     */
    public static int defaultPostProcess(Locale locale, List<String> option,
                String[] fileBuffers, PrintWriter stdout,
                    PrintWriter stderr, Reader stdin) {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "defaultPostProcess");
        }
        
        // Nothing is checked or done after processing, so the result is always 0.
        int retVal = 0;

        return retVal;
    }
		    
    /**
     * Gets the complete manpage content
     * including synopsis, description, usage info
     *
     * @param locale locale is the requested Locale for messages.
     * The language, country and variant may all be used.
     * @param userbundleResources Resource bundle loader instance.
     * @return manpage contents
     */    
    public static String defaultChUserGroupManPage(Locale locale,
            ResourceBundleLoader userbundleResources) {
        
        // The product name is inserted into both the header and the trailer.
        String dirStdName = BaseOEMProductInfo.getFullProductName(locale);
        // The page is built in a fixed order: main header, description, synopsis, the usage text
        // also shown for -h, and then the trailer.
        StringBuffer sb = new StringBuffer(
        userbundleResources.getTString("manpage.chusergp.header.main",
        new String[] {dirStdName}));
		sb.append(userbundleResources.getTString(
        "manpage.chusergp.header.description"));
        sb.append(userbundleResources.getTString(
            "manpage.chusergp.header.synopsis"));
        sb.append(userbundleResources.getTString("usage.display.chusergp"));
        sb.append(userbundleResources.getTString(
        "manpage.chusergp.trailer", 
        new String[] {dirStdName}));
        return sb.toString();
    }

	

	/**
	 * validates the options of the command
	 *
	 * @param locale locale is the requested Locale for messages.
	 * The language, country and variant may all be used.
	 * @param option user input
	 * @param stdout the stdout stream object.
	 * @return 0 if validation was successful, otherwise an error code.
	 */
	private static int validateOptions(Locale locale,
			List<String> option, PrintWriter stdout) throws
	CLIOptionNotInUsageException, CLIOptionNotSpecifiedInArgvException,
	CLIInvalidArgumentException, CLINoValueGivenToOptionException,
	 ResourceCollectionException, IOException  {
	// Some checks clear this flag and keep going, so several problems can be reported before a
	// final 1; others return a specific code at once.
	boolean valid = true; 

	// A separate parse of the same arguments, independent of the caller's parser.
	CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
	String[] user_input_list = option.toArray(new String[option.size()]);
	user_input_list = options.parseCommandLine(user_input_list);
		com.ibm.usmi.services.security.IAuthorizationService
							authService = CommonUtilities.getAuthService();
	CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
	IAuthorizationService authorizationService = 
            Activator.getLWIAuthorizationService();
	ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stdout);
	String groupName = null;
	
	 // In file mode there is no -g value, so the group checks are skipped and groupName stays
	 // null.
	 if (options.argumentValue("g") != null) {
		groupName = options.argumentValue("g");			

		// user group name verification
		if (authorizationService.getGroupInfo(groupName) == null) {
			stdout.write(userbundleResources.getTString("exec.err.UserGroupNameNotFound",
					new String[]{groupName}));
			
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest("Group not found " + groupName);
			}
			valid &= false;
			return 51;
		} else {
				// A group on the unauthorized list also returns 51 at the first match.
				List<String> unAuthGroups = authService.getUnauthorizedUserGroups();
				for (int j = 0; j < unAuthGroups.size(); j++) {
					if (unAuthGroups.get(j).equals(groupName)) {
							stdout.write(userbundleResources.getTString("exec.err.UserGroupNotAuthorized",
							new String[]{groupName}));
							if (LOGGER.isLoggable(Level.FINEST)) {
								LOGGER.finest("Group is not authorized" + groupName);
							}
							valid &= false;
							return 51;
					}
				}
		 
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest("Group  found " + groupName);
			}
			
		 }
	}
	
	// Looked up for the -r and -A checks, which read its assigned roles and properties.
	IUserGroup usrgp =  authService.getUserGroupByName(groupName);
	if (options.argumentGiven("e") || options.argumentGiven("r") || 
		options.argumentGiven("A") || options.argumentGiven("d") || options.argumentGiven("a") || options.argumentGiven("R")) {
		if (options.argumentGiven("e")) {
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.finest("Inside -e option chusergp:-----");
		}
		String values =  options.argumentValue("e");
		String [] inputRolesArray = CommonUtilities.parseDelimitedList(values);
		// Role syntax and existence for -e are judged by validatrRoleOption; a failure returns 52.
		valid &= UserCommonUtils.validatrRoleOption(locale, errorOutputs, userbundleResources, stdout, values);
		if (!valid) {
			valid &= false;
			return 52;
		}
	}
	if (options.argumentGiven("r")) {
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.finest("Inside -r option chusergp:-----");
		}
		String values =  options.argumentValue("r");
		String [] inputRolesArray = CommonUtilities.parseDelimitedList(values);
		// -r may only name roles that exist and are already assigned to the group; the first role
		// that fails returns 52.
		IRole[] assignetRols = usrgp.getAssignedRoles();
		boolean check = false;

		 for (String role : inputRolesArray) {
			check = false;
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest("Role is removing from usergp " + role);
			}
			IRole irole = authService.getRoleByName(role);
			if (irole == null) {
				stdout.write(userbundleResources.getTString("exec.err.RoleNameNotFound",
						new String[]{role}));
				valid &= false;
				return 52;
			} else {
				// Matching is by role name. For example, with roles X and Y assigned, "-r X,Z"
				// passes X and then stops at Z with RoleNotAssigned.
				for (int i = 0; i < assignetRols.length; i++) {
					if (assignetRols[i].getName().equals(irole.getName())) check = true; 
				}
				if (check == false) {
					valid &= false;
					stdout.write(userbundleResources.getTString("exec.err.RoleNotAssigned", new String[]{role}));
					return 52;
				} else {
					valid &= true;
				}
			}
		}
	}
	if (options.argumentGiven("A")) {
        
        String attributes = options.argumentValue("A");
        String [] attribute_list1 = CommonUtilities.parseDelimitedList(attributes);
        for(String attr : attribute_list1) {
			// An entry without "=" is reported and clears valid, but the loop continues, so every
			// bad entry gets its own message.
			if (!attr.contains("=")) {
					valid &= false;
					stdout.write(userbundleResources.getTString(
					"usage.err.AttrDefInvalid", new String [] {attr}) + "\n");
				}
                 if (attr.contains("=")) {
                    // Exactly two parts are required: "a=b=c" splits into three and "Description="
                    // into one, because the trailing empty string is dropped, so both are invalid.
                    String [] keyValue = attr.split("=");
										if (keyValue.length != 2) {
   										 stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String [] {attr}) + "\n");
											valid &= false;

                    } else {
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.finest("keyValue[0]***  "+keyValue[0]);
                            LOGGER.finest("keyValue[1]***  "+keyValue[1]);
                        }
                        
                        // Description is the only attribute accepted; any other key returns 27 at
                        // once.
                        if (!keyValue[0].equals("Description")) {
                            stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String [] {keyValue[0]}));
                            valid &= false;
                            return 27;
                        } else {
							Object obj = usrgp.getProperty(keyValue[0], locale);
           					valid &= true;
                        }
                 }
            
                 }
        }
    }
    // -d only prints a deprecation notice; it does not fail validation.
    if (options.argumentGiven("d")) {
	stdout.write(userbundleResources.getTString(
				"d.option.deprecated",new String[]{"-d"}));
                    valid &= true;
    }
	// -a and -R always fail validation here, so pre-processing returns 1 whenever either is given
	// and no earlier check has returned.
	if (options.argumentGiven("a")) {
		valid &= false;
		stdout.write(userbundleResources.getTString("msg.invalid.option", new String [] {"-a"}));
	}
	if (options.argumentGiven("R")) {
		valid &= false;
		stdout.write(userbundleResources.getTString("msg.invalid.option", new String [] {"-R"}));
	}

}

	// Any check that cleared valid without returning early leads to 1.
	if (!valid) return 1;
	return 0;
}
}
