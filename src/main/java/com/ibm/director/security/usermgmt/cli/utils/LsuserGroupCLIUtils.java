package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.Copyright;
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
import com.ibm.usmi.services.security.IAuthorizationService;
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserGroup;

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
 * LsuserGroupCLIUtils class contains the required utility methods to process 
 * and assist the lsusergp CLI command.
 *
 */

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Ltd. 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Ltd.\n\n\n")

public class LsuserGroupCLIUtils {
	private static final String CLASS_NAME = LsuserGroupCLIUtils.class.getName();
	private static final java.lang.String PACKAGE_NAME = LsuserGroupCLIUtils.class.getPackage().getName();
	private static final Logger LOGGER = Logger.getLogger(com.ibm.director.security.usermgmt.cli.utils.LsuserGroupCLIUtils.PACKAGE_NAME);
	private static final String HEX_VAL = "0x";
	private static final String ASSIGNED_ROLES = "AssignedRoles";
	private static final String IMPLIED_ROLES = "ImpliedRoles";
	private static final String MEMBERS = "Members";
	private static final String GROUP_MEMBERSHIP = "GroupMembership";


	/**
	 * Options supported by the lsusergp command. Where an option has both
	 * a short and a long format, the short format is given before the "|"
	 * separator and the long format after it. Some options have no short
	 * format. A trailing "=" marks an option that takes a value.
	 */
	private static final String[] DEFAULT_OPTIONS = new String[] {
			"A|attribute=", "d|delimiter=", "f|file=", "h|?", "help",
			"l|long", "o|oid", "p|pipe", "s|sort", "g|usergroup=",
			"v|verbose", "w|where=", "r|roles=" };
	/**
	 * This method returns the options supported by the lsusergp command.
	 * @return Always returns options supported by the command.
	 */
	
	public static List<String> getDefaultOptions() {
		String METHOD_NAME = "getDefaultOptions";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}
		// Arrays.asList returns a fixed-size list backed by DEFAULT_OPTIONS, so callers cannot add
		// or remove entries, and a set() on it changes the shared option table.
		return Arrays.asList(DEFAULT_OPTIONS);
	}


	/**
	 * This method parses through the parameters passed in the command line
	 * for the supported options and displays the usage or the man page
	 * depending on the options entered.
	 * 
	 * @see CLIGetOpts
	 * 
	 * @param locale                         locale
	 * @param option storing the command line arguments
	 * @param fileBuffers is the string array containing the response file lines.
	 * @param stdout is the PrintWriter to write the standard output stream.
	 * @param stderr is the PrintWriter to write the error output stream. 
	 * @param stdin is the Reader to read from standard input stream.
	 * 
	 * @return 0 on success, otherwise a non-zero error code.
	 */

	public static int defaultPreProcess(Locale locale, List<String> option,
			String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
			Reader stdin) {
		String METHOD_NAME = "defaultPreProcess";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		// checking parameters passed in option List
		if (LOGGER.isLoggable(Level.FINEST)) {
			for (int i = 0; i < option.size(); i++) {
				LOGGER.finest(option.get(i));
			}
		}
		int retVal = 0;
		// The parser is built from the same table that getDefaultOptions exposes, so the accepted
		// options and the advertised ones stay in step.
		CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
		ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale,
				stderr);
		ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale,
				stderr);

		try {
			String[] user_input_list = null;
			user_input_list = option.toArray(new String[option.size()]);

			// parsing the command line
			user_input_list = options.parseCommandLine(user_input_list);

			// checking for h or ? given together with help
			if (options.argumentGiven("h|?") && options.argumentGiven("help")) {
				stderr.write(userbundleResources
						.getTString("msg.h.help.fail"));
				return 121;
			}
			// Short help prints the usage text. The result is still 29 when the common resources
			// report an invalid locale.
			if (options.argumentGiven("h") || options.argumentGiven("?")) {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
							"h");
				}
			 stdout.write(userbundleResources
							.getTString("usage.display.lsusergp"));
				
				if (retVal == 0 && !commonResources.isLocaleValid())
				       retVal = 29;
				
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
				}
						
				return retVal;
		
					
				}

			        // check for help, in case for Man page
				else if (options.argumentGiven("help")){
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
							"4 in help");
				}
							
				stdout.write(lsusergpManPage(locale, commonResources,
							userbundleResources));
					
					
				if (retVal == 0 && !commonResources.isLocaleValid())
				       retVal = 29;
				
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
				}
				return retVal;
				}
				
			return retVal;
					
		}catch (CLIInvalidArgumentException e) {
			// An invalid "e" argument gets the message that only "-h" is allowed; any other bad
			// option is named in the generic invalid-option message.
			if (e.getInvalidArg().toString().equals("e"))
				stderr.write(commonResources.getTString(
						"usage.err.OnlyThisFlag", new String[] {
								"-h" }));
			else
				stderr.write(commonResources
						.getTString("usage.err.InvalidCmdOpt",
								new String[] { e.getInvalidArg().toString() }));

			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));// exiting logger
			}
			return 1;
		} catch (CLINoValueGivenToOptionException e) {
			stderr.write(commonResources.getTString(
					"usage.err.NoValueGivenToOption", new String[] { e
							.getInvalidArg().toString() }));
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));// exiting logger
			}
			return 1;

		} catch (CLIOptionNotInUsageException e) {

			// Writing general failure msg on stderr
			stderr.write(commonResources.getTString("exec.err.GenFailure"));
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(122));
			}
			// An option missing from the usage table is reported as a general failure with code
			// 122.
			return 122;
		}
       
		
      }

 
	/**
	 * This method parses through the parameters passed in the command line
	 * defaultProcess for supported options and displays the information 
	 * related to resource.
	 * 
	 * @see CLIGetOpts
	 * 
	 * @param locale                          locale
	 * @param option storing the command line arguments
	 * @param fileBuffers is the string array containing the response file lines.
	 * @param stdout is the PrintWriter to write the standard output stream.
	 * @param stderr is the PrintWriter to write the error output stream. 
	 * @param stdin is the Reader to read from standard input stream.
	 * 
	 * @return 0 on success, otherwise a non-zero error code.
	 */
	
	public static int defaultProcess(Locale locale, List<String> option,
			String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
			Reader stdin) throws CLIOptionNotSpecifiedInArgvException,
			CLIOptionNotInUsageException, IOException {

		String METHOD_NAME = "defaultProcess";
		int retVal = 0;
		CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
		boolean verboseFlag = false;
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}
		
		if (LOGGER.isLoggable(Level.FINEST)) {
			for (int i = 0; i < option.size(); i++) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
						option.get(i));
			}
		}
		

		CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
		ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale,
				stderr);
		ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale,
				stderr);

		try {
			String[] user_input_list = null;
			user_input_list = option.toArray(new String[option.size()]);
			
		
			
			// parsing the command line
			user_input_list = options.parseCommandLine(user_input_list);
			
							
			// Help flags are handled by defaultPreProcess; here they make the command do nothing
			// and return 0, or 29 for an invalid locale.
			if (!options.argumentGiven("h") && !options.argumentGiven("?")
					&& !options.argumentGiven("help")) {
				
				// Checking if the option strings contain only attribName and no value
				// assigned to it.  This is applicable only for w/where option.
				String inputString;
				int firstEqual;
				int endString;
				String aString;
				if (options.argumentGiven("w|where")) {
					inputString = options.argumentValue("w|where");
					// Only the text after the first '=' is checked. With no '=', indexOf gives -1
					// and the whole string is checked. For example, "Name=" or "Name=  " leaves
					// nothing and exits with code 1.
					firstEqual = inputString.indexOf('=');
					endString = inputString.length();
					aString = inputString.substring(firstEqual+1, endString);
					if(aString.trim().length() == 0) {
						stdout.write(commonResources
								.getTString("usage.err.SelstrNoAttrOrValue",
										new String[] { inputString }));
						return 1;
					}
				}
				// default delimiter ", "
				String delim = ", ";
				if (options.argumentGiven("d|delimiter")) {
					delim = options.argumentValue("d|delimiter");
		
				}
				// Check if -o and -p options are given together
				
				boolean[] isOptionSpecified = new boolean[2];
				isOptionSpecified[0] = options.argumentGiven("o");
				isOptionSpecified[1] = options.argumentGiven("p");
				
				String exclusiveOpts = "-o,-p";
				retVal = CommonUtilities.checkIfExclusive(isOptionSpecified,
						exclusiveOpts, commonResources, stderr);
				// A result of 1 means both exclusive options were given; the command stops with
				// exit code 1.
				if (retVal == 1) {
					LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
					return 1;
				}
				// Check if  -A and -l options are given together
				
				boolean[] isOptionSpecified1 = new boolean[2];
				isOptionSpecified1[0] = options.argumentGiven("A");
				isOptionSpecified1[1] = options.argumentGiven("l");
				
				String exclusiveOpts1 = "-A,-l";
				retVal = CommonUtilities.checkIfExclusive(isOptionSpecified1,
						exclusiveOpts1, commonResources, stderr);
				if (retVal == 1) {
					LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
					return 1;
				}
				// Checking long and delimiter options are given together in verbose mode
				if (verboseFlag) {
					if (options.argumentGiven("l") 
						&& options.argumentGiven("d")) {
							stderr.write(commonResources.getTString("exec.warn.LongNoDelim"));
							stderr.flush();
							}
				}
				// Checking sort option is given without attrib option
				if (options.argumentGiven("s") && !options.argumentGiven("A")) {
					stderr.write(commonResources.getTString("usage.err.OptNotWithoutOpt", new String[] {"s", "A"}));
					stderr.flush();
					LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
					return 1;
					}
				// Checking userGroup option, where option and file option are given together
				

				boolean[] isOptionSpecified2 = new boolean[3];
				// "-g", "-w" and "-f" each select the groups to list, so at most one of them may
				// be given.
				isOptionSpecified2[0] = options.argumentGiven("g");
				isOptionSpecified2[1] = options.argumentGiven("w");
				isOptionSpecified2[2] = options.argumentGiven("f");
				
				
				String exclusiveOpts2 = "-g,-w,-f";
				retVal = CommonUtilities.checkIfExclusive(isOptionSpecified2,
						exclusiveOpts2, commonResources, stderr);
				if (retVal == 1) {
					LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
					return 1;
				}							
				/* Getting  all user groups */
				IAuthorizationService authService = CommonUtilities.getAuthService();
				 // The service returns users and groups together; only IUserGroup entries are kept
				 // for targeting.
				 IUser[] allUsersandUserGroups = authService
					 		.getAllUsersAndGroups(true);
				
				List<IUserGroup> allUserGroups = new ArrayList<IUserGroup>();
				for (int i = 0; i < allUsersandUserGroups.length; i++) {
					if (allUsersandUserGroups[i] instanceof IUserGroup) {
						allUserGroups.add((IUserGroup) allUsersandUserGroups[i]);
					}
				}
				IUserGroup[] allUserGroupsArray = allUserGroups.toArray(new IUserGroup[allUserGroups.size()]);
				 	 
				List<IUser> userGroups =UserCommonUtils.getTargetedUsers(allUserGroupsArray,
						options, user_input_list, fileBuffers, locale,
						errorOutputs);

				// A null list marks a response-file error and maps to exit code 125; an empty list
				// means no group matched and maps to code 27.
				if (userGroups == null) { // file Error
					return 125;
				} 
	
			LOGGER.finest("INSIDE lsusergp1--******** userGroups :: "
						+ userGroups.size());
				
				if (userGroups.size() == 0) { // No User Match
					stdout.write(userbundleResources
							.getTString("invalid.user.argument"));
					return 27;
				}
					// The name and OID are always joined by a plain comma, whatever "-d" is set
					// to.
					String delim1 = ",";
					String longline = "";
					
					// Holds the group names with their attribute values
					// for sorted output.
					
					CLIComparators.AttributeValueComparator[] attrStrings = new 
										CLIComparators.AttributeValueComparator[userGroups.size()];
						
					// One buffer is reused for every group and cleared after each group is
					// printed.
					StringBuffer line = new StringBuffer();
									
		
					if (line != null) {
						LOGGER.finest("Log Append" + line + "groups:::"
								+ userGroups.size() + userGroups);
					}
					
				for (int i = 0; i < userGroups.size(); i++) {
					IUser user = userGroups.get(i);
					
					if (user != null) {
						
						String userGroupName = user.getName();
						line.append(userGroupName);	
						
						
						// add OID in the line
						if (options.argumentGiven("o")) {
							// The OID is printed in hex with a "0x" prefix; an ID of 255 prints as
							// "0xff".
							String longOID = Long.toHexString(user.getObjectID());
							line.append(delim1 +HEX_VAL + longOID);	
						
							}
						
						// pipe format: only the OID
						if (options.argumentGiven("p")) {
					
							String longOID = Long.toHexString(user.getObjectID());
							  // Pipe format throws away the buffer and keeps only the OID, so the
							  // name and any "-o" OID added above are dropped. Text from "-l" or
							  // "-A" is still appended after it.
							  line = new StringBuffer(HEX_VAL + longOID);		
							}
					
					   // display long format
						if (options.argumentGiven("l")) {
							
							line.append(":\n");
							List<String> propIds = user.getPropertyIDList();
					    	   List<Property> props = user.getProperties(propIds, locale);
					    	   // This relies on props matching propIds index for index, so it must
					    	   // have the same order and at least the same length.
					    	   for (int j = 0; j < propIds.size(); j++) {
					    		   if (propIds.get(j) != null) {
					    			   String propertyName = propIds.get(j).toString();
					    			   Property property = props.get(j);
						    		   // Hidden properties are left out of the long listing.
						    		   if (!property.isHidden()) {
						    			    String propertyValue = property.getDisplayValue();
						    			    line.append("    " +  propertyName  + ": " +  propertyValue + "\n");
						    		   }//end of if property hidden
					    		   }// end of if attribute name not null
					    		   
					    	   }//for loop for attribute Name & Value
					    	   // getting roles associated with user
					    	   line.append("    " + ASSIGNED_ROLES + ": ");
							   
						  String assignedRoles = UserCommonUtils.getAssignedRoleNames (user, options);
						  line.append(assignedRoles);							  
						  
						  line.append("\n    " + IMPLIED_ROLES + ": ");
						  String impliedRoles = UserCommonUtils.getImpliedRoleNames(user, options);
						  line.append(impliedRoles);
											 
						  // getting members of the user
						   line.append("\n    " + MEMBERS + ": ");
						  String groupNames = UserCommonUtils.getGroupMembers(user,options);
						  line.append(groupNames);
						  
						  // getting groupmemberships of the user
						 line.append("\n    " + GROUP_MEMBERSHIP + ": ");
						  String groupMemberNames = UserCommonUtils.getUserGroups(user,options);
						  line.append(groupMemberNames + '\n');
							
							}//end of if l 
						// if "A|attribute=" option is given
						else if (options.argumentGiven("A")) {
							
							String attrs = options.argumentValue("A");
							// Attribute names are comma-separated and matched case-sensitively.
							// AssignedRoles and Members are not properties; they are built from
							// role and membership lookups and wrapped in braces. An empty result
							// leaves an empty value rather than "{}".
							String[] attrArray = attrs.split(",");
							String[] values = new String[attrArray.length];
							for (int j = 0; j < attrArray.length; j++) {
								values[j] = "";
								if (attrArray[j].equals(ASSIGNED_ROLES)) {
									 String assignedRoles = UserCommonUtils.
									 		getAssignedRoleNames (user, options);
									if (!"".equals(assignedRoles))
										values[j] = "{"+assignedRoles+"}";
									
								} 
								else if (attrArray[j].equals(MEMBERS)) {
									String members = UserCommonUtils.getGroupMembers(user,options);
									
									if (!"".equals(members))
										values[j] = "{"+members+"}";
								}
								else {
									
									Property property = user.getProperty(
											attrArray[j], locale);
									if (property != null) {
										values[j] = property.getDisplayValue();
									} 
									else {
										// Adding an error message to errorOutputs
										values[j] = userbundleResources.
										getTString("value.text.unsupportedAttribute" , new String[]{attrArray[j]});
										errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED, null);
									}
								}
							}
							
							// When sorting, the name and values are stored for later and the
							// buffer is cleared. The continue skips the printing below, so sorted
							// rows are only written after the loop.
							if (options.argumentGiven("s")) {
								attrStrings[i] = new CLIComparators.
								AttributeValueComparator(line.toString(), values);						
								line.delete(0, line.length());
								continue;
							}
							
							line.append(": ");
							for (int j = 0; j < values.length; j++) {
								line.append(values[j]);
								if (j != (values.length - 1)) {
									line.append(delim); }
								}


						}

				          // "-d" without "-A" or "-l" joins all groups onto one output line. For
				          // groups "a" and "b" with "-d ;", the output is "a;b". The line is
				          // printed only when the last index is reached.
				          if (options.argumentGiven("d") &&
							!options.argumentGiven("A") && !options.argumentGiven("l")) {
						    LOGGER.finest("Log28   " );
								 if (i < (userGroups.size()-1)){ 
									 longline = longline + line +delim;
															
									}
								if (i==(userGroups.size()-1)){
									longline= longline+line;
									stdout.println(longline);
								}
						}else
						   stdout.println(line);
						
				line.delete(0, line.length());
							
					}//end of if (user != null)
			}//end of for loop
				// Display the attribute values sorted, if specified
									
				if(options.argumentGiven("A") && options.argumentGiven("s") ) {
					// The rows are ordered by AttributeValueComparator and then formatted with the
					// same delimiter as unsorted output.
					Arrays.sort(attrStrings);
					for (int j=0 ; j < attrStrings.length; j++) {
						String aline = UserCommonUtils.getFromatedValues(attrStrings[j], delim);
						stdout.println(aline);				}
				}
				
	} //end of if no help option given
	
}	catch (CLIInvalidArgumentException e) {

		stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
				new String[] { e.getInvalidArg().toString() }));
		LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));// exiting logger
		return 1;

	} catch (CLINoValueGivenToOptionException e) {
		stderr.write(commonResources.getTString(
				"usage.err.NoValueGivenToOption", new String[] { e
						.getInvalidArg().toString() }));
		LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));// exiting logger
		return 1;

	} catch (CLIOptionNotSpecifiedInArgvException e) {
		// Writing general failure msg on stderr
		stderr.write(commonResources.getTString("exec.err.GenFailure"));
		LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(121));
		// A parser report of an option absent from argv is shown as a general failure with code
		// 121.
		return 121;

	} catch (CLIOptionNotInUsageException e) {
		// Writing general failure msg on stderr
		stderr.write(commonResources.getTString("exec.err.GenFailure"));
		LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(122));
		return 122;

	}
	catch(UserManagementServiceException e) {
		// Service failures print the localized message to stderr and end with code 1.
		String msg = e.getLocalizedMessage();
		stderr.write(msg);
		retVal = 1;
	}
	catch(Exception e){
		// Any other exception prints its stack trace, and retVal keeps whatever value it already
		// had.
		e.printStackTrace();
	}
	// The invalid-locale code 29 only replaces a successful result, never an earlier error code.
	if (retVal == 0 && !commonResources.isLocaleValid())
	       retVal = 29;   
	return retVal;
				
}
	
	
	/**
	 * This method returns the man page of lsusergp command
	 * 
	 * @param locale                      locale
	 * @param commonResources             common CLI resources
	 * @param userbundleResources         user management CLI resources
	 * 
	 * @return the man page text
	 */
	
	 public static String lsusergpManPage(Locale locale,
			 ResourceBundleLoader commonResources, ResourceBundleLoader userbundleResources) {
		
		// The product name is placed into the header, the delimiter section and the trailer. The
		// sections are appended in this fixed order to form the page.
		String dirStdName =BaseOEMProductInfo.getFullProductName(locale);
		StringBuffer sb = new StringBuffer(userbundleResources.getTString("manpage.lsusergp.header", new String[] {
				dirStdName } ));
		
		
		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(userbundleResources.getTString("manpage.option.attrib.lsusergp"));
		sb.append(commonResources.getTString("manpage.option.delim", new String[] {
				dirStdName } ));
		sb.append(userbundleResources.getTString("manpage.option.file.usergroup"));
		sb.append(userbundleResources.getTString("manpage.option.file"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(userbundleResources.getTString("manpage.option.long.header"));
		sb.append(userbundleResources.getTString("manpage.option.long.lsusergp"));
		sb.append(userbundleResources.getTString("manpage.option.oid"));
		sb.append(userbundleResources.getTString("manpage.option.pipe"));
		sb.append(commonResources.getTString("manpage.option.sort"));
		sb.append(userbundleResources.getTString("manpage.option.usergroup"));
		sb.append(userbundleResources.getTString("manpage.option.where.usergroup"));
		sb.append(userbundleResources.getTString("manpage.option.role.usergroup"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(userbundleResources.getTString("manpage.lsusergp.trailer", new String[] {
				dirStdName } ));
		
		return sb.toString();
		 }

}
