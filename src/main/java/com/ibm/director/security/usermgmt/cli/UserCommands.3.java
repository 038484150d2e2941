package com.ibm.director.security.usermgmt.cli;
import com.ibm.director.security.cli.services.ICLIExtension;
import com.ibm.director.security.config.EnumUserRegistryPermissionTypes;
import com.ibm.director.security.config.SecurityConfigFileReader;
import com.ibm.director.security.usermgmt.cli.utils.UserCommonUtils;
import com.ibm.director.security.usermgmt.utils.CommonUtils;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.SecurityContext;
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
import com.ibm.usmi.services.security.IPermission;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserGroup;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright( "\n\nLicensed Materials - Property of IBM\n\n" +
    "(C) Copyright IBM Corp. 2011, 2013 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "IBM Corp.\n\n\n" )
public class UserCommands implements ICLI
{
    private static final String CLASS_NAME = UserCommands.class.getName();
    private static final Logger LOGGER = Logger.getLogger(UserCommands.PACKAGE_NAME);
    private static final String[] USAGE_LSPERM;
    private ResourceBundleLoader commonResources;
    private ResourceBundleLoader userbundleResources;

    public int lsperm(Locale locale, String[] args, String[] fileBuffers,
                      Writer out, Writer err, Reader stdin) throws Exception
    {
        String methodName = "lsperm";
        LOGGER.entering(CLASS_NAME, methodName);
        CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter( out );
        PrintWriter client_stderr = new PrintWriter( err );
        boolean verboseFlag = false;
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        if ( commonResources == null )
        {
            LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(29));
            return 29;
        }
        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        if ( userbundleResources == null )
        {
            LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(29));
            return 29;
        }
        IAuthorizationService authService = CommonUtilities.getAuthService();
        try
        {
            CLIGetOpts options = new CLIGetOpts(USAGE_LSPERM);
            String[] arg = options.parseCommandLine(args);
            if ( options.argumentGiven("h") )
            {
                retVal = CommonUtilities.getWrongOptionsError(options, commonResources, client_stderr);
                if ( retVal == 1 )
                {
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
                client_stdout.write(userbundleResources.getTString("usage.display.lsperm"));
                if ( retVal == 0 && !commonResources.isLocaleValid() )
                {
                    retVal = 29;
                }
                LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(retVal));
                return retVal;
            }
            if ( options.argumentGiven("help") )
            {
                client_stdout.write(lspermManPage(locale));
                if ( retVal == 0 && !commonResources.isLocaleValid() )
                {
                    retVal = 29;
                }
                LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(retVal));
                return retVal;
            }
            if ( options.argumentGiven("v") )
            {
                verboseFlag = true;
            }
            if ( options.argumentGiven("u") )
            {
                // -u may only be combined with -l, -c and -v
                if ( options.getNumOptionsGiven() > 3 )
                {
                    client_stderr.write(commonResources.getTString("usage.err.NoOtherFlags", new String[]{"u", "l, c"}));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
                if ( options.getNumOptionsGiven() > 1 && !options.argumentGiven("c") && !options.argumentGiven("l")
                    && !options.argumentGiven("v") )
                {
                    client_stderr.write(commonResources.getTString("usage.err.NoOtherFlags", new String[]{"u", "l, c"}));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
                String userNameValue = options.argumentValue("u|user");
                IUser user = authService.getUserByName(userNameValue);
                if ( user == null )
                {
                    client_stderr.write(userbundleResources.getTString("exec.err.UserNameNotFound",
                        new String[]{userNameValue}));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(50));
                    return 50;
                }
                // Only administrators may list permissions of other users
                String currentUser = SecurityContext.getCurrent();
                if ( !userNameValue.equals(currentUser) && !hasAdminPrivileges(currentUser, authService) )
                {
                    client_stderr.write(userbundleResources.getTString("exec.err.UserIsNotAuthorized"));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(26));
                    return 26;
                }
                if ( options.argumentGiven("c") )
                {
                    String categoryGiven = options.argumentValue("c|category");
                    List<String> onScreencategories = retrievePermissionCategories(authService.getAllPermissions(),
                        locale);
                    boolean isCategoryExists = false;
                    for ( int i = 0; i < onScreencategories.size(); i++ )
                    {
                        if ( onScreencategories.get(i).equals(categoryGiven) )
                        {
                            isCategoryExists = true;
                            break;
                        }
                    }
                    if ( !isCategoryExists )
                    {
                        client_stderr.write(userbundleResources.getTString("exec.err.CategoryNotFound"));
                        client_stderr.flush();
                        LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(59));
                        return 59;
                    }
                }
                printUserPermissions(options, locale, client_stdout, user, authService.getAllPermissions());
            }
            else if ( options.argumentGiven("c") )
            {
                String categoryValue = options.argumentValue("c|category");
                if ( LOGGER.isLoggable(Level.FINEST) )
                {
                    LOGGER.finest("categoryValue given:::" + categoryValue);
                }
                if ( options.getNumOptionsGiven() == 1 )
                {
                    if ( !categoryValue.equalsIgnoreCase("all") )
                    {
                        client_stderr.write(commonResources.getTString("usage.err.NoOtherFlags", new String[]{"c", "u"}));
                        client_stderr.flush();
                        LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                        return 1;
                    }
                    String currentUser = SecurityContext.getCurrent();
                    if ( !hasAdminPrivileges(currentUser, authService) )
                    {
                        client_stderr.write(userbundleResources.getTString("exec.err.UserIsNotAuthorized"));
                        client_stderr.flush();
                        LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(26));
                        return 26;
                    }
                    IPermission[] allPermissions = authService.getAllPermissions();
                    List<String> onScreencategories = retrievePermissionCategories(allPermissions, locale);
                    for ( int j = 0; j < onScreencategories.size(); j++ )
                    {
                        client_stdout.append(onScreencategories.get(j));
                        client_stdout.append("\n");
                    }
                }
                else if ( !options.argumentGiven("u") )
                {
                    client_stderr.write(commonResources.getTString("usage.err.NoOtherFlags", new String[]{"c", "u"}));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
            }
            else
            {
                if ( !hasAdminPrivileges(SecurityContext.getCurrent(), authService) )
                {
                    client_stderr.write(userbundleResources.getTString("exec.err.UserIsNotAuthorized"));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(26));
                    return 26;
                }
                String delim = ", ";
                if ( options.argumentGiven("d|delimiter") )
                {
                    delim = options.argumentValue("d|delimiter");
                }
                boolean[] isOptionSpecified = new boolean[2];
                isOptionSpecified[0] = options.argumentGiven("A");
                isOptionSpecified[1] = options.argumentGiven("l");
                String exclusiveOpts = "-A,-l";
                retVal = CommonUtilities.checkIfExclusive(isOptionSpecified, exclusiveOpts, commonResources, client_stderr);
                if ( retVal == 1 )
                {
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
                if ( verboseFlag && options.argumentGiven("l") && options.argumentGiven("d") )
                {
                    client_stderr.write(commonResources.getTString("exec.warn.LongNoDelim"));
                    client_stderr.flush();
                }
                if ( options.argumentGiven("s") && !options.argumentGiven("A") )
                {
                    client_stderr.write(commonResources.getTString("usage.err.OptNotWithoutOpt", new String[]{"s", "A"}));
                    client_stderr.flush();
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
                boolean[] isOptionSpecified1 = new boolean[2];
                isOptionSpecified1[0] = options.argumentGiven("p");
                isOptionSpecified1[1] = options.argumentGiven("f");
                String exclusiveOpts1 = "-p,-f";
                retVal = CommonUtilities.checkIfExclusive(isOptionSpecified1, exclusiveOpts1, commonResources, client_stderr);
                if ( retVal == 1 )
                {
                    LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
                    return 1;
                }
                List<IPermission> perms = getTargetedPermissions(options, arg, fileBuffers, locale, errorOutputs);
                if ( perms == null )
                {
                    retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr,
                        verboseFlag, commonResources, locale);
                    retVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
                    return retVal;
                }
                String longline = "";
                CLIComparators.AttributeValueComparator[] attrStrings =
                    new CLIComparators.AttributeValueComparator[perms.size()];
                StringBuffer line = new StringBuffer();
                for ( int i = 0; i < perms.size(); i++ )
                {
                    IPermission perm = perms.get(i);
                    if ( perm != null )
                    {
                        Property name = perm.getProperty("DisplayName", locale);
                        String permName = name.getDisplayValue();
                        String trimPermName = CommonUtilities.trim(permName, "[]");
                        line.append(trimPermName);
                        if ( options.argumentGiven("I") )
                        {
                            line.append(delim).append('%').append(perm.getID());
                        }
                        if ( options.argumentGiven("l") )
                        {
                            line.append(":\n");
                            List<String> propIds = perm.getPropertyIDList();
                            for ( int j = 0; j < propIds.size(); j++ )
                            {
                                if ( propIds.get(j) != null )
                                {
                                    String propertyName = propIds.get(j).toString();
                                    Property property = perm.getProperty(propertyName, locale);
                                    if ( property != null && !property.isHidden() )
                                    {
                                        String propertyValue = property.getDisplayValue();
                                        line.append("    " + propertyName + ": " + propertyValue + "\n");
                                    }
                                }
                            }
                        }
                        else if ( options.argumentGiven("A") )
                        {
                            String attrs = options.argumentValue("A");
                            String[] attrArray = attrs.split(",");
                            String[] values = new String[attrArray.length];
                            for ( int j = 0; j < attrArray.length; j++ )
                            {
                                values[j] = "";
                                Property property = perm.getProperty(attrArray[j], locale);
                                if ( property != null )
                                {
                                    values[j] = property.getDisplayValue();
                                }
                                else
                                {
                                    values[j] = userbundleResources.getTString("value.text.unsupportedAttribute",
                                        new String[]{attrArray[j]});
                                    errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED, null);
                                }
                            }
                            // With -s the lines are collected and printed sorted afterwards
                            if ( options.argumentGiven("s") )
                            {
                                attrStrings[i] = new CLIComparators.AttributeValueComparator(line.toString(), values);
                                line.delete(0, line.length());
                                continue;
                            }
                            line.append(": ");
                            for ( int j = 0; j < values.length; j++ )
                            {
                                line.append(values[j]);
                                if ( j != values.length - 1 )
                                {
                                    line.append(delim);
                                }
                            }
                        }
                        // A delimiter alone joins all names into a single line
                        if ( options.argumentGiven("d") && !options.argumentGiven("A") && !options.argumentGiven("l") )
                        {
                            if ( i < perms.size() - 1 )
                            {
                                longline = longline + line + delim;
                            }
                            if ( i == perms.size() - 1 )
                            {
                                longline = longline + line;
                                client_stdout.println(longline);
                            }
                        }
                        else
                        {
                            client_stdout.println(line);
                        }
                        line.delete(0, line.length());
                    }
                }
                if ( options.argumentGiven("A") && options.argumentGiven("s") )
                {
                    Arrays.sort(attrStrings);
                    for ( int j = 0; j < attrStrings.length; j++ )
                    {
                        String aline = getFromatedValues(attrStrings[j], delim);
                        client_stdout.println(aline);
                    }
                }
            }
        }
        catch ( CLIInvalidArgumentException e )
        {
            client_stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                new String[]{e.getInvalidArg().toString()}));
            LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
            return 1;
        }
        catch ( CLINoValueGivenToOptionException e )
        {
            client_stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption",
                new String[]{e.getInvalidArg().toString()}));
            LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(1));
            return 1;
        }
        catch ( CLIOptionNotSpecifiedInArgvException e )
        {
            client_stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(121));
            return 121;
        }
        catch ( CLIOptionNotInUsageException e )
        {
            client_stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, methodName, Integer.valueOf(122));
            return 122;
        }
        retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, client_stdout, client_stderr, verboseFlag,
            commonResources, locale);
        retVal = processUserBundleErrors(errorOutputs, client_stderr, userbundleResources, locale);
        if ( retVal == 0 && !commonResources.isLocaleValid() )
        {
            retVal = 29;
        }
        return retVal;
    }

    public int authusergp(Locale locale, String[] args, String[] fileBuffers,
                          Writer out, Writer err, Reader stdin) throws Exception
    {
        String METHOD_NAME = "authusergp";
        if ( LOGGER.isLoggable(Level.FINER) )
        {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }
        int retVal = 0;
        PrintWriter client_stdout = new PrintWriter( out );
        PrintWriter client_stderr = new PrintWriter( err );
        commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
        if ( commonResources == null )
        {
            if ( LOGGER.isLoggable(Level.FINER) )
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
            return 29;
        }
        userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
        if ( userbundleResources == null )
        {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
            return 29;
        }
        ICLIExtension service = getCLIExtension("authusergp", client_stdout, userbundleResources);
        // On a read-write appliance registry outside standalone mode the extension is not allowed
        if (service != null && CommonUtils.getOSType() != null && CommonUtils.getOSType().equals("Appliance")
            && SecurityConfigFileReader.getSecurityConfig() != null && SecurityConfigFileReader.getSecurityConfig()
                .getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_WRITE)
            && !SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE") )
        {
            LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
            client_stderr.write(userbundleResources.getTString("msg.extention.authusergp"));
            return 1;
        }
        if ( service != null && LOGGER.isLoggable(Level.FINEST) )
            LOGGER.finest(" service name " + service.getClass().getName());
        if ( service != null )
        {
            List<String> opList = service.processOptions();
            String[] usage = new String[opList.size()];
            usage = opList.toArray(usage);
            logUsageAndArgs(usage, args);
            retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
            if ( retVal == 0 )
            {
                retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
            }
            if ( retVal == 0 )
            {
                retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
            }
            return retVal;
        }
        client_stderr.write(commonResources.getTString("default.extention.unsupported"));
        return 1;
    }

    public int deAuthorizeUserGroups(String[] userGroups, Locale locale, Boolean verboseFlag,
                                     PrintWriter client_stderr, PrintWriter client_stdout)
                                     throws IOException, ResourceCollectionException
    {
        IAuthorizationService authService = CommonUtilities.getAuthService();
        int returnCode = 0;
        for ( int i = 0; i < userGroups.length; i++ )
        {
            String userGroupName = getUserGroupName(userGroups[i], locale);
            if ( !authService.deauthorizeGroup(userGroupName) )
            {
                client_stderr.write(userbundleResources.getTString("exec.err.DeAuthFailed", new String[]{userGroups[i]}));
                returnCode = 51;
            }
            else if ( verboseFlag )
            {
                client_stdout.write(userbundleResources.getTString("msg.verbose.rmusrgpSuccess",
                    new String[]{userGroups[i]}));
            }
        }
        return returnCode;
    }

    private String getUserGroupName(String input, Locale locale) throws ResourceCollectionException
    {
        String userName = "";
        // Input starting with "0x" is an OID rather than a name
        if ( input.startsWith("0x") )
        {
            IUser userGroup = getUserByOID(input, locale);
            if ( null != userGroup && userGroup instanceof IUserGroup )
            {
                userName = userGroup.getName();
            }
        }
        else
        {
            userName = input;
        }
        return userName;
    }

    private List<IRole> getTargetedRoles(CLIGetOpts options, String[] args, String[] fileBuffers,
                                         boolean processAllRoles, boolean processWhere, Locale locale,
                                         PrintWriter client_stderr, CLIUtilitiesPkg errorOutputs)
                                         throws IOException, Exception
    {
        IAuthorizationService authService = CommonUtilities.getAuthService();
        List<IRole> rolesToReturn = new ArrayList<IRole>();
        if ( options.argumentGiven("r|roles") )
        {
            // Get -roles arg and parse delimited list
            String inputRoles = options.argumentValue("r|roles");
            String[] inputRolesArray = CommonUtilities.parseDelimitedList(inputRoles);
            rolesToReturn = getRoles(inputRolesArray, locale, errorOutputs);
        }
        else if ( options.argumentGiven("f|file") )
        {
            // Get -file args and parse delimited list
            String list = options.argumentValue("f|file");
            String[] splitList = CommonUtilities.parseDelimitedList(list);
            if ( splitList.length > 1 )
            {
                errorOutputs.addError( CLIUtilitiesPkg.FAL_MULT_FILES, null );
                return( null );
            }
            if ( fileBuffers.length != 1 )
            {
                errorOutputs.addError(CLIUtilitiesPkg.FAL_FILE_NOT_FOUND, splitList[0]);
                return( null );
            }
            String inputRoles = fileBuffers[0];
            String[] inputRolesArray = CommonUtilities.parseDelimitedList(inputRoles);
            rolesToReturn = getRoles(inputRolesArray, locale, errorOutputs);
        }
        else if ( processWhere && options.argumentGiven("w|where") )
        {
            String inputString = options.argumentValue("w|where");
            rolesToReturn = getRolesByAttribute(inputString, locale);
        }
        else if ( args != null && args.length != 0 )
        {
            String[] inputRolesArray = CommonUtilities.parseDelimitedLists(args);
            rolesToReturn = getRoles(inputRolesArray, locale, errorOutputs);
        }
        else if ( processAllRoles )
        {
            IRole[] roles = authService.getAllRoles();
            for ( int i = 0; i < roles.length; i++ )
                rolesToReturn.add( roles[i] );
        }
        else
        {
            client_stderr.write(userbundleResources.getTString("usage.err.NoRoleName"));
        }
        // And now SORT the list we are returning
        Collections.sort(rolesToReturn, new CLIComparators.ManageableElementNameComparator(locale));
        return( rolesToReturn );
    }
}
