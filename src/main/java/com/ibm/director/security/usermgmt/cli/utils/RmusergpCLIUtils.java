/*
 * Runs the remove-user-group command in three steps: defaultPreProcess checks the arguments,
 * defaultProcess does the work, and defaultPostProcess returns 0. Groups are named with -g as a
 * delimited list or read from caller-supplied file contents with -f. defaultPreProcess handles
 * help, usage and option-combination errors, and the caller should go on only when it returns 0.
 * defaultProcess parses the same arguments again, then either deletes each group through the user
 * group management service (-r) or deauthorizes it through UserCommonUtils; for -g it first asks a
 * Y/N prompt unless -F is given. Each method builds its own option parser and result lists, so the
 * methods share no mutable state apart from the constant option table.
 */
package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.usermgmt.impl.NewUSMSUserGroup;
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
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides the common utility functions for rmusergp utility like option
 * parsing, validation and post processing.
 * 
 * The functions implement the pre-process, process and post-process steps for rmusergp.
 *
 */

@Copyright("\n\nLicensed Materials - Property of IBM\n\n" +
		   "(C) Copyright IBM Corp. 2011, 2013 All Rights Reserved.\n\n" +
		   "US Government Users Restricted Rights - Use, duplication or\n" +
		   "disclosure restricted by GSA ADP Schedule Contract with\n" +
		   "IBM Corp.\n\n" +
		   "\n")

public class RmusergpCLIUtils {
    
    /**
     * Class name passed to the logger's entering and exiting calls, so FINER traces show which
     * class a method belongs to.
     */
    private static final String CLASS_NAME = RmusergpCLIUtils.class.getName();
    private static final String PACKAGE_NAME = RmusergpCLIUtils.class.getPackage().getName();
    /**
     * Logger.getLogger returns the same logger for the same name, so this logger is keyed by the
     * package name, not by the class.
     */
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

    /**
     * Code returned by UserCommonUtils.deAuthorizeUserGroups that validateOptions treats as a
     * group that was not found; validateOptions ignores any other code from that call.
     */
    private static final int RC_USERGROUP_NOTFOUND = 51;
    
    /**
     * Option specs for CLIGetOpts: names joined by | are alternatives, and the specs ending in =
     * (-g and -f) are the ones whose values are read later with argumentValue. Each method that
     * parses arguments builds its parser from this table.
     */
    private static final String[] DEFAULT_OPTIONS = new String[] {
    													"g|group=", // group names
    													"f|file=", // file
    													"r|remove", // remove the group instead of deauthorizing it
    													"F|force", //Force without Prompt
    													"h|?", "help", "v|verbose"
    													};

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so it has the same entries in the
     * same order as DEFAULT_OPTIONS.
     */
    public static List<String> getDefaultOptions() {
        return Arrays.asList(DEFAULT_OPTIONS);
    }
    
    
    /**
     * Checks the arguments before any group is touched and returns 0 when exactly one of -g and -f
     * is given and no help was asked for. Help returns 0, or 29 when the common bundle's locale is
     * invalid. Asking for both help forms returns 121, an unsupported option 122, and missing or
     * conflicting group options or bad values 1. Each of these non-proceed results writes its
     * message first. fileBuffers and stdin are not read here.
     */
    public static int defaultPreProcess( final Locale locale,
    									 final List<String> option,
                                         final String[] fileBuffers,
                                         PrintWriter stdout,
                                         PrintWriter stderr,
                                         Reader stdin) {

        final String METHOD_NAME = "defaultPreProcess";

        if (LOGGER.isLoggable(Level.FINER)) {  
            LOGGER.entering(CLASS_NAME, METHOD_NAME); 
        } 

        int retVal = 0;
        // retVal = 0 ; proceed with actual operation.
        // retVal = 1 ; user error
        // retVal = 29  locale not valid
        // retVal = 121  Both -h and --help given
        // retVal = 122  Don't know what/how to deal with this option

        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
        // Both bundles are loaded before parsing, because the catch blocks below need them to word
        // their messages.
        final ResourceBundleLoader commonResources =  UserCommonUtils.getCommonResources(locale, stderr);
        final ResourceBundleLoader userbundleResources =  UserCommonUtils.getUserResources(locale, stderr);
   
        try {
	        	// Parse the options to see if the correct set was provided.
	            String[] user_input_list = option.toArray(new String[option.size()]);
	            // The parse result is not needed; the call is made so that unknown options, bad
	            // arguments and options with no value throw the exceptions handled in the catch
	            // blocks.
	            @SuppressWarnings("unused")
	            String[] optionList = options.parseCommandLine(user_input_list);
	
	            // Before we examine what options we got, first see what we should do. If garbage was
	            // given don't execute anything and return an explanation instead.
	            if (options.argumentGiven("h|?") && options.argumentGiven("help")) {
	                // User specified both help options, return an error and print help.
	                stderr.write(userbundleResources.getTString("msg.h.help.fail"));
	                // Both help forms together are checked first, so each of the single-help
	                // branches below can assume only one form was given.
	                return 121;
	            } else if (options.argumentGiven("h") || options.argumentGiven("?")) {
	            	//Usage
	            	if (CommonUtils.getOSType().equals("Appliance"))
	            		stdout.write(userbundleResources.getTString("usage.display.rmusergp"));
	            	else
	            		stdout.write(userbundleResources.getTString("usage.display.rmusergp.bd"));
	                				 
	                // retVal is still 0 here, so this only turns the result into 29 when the
	                // common bundle reports its locale as invalid; for a valid locale the usage
	                // call returns 0.
	                if (retVal == 0 && !commonResources.isLocaleValid()) {
	                    retVal = 29;
	                }
	                if(LOGGER.isLoggable(Level.FINER)){
	                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(retVal));
	                }
	                return retVal;
	            } else if (options.argumentGiven("help")) {
	            	//Man Page
	                stdout.write(rmusergpManPage(locale, commonResources,userbundleResources));
	                    				 
	                // The same rule as for short help: 0 after printing the long help, or 29 when
	                // the locale is invalid.
	                if (retVal == 0 && !commonResources.isLocaleValid()) {
	                    retVal = 29;
	                }
	                if(LOGGER.isLoggable(Level.FINER)){
	                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(retVal));
	                }
	                return retVal;
	            } else if (!options.argumentGiven("g") && !options.argumentGiven("f")) {
	                // Neither -g nor -f given, no user group to work on.
	                stdout.write(userbundleResources.getTString("usage.err.NoUserGroupName"));
	                if (LOGGER.isLoggable(Level.FINER)) {
	                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
	                }
	                // Reached when neither -g nor -f was given. This usage message goes to stdout,
	                // while the other errors in this method go to stderr.
	                return 1;
	            } else if(options.argumentGiven("g") && options.argumentGiven("f")){
	            	 // Both -g and -f given, invalid.
	                stderr.write(commonResources.getTString("usage.err.OnlyOneFlag", new String[] {"-u, -f"}));
	                stderr.flush();
	                if (LOGGER.isLoggable(Level.FINER)) {
	                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
	                }
	                // -g and -f are exclusive, because defaultProcess follows only one of the two
	                // group sources.
	                return 1;
	            }
      } catch (CLIOptionNotInUsageException x) {
            // Catch and print out error messages for -h, -help, -? or any non supported options  
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(122));
            }
            // Unknown options give the general failure message and code 122; the invalid-argument
            // and missing-value cases below give 1.
            return 122;
      } catch (CLIInvalidArgumentException x) {
            // Catch and print out error messages for -h, -help,-? with any arguments
    
    	  String[] fields = new String[1];
    	  // An invalid argument reported as "e" gets the message that names -h as the only allowed
    	  // flag; any other invalid argument is echoed back in the generic invalid-option message.
    	  if (x.getInvalidArg().toString().equals("e")) {
    		  fields[0] = "-h";
        	  stderr.write(commonResources.getTString("usage.err.OnlyThisFlag", fields));
          } else {
        	  stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] {
        	          x.getInvalidArg().toString() }));	  
          }
        if (LOGGER.isLoggable(Level.FINER)) {
              LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
        }
        return 1;
     } catch (CLINoValueGivenToOptionException x) {
    	  // Catch and print out error messages for the no arguments to option values
        stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption", new String[]
                    { x.getInvalidArg().toString() }));
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
        }
        return 1;
    }
    	// Reached only when exactly one of -g or -f was given and no help was asked for; retVal is
    	// still 0, so the caller goes on to defaultProcess.
    	return retVal;
    }

 
    /**
     * Removes or deauthorizes the user groups given with -g or -f.
     */
    public static int defaultProcess( final Locale locale,
    								  final List<String> option,
                                      final String[] fileBuffers,
                                      PrintWriter stdout,
                                      PrintWriter stderr,
                                      Reader stdin)
    										throws CLIOptionNotSpecifiedInArgvException,
                                                   CLIOptionNotInUsageException, 
                                                   IOException {

        // Deletes (-r) or deauthorizes the groups named by -g or -f. It returns 0 after a pass in
        // which no service exception was raised, 1 for user errors or service failures, and 26
        // when the prompt is not answered with Y. Early returns skip the summary printed at the
        // end.
        final String METHOD_NAME = "defaultProcess";

        // Names that are unknown to the authorization service, or that are excluded from deletion
        // because they are already unauthorized; they are reported together as not found.
        List<String> notExist = new ArrayList<String>();
	    // Groups actually passed to deleteUserGroup without an exception.
	    List<String> exist = new ArrayList<String>();
	    // Groups passed to deAuthorizeUserGroups; the name is added whatever that call returns.
	    List<String> exist_deAuth = new ArrayList<String>();
	    final IAuthorizationService authorizationService = Activator.getLWIAuthorizationService();

        if (LOGGER.isLoggable(Level.FINER)) { 
          LOGGER.entering(CLASS_NAME, METHOD_NAME);
        } 
        // retVal = 0 ; proceed with actual operation.
        // retVal = 1 ; user error
        int retVal = 0;
        
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
        final ResourceBundleLoader commonResources =  UserCommonUtils.getCommonResources(locale, stderr);
        final ResourceBundleLoader userbundleResources =  UserCommonUtils.getUserResources(locale, stderr);
        final com.ibm.usmi.services.security.IAuthorizationService authService = CommonUtilities.getAuthService();  
        List<String> unAuthGroups = new ArrayList<String>();
	    // Every principal known to the auth service. A group counts as authorized only if an entry
	    // here has the same name and is an IUserGroup.
	    IUser[] authuser = authService.getAllUsersAndGroups(true);
	    String[] usergp = null;
	    // Collect the groups that are not authorized user groups
	    if(authorizationService != null){
             // Builds unAuthGroups as the groups the LWI service knows that have no matching
             // IUserGroup in authuser. For example, with LWI groups {A, B}, where authuser holds
             // group A and a plain user named B, only B is added. If the LWI service is null, the
             // list stays empty.
             usergp = authorizationService.getGroups();
	    	for(int i=0;i<usergp.length;i++){
				   boolean chk = true;
				   for(int j=0;j<authuser.length;j++){
					   // The instanceof test matters: a user that shares a group's name does not
					   // make that group authorized.
					   if(usergp[i].equals(authuser[j].getName()) && (authuser[j] instanceof IUserGroup)){
						   chk = false;
						   break;
					   }
				   }
				   if(chk)
					   unAuthGroups.add(usergp[i]);
				   }   
		   }
  	    // Passed to each deAuthorizeUserGroups call to control how much it reports.
  	    boolean verboseFlag = false;
        try {
            /*----------------------------------------------------------------+
             | Collect the options.                                            |
             +----------------------------------------------------------------*/
            String[] user_input_list = option.toArray(new String[option.size()]);
            // Parsing again here, not reusing defaultPreProcess's parser, means parse errors are
            // caught by the handlers at the end of this method.
            String[] optionList = options.parseCommandLine(user_input_list);

      
		// verbose Option
		if (options.argumentGiven("v")) {
			verboseFlag = true;
		}
		/*----------------------------------------------------------------+
		   | Creates the UserManagementServiceRegistry and
		   | UserGroupManagementService objects on which the different User
		   | Group operations can be performed.                             |
		   +----------------------------------------------------------------*/

		UserManagementServiceRegistry serviceLayer =
		                      UserManagementServiceRegistry.getInstance();

		// Service used only on the -r paths, where groups are deleted outright.
		IUserGroupManagementService userGroupService =
			         serviceLayer.getUserGroupManagementService();
		/*----------------------------------------------------------------+
		   | Creates the CLIUtilitiesPkg object on which the different User
		   | operations can be performed.                             |
		   +----------------------------------------------------------------*/


		   new CLIUtilitiesPkg();

		   new NewUSMSUserGroup();

		   // -g path: the value is split into names, and -F decides whether the user is asked to
		   // confirm.
		   if (options.argumentGiven("g")) {
                String groupNames = options.argumentValue("g");
                String[] group_list = CommonUtilities.parseDelimitedList(groupNames);
                // With -F no prompt is shown, and -r chooses deletion over deauthorization.
                if(options.argumentGiven("F"))
                {	
                	if (options.argumentGiven("r")) {
    					// Deletion is refused in read-only mode: an Appliance gets a specific
    					// message, other systems the generic invalid-option message. A non-null OS
    					// type other than Linux or Appliance is also refused. Each case returns 1
    					// at once and skips the summary.
    					if(UserCommonUtils.checkReadonly() && CommonUtils.getOSType().equals("Appliance")){
     						stderr.write(userbundleResources.getTString("msg.extention.readonly", new String[] { " -r" }));
     						return 1;
     					}
     					else if (UserCommonUtils.checkReadonly()) {
                            stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                                new String[] { " -r" }));
                            return 1;
                        } else if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") &&  !CommonUtils.getOSType().equals("Appliance")){            			 
                        	stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
                           return 1;
                        } else {
    				// Each name is handled on its own, so one name's messages do not stop later
    				// names, except for a service exception, which ends the whole loop.
    				for (int i = 0; i < group_list.length; i++) { //for1
							if (UserCommonUtils.checkDefaultUserOrGroup(
									group_list[i], true)) {
								// Default users or groups are never removed; this message carries
								// no group name.
								stdout.write(userbundleResources
										.getTString("exec.err.UserIsNotAuthorized"));
							} else {

								// A group the authorization service does not know goes to
								// notExist. A known group that appears in unAuthGroups is also put
								// in notExist and is not deleted.
								if (!(authorizationService.getGroupInfo(group_list[i]) == null)) {
									boolean check = true;
	     							if(unAuthGroups!=null && unAuthGroups.size()>0)
								   {
									for(int j=0; j<unAuthGroups.size();j++){
										if(unAuthGroups.get(j).equals(group_list[i]))
										{
											 check = false;
											 notExist.add(group_list[i]);
										}	
									}	
								   }
	     							if(check){		   
	     							String[] usergps = new String[1];
	     							usergps[0] = group_list[i];				
	     							
	     							
	     							if (UserCommonUtils.checkDefaultUserOrGroup(
	     									group_list[i], true)) {
	     								stdout.write(userbundleResources
	     										.getTString("exec.err.UserIsNotAuthorized",
	     												new String[] { group_list[i] }));
	     							} else {
	     								// One group per call. If it throws
	     								// UserManagementServiceException, the loop ends, retVal
	     								// becomes 1, and only the failure message is printed, so
	     								// earlier deletions in this run are not listed.
	     								userGroupService.deleteUserGroup(usergps);
	     								exist.add(group_list[i]);
	     							}
								}
								}else{
									notExist.add(group_list[i]);
								}
							}
						}
				}

					} else {
						// Deauthorize path for -g with -F: groups are not deleted, only their
						// authorization is removed.
						if (group_list != null) {
							for (int i = 0; i < group_list.length; i++) { //for1

								if (UserCommonUtils.checkDefaultUserOrGroup(
										group_list[i], true)) {
									stdout.write(userbundleResources
											.getTString("exec.err.UserIsNotAuthorized"));
								} else {

									if (!(authorizationService.getGroupInfo(group_list[i]) == null)) {
										boolean check = true;
										// Subgroups skip the already-unauthorized check and never
										// reach deAuthorizeUserGroups, because the last branch
										// requires !isSubGroup. A subgroup only produces output if
										// isSubgroupDeAuthorizable rejects it.
										boolean isSubGroup = UserCommonUtils.isSubGroup(group_list[i],locale);
										if(unAuthGroups!=null && unAuthGroups.size()>0 && !(isSubGroup))
										   {
											for(int j=0; j<unAuthGroups.size();j++){
												if(unAuthGroups.get(j).equals(group_list[i]))
												{
													 check = false;
													 // An already-unauthorized group gets a
													 // deauthorize-failed message here and is not added
													 // to notExist, unlike on the delete path.
													 stdout.write(userbundleResources.getTString("exec.err.DeAuthFailed", new String[] { group_list[i] }));

												}	
											}	
										   }
										if(check){
									       String[] usergps = new String[1];
									       usergps[0] = group_list[i];
									    if (UserCommonUtils.checkDefaultUserOrGroup(
									       			group_list[i],true)) {
									    	stdout.write(userbundleResources
									    			.getTString("exec.err.UserIsNotAuthorized",
									    					new String[] { group_list[i] }));
									    }
									    else if (!UserCommonUtils
									    			.isSubgroupDeAuthorizable(group_list[i],group_list,locale)) {
									    	// The whole requested list is passed in, so whether a
									    	// group can be deauthorized may depend on which other
									    	// groups are named in the same command.
									    	stdout.write(userbundleResources
									    			.getTString("exec.err.subGroupNotDeAuthorized",
									    							new String[] { group_list[i] }));
									    } else if (!(isSubGroup)) {
					      						  // The return code is not checked; the name goes into
					      						  // exist_deAuth for the success summary either way.
					      						  UserCommonUtils.deAuthorizeUserGroups(usergps,locale,userbundleResources,verboseFlag,stderr,stdout);	
					      						 exist_deAuth.add(group_list[i]);
									    }
										}
									}else{
										// A group the authorization service does not know.
										notExist.add(group_list[i]);
									}
						}
					}
				}
			}
                
                
                
                
                
                
            }else
            {
			// Without -F, asking for -r anywhere but an Appliance is rejected before the prompt;
			// this branch does not allow Linux the way the -F branch does.
			if (options.argumentGiven("r")) {
				if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Appliance")){		
					LOGGER.finest("OS TYPE:----- "+CommonUtils.getOSType());
					stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                                   new String[] { " -r" }));
					return 1;
				}
					// The prompt wording depends on whether the groups will be deleted or only
					// deauthorized.
					stdout.print(userbundleResources.getTString("msg.prompt.force.group"));
				}else {
					stdout.print(userbundleResources.getTString("msg.prompt.force.dauth.group"));
				}
			stdout.flush();
			BufferedReader in = new BufferedReader(stdin);
			// The answer is compared case-insensitively: "y" or "Y" goes on, "n" or "N" and
			// anything else return 26 without touching any group.
			String force = in.readLine();
			if (force.equalsIgnoreCase("Y")) {
				if (options.argumentGiven("r")) {
					// After a Y answer, the read-only and OS checks and the per-group loop repeat
					// the -F delete path step for step.
					if(UserCommonUtils.checkReadonly() && CommonUtils.getOSType().equals("Appliance")){
 						stderr.write(userbundleResources.getTString("msg.extention.readonly", new String[] { " -r" }));
 						return 1;
 					}
 					else if (UserCommonUtils.checkReadonly()) {
     						stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                                    new String[] { " -r" }));
     						return 1;
     					} else if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") &&  !CommonUtils.getOSType().equals("Appliance")){            			 
     						stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
                               return 1;
                            } else {
								for (int i = 0; i < group_list.length; i++) { //for1

									if (UserCommonUtils.checkDefaultUserOrGroup(
											group_list[i], true)) {
										stdout.write(userbundleResources
												.getTString("exec.err.UserIsNotAuthorized"));
									} else {

										if (!(authorizationService.getGroupInfo(group_list[i]) == null)) {
											boolean check = true;
		     							if(unAuthGroups!=null && unAuthGroups.size()>0)
									   {
										for(int j=0; j<unAuthGroups.size();j++){
											if(unAuthGroups.get(j).equals(group_list[i]))
											{
												 check = false;
												 notExist.add(group_list[i]);
											}	
										}	
									   }
		     							if(check){
		     							String[] usergps = new String[1];
		     							usergps[0] = group_list[i];
		     							
		     							
		         						
		         						if (UserCommonUtils.checkDefaultUserOrGroup(
		         								group_list[i], true)) {
		         							stdout.write(userbundleResources
		         									.getTString("exec.err.UserIsNotAuthorized",
		         											new String[] { group_list[i] }));
		         						} else {
		         							// As on the -F path, a service exception here ends the
		         							// loop and hides earlier successes from the summary.
		         							userGroupService.deleteUserGroup(usergps);
		         							exist.add(group_list[i]);
		         						}
									}
								}else{
									notExist.add(group_list[i]);
								}
									}
								}
						}
				} else {
					// After a Y answer without -r, the loop repeats the -F deauthorize path,
					// including the subgroup and already-unauthorized rules.
					if (group_list != null) {
						for (int i = 0; i < group_list.length; i++) { //for1

							if (UserCommonUtils.checkDefaultUserOrGroup(
									group_list[i], true)) {
								stdout.write(userbundleResources
										.getTString("exec.err.UserIsNotAuthorized"));
							} else {

								if (!(authorizationService.getGroupInfo(group_list[i]) == null)) {
									boolean check = true;
     							boolean isSubGroup = UserCommonUtils.isSubGroup(group_list[i],locale);
									if(unAuthGroups!=null && unAuthGroups.size()>0
											&& !(isSubGroup))
								   {
									for(int j=0; j<unAuthGroups.size();j++){
										if(unAuthGroups.get(j).equals(group_list[i]))
										{
											 check = false;
											 stdout.write(userbundleResources.getTString("exec.err.DeAuthFailed", new String[] { group_list[i] }));

										}	
									}	
								   }
									if(check){
     							String[] usergps = new String[1];
     							usergps[0] = group_list[i];
     							if (UserCommonUtils.checkDefaultUserOrGroup(
     									group_list[i],true)) {
     								stdout.write(userbundleResources
     									.getTString("exec.err.UserIsNotAuthorized",
     											new String[] { group_list[i] }));
     							} else if (!UserCommonUtils
     										.isSubgroupDeAuthorizable(group_list[i],
    										group_list,locale)) {
     								stdout.write(userbundleResources
    									.getTString("exec.err.subGroupNotDeAuthorized",
  												new String[] { group_list[i] }));
     							} else if (!(isSubGroup)) {
  						  // The return code is ignored, as on the -F path, and the name is listed
  						  // as deauthorized.
  						  UserCommonUtils.deAuthorizeUserGroups(usergps,locale,userbundleResources,verboseFlag,stderr,stdout);	
  						 exist_deAuth.add(group_list[i]);
  						 }
									}// end of if check = true condition
								}else{
									notExist.add(group_list[i]);
								}
						}
					}
				}
			} 
			}
		else {
			// Declining and giving an invalid answer both return 26; only the message differs, and
			// for N it depends on -r.
			if (force.equalsIgnoreCase("N")) {
				if (options.argumentGiven("r")) {
					stdout.write(userbundleResources.getTString("msg.force.group.not.delete"));
					return 26;
				}
				stdout.print(userbundleResources.getTString("msg.prompt.force.not.dauth.group"));
				return 26;
			} else {
				stdout.write(userbundleResources
						.getTString("msg.invalid.option"));
				return 26;
			}
		}
			}
		} else if (options.argumentGiven("f")) {
			   // The -f value itself is not used; the names come from getUserNames applied to
			   // fileBuffers, which the caller fills with the file's contents. -f never prompts
			   // and ignores -F.
			   options.argumentValue("f");
			   List<String> userGroupNamesList = UserCommonUtils.getUserNames(fileBuffers);
			  
			   // A file with no names ends the command with 1 before any group is examined.
			   if (userGroupNamesList == null || userGroupNamesList.size() == 0) {
				   stderr.write(userbundleResources.getTString("msg.file.empty"));
				   return 1;
			   }
			   // Without -r the file's groups are deauthorized, with the same subgroup and
			   // already-unauthorized rules as the -g paths.
			   if (!(options.argumentGiven("r"))) {
				              
				   for (int i = 0; i < userGroupNamesList.size(); i++) { // for1
					    
					    if (UserCommonUtils.checkDefaultUserOrGroup(userGroupNamesList.get(i), true)) {
					    	 stdout.write(userbundleResources.getTString("exec.err.UserIsNotAuthorized"));
					    } else {

							if (!(authorizationService.getGroupInfo(userGroupNamesList.get(i)) == null)) {
								 boolean check = true;
								    boolean isSubGroup = UserCommonUtils.isSubGroup(userGroupNamesList.get(i),locale);
								 	    								 	    	
								    if(unAuthGroups!=null && unAuthGroups.size()>0
											&& !(isSubGroup)) {
									   for(int j=0; j<unAuthGroups.size();j++){
										if(unAuthGroups.get(j).equals(userGroupNamesList.get(i)))
										{
											 check = false;
											 stdout.write(userbundleResources.getTString("exec.err.DeAuthFailed", new String[] { userGroupNamesList.get(i) }));

										}	
									}	
								   }
								    								    
								    if(check){
				     							String[] usergps = new String[1];
				     							usergps[0] = userGroupNamesList.get(i);
				     							String[] groupNameArray = null;
				     							// The full file list goes to
				     							// isSubgroupDeAuthorizable, so each group is judged
				     							// against every group named in the file.
				     							groupNameArray = userGroupNamesList.toArray(new String[userGroupNamesList.size()]);
				     							if (UserCommonUtils.checkDefaultUserOrGroup(userGroupNamesList.get(i), true)) {
				     								stdout.write(userbundleResources.getTString("exec.err.UserIsNotAuthorized",
									    			new String[] { userGroupNamesList.get(i) }));
				     							} else if (!UserCommonUtils.isSubgroupDeAuthorizable(userGroupNamesList.get(i),
				     											groupNameArray,locale)) {
				     									stdout.write(userbundleResources.getTString("exec.err.subGroupNotDeAuthorized",
				     												new String[] { userGroupNamesList.get(i) }));
				     							} else if (!(isSubGroup)) {
						         							  UserCommonUtils.deAuthorizeUserGroups(usergps,locale,userbundleResources,verboseFlag,stderr,stdout);
						         							  exist_deAuth.add(userGroupNamesList.get(i));
						         						}
								    }
				     			   } else {
						     					notExist.add(userGroupNamesList.get(i));
						     				}
					    }
				   } // for1

			   } else {
					/*-----------------------------------------------------------------------------+
			          | start of -f with -r                                                          | 
			          + -----------------------------------------------------------------------------*/
    				if (UserCommonUtils.checkReadonly() && CommonUtils.getOSType().equals("Appliance")){
						// The -f delete path uses the same read-only and OS checks, in the same
						// order, as the -g delete paths.
						stderr.write(userbundleResources.getTString("msg.extention.readonly", new String[] { " -r" }));
						return 1;
					}else if (UserCommonUtils.checkReadonly()){
						stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",new String[] { " -r" }));
						 return 1;
					}
					else if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")){
						stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
						return 1;
					} 
					else 
					{
						for (int i = 0; i < userGroupNamesList.size(); i++) { // for1
							if (UserCommonUtils.checkDefaultUserOrGroup(userGroupNamesList.get(i), true)) {
								stdout.write(userbundleResources.getTString("exec.err.UserIsNotAuthorized"));
							} else {

								if (!(authorizationService.getGroupInfo(userGroupNamesList.get(i)) == null)) {
									boolean check = true;
				     			if(unAuthGroups!=null && unAuthGroups.size()>0)
	    					   {
	    						for(int j=0; j<unAuthGroups.size();j++){
	    							if(unAuthGroups.get(j).equals(userGroupNamesList.get(i)))
	    							{
	    								 check = false;
	    								 notExist.add(userGroupNamesList.get(i));
	    							}	
    						}	
    					   }
	    					if(check){
							        		 String[] usergps = new String[1];
							     			usergps[0] = userGroupNamesList.get(i);
							         		if (UserCommonUtils.checkDefaultUserOrGroup(userGroupNamesList.get(i), true)) {
							         			stdout.write(userbundleResources.getTString("exec.err.UserIsNotAuthorized",
							         									new String[] { userGroupNamesList.get(i) }));
							         		} else {
							         			// Groups are deleted one at a time, and a failure
							         			// ends the loop through the catch below.
							         			userGroupService.deleteUserGroup(usergps);
							         			exist.add(userGroupNamesList.get(i));
							         		}
	    						}
				     		} else {
										notExist.add(userGroupNamesList.get(i));
									}
			         }
					}
				 
			   }	
			  
      } 
      }
     } catch (CLIInvalidArgumentException x) {
    	  
          // A parse error found here returns 1 at once, so no summary is printed.
          stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] {
                  x.getInvalidArg().toString() }));
          if (LOGGER.isLoggable(Level.FINER)) {
              LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
          }
          return 1;
      } catch (CLINoValueGivenToOptionException x) {
          stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption", new String[]
                  { x.getInvalidArg().toString() }));
          LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
          return 1;
      } catch(ResourceCollectionException rce){
    	  // Resource collection and user-management failures set retVal to 1 and fall through, so
    	  // the summary below prints the failed message in place of any success lists.
    	  stderr.write(rce.getLocalizedMessage());
    	  retVal = 1;
		}catch (UserManagementServiceException usmex) {
      // Print out the error message of the user management service
      String msg = usmex.getLocalizedMessage();
      if(msg.equals("USERGP_DELETION_FAILURE_LDAP")){
    	  stderr.write(usmex.getLocalizedMessage());
      }
      // The localized text from the service is passed straight to stderr.
      stderr.write(msg);
      retVal = 1;
      
      
     
	}
        

        // The exit is logged before the summary is written, so the trace does not include the
        // summary output.
        LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(retVal));

			if (retVal == 0) {
				if (exist.size() > 0) {
					// List.toString gives "[a, b]", and stripping the brackets leaves "a, b". For
					// exist = [a, b] the output is "a, b " followed by the success text. Any
					// bracket inside a group name is removed too.
					stdout.write(exist.toString().replace("[", "").replace("]", "")
							+ " " + userbundleResources.getTString("rmusergp.msg.success"));
				}
				if (notExist.size() > 0) {
					// Not-found names are inserted into the message with a trailing space, and a
					// newline is added after it.
					stderr.write(userbundleResources.getTString("exec.err.UserGroupNameNotFound",
							new String[] { notExist.toString().replace("[", "").replace("]", "")+" " })+"\n");
				}
				if (exist_deAuth.size() > 0) {
					stdout.write(exist_deAuth.toString().replace("[", "").replace("]", "")
							+ " " + userbundleResources.getTString("rmusergp.msg.dauth.success"));
				}
			} else {
				// Any nonzero retVal that reaches here prints only the failure message; the
				// collected lists are dropped.
				stdout.write(userbundleResources.getTString("rmusergp.msg.failed"));
			}



   
        
		return retVal;
       
    }
    
    /**
     * Has no work to do: it logs entry at FINER and always returns 0.
     */
    public static int defaultPostProcess(   final Locale locale,
    										final List<String> option,
                                            final String[] fileBuffers,
                                            PrintWriter stdout,
                                            PrintWriter stderr,
                                            Reader stdin) {

        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "defaultPostProcess");  } 
        int retVal = 0;
        return retVal;
   }

    /**
     * Builds the long help from four pieces, main header, synopsis, description and option list.
     * Appliance systems use the plain keys and other systems the ".bd" keys. The shared
     * verbose-option text and the trailer are then appended, and the full product name is inserted
     * into the header, description and trailer.
     */
    public static String rmusergpManPage(Locale locale,ResourceBundleLoader commonResources,ResourceBundleLoader userbundleResources){
    	
    	String dirStdName = BaseOEMProductInfo.getFullProductName(locale);
    	StringBuffer sb = null;
    	  if (CommonUtils.getOSType().equals("Appliance")){
    		  	sb = new StringBuffer(userbundleResources.getTString("manpage.rmusergp.header.main", new String[] { dirStdName }));
    			sb.append(userbundleResources.getTString("manpage.rmusergp.header.synopsis"));
    			sb.append(userbundleResources.getTString("manpage.rmusergp.header.description", new String[] { dirStdName }));
    			sb.append(userbundleResources.getTString("option.display.rmusergp"));
          }else{
        	  sb = new StringBuffer(userbundleResources.getTString("manpage.rmusergp.header.main.bd", new String[] { dirStdName }));
    			sb.append(userbundleResources.getTString("manpage.rmusergp.header.synopsis.bd"));
    			sb.append(userbundleResources.getTString("manpage.rmusergp.header.description.bd", new String[] { dirStdName }));
    			sb.append(userbundleResources.getTString("option.display.rmusergp.bd"));
          }
    			sb.append(commonResources.getTString("manpage.option.verbose"));
    			sb.append(userbundleResources.getTString("manpage.rmusergp.trailer", new String[] { dirStdName }));
    	  
    	  return sb.toString();
    }
    
    /**
     * Checks the -g or -f groups and returns false at the first problem. On its paths without -r
     * it also calls deAuthorizeUserGroups for groups already listed as unauthorized, so it can
     * change state. Parse and service exceptions are thrown to the caller, not caught here.
     */
    public static boolean validateOptions(  final Locale locale,
    										final List<String> option,
    										PrintWriter stdout,
					                        PrintWriter stderr,
					                        Reader stdin,
					                        boolean verboseFlag,
					                        String[] fileBuffers)
												throws CLIInvalidArgumentException, 
		                                               CLINoValueGivenToOptionException, 
		                                               IOException, 
		                                               CLIOptionNotInUsageException, 
		                                               CLIOptionNotSpecifiedInArgvException,
		                                               ResourceCollectionException {
		
		boolean valid = true;
				
		CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
		String[] user_input_list = option.toArray(new String[option.size()]);
		String[] optionList = options.parseCommandLine(user_input_list);
		List<String> notExist = new ArrayList<String>();
		final ResourceBundleLoader commonResources =  UserCommonUtils.getCommonResources(locale, stderr);
		final ResourceBundleLoader userbundleResources =  UserCommonUtils.getUserResources(locale, stdout);
		final com.ibm.usmi.services.security.IAuthorizationService authService = CommonUtilities.getAuthService();
		// Unlike defaultProcess, which builds its own list, this takes the unauthorized groups
		// directly from the auth service.
		List<String> unAuthGroups = authService.getUnauthorizedUserGroups();	
		final IAuthorizationService authorizationService = Activator.getLWIAuthorizationService();
		if (options.argumentGiven("g")) {
            String groupNames = options.argumentValue("g");
            String[] group_list = CommonUtilities.parseDelimitedList(groupNames);
            if(options.argumentGiven("F"))
            {	
                if (options.argumentGiven("r")) {
                	// In read-only mode only the message is written; valid is not changed by this
                	// check.
                	if(UserCommonUtils.checkReadonly()){
						stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] { " -r" }));
					} else if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") &&  !CommonUtils.getOSType().equals("Appliance")){            			 
                       stdout.write(userbundleResources.getTString("msg.windows.unsupport"));
                       // valid &= false always leaves valid false, whatever it was before.
                       valid &= false;
                    } else {
        				for (int i = 0; i < group_list.length; i++) {
        						// The first name the authorization service does not know ends
        						// validation with false at once.
        						if(authorizationService.getGroupInfo(group_list[i]) == null){
        							notExist.add(group_list[i]);
        							valid &= false;
        							return valid;
        						}else{
        							for(int j=0; j<unAuthGroups.size();j++){
        								if(unAuthGroups.get(j).equals(group_list[i]))
        								{
        									// With -r, naming a group that is already unauthorized
        									// fails validation.
        									stdout.write(userbundleResources.getTString("invalid.user.argument"));
        									valid &= false;
        									return valid;
        								}
        							}	
        						}
        				}	
					}
                }else{
                	if (group_list != null) {
                        for (int i = 0; i < group_list.length; i++) {
                        	if(authorizationService
									.getGroupInfo(group_list[i]) == null){
								notExist.add(group_list[i]);
								valid &= false;
								return valid;
							}else{
								if(unAuthGroups!=null && unAuthGroups.size()>0)
							   {
									for(int j=0; j<unAuthGroups.size();j++){
										if(unAuthGroups.get(j).equals(group_list[i]))
										{
										 String[] usergps = new String[1];
									     usergps[0] = group_list[i];
									   // Without -r, an already-unauthorized group is passed to
									   // deAuthorizeUserGroups. Only RC_USERGROUP_NOTFOUND fails
									   // validation; any other code lets the loop go on to the
									   // next match.
									   int returnCode = UserCommonUtils.deAuthorizeUserGroups(usergps,locale,userbundleResources,verboseFlag,stderr,stdout);
									   if(returnCode==RC_USERGROUP_NOTFOUND)
									   {
										   valid &= false;
										   return valid;
									   }
										}	
									}
							   }
							}
                        }
                    }
                }
            }
			else {
				// The prompt always uses the delete wording, whether or not -r was given.
				stdout.print(userbundleResources.getTString("msg.prompt.force.group"));
				stdout.flush();
				BufferedReader in = new BufferedReader(stdin);
				String force = in.readLine();
				// Only Y goes on; N and any other answer write a message and leave valid false,
				// without returning early.
				if (force.equalsIgnoreCase("Y")) {
					if (options.argumentGiven("r")) {
						if(UserCommonUtils.checkReadonly()){
        						stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] { " -r" }));
        					}
                			else if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") &&  !CommonUtils.getOSType().equals("Appliance")){            			 
                				stdout.write(userbundleResources.getTString("msg.windows.unsupport"));
                				valid &= false;
                            } else {
        								for (int i = 0; i < group_list.length; i++) {
        										if(authorizationService.getGroupInfo(group_list[i]) == null) {
        											notExist.add(group_list[i]);
        											valid &= false;
        											return valid;
        										}else{
        											if(unAuthGroups!=null && unAuthGroups.size()>0){
        												for(int j=0; j<unAuthGroups.size();j++){
        													if(unAuthGroups.get(j).equals(group_list[i]))
        													{
        		     											stdout.write(userbundleResources.getTString("invalid.user.argument"));
        												     	valid &= false;
        												     	return valid;
        												}	
        											}
        		     							}
        									}
        								}
                            }
					}else{
						if (group_list != null) {
							for (int i = 0; i < group_list.length; i++) {
									if(authorizationService.getGroupInfo(group_list[i]) == null){
									notExist.add(group_list[i]);
									valid &= false;
									return valid;
								}else{
									if(unAuthGroups!=null && unAuthGroups.size()>0){
										for(int j=0; j<unAuthGroups.size();j++){
											if(unAuthGroups.get(j).equals(group_list[i])){
											 
										     String[] usergps = new String[1];
										     usergps[0] = group_list[i];
										   int returnCode = UserCommonUtils.deAuthorizeUserGroups(usergps,locale,userbundleResources,verboseFlag,stderr,stdout);
										   if(returnCode==RC_USERGROUP_NOTFOUND)
										   {
											   valid &= false;
											   return valid;
										   }
									   }
								   }
								}
								}
							}
						}
					}
					}else if (force.equalsIgnoreCase("N")) {
						stdout.write(userbundleResources.getTString("msg.force.group.not.delete"));
						valid &= false;
					}else {
						stdout.write(userbundleResources.getTString("msg.invalid.option"));
						valid &= false;
					}
			}
		} else if (options.argumentGiven("f")) {
			   options.argumentValue("f");
			   
			   List<String> userGroupNamesList = UserCommonUtils.getUserNames(fileBuffers);
			   
			   // An empty file makes the result false but does not return, so the -r checks below
			   // still run and may write more messages.
			   if (userGroupNamesList == null || userGroupNamesList.size() == 0 ) {
				   stderr.write(userbundleResources.getTString("msg.file.empty"));
				   valid &= false;
			   }
			if (options.argumentGiven("r")) {
				if(UserCommonUtils.checkReadonly()){
					stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] { " -r" }));
				}
				else if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") &&  !CommonUtils.getOSType().equals("Appliance")){            			 
						stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
						valid &= false;
						}
				   else{
					   for(int i=0;i<userGroupNamesList.size();i++){
					if(authorizationService
							.getGroupInfo(userGroupNamesList.get(i)) == null){
						notExist.add(userGroupNamesList.get(i));
						valid &= false;
						return valid;
					}else{
						if(unAuthGroups!=null && unAuthGroups.size()>0)
					   {
							for(int j=0; j<unAuthGroups.size();j++){
								if(unAuthGroups.get(j).equals(userGroupNamesList.get(i)))
								{
									// The -f delete path uses a different message key for an
									// already-unauthorized group than the -g paths do.
									stdout.write(userbundleResources.getTString("usage.err.InvalidUsergrp"));
									valid &= false;
									return valid;
								}	
							}
					   }
					}		   
					
				   }
			   }
			}else{
				for(int i=0;i<userGroupNamesList.size();i++){
					if(authorizationService
							.getGroupInfo(userGroupNamesList.get(i)) == null ){
                           // A name unknown to the authorization service is still passed to
                           // deAuthorizeUserGroups before validation returns false.
                           notExist.add(userGroupNamesList.get(i));
						   String[] usergps = new String[1];
					       usergps[0] = userGroupNamesList.get(i);
					       valid &= false;
					  UserCommonUtils.deAuthorizeUserGroups(usergps,locale,userbundleResources,verboseFlag,stderr,stdout);
                      return valid;
					} else{
						if(unAuthGroups!=null && unAuthGroups.size()>0)
					   {
							for(int j=0; j<unAuthGroups.size();j++){
								if(unAuthGroups.get(j).equals(userGroupNamesList.get(i)))
								{
								     String[] usergps = new String[1];
								     usergps[0] = userGroupNamesList.get(i);
								     // As on the -g path, only RC_USERGROUP_NOTFOUND from this
								     // call makes validation fail.
								     int returnCode = UserCommonUtils.deAuthorizeUserGroups(usergps,locale,userbundleResources,verboseFlag,stderr,stdout);
								   if(returnCode==RC_USERGROUP_NOTFOUND)
								   {
									   valid &= false;
									   return valid;
								   }
								}	
							}
					   }
					}		   
					
				   }
			}

		}
			// The names are joined the same way as in defaultProcess's summary, with the brackets
			// stripped from List.toString, and the message follows after a space.
			if (notExist.size() > 0) {
				stdout.write(notExist.toString().replace("[", "").replace("]", "")
						+ " " + userbundleResources.getTString("exec.err.UserGroupNameNotExists"));
			}
		
		// True only when no check above set valid to false.
		return valid;
				
	}
    
}
