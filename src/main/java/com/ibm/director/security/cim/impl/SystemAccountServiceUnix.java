/*
 * Reads and applies local user and group accounts on a Linux or i5/OS system through CIM property
 * queries and method calls in the root/ibmsd namespace. On the read side, getGroupsBlock and
 * getUsersBlock turn IBMPSG_Group and IBMPSG_UserAccount instances into nested configuration text,
 * and getUsersBlockMap returns the same user data as a map keyed by user name. On the write side,
 * setDeviceData hands an OS label to applyConfig, and applyUsers and applyMembers walk the "users"
 * section of the input map, issuing CIM methods for each change and throwing on the first nonzero
 * return code. The isI5OS flag, fixed at construction, picks the OS label and decides whether the
 * Linux-only password aging fields are read or written. The allGroupList field holds the latest
 * group query: setAllGroupInfo writes it, and getAllGroupNames and getGroupsBlock read it.
 */
package com.ibm.director.security.cim.impl;

import com.ibm.director.security.cim.services.ServerPluginException;
import com.ibm.director.security.cim.utils.CIMUtil;
import com.ibm.director.security.cim.utils.CimDataSet;
import com.ibm.director.security.cim.utils.CipherHelper;
import com.ibm.director.security.cim.utils.XMLHelper;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.client.cim.IUsmiCimClient;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMDateTime;
import javax.cim.CIMDateTimeAbsolute;
import javax.cim.UnsignedInteger32;
import javax.wbem.WBEMException;

import org.xml.sax.SAXException;

/**
 * This class supports Unix System Security Feature functions for the
 * UNIX(Linux and/or i5/OS) device.
 */

@Copyright("\n\n"
         + "Licensed Materials - Property of Examplesoft\n\n"
         + "(C) Copyright Examplesoft 2010, 2011 All Rights Reserved.\n\n"
         + "US Government Users Restricted Rights - Use, duplication or\n"
         + "disclosure restricted by GSA ADP Schedule Contract with\n"
         + "Examplesoft\n\n\n")
public class SystemAccountServiceUnix extends AbstractSystemAccountService {
    /**
     * CLASS and each method's name are passed to logp so FINER records show their source; the
     * logger itself is named after the package, not the class.
     */
    private static final String CLASS = SystemAccountServiceUnix.class.getName();
    private static final String LOGGER_NAME = SystemAccountServiceUnix.class.getPackage().getName();
    private static final Logger logger = Logger.getLogger(LOGGER_NAME);


    /**
     * isI5OS is stored once and read throughout to choose the OS label "i5/OS" or "Linux" and to
     * decide which OS-specific properties are read or written.
     */
    public SystemAccountServiceUnix(boolean isI5OS) {
        this.isI5OS = isI5OS;
    }


    /**
     * Retrieves the configuration data of a Unix device.
     * 
     * @param IUsmiCimClient cimClient
     * @return Map configuration data
     * @throws ServerPluginException
     * 
     */
    @Override
    public Map getDeviceData(IUsmiCimClient cimClient) throws ServerPluginException {

        // Both SAXException and WBEMException from getConfig become code 109, and only the message
        // is carried over; the original exception is not passed on, so every read failure looks
        // alike to callers.
        try {
            return getConfig(cimClient, CIMUtil.getLinuxUsrProp(), CIMUtil.getLinuxGroupProp());
        } catch (SAXException e) {
            throw new ServerPluginException(109, e.getMessage());
        } catch (WBEMException e1) {
            throw new ServerPluginException(109, e1.getMessage());
        }
    }


    /**
     * Apply config for group and user configuration
     * 
     * @param Map map
     * @param IUsmiCimClient cimClient
     * @return none
     * @throws ServerPluginException
     * 
     */
    @Override
    public void setDeviceData(Map map, IUsmiCimClient cimClient)
    throws ServerPluginException {
        // The OS label comes only from isI5OS; a WBEMException is rewrapped as code 106, while a
        // ServerPluginException thrown further down, such as one carrying a nonzero CIM return
        // code, propagates with its own code.
        try {
            if (isI5OS) {
                applyConfig(cimClient, map, "i5/OS");
            } else {
                applyConfig(cimClient, map, "Linux");
            }
        } catch (WBEMException e) {
            throw new ServerPluginException(106, e.getMessage());
        }
    }

    /**
     * Collects the Name property of each entry in allGroupList, in list order and with any
     * duplicates kept. It reads whatever setAllGroupInfo stored last, so it must follow that call,
     * as it does in applyMembers.
     */
    private Vector<String> getAllGroupNames() {
        Vector<String> vector = new Vector<String>();
        Enumeration vix = allGroupList.elements();
        while (vix.hasMoreElements()) {
            HashMap groupMap = (HashMap) vix.nextElement();
            String name = (String) getProperty(groupMap, "Name");
            vector.add(name);
        }
        return vector;
    }

    /**
     * Apply config for <users> section. This command is
     * generated from the group_members section of the user
     * file
     * 
     * @param IUsmiCimClient cimClient
     * @param Map map
     * @return none
     * @throws ServerPluginException
     * @throws WBEMException
     */
    @Override
    protected void applyMembers(IUsmiCimClient cimClient, Map map, String osType) throws ServerPluginException, WBEMException {
        // Refreshes allGroupList first, so the membership check below uses the groups the device
        // reports now rather than the result of an earlier query.
        setAllGroupInfo(cimClient, CIMUtil.getLinuxGroupProp());
        Vector<String> allGroupNames = getAllGroupNames();
        HashMap usrsMap = (HashMap) map.get("users");
        Vector<CimDataSet> input = null;
        Vector output = null;

        // A map without a "users" section has nothing to apply, so the method returns before any
        // CIM call.
        if (usrsMap == null)
            return;

        Vector usrVec = (Vector) usrsMap.get("user");
        Enumeration vix = usrVec.elements();
        while (vix.hasMoreElements()) {
            HashMap usrMap = (HashMap) vix.nextElement();
            if (usrMap == null)
                continue;
            String name = (String) usrMap.get("UserName");
            // The user name goes unchanged into DomainAndMember below; it is not escaped or
            // trimmed.
            String userAction = (String) usrMap.get("UserAction");
            // Users marked for deletion get no membership changes here.
            if ("delete".equals(userAction))
                continue;

            HashMap groupMembersMap = (HashMap) usrMap.get("group_members");
            if (groupMembersMap == null)
                continue;
            // Each user's group_members section holds a vector of group_member maps, and each map
            // names a group and an action.
            Vector groupMemberVec = (Vector) groupMembersMap.get("group_member");
            Enumeration vix1 = groupMemberVec.elements();
            while (vix1.hasMoreElements()) {
                HashMap groupMemberMap = (HashMap) vix1.nextElement();
                if (groupMemberMap == null)
                    continue;
                // Fresh input and output vectors are made for each membership, so parameters from
                // one call never carry into the next.
                input = new Vector<CimDataSet>();
                output = new Vector<CimDataSet>();

                String groupMemberOfName = (String) groupMemberMap.get("group_name");
                String memberAction = (String) groupMemberMap.get("group_member_action");
                // Entries without an action are ignored, and any action other than "add" or
                // "delete" fails the check below and makes no call.
                if (memberAction == null)
                    continue;
                if (memberAction.equals("add") || memberAction.equals("delete")) {
                    String action = null;
                    if (memberAction.equals("add"))
                        action = "LocalGroupAddUser";
                    else
                        action = "LocalGroupDelUser";

                    // A change for a group name the device did not report is skipped without an
                    // error. For example, adding a user to "staff" when no group is named "staff"
                    // makes no CIM call.
                    if (allGroupNames.contains(groupMemberOfName) == false)
                        continue;
                    CimDataSet cimDataSet = new CimDataSet("DomainAndMember",
                                                           name, CIMUtil.stringType);
                    input.addElement(cimDataSet);
                    cimDataSet = new CimDataSet("LocalGroupName",
                                                groupMemberOfName, CIMUtil.stringType);
                    input.addElement(cimDataSet);

                    // LocalGroupAddUser or LocalGroupDelUser runs on IBMPSG_UserAccount with the
                    // member and the group name as its two parameters.
                    Object outValue = cimUtil.invokeMethod(cimClient,
                                                           "root/ibmsd",
                                                           "IBMPSG_UserAccount",
                                                           action,
                                                           input, output);
                    // The return value must be 0. Any other value ends the whole pass with an
                    // exception carrying that code, and memberships already changed in this pass
                    // stay changed.
                    UnsignedInteger32 value = (UnsignedInteger32) outValue;
                    if (value.intValue() != 0)
                        throw new ServerPluginException(value.intValue());
                }
            }
        }

    }

    /**
     * Apply config for <users> section.
     * I5/OS - Create, Change and Delete
     * Linux - Create, Change and Delete
     * 
     * @param IUsmiCimClient cimClient
     * @param Map map
     * @return none
     * @throws ServerPluginException
     * @throws WBEMException
     */
    @Override
    protected void applyUsers(IUsmiCimClient cimClient, Map map, String osType) throws ServerPluginException, WBEMException {
        HashMap usrsMap = (HashMap) map.get("users");
        Vector<CimDataSet> input = null;
        Vector output = null;

        // Without a "users" section the method returns before querying the device.
        if (usrsMap == null)
            return;

        Vector usrVec = (Vector) usrsMap.get("user");
        // The device's user list is fetched once, before the loop, so users added earlier in this
        // same pass are not in it.
        Vector existingUsers = getExistingUsers(cimClient);
        Enumeration vix = usrVec.elements();
        while (vix.hasMoreElements()) {
            HashMap usrMap = (HashMap) vix.nextElement();
            if (usrMap == null)
                continue;

            // os_type holds the entry's OpType; entries without one are skipped.
            String os_type = (String) usrMap.get("OpType");
            if (os_type == null)
                continue;
            // Matching is by substring. With osType "Linux", an OpType of "Linux", or one that
            // contains "Linux" among other text, passes, while "i5/OS" alone is skipped.
            if (os_type.indexOf(osType) == -1)
                continue;
            String action = (String) usrMap.get("UserAction");
            // Only "add", "delete" and "modify" lead to calls; any other UserAction, or none at
            // all, leaves the user untouched.
            if ("add".equals(action)) {
                input = new Vector<CimDataSet>();
                output = new Vector<CimDataSet>();
                String name = (String) usrMap.get("UserName");
                // Adding a name the device already reports fails the whole pass with code 11006
                // before any CIM call is made for this user.
                if (doesUserExist(name, existingUsers)) {
                    throw new ServerPluginException(11006);
                } else {
                    // UserAdd receives UserName plus only the optional properties present in the
                    // map; absent keys are left out rather than sent empty.
                    CimDataSet cimDataSet = new CimDataSet("UserName",
                                                           name, CIMUtil.stringType);
                    input.addElement(cimDataSet);
                    String comment = (String) usrMap.get("Comment");
                    if (comment != null) {
                        cimDataSet = new CimDataSet("Comment", comment,
                                                    CIMUtil.stringType);
                        input.addElement(cimDataSet);
                    }
                    String scriptPath = (String) usrMap.get("ScriptPath");
                    if (scriptPath != null) {
                        cimDataSet = new CimDataSet("ScriptPath", scriptPath,
                                                    CIMUtil.stringType);
                        input.addElement(cimDataSet);
                    }
                    String home_dir = (String) usrMap.get("HomeDir");
                    if (home_dir != null) {
                        cimDataSet = new CimDataSet("HomeDir", home_dir,
                                                    CIMUtil.stringType);
                        input.addElement(cimDataSet);
                    }
                    String pwd = (String) usrMap.get("Password");
                    if (pwd != null) {
                        String decPwd = null;
                        // The map holds the password in encrypted form; CipherHelper.decrypt turns
                        // it back to clear text before it is placed in the CIM parameter.
                        decPwd = CipherHelper.decrypt(pwd);
                        cimDataSet = new CimDataSet("Password", decPwd,
                                                    CIMUtil.stringType);
                        input.addElement(cimDataSet);
                    }
                    // Password aging values are sent only in Linux mode; on i5/OS these keys are
                    // ignored even if they are present.
                    if (!isI5OS) {
                        String daysMustKeepPwd = (String) usrMap.get("daysMustKeepPassword");
                        if (daysMustKeepPwd != null) {
                            // Aging values arrive as decimal strings and are sent as unsigned
                            // 32-bit integers, so "90" becomes 90. Text that is not a number in
                            // that range makes the constructor throw.
                            UnsignedInteger32 daysMustKeepPwdInt = new UnsignedInteger32(daysMustKeepPwd);
                            cimDataSet = new CimDataSet("daysMustKeepPassword",
                                                        daysMustKeepPwdInt, CIMUtil.intType);
                            input.addElement(cimDataSet);
                        }
                        String daysMustChgPwdAft = (String) usrMap.get("daysMustChangePasswordAfter");
                        if (daysMustChgPwdAft != null) {
                            UnsignedInteger32 daysMustChgPwdAftInt = new UnsignedInteger32(daysMustChgPwdAft);
                            cimDataSet = new CimDataSet("daysMustChangePasswordAfter",
                                                        daysMustChgPwdAftInt, CIMUtil.intType);
                            input.addElement(cimDataSet);
                        }
                        String daysWarnBeforePwdExp = (String) usrMap.get("daysWarnBeforePasswordExpire");
                        if (daysWarnBeforePwdExp != null) {
                            UnsignedInteger32 daysWarnBeforePwdExpInt = new UnsignedInteger32(daysWarnBeforePwdExp);
                            cimDataSet = new CimDataSet("daysWarnBeforePasswordExpire",
                                                        daysWarnBeforePwdExpInt, CIMUtil.intType);
                            input.addElement(cimDataSet);
                        }
                        String daysExpAft = (String) usrMap.get("daysExpireAfter");
                        if (daysExpAft != null) {
                            UnsignedInteger32 daysExpAftInt = new UnsignedInteger32(daysExpAft);
                            cimDataSet = new CimDataSet("daysExpireAfter",
                                                        daysExpAftInt, CIMUtil.intType);
                            input.addElement(cimDataSet);
                        }
                        String pwdExpDate = (String) usrMap.get("passwordExpirationDate");
                        if (pwdExpDate != null) {
                            // The expiration text is parsed by the deprecated Date(String)
                            // constructor in the default time zone, and the result is then wrapped
                            // as an absolute CIM datetime built from a Calendar set to that
                            // instant.
                            Date date = new Date(pwdExpDate);
                            Calendar canlendar = Calendar.getInstance();
                            canlendar.setTime(date);

                            CIMDateTimeAbsolute cim = new CIMDateTimeAbsolute(canlendar);
                            cimDataSet = new CimDataSet("passwordExpirationDate",
                                                        cim, CIMUtil.dateType);
                            input.addElement(cimDataSet);
                        }
                    }

                    // UserAdd is made once per added user with the collected parameters.
                    Object outValue = cimUtil.invokeMethod(cimClient,
                                                           "root/ibmsd",
                                                           "IBMPSG_UserAccount",
                                                           "UserAdd",
                                                           input, output);
                    // A nonzero UserAdd result stops the pass, with that value as the exception
                    // code.
                    UnsignedInteger32 value = (UnsignedInteger32) outValue;
                    if (value.intValue() != 0)
                        throw new ServerPluginException(value.intValue());
                }

            }
            // DELETE a user
            else if ("delete".equals(action)) {
                // Delete sends only UserName. No existence check is made here, so the outcome
                // rests entirely on UserDel's return code.
                input = new Vector<CimDataSet>();
                output = new Vector<CimDataSet>();
                String name = (String) usrMap.get("UserName");
                CimDataSet cimDataSet = new CimDataSet("UserName", name,
                                                       CIMUtil.stringType);
                input.addElement(cimDataSet);
                Object outValue = cimUtil.invokeMethod(cimClient,
                                                       "root/ibmsd",
                                                       "IBMPSG_UserAccount",
                                                       "UserDel", input, output);
                UnsignedInteger32 value = (UnsignedInteger32) outValue;
                if (value.intValue() != 0)
                    throw new ServerPluginException(value.intValue());
            }
            // change properties of a user
            else if ("modify".equals(action)) {
                // Modify issues separate CIM methods in a fixed order: full name, the Linux aging
                // attributes, script path, home directory, then password. Each call gets UserName
                // first plus one group of values, and a failure in any step throws and leaves the
                // earlier steps applied.
                input = new Vector<CimDataSet>();
                output = new Vector<CimDataSet>();

                String name = (String) usrMap.get("UserName");
                CimDataSet cimDataSet = new CimDataSet("UserName", name,
                                                       CIMUtil.stringType);
                input.addElement(cimDataSet);
                String comment = (String) usrMap.get("Comment");
                if (comment != null) {
                    cimDataSet = new CimDataSet("Comment", comment,
                                                CIMUtil.stringType);
                    input.addElement(cimDataSet);
                    Object outValue = cimUtil.invokeMethod(cimClient,
                                                           "root/ibmsd",
                                                           "IBMPSG_UserAccount",
                                                           "UserSetFullName",
                                                           input, output);
                    UnsignedInteger32 value = (UnsignedInteger32) outValue;
                    if (value.intValue() != 0)
                        throw new ServerPluginException(value.intValue());
                    // Comment is removed again, so the input holds only UserName before the aging
                    // values are appended.
                    input.remove(cimDataSet);
                }
                // End generic section for both Linux and i5/OS
                // begin of Linux specific section
                if (!isI5OS) {
                    // In Linux mode UserSetAttrib is called even when none of the aging keys is
                    // present; in that case it receives UserName alone.
                    String daysMustKeepPwd = (String) usrMap.get("daysMustKeepPassword");
                    if (daysMustKeepPwd != null) {
                        UnsignedInteger32 daysMustKeepPwdInt = new UnsignedInteger32(daysMustKeepPwd);
                        cimDataSet = new CimDataSet("daysMustKeepPassword",
                                                    daysMustKeepPwdInt, CIMUtil.intType);
                        input.addElement(cimDataSet);
                    }
                    String daysMustChgPwdAft = (String) usrMap.get("daysMustChangePasswordAfter");
                    if (daysMustChgPwdAft != null) {
                        UnsignedInteger32 daysMustChgPwdAftInt = new UnsignedInteger32(daysMustChgPwdAft);
                        cimDataSet = new CimDataSet("daysMustChangePasswordAfter",
                                                    daysMustChgPwdAftInt, CIMUtil.intType);
                        input.addElement(cimDataSet);
                    }
                    String daysWarnBeforePwdExp = (String) usrMap.get("daysWarnBeforePasswordExpire");
                    if (daysWarnBeforePwdExp != null) {
                        UnsignedInteger32 daysWarnBeforePwdExpInt = new UnsignedInteger32(daysWarnBeforePwdExp);
                        cimDataSet = new CimDataSet("daysWarnBeforePasswordExpire",
                                                    daysWarnBeforePwdExpInt, CIMUtil.intType);
                        input.addElement(cimDataSet);
                    }
                    String daysExpAft = (String) usrMap.get("daysExpireAfter");
                    if (daysExpAft != null) {
                        UnsignedInteger32 daysExpAftInt = new UnsignedInteger32(daysExpAft);
                        cimDataSet = new CimDataSet("daysExpireAfter",
                                                    daysExpAftInt, CIMUtil.intType);
                        input.addElement(cimDataSet);
                    }
                    String pwdExpDate = (String) usrMap.get("passwordExpirationDate");
                    if (pwdExpDate != null) {
                        Date date = new Date(pwdExpDate);
                        Calendar canlendar = Calendar.getInstance();
                        canlendar.setTime(date);

                        CIMDateTimeAbsolute cim = new CIMDateTimeAbsolute(canlendar);
                        cimDataSet = new CimDataSet("passwordExpirationDate",
                                                    cim, CIMUtil.dateType);
                        input.addElement(cimDataSet);
                    }
                    // The aging attributes go together in one UserSetAttrib call rather than one
                    // call each.
                    Object outValue = cimUtil.invokeMethod(cimClient,
                                                           "root/ibmsd",
                                                           "IBMPSG_UserAccount",
                                                           "UserSetAttrib",
                                                           input, output);
                    UnsignedInteger32 value = (UnsignedInteger32) outValue;
                    if (value.intValue() != 0)
                        throw new ServerPluginException(value.intValue());
                }
                // end of Linux specific section
                input.clear();
                // go on with script path and home directory generic section
                cimDataSet = new CimDataSet("UserName", name,
                                            CIMUtil.stringType);
                // The input is rebuilt from just UserName, so none of the aging values reach the
                // script path or home directory calls.
                input.addElement(cimDataSet);

                String scriptPath = (String) usrMap.get("ScriptPath");
                if (scriptPath != null) {
                    cimDataSet = new CimDataSet("ScriptPath", scriptPath,
                                                CIMUtil.stringType);
                    input.addElement(cimDataSet);
                    Object outValue = cimUtil.invokeMethod(cimClient,
                                                           "root/ibmsd",
                                                           "IBMPSG_UserAccount",
                                                           "UserSetScriptPath",
                                                           input, output);
                    UnsignedInteger32 value = (UnsignedInteger32) outValue;
                    if (value.intValue() != 0)
                        throw new ServerPluginException(value.intValue());
                    // ScriptPath is dropped so that the home directory call gets only UserName,
                    // HomeDir and DriveLetter.
                    input.remove(cimDataSet);
                }

                String home_dir = (String) usrMap.get("HomeDir");
                if (home_dir != null) {
                    cimDataSet = new CimDataSet("HomeDir", home_dir,
                                                CIMUtil.stringType);
                    input.addElement(cimDataSet);
                    // UserSetHomeDir always receives a DriveLetter parameter; when the map has
                    // none, an empty string is sent.
                    String driver_letter = (String) usrMap.get("DriveLetter");
                    if (driver_letter != null) {
                        cimDataSet = new CimDataSet("DriveLetter",
                                                    driver_letter, CIMUtil.stringType);
                        input.addElement(cimDataSet);
                    } else {
                        cimDataSet = new CimDataSet("DriveLetter", "",
                                                    CIMUtil.stringType);
                        input.addElement(cimDataSet);
                    }
                    Object outValue = cimUtil.invokeMethod(cimClient,
                                                           "root/ibmsd",
                                                           "IBMPSG_UserAccount",
                                                           "UserSetHomeDir",
                                                           input, output);
                    UnsignedInteger32 value = (UnsignedInteger32) outValue;
                    if (value.intValue() != 0)
                        throw new ServerPluginException(value.intValue());
                }
                // The input is cleared and UserName re-added, so the password call sees only
                // UserName and Password.
                input.clear();
                // go on with Password generic section
                cimDataSet = new CimDataSet("UserName", name,
                                            CIMUtil.stringType);
                input.addElement(cimDataSet);

                String pwd = (String) usrMap.get("Password");
                if (pwd != null) {
                    String decPwd = null;
                    // As with add, the password is decrypted before the call. With no Password
                    // key, UserSetPassword is not called at all.
                    decPwd = CipherHelper.decrypt(pwd);
                    cimDataSet = new CimDataSet("Password", decPwd,
                                                CIMUtil.stringType);
                    input.addElement(cimDataSet);
                    Object outValue = cimUtil.invokeMethod(cimClient,
                                                           "root/ibmsd",
                                                           "IBMPSG_UserAccount",
                                                           "UserSetPassword",
                                                           input, output);
                    UnsignedInteger32 value = (UnsignedInteger32) outValue;
                    if (value.intValue() != 0)
                        throw new ServerPluginException(value.intValue());
                    input.remove(cimDataSet);
                }
            }

        }
    }

    /**
     * Queries IBMPSG_Group instances for the named properties and stores the result in
     * allGroupList, replacing any earlier result. If the query throws WBEMException, the
     * assignment never happens and the old list stays in place.
     */
    protected void setAllGroupInfo(IUsmiCimClient cimClient, Vector propertiesName)
    throws WBEMException {
        allGroupList = cimUtil.getProperties(cimClient,
                                             "root/ibmsd",
                                             "IBMPSG_Group",
                                             propertiesName);

    }

    /**
     * Retrieves the <groups> section of the configuration data of a
     * Unix server.
     * 
     * @param IUsmiCimClient cimClient
     * @return String xmlData
     * @throws WBEMException
     */
    @Override
    protected String getGroupsBlock(IUsmiCimClient cimClient, Vector propertiesName)
    throws WBEMException {
        // Builds the groups section by concatenating one "group" block per entry and then wrapping
        // them all in a "groups" block. With no groups, the wrapper is applied to an empty string.
        String cfgData = "";
        setAllGroupInfo(cimClient, propertiesName);
        Enumeration vix = allGroupList.elements();
        while (vix.hasMoreElements()) {
            String cfgOne = "";
            String desc = null;
            HashMap groupMap = (HashMap) vix.nextElement();
            // Names are passed through XMLHelper.replaceReservedChar before formatting, because
            // the values are embedded in markup text.
            String name = XMLHelper.replaceReservedChar(
                                                        (String) getProperty(groupMap, "Name"));

            // GroupID may be missing; in that case no group_id value is written.
            UnsignedInteger32 id = (UnsignedInteger32) getProperty(groupMap, "GroupID");
            // Description is read and escaped only on i5/OS, so Linux group blocks never carry
            // group_comment.
            if (isI5OS) {
                desc = XMLHelper.replaceReservedChar(
                                                     (String) getProperty(groupMap, "Description"));
                cfgOne += format_config_value("group_os_type", "i5/OS");
            } else {
                cfgOne += format_config_value("group_os_type", "Linux");
            }
            // Values are written in a fixed order: OS type, name, the optional comment, then the
            // optional id.
            cfgOne += format_config_value("group_name", name);

            if (isI5OS && desc != null) {
                cfgOne += format_config_value("group_comment", desc);
            }

            if (id != null) {
                cfgOne += format_config_value("group_id", id.toString());
            }
            cfgData += format_config_group("group", cfgOne);
        }
        cfgData = format_config_group("groups", cfgData);
        return cfgData;
    }

    /**
     * Returns the user accounts as a map from each Name to a map of that account's properties, all
     * as strings. Several property names are changed to the keys that applyUsers reads.
     */
    public HashMap getUsersBlockMap(IUsmiCimClient cimClient, Vector propertiesName)
    throws WBEMException {
        final String METHOD = "getUsersBlock";
        if (logger.isLoggable(Level.FINER)) {
            logger.logp(Level.FINER, CLASS, METHOD, "Just before calling CIM...");
        }
        Vector vector = cimUtil.getProperties(cimClient,
                                              "root/ibmsd",
                                              "IBMPSG_UserAccount",
                                              propertiesName);
        if (logger.isLoggable(Level.FINER)) {
            logger.logp(Level.FINER, CLASS, METHOD, "Just after calling CIM...");
        }
        HashMap userIdMap = new HashMap();
        Enumeration vix = vector.elements(); // list of users
        while (vix.hasMoreElements()) { // for user
            HashMap propertyStringsMap = new HashMap();
            HashMap usrMap = (HashMap) vix.nextElement();
            for (Object key : usrMap.keySet()) {
                // The two date properties keep only the date part of the CIM datetime string: the
                // first eight characters, "yyyymmdd", become "yyyy/mm/dd", and the time of day and
                // offset are dropped.
                if (key.equals("passwordExpirationDate") || key.equals("passwordLastChanged")) {
                    CIMDateTime cimDate = (CIMDateTime) usrMap.get(key);
                    String date = cimDate.getDateTimeString();
                    String year = date.substring(0, 4);
                    String month = date.substring(4, 6);
                    String day = date.substring(6, 8);
                    propertyStringsMap.put(key, year + "/" + month + "/" + day);
                } else if (key.equals("Name")) {
                    propertyStringsMap.put("UserName", usrMap.get(key).toString());
                } else if (key.equals("HomeDirectory")) {
                    propertyStringsMap.put("HomeDir", usrMap.get(key).toString());
                } else if (key.equals("Description")) {
                    propertyStringsMap.put("description", usrMap.get(key).toString());
                    logger.logp(Level.FINER, CLASS, METHOD, "putting description");
                } else {
                    // Every other property is stored through toString, so numbers and booleans
                    // become text such as "90" or "true".
                    propertyStringsMap.put(key, usrMap.get(key).toString());
                }
            }
            // The outer map is keyed by the raw Name, so a later instance with the same name
            // replaces an earlier one.
            String name = (String) getProperty(usrMap, "Name");
            userIdMap.put(name, propertyStringsMap);
            // The property dump runs only at FINER, so the loop and its string building are
            // skipped otherwise.
            if (logger.isLoggable(Level.FINER)) {
                logger.logp(Level.FINER, CLASS, METHOD, "Prop string map :\n");
                Iterator iterator = propertyStringsMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = propertyStringsMap.get(key).toString();
                    logger.logp(Level.FINER, CLASS, METHOD, key + " 630 " + value);
                }
            }
        }
        return userIdMap;
    }

    /**
     * Retrieves the <users> section of the configuration data of a
     * Unix server.
     */
    @Override
    protected String getUsersBlock(IUsmiCimClient cimClient, Vector propertiesName)
    throws WBEMException {

        // Builds the users section: one "user" block for each account with a non-empty name. Each
        // block holds the identity, path, aging and date values and, when the user belongs to any
        // group, a nested group_members block.
        String cfgData = "";
        Vector vector = cimUtil.getProperties(cimClient,
                                              "root/ibmsd",
                                              "IBMPSG_UserAccount",
                                              propertiesName);
        Enumeration vix = vector.elements(); // list of users
        while (vix.hasMoreElements()) { // for user
            String cfgOne = "";
            HashMap usrMap = (HashMap) vix.nextElement();
            String name = XMLHelper.replaceReservedChar(
                                                        (String) getProperty(usrMap, "Name"));
            // Instances with no Name, or an empty one, produce no block.
            if (name == null || name.equals(""))
                continue;

            String description = XMLHelper.replaceReservedChar(
                                                               (String) getProperty(usrMap, "Description"));
            String scriptPath = XMLHelper.replaceReservedChar(
                                                              (String) getProperty(usrMap, "ScriptPath"));
            String homeDirectory = XMLHelper.replaceReservedChar(
                                                                 (String) getProperty(usrMap, "HomeDirectory"));

            UnsignedInteger32 daysMustKeepPwd = null;
            UnsignedInteger32 daysMustChgPwdAft = null;
            UnsignedInteger32 daysWarnBefPwdExp = null;
            UnsignedInteger32 daysExpAft = null;
            Boolean accountDisable = null;
            String comment = null;
            comment = XMLHelper.replaceReservedChar(
                                                    (String) getProperty(usrMap, "Comment"));
            // Aging counts are read only on Linux and AccountDisable only on i5/OS, so each OS's
            // block carries only its own fields.
            if (!isI5OS) {
                daysMustKeepPwd = (UnsignedInteger32) getProperty(usrMap, "daysMustKeepPassword");
                daysMustChgPwdAft = (UnsignedInteger32) getProperty(usrMap, "daysMustChangePasswordAfter");
                daysWarnBefPwdExp = (UnsignedInteger32) getProperty(usrMap, "daysWarnBeforePasswordExpire");
                daysExpAft = (UnsignedInteger32) getProperty(usrMap, "daysExpireAfter");
            }
            if (isI5OS) {
                accountDisable = (Boolean) getProperty(usrMap, "AccountDisable");
            }
            // Both dates are read in either OS mode and are written below as "yyyy/mm/dd" when
            // present.
            CIMDateTime passwordExpirationDate = (CIMDateTime) getProperty(usrMap, "passwordExpirationDate");
            CIMDateTime passwordLastChanged = (CIMDateTime) getProperty(usrMap, "passwordLastChanged");

            // Now, buile up each user block
            // First, the user info
            if (isI5OS) {
                cfgOne += format_config_value("user_os_type", "i5/OS");
            } else {
                cfgOne += format_config_value("user_os_type", "Linux");
            }
            // The user's values are written in a fixed order: OS type, name, comment,
            // account_disable, script path, home directory, aging counts, last change date,
            // expiration date.
            cfgOne += format_config_value("user_name", name);
            if (description != null) {
                cfgOne += format_config_value("user_comment", description);
            }

            if (isI5OS && accountDisable != null) {
                cfgOne += format_config_value("account_disable", accountDisable.toString());
            }

            if (scriptPath != null) {
                cfgOne += format_config_value("script_path", scriptPath);
            }
            if (homeDirectory != null) {
                cfgOne += format_config_value("home_dir", homeDirectory);
            }

            if (!isI5OS) {
                if (daysMustKeepPwd != null) {
                    cfgOne += format_config_value("days_must_keep_pwd", daysMustKeepPwd.toString());
                }
                if (daysMustChgPwdAft != null) {
                    cfgOne += format_config_value("days_must_chg_pwd_aft", daysMustChgPwdAft.toString());
                }
                if (daysWarnBefPwdExp != null) {
                    cfgOne += format_config_value("days_warn_before_pwd_exp", daysWarnBefPwdExp.toString());
                }
                if (daysExpAft != null) {
                    cfgOne += format_config_value("days_exp_aft", daysExpAft.toString());
                }
            }
            // The date part comes from the first eight characters of the CIM datetime string, cut
            // the same way as in getUsersBlockMap.
            if (passwordLastChanged != null) {
                String date = passwordLastChanged.getDateTimeString();
                String year = date.substring(0, 4);
                String month = date.substring(4, 6);
                String day = date.substring(6, 8);
                cfgOne += format_config_value("pwd_last_chg", year + "/" + month + "/" + day);
            }
            if (passwordExpirationDate != null) {
                String date = passwordExpirationDate.getDateTimeString();
                String year = date.substring(0, 4);
                String month = date.substring(4, 6);
                String day = date.substring(6, 8);
                cfgOne += format_config_value("pwd_exp_date", year + "/" + month + "/" + day);
            }
            // Now build up the group_members section
            String cfgGroupMembers = "";
            StringTokenizer st = null;
            // Membership is found by querying every group instance by index for each user, so this
            // step makes one CIM call per group per user. For 20 users and 5 groups that is 100
            // calls.
            int num = cimUtil.getNumInstances(cimClient, "root/ibmsd", "IBMPSG_Group");
            boolean flag = false;
            for (int i = 0; i < num; i++) {
                Map hashTable = cimUtil.getProperty(cimClient,
                                                    "root/ibmsd",
                                                    "IBMPSG_Group", i, CIMUtil.getLinuxGroupMembers());
                String groupName = (String) hashTable.get("Name");
                String linuxList = (String) hashTable.get("GroupMembers");
                if (linuxList != null) {
                    // GroupMembers is a comma-separated list of member names. A token matches only
                    // when it equals the trimmed user name, so "bob" does not match "bobby", and a
                    // token with spaces around it does not match.
                    st = new StringTokenizer(linuxList, ",");
                    while (st.hasMoreTokens()) {
                        String cfgGroupMember = "";
                        if (st.nextToken().equals(name.trim())) {
                            cfgGroupMember += format_config_value("group_name", groupName.trim());
                            cfgGroupMember = format_config_group("group_member", cfgGroupMember);
                            cfgGroupMembers += cfgGroupMember;
                            flag = true;
                            // The break ends the scan of this group's list at the first match, so
                            // a name repeated in one list yields a single group_member entry; the
                            // outer loop still checks the remaining groups.
                            break;
                        }
                    }
                }
            }
            // flag records whether any group matched, so a user in no group gets no group_members
            // block at all.
            if (flag == true)
                cfgGroupMembers = format_config_group("group_members", cfgGroupMembers);
            else
                cfgGroupMembers = "";
            cfgOne += cfgGroupMembers;
            // Each user block is appended in the order the CIM query returned the instances.
            cfgData += format_config_group("user", cfgOne);
        }
        cfgData = format_config_group("users", cfgData);
        return cfgData;
    }

    @Override
    protected Vector getExistingUsers(IUsmiCimClient cimClient) {
        // Fetches only the Name property of each user account, for the existence check in
        // applyUsers. On WBEMException the error is dropped and null is returned.
        Vector res = null;
        Vector propName = new Vector();
        propName.add("Name");
        try {
            res = cimUtil.getProperties(cimClient,
                                        "root/ibmsd",
                                        "IBMPSG_UserAccount",
                                        propName);
        } catch (WBEMException e) {
        }

        return res;
    }

    @Override
    protected Vector getExistingGroups(IUsmiCimClient cimClient) {
        // Fetches only the Name property of each group. As with users, a WBEMException is dropped
        // and null is returned.
        Vector res = null;
        Vector propName = new Vector();
        propName.add("Name");
        try {
            res = cimUtil.getProperties(cimClient,
                                        "root/ibmsd",
                                        "IBMPSG_Group",
                                        propName);
        } catch (WBEMException e) {
        }

        return res;
    }

}
