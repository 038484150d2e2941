/*
 * Implements a command that creates a user group in three stages, each returning an integer exit
 * code. defaultPreProcess parses the arguments against DEFAULT_OPTIONS, answers help and usage
 * requests, requires -g or -f, and then hands off to validateOptions for checks on the name, roles
 * and attributes. defaultProcess parses the same arguments again and creates the group, either
 * from a single -g value or from each line of a file buffer. It then applies roles, attributes,
 * description and, on LDAP only, parent-group membership through the group service and
 * UserCommonUtils. Each stage builds its own CLIGetOpts, so no parsed state passes between them.
 */
package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.usermgmt.impl.NewUSMSUserGroup;
import com.ibm.director.security.usermgmt.services.INewUserGroup;
import com.ibm.director.security.usermgmt.services.IUserGroupManagementService;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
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

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(
        "\n\n" +
                "Licensed Materials - Property of IBM\n\n" +
                "(C) Copyright IBM Corp. 2012, 2013 All Rights Reserved.\n\n" +
                "US Government Users Restricted Rights - Use, duplication or\n" +
                "disclosure restricted by GSA ADP Schedule Contract with\n" +
                "IBM Corp.\n\n\n")
public class MkUserGroupCLIUtils {
    /**
     * Used as the source class in every entering/exiting log record.
     */
    private static final String CLASS_NAME = MkUserGroupCLIUtils.class.getName();
    
    private static final String PACKAGE_NAME = MkUserGroupCLIUtils.class.getPackage().getName();
    
    /**
     * One logger is shared by the whole package; the FINER/FINEST guards avoid building log
     * strings when those levels are off.
     */
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);
    
    /**
     * Every CLIGetOpts in this class is built from these specs. Values are read only for entries
     * ending in '=' (g, r, a, d, A, f); h, ?, help and v are only tested as flags.
     */
    private static final String[] DEFAULT_OPTIONS = {"g|group=", "r|addroles=", "a|addgroups=", "d|desc=", "h|?", "help", "v|verbose", "A|attribute=", "f|file="};
    
    
    /**
     * Arrays.asList gives a fixed-size view backed by DEFAULT_OPTIONS, so callers cannot add
     * options, but set() on the list would write into the shared array.
     */
    public static List<String> getDefaultOptions() {
        if(LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CLASS_NAME,"getDefaultOptions");
        return Arrays.asList(DEFAULT_OPTIONS);
    }
    
    
    /**
     * Returns 121 when both help forms are given, 0 or 29 after printing usage or the man page, 1
     * for a missing -g/-f or a parse error, and 122 or 121 for the option exceptions. Otherwise it
     * returns whatever validateOptions gives (0, 1, 27, 51 or 52). If validateOptions throws
     * ResourceCollectionException or IOException, only the stack trace is printed and retVal is
     * still its initial 0.
     */
    public static int defaultPreProcess(Locale locale, List<String> option,
                                        String[] fileBuffers, PrintWriter stdout,
                                        PrintWriter stderr, Reader stdin) {
        final String METHOD_NAME = "defaultPreProcess";
        if(LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CLASS_NAME,"defaultPreProcess");
        if(LOGGER.isLoggable(Level.FINEST)) {
            for (int i=0; i<option.size(); i++) {
                LOGGER.finest(option.get(i));
            }
        }
        int retVal = 0;
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stdout);
        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stdout);
        try {
            
            String[] user_input_list = option.toArray(new String[option.size()]);
            user_input_list = options.parseCommandLine(user_input_list);
            
            // Giving short and long help together is rejected before the single-form branches;
            // otherwise the -h branch would win silently.
            if(options.argumentGiven("h|?") && options.argumentGiven("help")) {
                stdout.write(userbundleResources.getTString("msg.h.help.fail"));
                return 121;
            } else if(options.argumentGiven("h") || options.argumentGiven("?")) {
                if(LOGGER.isLoggable(Level.FINEST)) LOGGER.logp(Level.FINEST, CLASS_NAME, "defaultPreProcess", "h");
                stdout.write(userbundleResources.getTString("usage.display.mkusergp"));
                // retVal is still 0 here, so this only reports 29 when commonResources says the
                // locale is not valid, even though the usage text has already been written.
                if((retVal == 0) && !commonResources.isLocaleValid()) retVal=29;
                if(LOGGER.isLoggable(Level.FINEST)) LOGGER.exiting(CLASS_NAME,"defaultPreProcess",retVal);
                return retVal;
            } else if(options.argumentGiven("help")) {
                if(LOGGER.isLoggable(Level.FINEST)) LOGGER.logp(Level.FINEST, CLASS_NAME, "defaultPreProcess", "4 in help");
                stdout.write(defaultMkUserGroupManPage(locale,userbundleResources));
                if((retVal == 0) && !commonResources.isLocaleValid()) retVal=29;
                if(LOGGER.isLoggable(Level.FINEST)) LOGGER.exiting(CLASS_NAME,"defaultPreProcess",retVal);
                return retVal;
            } else if(!(options.argumentGiven("g") || options.argumentGiven("f"))){
        	stdout.write(userbundleResources.getTString("usage.err.NoUserGroupName"));
        	LOGGER.exiting(CLASS_NAME,"defaultPreProcess",1);
                return 1;
            }
            // Reached only when no help flag was given; validateOptions parses the option list
            // again with its own CLIGetOpts and reports through stderr.
            retVal = validateOptions(locale, option, stderr);
        } catch(CLIInvalidArgumentException e ) {
            // An invalid argument reported as "e" gets a message pointing to -h alone; any other
            // invalid argument is named in the message.
            if(e.getInvalidArg().toString().equals("e")) {
                String [] fields = new String[1];
                fields[0] = "-h";
                stderr.write(commonResources.getTString("usage.err.OnlyThisFlag", fields));
            } else {
                stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[]{e.getInvalidArg().toString()}));
            }
            if(LOGGER.isLoggable(Level.FINER)) LOGGER.exiting(CLASS_NAME,"defaultPreProcess",1);
            return 1;
        } catch(CLINoValueGivenToOptionException e ) {
            stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption", new String[]{e.getInvalidArg().toString()}));
            if(LOGGER.isLoggable(Level.FINEST)) LOGGER.exiting(CLASS_NAME,"defaultPreProcess", 1);
            return 1;
        } catch(CLIOptionNotInUsageException e ) {
            // Both option-specification failures print the same generic message but return
            // different codes, 122 here and 121 below.
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            if(LOGGER.isLoggable(Level.FINEST)) LOGGER.exiting(CLASS_NAME,"defaultPreProcess", 122);
            return 122;
        } catch(CLIOptionNotSpecifiedInArgvException e ) {
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME,"defaultPreProcess", 121);
            return 121;
        } catch(ResourceCollectionException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
        LOGGER.logp(Level.FINEST, CLASS_NAME, "defaultPreProcess", "3");
        return retVal;
        
        
    }
    
    
    /**
     * Creates the group or groups and returns 0 on success. It returns 1 for parse, service or
     * resource errors and for malformed file lines, and 121 for an existing name, a comma in a
     * file name, more than one -g name, or an unknown parent group. The CLI option exceptions and
     * IOException are not caught and reach the caller.
     */
    public static int defaultProcess(Locale locale, List<String> option,
                                     String[] fileBuffers, PrintWriter stdout,
                                     PrintWriter stderr, Reader stdin)
    throws CLIOptionNotSpecifiedInArgvException,
    CLIOptionNotInUsageException, IOException{
        
        final String METHOD_NAME = "defaultProcess";
        int retVal = 0;
        boolean verboseFlag =   false;
        boolean testFlag = false;
        String[] user_input_list = null;
        
        if(LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CLASS_NAME,"defaultProcess");
        
        if(LOGGER.isLoggable(Level.FINEST)) {
            for (int i=0; i<option.size(); i++) {
                LOGGER.logp(Level.FINEST, CLASS_NAME,"defaultProcess",option.get(i));
            }
        }
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stdout);
        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stdout);
        String groupName = null;
        
        try {
            user_input_list = option.toArray(new String[option.size()]);
            user_input_list = options.parseCommandLine(user_input_list);
            
            // One INewUserGroup object serves every file line; its name property is set again for
            // each line before createUserGroup.
            INewUserGroup userGroup = new NewUSMSUserGroup();
            UserManagementServiceRegistry serviceLayer = UserManagementServiceRegistry.getInstance();
            IUserGroupManagementService userGroupService = serviceLayer.getUserGroupManagementService();
            // Any type containing "LDAP" stores the name under "cn" at creation and under
            // "GroupName" otherwise. The attribute-update branches use "cn" only when the type is
            // exactly "LDAP:VMM".
            String type = userGroupService.getType();
            CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
            CommonUtilities.getAuthService();
            if(LOGGER.isLoggable(Level.FINEST)) 
            	LOGGER.finest("LDAP OR LINUX OS-- "+type);
            
            String values = null;
            String groupDesc = null;
            
            // The verbose flag is passed to every changeUserOrGroup call below.
            if(options.argumentGiven("v")) {
                verboseFlag = true;
            }
            // -f is tested first, so when both -f and -g are given only the file is processed.
            if(options.argumentGiven("f")){
                // More than one file buffer is rejected with 1; the single buffer is split into
                // lines by parseEOL.
                if (fileBuffers.length>1) {
                    stdout.write(commonResources.getTString("usage.err.MultiFilesSpecified"));
                    if(LOGGER.isLoggable(Level.FINER))
                        LOGGER.exiting(CLASS_NAME,"defaultProcess",1);
                    return 1;
                }
                String[]defs = CommonUtilities.parseEOL(fileBuffers[0]);
                // Each line of the file is groupName:operation:values
                for(int i = 0; i<defs.length; i++) {
                    String[] currentValue = { defs[i] };
                    String [] vals;
                    // For example, "admins:r:role1" gives three fields and is processed.
                    // "admins:r:" gives only two, because split drops trailing empty strings, so
                    // it prints the invalid-definition message, sets retVal to 1 and moves to the
                    // next line.
                    vals = defs[i].split(":");
                    if(vals.length != 3) {
                        stdout.write(userbundleResources.getTString("usage.err.MkusergpDefInvalid",currentValue));
                        stdout.flush();
                        retVal=1;
                    }
                    else {
                        groupName = vals[0];
                        String operation = vals[1];
                        String values1= vals[2];
                        if(LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.finest("groupName" +groupName + "\n");
                            LOGGER.finest("operation" +operation + "\n");
                            LOGGER.finest("values1" +values1 + "\n");
                        }
                        // A comma would make the name a list. It returns 121 at once, so groups
                        // from earlier lines remain created and later lines are skipped.
                        if(groupName.contains(",")){
                            stdout.write(userbundleResources.getTString("usage.err.not.proper.input.file") );
                            testFlag=false;
                            return 121;
                        }
                        
			// The existence check runs before createUserGroup; an existing name stops the whole
			// file with 121.
			IAuthorizationService authorizationService = Activator.getLWIAuthorizationService();
			if(authorizationService.getGroupInfo(groupName) != null) {
				stdout.write(groupName+"  "+userbundleResources.getTString("exec.err.UserGroupNameExists"));
							return 121;
			}
                        if(type.contains("LDAP")) {
                        	userGroup.setProperty("cn", groupName);
                        }
                        else {
                        	userGroup.setProperty("GroupName", groupName);
                        }
                        userGroupService.createUserGroup(userGroup);
                        
                        // "r" is rewritten to "extend" before changeUserOrGroup. The file value is
                        // first reshaped by formRoleInput, and collected errors are printed before
                        // the modified event is raised.
                        if(operation.equals("r") || operation.equals("extend")){
                            if(LOGGER.isLoggable(Level.FINEST))
                                LOGGER.finest("Inside -r with -f option mkusergp:-----");
                            operation="extend";
                            testFlag = true;
                            String roleInputStr = UserCommonUtils.formRoleInput(userbundleResources, stdout, values1);
                            UserCommonUtils.changeUserOrGroup(groupName,operation,roleInputStr,true, locale,
                            		userbundleResources, stdout, errorOutputs, verboseFlag, stdout);
                            UserCommonUtils.processErrorOutput(errorOutputs,stdout,userbundleResources);
                            UserManagementRefreshUtility.getInstance().generateModifiedEvent(groupName, true);
                        }
                        
                        // Each line carries one operation, so at most one of these branches runs;
                        // after the rewrite above, "extend" matches neither of the later tests.
                        if(operation.equals("A") || operation.equals("attribute")) {
                            if(type !=null && "LDAP:VMM".equals(type)) {
                                userGroup.setProperty("cn",groupName);
                            } else {
                                userGroup.setProperty("GroupName", groupName);
                            }
                            UserCommonUtils.changeUserOrGroup(groupName, "attribute", values1, true, locale,
                            		userbundleResources, stderr, errorOutputs, verboseFlag, stdout);
                            
                            userGroupService.updateUserGroup(userGroup);
                        }
                        
                        // values1 is passed unchanged as the attribute string, whereas the -d
                        // option builds "Description=value" itself.
                        if(operation.equals("d") || operation.equals("descrption")){
                            UserCommonUtils.changeUserOrGroup(groupName, "attribute", values1, true, locale,
                            		userbundleResources, stderr, errorOutputs, verboseFlag, stdout);
                            userGroupService.updateUserGroup(userGroup);
                        }
                    }
                }
                // Returning here skips the final success or failure message, so file input only
                // reports per-line errors.
                return retVal;
                
                
            } else if(options.argumentGiven("g")){
                
                testFlag=true;
                // The -g value is split as a delimited list; more than one name is refused with
                // 121 before anything is created.
                groupName = options.argumentValue("g");
                String [] groupNames = CommonUtilities.parseDelimitedList(groupName);
                if (groupNames.length > 1) {
                    stdout.write(userbundleResources.getTString("mkusergp.option.grouplist") );
                    return 121;
                }
                
                if(type.contains("LDAP")) {
                	userGroup.setProperty("cn", groupName);
                }
                else {
                	userGroup.setProperty("GroupName", groupName);
                }
		// The existence check comes after the name property is set but before createUserGroup, so
		// an existing name creates nothing.
		IAuthorizationService authorizationService = Activator.getLWIAuthorizationService();
		if(authorizationService.getGroupInfo(groupName) != null) {
			stdout.write(groupName+"  "+userbundleResources.getTString("exec.err.UserGroupNameExists"));
						return 121;
		}
                userGroupService.createUserGroup(userGroup);
                
                String [] groupArray = new String[1];
                groupArray[0] = groupName;
                if(LOGGER.isLoggable(Level.FINEST)) 
                	LOGGER.finest("Created the User group successfuly");
                
                // Unlike the file path, the raw -r value goes to changeUserOrGroup without
                // formRoleInput or processErrorOutput.
                if(options.argumentGiven("r")) {
                    if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("Inside -r option mkusergp:-----");
                    String operation ="extend";
                    values =  options.argumentValue("r");
                    testFlag=true;
                    UserCommonUtils.changeUserOrGroup(groupName, operation, values, true, locale, 
                    		userbundleResources, stdout, errorOutputs, verboseFlag, stdout);
                    UserManagementRefreshUtility.getInstance().generateModifiedEvent(groupName, true);
                }
                
                if(options.argumentGiven("A")) {
                    if(type !=null && "LDAP:VMM".equals(type)) {
                        userGroup.setProperty("cn", groupName);
                    } else {
                        userGroup.setProperty("GroupName", groupName);
                    }
                    String attributes = options.argumentValue("A");
                    @SuppressWarnings("unused")
                    String[] attribute_list= CommonUtilities.parseDelimitedList(attributes);
                    UserCommonUtils.changeUserOrGroup(groupName, "attribute", attributes, true, locale, 
                    		userbundleResources, stderr, errorOutputs, verboseFlag, stdout);
                    userGroupService.updateUserGroup(userGroup);
                }
                
                // For example, -d "Lab admins" becomes the attribute string "Description=Lab
                // admins".
                if(options.argumentGiven("d")){
                    // The description is set as the Description attribute
                    String keyVal = "Description="+options.argumentValue("d");
                    UserCommonUtils.changeUserOrGroup(groupName, "attribute", keyVal, true, locale, 
                    		userbundleResources, stderr, errorOutputs, verboseFlag, stdout);
                    userGroupService.updateUserGroup(userGroup);
                }
                
                // Parent groups are added only for LDAP types, and each one must already exist or
                // it returns 121. Groups listed before the failing one have already been added. On
                // non-LDAP types a message is written but retVal stays 0, so success is still
                // reported.
                if(options.argumentGiven("a")){
                    if(type.contains("LDAP")) {
                        if(options.argumentValue("a") != null) {
                            values = options.argumentValue("a");
                            testFlag=true;
                            String[] userGroup_list = CommonUtilities.parseDelimitedList(values);
                            for(String group : userGroup_list) {
                                if(LOGGER.isLoggable(Level.FINEST))
                                    LOGGER.finest("User group is adding " +group);
                                if((authorizationService.getGroupInfo(group) == null)) {
                                    stdout.write(group + " "+userbundleResources.getTString("usage.err.InvalUsergrp"));
                                    return 121;
                                }
                                userGroupService.addUserGroupToUserGroup(groupName, group);
                                
                            }
                            if(LOGGER.isLoggable(Level.FINEST))
                                LOGGER.finest("New user group is added to the userg roup list successfully");
                            
                        }
                    } else {
                        stdout.write(userbundleResources.getTString("mkusergp.option.ldap", new String[]{"-a"}));
                    }
                }
            }
        } catch(CLIInvalidArgumentException e ) {
            stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[]{e.getInvalidArg().toString()}));
            if(LOGGER.isLoggable(Level.FINEST)) LOGGER.exiting(CLASS_NAME,METHOD_NAME, 1);
            return 1;
        } catch(CLINoValueGivenToOptionException e ) {
            stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption", new String[]{e.getInvalidArg().toString()}));
            if(LOGGER.isLoggable(Level.FINEST)) LOGGER.exiting(CLASS_NAME,METHOD_NAME, 1);
            return 1;
        } catch(UserManagementServiceException e){
        	String msg = e.getLocalizedMessage();
        	// Only the LDAP group creation failure is reported
        	if("USERGP_CREATION_FAILURE_LDAP".equals(msg)){
        		stderr.write(e.getLocalizedMessage());
        	}
        	retVal = 1;
        	
		} catch(ResourceCollectionException e) {
			if(LOGGER.isLoggable(Level.FINEST))
				LOGGER.finest("ResourceCollectionException: "+e);
			retVal = 1;
		}
            
        LOGGER.exiting(CLASS_NAME,METHOD_NAME, retVal);
        
        // testFlag is set only in the -g branch, so when neither -f nor -g was given, 0 is
        // returned with no message.
        if(retVal == 0) {
            if(testFlag) stdout.write(userbundleResources.getTString("msg.mkusergp.usergpsuccess",new String[]{groupName}) + "\n");;
            
        } else {
            stderr.write(userbundleResources.getTString("msg.mkusergp.failed"));
        }
        
        return retVal;
    }
    
    
    /**
     * Post-processing does nothing and always returns 0.
     */
    public static int defaultPostProcess(Locale locale, List<String> option,
                                         PrintWriter stdout, PrintWriter stderr, Reader stdin) {
        if(LOGGER.isLoggable(Level.FINER)) LOGGER.entering(CLASS_NAME,"defaultPostProcess");
        return 0;
    }
    
    
    /**
     * Joins five bundle strings in a fixed order: the header with the full product name, the
     * description, the synopsis, the usage text that -h prints, and the trailer.
     */
    public static String defaultMkUserGroupManPage(Locale locale,ResourceBundleLoader userbundleResources) {
        final String dirStdName = BaseOEMProductInfo.getFullProductName(locale);
        StringBuffer sb = new  StringBuffer(userbundleResources.getTString("manpage.mkusergp.header.main",new String[] { dirStdName }));
        sb.append(userbundleResources.getTString("manpage.mkusergp.header.description"));
        sb.append(userbundleResources.getTString("manpage.mkusergp.header.synopsis"));
        sb.append(userbundleResources.getTString("usage.display.mkusergp"));
        sb.append(userbundleResources.getTString("manpage.mkusergp.trailer",new String[] { dirStdName }));
        return sb.toString();
    }
    
    /**
     * Returns 1 for a malformed name or any malformed attribute pair, 51 when the group already
     * exists, 52 for an unknown role and 27 for an attribute key other than Description, otherwise
     * 0. Its stdout parameter receives the caller's stderr.
     */
    private static int validateOptions(Locale locale, List<String> option,PrintWriter stdout ) throws CLIOptionNotInUsageException, CLIOptionNotSpecifiedInArgvException, CLIInvalidArgumentException, CLINoValueGivenToOptionException, ResourceCollectionException, IOException {
            boolean valid = true;
            CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);

	    String[] user_input_list = option.toArray(new String[option.size()]);
	    user_input_list= options.parseCommandLine(user_input_list);
            
            CommonUtilities.getAuthService();
            ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stdout);
            boolean checkRoles; 
    	 	CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
            
            // Checking for the invalid group name
            String groupName = null;
            
            IAuthorizationService authorizationService = Activator.getLWIAuthorizationService();
            // The syntax check runs before the directory lookup, so a malformed name returns 1
            // without querying the authorization service.
            if(options.argumentGiven("g")) {
                groupName = options.argumentValue("g");
                if (!UserCommonUtils.validateUserOrGroupName(groupName, userbundleResources)) {
                    stdout.write(userbundleResources.getTString("group.name.validate"));
                    return 1;
                }

		if(authorizationService.getGroupInfo(groupName) != null) {
			stdout.write(groupName+"  "+userbundleResources.getTString("exec.err.UserGroupNameExists"));
			valid &= false;
			return 51;
		}
            }
            
            // -d only produces a deprecation notice and never affects the result.
            if(options.argumentGiven("d")){
                stdout.write(userbundleResources.getTString("d.option.deprecated",new String[]{"-d"}));
                valid &= true;
            }
			// A false result from validatrRoleOption makes the final result 1 unless a later check
			// returns sooner. For each list entry, the text before the first ':' is split on ';';
			// for example, "roleA;roleB:x" checks roleA and roleB, and any failure returns 52 at
			// once.
			if(options.argumentGiven("r")) {
				if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("Inside -r option mkusergp:-----");
				String operation ="extend";
				String values =  options.argumentValue("r");
				String [] inputRolesArray = CommonUtilities.parseDelimitedList(values);
				valid &= UserCommonUtils.validatrRoleOption(locale,errorOutputs,userbundleResources,stdout,values);
				for(int i=0;i<inputRolesArray.length;i++){
					String [] vals;
					vals = inputRolesArray[i].split(":");
					String [] tempRoleArray = vals[0].split(";");
					checkRoles = UserCommonUtils.checkRoles(tempRoleArray,locale,errorOutputs,userbundleResources,stdout);
					if(!(checkRoles)){
						valid &= false;
						return 52;
					} 
				}
			}

	    // Entries without '=' pass unchecked. "Description=a=b" splits into three parts, so it is
	    // reported as invalid and the loop continues, while a key other than Description returns
	    // 27 at once.
	    if(options.argumentGiven("A")) {
		    String attributes = options.argumentValue("A");
		    String[] attribute_list1 = CommonUtilities.parseDelimitedList(attributes);
		    for( String attr : attribute_list1) {
 
		    if (attr.contains("=")) {
				String[] keyValue =  attr.split("=");
				if(keyValue.length != 2 ) {
					stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid",new String[] {attr}) + "\n" );
					valid &= false;
				}
				else {
					if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("keyValue[0]***  "+keyValue[0]);
					if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("keyValue[1]***  "+keyValue[1]);
                                     
					// Only the Description attribute may be set
					if(!keyValue[0].equals("Description")) {
					stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid",new String[] {keyValue[0]})) ;
					valid &= false;
					return 27;
					}
				
				}
		    }
		}
            }

            // Reached only when no early return fired; any failure accumulated in valid gives 1.
            if (!valid)
                return 1;
            return 0;
        }
}
