package com.ibm.director.security.usermgmt.cli;

import com.ibm.director.security.cli.services.ICLIExtension;
import com.ibm.director.security.config.EnumUserRegistryPermissionTypes;
import com.ibm.director.security.config.SecurityConfigFileReader;
import com.ibm.director.security.usermgmt.cli.utils.UserCommonUtils;
import com.ibm.director.security.usermgmt.utils.CommonUtils;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.services.cli.ICLI;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements user management related CLI commands 
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n" +
"(C) Copyright Example Vendor 2011, 2013 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"Example Vendor.\n\n\n")
public class UserCommands implements ICLI {

    /** The fully qualified class name */
    private static final String CLASS_NAME = UserCommands.class.getName();

    /** For writing logs and traces */
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

    private ResourceBundleLoader commonResources = null;
    private  ResourceBundleLoader userbundleResources = null;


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


}
