/*
 * Runs the three phases of a command that creates users. defaultPreProcess parses the arguments
 * against DEFAULT_OPTIONS, handles help requests and the choice between -u and -f, and then calls
 * validateOptions. defaultProcess parses the same arguments again and creates either one user from
 * -u or one user per entry of a single input file from -f, setting properties, groups, roles and
 * lock state through the user management service. defaultPostProcess only returns 0. Each phase
 * builds its own CLIGetOpts from DEFAULT_OPTIONS, so no parse state passes between phases, and
 * each phase reports its outcome as an integer code with messages taken from resource bundles.
 */
package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.config.impl.PasswordPolicyService;
import com.ibm.director.security.usermgmt.impl.NewUSMSUser;
import com.ibm.director.security.usermgmt.services.INewUser;
import com.ibm.director.security.usermgmt.services.IUserManagementService;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.lwi.security.interfaces.IAuthorizationService;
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
import com.ibm.usmi.kernel.security.UserManagementRefreshUtility;
import com.tivoli.twg.cli.CLIEcholessReader;
import com.tivoli.twg.libs.MultiLocaleBundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * mkuser utility
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
		+ "(C) Copyright IBM Corp. 2011, 2013 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "IBM Corp.\n\n\n")
public class MkuserCLIUtils {

	/**
	 * Passed as the source class to the entering and exiting log records written by every method
	 * here.
	 */
	static final private String CLASS_NAME = MkuserCLIUtils.class.getName();
	static final private String PACKAGE_NAME = MkuserCLIUtils.class.getPackage().getName();
	/**
	 * The logger is named after the package rather than the class, so its level is set for the
	 * whole package.
	 */
	static final private Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

	/**
	 * The option table used by every parse in this class, including validateOptions, so an option
	 * added here becomes legal in all phases at once. The values of u, p, A, a and g are read
	 * later through argumentValue, while h|?, help and v|verbose are only tested for presence.
	 */
	static final private String[] DEFAULT_OPTIONS = {"A|attribute=", "u|name=", "p|passwd=", "d|desc=", "f|file=", "h|?", "help", "a|addroles=", "g|addgroups=", "v|verbose"};	
	 
	/**
	 * get the default command-line options for this object
	 */
	static public List<String> getDefaultOptions()
	{
		if ( LOGGER.isLoggable(Level.FINER) ) {
			LOGGER.entering( CLASS_NAME, "getDefaultOptions" );
		}		
		// Arrays.asList gives a fixed-size list backed by DEFAULT_OPTIONS, so callers cannot add
		// or remove entries, and a set call would change the array that later parses use.
		return Arrays.asList(DEFAULT_OPTIONS);
	}
		
	/**
	 * Checks the arguments before anything is created. It returns 121 when short help and --help
	 * are both given, and 1 for usage errors. It returns 29 when help was shown but the locale is
	 * not valid, and 122 for an option outside the usage. Otherwise it returns the result of
	 * validateOptions (0, 1, 27 or 52).
	 */
	static public int defaultPreProcess( Locale locale, List<String> option,  String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin )
	{
		final String METHOD_NAME = "defaultPreProcess";
	
		if ( LOGGER.isLoggable(Level.FINER) ) {
			LOGGER.entering( CLASS_NAME, "defaultPreProcess" );
		}		
		int retVal = 0 ;
		
		// A fresh parser on each call, so the argumentGiven results below reflect only this option
		// list.
		CLIGetOpts options = new CLIGetOpts( DEFAULT_OPTIONS );
		
		ResourceBundleLoader commonResources =	UserCommonUtils.getCommonResources( locale, stdout );
		ResourceBundleLoader userbundleResources =	UserCommonUtils.getUserResources( locale, stdout );
		
		try 
		{			
		    String[] user_input_list = option.toArray(new String[option.size()]);
		    // The list is parsed only for its side effect on options; the returned array is not
		    // used afterwards.
		    user_input_list = options.parseCommandLine( user_input_list );
		    		    
		    // Asking for the short help and for --help in the same command is refused with 121
		    // before either text is printed.
		    if( options.argumentGiven("h|?") && options.argumentGiven( "help" ))
		    {						
				stdout.write( userbundleResources.getTString( "msg.h.help.fail" ));
				return 121;
		    } 
		    else if( options.argumentGiven("h") || options.argumentGiven("?")) 
		    {
				// A result of 1 from getWrongOptionsError ends the call without printing the
				// usage. Any other result lets the usage print and is returned as is, unless it is
				// 0 and the locale check below raises it to 29.
				retVal = CommonUtilities.getWrongOptionsError( options, commonResources,stderr );
				if( retVal == 1 )
				{					
					if ( LOGGER.isLoggable(Level.FINER) ) {
						LOGGER.exiting( CLASS_NAME, "defaultPreProcess", retVal);
					}
					return retVal;
				}
				stdout.write( userbundleResources.getTString( "usage.display.mkuser" )  );
		
				// The usage has already been written, so an invalid locale changes only the exit
				// code and not the output.
				if( retVal == 0 && commonResources.isLocaleValid() == false )
				{
		    		retVal = 29;
				}
		
				if ( LOGGER.isLoggable(Level.FINER) ) {
					LOGGER.exiting( CLASS_NAME, "defaultPreProcess", retVal);
				}
				return retVal;
			} 
		    else if( options.argumentGiven("help") )
		    {					
				// retVal is still 0 on this branch, so the only way to end with a nonzero code
				// here is the locale check.
				stdout.write( mkuserManPage( locale, commonResources, userbundleResources ));
		
				if( retVal == 0 && commonResources.isLocaleValid() == false )
				{
					retVal = 29;
				}
		
				if ( LOGGER.isLoggable(Level.FINER) ) {
					LOGGER.exiting( CLASS_NAME, "defaultPreProcess", retVal);
				}
				return retVal;		
			}
	
			// Validating no user name.
			if (!options.argumentGiven("u") && !options.argumentGiven("f"))
			{
				// Exactly one of -u and -f must be given. If neither is given, the no-user-name
				// message goes to stdout. If both are given, the only-one-flag message goes to
				// stderr. Both cases return 1.
				stdout.write( userbundleResources.getTString( "usage.err.NoUserName" ));
				LOGGER.exiting ( CLASS_NAME, "defaultPreProcess", 1 );
				return 1;
			}
			else if( options.argumentGiven("u") && options.argumentGiven("f"))
			{
				stderr.write( commonResources.getTString("usage.err.OnlyOneFlag",new String[]{"-u, -f"}) );			
				stderr.flush();
				LOGGER.exiting ( CLASS_NAME, "defaultPreProcess", 1 );
				return 1;
			}
		    
			// validateOptions parses the option list again on its own. Here it is given stderr, so
			// all of its validation messages go to the error stream, and its code becomes the
			// result of this phase.
			retVal = validateOptions( locale, option, stderr );
		    	
		} catch ( CLIOptionNotInUsageException e ) {
			// An option outside the usage gives 122 with a general failure message. The next two
			// handlers echo the offending argument and give 1.
			stderr.write( commonResources.getTString( "exec.err.GenFailure" ) );
			retVal = 122 ;
			if ( LOGGER.isLoggable(Level.FINER) ) {
				LOGGER.exiting( CLASS_NAME, "defaultPreProcess", retVal );
			}
			return  retVal;
		} catch ( CLIInvalidArgumentException e ) {
			stderr.write( commonResources.getTString( "usage.err.InvalidCmdOpt", new String[]{e.getInvalidArg().toString()} ) );
			retVal = 1 ;
			if ( LOGGER.isLoggable(Level.FINER) ) {
				LOGGER.exiting( CLASS_NAME, "defaultPreProcess", retVal );
			}
			return  retVal;
		} catch ( CLINoValueGivenToOptionException e ) {
			stderr.write( commonResources.getTString( "usage.err.NoValueGivenToOption",	new String[]{e.getInvalidArg().toString()} ) );	
			retVal = 1;
			if ( LOGGER.isLoggable(Level.FINER) ) {
				LOGGER.exiting( CLASS_NAME, "defaultPreProcess", retVal);
			}
			return  retVal;
		} catch ( CLIOptionNotSpecifiedInArgvException e) {
			// These last three failures give 1 with no message and fall through to the final
			// return.
			retVal = 1 ;
			if ( LOGGER.isLoggable(Level.FINER) ) {
				LOGGER.exiting( CLASS_NAME, "defaultPreProcess", retVal );
			}
		} catch (ResourceCollectionException e) {
			retVal = 1 ;
			if ( LOGGER.isLoggable(Level.FINER) ) {
				LOGGER.exiting( CLASS_NAME, "defaultPreProcess", retVal );
			}			
		} catch (IOException e) {
			retVal = 1 ;
			if ( LOGGER.isLoggable(Level.FINER) ) {
				LOGGER.exiting( CLASS_NAME, "defaultPreProcess", retVal );
			}			
		}			
		return retVal;
	}	
	 
	/**
	 * Creates the users. It returns early with 1, 121 or 122 on errors it finds, and with 1 or 122
	 * for service exceptions; in those cases no summary line is printed. On reaching the end, it
	 * prints a success line or a failure line according to retVal and testFlag.
	 */
	static public int defaultProcess( Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin )
	throws CLIOptionNotSpecifiedInArgvException, CLIOptionNotInUsageException, IOException
	{
		LOGGER.finest("mksuser inside defaultProcess Utils");
		int retVal = 0 ;
		// testFlag decides whether the final success line is printed; verboseFlag is passed to
		// every changeUserOrGroup call.
		boolean testFlag = false;
		boolean verboseFlag = false;
		final String METHOD_NAME = "defaultProcess";
		
		if ( LOGGER.isLoggable(Level.FINER) ) {
			LOGGER.entering( CLASS_NAME, "defaultProcess" );
		}
		
		CLIGetOpts options = new CLIGetOpts( DEFAULT_OPTIONS );		
		ResourceBundleLoader commonResources =	UserCommonUtils.getCommonResources( locale, stdout );
		ResourceBundleLoader userbundleResources =	UserCommonUtils.getUserResources( locale, stdout );		
		
		// password is reused across the entries of a file, and each entry overwrites it. username
		// is set only on the -u path and is used in the -u success message.
		char password[] = null;
		String username = null;
		try 
		{ 			
		    String[] user_input_list = option.toArray(new String[option.size()]);
		    user_input_list = options.parseCommandLine( user_input_list );
			CommonUtilities.getAuthService();
			UserManagementServiceRegistry registry =UserManagementServiceRegistry.getInstance();
			IUserManagementService   service = registry.getUserManagementService();
			IAuthorizationService authorizationService =	Activator.getLWIAuthorizationService();
			
			// Collects the messages from changeUserOrGroup. On the -f path, processErrorOutput
			// prints them after each role change.
			CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
			
			if (options.argumentGiven("v")){
				verboseFlag=true;
			}	
			
		    // -f option	        
		    if( options.argumentGiven("f")) 
		    {
		    	testFlag = true;
		    	
		    	LOGGER.finest("mksuser inside -f option -- fileBuffers.length   "+ fileBuffers.length);
		    		
		    	// Only one file buffer is accepted; two or more stop the command with 1 before any
		    	// entry is read.
		    	if (fileBuffers.length > 1) {
					stdout.write( commonResources.getTString("usage.err.MultiFilesSpecified") );
					LOGGER.exiting ( CLASS_NAME, "defaultProcess", 1 );
					return 1;
				}
		    	
		    	// The service type is tested with contains("LDAP") to choose uid or UserName as
		    	// the name property and to require an A field.
		    	String type = service.getType();
				if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("LINUX or LDAP type::::"+type);
				
				List<String> defs = UserCommonUtils.getUserNames(fileBuffers);
				
				LOGGER.finest("mksuser inside -f option -- defs   "+ defs.size());
				
				// This first pass checks every entry before any user is created. A file with bad
				// encoding or bad characters in any entry is refused with 121, and no user from it
				// is created.
				for (int i = 0; i < defs.size(); i++) {
					
					String names = defs.get(i);
	 				
	 				// Check for non UTF-8 file
	 				if(UserCommonUtils.fileEncodingCheck(names))
	 				{
	 					stdout.write(userbundleResources.getTString("usage.err.not.proper.input.file.type"));
	 					testFlag = false;
	 					return 121;
	 				}
	 				
	 				// check for unicode 
	 				if(UserCommonUtils.unicodeCheck(names))
	 				{
	 					stdout.write(userbundleResources.getTString("usage.err.not.proper.input.file"));
	 					testFlag = false;
	 					return 121;
	 				}
					
				}
				
				for (int i = 0; i < defs.size(); i++) {
					INewUser user = null;
					boolean userPending = false;
					
					String names = defs.get(i);
					// An entry has the form name;p:password;op:value;... For example,
					// "jdoe;p:Pw1;g:grp1;a:role1" splits into [jdoe, p:Pw1, g:grp1, a:role1].
					// vals[0] is the name, and each later field is split on ":" into an operation
					// and a value.
					String[] vals = names.split(";");
					
					
					if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("mksuser inside -f option -- fields   "+ vals.length);
					
					String userName = vals[0];
					
					if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("mksuser inside -f option -- userName   "+ userName);
					
					//validation of user name
					if(!(UserCommonUtils.validateUserOrGroupName(userName, userbundleResources))){
						// A name that fails validation skips only this entry, with a message.
						// testFlag is left as it is, and later entries are still processed.
						stdout.write(userbundleResources.getTString("user.name.validate"));
						continue;
					}
					
					// check for invalid character "," 
					if(userName.contains(",")){
						// A comma in the name stops the whole run with 121. Users created from
						// earlier entries remain.
						stdout.write(userbundleResources.getTString("usage.err.not.proper.input.file"));
						testFlag = false;
						return 121;
					}
					
					// check for  ":" seperated
	 				String[] usrName = userName.split(":");
	 				// A name such as "a:b" splits into two parts and stops the run with 121.
	 				if (usrName.length > 1){
	 					stdout.write(userbundleResources.getTString("usage.err.not.proper.input.file"));
	 					testFlag = false;
	 					return 121;
	 				}
				    
					// When checkUserName rejects the name, testFlag is cleared (in the else
					// branch). That suppresses the success line unless a later entry sets testFlag
					// again through an a, d or A field.
					if(UserCommonUtils.checkUserName(authorizationService,userName,stdout,userbundleResources))
					{					    
						user = new NewUSMSUser();
						
						// Fields are handled in file order. The first field builds the user, and
						// creation happens on the second field or after the loop.
						for (int j = 1; j < vals.length; j++) {
						
							if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("mksuser inside -f option -- field   "+ j);
							String[] opnVal = vals[j].split(":");
							String operation = opnVal[0];
							if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("mksuser inside -f option -- operation   "+ operation);
							
							// check for  ":" separated and INVALID fields
			 				if(opnVal.length > 2){
			 					// A field with two colons, such as "p:a:b", splits into three
			 					// parts and stops the run with 1.
			 					stdout.write(userbundleResources.getTString("usage.err.not.proper.input.file"));
			 					return 1; 	
			 				}
			 				
							//mandatory password attribute
			 				if(j==1){
			 					
			 					LOGGER.finest("inside -j operation*** ");
		 						
		 						// The first field after the name must be p. Otherwise a message
		 						// naming the user is printed, and break leaves the loop with
		 						// userPending still false, so nothing is created for this entry.
		 						if(!("p".equals(operation))){
		 							stdout.write(userbundleResources.getTString("msg.password.not.given")+" "+userName);
	 								break;			
		 						}	
		 				
			 					password = opnVal[1].toCharArray();
			 					LOGGER.finest("mksuser inside -f option -- password 1   "+ password);
			 					LOGGER.finest("mksuser inside -f option -- password 1  length  "+ password.length);
			 					if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("mksuser inside -f option -- password   " + password.toString());
			 					
			 					// A password rejected by the policy throws. The handler below
			 					// turns this into the policy message and 1, which also stops all
			 					// remaining entries.
			 					boolean validPerPolicy = PasswordPolicyService.getInstance().isPasswordValid(password);
			 					
			 					/**
			 					 * If password is not valid, throw exception
			 					 */
			 					if(!validPerPolicy){
			 						testFlag = false;
			 					
			 						LOGGER.finest("Password is not valid");
			 						throw new UserManagementServiceException("PASSWD_NOT_PER_POLICY");
			 					}
			 							 					
			 					// set the user name property
			 					if(type.contains("LDAP")){
			 						// An LDAP directory keys users by uid; any other type uses
			 						// UserName.
			 						user.setProperty("uid", userName);
			 					}else{
			 						user.setProperty("UserName", userName);
			 							
			 					}
			 					
			 					// mandatory attribute "A"	
			 					if(type.contains("LDAP")&& !(names.contains(";A:"))){
						    		// For LDAP, ";A:" must appear somewhere in the raw entry text.
						    		// If it does not, the run stops with 1 before the user is
						    		// created.
						    		stdout.write(userbundleResources.getTString("msg.option.a.chuser"));
			 						testFlag=false;
			 						return 1;
								}
			 					// The user is built but not yet created. Creation waits for the
			 					// next field, so that a g field in second place can supply the
			 					// groups.
			 					userPending = true;
			 					
			 				}else{
			 	
			 					// A g field gives its validated groups; any other field gives the
			 					// default group smuser. These groups are applied only while the
			 					// user is still pending.
			 					List<String> validGroupNames = new ArrayList<String>();
			 						
			 			        if("g".equals(operation)){
			 			        	
			 						LOGGER.finest("inside -g operation*** ");
			 						
									String groups = opnVal[1];
												
									//GROUP VALIDATION	
									validGroupNames = UserCommonUtils.getValidUserGroups(userbundleResources, stdout, authorizationService, groups);							
			 					}else{
			 						validGroupNames.add("smuser"); 
			 					}
			 					
			 					if(userPending){
			 					// Only the second field can set the groups. In
			 					// "jdoe;p:x;a:r;g:grp", the a field creates the user with smuser,
			 					// and the later g field computes groups that are not applied
			 					// because userPending is already false.
			 					setGroupNames(validGroupNames,user);	
			 					
			 					// create the user
			 					service.createUser(user,password);
			 					userPending = false;
			 					}
			 					
			 					// -a option		                
							    if("a".equals(operation))
							    {
							    	testFlag = true;
								    
									if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("Inside -a option mkuser:-----");
							        // The role change uses the extend operation on the user that
							        // was just created, so creation must come first.
							        String oprnRole   = "extend";
							    	String values     = opnVal[1];
							    	if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("Inside -a option mkuser values:-----" + values);	
							    	
							    	//Role validation		    	  	
							    	String rolesStr = UserCommonUtils.formRoleInput(userbundleResources,stdout,values);	    	
							    	// A null from formRoleInput skips the role change for this
							    	// field.
							    	if(rolesStr != null){
							    		UserCommonUtils.changeUserOrGroup(userName, oprnRole, rolesStr, false, locale, userbundleResources, stdout, errorOutputs,verboseFlag, stdout);
							    		//  Display messages to output and to log.
									    UserCommonUtils.processErrorOutput(errorOutputs, stdout,userbundleResources) ;
							    	}	 
								} 
							    
							    // -d option		                
							    if("d".equals(operation))
							    {
							    	testFlag = true;
							    	
							    	// The d field passes the parsed command-line options to
							    	// getOptionDeprecated, not the value from the file.
							    	LOGGER.finest("inside -d operation ");
														    	
							    	//USER DESCRIPTION VALIDATION	    	  	
							    	UserCommonUtils.getOptionDeprecated(userbundleResources, stdout, options, user);	    	  
								}
							    
							    // -A option		                
							    if("A".equals(operation))
							    {
							    	testFlag = true;
							    	
							    	// The attributes are applied to the user object after
							    	// creation, so updateUser is needed to store them.
							    	String attributes = opnVal[1];	
							    	//ATTRIBUTES VALIDATION	    	
							    	UserCommonUtils.validateAttributes(userbundleResources, stdout, type, user, attributes, locale, verboseFlag, userName);	    	
							    	
							    	service.updateUser(user);		
								}				    
			 				}
						}
						// An entry with only a p field, such as "jdoe;p:x", is still pending here
						// and is created with the group smuser.
						if(userPending){
							setGroupNames(Arrays.asList("smuser"),user);
							service.createUser(user,password);
						}
						//Re-loading the role(refresh service)
			 			 UserManagementRefreshUtility.getInstance().generateModifiedEvent( userName,false);
					}
					else
					{
						// A name rejected by checkUserName creates nothing and clears testFlag.
						testFlag = false;
					}
				}			
		    }else if( options.argumentGiven("u")) 
		    {	    
		    	String values ="";
				String enterPassword=null;
				String reEnterPassword=null;
	
				username=options.argumentValue("u");
				// With -p, the value on the command line is used directly. Without it, the
				// password is read twice from an echoless reader and both readings must match.
				if(options.argumentGiven("p")) {
					
					testFlag = true;
					enterPassword = options.argumentValue("p");
					password = options.argumentValue("p").toCharArray();

				} else
				{
					testFlag = true;
					stdout.print(commonResources.getTString("msg.prompt.password"));
					stdout.flush();
		            BufferedReader in = new BufferedReader(CLIEcholessReader.getInstance());				
					// The first reading is kept without trimming as the password; enterPassword
					// holds the same text for the comparison.
					password=in.readLine().toCharArray();
					enterPassword = new String (password);
					
		            stdout.print(userbundleResources.getTString("msg.prompt.reEnter.password"));
					stdout.flush();
		            BufferedReader reIn = new BufferedReader(CLIEcholessReader.getInstance());	
					reEnterPassword = reIn.readLine();	
					
					if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("else - comparing enterPassword and reEnterPassword");
					
					// Both readings are trimmed before they are compared, so "Pw1 " and "Pw1"
					// count as a match. A mismatch returns 121 before any user is built.
					if(!(enterPassword.trim().equals(reEnterPassword.trim()))){							
						stdout.print(userbundleResources.getTString("msg.pwd.not.match"));
						return 121;
					}
					
				}
				// The policy check covers both the -p value and the prompted password. A failure
				// is reported by the handler below as 1.
				boolean validPerPolicy = PasswordPolicyService.getInstance().isPasswordValid(password);
				
				/**
				 * If password is not valid, throw exception
				 */
				if(!validPerPolicy){
					LOGGER.finest("Password is not valid");
					throw new UserManagementServiceException("PASSWD_NOT_PER_POLICY");
				}
				
				String type = service.getType();
				if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("LINUX or LDAP type::::"+type);
				INewUser user = new NewUSMSUser();
				
				// -d option
				if(options.argumentGiven("d"))
				{
					testFlag = true;
					
					UserCommonUtils.getOptionDeprecated(userbundleResources, stdout, options, user);
				}
				String[] attribute_list1 = null;
				String lockValue = null;
				if(options.argumentGiven("A"))
				{										
					String attributes = options.argumentValue("A");
					// Each item of the -A list is a key=value pair. The key is looked up in the
					// user bundle, and the looked-up text is the property name that is set.
					attribute_list1   = CommonUtilities.parseDelimitedList(attributes );
					
					for( String attr : attribute_list1) 
					{
						String[] keyValue = attr.split("=");
						
						String key=userbundleResources.getTString(keyValue[0]);
						if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("keyValue[0]   "+ keyValue[0]);
						
						// IsLocked is not stored as a property. true or false becomes lock or
						// unlock in lockValue, which is applied only after the user exists. Any
						// other value leaves lockValue null.
						if(keyValue[0].equals("IsLocked"))
						{
							String  islocked = null;
							String  operation =null;
							
							if(keyValue[1].equals("true"))	
							{
								testFlag = true;
								operation = "modify";
								islocked  = "lock";
								
							} else if(keyValue[1].equals("false"))
							{
								testFlag = true;
								operation = "modify";
								islocked  ="unlock";		
							} 
							lockValue = islocked;
						}
						else if("passwordExpirationDate".equals(key) || "passwordLastChanged".equals(key) && !"LDAP".equals(type))
						{					
							// The date is parsed with the locale pattern msg.format.date. It is
							// set only when isFutureDate accepts it. A parse failure prints a
							// message and the attribute is skipped.
							try{	
								DateFormat formatter = new SimpleDateFormat(userbundleResources.getTString("msg.format.date"), locale);
								Date date = formatter.parse(keyValue[1]);
								//VALIDATION - future date
								boolean isFutureDt = UserCommonUtils.isFutureDate(date,userbundleResources,stdout);
								if (isFutureDt) {
									testFlag = true;
									
									user.setProperty(key, date);
								}
							}catch(ParseException e){							 
								stdout.write(userbundleResources.getTString(keyValue[0])+" : "+keyValue[1] + "  " + userbundleResources.getTString("msg.invalid.date"));			
							}											
						}else{	
							
							// Every other attribute is stored as its raw string value.
							user.setProperty(key, keyValue[1]);							
						}
					}
				}
				
				
				// The name property is set after the -A loop, so the -u value replaces any
				// attribute that maps to the same key.
				if(type.contains("LDAP")){
					user.setProperty("uid", username);
				} else {
					user.setProperty("UserName", username);				
				}
								
				//Mandatory Attribute
				if(type.contains("LDAP")&& !(options.argumentGiven("A"))){
					// For LDAP, -A is required; without it the command returns 1 before creation.
					stdout.write(userbundleResources.getTString("msg.option.a.chuser"));
					return 1;
				} 
				//GROUP VALIDATION
				List<String> validGroupNames = new ArrayList<String>();
			    // With no -g, the user is placed in the group smuser.
			    if( options.argumentGiven("g")) 
			    {
					String groups = options.argumentValue("g");				
					validGroupNames = UserCommonUtils.getValidUserGroups(userbundleResources, stdout, authorizationService, groups);								
				}else{
					validGroupNames.add("smuser"); 
				}
				
				setGroupNames(validGroupNames,user);									
		      // The user is created first, because the lock change and the role change below act
		      // on an existing user name.
		      service.createUser(user,password);
		      if(lockValue != null){
		    	  UserCommonUtils.changeUserOrGroup(username, "modify", lockValue, false, locale, userbundleResources, stdout, errorOutputs,verboseFlag, stdout);
		      }
			    
		    	// -a option		                
			    if( options.argumentGiven("a"))
			    {
					if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("Inside -a option mkuser:-----");
			        String oprnRole   = "extend";
					// The role list is passed without further checks here; validateOptions already
					// checked it with validatrRoleOption during pre-processing.
					values     = options.argumentValue("a");
					testFlag = true;
			    	UserCommonUtils.changeUserOrGroup(username, oprnRole, values, false, locale, userbundleResources, stdout, errorOutputs,verboseFlag, stdout);
			    	
				} 
				
				//Re-loading the role(refresh service)
				 UserManagementRefreshUtility.getInstance().generateModifiedEvent( username,false);
	    }
		
		} catch ( CLIInvalidArgumentException e ) {
			stdout.write( commonResources.getTString( "usage.err.InvalidCmdOpt", new String[]{e.getInvalidArg().toString()} ) );
			LOGGER.exiting ( CLASS_NAME, "defaultProcess", 1 );
			return 1;
		} catch ( CLINoValueGivenToOptionException e ) {
			stdout.write( commonResources.getTString( "usage.err.NoValueGivenToOption",
									new String[]{ e.getInvalidArg().toString() } ) );
			LOGGER.exiting ( CLASS_NAME, "defaultProcess", 1 );
			return 1;
		} catch ( CLIOptionNotSpecifiedInArgvException e) {
			stdout.write( commonResources.getTString( "exec.err.GenFailure" ) );
			LOGGER.exiting ( CLASS_NAME, "defaultProcess", 121 );
			return 121;
		} catch ( CLIOptionNotInUsageException e ) {
			stdout.write( commonResources.getTString( "exec.err.GenFailure" ) );
			LOGGER.exiting ( CLASS_NAME, "defaultProcess", 122 );
			return 122;
		} catch (UserManagementServiceException e) {
			// The exception message is used as an id. PASSWD_NOT_PER_POLICY gives 1;
			// USER_CREATION_FAILURE_LDAP is echoed after "72" and gives 122; any other id gives
			// 122 with no output. All of these returns skip the summary below.
			String msgId = e.getLocalizedMessage();
			if(msgId.equals("PASSWD_NOT_PER_POLICY")){

				stdout.write( userbundleResources.getTString("usage.err.passwdNotSatisfyPolicy") );
				return 1;
			}
			else if (msgId.equals("USER_CREATION_FAILURE_LDAP")){
				stdout.write("72" + e.getLocalizedMessage());
				return 122;
			}
			e.getLocalizedMessage();
			return 122;	

		} catch (ResourceCollectionException e) {
			// This is the only failure that reaches the summary with a nonzero retVal, so it is
			// the only case that prints the mkuser failed message.
			retVal = 1;
			stdout.write(e.getLocalizedMessage());				
		}
	
		if ( LOGGER.isLoggable(Level.FINER) ) {
			LOGGER.exiting ( CLASS_NAME, "defaultProcess",retVal );
		}
		// With retVal 0, the success line is printed only when testFlag is set. File mode prints a
		// general line, and -u mode names the user.
		if(retVal == 0)
		{	
			if(testFlag)
			{					
				if(options.argumentGiven("f"))
				{
					stdout.write( userbundleResources.getTString("msg.mkuser.file.usersuccess") + "\n" );
				} else 
				{
					stdout.write( userbundleResources.getTString("msg.mkuser.usersuccess",new String[]{username}) + "\n" );
				}			}	
		} else {
			stdout.write(userbundleResources.getTString("msg.mkuser.failed"));
		}	
		return retVal;
	}
	
	/**
	 * Nothing is left to do after creation, so this phase always returns 0.
	 */
	static public int defaultPostProcess( Locale locale, List<String> option, String[] fileBuffers, 
								   PrintWriter stdout, PrintWriter stderr, Reader stdin )
	{
	    if ( LOGGER.isLoggable(Level.FINER) ) {
	        LOGGER.entering( CLASS_NAME, "defaultPostProcess" );
	    }			
	    return 0;
	}
			
	/**
	 * Builds the --help text in this order: a header with the full product name, the -? entry, the
	 * attribute entry with one indented line per editable property, and then the remaining options
	 * followed by a trailer.
	 */
	static public String mkuserManPage( Locale locale, ResourceBundleLoader commonResources, ResourceBundleLoader userbundleResources)
	{
		final String dirStdName = BaseOEMProductInfo.getFullProductName(locale);
		StringBuffer sb = new StringBuffer( userbundleResources.getTString( "manpage.mkuser.header", new String[]{dirStdName} ) );
		
		sb.append( commonResources.getTString( "manpage.option.?" ) ); 
				
		sb.append( userbundleResources.getTString( "manpage.option.attrib.mkuser" ) );
		// The false argument is passed as is to getEditableProperties; the list it returns decides
		// which attributes the help shows.
		List<Property> editablePropList = UserCommonUtils.getEditableProperties(locale,false);
		for ( Property property : editablePropList ) {
			// The five contact attributes are left out of the help; validateOptions refuses the
			// same five names as not modifiable.
			if(!(property.getName().equals("Email"))
					&& !(property.getName().equals("TelephoneNumber"))
					&& !(property.getName().equals("Mobile"))
					&& !(property.getName().equals("HomePhone"))
					&& !(property.getName().equals("Pager"))){
			String desc = property.getDescription();
			
			if (property.getName().equals("IsLocked")){
				// IsLocked gets its description from a shared engine bundle message instead of the
				// property's own description.
				MultiLocaleBundle engineNlsBundle = MultiLocaleBundle.getSharedBundle("com.tivoli.twg.engine.EngineNLS");
				desc = engineNlsBundle.getString(locale,"ConsoleLogonFailureUserLockedOut");
			}
			
			// Each property line is indented by fourteen spaces and written as name, colon, then
			// description.
			sb.append( "              " + property.getName() + ": " + desc + '\n' );
			}
		}

		// -u
		sb.append( userbundleResources.getTString( "manpage.option.username.mkuser" ) );
			
		// -h
		sb.append( commonResources.getTString( "manpage.option.h" ) );
			
		// --help
		sb.append( commonResources.getTString( "manpage.option.help" ));
				
		// -p		
		sb.append( userbundleResources.getTString( "manpage.option.password.mkuser" ) );
		
		// -d		
		sb.append( userbundleResources.getTString( "manpage.option.desc.mkuser" ) );
		
		// -a		
		sb.append( userbundleResources.getTString( "manpage.option.addroles.mkuser" ) );
		
		// -g		
		sb.append( userbundleResources.getTString( "manpage.option.addgroups.mkuser" ) );
		
		// -f        
		sb.append( userbundleResources.getTString( "manpage.option.file.mkuser" ) );

		// -v 
		sb.append(commonResources.getTString("manpage.option.verbose")); 

		sb.append( userbundleResources.getTString( "manpage.mkuser.trailer", new String[]{dirStdName} ) );		
		
		return sb.toString();
	}
	
	
	/*================================================================
	 * 
	 * Misc. methods
	 * 
	 *================================================================ */
		
	private static int validateOptions( Locale locale, List<String> option, PrintWriter stdout )
	throws CLIOptionNotInUsageException, CLIOptionNotSpecifiedInArgvException,
				CLIInvalidArgumentException, CLINoValueGivenToOptionException, ResourceCollectionException, IOException
	{
		// valid collects results with &=, so once false it stays false. Every -A item is still
		// checked and printed before the single 27 is returned.
		boolean valid = true ;
		CLIGetOpts options = new CLIGetOpts( DEFAULT_OPTIONS );			
		String[] user_input_list = option.toArray(new String[option.size()]);
		user_input_list = options.parseCommandLine( user_input_list );
		CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
		ResourceBundleLoader userbundleResources =	UserCommonUtils.getUserResources( locale, stdout );
		CommonUtilities.getAuthService();
		IAuthorizationService authorizationService = Activator.getLWIAuthorizationService();
		String[] attribute_list1 = null;
        //USER NAME VALIDATION
		if(options.argumentGiven("u")) 
         {          	  	
        	  // A name given with -u must pass the format check and the check against the
        	  // authorization service; each failure returns 1.
        	  String username = options.argumentValue("u");            	   
        	  //USER AND GROUP NAME VALIDATION
        	  if(!(UserCommonUtils.validateUserOrGroupName(username, userbundleResources))){
          		stdout.write(userbundleResources.getTString("user.name.validate"));
          		return 1;
          	}
          	if(!UserCommonUtils.checkUserName(authorizationService,username,stdout,userbundleResources)) {
          		return 1;
          	}			
         }
         //-A OPTION VALIDATION 
         if(options.argumentGiven("A")) 
         { 
          String attributes = options.argumentValue("A");
          attribute_list1   = CommonUtilities.parseDelimitedList( attributes );	         
          for( String attr : attribute_list1) 
          {          	
              // An item with no "=" is reported and marks the whole -A list invalid.
              if(!attr.contains("="))
          	 {   
                 valid &= false;
                 stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{attr})+"\n");
          	 } else if(attr.contains("=")) 
          	 {
                 String[] keyValue = attr.split("=");
                 // String.split drops trailing empty strings, so "Shell=" gives one part and
                 // "a=b=c" gives three; both are reported as invalid.
                 if(keyValue.length != 2) 
                 {
                 	stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{attr})+"\n");
                  valid &= false;
                  continue;
                 }          
                 String key=userbundleResources.getTString(keyValue[0]);
                 if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("validation in user  object property "+ key +"  Value "+ keyValue[1]);
                 // IsLocked accepts exactly "true" or "false", in lower case; anything else is
                 // invalid.
                 if(keyValue[0].equals("IsLocked"))
                  {               
      				if(keyValue[0].equals("IsLocked")){
      					if(keyValue[1].equals("true")){
      						valid &= true;
      						continue;
      					} else if(keyValue[1].equals("false")){
      						valid &= true;	
      						continue;
      					}else{
      						stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{attr}));
      						valid &= false;
      						continue;
      					}				
      				}
                  }else
        			  if(key.contains("@") || key.contains(" ") ){
        				  	// A bundle key that contains "@" or a space is treated as an unknown
        				  	// attribute.
        				  	valid &= false;
        				  	stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{keyValue[0]})+"\n");        				  	
        			  }else if("passwordExpirationDate".equals(key) || "passwordLastChanged".equals(key))
        		      {
        					try{
        						DateFormat formatter = new SimpleDateFormat(userbundleResources.getTString("msg.format.date"), locale);
        						// Strict parsing refuses out-of-range fields, such as month 13,
        						// instead of rolling them over. The date must also be in the
        						// future.
        						formatter.setLenient(false);
        						Date date = formatter.parse(keyValue[1]);
        						
        						boolean isFutureDt = UserCommonUtils.isFutureDate(date,userbundleResources,stdout);
        						if (isFutureDt) {
        							valid &= true;
        						}else{
        							stdout.write(keyValue[1] + "  " + userbundleResources.getTString("msg.invalid.date")+"\n");
        							valid &= false;
        						}
        						
        					}catch(ParseException e){							 
        						stdout.write(keyValue[1] + "  " + userbundleResources.getTString("msg.invalid.date")+"\n");	
        						valid &= false;
        					}											
        		        }else{
        		        	   //validation in home & shell directoties		        		      
        		        	  
        					if(keyValue[0].equals("Shell"))
        					{   
       		      			  if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("validation in user  object property "+ keyValue[0] +"  Value "+ keyValue[1]);
      		      			  
      		      			  LOGGER.finest("Shell: validateHomeShellDir:: "+UserCommonUtils.validateHomeShellDir(keyValue[1], userbundleResources));
      		      			  
              				  // A true result from validateHomeShellDir means the path is refused.
              				  // The same check applies to Shell and to HomeDirectory.
              				  if(UserCommonUtils.validateHomeShellDir(keyValue[1], userbundleResources)){
              					  stdout.write(userbundleResources.getTString("exec.err.invalid.HomeDirectory.Shell", new String[]{keyValue[0]})+"\n");
              					  valid &= false;
              				  }
              		        }
              		        if(keyValue[0].equals("HomeDirectory"))
              		      { 
              			  if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("validation in user  object property "+ keyValue[0] +"  Value "+ keyValue[1]);
              			  
              			LOGGER.finest("Home: validateHomeShellDir:: "+UserCommonUtils.validateHomeShellDir(keyValue[1], userbundleResources));
              			  
              				  if(UserCommonUtils.validateHomeShellDir(keyValue[1], userbundleResources)){
              					  stdout.write(userbundleResources.getTString("exec.err.invalid.HomeDirectory.Shell", new String[]{keyValue[0]})+"\n");
              					  valid &= false;
              				  }
              		        }
        					// validation of attribute value- String, Integer and Date
	      					if(!(keyValue[0].equals("TelephoneNumber"))
	      							&& !(keyValue[0].equals("Mobile"))
	      							&& !(keyValue[0].equals("Email"))
	      							&& !(keyValue[0].equals("HomePhone"))
	      							&& !(keyValue[0].equals("Pager"))){
	      					// checkAttributeValue checks the value against the type of the
	      					// attribute (string, integer or date), and its result is folded into
	      					// valid below.
	      					boolean check=UserCommonUtils.checkAttributeValue(keyValue[0], keyValue[1], userbundleResources, stdout);	
      				
	      					//password policy validation for MustChangePasswordAfter attribute
      					    if( PasswordPolicyService.getInstance().getEnterprisePasswordRule().isEnabled()){
      					    	 // While the enterprise password rule is enabled,
      					    	 // MustChangePasswordAfter must be an integer from 1 to the
      					    	 // policy's expiration days. With 90 days, 120 and 0 are both
      					    	 // reported. A value such as "abc" marks the list invalid without
      					    	 // a message.
      					    	 int exp_daysfrm_policy = PasswordPolicyService.getInstance().getEnterprisePasswordRule().getExipirationDays();
          						  if (keyValue[0].equals("MustChangePasswordAfter")){
          							try{
          							if(Integer.parseInt(keyValue[1]) > exp_daysfrm_policy || Integer.parseInt(keyValue[1]) < 1){
          								if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("Value of the attribute "+ keyValue[0]+ " dose not adhere to the password policy.");
      				    		 		stdout.write(userbundleResources.getTString("usage.err.invalidRange", new String[]{keyValue[0],String.valueOf(exp_daysfrm_policy)})+"\n");
      				    		 		valid &= false;
          							}
          							}catch(NumberFormatException e){
          								valid &= false;
          							}
          						} 
      				    }
	      					
	      					if(check){
	      						valid &= true;
	      					}else{
	      						valid &= false;	      						
	      							      				
	      					}
        					}else{      						
        						attributes = attributes + keyValue[0]+",";	
        						// The contact attributes TelephoneNumber, Mobile, Email, HomePhone
        						// and Pager are refused as not modifiable.
        						valid &= false;
        						stdout.write(userbundleResources.getTString("exec.err.AttributeNotModifiable", new String[]{keyValue[0]})+"\n");      						
        						
        					}
        				}
             }
                  if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("validation in user  object property "+ valid);
             }  
          	if(!valid)
          	{          		
          		// Any -A problem returns 27 before -a and -g are checked.
          		return 27;
          	}  
        }
      
          //-a option
         if(options.argumentGiven("a")) {
         String values     = options.argumentValue("a");
  		 // valid is still true at this point, because any earlier failure returned 27, so the role
  		 // check result simply becomes the current state.
  		 valid = UserCommonUtils.validatrRoleOption(locale,errorOutputs,userbundleResources,stdout,values);     	
         }         
         
         //-g option
	      if(options.argumentGiven("g")) 
	      {              	   
	       String groups     = options.argumentValue("g");
	       String[] group_list   = CommonUtilities.parseDelimitedList( groups );
	       for( String group : group_list )
	      	{
	      	 if(LOGGER.isLoggable(Level.FINEST)) LOGGER.finest("User group is sdding to group "+group);  
	       	 // The first group that the authorization service does not accept returns 52 right
	       	 // away, and the remaining groups are not checked.
	       	 if(!UserCommonUtils.checkUserGroupName(authorizationService,group,stdout,userbundleResources)){
	       		valid &= false;
	       		return 52;
	       	 }			       	           	
	      	}
	      }    	  
		  // A role list that failed validatrRoleOption gives 1.
		  if(!valid)
    	  {        		
    		return 1;    		  
		  }   
		return 0;		
	}

	/**
	 * @param validGroupNames
	 * @param newUser
	 */
	private static void setGroupNames(List<String> validGroupNames,
			INewUser newUser) {
		
		
			// The groups are stored as a String array under one property, so this must run before
			// createUser on both paths for the groups to take effect at creation.
			newUser.setProperty("SET_SINGLE_AUTHORIZE_GROUP_NAMES", validGroupNames.toArray(new String[validGroupNames.size()]));
	}	
}
