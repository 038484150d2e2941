package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.usermgmt.services.IUserManagementService;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.lwi.security.interfaces.IAuthorizationService;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.usmi.kernel.cli.BaseOEMProductInfo;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIInvalidArgumentException;
import com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.IUser;
import com.tivoli.twg.cli.CLIEcholessReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the default Main Processor for the chuserpwd CLI command    
 */
@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n") 
public class ChuserpwdCLIUtils 
{
    
    //Use these members to log entry and exits into methods.
    private static final String CLASS_NAME = ChuserpwdCLIUtils.class.getName();
    
    //use the package of this class to get the logger
    private static final String PACKAGE_NAME =  
        ChuserpwdCLIUtils.class.getPackage().getName();
    
    //Get the appropriate logger for use throughout the class
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

    /**
     * Specs for CLIGetOpts: names joined by "|" are aliases of one option, and the entries grouped
     * under options end in "=" because they take a value. Both defaultPreProcess and
     * defaultProcess parse against this one array, so a change applies to both phases.
     */
    private static final String[] DEFAULT_OPTIONS = 
        {
            //options
            "u|username=", "o|oldpassword=", "p|password=", 
            
            
            //switches
            "h|?", "help", "v|verbose"
        };

    /**
     * Get the default options
     * @return the options in a list
     */    
    public static List<String> getDefaultOptions()
    {
        // Arrays.asList gives a fixed-size view backed by DEFAULT_OPTIONS, so callers cannot add
        // or remove entries, and a set() would write into the shared array.
        return Arrays.asList( DEFAULT_OPTIONS );
    }
        
    
    
    /**
     * defaultPreProcess Prepare for initial processing of the command. This
     * means being able to check the flags provided for this command.
     * @param locale - The locale in which text should be displayed
     * @param option - list of command line arguments that match the CLI utilities specifications
     * @param fileBuffers - not used
     * @param stdout - standard output stream
     * @param stderr - standard error stream
     * @param stdin - input from the user after the command was ran
     * @return int: a return code
     */
    public static int defaultPreProcess( Locale locale, 
            List<String> option,                                
            String fileBuffers[], 
            PrintWriter stdout, 
            PrintWriter stderr, 
            Reader stdin)
    {
        final String METHOD_NAME = "defaultPreProcess"; //$NON-NLS-1$
                                             
        if ( LOGGER.isLoggable(Level.FINER) ){ 
            LOGGER.entering(CLASS_NAME, "defaultPreProcess"); //$NON-NLS-1$
        }

        //Initialize the return code
        int retVal = 0;
        
        //Get the CLIGetOpts utility for parsing the option
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);         
        
        //Get the resource bundles
        ResourceBundleLoader commonResources = 
            UserCommonUtils.getCommonResources(locale, stderr);
        ResourceBundleLoader userbundleResources = 
            UserCommonUtils.getUserResources(locale, stderr);
                    
              
        /*
         * Process the command line
         */
        try {
            /*
             * Attempt to parse the command line. If there are any invalid
             * arguments, an exception is thrown. We handle it below in the
             * appropriate catch block
             */
            
            String[] user_input_list = option.toArray(new String[option.size()]);
            
             // Parsing failures surface as exceptions and are mapped to return codes by the catch
             // blocks below: 122 for an option not in usage, 1 for an invalid argument or a
             // missing option value.
             user_input_list = 
                    options.parseCommandLine(user_input_list);
             
             //special handling of -h and --help, both cannot be specified.
             
            if( options.argumentGiven( "h|?" ) && options.argumentGiven( "help" ) ) {
           	    // -h/-? and --help together are rejected with 121 before either is honored.
           	    stderr.write( userbundleResources.getTString( "msg.h.help.fail" ) );
           	    return 121;
           	   	
            }
            
            //process -h or -?	
           	if (options.argumentGiven( "h" ) || options.argumentGiven( "?" ) ) {
          	   //Show usage
          	   stdout.write( userbundleResources.getTString( "usage.display.chuserpwd" ) );
          	   
            	// Usage is written before the locale check, so with an invalid locale the text
            	// still appears but 29 is returned instead of 0.
            	if(retVal == 0)
            	    if (!commonResources.isLocaleValid()) 
            		{
                		retVal = 29;
            		}
            	LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
          	    return retVal;
          	   
           	} else if (options.argumentGiven( "help" )) {
          	   //Show full help 
          	   stdout.write( chuserpwdManPage( locale, commonResources, userbundleResources ) );
          	   
            	if(retVal == 0)
           			if (!commonResources.isLocaleValid() )
            		{
            			retVal = 29;
            		}
            	LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
          	    return retVal;
          	   
           	}

            //Check to make sure the username is provided
            if( !options.argumentGiven( "u" ) ) {
               // defaultProcess does no work and returns 0 when -u is absent, so this is the check
               // that reports a missing username.
               stdout.write( userbundleResources.getTString( "usage.err.NoUserName" ));
               LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
               return 1;
            }
        } catch ( CLIOptionNotInUsageException e ) {
        	if( LOGGER.isLoggable(Level.FINER)){ 
        		LOGGER.exiting(CLASS_NAME, METHOD_NAME, 122);
        	}
            return 122;
        } catch ( CLIInvalidArgumentException e ) { 
        	// An invalid argument "e" gets a message naming -h as the only allowed flag; any other
        	// invalid argument is echoed back in the generic message.
        	if(e.getInvalidArg().toString().equals( "e" ))
        	{
                String[] fields = new String[1];
                fields[0] = "-h"; //$NON-NLS-1$
                
        		stderr.write(commonResources.getTString(
                    "usage.err.OnlyThisFlag", fields ) );
        	}
        	else
        	{
        		stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
        				new String[] { e.getInvalidArg().toString() }));
        	}
        	if( LOGGER.isLoggable(Level.FINER)){ 
        		LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
        	}
			return 1;
        } catch ( CLINoValueGivenToOptionException e ) {
            stderr.write(commonResources.getTString(
                    "usage.err.NoValueGivenToOption", //$NON-NLS-1$
                    new String[]{e.getInvalidArg().toString()})); 
        	if( LOGGER.isLoggable(Level.FINER)){ 
        		LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
        	}
            return 1;  

        }                  
        // Reached only when parsing succeeded, no help was asked for and -u was given, so retVal
        // is still 0.
        return retVal;
    }

    
    /**
     * defaultProcess Implements the default processing when executing chuserpwd
     * command. This means doing the actual work for the command.
     * 
     * @param locale - The locale in which text should be displayed
     * @param option - list of command line arguments that match the CLI utilities specifications
     * @param fileBuffers - not used
     * @param stdout - standard output stream
     * @param stderr - standard error stream
     * @param stdin - input from the user after the command was ran
     * @return int: a return code
     * @throws CLIOptionNotSpecifiedInArgvException 
     */
    public static int defaultProcess( Locale locale, 
            List<String> option,                                
            String fileBuffers[], 
            PrintWriter stdout, 
            PrintWriter stderr, 
            Reader stdin )
            throws CLIOptionNotSpecifiedInArgvException, 
            CLIOptionNotInUsageException,
            IOException                         
    {
	boolean testFlag = false;
    boolean verboseFlag = false;
	final String METHOD_NAME = "defaultProcess";                                  //$NON-NLS-1$

		
        if ( LOGGER.isLoggable(Level.FINER) ){ 
            LOGGER.entering(CLASS_NAME, "defaultProcess");                        //$NON-NLS-1$
        }
        int retVal = 0; 
        
	  //Get the CLIGetOpts utility for parsing the option
	  CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);              
	        
	  //Get the resource bundles
      ResourceBundleLoader commonResources = 
	            UserCommonUtils.getCommonResources(locale, stderr);
      ResourceBundleLoader userbundleResources = 
	            UserCommonUtils.getUserResources(locale, stderr);
          
      //holder for the username being processed
      String username = null;   
        
        
        
        try {
            char[] password = null;
            char[] oldpassword = null;
            String[] user_input_list = option.toArray(new String[option.size()]);
            user_input_list = options.parseCommandLine(user_input_list);

            IAuthorizationService authorizationService = 
                Activator.getLWIAuthorizationService();
            
            if (options.argumentGiven( "v" ) ) {
            	verboseFlag = true;                             
            }
            
                        
          IUserManagementService service = null;
          if( options.argumentGiven( "u" ) )
          {
              
              //grab the old password
              if( options.argumentGiven( "o" ) )
              {
                // A value given with -o takes precedence; only when it is absent is the old
                // password read from an echoless prompt.
                oldpassword = options.argumentValue("o").toCharArray();
              }
              else
              {
                stdout.print( userbundleResources.getTString( "msg.prompt.oldpassword" ));
                // Flush so the prompt is visible before the blocking read.
                stdout.flush();
                BufferedReader in = new BufferedReader(
                  CLIEcholessReader.getInstance());
                oldpassword = in.readLine() .toCharArray(); 
                
              }              
              //grab the password
              if( options.argumentGiven( "p" ) )
              {
                password = options.argumentValue("p").toCharArray();
              }
              else
              {
                stdout.print( userbundleResources.getTString( "msg.prompt.newpassword" ));
                stdout.flush();
                BufferedReader in = new BufferedReader(
                  CLIEcholessReader.getInstance());
                password = in.readLine() .toCharArray();
                
                //grab the confirmation password
                stdout.print( userbundleResources.getTString( "msg.prompt.newpasswordconfirmation" ));
                stdout.flush();
                //Prompt the user but this time without echo
                BufferedReader confirmIn = new BufferedReader(
                    CLIEcholessReader.getInstance());
                //Collect the input for the password
                char[] pwd = confirmIn.readLine() .toCharArray();  
                // A prompted new password must be typed twice and both entries must match, else
                // 121 is returned before any service call. A password given with -p is not
                // confirmed.
                if (!String.valueOf(password).equals(String.valueOf(pwd))) {
                    stdout.print(userbundleResources.getTString("msg.prompt.password.not.same")); //$NON-NLS-1$
                    return 121;
                }  
                
                
              }
              
            // Reached only after both passwords were collected. testFlag gates the success message
            // at the end, so a run without -u returns 0 but prints neither success nor failure.
            testFlag = true;
                                
            UserManagementServiceRegistry registry = 
              UserManagementServiceRegistry.getInstance();
            service = registry.getUserManagementService();
                              
            //grab username
            username = options.argumentValue("u");

            //Check that the user exists
            if( authorizationService.getUserInfo( username ) == null )//get user failure
            {
                // An unknown user ends the run with 50 before the authorization check and before
                // any password change.
                stdout.write( userbundleResources.getTString( "exec.err.UserNameNotFound",new String[] {username} ) );
                return 50; 
            }
            
            // Get current user    		
   		   boolean userIsAuthorized = false; 
   		   String currentUser = SecurityContext.getCurrent();
   		     
   		   //Only verify authorization if it's not the current user
   		   if (!username.equals(currentUser)) {
   		   	
           			// Query user
           			IUser iuser = Activator.getAuthService().getUserByName(currentUser);
           			IRole assignedRoles[] = iuser.getAssignedRoles(); 
           			for (int k = 0;k < assignedRoles.length; k++) {
           				IRole r = assignedRoles[k];
           				if ( r.getName().equals( "SMAdministrator" ) ) { //$NON-NLS-1$
           					// The change runs inside the role loop at the first SMAdministrator
           					// match, and the break keeps it to at most one call per list; a
           					// service exception leaves through the catch below instead.
           					service.changePassword( username, oldpassword, password );
           					userIsAuthorized = true;
           					break;
           				}
           			}
           			// Implied roles are searched only when no assigned role matched, so the
           			// password change is never attempted twice.
           			if(userIsAuthorized == false) {
               			//try also checking the implied roles
           				IRole impliedRoles[] = iuser.getImpliedRoles();
               			for (int k = 0;k < impliedRoles.length; k++) {
               				IRole r = impliedRoles[k];
               				if ( r.getName().equals( "SMAdministrator" ) ) { //$NON-NLS-1$
            					service.changePassword( username, oldpassword, password );
            					userIsAuthorized = true;
            					break;
            				}
               			}
           			}
            		
   		   	if(userIsAuthorized == false){
   		   		stderr.write( userbundleResources.getTString( "exec.err.UserIsNotAuthorized" ) ); 
   		   		// Neither role list held SMAdministrator, so no change was attempted; this return
   		   		// bypasses the exit log and the final message block.
   		   		return 26; 
   		   	}            		
   		   	
   		   }  
   		   else {
   		   	//the user is changing their own password
   		   	service.changePassword( username, oldpassword, password );
   		   	userIsAuthorized = true;
   		   	
   		   }
            
          }
        } catch( CLIOptionNotInUsageException e ) {
            if( LOGGER.isLoggable(Level.FINER)){ 
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, 122);
            }
            return 122;
      
        } catch( CLIOptionNotSpecifiedInArgvException e ) {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, 121);
            return 121;
        } catch ( CLIInvalidArgumentException e ) {
          
            stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                  new String[] { e.getInvalidArg().toString() }));
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
            return 1;
        } catch ( CLINoValueGivenToOptionException e ) {
            stderr.write(commonResources.getTString(
                    "usage.err.NoValueGivenToOption", //$NON-NLS-1$
                    new String[]{e.getInvalidArg().toString()})); 
            
        	LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
            return 1;  

        } catch( UserManagementServiceException e ) {                
            // The service reports the kind of failure only through the message text. Each known
            // text picks its own output, and every case, known or not, leaves retVal at 1 so the
            // failure message is printed below.
            String msg = e.getLocalizedMessage();
            LOGGER.logp(Level.FINEST,  
                    CLASS_NAME,                                      
                    METHOD_NAME, "UserManagementServiceException with msg :" + msg);
            retVal = 1;
            if(msg.equals( "WRONG_PASS" ) )
            {
            	//to display the err message along with issues with old password
                retVal = 1;
                // A wrong old password is reported on stdout, while the other known failures go to
                // stderr.
                stdout.write( userbundleResources.getTString( "msg.chuserpwd.oldpassvalidation") );
            }
            else if( msg.equals( "USER_GET_FAILURE_LDAP" ))
            {
                retVal = 1;
                // The LDAP case prints the exception's own message rather than a bundle string.
                stderr.write( e.getLocalizedMessage() );
            }
            else if(msg.equals( "PASSWD_NOT_PER_POLICY" ))
            {
            	retVal = 1;
                stderr.write( userbundleResources.getTString( "usage.err.passwdNotSatisfyPolicy") );
            }
            else if(msg.equals( "USER_CHPWD_FAILURE" ))
            {
                e.getLocalizedMessage();
                retVal = 1;
            }            
            
        } 
        
                             
	   if ( LOGGER.isLoggable(Level.FINER) ){ 
	       LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
	   }
	   // Returns from inside the try (mismatch 121, unknown user 50, unauthorized 26) never reach
	   // here and print no failure message.
	   if( retVal == 0 )
	   		{
			   if (testFlag)
				   stdout.write(username + "  " + userbundleResources.getTString( "msg.chuserpwd.complete"));
	   		}
	   	 else
	   	 {
	   		
   	   
	        stdout.write( userbundleResources.getTString( "msg.chuserpwd.failed" ));
	 
	   	 }
    return retVal;    
    
    }
    
    /**
     * defaultPostProcess Prepare for the termination of the command. This means
     * completing any post-processing after the command has performed its
     * primary function
     * @param locale - The locale in which text should be displayed
     * @param option - list of command line arguments that match the CLI utilities specifications
     * @param fileBuffers - not used
     * @param stdout - standard output stream
     * @param stderr - standard error stream
     * @param stdin - input from the user after the command was ran
     * @return int: return code
     */
    public static int defaultPostProcess( Locale locale,
    		                              List<String> option,
    		                              String fileBuffers[], 
    		                              PrintWriter stdout, 
    		                              PrintWriter stderr, 
    		                              Reader stdin )  
    {
        if ( LOGGER.isLoggable(Level.FINER) ){ 
            LOGGER.entering(CLASS_NAME, "defaultPostProcess");
        }
        // Nothing to clean up after the command; always returns 0.
        return 0;
    }              

    /**
     * Builds the man page for the chuserpwd command
     * @param locale is the specific Java locate
     * @param commonResources is the resource bundle of the common strings
     *   used in all commands.
     * @param userbundleResources contains the strings unique to this command.
     * @return The man page in the specific locale, if found.
     */ 
    public static String chuserpwdManPage( Locale locale,
                                ResourceBundleLoader commonResources,
                                ResourceBundleLoader userbundleResources)
    {
        // Get the full product name of the director product.
        String dirStdName = BaseOEMProductInfo.getFullProductName( locale );

        // Get the header info
        StringBuffer sb = new StringBuffer(userbundleResources.getTString(
            "manpage.chuserpwd.header.main", //$NON-NLS-1$
            new String[] {dirStdName} ) );

        // Get the options        
        sb.append(commonResources.getTString("manpage.option.?"));               //$NON-NLS-1$
        sb.append(commonResources.getTString("manpage.option.h"));       
        sb.append(commonResources.getTString("manpage.option.help")); 
        // Sections are appended in order: header, the ?, h and help options, synopsis,
        // description, trailer. The full product name fills the header, description and trailer.
        sb.append(userbundleResources.getTString(
            "manpage.chuserpwd.header.synopsis"));       //$NON-NLS-1$

        // Get the main description    
        sb.append( userbundleResources.getTString( 
            "manpage.chuserpwd.header.description", // $NON-NLS-1$
            new String[] {dirStdName}) );   
        

        //Get the trailer
        sb.append(userbundleResources.getTString(   
            "manpage.chuserpwd.trailer", new String[] {dirStdName})); //$NON-NLS-1$
        return sb.toString();
    }
    
}
