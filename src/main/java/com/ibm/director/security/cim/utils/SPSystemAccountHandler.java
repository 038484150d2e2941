/*
 * Describes the element tree of a system-account XML document as a table of XmlTagDesc entries,
 * which the inherited XmlTagHandler code uses while parsing. Each TAG_ constant is an index into
 * the tagDesc array, and each descriptor names its parent by one of these indices. Together they
 * form a tree rooted at sysAcc with module beneath it. User definitions and group definitions sit
 * under module, and membership lists sit under each user and each group. The constructor fills the
 * table before any parsing, and afterwards getResult hands back the root descriptor's value as a
 * HashMap, or null if the root was never seen.
 */
package com.ibm.director.security.cim.utils;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.HashMap;

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class SPSystemAccountHandler extends XmlTagHandler 
{
    /**
     * Each TAG_ value is both the slot in tagDesc that holds a descriptor and the parent reference
     * other descriptors use, so the numbers must stay unique and below the array length set in the
     * constructor.
     */
    private static final int TAG_SP = 0;
    private static final int TAG_MODULE = 1;
    private static final int TAG_USERS = 2;
    /**
     * TAG_USER is the parent of every per-user field from TAG_USER_OP_TYPE through
     * TAG_PWD_LAST_CHG, and of TAG_GROUP_MEMBERS.
     */
    private static final int TAG_USER = 3;
    private static final int TAG_USER_OP_TYPE = 4;
    private static final int TAG_USER_ACTION = 5;
    private static final int TAG_USER_NAME = 6;
    private static final int TAG_USER_COMMENT = 7;
    private static final int TAG_FULL_NAME = 8;
    /**
     * Indices 9 through 13 are the per-user descriptors built with 4 as their second argument; the
     * other per-user leaf fields use 1.
     */
    private static final int TAG_NEED_TO_CHG_PWD = 9;
    private static final int TAG_PWD_CANT_CHG = 10;
    private static final int TAG_DONT_EXPIRE_PWD = 11;
    private static final int TAG_ACCOUNT_DISABLE = 12;
    private static final int TAG_LOCK_OUT = 13;
    private static final int TAG_SCRIPT_PATH = 14;
    private static final int TAG_PROFILE = 15;
    private static final int TAG_HOME_DIR = 16;
    private static final int TAG_DRIVE_LETTER = 17;
    private static final int TAG_PWD = 18;
    private static final int TAG_DAYS_MUST_KEEP_PWD = 19;
    private static final int TAG_DAYS_MUST_CHG_PWD_AFT = 20;
    private static final int TAG_DAYS_WARN_BEFORE_PWD_EXP = 21;
    private static final int TAG_DAYS_EXP_AFT = 22;
    private static final int TAG_PWD_EXP_DATA = 23;
    private static final int TAG_PWD_LAST_CHG = 24;
    
    /**
     * Membership list nested inside one user: TAG_GROUP_MEMBERS holds TAG_GROUP_MEMBER entries,
     * and each entry has a name child and an action child.
     */
    private static final int TAG_GROUP_MEMBERS = 25;
	private static final int TAG_GROUP_MEMBER  = 26;
    private static final int TAG_GROUP_MEMBER_OF_NAME = 27;
    private static final int TAG_GROUP_MEMBER_OF_ACTION = 28;
	
    /**
     * Group definitions sit beside the user definitions, since both TAG_GROUPS and TAG_USERS have
     * TAG_MODULE as parent.
     */
    private static final int TAG_GROUPS = 29;
    private static final int TAG_GROUP = 30;
    private static final int TAG_GROUP_OS_TYPE = 31;
    private static final int TAG_GROUP_ACTION = 32;
    private static final int TAG_GROUP_NAME = 33;
    private static final int TAG_GROUP_COMMENT = 34;
    private static final int TAG_GROUP_ID = 35;    
    
    /**
     * TAG_USER_MEMBER is the list under a group, and TAG_USER_MEMBER_OF_NAME is its single child;
     * 37 is the highest index, so the table needs 38 slots.
     */
    private static final int TAG_USER_MEMBER = 36;
    private static final int TAG_USER_MEMBER_OF_NAME = 37;

    /**
     * Scans the descriptor table for a root entry (parent -1) that the parser has marked as
     * encountered, and returns its value as a HashMap. As built here, only TAG_SP has parent -1,
     * so the result is the sysAcc element's value.
     */
    public HashMap getResult()
    {
        for (int i = 0; i < tagDesc.length; i++)
        {
            // The encountered check makes this return null when called before parsing, or when the
            // document had no sysAcc element, instead of returning the root's unset value.
            if (tagDesc[i].queryParent() == -1  && tagDesc[i].queryEncountered())
            {
                // The cast assumes the root descriptor's value is a HashMap; any other type would
                // raise ClassCastException.
                return ((HashMap) tagDesc[i].getValue());
            }
        }
        // Null tells the caller that no root element was parsed.
        return null;
    }

    /**
     * Fills the inherited tagDesc table. Each entry's first argument is the index of its parent
     * descriptor, and the sixth is the element name. The seventh is an SPConfigParser constant, or
     * null for the sysAcc and module levels.
     */
    public SPSystemAccountHandler()
    {
        // Size 38 equals the highest index (TAG_USER_MEMBER_OF_NAME, 37) plus one. Adding a TAG_
        // constant without enlarging this array throws ArrayIndexOutOfBoundsException at the new
        // assignment.
        tagDesc = new XmlTagDesc[38];
        // root element, has no parent
        tagDesc[TAG_SP] = new XmlTagDesc(
            -1,
            2,
            false,
            false,
            false,
            "sysAcc",
            null);
        
    	// sysAcc.module.user.*
    	tagDesc[TAG_MODULE] = new XmlTagDesc(
            TAG_SP,
            0,
            false,
            false,
            true,
            "module",
            null);
        // The users and groups containers both hang off TAG_MODULE and pass the same
        // SPConfigParser.SPKey constant as element name and seventh argument. The leaf fields
        // differ, pairing a literal element name with a UserKey or GroupKey constant.
        tagDesc[TAG_USERS] = new XmlTagDesc(
            TAG_MODULE,
            2,
            false,
            false,
            true,
            SPConfigParser.SPKey.USERS_DEFINITION,
            SPConfigParser.SPKey.USERS_DEFINITION);
        // The third argument is true here and otherwise only for TAG_GROUP_MEMBER, TAG_GROUP and
        // TAG_USER_MEMBER_OF_NAME. All the per-user leaf descriptors that follow take TAG_USER as
        // parent.
        tagDesc[TAG_USER] = new XmlTagDesc(
            TAG_USERS,
            2,
            true,
            false,
            true,
            SPConfigParser.SPKey.USER_DEFINITION,
            SPConfigParser.SPKey.USER_DEFINITION);
        
        // user_os_type
        tagDesc[TAG_USER_OP_TYPE] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "user_os_type",
            SPConfigParser.UserKey.OS_TYPE);
        
        // user_action
        tagDesc[TAG_USER_ACTION] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "user_action",
            SPConfigParser.UserKey.ACTION);	
        
        // user_name
        tagDesc[TAG_USER_NAME] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "user_name",
            SPConfigParser.UserKey.NAME);
        
        // user_comment
        tagDesc[TAG_USER_COMMENT] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "user_comment",
            SPConfigParser.UserKey.COMMENT);
        
        // user_fullname
        tagDesc[TAG_FULL_NAME] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "user_fullname",
            SPConfigParser.UserKey.FULLNAME);
        
        // need to chg pwd
        tagDesc[TAG_NEED_TO_CHG_PWD] = new XmlTagDesc(
            TAG_USER,
            4,
            false,
            true,
            true,
            "need_to_chg_pwd",
            SPConfigParser.UserKey.NEED_TO_CHG_PWD);
        
        // pwd can't chg
        tagDesc[TAG_PWD_CANT_CHG] = new XmlTagDesc(
            TAG_USER,
            4,
            false,
            true,
            true,
            "pwd_cant_chg",
            SPConfigParser.UserKey.PWD_CANT_CHG);
        
        // dont expire pwd
        tagDesc[TAG_DONT_EXPIRE_PWD] = new XmlTagDesc(
            TAG_USER,
            4,
            false,
            true,
            true,
            "dont_expire_pwd",
            SPConfigParser.UserKey.DONT_EXP_PWD);
        
        // account disabled
        tagDesc[TAG_ACCOUNT_DISABLE] = new XmlTagDesc(
            TAG_USER,
            4,
            false,
            true,
            true,
            "account_disable",
            SPConfigParser.UserKey.ACCOUNT_DISABLE);
        
        // lock out
        tagDesc[TAG_LOCK_OUT] = new XmlTagDesc(
            TAG_USER,
            4,
            false,
            true,
            true,
            "lock_out",
            SPConfigParser.UserKey.LOCK_OUT);
        
        // script_path
        tagDesc[TAG_SCRIPT_PATH] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "script_path",
            SPConfigParser.UserKey.SCRIPT_PATH);
        
        // profile
        tagDesc[TAG_PROFILE] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "profile",
            SPConfigParser.UserKey.PROFILE);
        
        // home dir
        tagDesc[TAG_HOME_DIR] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "home_dir",
            SPConfigParser.UserKey.HOME_DIR);
        
        // drive letter
        tagDesc[TAG_DRIVE_LETTER] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "drive_letter",
            SPConfigParser.UserKey.DRIVER_LETTER);
        
        // pwd
        tagDesc[TAG_PWD] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "pwd",
            SPConfigParser.UserKey.PWD);
        
        // days_must_keep_pwd
        tagDesc[TAG_DAYS_MUST_KEEP_PWD] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "days_must_keep_pwd",
            SPConfigParser.UserKey.DAYS_MUST_KEEP_PWD);
        
        // days_must_chg_pwd_aft
        tagDesc[TAG_DAYS_MUST_CHG_PWD_AFT] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "days_must_chg_pwd_aft",
            SPConfigParser.UserKey.DAYS_MUST_CHG_PWD_AFT);
        
        // days_warn_before_pwd_exp
        tagDesc[TAG_DAYS_WARN_BEFORE_PWD_EXP] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "days_warn_before_pwd_exp",
            SPConfigParser.UserKey.DAYS_WARN_BEFORE_PWD_EXP);
        
        // days_exp_aft
        tagDesc[TAG_DAYS_EXP_AFT] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "days_exp_aft",
            SPConfigParser.UserKey.DAYS_EXP_AFT);
        
        // pwd_exp_date
        tagDesc[TAG_PWD_EXP_DATA] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "pwd_exp_date",
            SPConfigParser.UserKey.PWD_EXP_DATE);
        
        // pwd_last_chg
        tagDesc[TAG_PWD_LAST_CHG] = new XmlTagDesc(
            TAG_USER,
            1,
            false,
            true,
            true,
            "pwd_last_chg",
            SPConfigParser.UserKey.PWD_LAST_CHG);
        
        // group_members        
        tagDesc[TAG_GROUP_MEMBERS] = new XmlTagDesc(
                 TAG_USER,
                 2,
                 false,
                 false,
                 true,
                 SPConfigParser.UserKey.GROUP_MEMBERS,
                 SPConfigParser.UserKey.GROUP_MEMBERS);        
        // Child of TAG_GROUP_MEMBERS, with its own name and action children below it; like
        // TAG_USER, it passes true as the third argument.
        tagDesc[TAG_GROUP_MEMBER] = new XmlTagDesc(
                 TAG_GROUP_MEMBERS,
                 2,
                 true,
                 false,
                 true,
                 SPConfigParser.UserKey.GROUP_MEMBER,
                 SPConfigParser.UserKey.GROUP_MEMBER);
        // Leaf descriptors here pass 1 as the second argument and true as the fourth. Containers
        // such as TAG_GROUP_MEMBER pass 2 and false.
        tagDesc[TAG_GROUP_MEMBER_OF_NAME] = new XmlTagDesc(
                 TAG_GROUP_MEMBER,
                 1,
                 false,
                 true,
                 true,
                 SPConfigParser.UserKey.GROUP_MEMBERS_OF_NAME,
                 SPConfigParser.UserKey.GROUP_MEMBERS_OF_NAME);
        // Name and action both hang off TAG_GROUP_MEMBER, so each group_member entry can carry
        // both values.
        tagDesc[TAG_GROUP_MEMBER_OF_ACTION] = new XmlTagDesc(
                 TAG_GROUP_MEMBER,
                 1,
                 false,
                 true,
                 true,
                 SPConfigParser.UserKey.GROUP_MEMBERS_OF_ACTION,
                 SPConfigParser.UserKey.GROUP_MEMBERS_OF_ACTION);
        
        // group
        tagDesc[TAG_GROUPS] = new XmlTagDesc(
                 TAG_MODULE,
                 2,
                 false,
                 false,
                 true,
                 SPConfigParser.SPKey.GROUPS_DEFINITION,
                 SPConfigParser.SPKey.GROUPS_DEFINITION);
        // Parent of the five group fields that follow and of TAG_USER_MEMBER; like TAG_USER, it
        // passes true as the third argument.
        tagDesc[TAG_GROUP] = new XmlTagDesc(
                 TAG_GROUPS,
                 2,
                 true,
                 false,
                 true,
                 SPConfigParser.SPKey.GROUP_DEFINITION,
                 SPConfigParser.SPKey.GROUP_DEFINITION);        
        // group_os_type
        tagDesc[TAG_GROUP_OS_TYPE] = new XmlTagDesc(
                 TAG_GROUP,
                 1,
                 false,
                 true,
                 true,
                 "group_os_type",
                 SPConfigParser.GroupKey.OS_TYPE);
        
        // group_action
        tagDesc[TAG_GROUP_ACTION] = new XmlTagDesc(
                 TAG_GROUP,
                 1,
                 false,
                 true,
                 true,
                 "group_action",
                 SPConfigParser.GroupKey.ACTION);
        
        // group_name
        tagDesc[TAG_GROUP_NAME] = new XmlTagDesc(
                 TAG_GROUP,
                 1,
                 false,
                 true,
                 true,
                 "group_name",
                 SPConfigParser.GroupKey.NAME);
        
        // group_comment
        tagDesc[TAG_GROUP_COMMENT] = new XmlTagDesc(
                 TAG_GROUP,
                 1,
                 false,
                 true,
                 true,
                 "group_comment",
                 SPConfigParser.GroupKey.COMMENT);
        
        // group_id
        tagDesc[TAG_GROUP_ID] = new XmlTagDesc(
                 TAG_GROUP,
                 1,
                 false,
                 true,
                 true,
                 "group_id",
                 SPConfigParser.GroupKey.ID);
        
        // user_members        
        tagDesc[TAG_USER_MEMBER] = new XmlTagDesc(
                 TAG_GROUP,
                 2,
                 false,
                 false,
                 true,
                 SPConfigParser.GroupKey.USER_MEMBERS,
                 SPConfigParser.GroupKey.USER_MEMBERS);        
        // Unlike every other leaf, this child of TAG_USER_MEMBER passes 2 and true as its second
        // and third arguments, matching the list entries TAG_USER and TAG_GROUP_MEMBER. It keeps
        // the fourth argument true like the leaf fields.
        tagDesc[TAG_USER_MEMBER_OF_NAME] = new XmlTagDesc(
        		TAG_USER_MEMBER,
                 2,
                 true,
                 true,
                 true,
                 SPConfigParser.GroupKey.USER_MEMBERS_OF_NAME,
                 SPConfigParser.GroupKey.USER_MEMBERS_OF_NAME);
    }
}
