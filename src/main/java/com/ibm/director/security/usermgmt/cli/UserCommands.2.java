package com.ibm.director.security.usermgmt.cli;
import com.ibm.director.security.usermgmt.cli.utils.UserCommonUtils;
import com.ibm.sysmgmt.utils.Copyright;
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
import com.ibm.usmi.services.security.IPermission;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.RoleException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n" +
    "(C) Copyright Examplesoft Inc. 2011, 2013 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "Examplesoft Inc.\n\n\n")


public class UserCommands implements ICLI {
    /**
     * For logging purpose
     */
    private static final String CLASS_NAME  = UserCommands.class.getName();
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

    /**
     * The various USAGE statements for the commands exposed by this class.
     */
    private static final String[] USAGE_MKROLE;

    private static final String[] USAGE_CHROLE;

    private static final String[] USAGE_RMROLE;
    
    private ResourceBundleLoader commonResources;
    private ResourceBundleLoader userbundleResources;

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

            IAuthorizationService authService = CommonUtilities.getAuthService();
            IPermission[] permissions = null;
            IRole newRole = null;
       
            //Checking if "-p|--permission" option is given to fetch the permissions
            if (options.argumentGiven("p|permissions")) {
                // Get the permissions string
                String inputPermissions =
                    options.argumentValue("p|permissions");
                String[] inputPermissionsArray = CommonUtilities.
                                                parseDelimitedList(inputPermissions);
                // Fetching all the permissions           
                List<IPermission> permissionList = getPermissions(inputPermissionsArray,
                                                                locale, errorOutputs);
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
                        newRole = authService.createRole(arg[0], permissions);
                    }catch(RoleException e){
                        client_stderr.write(userbundleResources.getTString("exec.err.RoleNotUnique",
                                new String[] { arg[0] }));
                        return 53;    
                    }                    
                    
                    if(newRole == null){ 
                        client_stderr.write(userbundleResources.getTString("exec.err.RoleNotUnique",
                                new String[] { arg[0] }));
                        return 53;
                    }else{
                        if(verboseFlag){
                            client_stdout.write(userbundleResources.getTString("msg.verbose.RoleCreated", new String[] { arg[0]}));
                        }
                    }                 
                }
            } else 
                //Checking for "-f|--file" option to fetch the role related data
                if(options.argumentGiven("f|file")) { 
                    if(arg.length != 0) {
                        client_stderr.write(userbundleResources.getTString(
                            "usage.err.NoOperandsSupportedWithFileOption", arg));
                        LOGGER.exiting(CLASS_NAME, methodName, 1);
                        return 1;
                    }
                    if(fileBuffers.length != 1) { 
                        client_stderr.write(commonResources.getTString("usage.err.MultiFilesSpecified"));
                        client_stderr.flush();
                        LOGGER.exiting(CLASS_NAME, methodName, 1);
                        return 1;
                    }
                                      
                    String[] defs = CommonUtilities.parseEOL(fileBuffers[0]);           
                    for (int i = 0; i < defs.length; i++) {
                        defs[i] = defs[i].trim();
                        String[] splitDef = defs[i].split(":");                       
                        if(splitDef.length != 2){
                            client_stderr.write(userbundleResources.getTString("usage.err.mkroleDefInvalid", splitDef));
                        }else{                                                                         
                            // Checking and Segregating the "Role name" and "Permissions" from the defs array
                            //Role name must not exceed the maximum size
                            String newRoleName = splitDef[0];
                            if(CommonUtilities.validateMaxSizeForMe(newRoleName)) {
                                client_stderr.write(commonResources.getTString(
                                    "usage.err.MaxSizeExceeded", new String[]{newRoleName}));
                                return 1;
                            }
                            // Fetching all the permissions
                            String[] inputPermissionsArray = CommonUtilities.parseDelimitedList(splitDef[1]);                    
                            List<IPermission> permissionList = getPermissions(inputPermissionsArray,
                                                                            locale, errorOutputs);
                            if (permissionList.isEmpty()) {
                                client_stderr.write(userbundleResources.getTString("exec.err.RoleNotCreated",
                                        new String[] { splitDef[0] }));
                            } else {                                
                                permissions = new IPermission[permissionList.size()];
                                permissions = permissionList.toArray(permissions);
                                try{
                                    newRole = authService.createRole(newRoleName, permissions);
                                 }catch(RoleException e){
                                     client_stderr.write(userbundleResources.getTString("exec.err.RoleNotUnique",
                                             new String[] { newRoleName }));
                                     return 53;
                                 }
                                
                                 if(newRole == null){ 
                                     client_stderr.write(userbundleResources.getTString("exec.err.roleNotUnique",
                                             new String[] { newRoleName }));
                                     LOGGER.exiting(CLASS_NAME, methodName, 53);
                                     return 53;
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
            boolean[] isOptionSpecified = new boolean[5];
            isOptionSpecified[0] = options.argumentGiven("e");
            isOptionSpecified[1] = options.argumentGiven("r");
            isOptionSpecified[2] = options.argumentGiven("A");
            isOptionSpecified[4] = options.argumentGiven("f");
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
             if(fileBuffers.length > 1) {
                 client_stderr.write(commonResources.getTString("usage.err.MultiFilesSpecified"));
                 LOGGER.exiting(CLASS_NAME, methodName, 1);
                 return 1;
             }
             String[] defs = CommonUtilities.parseEOL(fileBuffers[0]); 
             for (int i = 0; i < defs.length; i++) {              
                 String[] vals = defs[i].split(":");
                 if(vals.length != 3){
                     client_stderr.write(userbundleResources.getTString("usage.err.ChroleDefInvalid", vals));
                     client_stderr.flush();
                     retVal = 1;
                     continue;
                 } else {                     
                     roleName = vals[0];
                     String operation = vals[1];
                     String values = vals[2];
                     roleRetval = changeRole(roleName, operation, values, verboseFlag, locale, client_stderr, errorOutputs);  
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
              roleName = args[0];

              String operation = "";
              String values = "";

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
        
        retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr,
                verboseFlag, commonResources, locale);
        retVal = processUserBundleErrors(errorOutputs, client_stderr,
                userbundleResources, locale);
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
            boolean processWhere = false;
            List<IRole> roles = getTargetedRoles(options, args, fileBuffers, 
                processAllRoles, processWhere, locale, client_stderr, errorOutputs);
            if(roles == null) {
                retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr,
                        verboseFlag, commonResources, locale);
                retVal = processUserBundleErrors(errorOutputs, client_stderr,
                        userbundleResources, locale);
                return retVal;
            }

            IAuthorizationService authService = CommonUtilities.getAuthService();
            for(int i = 0; i < roles.size(); i++) {
                String roleName = roles.get(i).getName();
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
        retVal = processUserBundleErrors(errorOutputs, client_stderr,
                userbundleResources, locale);

        if (retVal == 0 && !commonResources.isLocaleValid()) {
            retVal = 29;
        }
        
        return retVal;

    }
   


}
