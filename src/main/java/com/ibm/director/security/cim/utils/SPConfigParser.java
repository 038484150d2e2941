/*
 * Converts system-account configuration between an XML-like text block and nested maps. parseBlock
 * reads a block into a HashMap by way of an SPSystemAccountHandler. parseMap goes the other way:
 * it walks the users and groups maps, renders each user with parseUsrMap and each group with
 * parseGroupMap, and wraps the result in module and sysAcc elements. Leaf values go through
 * format_config_value, which escapes them with XMLHelper. Each enclosing element goes through
 * format_config_group, which indents every inner line by three spaces, so nesting depth shows as
 * indentation. The classes hold no mutable state, and the methods are all static.
 */
package com.ibm.director.security.cim.utils;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.SAXException;

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class SPConfigParser
{
	/**
	 * Key names of the top-level map handled by parseMap; the same strings also become the users
	 * and groups element names in the output, and user and group name the Vector entries inside
	 * them.
	 */
	public class SPKey
	{
		public static final String USERS_DEFINITION = "users";
		public static final String USER_DEFINITION = "user";
		public static final String GROUPS_DEFINITION = "groups";
		public static final String GROUP_DEFINITION = "group";
	}
    
    /**
     * Keys read from one user's map in parseUsrMap. Most are only lookup keys and are written
     * under different tag names (OpType becomes user_os_type), but the four group member keys are
     * also written verbatim as tag names.
     */
    public class UserKey
    {
        public static final String OS_TYPE = "OpType";
        public static final String ACTION = "UserAction";
        public static final String NAME = "UserName";
        public static final String COMMENT = "Comment";
        public static final String FULLNAME = "FullName";
        public static final String NEED_TO_CHG_PWD = "NeedToChangePw";
        public static final String PWD_CANT_CHG = "PwCantChange";
        public static final String DONT_EXP_PWD = "DontExpirePw";
        public static final String ACCOUNT_DISABLE = "AccountDisable";
        public static final String LOCK_OUT = "LockOut";
        public static final String SCRIPT_PATH = "ScriptPath";
        public static final String PROFILE = "Profile";
        public static final String HOME_DIR = "HomeDir";
        public static final String DRIVER_LETTER = "DriveLetter";
        public static final String PWD = "Password";
        public static final String DAYS_MUST_KEEP_PWD = "daysMustKeepPassword";
        public static final String DAYS_MUST_CHG_PWD_AFT = "daysMustChangePasswordAfter";
        public static final String DAYS_WARN_BEFORE_PWD_EXP = "daysWarnBeforePasswordExpire";
        public static final String DAYS_EXP_AFT = "daysExpireAfter";
        public static final String PWD_EXP_DATE = "passwordExpirationDate";
        public static final String PWD_LAST_CHG = "passwordLastChanged";

		public static final String GROUP_MEMBERS    = "group_members";
		public static final String GROUP_MEMBER     = "group_member";
		public static final String GROUP_MEMBERS_OF_NAME        = "group_name";
		public static final String GROUP_MEMBERS_OF_ACTION        = "group_member_action";

	}

    /**
     * Keys read from one group's map in parseGroupMap, each written out under a snake_case tag
     * such as group_os_type.
     */
    public class GroupKey
    {
        public static final String OS_TYPE = "GroupOsType";
        public static final String ACTION = "GroupAction";
        public static final String NAME = "GroupName";
        public static final String COMMENT = "GroupComment";
        public static final String ID = "GroupID";

		public static final String USER_MEMBERS    = "user_members";
		public static final String USER_MEMBERS_OF_NAME        = "user_name";
    }
    
    
    /**
     * Returns an empty map for null or empty input without invoking the parser; otherwise the
     * handler fills its result while XmlTagParser.parseBlock walks the block, and any SAXException
     * from parsing propagates to the caller.
     */
    public static HashMap parseBlock(final String i_block) throws SAXException
    {
        if (i_block == null || i_block.equals(""))
            return new HashMap();

        SPSystemAccountHandler tagHandler = new SPSystemAccountHandler();
        XmlTagParser.parseBlock(i_block, tagHandler);
        HashMap cfgMap = tagHandler.getResult();
        
        return cfgMap;
    }	   
    
    /**
     * Expects i_map to hold, under users and groups, maps whose user or group entry is a Vector of
     * per-item maps; a present users or groups map without that Vector fails on the elements()
     * call. Null items in the vectors are skipped, and users are always emitted before groups.
     */
    public static String parseMap(final Map i_map)
    {
        String block = "";
        
        // users
        HashMap usrsMap = (HashMap) i_map.get(SPKey.USERS_DEFINITION);
        String usrsBlock = "";
        if (usrsMap != null)
        {
            Vector usrVec = (Vector) usrsMap.get(SPKey.USER_DEFINITION);
            Enumeration userEnum = usrVec.elements();
            while (userEnum.hasMoreElements())
            {
                final HashMap usrMap = (HashMap) userEnum.nextElement();
                if (usrMap == null)
                    continue;
                // Each user's element already ends in a newline, so concatenated users stay one
                // per line for the later indenting pass.
                usrsBlock += parseUsrMap(usrMap);
            }
            // Wrapping an empty string yields an empty string, so a users map with no renderable
            // users adds nothing to the block.
            usrsBlock = format_config_group(SPKey.USERS_DEFINITION, usrsBlock);
        }
        
        // groups
        HashMap groupsMap = (HashMap) i_map.get(SPKey.GROUPS_DEFINITION);
        String groupsBlock = "";
        if (groupsMap != null)
        {
            Vector groupVec = (Vector) groupsMap.get(SPKey.GROUP_DEFINITION);
            Enumeration groupEnum = groupVec.elements();
            while (groupEnum.hasMoreElements())
            {
                final HashMap groupMap = (HashMap) groupEnum.nextElement();
                if (groupMap == null)
                    continue;
                groupsBlock += parseGroupMap(groupMap);
            }            
            if (!"".equals(groupsBlock))
                groupsBlock = format_config_group(SPKey.GROUPS_DEFINITION, groupsBlock);
        }
        
        // Example: one user whose only entry is UserName=bob nests as user, users, module and
        // sysAcc, each adding three spaces, so the leaf line ends up as twelve spaces followed by
        // <user_name>bob</user_name>.
        block += usrsBlock;
        block += groupsBlock;
        // Both outer wrappers are applied even when users and groups are empty;
        // format_config_group returns an empty string for empty content, so the method then
        // returns an empty string.
        block = format_config_group("module", block);
        block = format_config_group("sysAcc", block);
        return block;
    }
    
    /**
     * Builds one user element by looking up each UserKey entry in a fixed order and writing only
     * those present; absent keys produce no tag. String-valued keys must map to String and the
     * five flag keys must map to Boolean, or the cast throws ClassCastException. Output tag order
     * follows the statement order here, not the map's iteration order.
     */
    private static String parseUsrMap(final Map i_map)
    {
        String cfgOne = "";
        String key;
        String val;
        
        // user_os_type;
        key = UserKey.OS_TYPE;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "user_os_type";
            cfgOne += format_config_value(key, val);
        }
        
        // user_action;
        key = UserKey.ACTION;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "user_action";
            cfgOne += format_config_value(key, val);
        }
        
        // user_name
        key = UserKey.NAME;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "user_name";
            cfgOne += format_config_value(key, val);
        }
        
        // user comments
        key = UserKey.COMMENT;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "user_comment";
            cfgOne += format_config_value(key, val);
        }
        
        // user fullname
        key = UserKey.FULLNAME;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "user_fullname";
            cfgOne += format_config_value(key, val);
        }
        
        // need to change pwd
        key = UserKey.NEED_TO_CHG_PWD;
        // Boolean flags are written as the text true or false via toString.
        Boolean val_bool = (Boolean) i_map.get(key);
        if (val_bool != null)
        {
            key = "need_to_chg_pwd";
            cfgOne += format_config_value(key, val_bool.toString());
        }
        
        // pwd can't change
        key = UserKey.PWD_CANT_CHG;
        val_bool = (Boolean) i_map.get(key);
        if (val_bool != null)
        {
            key = "pwd_cant_chg";
            cfgOne += format_config_value(key, val_bool.toString());
        }
        
        // don't expire pwd
        key = UserKey.DONT_EXP_PWD;
        val_bool = (Boolean) i_map.get(key);
        if (val_bool != null)
        {
            key = "dont_expire_pwd";
            cfgOne += format_config_value(key, val_bool.toString());
        }
        
        // account disable
        key = UserKey.ACCOUNT_DISABLE;
        val_bool = (Boolean) i_map.get(key);
        if (val_bool != null)
        {
            key = "account_disable";
            cfgOne += format_config_value(key, val_bool.toString());
        }
        
        // lock out
        key = UserKey.LOCK_OUT;
        val_bool = (Boolean) i_map.get(key);
        if (val_bool != null)
        {
            key = "lock_out";
            cfgOne += format_config_value(key, val_bool.toString());
        }
        
        // script path
        key = UserKey.SCRIPT_PATH;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "script_path";
            cfgOne += format_config_value(key, val);
        }
        
        // profile
        key = UserKey.PROFILE;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "profile";
            cfgOne += format_config_value(key, val);
        }
        
        // home dir
        key = UserKey.HOME_DIR;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "home_dir";
            cfgOne += format_config_value(key, val);
        }
        
        // drive letter
        key = UserKey.DRIVER_LETTER;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "drive_letter";
            cfgOne += format_config_value(key, val);
        }
        
        // pwd
        key = UserKey.PWD;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "pwd";
            cfgOne += format_config_value(key, val);
        }
        
        // days_must_keep_pwd
        key = UserKey.DAYS_MUST_KEEP_PWD;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "days_must_keep_pwd";
            cfgOne += format_config_value(key, val);
        }
        
        // days_must_chg_pwd_aft
        key = UserKey.DAYS_MUST_CHG_PWD_AFT;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "days_must_chg_pwd_aft";
            cfgOne += format_config_value(key, val);
        }
        
        // days_warn_before_pwd_exp
        key = UserKey.DAYS_WARN_BEFORE_PWD_EXP;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "days_warn_before_pwd_exp";
            cfgOne += format_config_value(key, val);
        }

        // days_exp_aft
        key = UserKey.DAYS_EXP_AFT;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "days_exp_aft";
            cfgOne += format_config_value(key, val);
        }
        
        // pwd_exp_date
        key = UserKey.PWD_EXP_DATE;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "pwd_exp_date";
            cfgOne += format_config_value(key, val);
        }
        
        // pwd_last_chg
        key = UserKey.PWD_LAST_CHG;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "pwd_last_chg";
            cfgOne += format_config_value(key, val);
        }
        
        // group members
        HashMap groupMembersMap = (HashMap) i_map.get(UserKey.GROUP_MEMBERS);
        String cfgGroupMembers = "";
        if (groupMembersMap != null)
        {
        	Vector groupMemberVec = (Vector) groupMembersMap.get(UserKey.GROUP_MEMBER);
            if (groupMemberVec != null)
            {
            	Enumeration memberEnum = groupMemberVec.elements();
            	while (memberEnum.hasMoreElements())
            	{
            		final HashMap groupMemberMap = (HashMap) memberEnum.nextElement();
            		if (groupMemberMap == null)
            			continue;
            		
            		String cfgGroupMember = "";
                    String groupMemberOfName = (String)groupMemberMap.get(UserKey.GROUP_MEMBERS_OF_NAME);
                    // A missing group_name yields no tag here, since format_config_value returns
                    // an empty string for null, but the member element is still written if an
                    // action is present; with neither, the wrap below returns an empty string.
                    cfgGroupMember += format_config_value(UserKey.GROUP_MEMBERS_OF_NAME, groupMemberOfName);
                    
                    String groupMemberOfAction = (String)groupMemberMap.get(UserKey.GROUP_MEMBERS_OF_ACTION);
                    if (groupMemberOfAction != null) 
                    {
                    	cfgGroupMember += format_config_value(UserKey.GROUP_MEMBERS_OF_ACTION, groupMemberOfAction);
                    }
                    	
                    cfgGroupMember = format_config_group(UserKey.GROUP_MEMBER, cfgGroupMember);
                    cfgGroupMembers += cfgGroupMember;
            	}
            }

            // If the map is present but has no Vector or only null entries, cfgGroupMembers is
            // still empty and this wrap returns an empty string, so no empty group_members element
            // appears.
            cfgGroupMembers = format_config_group(UserKey.GROUP_MEMBERS, cfgGroupMembers);
        }
        
        cfgOne += cfgGroupMembers;
        
        // formatting
        cfgOne = format_config_group("user", cfgOne);

        
        return cfgOne;
    }
    
    
    /**
     * Builds one group element from the five GroupKey string entries in a fixed order, skipping
     * absent ones; if none are present the group contributes an empty string and parseMap may then
     * omit the groups element entirely.
     */
    private static String parseGroupMap(final Map i_map)
    {
        String cfgOne = "";
        
        String key;
        String val;
        
        // group_os_type
        key = GroupKey.OS_TYPE;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "group_os_type";
            cfgOne += format_config_value(key, val);
        }
        
        // group_action
        key = GroupKey.ACTION;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "group_action";
            cfgOne += format_config_value(key, val);
        }
        
        // group_name
        key = GroupKey.NAME;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "group_name";
            cfgOne += format_config_value(key, val);
        }
        
        // group_comments
        key = GroupKey.COMMENT;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "group_comment";
            cfgOne += format_config_value(key, val);
        }
        
        // group_id
        key = GroupKey.ID;
        val = (String) i_map.get(key);
        if (val != null)
        {
            key = "group_id";
            cfgOne += format_config_value(key, val);
        }
        
        // formatting
        cfgOne = format_config_group("group", cfgOne);
        return cfgOne;

    }
    
    /**
     * Renders one leaf element on its own line with the value escaped, for example key user_name
     * and value a<b give <user_name>a&lt;b</user_name> and a newline. A null value gives an empty
     * string, so callers can pass map lookups directly; an empty value still produces an element
     * with no text.
     */
    protected static String format_config_value(final String key, final String val)
    {
        if (val == null)
            return "";
        return "<" + key + ">" + XMLHelper.replaceReservedChar(val) +"</" + key + ">\n";
    }
    
    /**
     * Wraps content in an element and indents each content line by three spaces; StringTokenizer
     * skips empty tokens, so blank lines in val are dropped. Null or empty content returns an
     * empty string, which is how empty sections vanish. Example: key user and val <a>x</a> plus
     * newline yield <user>, then three spaces and <a>x</a>, then </user>, one per line.
     */
    protected static String format_config_group(final String key, final String val)
    {
        if (val == null  || val.equals(""))
            return "";

        StringTokenizer st = new StringTokenizer(val, "\n");
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreTokens())
        {
            sb.append("   ");
            sb.append(st.nextToken());
            // The newline is re-added after each line because tokenizing on newline strips them.
            sb.append('\n');
        }
        return "<" + key + ">\n" + sb.toString() + "</" + key + ">\n";
    }
}
