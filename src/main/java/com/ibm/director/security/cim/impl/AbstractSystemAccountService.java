/*
 * The base for services that read and write operating-system user and group accounts through CIM
 * calls. getConfig asks the subclass for user and group XML blocks, wraps them in module and
 * sysAcc elements and parses the result into a map. applyConfig takes such a map and pushes users,
 * then groups, then memberships back. Group changes are made here by invoking IBMPSG_Group methods
 * in root/ibmsd. Users, members and the listing of existing accounts are left to subclasses.
 */
package com.ibm.director.security.cim.impl;

import com.ibm.director.security.cim.services.ISystemAccountService;
import com.ibm.director.security.cim.services.ServerPluginException;
import com.ibm.director.security.cim.utils.CIMUtil;
import com.ibm.director.security.cim.utils.CimDataSet;
import com.ibm.director.security.cim.utils.SPConfigParser;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.client.cim.IUsmiCimClient;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.cim.UnsignedInteger32;
import javax.wbem.WBEMException;

import org.xml.sax.SAXException;

@Copyright("\n\nLicensed Materials - Property of Northwind Labs\n\n(C) Copyright Northwind Labs 2010, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Labs.\n\n\n")
public abstract class AbstractSystemAccountService  implements ISystemAccountService
{
    protected static final String SG_GROUP 				= "IBMPSG_Group";
    protected static final String SG_USER_ACCOUNT 		= "IBMPSG_UserAccount";
    protected static final String WIN32_GROUP           = "Win32_Group";
    protected static final String SG_USER_INFO = "IBMPSG_UserInfo";

    protected static final String NAMESPACE_IBMSD   = "root/ibmsd";
    protected static final String NAMESPACE_CIMV2   = "root/cimv2";

    protected static final String OS_TYPE_WIN32 = "Win32";
    protected static final String OS_TYPE_LINUX = "Linux";
    protected static final String OS_TYPE_I5OS = "i5/OS";

    protected static final String Win32_GroupUser = "Win32_GroupUser"; 

    protected CIMUtil cimUtil = new CIMUtil();

    /**
     * Returned by getUniqueName. The field is static and not final, so a change to it affects
     * every instance.
     */
    protected static String UNIQUE_NAME="AbstractSystemAccountService"; 

    protected boolean isI5OS = false;

    protected Vector allGroupList=null;
    
    /**
     * Returns one XML element line, or an empty string for null so absent values drop out. For
     * example, ("Name","bob") gives "<Name>bob</Name>\n".
     */
    protected static String format_config_value(String key, String val) {
        if(val == null) return "";
        return "<" + key + ">" + val + "</" + key + ">\n";
    }

    /**
     * Indents each line of val by three spaces inside a start and end tag. StringTokenizer skips
     * empty tokens, so blank lines are dropped. For example, ("g","<a>1</a>") gives "<g>\n
     * <a>1</a>\n</g>\n", and a null or empty val gives "".
     */
    protected static String format_config_group(String key, String val) {
        if(val == null  || val.equals("")) return "";
        final StringTokenizer st = new StringTokenizer(val, "\n");
        StringBuffer sb = new StringBuffer();
        while(st.hasMoreTokens()) {
            sb.append("   ");
            sb.append(st.nextToken());
            sb.append('\n');
        }
        return "<" + key + ">\n" + sb.toString() + "</" + key + ">\n";
    }

    protected Object getProperty(Map map, String keyValue) {
        final Object value = map.get(keyValue);
        return value;
    }

    /**
     * The default is used both when the key is absent and when it maps to null.
     */
    protected Object getProperty(Map map, String keyValue, Object defValue) {
        Object value = getProperty(map, keyValue);
        if(value == null) value = defValue;
        return value;
    }

    protected String getUniqueName() {  return UNIQUE_NAME; }

    protected abstract String getGroupsBlock(IUsmiCimClient cimClient, Vector groupProp) throws WBEMException;

    protected abstract String getUsersBlock(IUsmiCimClient cimClient, Vector usrProp) throws WBEMException;


    /**
     * Reads map.groups.group as a Vector of maps, one for each group. Entries whose GroupOsType
     * does not contain osType are skipped. Each remaining entry calls LocalGroupAdd,
     * LocalGroupSetComment or LocalGroupDel according to GroupAction.
     */
    protected void applyGroups(IUsmiCimClient cimClient, Map map, String osType)
    	throws ServerPluginException, WBEMException {
        final HashMap groupsMap = (HashMap)map.get("groups");
        Vector input=null;
        Vector output=null;
        String os_type=null;
        Object outvalue=null;
        UnsignedInteger32 value;
        final int ERROR=0;

        if(groupsMap == null) return;

        final Vector groupVec = (Vector)groupsMap.get("group");


        getExistingGroups(cimClient);

        for(Enumeration vix=groupVec.elements(); vix.hasMoreElements(); ) {
            final HashMap groupMap = (HashMap)vix.nextElement();
            if (groupMap==null) continue;
            os_type=(String)groupMap.get("GroupOsType");
            // This is a substring test, so a GroupOsType of "Win32 Linux" applies to both "Win32"
            // and "Linux". An entry with no GroupOsType is skipped.
            if (os_type==null || os_type.indexOf(osType)==-1) continue;
            String action = (String) groupMap.get("GroupAction");
            input=new Vector();
            output=new Vector();
            String groupMethodName="";
            // Any action other than add, modify or delete, including a missing one, skips the
            // entry without error.
            if ("add".equals(action))
               groupMethodName = "LocalGroupAdd";
            else if ("modify".equals(action))
               groupMethodName = "LocalGroupSetComment";
            else if ("delete".equals(action))
               groupMethodName = "LocalGroupDel";
            else
                continue;
            String groupName = (String)groupMap.get("GroupName");
            CimDataSet cimDataSet = new CimDataSet("GroupName", groupName, CIMUtil.stringType);
            input.addElement(cimDataSet);
            String groupComment = (String)groupMap.get("GroupComment");
            // A delete sends only GroupName, even when a comment is present.
            if (groupComment!=null && !groupMethodName.equals("LocalGroupDel"))  {
                  cimDataSet = new CimDataSet("GroupComment", groupComment, CIMUtil.stringType);
                  input.addElement(cimDataSet);
            }
            // Setting a group comment is not done on Linux
            if (OS_TYPE_LINUX.equals(osType) && groupMethodName.equals("LocalGroupSetComment"))  continue;
            outvalue=cimUtil.invokeMethod(cimClient, NAMESPACE_IBMSD, SG_GROUP, groupMethodName, input, output);
            value = (UnsignedInteger32) outvalue;
            // Any return value other than 0 throws a ServerPluginException carrying that code.
            // Groups after the failing one are not processed, and those before it stay applied.
            if ((value).intValue()!=ERROR)  {
                throw new ServerPluginException(value.intValue());
            }
        }
    }

    protected abstract void applyMembers(IUsmiCimClient cimClient, Map map, String osType)
    	throws ServerPluginException, WBEMException;

    protected abstract void applyUsers(IUsmiCimClient cimClient, Map map, String osType)
    	throws ServerPluginException, WBEMException;


    /**
     * Takes the users block followed by the groups block, so users come first in the parsed map.
     */
    protected Map getConfig(IUsmiCimClient cimClient, Vector usrProp, Vector groupProp) throws ServerPluginException, SAXException, WBEMException {
        String cfgData = "";
        Map map = new HashMap();

        try {
            cfgData = getUsersBlock(cimClient,usrProp);
            cfgData += getGroupsBlock(cimClient,groupProp);
            // Nests twice. A line "<users>" becomes "   <users>" inside module, then "
            // <users>" inside sysAcc, since each wrap indents every line again.
            cfgData = format_config_group("sysAcc", format_config_group("module", cfgData));
            map = SPConfigParser.parseBlock(cfgData);
            return (map);
        } catch (WBEMException ex)
        {
            // The new exception carries only the ID, so the original message and stack are not
            // kept.
            throw new WBEMException(ex.getID());
        }
        catch (SAXException sax) {
            // Rewraps with the original message and keeps the original as the cause.
            throw new SAXException(sax.getMessage(),sax);  }
    }

    /**
     * Runs users, then groups, then members. A WBEMException in any step stops the later steps and
     * is rethrown with its ID only.
     */
    protected void applyConfig(IUsmiCimClient cimClient, Map map, String osType) throws ServerPluginException, WBEMException {
        try
        {
            applyUsers(cimClient,map,osType);
            applyGroups(cimClient,map,osType);
            applyMembers(cimClient,map,osType);
        } catch (WBEMException ex)
        {
            throw new WBEMException(ex.getID());
        }
    }

    /**
     * A linear scan comparing user with each entry's Name value. The comparison is case-sensitive,
     * and a null or empty list returns false.
     */
    protected boolean doesUserExist(String user, Vector existingUsers)  {
        boolean exists=false;
        if (existingUsers==null || existingUsers.isEmpty()) return exists;
        for (Iterator iterator = existingUsers.iterator(); iterator.hasNext(); ) {
            Object o = iterator.next();
            Map userMap = (Map)o;
            String un = (String)userMap.get("Name");
            if (user.equals(un))  {
                exists=true;
                break;
            }
        }
        return exists;
    }

    /**
     * Same scan as doesUserExist, over group entries keyed by Name.
     */
    protected boolean doesGroupExist(String group, Vector existingGroups)  {
        boolean exists=false;
        if (existingGroups==null || existingGroups.isEmpty()) return exists;

        for (Iterator iterator = existingGroups.iterator(); iterator.hasNext(); ) {
            Object o = iterator.next();
            Map grpMap = (Map)o;
            String gn = (String)grpMap.get("Name");
            if (group.equals(gn))  {
                exists=true;
                break;
            }
        }
        return exists;
    }

    /**
     * Subclasses return Vectors of Maps. The exists helpers above expect each Map to have a Name
     * entry.
     */
    protected abstract Vector getExistingUsers(IUsmiCimClient cimClient);
    protected abstract Vector getExistingGroups(IUsmiCimClient cimClient);

}
