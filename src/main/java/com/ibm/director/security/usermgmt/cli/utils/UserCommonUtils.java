/*
 * Static helpers behind the user and user-group commands: they resolve names or "0x" hex object
 * IDs to users, groups and roles, change one target's roles, attributes or lock state, authorize
 * and deauthorize groups, evaluate IsActive and IsLocked filters, and render roles, memberships
 * and sessions as text. Lookups go through the authorization, group and manageable-element
 * services fetched from CommonUtilities on each call. Lock and unlock pick the OSGi IUserServices
 * service or the user management service by OS type and registry permission. Problems are written
 * to the caller's streams via resource bundle keys or recorded in a CLIUtilitiesPkg collector that
 * processErrorOutput prints. No mutable state is kept.
 */
package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.config.EnumUserRegistryPermissionTypes;
import com.ibm.director.security.config.SecurityConfigFileReader;
import com.ibm.director.security.usermgmt.services.INewUser;
import com.ibm.director.security.usermgmt.services.INewUserGroup;
import com.ibm.director.security.usermgmt.services.IUserGroupManagementService;
import com.ibm.director.security.usermgmt.services.IUserManagementService;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.director.security.usermgmt.utils.CommonUtils;
import com.ibm.lwi.security.interfaces.IUserServices;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.CLIComparators;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.CLIUtilitiesPkg;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.security.IAuthorizationService;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserGroup;
import com.ibm.usmi.services.security.IUserSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

@Copyright("\n" +
"\n" +
"Licensed Materials - Property of Northwind Systems\n" +
"\n" +
"(C) Copyright Northwind Systems Ltd. 2012, 2013 All Rights Reserved.\n" +
"\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"Northwind Systems Ltd.\n" +
"\n" +
"\n")
public class UserCommonUtils {

    /**
     * Passed as the source class to LOGGER.entering and LOGGER.logp, so log records name this
     * class even though the logger itself is the package logger.
     */
    private static final String CLASS_NAME = UserCommonUtils.class.getName();
    private static final String PACKAGE_NAME = UserCommonUtils.class.getPackage().getName();
    private static final String COMMON_RESOURCE_BUNDLE = "com.ibm.usmi.kernel.cli.nls.CLICommon";
    private static final String USER_RESOURCE_BUNDLE = "com.ibm.director.security.nls.CLIUserBundle";
    /**
     * The logger is looked up by package name, so its level and handlers are whatever is
     * configured for the whole package; the FINEST guards below only build their messages when
     * that level is enabled.
     */
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);
    /**
     * The two query prefixes are matched case-sensitively at the start of a where-clause in
     * getUsersByAttribute; "isActive=true" does not match and goes to the generic attribute search
     * instead.
     */
    private static final String IS_LOCKED = "IsLocked";
    /**
     * Marks an input as an object ID in getUserGroupName and prefixes hex IDs in formatted output,
     * e.g. object ID 31 is shown as "0x1f".
     */
    private static final String HEX_VAL = "0x";
    private static final String IS_ACTIVE = "IsActive";
    /**
     * Return codes handed back to the command layer: RC_USERGROUP_NOTFOUND comes from
     * authorizeUserGroups and deAuthorizeUserGroups, RC_ROLE_NOTFOUND from the remove operation of
     * changeUserOrGroup when none of the given roles resolves.
     */
    public static final int RC_USERGROUP_NOTFOUND = 51;
    public static final int RC_ROLE_NOTFOUND = 52;
    public static final int RC_USER_INVALID = 50;

    /**
     * Loads the shared CLI message bundle without an explicit class loader, unlike
     * getUserResources below.
     */
    public static ResourceBundleLoader getCommonResources(Locale locale, PrintWriter stderr) {
        return CommonUtilities.getResourceBundleLoader(locale, COMMON_RESOURCE_BUNDLE, stderr);
    }

    /**
     * Passes this class's class loader so the user-command bundle is resolved through it.
     */
    public static ResourceBundleLoader getUserResources(Locale locale, PrintWriter stderr) {
        return CommonUtilities.getResourceBundleLoader(locale, USER_RESOURCE_BUNDLE, UserCommonUtils.class.getClassLoader(), stderr);
    }

    /**
     * Applies one operation to exactly one user, or one group when isUserGroup is set: "extend"
     * adds roles, "remove" drops roles, "attribute" sets key=value properties and "modify" locks,
     * unlocks or resets the failed-login count. Returns 0 when it runs through, 1 when the
     * IUserServices reference is missing, several names are given or the modify option is unknown,
     * 125 when the target does not resolve to exactly one entry or modify gets zero or several
     * options, 21 for an unknown resource group and RC_ROLE_NOTFOUND when no role to remove
     * resolves. Other operation strings do nothing and return 0.
     */
    public static int changeUserOrGroup(String userName, String operation, String values, boolean isUserGroup, Locale locale, ResourceBundleLoader userbundleResources, PrintWriter client_stderr, CLIUtilitiesPkg errorOutputs, boolean verboseFlag, PrintWriter client_stdout) throws ResourceCollectionException, IOException, UserManagementServiceException {

        final String methodName = "changeUserOrGroup";
        LOGGER.entering(CLASS_NAME, methodName);
        // The service reference is checked before any name is parsed, so a missing IUserServices
        // registration fails every operation with 1, including those that never use the service.
        IAuthorizationService authService = CommonUtilities.getAuthService();
        BundleContext bc = Activator.getBundleContext();
        ServiceReference sr = bc.getServiceReference(IUserServices.class.getName());

        if (sr == null) {
            client_stderr.write("Service reference is null. \n");
            return 1;

        }

        // This service is used only by the modify branch, for platform lock and unlock and for
        // reset.
        IUserServices iuserservice = (IUserServices) bc.getService(sr);
        String userNameArray[] = CommonUtilities.parseDelimitedList(userName);
        // Users and groups come back in one array; the loop below nulls out entries of the other
        // kind by comparing the element type string, and getUsers skips null entries, so names are
        // matched only against users or only against groups.
        IUser[] users = authService.getAllUsersAndGroups(true);

        for (int i = 0; i < users.length; i++) {
            if (isUserGroup) {
                if (users[i].getElementType().equals("com.ibm.usmi.services.security.IUser")) {
                    users[i] = null;
                }
            } else {
                if (users[i].getElementType().equals("com.ibm.usmi.services.security.IUserGroup")) {
                    users[i] = null;
                }
            }
        }

        // A userName that parses into more than one entry is refused before any lookup is made.
        if (userNameArray.length > 1) {
            client_stderr.write(userbundleResources.getTString("usage.err.MultiPleUserpassed"));
            return 1;
        } else {
            // Unresolved names are recorded in errorOutputs by getUsers; nothing is printed here,
            // so the caller has to print them.
            List<IUser> userList = UserCommonUtils.getUsers(users, userNameArray, isUserGroup, locale, errorOutputs);
            // For users a second lookup goes through getUserByName, and contains() keeps a user
            // found by both paths from being counted twice, which matters because any list longer
            // than one is rejected just below.
            if (!isUserGroup) {
                for (int i = 0; i < userNameArray.length; i++) {
                    IUser domainUser = authService.getUserByName(userNameArray[i]);
                    if (domainUser != null && domainUser.isDisplayable() && !userList.contains(domainUser)) {
                        userList.add(domainUser);
                    }
                }
            }

            // An empty list returns 125 without writing anything here; any not-found error sits in
            // errorOutputs.
            if (userList.isEmpty()) {
                return 125;
            } else if (userList.size() > 1) {
                client_stderr.write(userbundleResources.getTString("usage.err.MultiPleUserpassed"));
                return 125;
            } else {
                IUser user = userList.get(0);
                if (user == null) {
                    return 125;
                }
                // Holds the result of the latest role or property call and only decides whether a
                // verbose or error message is written; it does not affect the return code.
                boolean chuserSuccess = false;

                // Extend values are entries of the form "roles" or "roles:groups", each side split
                // on ';'. For example the entry "admin;0x1a:lab;0x2f" gives roles admin and 0x1a
                // scoped to resource groups lab and 0x2f.
                if ("extend".equals(operation) || "remove".equals(operation)) {
                    IRole[] roles = null;
                    String[] inputArray = CommonUtilities.parseDelimitedList(values);
                    if (inputArray != null) {
                        if ("extend".equals(operation)) {
                            for (int i = 0; i < inputArray.length; i++) {
                                // An entry with more than one ':' yields three or more parts and
                                // matches neither branch below, so its roles are resolved but not
                                // added.
                                String vals[] = inputArray[i].split(":");
                                String tempRoleArray[] = vals[0].split(";");
                                List<IRole> roleList = UserCommonUtils.getRoles(tempRoleArray, locale, errorOutputs);
                                // Entries whose roles all fail to resolve are skipped; the
                                // failures are already recorded in errorOutputs and the next entry
                                // is still processed.
                                if (!roleList.isEmpty()) {
                                    roles = new IRole[roleList.size()];
                                    roles = roleList.toArray(roles);
                                    // Without a group part every role is added with true and no
                                    // group IDs; the scoped branch below passes false with the
                                    // resolved IDs instead.
                                    if (vals.length == 1) {
                                        for (int k = 0; k < roles.length; k++) {
                                            chuserSuccess = user.addRole(roles[k], true, null);
                                            if (null != client_stdout && verboseFlag && chuserSuccess) {
                                                client_stdout.write(userbundleResources.getTString("msg.verbose.chuserOrchusergpAddRole", new String[]{roles[k].getName()}));
                                            }
                                        }
                                    } else if (vals.length == 2) {
                                        // Each group token becomes a long ID: "0x"-prefixed tokens
                                        // are read as hex, e.g. "0x2f" gives 47, and other tokens
                                        // are looked up by name, where an unknown name yields 0.
                                        String tempGroupArray[] = vals[1].split(";");
                                        long groupIds[] = new long[tempGroupArray.length];
                                        for (int j = 0; j < tempGroupArray.length; j++) {
                                            if (tempGroupArray[j].startsWith("0x")) {
                                                String strHexVal = tempGroupArray[j].substring(2);
                                                // A token such as "0xzz" makes BigInteger throw
                                                // NumberFormatException, which this method does not
                                                // catch; longValue keeps only the low 64 bits of
                                                // larger values.
                                                BigInteger big = new BigInteger(strHexVal, 16);
                                                groupIds[j] = big.longValue();
                                            } else {
                                                groupIds[j] = UserCommonUtils.getGroupIDByName(tempGroupArray[j], locale);
                                            }
                                            // Groups are checked one by one while parsing, so the
                                            // first unknown group returns 21 before any role of
                                            // this entry is added, but roles added for earlier
                                            // entries remain in place.
                                            if (!UserCommonUtils.isGroupIDValid(groupIds[j])) {
                                                chuserSuccess = false;
                                                if (errorOutputs != null) {
                                                    errorOutputs.addError(CLIUtilitiesPkg.ERR_GRP_NOT_FOUND, tempGroupArray[j]);
                                                }
                                                return 21;
                                            }
                                        }

                                        // Every resolved role gets the same group ID array, so the
                                        // entry "a;b:lab" scopes both a and b to lab.
                                        for (int k = 0; k < roles.length; k++) {
                                            chuserSuccess = user.addRole(roles[k], false, groupIds);
                                            if (null != client_stdout && verboseFlag && chuserSuccess) {
                                                client_stdout.write(userbundleResources.getTString("msg.verbose.chuserOrchusergpAddRole", new String[]{roles[k].getName()}));
                                            }
                                        }
                                    }
                                }
                            }

                        } else if ("remove".equals(operation)) {
                            // Remove takes plain role names or OIDs with no ':' group part; if
                            // only some resolve, the method still goes on with the roles that were
                            // found.
                            List<IRole> roleList = UserCommonUtils.getRoles(inputArray, locale, errorOutputs);
                            if (roleList.isEmpty()) {
                                return RC_ROLE_NOTFOUND;
                            }
                            roles = new IRole[roleList.size()];
                            roles = roleList.toArray(roles);

                            for (int i = 0; i < roles.length; i++) {
                                if (roles[i] != null) {
                                    chuserSuccess = user.removeRole(roles[i]);

                                    if (null != client_stdout && verboseFlag && chuserSuccess) {
                                        //Note: When we are removing the role which was never assigned or already removed, we are just not displaying the RMROLE is successful msg.
                                        client_stdout.write(userbundleResources.getTString("msg.verbose.RMROLESuccess", new String[]{roles[i].getName()}));
                                    }
                                    // A role the target does not hold only produces a message; the
                                    // loop continues and the method still returns 0.
                                    if (!chuserSuccess) {
                                        client_stderr.write(userbundleResources.getTString("exec.err.RoleNotAssigned", new String[]{roles[i].getName()}));
                                    }
                                }
                            }
                        }
                    }
                } else if ("attribute".equals(operation)) {
                    // Attribute values are key=value entries; every entry is tried and problems
                    // are recorded in errorOutputs rather than stopping the loop, so the method
                    // returns 0 even if nothing was set.
                    String[] attrValuePairsArray = CommonUtilities.parseDelimitedList(values);
                    for (int i = 0; i < attrValuePairsArray.length; i++) {
                        String keyValue = attrValuePairsArray[i];

                        // StringTokenizer drops empty tokens, so "FullName=Ann" and
                        // "FullName==Ann" both give two tokens and are accepted, while "FullName="
                        // gives one and "a=b=c" gives three, and both of those are rejected.
                        StringTokenizer strtok = new StringTokenizer(keyValue, "=");
                        if (strtok.countTokens() != 2) {
                            client_stderr.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{keyValue}));
                            if (errorOutputs != null) {

                                errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED, null);
                            }
                        } else {
                            String key = strtok.nextToken();
                            String value = strtok.nextToken();
                            List<String> validAttributes = new ArrayList<String>();
                            // Only keys in the target's own property ID list are accepted;
                            // List.contains uses String.equals, so the match is exact and
                            // case-sensitive.
                            validAttributes = user.getPropertyIDList();
                            boolean isValid = validAttributes.contains(key);
                            if (!isValid) {
                                if (errorOutputs != null) {
                                    errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_NOTVALID, key);

                                }
                            } else {
                                // The new text is compared to the stored value with String.equals,
                                // so it only counts as already set when the stored value is a
                                // String with identical text; a stored Boolean does not match and
                                // is written again.
                                Property currentProperty = user.getProperty(key, locale);
                                if (currentProperty.getValue() != null && value.equals(currentProperty.getValue())) {
                                    client_stdout.write(userbundleResources.getTString("exec.warn.AttributeAlreadySet", new String[]{key, value}));
                                } else {
                                    int type = currentProperty.getType();
                                    Property property;
                                    // type 15 is a boolean property
                                    if (type == 15) {
                                        // Boolean.valueOf yields true only for "true" in any
                                        // letter case, so "yes" or "1" stores false.
                                        property = new Property(key, Boolean.valueOf(value));
                                    } else {
                                        property = new Property(key, value);
                                    }
                                    boolean propSet = false;


                                    // When the OS type contains "win" in any case and is not
                                    // exactly "Appliance", a user's Description that already has a
                                    // value is left alone; groups and other keys take the normal
                                    // path. In every branch the write only happens when
                                    // isReadOnly() returns 2.
                                    String ostype = null;
                                    if (CommonUtils.getOSType() != null) {
                                        ostype = CommonUtils.getOSType().toLowerCase();

                                    }
                                    if (CommonUtils.getOSType() != null && ostype.contains("win") && !(CommonUtils.getOSType().equals("Appliance"))) {
                                        if (!isUserGroup && key.equals("Description") && currentProperty.getValue() != null) {
                                            LOGGER.finest("The value for Description property is already set and cannot be modified on Windows PF");
                                        } else {
                                            if (currentProperty.isReadOnly() == 2) {
                                                propSet = user.setProperty(property);
                                            }
                                        }
                                    } else {
                                        if (currentProperty.isReadOnly() == 2) {
                                            propSet = user.setProperty(property);
                                            LOGGER.finest("**Property:  Key and Value : " + user.getProperty(key, locale));
                                        }
                                    }
                                    // propSet stays false when the Description is skipped, when
                                    // isReadOnly() is not 2 and when setProperty fails, and each
                                    // of these records ERR_ATTRIB_NOTWRITABLE for the key.
                                    if (!propSet) {
                                        if (errorOutputs != null) {
                                            errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_NOTWRITABLE, key);
                                        }
                                    } else {
                                        chuserSuccess = true;
                                        if (null != client_stdout && verboseFlag && chuserSuccess) {
                                            client_stdout.write(userbundleResources.getTString("msg.verbose.chuserOrchusergpAttrChange", new String[]{property.getName()}));
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else if ("modify".equals(operation)) {

                    // Modify takes exactly one option; zero or several entries return 125 with a
                    // usage message.
                    String[] inputArray = CommonUtilities.parseDelimitedList(values);
                    if (inputArray.length > 1) {

                        client_stderr.write(userbundleResources.getTString("usage.err.MulModOpt"));
                        return 125;
                    } else if (inputArray.length == 0) {

                        client_stderr.write(userbundleResources.getTString("usage.err.NoModOpt"));
                        return 125;
                    } else {

                        boolean lockFlag = false;
                        Property property = null;
                        boolean checkPf = false;
                        String keyValue = inputArray[0];

                        // lock, unlock and reset are matched ignoring case, so "LOCK" works;
                        // anything else returns 1.
                        if (keyValue.equalsIgnoreCase("lock") || keyValue.equalsIgnoreCase("unlock") || keyValue.equalsIgnoreCase("reset")) {

                            // checkPf is true whenever an OS type is known and is not "Appliance";
                            // only then do lock and unlock go through IUserServices, otherwise
                            // through the user management service.
                            if (CommonUtils.getOSType() != null && !(CommonUtils.getOSType().equals("Appliance"))) {
                                LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
                                checkPf = true;

                            }
                            IUserManagementService userService = UserManagementServiceRegistry.getInstance().getUserManagementService();
                            if (keyValue.equalsIgnoreCase("lock")) {

                                // The IUserServices path locks without checking the current state
                                // and prints the lock message every time.
                                if (checkPf) {
                                    {
                                        iuserservice.lockUser(user.getName());
                                        client_stdout.write(userbundleResources.getTString("msg.chuser.Lock", new String[]{user.getName()}));
                                    }
                                } else {
                                    // With a read-only registry per checkReadonly, the lock is
                                    // requested without a state check and no message is printed;
                                    // otherwise isUserLocked is consulted first, so an already
                                    // locked user gets the already-locked message instead of a
                                    // second lock.
                                    if (checkReadonly()) {
                                        userService.lockUser(user.getName());

                                    } else {
                                        lockFlag = userService.isUserLocked(user.getName());
                                        if (!lockFlag) {
                                            userService.lockUser(user.getName());
                                            client_stdout.write(userbundleResources.getTString("msg.chuser.Lock", new String[]{user.getName()}));

                                        } else {
                                            client_stdout.write(userbundleResources.getTString("msg.chuser.Lockd", new String[]{user.getName()}));
                                        }
                                    }

                                }

                            } else if (keyValue.equalsIgnoreCase("unlock")) {

                                if (checkPf) {
                                    iuserservice.unlockUser(user.getName());
                                    client_stdout.write(userbundleResources.getTString("msg.chuser.Unlock", new String[]{user.getName()}));
                                } else {
                                    // Mirrors the lock case: a read-only registry unlocks without
                                    // a message, otherwise only a locked user is unlocked and an
                                    // unlocked one gets the already-unlocked message.
                                    if (checkReadonly()) {
                                        userService.unLockUser(user.getName());
                                    } else {
                                        lockFlag = userService.isUserLocked(user.getName());
                                        if (lockFlag) {
                                            userService.unLockUser(user.getName());
                                            client_stdout.write(userbundleResources.getTString("msg.chuser.Unlock", new String[]{user.getName()}));

                                        } else {
                                            client_stdout.write(userbundleResources.getTString("msg.chuser.unLockd", new String[]{user.getName()}));

                                        }
                                    }
                                }


                            } else if (keyValue.equalsIgnoreCase("reset")) {
                                // Reset goes through IUserServices whatever the OS type or
                                // registry permission.
                                iuserservice.resetFailedCount(user.getName());
                                client_stdout.write(userbundleResources.getTString("msg.chuser.Reset", new String[]{user.getName()}));

                            }
                        } else {
                            client_stderr.write(userbundleResources.getTString("usage.err.InvalModOpt"));
                            return 1;

                        }

                    }
                }

            }
        }
        // Reached by every operation that did not return early, including unknown operation
        // strings and attribute or role calls that partly failed.
        return 0;

    }

    /**
     * Get the domain roles using the UI based input roles.
     *
     * @param inputRolesArray the UI based input roles.
     * @param locale UI locale information.
     * @return the domain based roles.
     * @throws com.ibm.sysmgmt.resource.collection.ResourceCollectionException
     * , java.io.IOException
     */
    public static List<IRole> getRoles(String[] inputRolesArray, Locale locale, CLIUtilitiesPkg errorOutputs) throws ResourceCollectionException, IOException {
        // Resolves each entry in input order: "0x" entries through getRoleByOID, others through
        // getRoleByName. Unresolved entries are dropped after recording an error, so the list can
        // be shorter than the input or empty, and duplicates in the input stay duplicated. A
        // malformed OID such as "0xg1" records ERR_ID_FORMAT and then, because role stays null,
        // ERR_ROLE_OID_NOT_FOUND as well.
        List<IRole> rolesToReturn = new ArrayList<IRole>();
        IAuthorizationService authService = CommonUtilities.getAuthService();
        String inputString = null;

        for (int i = 0; i < inputRolesArray.length; i++) {

            // Use the input OID to infer the role if input string starts with "0x"
            if (inputRolesArray[i].startsWith("0x")) {
                IRole role = null;
                try {
                    role = getRoleByOID(inputRolesArray[i], locale);
                } catch (NumberFormatException e) {
                    if (errorOutputs != null) {
                        errorOutputs.addError(CLIUtilitiesPkg.ERR_ID_FORMAT, inputRolesArray[i]);
                    }
                    LOGGER.logp(Level.SEVERE, CLASS_NAME, "getRoles", "Input OID is a not in proper format: " + inputRolesArray[i], e);
                }

                if (role == null) {
                    if (errorOutputs != null) {
                        errorOutputs.addError(CLIUtilitiesPkg.ERR_ROLE_OID_NOT_FOUND, inputRolesArray[i]);
                    }
                } else {
                    rolesToReturn.add(role);
                }
            } // Use the input role name to infer the role
            else {
                inputString = inputRolesArray[i];
                IRole role = authService.getRoleByName(inputString);
                if (role == null) {
                    if (errorOutputs != null) {
                        errorOutputs.addError(CLIUtilitiesPkg.ERR_ROLE_NAME_NOT_FOUND, inputRolesArray[i]);
                    }
                } else {
                    rolesToReturn.add(role);
                }
            }
        }
        return rolesToReturn;
    }

    /**
     * Returns the group ID by given group name.
     *
     * @param groupName the group name.
     * @param locale UI locale information.
     * @return oid of the group based the name.
     */
    private static long getGroupIDByName(String groupName, Locale locale) {
        // 0 stands for a name that does not resolve; callers pass the result to isGroupIDValid,
        // which rejects it unless some group actually has object ID 0.
        long oid = 0;
        IGroup group = CommonUtilities.getGroupByName(groupName, locale);
        if (group != null) {
            oid = group.getObjectID();
        }
        return oid;
    }

    /**
     * Returns true if the input group OID is valid else false.
     *
     * @param oid oid of the group.
     * @return true if the input group OID is valid else false.
     */
    private static boolean isGroupIDValid(long oid) {
        // Fetches every group and scans them linearly on each call, so checking n group tokens
        // costs n full group listings.
        IGroupService groupService = CommonUtilities.getGroupService();
        List<IGroup> groups = groupService.getAll();
        for (int i = 0; i < groups.size(); i++) {
            if (oid == groups.get(i).getObjectID()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the role for given input role OID.
     *
     * @param inputOid the input role OID.
     * @param locale UI locale information.
     * @return the role for given input role OID.
     * @throws ResourceCollectionException, NumberFormatException
     */
    private static IRole getRoleByOID(String inputOid, Locale locale) throws ResourceCollectionException, NumberFormatException {
        // Strips the first two characters, expected to be "0x", and reads the rest as hex: "0x1F"
        // gives 31. A bare "0x" leaves an empty string and BigInteger throws
        // NumberFormatException, which callers catch; longValue truncates values wider than 64
        // bits.
        IManageableElementService manageableElementService = CommonUtilities.getManageableElementService();
        IManageableElement manageableElement = null;
        List<IManageableElement> manageableElementList = null;
        String inputString = inputOid.substring(2); //to remove 0x
        BigInteger big = new BigInteger(inputString, 16);
        long oid = big.longValue();
        List<Long> oidsList = new ArrayList<Long>();
        oidsList.add(oid);
        manageableElementList = manageableElementService.getByID(oidsList);
        // Only the first element returned for the single ID is examined; an element that is not a
        // role, such as a user with that ID, yields null.
        if (manageableElementList == null || manageableElementList.isEmpty()) {
            return null;
        }
        manageableElement = manageableElementList.get(0);
        if (!(manageableElement instanceof IRole)) {
            return null;
        }
        return (IRole) manageableElement;
    }

    /**
     * Authorize given user groups.
     *
     * @param userGroups the user groups to be authorized.
     * @param locale UI locale information.
     * @param userbundleResources
     * @param client_stderr
     * @return 0 if all groups were authorized, else RC_USERGROUP_NOTFOUND.
     * @throws java.io.IOException
     * @throws
     * com.ibm.sysmgmt.resource.collection.ResourceCollectionException
     */
    public static int authorizeUserGroups(String[] userGroups, Locale locale, ResourceBundleLoader userbundleResources, PrintWriter client_stderr, boolean verboseFlag) throws IOException, ResourceCollectionException {
        // Each group is validated and then authorized; the && short-circuit means authorization is
        // only attempted for groups that validate. A failure sets RC_USERGROUP_NOTFOUND but the
        // loop continues, so every group is attempted and one failure is enough for the call to
        // report it. Success messages are written to client_stderr as well.
        IAuthorizationService authService = CommonUtilities.getAuthService();
        int returnCode = 0;
        String validUsergrp = "";

        for (int i = 0; i < userGroups.length; i++) {
            // A "0x" input that does not resolve to a displayable group becomes "", which is then
            // passed to validation unchanged.
            String userName = UserCommonUtils.getUserGroupName(userGroups[i], locale);

            if ((authService.validateUserGroup(userName)) && (authService.authorizeUserGroup(userName))) {
                if (!"".equals(validUsergrp)) {
                    validUsergrp = validUsergrp + "," + userName;
                } else {
                    validUsergrp = validUsergrp + userName;
                }

                client_stderr.write(userbundleResources.getTString("msg.verbose.authusrgpSuccess", new String[]{userGroups[i]}));
            } else {

                client_stderr.write(userbundleResources.getTString("exec.err.AuthFailed", new String[]{userGroups[i]}));
                returnCode = RC_USERGROUP_NOTFOUND;
            }
        }

        return returnCode;
    }

    /**
     * Returns name of a user group.
     *
     * @param input the input string.
     * @param locale UI locale information.
     * @return name of a user group.
     * @throws com.ibm.sysmgmt.resource.collection.ResourceCollectionException
     */
    private static String getUserGroupName(String input, Locale locale) throws ResourceCollectionException {
        // Plain names are returned untouched with no existence check; a "0x" input must resolve
        // through getUserByOID to a displayable element that is also an IUserGroup, otherwise ""
        // is returned. A malformed hex ID propagates NumberFormatException to the caller.
        String userName = "";
        if (input.startsWith(HEX_VAL)) {
            IUser userGroup = getUserByOID(input, locale);
            if (null != userGroup && (userGroup instanceof IUserGroup)) {
                userName = userGroup.getName();
            }
        } else {
            userName = input;
        }
        return userName;
    }

    /**
     * Returns list of domain users.
     *
     * @param users
     * @param options cli options.
     * @param args remaining arguments in the command.
     * @param fileBuffers the file buffers.
     * @param locale UI locale information.
     * @return list of domain users.
     * @throws Exception
     */
    public static List<IUser> getTargetedUsers(IUser[] users, CLIGetOpts options, String[] args, String[] fileBuffers, Locale locale, CLIUtilitiesPkg errorOutputs) throws Exception {
        // Picks the targets from the first option present, in this order: the explicit list (-g
        // for a group array, -u otherwise), -f, -w, positional arguments, -r, and finally every
        // displayable entry. Whether groups or users are meant is decided by the runtime type of
        // the users array, so a caller must pass an IUserGroup[] to select groups. Returns null
        // after recording an error for bad -f input, otherwise a name-sorted list.
        List<IUser> usersToReturn = new ArrayList<IUser>();
        boolean userGroupFlag = users instanceof IUserGroup[];
        // For a group array -u is ignored and for a user array -g is ignored; the check then moves
        // on to -f and the later options.
        if (((userGroupFlag && options.argumentGiven("g|usergroup")) || (!userGroupFlag && options.argumentGiven("u|users")))) {
            String inputUsers = null;

            if (userGroupFlag) {
                inputUsers = options.argumentValue("g|usergroup");
            } else {
                inputUsers = options.argumentValue("u|users");
            }

            String[] inputUsersArray = CommonUtilities.parseDelimitedList(inputUsers);
            usersToReturn = UserCommonUtils.getUsers(users, inputUsersArray, userGroupFlag, locale, errorOutputs);
        } else if (options.argumentGiven("f|file")) {
            String list = options.argumentValue("f|file");
            String[] splitList = CommonUtilities.parseDelimitedList(list);

            // Exactly one file name may be given and exactly one file buffer must have been read
            // for it; the buffer's content is then parsed like an inline list. Both failures
            // return null before sorting, so callers must test for null.
            if (splitList.length > 1) {
                if (errorOutputs != null) {
                    errorOutputs.addError(CLIUtilitiesPkg.FAL_MULT_FILES, null);
                }
                return null;

            } else if (fileBuffers.length != 1) {
                if (errorOutputs != null) {
                    errorOutputs.addError(CLIUtilitiesPkg.FAL_FILE_NOT_FOUND, splitList[0]);
                }
                return null;
            } else {

                String inputUsers = fileBuffers[0];
                String[] inputUsersArray = CommonUtilities.parseDelimitedList(inputUsers);
                usersToReturn = UserCommonUtils.getUsers(users, inputUsersArray, userGroupFlag, locale, errorOutputs);
            }
        } else if (options.argumentGiven("w|where")) {
            String inputString = options.argumentValue("w|where");
            if (userGroupFlag) {
                usersToReturn = UserCommonUtils.getUserGroupsByAttribute(inputString, locale);
            } else {
                usersToReturn = UserCommonUtils.getUsersByAttribute(inputString, locale);
            }
        } else if ((args != null && args.length != 0)) {
            String[] inputUsersArray = CommonUtilities.parseDelimitedLists(args);
            usersToReturn = UserCommonUtils.getUsers(users, inputUsersArray, userGroupFlag, locale, errorOutputs);
        } else if (options.argumentGiven("r|roles")) {
            String inputroles = options.argumentValue("r|roles");
            String[] inputRolesArray = CommonUtilities.parseDelimitedList(inputroles);
            if (userGroupFlag) {
                usersToReturn = UserCommonUtils.getUserGroupsByRole(users, inputRolesArray, options, locale);
            } else {
                usersToReturn = UserCommonUtils.getUsersByRole(users, inputRolesArray, options, locale);
            }
        } else {
            // Null entries come from callers such as changeUserOrGroup that blank out the other
            // kind; they and non-displayable entries are skipped.
            for (int i = 0; i < users.length; i++) {
                if (users[i] != null) {
                    if (users[i].isDisplayable()) {
                        usersToReturn.add(users[i]);
                    }
                }
            }
        }

        // Sorting applies to every non-null result, so the order of the input list or file is not
        // preserved.
        Collections.sort(usersToReturn, new CLIComparators.ManageableElementNameComparator(locale));
        return usersToReturn;
    }

    /*
     * Get list of users by role.
     */
    private static List<IUser> getUsersByRole(IUser[] users, String[] inputRolesArray,
            CLIGetOpts options, Locale locale) throws CLIOptionNotInUsageException {

        // Collects users holding any of the named roles, first by directly assigned roles and then
        // by implied roles; names are matched exactly via List.contains, and the inner break stops
        // at a user's first matching role in each pass. Every array entry is dereferenced, so
        // users must contain no nulls.
        List<IUser> displayableUsers = new ArrayList<IUser>();
        List<String> role = Arrays.asList(inputRolesArray);
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("getUsersByRole  :" + role.toString());
        }
        for (IUser user : users) {
            IRole[] assignedRoles = user.getAssignedRoles();
                for (int i=0; i <assignedRoles.length; i++) {
                    if (role.contains(assignedRoles[i].getName())) {
                        displayableUsers.add(user);
                        break;
                    }

                }

        }
        // The implied-role pass appends after the assigned-role pass, so direct holders come
        // first; getTargetedUsers re-sorts by name afterwards.
        for (IUser user: users) {
            IRole[] implRoles = user.getImpliedRoles();
                for (int i=0; i <implRoles.length; i++) {
                    if (role.contains(implRoles[i].getName())) {
                        displayableUsers.add(user);
                        break;
                    }

                }
        }
        if (LOGGER.isLoggable(Level.FINEST)) {
            for (IUser user : displayableUsers) {
                LOGGER.finest("getUsersByRole  :" + user.getName());
            }
        }
        return displayableUsers;
    }
    /*
     * Get list of user groups by role.
     */
    private static List<IUser> getUserGroupsByRole(IUser[] usersGroups, String[] inputRolesArray,
            CLIGetOpts options, Locale locale) {

        // Same two-pass matching as getUsersByRole, applied to groups: assigned-role holders
        // first, then implied-role holders, with exact role-name matches only.
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("getUserGroupsByRole  :" + inputRolesArray.toString());
        }
        List<IUser> displayableUserGroups = new ArrayList<IUser>();
        List<String> role = Arrays.asList(inputRolesArray);

        for (IUser user : usersGroups) {
            IRole[] assignedRoles = user.getAssignedRoles();
                for (int i=0; i <assignedRoles.length; i++) {
                    if (role.contains(assignedRoles[i].getName())) {
                        displayableUserGroups.add(user);
                        break;
                    }

                }

        }
        for (IUser user: usersGroups) {
            IRole[] implRoles = user.getImpliedRoles();
                for (int i=0; i <implRoles.length; i++) {
                    if (role.contains(implRoles[i].getName())) {
                        displayableUserGroups.add(user);
                        break;
                    }

                }
        }
        if (LOGGER.isLoggable(Level.FINEST)) {
            for (IUser user : displayableUserGroups) {
                LOGGER.finest("getUserGroupsByRole  :" + user.getName());
            }
        }
        return displayableUserGroups;
    }
    /**
     * Returns the user groups matching the given attribute query.
     */
    public static List<IUser> getUserGroupsByAttribute(String inputString, Locale locale) {

        // The attribute query is handed unchanged to getMEByAttribute with type "UserGroup"; a
        // null result gives an empty list and elements that are not IUser are dropped. No
        // displayability filter is applied, unlike getUsersByAttribute.
        List<IUser> usersToReturn = new ArrayList<IUser>();

        List<IManageableElement> meList = CommonUtilities.getMEByAttribute("UserGroup", inputString);

        if (meList != null) {
            for (int i = 0; i < meList.size(); i++) {
                IManageableElement me = meList.get(i);
                if (me instanceof IUser) {
                    usersToReturn.add((IUser) me);
                }
            }
        }

        return usersToReturn;

    }

    /**
     * Returns the displayable users matching the given attribute query.
     */
    public static List<IUser> getUsersByAttribute(String inputString, Locale locale) {

        // IsActive and IsLocked queries are answered here by scanning all users; every other query
        // is delegated to getMEByAttribute with type "User". In all cases the result is filtered
        // to displayable users before it is returned.
        List<IUser> usersToReturn = new ArrayList<IUser>();

        if (!inputString.startsWith(IS_ACTIVE) && !inputString.startsWith(IS_LOCKED)) {
            List<IManageableElement> meList = CommonUtilities.getMEByAttribute("User", inputString);

            if (meList != null) {
                for (int i = 0; i < meList.size(); i++) {
                    IManageableElement me = meList.get(i);
                    if (me instanceof IUser) {
                        usersToReturn.add((IUser) me);
                    }
                }
            }

        } else {
            // The two prefixes cannot both match the same string, so at most one of these
            // assignments runs.
            if (inputString.startsWith(IS_ACTIVE)) {
                usersToReturn = UserCommonUtils.getUsersByActiveAttribute(inputString);
            }
            if (inputString.startsWith(IS_LOCKED)) {
                usersToReturn = UserCommonUtils.getUsersByLockedAttribute(inputString, locale);
            }

        }

        List<IUser> displayableUsers = new ArrayList<IUser>();
        for (IUser user : usersToReturn) {
            if (user.isDisplayable()) {
                displayableUsers.add(user);
            }
        }

        return displayableUsers;

    }

    /**
     * Returns the users matching an IsActive query such as "IsActive=true".
     */
    public static List<IUser> getUsersByActiveAttribute(String inputString) {

        // Reads the operator after the prefix: "=" or "==" select equality and "!=" inequality,
        // e.g. "IsActive != true" leaves "!= true", clears comparesIsEqual and sets value to "
        // true". Any other operator, such as "IsActive<true", leaves value null and the result
        // empty.
        String isActiveQuery = inputString.substring(IS_ACTIVE.length()).trim();
        boolean comparesIsEqual = true, compareValue = true;
        String value = null;
        if (isActiveQuery.startsWith("=")) {
            if (isActiveQuery.startsWith("==")) {
                value = isActiveQuery.substring(2);
            } else {
                value = isActiveQuery.substring(1);
            }
        } else if (isActiveQuery.startsWith("!=")) {
            comparesIsEqual = false;
            value = isActiveQuery.substring(2);
        }

        IAuthorizationService authService = CommonUtilities.getAuthService();
        IUser[] allUsersandUserGroups = authService.getAllUsersAndGroups(true);
        List<IUser> allUsers = new ArrayList<IUser>();
        for (int i = 0; i < allUsersandUserGroups.length; i++) {
            // Only entries whose resource type is exactly "User" are kept for the comparison.
            String resourceType = allUsersandUserGroups[i].getResourceType();
            if (resourceType.equals("User")) {
                allUsers.add(allUsersandUserGroups[i]);
            }
        }
        List<IUser> usersToReturn = new ArrayList<IUser>();

        // The value is normalised by substring: anything containing "true" becomes "true", then
        // anything containing "false" becomes "false", so " true" works and "falsetrue" ends as
        // "false". A value with neither, such as "yes", parses to false and so selects inactive
        // users.
        if (value != null && value.contains("true")) {
            value = "true";
        }
        if (value != null && value.contains("false")) {
            value = "false";
        }

        if (value != null) {
            compareValue = Boolean.parseBoolean(value);
            if (comparesIsEqual) {
                for (IUser user : allUsers) {

                    if ((isUserActive(user)) == compareValue) {
                        usersToReturn.add(user);
                    }
                }
            } else {
                for (IUser user : allUsers) {

                    if (!((isUserActive(user)) == compareValue)) {
                        usersToReturn.add(user);
                    }
                }

            }
        }

        return usersToReturn;
    }

    /**
     * Returns true if the users are active else false.
     *
     * @param user the domain user.
     * @return true if the users are active else false.
     */
    public static boolean isUserActive(IUser user) {
        // Activity means having at least one session entry; null and empty arrays count as
        // inactive, and the entries themselves are not inspected.
        IUserSession[] userSessions = user.getUserSessions();
        if (userSessions == null || userSessions.length == 0) {
            return false;
        }
        return true;

    }

    /**
     * Returns list of domain users using domain based input users.
     *
     * @param allUsers all available domain users.
     * @param inputUsersArray the input domain users.
     * @param userGroupFlag flag to indicate whether users or user groups.
     * @param locale UI locale information.
     * @return list of domain users.
     * @throws java.io.IOException
     * @throws
     * com.ibm.sysmgmt.resource.collection.ResourceCollectionException
     */
    public static List<IUser> getUsers(IUser[] allUsers, String[] inputUsersArray, boolean userGroupFlag, Locale locale, CLIUtilitiesPkg errorOutputs) throws IOException, ResourceCollectionException {
        // Resolves each entry in order: "0x" entries through getUserByOID, names by scanning
        // allUsers while skipping null and non-displayable entries. Every matching entry is added,
        // so case-insensitive matching can return several users for one name, e.g. "ADMIN"
        // matching both "Admin" and "admin". Unresolved entries record a group or user not-found
        // error and are dropped.
        List<IUser> usersToReturn = new ArrayList<IUser>();
        for (int i = 0; i < inputUsersArray.length; i++) {

            // Use the input OID to infer the user if input string starts with "0x"
            if (inputUsersArray[i].startsWith("0x")) {
                IUser user = null;
                try {
                    // A malformed OID records ERR_ID_FORMAT in the catch and then a not-found
                    // error below as well, because user stays null.
                    user = getUserByOID(inputUsersArray[i], locale);
                } catch (NumberFormatException e) {
                    if (errorOutputs != null) {
                        errorOutputs.addError(CLIUtilitiesPkg.ERR_ID_FORMAT, inputUsersArray[i]);
                    }
                    LOGGER.logp(Level.SEVERE, CLASS_NAME, "getUsers", "Input OID is a not in proper format: " + inputUsersArray[i], e);
                }
                if (user == null) {
                    if (userGroupFlag && errorOutputs != null) {
                        errorOutputs.addError(CLIUtilitiesPkg.ERR_USERGROUP_OID_NOT_FOUND, inputUsersArray[i]);
                    } else {
                        errorOutputs.addError(CLIUtilitiesPkg.ERR_USER_OID_NOT_FOUND, inputUsersArray[i]);
                    }
                } else {
                    usersToReturn.add(user);
                }
            } // Use the input user name to infer the user
            else {
                boolean valueFound = false;
                for (int j = 0; j < allUsers.length; j++) {
                    IUser user = allUsers[j];
                    // Names are matched case sensitively on Linux, the appliance or an unknown OS.
                    if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") && !(CommonUtils.getOSType().equals("Appliance"))) {
                        if (user != null && user.getName().equalsIgnoreCase(inputUsersArray[i]) && user.isDisplayable()) {
                            usersToReturn.add(user);
                            valueFound = true;
                        }
                    } else {
                        if (user != null && user.getName().equals(inputUsersArray[i]) && user.isDisplayable()) {
                            usersToReturn.add(user);
                            valueFound = true;
                        }

                    }
                }
                if (!valueFound) {
                    if (userGroupFlag && errorOutputs != null) {
                        errorOutputs.addError(CLIUtilitiesPkg.ERR_USERGROUP_NAME_NOT_FOUND, inputUsersArray[i]);
                    } else {
                        errorOutputs.addError(CLIUtilitiesPkg.ERR_USER_NAME_NOT_FOUND, inputUsersArray[i]);
                    }
                }
            }
        }
        return usersToReturn;
    }

    /**
     * Returns the domain user for given input user OID.
     *
     * @param inputOid the input user OID.
     * @param locale UI locale information.
     * @return the domain user for given input user OID.
     * @throws ResourceCollectionException, NumberFormatException
     */
    public static IUser getUserByOID(String inputOid, Locale locale) throws ResourceCollectionException, NumberFormatException {
        // Same hex parsing as getRoleByOID, e.g. "0xff" gives 255, but the element must be a
        // displayable IUser; non-displayable or non-user elements and an empty lookup give null.
        // Elements that are both IUser and IUserGroup pass, which is how getUserGroupName resolves
        // group OIDs.
        IManageableElementService manageableElementService = CommonUtilities.getManageableElementService();
        IManageableElement manageableElement = null;
        List<IManageableElement> manageableElementList = null;
        String inputString = inputOid.substring(2); //to remove 0x
        BigInteger big = new BigInteger(inputString, 16);
        long oid = big.longValue();
        List<Long> oidsList = new ArrayList<Long>();
        oidsList.add(oid);
        manageableElementList = manageableElementService.getByID(oidsList);
        if (!(manageableElementList == null || manageableElementList.isEmpty())) {
            manageableElement = manageableElementList.get(0);
            if (!(manageableElement instanceof IUser)) {
                return null;
            }

            IUser user = (IUser) manageableElement;
            if (!(user.isDisplayable())) {
                return null;
            }

            return user;
        }

        return null;
    }

    /**
     * Returns a string including all the roles that are directly assigned to
     * the user.
     *
     * @param user the domain user.
     * @return a string including all the roles that are directly assigned to
     * the user.
     * @throws CLIOptionNotInUsageException
     */
    public static String getAssignedRoleNames(IUser user, CLIGetOpts options) throws CLIOptionNotInUsageException {
        // Joins one formatted block per assigned role with ','; for role "Ops" over every group
        // and "Dev" over group "lab" the default output is "{'Ops' applied to <ALL GROUPS>},{'Dev'
        // applied to 'lab'}". A null role array gives "".
        StringBuffer returnString = new StringBuffer("");
        IRole[] assignedRoles = user.getAssignedRoles();
        if (assignedRoles != null) {
            for (int k = 0; k < assignedRoles.length; k++) {
                String assignedRoleName = assignedRoles[k].getName();
                long roleOID = assignedRoles[k].getObjectID();

                // isAllGroupsByRole is checked first by the formatter, so when it is true the
                // fetched group IDs are not printed.
                boolean isAllGroups = user.isAllGroupsByRole(assignedRoleName);
                long[] groupIDs = user.getGroupsByRole(assignedRoleName);
                returnString.append(getFormatedRoleValues(user, options, assignedRoleName, roleOID, isAllGroups, groupIDs));

                if (k != (assignedRoles.length - 1)) {
                    returnString.append(',');
                }
            }
        }
        return returnString.toString();
    }

    /**
     * Formats a single role together with the resource groups it applies to.
     *
     * @param user the domain user.
     * @param options the all input options.
     * @return the formatted role.
     * @throws CLIOptionNotInUsageException
     */
    public static StringBuffer getFormatedRoleValues(IUser user, CLIGetOpts options, String roleName, long roleOID, boolean isAllGroups, long[] groupIDs) throws CLIOptionNotInUsageException {
        // Renders "{role applied to groups}". The role part is the hex ID with -p, "['name',0xID]"
        // with -o and "'name' " otherwise, with -p winning when both are given. The group part is
        // "<ALL GROUPS>" when isAllGroups, "<None>" when groupIDs is null, and nothing when the
        // array is empty, e.g. "{'Ops' applied to }".
        StringBuffer returnString = new StringBuffer("");
        returnString.append('{');
        if (options.argumentGiven("p")) {
            returnString.append(HEX_VAL + Long.toHexString(roleOID));
        } else if (options.argumentGiven("o")) {
            returnString.append("['" + roleName + "'" + "," + HEX_VAL + Long.toHexString(roleOID) + "]");
        } else {
            returnString.append("'" + roleName + "' ");
        }
        returnString.append("applied to ");
        if (isAllGroups) {
            returnString.append("<ALL GROUPS>");
        } else if (groupIDs != null) {
            if (options.argumentGiven("p")) {
                for (int l = 0; l < groupIDs.length; l++) {
                    returnString.append(" " + Long.toHexString(groupIDs[l]) + ",");
                }
            } else if (options.argumentGiven("o")) {
                // Each ID is passed to getByOID and the returned group's name is read, so every ID
                // must resolve to an existing group.
                IGroupService groupService = CommonUtilities.getGroupService();
                for (int l = 0; l < groupIDs.length; l++) {
                    IGroup groupObj = groupService.getByOID(groupIDs[l]);
                    returnString.append(Long.toHexString(groupIDs[l]) + "," + groupObj.getName() + " ");

                }
            } else {
                // The default form quotes names and separates them with ',', e.g. IDs for "lab"
                // and "dev" give "'lab','dev'".
                IGroupService groupService = CommonUtilities.getGroupService();
                for (int l = 0; l < groupIDs.length; l++) {
                    IGroup groupObj = groupService.getByOID(groupIDs[l]);
                    returnString.append("'" + groupObj.getName() + "'");
                    if (l != (groupIDs.length - 1)) {
                        returnString.append(',');
                    }
                }
            }
        } else {
            returnString.append("<None>");
        }
        returnString.append('}');
        return returnString;
    }

    /**
     * Returns a string including all the roles that are implied and assigned to
     * the user group(s).
     *
     * @param user the domain user group (es).
     * @param options the all input options.
     * @return a string including all the roles that are implied and assigned to
     * the user group(s).
     * @throws CLIOptionNotInUsageException
     */
    public static String getImpliedRoleNames(IUser user, CLIGetOpts options) throws CLIOptionNotInUsageException {
        // Walks the membership graph depth-first: for each group the user belongs to, it first
        // appends that group's own inherited roles through the recursive call, then the group's
        // assigned roles formatted as in getAssignedRoleNames. The recursion stops at groups that
        // belong to no other group. A ',' is placed before a group's roles only from the second
        // group on, and only if that group has assigned roles.
        StringBuffer returnString = new StringBuffer("");
        List<IUserGroup> userGroupList = user.getGroupMembership();
        for (int j = 0; j < userGroupList.size(); j++) {
            IUserGroup userGroup = userGroupList.get(j);
            returnString.append(getImpliedRoleNames(userGroup, options));
            IRole[] impliedRoles = userGroup.getAssignedRoles();
            if (impliedRoles.length != 0) {
                if (j != 0 && j != userGroupList.size()) {
                    returnString.append(',');
                }
            }

            for (int k = 0; k < impliedRoles.length; k++) {
                String impliedRoleName = impliedRoles[k].getName();
                long roleOID = impliedRoles[k].getObjectID();

                boolean isAllGroups = userGroup.isAllGroupsByRole(impliedRoleName);
                long[] groupIDs = userGroup.getGroupsByRole(impliedRoleName);
                returnString.append(getFormatedRoleValues(user, options, impliedRoleName, roleOID, isAllGroups, groupIDs));

                if (k != (impliedRoles.length - 1)) {
                    returnString.append(',');
                }
            }
        }
        return returnString.toString();
    }

    /**
     * Returns a string including all the users who belong to the user group.
     *
     * @param userGroup the domain user group.
     * @param options the all input options.
     * @return a string including all the users who belong to the user group.
     * @throws CLIOptionNotInUsageException
     */
    public static String getGroupMembers(IUser userGroup, CLIGetOpts options) throws CLIOptionNotInUsageException {
        // The cast requires userGroup to be an IUserGroup at runtime, otherwise ClassCastException
        // is thrown. Non-displayable members are filtered out before formatting, so separators
        // fall only between shown members.
        List<IUser> members = ((IUserGroup) userGroup).getMembers();
        List<IUser> displayableMembers = new ArrayList<IUser>();
        for (IUser user : members) {
            if (user.isDisplayable()) {
                displayableMembers.add(user);
            }
        }
        StringBuffer strToReturn = new StringBuffer();
        for (int i = 0; i < displayableMembers.size(); i++) {
            // Here -o wins over -p, the reverse of the role formatting; a member "alice" with
            // object ID 255 prints as "[alice, ff]" with -o and "ff" with -p, both without the
            // "0x" prefix.
            if (options.argumentGiven("o")) {
                strToReturn.append("[" + displayableMembers.get(i).getName() + ", " + Long.toHexString(displayableMembers.get(i).getObjectID()) + "]");
            } else if (options.argumentGiven("p")) {
                strToReturn.append(Long.toHexString(displayableMembers.get(i).getObjectID()));
            } else {
                strToReturn.append(displayableMembers.get(i).getName());

            }
            if (i != (displayableMembers.size() - 1)) {
                strToReturn.append(',');
            }
        }
        return strToReturn.toString();
    }

    /**
     * Returns a string including all the user group's to which the user belongs.
     *
     * @param user the domain user.
     * @param options the all input options.
     * @return a string including all the user group's to which the user belongs
     * @throws CLIOptionNotInUsageException
     */
    public static String getUserGroups(IUser user, CLIGetOpts options) throws CLIOptionNotInUsageException {
        // Each group becomes one braced block joined with ", ": default "{'g1'}, {'g2'}", -o
        // "{['g1',0x1f]}", -p "{0x1f}", with -p winning over -o. A null membership list yields "".
        StringBuffer returnString = new StringBuffer("");
        List<IUserGroup> userGroups = user.getGroupMembership();
        if (userGroups != null) {
            for (int k = 0; k < userGroups.size(); k++) {
                String userGroupName = userGroups.get(k).getName();
                long userGroupOID = userGroups.get(k).getObjectID();
                returnString.append('{');
                if (options.argumentGiven("p")) {
                    returnString.append(HEX_VAL + Long.toHexString(userGroupOID));
                } else if (options.argumentGiven("o")) {
                    returnString.append("['" + userGroupName + "'" + "," + HEX_VAL + Long.toHexString(userGroupOID) + "]");
                } else {
                    returnString.append("'" + userGroupName + "'");
                }
                returnString.append('}');
                if (k != (userGroups.size() - 1)) {
                    returnString.append(", ");
                }
            }
        }
        return returnString.toString();
    }

    /**
     * Returns string by adding key and values with different delimiter.
     *
     * @param attrString the attributes list with key value pair.
     * @param delim the given delimiter.
     * @return string formed by adding key and values with different delimiter.
     */
    public static String getFromatedValues(CLIComparators.AttributeValueComparator attrString, String delim) {
        // Builds "key: v1<delim>v2...", e.g. key "Roles", values {"a", null} and delim "; " give
        // "Roles: a; Unsupported". getValues must return a String[] at runtime for the cast to
        // succeed, and null entries are replaced by "Unsupported" in that same array object.
        String aline = attrString.getKey() + ": ";
        String vals[] = (String[]) attrString.getValues();
        for (int a = 0; a < vals.length; a++) {

            if (vals[a] == null) {
                vals[a] = "Unsupported";
            }
            aline = aline + vals[a];
            if (a != (vals.length - 1)) {
                aline = aline + delim;
            }
        }
        return aline;
    }

    /**
     * Returns string that shows whether the domain user is active or not.
     *
     * @param user the domain user.
     * @param options the all input options.
     * @param userbundleResources
     * @return a string shows whether the domain user is active or not.
     * @throws CLIOptionNotInUsageException
     */
    public static String getActive(IUser user, CLIGetOpts options, ResourceBundleLoader userbundleResources) throws CLIOptionNotInUsageException {
        // Uses the same test as isUserActive, a non-null, non-empty session array, and returns the
        // bundle's localized true or false text instead of a boolean.
        IUserSession[] sessions = user.getUserSessions();
        if (sessions == null || sessions.length == 0) {
            return userbundleResources.getTString("value.text.false");
        } else {
            return userbundleResources.getTString("value.text.true");
        }
    }

    /**
     * Returns a string including all the active sessions information for the
     * user.
     *
     * @param user the domain user.
     * @param userbundleResources
     * @return a string including all the active sessions information for the
     * user.
     */
    public static String getActiveSessions(IUser user, ResourceBundleLoader userbundleResources) {
        // A null session array gives ""; otherwise the text starts with a newline even when the
        // array is empty. Each non-null session adds four tab-indented "label: value" lines for
        // ID, description, login date and login address, and sessions before the last are followed
        // by a blank line.
        StringBuffer result = new StringBuffer();
        IUserSession[] sessions = user.getUserSessions();
        if (sessions != null) {
        result.append('\n');
            for (int i = 0; i < sessions.length; i++) {
                if (sessions[i] != null) {
                    result.append('\t');
                    result.append(userbundleResources.getTString("value.text.sessionId"));
                    result.append(": ");
                    result.append(sessions[i].getId());
                    result.append('\n');
                    result.append('\t');
                    result.append(userbundleResources.getTString("value.text.sessionDescription"));
                    result.append(": ");
                    result.append(sessions[i].getDescription());
                    result.append('\n');
                    result.append('\t');
                    result.append(userbundleResources.getTString("value.text.sessionLoginDate"));
                    result.append(": ");
                    result.append(sessions[i].getLoginDate());
                    result.append('\n');
                    result.append('\t');
                    result.append(userbundleResources.getTString("value.text.sessionLoginAddress"));
                    result.append(": ");
                    result.append(sessions[i].getLoginAddress());

                    if (i < (sessions.length - 1)) {
                        result.append("\n\n");
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * Returns a string including all the active session information.
     *
     * @param session the active session of the domain user.
     * @param userbundleResources.
     * @return a string including all the active session information.
     */
    public static String getActiveSessionAttribute(IUserSession session, ResourceBundleLoader userbundleResources) {
        // One-line counterpart of getActiveSessions: "{<ID label>: id, <description label>: text,
        // <login date label>: date, <address label>: address}", with labels from the bundle;
        // session must not be null.
        StringBuffer result = new StringBuffer();

        result.append('{');
        result.append(userbundleResources.getTString("value.text.sessionId"));
        result.append(": ");
        result.append(session.getId());
        result.append(", ");
        result.append(userbundleResources.getTString("value.text.sessionDescription"));
        result.append(": ");
        result.append(session.getDescription());
        result.append(", ");
        result.append(userbundleResources.getTString("value.text.sessionLoginDate"));
        result.append(": ");
        result.append(session.getLoginDate());
        result.append(", ");
        result.append(userbundleResources.getTString("value.text.sessionLoginAddress"));
        result.append(": ");
        result.append(session.getLoginAddress());
        result.append('}');
        return result.toString();
    }

    /**
     * Deathorize given single or multiple user groups.
     *
     * @param userGroups the user groups to be deauthorized.
     * @param locale UI locale information.
     * @param userbundleResources
     * @param verboseFlag
     * @param client_stderr
     * @param client_stdout
     * @return 0 if all existing groups were deauthorized, else RC_USERGROUP_NOTFOUND.
     * @throws java.io.IOException
     * @throws
     * com.ibm.sysmgmt.resource.collection.ResourceCollectionException
     */
    public static int deAuthorizeUserGroups(String[] userGroups, Locale locale, ResourceBundleLoader userbundleResources, Boolean verboseFlag, PrintWriter client_stderr, PrintWriter client_stdout) throws IOException, ResourceCollectionException {
        // Groups that getUserGroupByName does not find are skipped with no message and do not
        // change the return code; only a failed deauthorize call sets RC_USERGROUP_NOTFOUND, and
        // the loop still handles the remaining groups. verboseFlag is a Boolean that is unboxed
        // after a success, so it must not be null.
        IAuthorizationService authService = CommonUtilities.getAuthService();
        int returnCode = 0;
        for (int i = 0; i < userGroups.length; i++) {
            String userGroupName = getUserGroupName(userGroups[i], locale);
            IUserGroup userGroup = authService.getUserGroupByName(userGroupName);
            if (userGroup != null) {
                if (!authService.deauthorizeGroup(userGroupName)) {
                    client_stderr.write(userbundleResources.getTString("exec.err.DeAuthFailed", new String[]{userGroups[i]}));
                    returnCode = RC_USERGROUP_NOTFOUND;
                } else {
                    if (verboseFlag) {
                        client_stdout.write(userbundleResources.getTString("msg.verbose.rmusrgpSuccess", new String[]{userGroups[i]}));
                    }
                }
            }
        }

        return returnCode;
    }

    /**
     * Returns list of user groups.
     *
     * @param options cli options.
     * @param args remaining argurments in the command.
     * @param fileBuffers the file buffer's.
     * @param client_stderr
     * @param userbundleResources.
     * @return list of user groups.
     * @throws
     * com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException, com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException
     */
    public static String[] getInputUserGroups(CLIGetOpts options, String[] args, String[] fileBuffers, PrintWriter client_stderr, ResourceBundleLoader userbundleResources, CLIUtilitiesPkg errorOutputs) throws CLIOptionNotInUsageException, CLIOptionNotSpecifiedInArgvException {
        // Same source order as getTargetedUsers without -w and -r: -g, then -f, then positional
        // arguments. It returns raw names or "0x" IDs without resolving them; null means an error
        // was recorded in errorOutputs or, when nothing was given, printed to client_stderr.
        if (options.argumentGiven("g|usergroup")) {
            String inputUserGroups = options.argumentValue("g|usergroup");
            return CommonUtilities.parseDelimitedList(inputUserGroups);
        } else if (options.argumentGiven("f|file")) {
            String list = options.argumentValue("f|file");
            String[] splitList = CommonUtilities.parseDelimitedList(list);

            if (splitList.length > 1) {
                if (errorOutputs != null) {
                    errorOutputs.addError(CLIUtilitiesPkg.FAL_MULT_FILES, null);
                }
                return null;

            } else if (fileBuffers.length != 1) {
                if (errorOutputs != null) {
                    errorOutputs.addError(CLIUtilitiesPkg.FAL_FILE_NOT_FOUND, splitList[0]);
                }
                return null;
            } else {

                String inputUserGroups = fileBuffers[0];
                return CommonUtilities.parseDelimitedList(inputUserGroups);
            }
        } else if ((args != null && args.length != 0)) {
            return CommonUtilities.parseDelimitedLists(args);
        } else {
            client_stderr.write(userbundleResources.getTString("usage.err.NoUserGroupName"));
            return null;
        }
    }

    /**
     * Returns the users matching an IsLocked query such as "IsLocked=true".
     */
    public static List<IUser> getUsersByLockedAttribute(String inputString, Locale locale) {

        // Same operator parsing and value normalisation as getUsersByActiveAttribute, but each
        // user's IsLocked display value is read with Boolean.parseBoolean, so "TRUE" counts as
        // locked and any other text counts as unlocked. Every user must return a non-null IsLocked
        // property.
        String isLockedQuery = inputString.substring(IS_LOCKED.length()).trim();
        Property property = null;
        String propertyValue = null;

        boolean comparesIsEqual = true, compareValue = true;
        String value = null;
        if (isLockedQuery.startsWith("=")) {
            if (isLockedQuery.startsWith("==")) {
                value = isLockedQuery.substring(2);
            } else {
                value = isLockedQuery.substring(1);
            }
        } else if (isLockedQuery.startsWith("!=")) {
            comparesIsEqual = false;
            value = isLockedQuery.substring(2);
        }

        IAuthorizationService authService = CommonUtilities.getAuthService();
        IUser[] allUsersandUserGroups = authService.getAllUsersAndGroups(true);
        List<IUser> allUsers = new ArrayList<IUser>();
        for (int i = 0; i < allUsersandUserGroups.length; i++) {
            String resourceType = allUsersandUserGroups[i].getResourceType();
            if (resourceType.equals("User")) {
                allUsers.add(allUsersandUserGroups[i]);
            }
        }
        List<IUser> usersToReturn = new ArrayList<IUser>();

        if (value != null && value.contains("true")) {
            value = "true";
        }
        if (value != null && value.contains("false")) {
            value = "false";
        }

        if (value != null) {
            compareValue = Boolean.parseBoolean(value);
            if (comparesIsEqual) {
                for (IUser user : allUsers) {
                    property = user.getProperty(IS_LOCKED, locale);
                    propertyValue = property.getDisplayValue();
                    if (Boolean.parseBoolean(propertyValue) == compareValue) {
                        usersToReturn.add(user);
                    }
                }
            } else {
                for (IUser user : allUsers) {
                    property = user.getProperty(IS_LOCKED, locale);
                    propertyValue = property.getDisplayValue();
                    if (!(Boolean.parseBoolean(propertyValue) == compareValue)) {
                        usersToReturn.add(user);
                    }
                }

            }
        }

        return usersToReturn;
    }

    /**
     * True only when a configuration is loaded, its runtime type is exactly "STANDALONE" and the
     * user registry permission is not READ_ONLY; a null or different runtime type gives false. The
     * registry configuration must be present once the runtime type check passes.
     */
    public static boolean loadExtension() {
        if (SecurityConfigFileReader.getSecurityConfig() != null && SecurityConfigFileReader.getSecurityConfig().getRuntimeType() != null) {
            if (SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE")) {
                if (!(SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY))) {
                    LOGGER.finest("loadExtension Returning true---");
                    return true;
                }
            }
        }
        LOGGER.finest("loadExtension Returning false---");
        return false;
    }
    /**
     * Returns false only when a configuration is loaded and the registry permission is something
     * other than READ_ONLY; a missing configuration is treated like read-only and returns true.
     */
    public static boolean checkReadonly() {
        if (SecurityConfigFileReader.getSecurityConfig() != null) {
            if (SecurityConfigFileReader.getSecurityConfig() != null) {
                if (SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY)) {
                    return true;

                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * This method checks whether the given date is today or a future date
     *
     * @param selectedDate
     * @return boolean
     */
    public static boolean isFutureDate(Date selectedDate, ResourceBundleLoader userbundleResources, PrintWriter stdout) {

        // Both dates are formatted with the bundle's date pattern and parsed back, which drops
        // whatever the pattern does not show, such as the time of day for a day-only pattern. So a
        // moment earlier today formats like today and is accepted; false comes only when the
        // selected date is before today and its text differs. A ParseException prints the
        // invalid-date message and still returns true.
        try {

            Date currentDate = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat(userbundleResources.getTString("msg.format.date"));
            String value = formatter.format(currentDate);
            currentDate = formatter.parse(value);
            String selectedValue = formatter.format(selectedDate);
            selectedDate = formatter.parse(selectedValue);

            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("Dates Current Date:::" + value + "selectedValue::::" + selectedValue);
            }
            if (selectedDate.before(currentDate)) {
                if (!value.trim().equals(selectedValue.trim())) {
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Dates Current Date:::" + value + "selectedValue::::" + selectedValue);
                    }
                    return false;
                }
            }
        } catch (ParseException e) {
            stdout.write(selectedDate + "  " + userbundleResources.getTString("msg.invalid.date"));
            return true;
        }
        return true;
    }

    /**
     * This method checks the attribute values for its validation and throws
     * error if has any
     *
     * @param key
     * @param value
     * @param userbundleResources
     * @return boolean
     */
    public static boolean checkAttributeValue(String key, String value, ResourceBundleLoader userbundleResources, PrintWriter stdout) {
        // Five password and lockout keys must hold an integer of at least zero; every other key is
        // accepted as is. "PasswordExpiresAfter" with "-1" prints the message prefixed with the
        // key and returns false, while "abc" throws in parseInt and prints the message without the
        // key prefix.
        boolean valid = true;
        try {
            int intValue = 0;
            if (("PasswordExpiresAfter".equals(key)) || ("MustChangePasswordAfter".equals(key)) || ("MustKeepPassword".equals(key)) || ("WarnBeforePasswordExpires".equals(key)) || ("AccountLockedAfter".equals(key))) {
                intValue = Integer.parseInt(value);
                if (intValue < 0) {
                    stdout.write(key + ":" + userbundleResources.getTString("msg.not.int.value", new String[]{value}));
                    valid &= false;
                } else {
                    valid &= true;
                }
            } else {
                valid &= true;
            }
        } catch (NumberFormatException e) {
            stdout.write(userbundleResources.getTString("msg.not.int.value", new String[]{value}));
            return false;
        }

        return valid;
    }

    /**
     * This method checks the given attribute assignments against the
     * attributes that may be modified
     *
     * @param values
     * @param userbundleResources
     * @param stdout
     * @return true if all attribute assignments are valid
     */
    public static boolean checkReadonlyAttributes(String[] values, ResourceBundleLoader userbundleResources, PrintWriter stdout, String username, Locale locale) {
        // Accepts only assignments that may be changed: each entry needs '=' and a non-empty
        // value, IsLocked must be exactly "true" or "false", and other keys must be one of the
        // listed contact and description fields. Every entry is checked and check is only cleared,
        // never set back, so the result is true only if all entries pass.
        boolean check = true;
        IAuthorizationService authService = CommonUtilities.getAuthService();
        authService.getUserByName(username);

        String keyVal = null;

        for (String attr : values) {
            if (!attr.contains("=")) {
                stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{attr}) + "\n");
                check &= false;
            }
            if (attr.contains("=")) {

                // String.split drops trailing empty strings, so "Email=" yields one part and is
                // rejected, while "a=b=c" yields three and only the first two are used.
                String[] keyValue = attr.split("=");
                if (keyValue.length < 2) {
                    stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{attr}));
                    check &= false;
                    continue;
                }
                // The bundle translation of the key is used only to reject keys whose translation
                // contains '@' or a space; IsLocked is tested before that check and bypasses it.
                String key = userbundleResources.getTString(keyValue[0]);
                if (keyValue[0].equals("IsLocked")) {
                    if (keyValue[1].equals("true") || keyValue[1].equals("false")) {

                    } else {
                        stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{attr}));
                        check &= false;
                    }
                } else if (!key.contains("@") && !key.contains(" ")) {
                    if (!keyValue[0].equals("TelephoneNumber") && !keyValue[0].equals("Mobile") && !keyValue[0].equals("Email") && !keyValue[0].equals("HomePhone") && !keyValue[0].equals("Pager") && !keyValue[0].equals("Description") && !keyValue[0].equals("FullName") && !keyValue[0].equals("IsLocked")) {
                        // Unlisted keys are reported as invalid when an OS type other than
                        // "Appliance" is known, and with the read/write support message when the
                        // OS type is "Appliance" or unknown; both count as failures.
                        if (CommonUtils.getOSType() != null && !(CommonUtils.getOSType().equals("Appliance"))) {
                            LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
                            stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{keyValue[0]}));
                            check &= false;

                        } else {
                            stdout.write(userbundleResources.getTString("attribute.support.read.write", new String[]{keyValue[0]}));
                            check &= false;
                        }

                    } else {
                        if (keyVal == null) {
                            keyVal = userbundleResources.getTString(keyValue[0]) + "=" + userbundleResources.getTString(keyValue[1]) + ",";
                        } else {
                            keyVal = keyVal + userbundleResources.getTString(keyValue[0]) + "=" + userbundleResources.getTString(keyValue[1]) + ",";
                        }
                    }
                } else {
                    stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{keyValue[0]}));
                    check &= false;
                }
            }
        }
        return check;
    }

    /**
     * Obtain the editable properties.
     *
     * @param locale UI locale information.
     * @return the editable properties.
     */
    static List<Property> getEditableProperties(Locale locale, boolean isUserGroup) {
        // Uses the first group, or the first non-group, returned by the authorization service as a
        // sample, collects its properties whose isReadOnly() is 2, then adds the editable
        // properties that the user or user group management service reports for the same name.
        // With no sample the list is empty; if the management service is missing or throws, only
        // the sample's properties are returned.
        List<Property> editablePropList = new ArrayList<Property>();
        IAuthorizationService authService = CommonUtilities.getAuthService();
        IUser user = null;
        IUser[] users = authService.getAllUsersAndGroups();
        for (int i = 0; i < users.length; i++) {
            if (isUserGroup && (users[i] instanceof IUserGroup)) {
                user = users[i];
                break;
            } else if (!isUserGroup && !(users[i] instanceof IUserGroup)) {
                user = users[i];
                break;
            }
        }
        if (user != null) {
            // Collect the editable properties of the sample user or group
            List<String> propIDList = user.getPropertyIDList();
            List<Property> propertyList = user.getProperties(propIDList, locale);
            for (Property property : propertyList) {
                if (property.isReadOnly() == 2) {
                    editablePropList.add(property);
                }
            }
            // Resetting propertyList keeps the final loop from adding the sample's properties a
            // second time when the management service yields nothing.
            propertyList = null;
            UserManagementServiceRegistry registry = UserManagementServiceRegistry.getInstance();
            // Add the properties known to the user group management service
            if (isUserGroup) {
                INewUserGroup newUserGroup = null;
                try {
                    IUserGroupManagementService userGroupManagementService = registry.getUserGroupManagementService();
                    if (userGroupManagementService != null) {
                        newUserGroup = userGroupManagementService.getUserGroup(user.getName());
                    }
                } catch (UserManagementServiceException exception) {
                    if (LOGGER.isLoggable(java.util.logging.Level.FINEST)) {
                        LOGGER.finest("inside UserCommonUtils -- exception   " + exception);
                    }
                }
                if (newUserGroup != null) {
                    propIDList = newUserGroup.getPropertyIDList();
                    propertyList = newUserGroup.getProperties(propIDList, locale);
                }
            } // Add the properties known to the user management service
            else {
                INewUser newUser = null;
                try {
                    IUserManagementService userManagementService = registry.getUserManagementService();
                    if (userManagementService != null) {
                        newUser = userManagementService.getUser(user.getName());
                    }
                } catch (UserManagementServiceException exception) {
                    if (LOGGER.isLoggable(java.util.logging.Level.FINEST)) {
                        LOGGER.finest("inside UserCommonUtils -- exception   " + exception);
                    }
                }
                if (newUser != null) {
                    propIDList = newUser.getPropertyIDList();
                    propertyList = newUser.getProperties(propIDList, locale);
                }
            }
            if (propertyList != null) {
                for (Property property : propertyList) {
                    if (property.isReadOnly() == 2) {
                        editablePropList.add(property);
                    }
                }
            }
        }
        return editablePropList;
    }

    /**
     * Check whether the selected user or group returns true or false the
     * selected user or group
     *
     * @param String group
     * @return boolean
     */
    public static boolean checkDefaultUserOrGroup(String group) {
        // Matches the built-in names exactly and case-sensitively; "Root" or "SMADMIN" return
        // false.
        if ("smadmin".equals(group) || "smmgr".equals(group) || "smmon".equals(group) || "smuser".equals(group) || "root".equals(group)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the list for given user name.
     *
     * @param user file contents
     * @return the userlist.
     */
    public static List<String> getUserNames(String[] fileBuffer) {
        // Only the first buffer is read, split into lines by parseEOL and each line trimmed, so
        // blank lines are kept as "". Any exception, such as an empty fileBuffer array, is logged
        // at FINEST and the list collected so far is returned, so the result is not null.
        final String methodName = "getUserNames";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        ArrayList<String> usersList = null;
        try {


            usersList = new ArrayList<String>();


            String[] defs = CommonUtilities.parseEOL(fileBuffer[0]);

            for (int i = 0; i < defs.length; i++) {

                String userName = defs[i];
                usersList.add(userName.trim());
            }
        } catch (Exception e) {
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("In getUserNames    " + e.getMessage() + "   " + e.getLocalizedMessage());
            }
        }
        return usersList;
    }

    /**
     * This method checks for the user name or group names n.
     *
     * @param submittedString
     * @param userbundleResources
     * @return boolean
     */
    public static boolean validateUserOrGroupName(String submittedString, ResourceBundleLoader userbundleResources) {

        // The maximum length comes from the bundle key "user.group.name.length" and must parse as
        // an integer. Each character must be a letter or digit per Character.isLetterOrDigit,
        // which accepts non-ASCII letters, or equal the bundle's underscore string. An empty name
        // returns false because valid only turns true inside the loop.
        boolean valid = false;
        if (submittedString.length() > Integer.valueOf(userbundleResources.getTString("user.group.name.length"))) {
            valid = false;
            return valid;
        }
        for (int i = 0; i < submittedString.length(); i++) {

            String ch = submittedString.substring(i, i + 1);
            if (!Character.isLetterOrDigit(ch.charAt(0)) && !(ch.equals(userbundleResources.getTString("user.group.name.underscore")))) {
                valid = false;
                return valid;
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * This method checks for the given user is already present.
     *
     * @param authorizationService
     * @param userName
     * @param stdout
     * @param userbundleResources
     * @return boolean
     */
    public static boolean checkUserName(com.ibm.lwi.security.interfaces.IAuthorizationService authorizationService, String userName, PrintWriter stdout, ResourceBundleLoader userbundleResources) {
        // True means the name is free: an existing user makes it print the exists message and
        // return false. This uses the lwi authorization service, not the one imported above.
        if (authorizationService.getUserInfo(userName) != null) {
            stdout.write(userName + " " + userbundleResources.getTString("exec.err.UserNameExists"));
            return false;
        }

        return true;
    }

    /**
     * This method checks the User groups which are already present.
     *
     * @param userbundleResources
     * @param stdout
     * @param authorizationService
     * @param groups
     * @return the names of the existing groups, or "smuser" if none exists
     */
    public static List<String> getValidUserGroups(ResourceBundleLoader userbundleResources, PrintWriter stdout, com.ibm.lwi.security.interfaces.IAuthorizationService authorizationService, String groups) {
        // Known groups are kept in input order and unknown ones are reported one per line; when
        // none of the names exists, including an empty input, the list falls back to the single
        // name "smuser".
        List<String> validGroupNames = new ArrayList<String>();
        boolean invGp = true;
        String[] group_list;
        group_list = CommonUtilities.parseDelimitedList(groups);
        for (String group : group_list) {

            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("User group is sdding to group " + group);
            }
            if (authorizationService.getGroupInfo(group) == null) {
                stdout.write(userbundleResources.getTString("exec.err.UserGroupNameNotFound", new String[]{group}) + "\n");
            } else {
                invGp = false;
                validGroupNames.add(group);
            }
        }
        if (invGp) {
            validGroupNames.add("smuser");
        }
        return validGroupNames;
    }

    /**
     * This method checks for the User group name is already present.
     *
     * @param authorizationService
     * @param userGroupName
     * @param stdout
     * @param userbundleResources
     * @return boolean
     */
    public static boolean checkUserGroupName(com.ibm.lwi.security.interfaces.IAuthorizationService authorizationService, String userGroupName, PrintWriter stdout, ResourceBundleLoader userbundleResources) {
        // Opposite sense to checkUserName: true when the group exists, false with a not-found
        // message when it does not.
        if (authorizationService.getGroupInfo(userGroupName) == null) {
            stdout.write(userbundleResources.getTString("exec.err.UserGroupNameNotFound", new String[]{userGroupName}) + "\n");
            return false;
        }
        return true;
    }

    /**
     * This method warns that the -d option is deprecated and sets its value as
     * the user's description.
     *
     * @param userbundleResources
     * @param stdout
     * @param options
     * @param user
     */
    public static void getOptionDeprecated(ResourceBundleLoader userbundleResources, PrintWriter stdout, CLIGetOpts options, INewUser user) throws CLIOptionNotSpecifiedInArgvException, CLIOptionNotInUsageException {
        // Writes the deprecation notice and copies the -d value into the "description" property;
        // argumentValue throws CLIOptionNotSpecifiedInArgvException when -d was not given, so this
        // is meant for calls where -d is present.
        stdout.write(userbundleResources.getTString("d.option.deprecated", new String[]{"-d"}));
        String descr = options.argumentValue("d");
        user.setProperty("description", descr);
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("Description" + options.argumentValue("d"));
        }

    }

    /**
     * This method applies the given attribute assignments to the user
     *
     * @param userbundleResources
     * @param stdout
     * @param user
     * @param attributes
     * @return true if any attribute was applied
     */
    public static boolean validateAttributes(ResourceBundleLoader userbundleResources, PrintWriter stdout, String type, INewUser user, String attributes, Locale locale, boolean verboseFlag, String userName) throws ResourceCollectionException, IOException, UserManagementServiceException {
        // Applies each key=value entry to the INewUser: IsLocked is forwarded to changeUserOrGroup
        // as a modify lock or unlock, the password date keys are parsed and must not lie in the
        // past, contact fields are refused, and other keys are range-checked and set as strings.
        // testFlag turns true for every IsLocked, accepted date or other key, and for other keys
        // it is set before checkAttributeValue runs, so a value rejected there still makes the
        // method return true.
        String[] attribute_list1 = CommonUtilities.parseDelimitedList(attributes);
        boolean testFlag = false;
        // This collector is local; the errors changeUserOrGroup records into it are not printed by
        // this method.
        CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
        for (String attr : attribute_list1) {

            if (attr.contains("=")) {

                String[] keyValue = attr.split("=");
                if (keyValue.length < 2) {
                    stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{attr}) + "\n");
                    continue;
                }
                // Properties are set under the bundle translation of the CLI key, so the bundle
                // supplies the property ID each CLI key maps to; a translation containing '@' or a
                // space rejects the entry.
                String key = userbundleResources.getTString(keyValue[0]);
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(keyValue[0] + "from RB User gproperty " + key + "  Value " + keyValue[1]);
                }
                if (!key.contains("@") && !key.contains(" ")) {

                    if (keyValue[0].equals("IsLocked")) {
                        String islocked = null;
                        String operation = null;
                        if (keyValue[1].equals("true")) {
                            testFlag = true;
                            operation = "modify";
                            islocked = "lock";
                        } else if (keyValue[1].equals("false")) {
                            testFlag = true;
                            operation = "modify";
                            islocked = "unlock";
                        } else {
                            stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{attr}));
                            continue;
                        }
                        // The lock change goes through userName rather than the user object, with
                        // stdout passed as both output streams; its return code is not checked.
                        changeUserOrGroup(userName, operation, islocked, false, locale, userbundleResources, stdout, errorOutputs, verboseFlag, stdout);

                    } else if ("passwordExpirationDate".equals(key) || ("passwordLastChanged".equals(key) && !("passwordLastChanged".equals(type)))) {
                        // A translated key of passwordExpirationDate is handled here, and
                        // passwordLastChanged only when type is not "passwordLastChanged",
                        // otherwise it falls to the generic branch. The text is parsed with the
                        // bundle pattern and locale, checked with isFutureDate and stored as a
                        // Date.
                        try {
                            DateFormat formatter;
                            formatter = new SimpleDateFormat(userbundleResources.getTString("msg.format.date"), locale);
                            Date date = formatter.parse(keyValue[1]);
                            boolean isFutureDt = UserCommonUtils.isFutureDate(date, userbundleResources, stdout);
                            if (isFutureDt) {
                                testFlag = true;
                                user.setProperty(key, date);
                            } else {
                                stdout.write(keyValue[1] + "  " + userbundleResources.getTString("msg.invalid.date"));

                            }

                        } catch (ParseException e) {
                            stdout.write(userbundleResources.getTString(keyValue[0]) + " : " + keyValue[1] + "  " + userbundleResources.getTString("msg.invalid.date"));
                        }
                    } else if (keyValue[0].equals("TelephoneNumber") || keyValue[0].equals("Mobile") || keyValue[0].equals("Email") || keyValue[0].equals("HomePhone") || keyValue[0].equals("Pager")) {
                        // Contact fields produce a not-modifiable message and are not set;
                        // testFlag is left unchanged for them.
                        attributes = attributes + keyValue[0] + ",";
                        stdout.write(userbundleResources.getTString("exec.err.AttributeNotModifiable", new String[]{keyValue[0]}));
                    } else {
                        // Other keys mark the call as having applied something before their value
                        // is checked; only a value that passes checkAttributeValue is stored, as a
                        // string.
                        testFlag = true;
                        boolean check = checkAttributeValue(keyValue[0], keyValue[1], userbundleResources, stdout);
                        if (check) {
                            if (LOGGER.isLoggable(Level.FINEST)) {
                                LOGGER.finest("Seting in user  object property " + key + "  Value " + keyValue[1]);
                            }
                            user.setProperty(key, keyValue[1]);

                        }
                    }

                } else {
                    stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{keyValue[0]}) + "\n");
                }
            } else {
                stdout.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{attr}) + "\n");
            }
        }
        return testFlag;
    }

    /**
     * This method validates the user and user groups where the roles are to be
     * added
     *
     * @param userbundleResources
     * @param stdout
     * @param authService
     * @param values
     * @return the comma separated names of the existing roles
     */
    public static String checkRoles(ResourceBundleLoader userbundleResources, PrintWriter stdout, IAuthorizationService authService, String values) {
        // Checks role names only, with no OID support; found names are joined with ',' in input
        // order and unknown names are reported. Returns null rather than "" when none is found.
        String rolesStr = null;
        String[] inputRolesArray = CommonUtilities.parseDelimitedList(values);
        for (String role : inputRolesArray) {
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("Role is adding to user " + role);
            }

            IRole irole = authService.getRoleByName(role);
            if (irole == null) {
                stdout.write(userbundleResources.getTString("exec.err.RoleNameNotFound", new String[]{role}));
            } else if (rolesStr == null) {
                rolesStr = role;

            } else {
                rolesStr = rolesStr + "," + role;
            }
        }
        return rolesStr;
    }

    /**
     * This method validates the values passed to user properties
     *
     * @param submittedString
     * @return boolean
     */
    public static boolean validate(String submittedString) {

        // Fixed rule: at most 25 characters, each a letter, digit or '_'; "john_doe1" passes,
        // "john.doe" fails, and "" fails because valid starts false.
        boolean valid = false;
        if (submittedString.length() > 25) {
            valid = false;
            return valid;
        }
        for (int i = 0; i < submittedString.length(); i++) {

            String ch = submittedString.substring(i, i + 1);
            if (!Character.isLetterOrDigit(ch.charAt(0)) && !"_".equals(ch)) {
                valid = false;
                return valid;
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Check whether the role option passed is vaild or not
     */
    public static boolean validatrRoleOption(Locale locale, CLIUtilitiesPkg errorOutputs, ResourceBundleLoader userbundleResources, PrintWriter stdout, String values) throws ResourceCollectionException, IOException {
        // Validates an extend-style value, "roles" or "roles:groups", without changing anything,
        // and reports every unknown role and group instead of stopping at the first. A malformed
        // hex group such as "0xzz" throws NumberFormatException out of the method.
        boolean valid = true;
        String[] inputArray = CommonUtilities.parseDelimitedList(values);
        for (int i = 0; i < inputArray.length; i++) {
            String vals[] = inputArray[i].split(":");
            String tempRoleArray[] = vals[0].split(";");
            boolean checkRoles = UserCommonUtils.checkRoles(tempRoleArray, locale, errorOutputs, userbundleResources, stdout);
            if (!checkRoles) {
                valid &= false;
            }
            // Entries with more than one ':' have their roles checked but their group parts
            // ignored.
            if (vals.length == 2) {
                String tempGroupArray[] = vals[1].split(";");
                long groupIds[] = new long[tempGroupArray.length];

                for (int j = 0; j < tempGroupArray.length; j++) {
                    if (tempGroupArray[j].startsWith("0x")) {
                        String strHexVal = tempGroupArray[j].substring(2);
                        BigInteger big = new BigInteger(strHexVal, 16);
                        groupIds[j] = big.longValue();
                    } else {
                        groupIds[j] = UserCommonUtils.getGroupIDByName(tempGroupArray[j], locale);
                    }

                    if (!UserCommonUtils.isGroupIDValid(groupIds[j])) {
                        valid &= false;

                        stdout.write(userbundleResources.getTString("exec.err.ResourceGroupNameNotFound", new String[]{tempGroupArray[j]}) + "\n");
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Checks that the given UI based input roles exist.
     *
     * @param inputRolesArray the UI based input roles.
     * @param locale UI locale information.
     * @return true if all roles were found.
     * @throws com.ibm.sysmgmt.resource.collection.ResourceCollectionException
     * , java.io.IOException
     */
    public static boolean checkRoles(String[] inputRolesArray, Locale locale, CLIUtilitiesPkg errorOutputs, ResourceBundleLoader userbundleResources, PrintWriter stdout) throws ResourceCollectionException, IOException {
        // errorOutputs only decides whether failures are reported: when it is null, missing roles
        // and malformed OIDs are not written and do not clear checkRole. With a non-null collector
        // each failure is written to stdout rather than recorded, and turns the result false while
        // the loop continues.
        List<IRole> rolesToReturn = new ArrayList<IRole>();
        IAuthorizationService authService = CommonUtilities.getAuthService();
        String inputString = null;
        boolean checkRole = true;
        for (int i = 0; i < inputRolesArray.length; i++) {

            // Use the input OID to infer the role if input string starts with "0x"
            if (inputRolesArray[i].startsWith("0x")) {
                IRole role = null;
                try {
                    role = getRoleByOID(inputRolesArray[i], locale);
                } catch (NumberFormatException e) {
                    // A malformed hex OID is reported here as an OID not found rather than a
                    // format error, and continue skips the null check below so it is reported
                    // once.
                    if (errorOutputs != null) {
                        stdout.write(userbundleResources.getTString("exec.err.RoleOIDNotFound", new String[]{inputRolesArray[i]}));
                        checkRole = false;
                        continue;
                    }
                    LOGGER.logp(Level.SEVERE, CLASS_NAME, "getRoles", "Input OID is a not in proper format: " + inputRolesArray[i], e);
                }

                if (role == null) {
                    if (errorOutputs != null) {
                        stdout.write(userbundleResources.getTString("exec.err.RoleOIDNotFound", new String[]{inputRolesArray[i]}));
                        checkRole = false;
                    }
                } else {
                    rolesToReturn.add(role);
                }
            } // Use the input role name to infer the role
            else {
                inputString = inputRolesArray[i];
                IRole role = authService.getRoleByName(inputString);
                if (role == null && errorOutputs != null) {
                    stdout.write(userbundleResources.getTString("exec.err.RoleNameNotFound", new String[]{inputRolesArray[i]}));
                    checkRole = false;
                } else {
                    rolesToReturn.add(role);
                }
            }
        }
        return checkRole;
    }

    /**
     * Check if any unicode is passed in the user names. Is Unicode present
     * return true
     */
    public static boolean unicodeCheck(String names) {
        // Detects the escape notation typed as plain text, a backslash followed by the letter u,
        // not real non-ASCII characters. A backslash consumes the character after it, so text
        // holding a backslash, then u, then 0041 gives true, a backslash then n gives false, a
        // trailing backslash gives false, and two backslashes followed by u give false because the
        // second backslash is consumed by the first.
        boolean unicodeCheck = false;
        char c;

        int i = 0;
        int len = names.length();
        while (i < len) {
            c = names.charAt(i++);
            if (c == '\\') {
                if (i < len) {
                    c = names.charAt(i++);
                    if (c == 'u') {
                        unicodeCheck = true;
                        break;
                    }
                }
            }
        }
        return unicodeCheck;
    }

    public static boolean fileEncodingCheck(String names) {
        // Returns true at the first character outside the Basic Latin block, code points 0 to
        // 0x7F; "abc" gives false and "café" true because é lies in Latin-1 Supplement. Characters
        // are tested one UTF-16 unit at a time.
        boolean fileEncoding = false;
        char c;
        int i = 0;
        int len = names.length();
        while (i < len) {
            c = names.charAt(i++);
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
            if (!"BASIC_LATIN".equals(block.toString())) {
                fileEncoding = true;
                break;
            }
        }
        return fileEncoding;
    }

    /**
     * This method checks the passed home or shell directory against the
     * configured invalid pattern
     *
     * @param filePath
     * @param userbundleResources
     * @return true if the path matches the pattern
     */
    public static boolean validateHomeShellDir(String filePath, ResourceBundleLoader userbundleResources) {
        // The pattern comes from the bundle key and is compiled case-insensitively on every call;
        // find() succeeds on any matching substring, so true, held in inValid, means some part of
        // filePath matches the pattern.
        boolean inValid = false;


        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("Pattern : : " + userbundleResources.getTString("valid.HomeDirectory.Shell.Regexpattern"));
        }
        Pattern p = Pattern.compile(userbundleResources.getTString("valid.HomeDirectory.Shell.Regexpattern"), Pattern.CASE_INSENSITIVE);
        Matcher match = p.matcher(filePath);
        boolean chk = match.find();

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("match.find() : " + chk);
        }

        if (chk) {
            inValid = true;
        }
        return inValid;



    }

    /**
     * Checks whether all top parent groups of the given group are among the
     * selected groups.
     *
     * @param groupName the group to check
     * @param group_list the selected groups
     * @return boolean
     */
    public static boolean isSubgroupDeAuthorizable(String groupName, String[] group_list, Locale locale) throws ResourceCollectionException {

        // True when the group may be deauthorized with the selection: a group with no parent group
        // returns true at once, otherwise every top-level ancestor from getTopParentGroups must be
        // among the selected names. With C in B and B in A, selecting A and C gives true,
        // selecting B and C gives false. An unknown group leaves the ancestor list empty, so
        // containsAll returns true.
        List<String> topParentGroups = new ArrayList<String>();
        List<String> selectedGroupNames = new ArrayList<String>();

        String userGroupName = getUserGroupName(groupName, locale);
        IAuthorizationService authService = CommonUtilities.getAuthService();
        IUserGroup userGroup = authService.getUserGroupByName(userGroupName);
        if (userGroup != null) {
            List<IUserGroup> memberGroups = userGroup.getGroupMembership();
            if (memberGroups.isEmpty()) {
                return true;
            }
            topParentGroups = getTopParentGroups(memberGroups, topParentGroups);
        }

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("size of topParentGroups : : " + topParentGroups); //NOI18N
        }
        // Selected entries go through getUserGroupName, so "0x" IDs compare by resolved name and
        // unresolved IDs become "".
        for (int i = 0; i < group_list.length; i++) {
            String selectedGroupName = getUserGroupName(group_list[i], locale);
            selectedGroupNames.add(selectedGroupName);
        }
        return (selectedGroupNames.containsAll(topParentGroups));

    }

    /**
     * Depth-first walk up the membership graph: groups with no parents are appended, others are
     * replaced by their parents. The same list is extended and returned, and a top group reached
     * by two paths appears twice, which containsAll tolerates. The walk ends once every path
     * reaches a group with no parents.
     */
    public static List<String> getTopParentGroups(List<IUserGroup> memberGroups, List<String> topParentGroups) {

        for (int i = 0; i < memberGroups.size(); i++) {
            List<IUserGroup> parentGroups = memberGroups.get(i).getGroupMembership();
            if (parentGroups.isEmpty()) {
                topParentGroups.add(memberGroups.get(i).getName());
            } else {
                topParentGroups = getTopParentGroups(parentGroups, topParentGroups);
            }
        }
        return topParentGroups;
    }

    /**
     * This method checks for the given group in question is a sub group are
     * not.
     *
     * @param groupName
     * @param locale
     * @return boolean
     */
    public static boolean isSubGroup(String groupName, Locale locale) throws ResourceCollectionException {
        // True when the named group belongs to at least one other group; unknown names and "0x"
        // IDs that do not resolve give false.
        String userGroupName = getUserGroupName(groupName, locale);
        IAuthorizationService authService = CommonUtilities.getAuthService();
        IUserGroup userGroup = authService.getUserGroupByName(userGroupName);
        if (userGroup != null) {
            List<IUserGroup> memberGroups = userGroup.getGroupMembership();
            if (!memberGroups.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * check the selected group is modifiable or not
     *
     * @param String group
     * @returns boolean
     */
    public static boolean checkDefaultUserOrGroup(String group, boolean isUserGroup) {
        // Same fixed names as the one-argument version, plus "Administrators", which counts only
        // when checking a group.
        if ("smadmin".equals(group) || "smmgr".equals(group) || "smmon".equals(group) || "smuser".equals(group) || "root".equals(group) || ("Administrators".equals(group) && isUserGroup)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if any of the given user groups has a user group as member.
     *
     * @param groupList
     * @returns boolean
     */
    public static boolean isSubGroupsExists(String[] groupList, Locale locale) throws ResourceCollectionException {
        // Returns true at the first selected group that has a group among its members; unknown
        // selections are skipped, and false means no selected group contains another group.
        for (int k = 0; k < groupList.length; k++) {
            String userGroupName = getUserGroupName(groupList[k], locale);
            IAuthorizationService authService = CommonUtilities.getAuthService();
            IUserGroup selectedUserGroup = authService.getUserGroupByName(userGroupName);
            if (selectedUserGroup != null) {
                List<IUser> members = selectedUserGroup.getMembers();
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i) instanceof IUserGroup) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Converts role entries of the form "role;group;group" into
     * "role:group;group".
     */
    public static String formRoleInput(ResourceBundleLoader userbundleResources, PrintWriter stdout, String values) {
        // Rewrites "role;group;group" entries into the "role:groups" form that the extend
        // operation parses, keeping only the first token as the role: entries "admin;lab;dev" and
        // "viewer" become "admin:lab;dev,viewer". Returns null for an input with no entries.
        String rolesStr = null;
        String roleTobePassed = null;
        String[] inputRolesArray = CommonUtilities.parseDelimitedList(values);
        for (int i = 0; i < inputRolesArray.length; i++) {
            String tempRoleArray[] = inputRolesArray[i].split(";");
            roleTobePassed = null;
            for (int j = 1; j < tempRoleArray.length; j++) {
                if (roleTobePassed == null) {
                    roleTobePassed = tempRoleArray[j];
                } else {
                    roleTobePassed = roleTobePassed + ";" + tempRoleArray[j];
                }
            }
            if (rolesStr == null) {
                rolesStr = tempRoleArray[0];
                if (roleTobePassed != null) {
                    rolesStr = tempRoleArray[0] + ":" + roleTobePassed;
                }
            } else {
                if (roleTobePassed != null) {
                    rolesStr = rolesStr + "," + tempRoleArray[0] + ":" + roleTobePassed;
                } else {
                    rolesStr = rolesStr + "," + tempRoleArray[0];
                }


            }
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("rolesStr after the Modification:::::: " + rolesStr);
            }
        }
        return rolesStr;
    }

    public static void processErrorOutput(CLIUtilitiesPkg errorOutputs, PrintWriter client_stdout, ResourceBundleLoader userbundleResources) {

        // Each recorded error is an Object[] of an Integer code and a target. Only three codes are
        // printed, to client_stdout: 101 as a resource group not found, 114 as a role name not
        // found and ERR_ROLE_OID_NOT_FOUND; any other code is passed over silently. The target
        // goes through String.valueOf, so a null target prints as "null".
        for (int k = 0; k < errorOutputs.getErrorList().size(); k++) {
            Object[] err = (Object[]) errorOutputs.getErrorList().get(k);
            Integer errorCode = (Integer) err[0];
            String target = String.valueOf(err[1]);
            if (errorCode.intValue() == 101) {
                client_stdout.write(userbundleResources.getTString("exec.err.ResourceGroupNotFound", new String[]{target}));
            } else if (errorCode.intValue() == 114) {
                client_stdout.write(userbundleResources.getTString("exec.err.RoleNameNotFound", new String[]{target}));
            } else if (errorCode == CLIUtilitiesPkg.ERR_ROLE_OID_NOT_FOUND) {
                client_stdout.write(userbundleResources.getTString("exec.err.RoleOIDNotFound", new String[]{target}));
            }
        }
    }
}
