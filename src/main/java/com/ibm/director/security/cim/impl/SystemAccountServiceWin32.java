/*
 * Reads and changes local user accounts, groups and group memberships on a Windows managed system
 * through CIM calls on an IUsmiCimClient. Reading builds nested config text: group entries come
 * from Win32_Group in root/cimv2, user entries come from a user-info class with a user-account
 * class as fallback, and each user's groups come from the Win32_GroupUser association. Writing
 * walks the users and groups entries of a request map and turns each add, delete or modify into
 * CIM method calls. Each call's numeric return value must be zero; otherwise a
 * ServerPluginException carrying that value is thrown. Before writing, isSupportNewUserConfig and
 * isSupportNewGroupConfig probe for the new provider's account and group classes and choose which
 * set of calls is made. The shared allGroupList field is filled by setAllGroupInfo and must be
 * loaded before getAllGroupNames or the group loop reads it.
 */
package com.ibm.director.security.cim.impl;

import com.ibm.director.security.cim.services.ServerPluginException;
import com.ibm.director.security.cim.utils.CIMUtil;
import com.ibm.director.security.cim.utils.CimDataSet;
import com.ibm.director.security.cim.utils.CipherHelper;
import com.ibm.director.security.cim.utils.XMLHelper;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.client.cim.IUsmiCimClient;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger32;
import javax.wbem.WBEMException;

import org.xml.sax.SAXException;

/**
 * A Windows-based system account service implemenation.
 */
@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n" +
        "(C) Copyright Acme Systems 2010, 2011 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Acme Systems.\n\n\n")
public class SystemAccountServiceWin32 extends AbstractSystemAccountService {
	/**
	 * Returns account information on a managed system.
	 * 
	 * @param cimClient
	 *            The CIM client that represents a connection to the managed
	 *            system.
	 * 
	 * @return A map that represents account information on a managed system.
	 * 
	 * @throws ServerPluginException
	 *             An exception occurred while retrieving account information
	 *             from the managed system or while creating the account
	 *             information map.
	 */
	public Map getDeviceData(IUsmiCimClient cimClient)
			throws ServerPluginException {
		Map resultMap = null;

		// Both the CIM failure and the XML parse failure are rethrown as ServerPluginException
		// with the same code, 109, keeping only the message text, so callers cannot tell the two
		// apart by code.
		try {
			try {
				// The user and group property lists passed here come from CIMUtil's Win32 lists;
				// the inherited getConfig builds the returned map from them.
				resultMap = getConfig(cimClient, CIMUtil.getWin32UsrProp(),
						CIMUtil.getWin32GroupProp());
			} catch (WBEMException e) {
				throw new ServerPluginException(109, e.getMessage());
			}
		} catch (SAXException e) {
			throw new ServerPluginException(109, e.getMessage());
		}

		return resultMap;
	}

	/**
	 * Applies new account information to a managed system.
	 * 
	 * @param map
	 *            The map that represents new account information to apply.
	 * 
	 * @param cimClient
	 *            The CIM client that represents a connection to the managed
	 *            system.
	 * 
	 * @throws ServerPluginException
	 *             An exception occurred while applying the new account
	 *             information to the managed system.
	 */
	public void setDeviceData(Map map, IUsmiCimClient cimClient)
			throws ServerPluginException {
		try {
			// Only WBEMException is translated here, into code 106; a ServerPluginException raised
			// inside applyConfig, such as a non-zero method return code, reaches the caller with
			// its own code.
			applyConfig(cimClient, map, "Win32");
		} catch (WBEMException e) {
			throw new ServerPluginException(106, e.getMessage());
		}
	}

	/**
	 * Replaces allGroupList with one property map per Win32_Group instance. getGroupsBlock and
	 * getAllGroupNames read this field afterwards, so this call must come first on the same path
	 * or they see stale or absent data.
	 */
	protected void setAllGroupInfo(IUsmiCimClient cimClient,
			Vector propertiesName) throws WBEMException {
		allGroupList = cimUtil.getProperties(cimClient, "root/cimv2",
				"Win32_Group", propertiesName);
	}

	/**
	 * Returns the Name values of existing accounts. They come from the new provider's account
	 * class when isSupportNewUserConfig finds it, and from the old provider's user-info class
	 * otherwise. A WBEMException from either query is caught and the method returns null.
	 */
	protected Vector getExistingUsers(IUsmiCimClient cimClient) {
		Vector res = null;
		Vector propName = new Vector();
		propName.add("Name");

		try {
			if (isSupportNewUserConfig(cimClient)) {
				res = cimUtil.getProperties(cimClient, "root/ibmse",
						"IBMSD_Account", propName);
			} else {
				res = cimUtil.getProperties(cimClient, "root/ibmsd",
						"IBMPSG_UserInfo", propName);
			}
		} catch (WBEMException e) {
		}

		return res;
	}

	/**
	 * Same lookup as getExistingUsers but for groups: the new provider's group class when present,
	 * otherwise Win32_Group in root/cimv2, with null returned after a WBEMException.
	 */
	protected Vector getExistingGroups(IUsmiCimClient cimClient) {
		Vector res = null;
		Vector propName = new Vector();
		propName.add("Name");

		try {
			if (isSupportNewGroupConfig(cimClient)) {
				res = cimUtil.getProperties(cimClient, "root/ibmse",
						"IBMSD_Group", propName);
			} else {
				res = cimUtil.getProperties(cimClient, "root/cimv2", 
						"Win32_Group", propName);
			}
		} catch (WBEMException e) {
		}

		return res;
	}

	/**
	 * Builds the groups block. Each group becomes a group block holding group_os_type, group_name
	 * and, when the description is non-null, group_comment. The blocks are concatenated and
	 * wrapped once in groups, so a system with no groups yields just an empty groups wrapper.
	 */
	protected String getGroupsBlock(IUsmiCimClient cimClient,
			Vector propertiesName) throws WBEMException {
		String cfgData = "";
		// The group list is reloaded from the system on every call, which also refreshes
		// allGroupList for any later getAllGroupNames call.
		setAllGroupInfo(cimClient, propertiesName);
		Enumeration vix = allGroupList.elements();

		while (vix.hasMoreElements()) {
			String cfgOne = "";
			HashMap groupMap = (HashMap) vix.nextElement();
			String name = (String) getProperty(groupMap, "Name");
			// Name and description are passed through XMLHelper.replaceReservedChar before they
			// are placed in the config text; the user block applies the same treatment to every
			// string value it writes.
			name = XMLHelper.replaceReservedChar(name);
			String desc = (String) getProperty(groupMap, "Description");
			desc = XMLHelper.replaceReservedChar(desc);
			cfgOne = cfgOne + format_config_value("group_os_type", "Win32");
			cfgOne = cfgOne + format_config_value("group_name", name);
			if (desc != null)
				cfgOne = cfgOne + format_config_value("group_comment", desc);
			cfgData = cfgData + format_config_group("group", cfgOne);
		}

		cfgData = format_config_group("groups", cfgData);
		return cfgData;
	}

	/**
	 * Builds the users block: one user block per named account, holding its name, descriptive
	 * strings, five account flags and, when it belongs to any group, a nested group_members block.
	 * The user blocks are wrapped once in users.
	 */
	protected String getUsersBlock(IUsmiCimClient cimClient,
			Vector propertiesName) throws WBEMException {
		String cfgData = "";
		Vector vector = null;
		// The user-info class is tried first. Only if that query throws WBEMException is the
		// user-account class in the same namespace queried, and a failure there propagates to the
		// caller.
		try {
			vector = cimUtil.getProperties(cimClient, "root/ibmsd",
					"IBMPSG_UserInfo", propertiesName);
		}
		catch (WBEMException e) {
			vector = cimUtil.getProperties(cimClient, "root/ibmsd",
					"IBMPSG_UserAccount", propertiesName);
		}

		Enumeration vix = vector.elements();

		while (vix.hasMoreElements()) {
			String cfgOne = "";
			HashMap usrMap = (HashMap) vix.nextElement();
			String name = (String) getProperty(usrMap, "Name");
			name = XMLHelper.replaceReservedChar(name);
			String domain = (String) getProperty(usrMap, "Domain");

			// Entries with a null or empty name are dropped entirely, so no group lookup is made
			// for them.
			if (name == null || name.equals("")) {
				continue;
			}

			// Each flag and string read passes a default for an absent property: AccountDisable,
			// LockOut, NeedToChangePw and PwCantChange default to false, DontExpirePw defaults to
			// true, and the string properties default to an empty string.
			Boolean accountDisable = (Boolean) getProperty(usrMap,
					"AccountDisable", Boolean.FALSE);
			String comment = (String) getProperty(usrMap, "Comment", "");
			comment = XMLHelper.replaceReservedChar(comment);
			String fullName = (String) getProperty(usrMap, "FullName", "");
			fullName = XMLHelper.replaceReservedChar(fullName);
			String profile = (String) getProperty(usrMap, "Profile", "");
			profile = XMLHelper.replaceReservedChar(profile);
			String scriptPath = (String) getProperty(usrMap, "ScriptPath", "");
			scriptPath = XMLHelper.replaceReservedChar(scriptPath);
			Boolean dontExirePw = (Boolean) getProperty(usrMap, "DontExpirePw",
					Boolean.TRUE);
			Boolean lockOut = (Boolean) getProperty(usrMap, "LockOut",
					Boolean.FALSE);
			Boolean needToChangePw = (Boolean) getProperty(usrMap,
					"NeedToChangePw", Boolean.FALSE);
			Boolean pwCantChange = (Boolean) getProperty(usrMap,
					"PwCantChange", Boolean.FALSE);
			String homeDirectory = (String) getProperty(usrMap,
					"HomeDirectory", "");
			homeDirectory = XMLHelper.replaceReservedChar(homeDirectory);
			String homeDirectoryDriver = (String) getProperty(usrMap,
					"HomeDirectoryDrive", "");
			homeDirectoryDriver = XMLHelper
					.replaceReservedChar(homeDirectoryDriver);

			// Every user block starts with user_os_type Win32 and user_name, followed by the
			// optional comment and full name.
			cfgOne = cfgOne + format_config_value("user_os_type", "Win32");
			cfgOne = cfgOne + format_config_value("user_name", name);

			if (comment != null)
				cfgOne = cfgOne + format_config_value("user_comment", comment);

			if (fullName != null)
				cfgOne = cfgOne
						+ format_config_value("user_fullname", fullName);

			// The five flags are written for every kept user as true or false text, in this fixed
			// order: need_to_chg_pwd, pwd_cant_chg, dont_expire_pwd, account_disable, lock_out.
			cfgOne = cfgOne
					+ format_config_value("need_to_chg_pwd",
							needToChangePw.toString());
			cfgOne = cfgOne
					+ format_config_value("pwd_cant_chg",
							pwCantChange.toString());
			cfgOne = cfgOne
					+ format_config_value("dont_expire_pwd",
							dontExirePw.toString());
			cfgOne = cfgOne
					+ format_config_value("account_disable",
							accountDisable.toString());
			cfgOne = cfgOne + format_config_value("lock_out", lockOut.toString());

			if (scriptPath != null)
				cfgOne = cfgOne + format_config_value("script_path", scriptPath);

			if (profile != null)
				cfgOne = cfgOne + format_config_value("profile", profile);

			if (homeDirectory != null)
				cfgOne = cfgOne + format_config_value("home_dir", homeDirectory);

			if (homeDirectoryDriver != null)
				cfgOne = cfgOne
						+ format_config_value("drive_letter",
								homeDirectoryDriver);

			// Membership is looked up separately for each user, by the escaped name, through the
			// Win32_GroupUser association in root/cimv2, so the block costs one extra CIM query
			// per user.
			Vector memberVector = cimUtil.getUserGroupMember(cimClient,
					"Win32_GroupUser", "root/cimv2", name);
			String cfgGroupMembers = "";

			// A group_members block is added only when the lookup returned something, and blank
			// group names are skipped. For example, a result of [Administrators, ""] yields one
			// group_member block, while a result holding only "" yields an empty group_members
			// wrapper.
			if (!memberVector.isEmpty()) {

				Enumeration vix1 = memberVector.elements();

				while (vix1.hasMoreElements()) {
					String cfgGroupMember = "";
					String userMemberGroupName = (String) vix1.nextElement();

					if (userMemberGroupName != null
							&& !"".equals(userMemberGroupName)) {
						cfgGroupMember = cfgGroupMember
								+ format_config_value("group_name",
										userMemberGroupName);
						cfgGroupMember = format_config_group("group_member",
								cfgGroupMember);
						cfgGroupMembers = cfgGroupMembers + cfgGroupMember;
					}
				}

				cfgGroupMembers = format_config_group("group_members",
						cfgGroupMembers);
			}

			// When the user has no groups, cfgGroupMembers is still empty text, so nothing is
			// appended.
			cfgOne = cfgOne + cfgGroupMembers;
			cfgData = cfgData + format_config_group("user", cfgOne);
		}

		cfgData = format_config_group("users", cfgData);
		return cfgData;
	}

	/**
	 * Collects the Name of each map in allGroupList, in list order. The result is only as current
	 * as the last setAllGroupInfo call, which is why both membership methods call that first.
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
	 * Implementation of modifying memberships of users if using old CIM provider
	 */
	protected void applyMembers(IUsmiCimClient cimClient, Map map, String osType)
			throws ServerPluginException, WBEMException {
		// When the new provider's account class exists, the whole request is handed to
		// applyMembersWithNewProvider and none of the code below runs.
		if(isSupportNewUserConfig(cimClient)) {
			applyMembersWithNewProvider(cimClient, map, osType);
			return;
		}
		
		// The group list is reloaded first so that memberships are only changed for groups that
		// exist on the system at this moment; requests naming any other group are skipped without
		// an error.
		setAllGroupInfo(cimClient, CIMUtil.getWin32GroupProp());
		Vector<String> allGroupNames = getAllGroupNames();
		// A request map without a users entry changes no memberships.
		HashMap usrsMap = (HashMap) map.get("users");
		Vector<CimDataSet> input = null;
		Vector output = null;

		if (usrsMap == null) {
			return;
		}

		Vector usrVec = (Vector) usrsMap.get("user");
		Enumeration vix = usrVec.elements();

		while (vix.hasMoreElements()) {
			HashMap usrMap = (HashMap) vix.nextElement();

			if (usrMap == null) {
				continue;
			}

			// Parse the Request for User Add/Mod/Delete
			String name = (String) usrMap.get("UserName");
			String userAction = (String) usrMap.get("UserAction");

			// Users marked for deletion get no membership changes. Unlike applyUsers, this loop
			// does not filter entries on OpType.
			if (("delete".equals(userAction))) {
				continue;
			}

			HashMap groupMembersMap = (HashMap) usrMap.get("group_members");

			if (groupMembersMap == null) {
				continue;
			}

			Vector groupMemberVec = (Vector) groupMembersMap.get("group_member");
			Enumeration vix1 = groupMemberVec.elements();

			while (vix1.hasMoreElements()) {
				HashMap groupMemberMap = (HashMap) vix1.nextElement();

				if (groupMemberMap == null) {
					continue;
				}

				input = new Vector<CimDataSet>();
				output = new Vector();

				String groupMemberOfName = (String) groupMemberMap
						.get("group_name");
				String memberAction = (String) groupMemberMap
						.get("group_member_action");

				// Only the add and delete member actions are acted on; a missing or different
				// action leaves the membership untouched.
				if ((memberAction != null)
						&& (memberAction.equals("add") || memberAction
								.equals("delete"))) {
					String action = null;

					if (memberAction.equals("add")) {
						action = "LocalGroupAddUser";
					} else {
						action = "LocalGroupDelUser";
					}

					if (allGroupNames.contains(groupMemberOfName) == false) {
						continue;
					}

					// The member is identified by the request's UserName value alone, passed as
					// DomainAndMember together with LocalGroupName.
					CimDataSet cimDataSet = new CimDataSet("DomainAndMember",
							name, CIMUtil.stringType);
					input.addElement(cimDataSet);
					cimDataSet = new CimDataSet("LocalGroupName",
							groupMemberOfName, CIMUtil.stringType);
					input.addElement(cimDataSet);

					// The method runs on the old provider's user-account class. The result is cast
					// to UnsignedInteger32, and any non-zero value stops the whole loop with that
					// value as the error code. Memberships changed earlier in the loop stay
					// changed.
					Object outvalue = cimUtil.invokeMethod(cimClient, "root/ibmsd",
							"IBMPSG_UserAccount", action, input, output);

					UnsignedInteger32 value = (UnsignedInteger32) outvalue;
					if (value.intValue() != 0) {
						throw new ServerPluginException(value.intValue());
					}
				}
			}
		}
	}
	
	/**
	 * Implementation of modifying memberships of users with new CIM provider
	 */
	protected void applyMembersWithNewProvider(IUsmiCimClient cimClient, Map map, String osType) throws ServerPluginException, WBEMException {
		// Follows the same walk as the old path, but also returns early on a missing or empty user
		// vector and skips an empty group_members map. The calls go to the new provider's account
		// class through the invokeMethod overload with the extra true argument.
		setAllGroupInfo(cimClient, CIMUtil.getWin32GroupProp());
		Vector<String> allGroupNames = getAllGroupNames();
		HashMap usersMap = (HashMap)map.get("users");
		Vector<CimDataSet> input = null;
		Vector output = null;
		CimDataSet cimDataSet = null;
		
		if(usersMap == null) {
			return;
		}

		Vector userVec = (Vector)usersMap.get("user");
		if((userVec == null) || (userVec.isEmpty())) {
			return;
		}

		Enumeration vix = userVec.elements();
		while(vix.hasMoreElements()) {
			HashMap userMap = (HashMap)vix.nextElement();
			if(userMap == null) {
				continue;
			}
			
			String name = (String)userMap.get("UserName");
			
			String userAction = (String)userMap.get("UserAction");
			if("delete".equals(userAction)) {
				// no need do anything as when delete user, if a member
				// of some groups, the user will be removed from those groups too
				continue;
			}
			
			HashMap groupMembersMap = (HashMap)userMap.get("group_members");
			if((groupMembersMap == null) || (groupMembersMap.isEmpty())){
				continue;
			}

			Vector groupMemberVec = (Vector)groupMembersMap.get("group_member");
			Enumeration viy = groupMemberVec.elements();
			while(viy.hasMoreElements()) {
				HashMap groupMemberMap = (HashMap)viy.nextElement();
				if(groupMemberMap == null) {
					continue;
				}
				
				input = new Vector<CimDataSet>();
				output = new Vector();
				
				String groupMemberOfName = (String)groupMemberMap.get("group_name");
				// if the group doesn't exist, then don't add/delete user to/from it
				
				String memberAction = (String)groupMemberMap.get("group_member_action");
				String action = null;
				// For example, group_member_action "add" maps to LocalGroupAddUser and "delete"
				// maps to LocalGroupDelUser. A null or any other value skips the entry before the
				// group-existence check.
				if("add".equals(memberAction)) {
					action = "LocalGroupAddUser";
				} else if("delete".equals(memberAction)) {
					action = "LocalGroupDelUser";
				} else {
					continue;
				}

				if (!allGroupNames.contains(groupMemberOfName)) {
					continue;
				}
				
				cimDataSet = new CimDataSet("DomainAndMember", name, CIMUtil.stringType);
				input.addElement(cimDataSet);
				cimDataSet = new CimDataSet("LocalGroupName", groupMemberOfName, CIMUtil.stringType);
				input.addElement(cimDataSet);
				
				// Each membership change is a separate call, and the first non-zero return code
				// aborts the rest of the request.
				Object outvalue = cimUtil.invokeMethod(cimClient, "root/ibmse",
						"IBMSD_Account", action, input, output, true);
				
				UnsignedInteger32 value = (UnsignedInteger32) outvalue;
				if (value.intValue() != 0) {
					throw new ServerPluginException(value.intValue());
				}
			}
		} 
	}

	/**
	 * Implementation of modifying users if using old CIM provider
	 */
	protected void applyUsers(IUsmiCimClient cimClient, Map map, String osType)
			throws ServerPluginException, WBEMException {
		// When the new provider's account class exists, all user changes go through
		// applyUsersWithNewProvider instead.
		if(isSupportNewUserConfig(cimClient)) {
			applyUsersWithNewProvider(cimClient, map, osType);
			return;
		}
		
		HashMap usrsMap = (HashMap) map.get("users");
		Vector<CimDataSet> input = null;
		Vector output = null;

		if (usrsMap == null) {
			return;
		}

		Vector usrVec = (Vector) usrsMap.get("user");
		// Existing account names are fetched once, before the loop, so a user added earlier in the
		// same request does not appear in this list.
		Vector existingUsers = getExistingUsers(cimClient);
		Enumeration vix = usrVec.elements();

		while (vix.hasMoreElements()) {
			HashMap usrMap = (HashMap) vix.nextElement();

			if (usrMap == null) {
				continue;
			}

			// Parse the Request for User Add/Mod/Delete
			String opType = (String) usrMap.get("OpType");
			// OpType must contain osType as a substring. With osType Win32, an OpType of "Win32"
			// or "Linux,Win32" passes, while null or "Linux" skips the entry.
			if (opType == null || (opType.indexOf(osType) == -1)) {
				continue;
			}

			String action = (String) usrMap.get("UserAction");
			// A missing or blank UserAction is treated as add. Actions other than add, delete and
			// modify fall through every branch and are ignored.
			if ((action == null) || action.trim().equals("")) {
				action = "add";
			}

			if ("add".equals(action)) {
				input = new Vector<CimDataSet>();
				output = new Vector();

				String name = (String) usrMap.get("UserName");

				// check if the user exists
				if (doesUserExist(name, existingUsers)) {
					// An add for a name already in existingUsers fails with code 11006 before any
					// CIM call is made for this entry, and the remaining entries are not
					// processed.
					throw new ServerPluginException(11006);
				}

				CimDataSet cimDataSet = new CimDataSet("UserName", name, CIMUtil.stringType);
				input.addElement(cimDataSet);

				String comment = (String) usrMap.get("Comment");

				if (comment != null) {
					cimDataSet = new CimDataSet("Comment", comment,
							CIMUtil.stringType);
					input.addElement(cimDataSet);
				}

				String fullname = (String) usrMap.get("FullName");

				if (fullname != null) {
					cimDataSet = new CimDataSet("FullName", fullname,
							CIMUtil.stringType);
					input.addElement(cimDataSet);
				}

				// The four password and account flags are sent as read from the map, so an absent
				// flag is passed as a null Boolean; only LockOut is given a false default.
				Boolean needToChgPwd = (Boolean) usrMap.get("NeedToChangePw");
				cimDataSet = new CimDataSet("NeedToChangePw", needToChgPwd,
						CIMUtil.booleanType);
				input.addElement(cimDataSet);

				Boolean pwdCantChg = (Boolean) usrMap.get("PwCantChange");
				cimDataSet = new CimDataSet("PwCantChange", pwdCantChg,
						CIMUtil.booleanType);
				input.addElement(cimDataSet);

				Boolean dontExpPwd = (Boolean) usrMap.get("DontExpirePw");
				cimDataSet = new CimDataSet("DontExpirePw", dontExpPwd,
						CIMUtil.booleanType);
				input.addElement(cimDataSet);

				Boolean accountDisable = (Boolean) usrMap.get("AccountDisable");
				cimDataSet = new CimDataSet("AccountDisable", accountDisable,
						CIMUtil.booleanType);
				input.addElement(cimDataSet);

				Boolean lockOut = (Boolean) usrMap.get("LockOut");

				if (lockOut == null) {
					lockOut = Boolean.FALSE;
				}

				cimDataSet = new CimDataSet("LockOut", lockOut, CIMUtil.booleanType);
				input.addElement(cimDataSet);

				String scriptPath = (String) usrMap.get("ScriptPath");

				if (scriptPath != null) {
					cimDataSet = new CimDataSet("ScriptPath", scriptPath, CIMUtil.stringType);
					input.addElement(cimDataSet);
				}

				String profile = (String) usrMap.get("Profile");

				if (profile != null) {
					cimDataSet = new CimDataSet("Profile", profile,
							CIMUtil.stringType);
					input.addElement(cimDataSet);
				}

				String homeDir = (String) usrMap.get("HomeDir");

				if (homeDir != null) {
					cimDataSet = new CimDataSet("HomeDir", homeDir,
							CIMUtil.stringType);
					input.addElement(cimDataSet);
				}

				String driverLetter = (String) usrMap.get("DriveLetter");

				if (driverLetter != null) {
					cimDataSet = new CimDataSet("DriveLetter", driverLetter,
							CIMUtil.stringType);
					input.addElement(cimDataSet);
				}
				// The Password value is decrypted with CipherHelper. A null or empty decrypted
				// value adds no Password parameter, so the account is created without one.
				String pwd = (String) usrMap.get("Password");
				if (pwd != null) {
					String decPwd = CipherHelper.decrypt(pwd);
					if ((decPwd != null) && (!(decPwd.equals("")))) {
						cimDataSet = new CimDataSet("Password", decPwd,
								CIMUtil.stringType);
						input.addElement(cimDataSet);
					}
				}

				// All collected parameters go in one UserAdd call, and a non-zero return code
				// becomes the exception code.
				Object outvalue = cimUtil.invokeMethod(cimClient, "root/ibmsd",
						"IBMPSG_UserAccount", "UserAdd", input, output);
				
				UnsignedInteger32 value = (UnsignedInteger32) outvalue;
				if (value.intValue() != 0) {
					throw new ServerPluginException(value.intValue());
				}
			} else if ("delete".equals(action)) {
				input = new Vector<CimDataSet>();
				output = new Vector();

				// A delete sends only UserName; no existence check is made first, so the return
				// code of UserDel decides the outcome.
				String name = (String) usrMap.get("UserName");
				CimDataSet cimDataSet = new CimDataSet("UserName", name, CIMUtil.stringType);
				input.addElement(cimDataSet);

				Object outvalue = cimUtil.invokeMethod(cimClient, "root/ibmsd",
						"IBMPSG_UserAccount", "UserDel", input, output);
				
				UnsignedInteger32 value = (UnsignedInteger32) outvalue;
				if (value.intValue() != 0) {
					throw new ServerPluginException(value.intValue());
				}
			} else if ("modify".equals(action)) {
				// Modify issues one call per attribute. input always begins with UserName; each
				// optional parameter is added, sent and then removed, so the next call carries
				// only UserName plus its own value.
				input = new Vector<CimDataSet>();
				output = new Vector();

				String name = (String) usrMap.get("UserName");
				CimDataSet cimDataSet = new CimDataSet("UserName", name, CIMUtil.stringType);
				input.addElement(cimDataSet);

				String fullname = (String) usrMap.get("FullName");
				// FullName and Comment are changed only when present in the map; a null value
				// leaves the account's current value as it is.
				if (fullname != null) {
					cimDataSet = new CimDataSet("FullName", fullname, CIMUtil.stringType);
					input.addElement(cimDataSet);
					Object fullNameOut = cimUtil.invokeMethod(cimClient, "root/ibmsd",
							"IBMPSG_UserAccount", "UserSetFullName", input, output);
					UnsignedInteger32 fullNameValue = (UnsignedInteger32) fullNameOut;
					if (fullNameValue.intValue() != 0) {
						throw new ServerPluginException(fullNameValue.intValue());
					}
					input.remove(cimDataSet);
				}

				String comment = (String) usrMap.get("Comment");
				if (comment != null) {
					cimDataSet = new CimDataSet("Comment", comment, CIMUtil.stringType);
					input.addElement(cimDataSet);					
					Object commentOut = cimUtil.invokeMethod(cimClient, "root/ibmsd",
							"IBMPSG_UserAccount", "UserSetComment", input, output);
					UnsignedInteger32 commentValue = (UnsignedInteger32) commentOut;
					if (commentValue.intValue() != 0) {
						throw new ServerPluginException(commentValue.intValue());
					}
					input.remove(cimDataSet);
				}

				// The five flags are always sent together in a single UserSetAttrib call, even
				// when they are absent from the map, and LockOut again defaults to false.
				Boolean needToChgPwd = (Boolean) usrMap.get("NeedToChangePw");
				cimDataSet = new CimDataSet("NeedToChangePw", needToChgPwd, CIMUtil.booleanType);
				input.addElement(cimDataSet);

				Boolean pwdCantChg = (Boolean) usrMap.get("PwCantChange");
				cimDataSet = new CimDataSet("PwCantChange", pwdCantChg, CIMUtil.booleanType);
				input.addElement(cimDataSet);

				Boolean dontExpPwd = (Boolean) usrMap.get("DontExpirePw");
				cimDataSet = new CimDataSet("DontExpirePw", dontExpPwd, CIMUtil.booleanType);
				input.addElement(cimDataSet);

				Boolean accountDisable = (Boolean) usrMap.get("AccountDisable");
				cimDataSet = new CimDataSet("AccountDisable", accountDisable, CIMUtil.booleanType);
				input.addElement(cimDataSet);

				Boolean lockOut = (Boolean) usrMap.get("LockOut");
				if (lockOut == null) {
					lockOut = Boolean.FALSE;
				}
				cimDataSet = new CimDataSet("LockOut", lockOut, CIMUtil.booleanType);
				input.addElement(cimDataSet);

				Object attribOut = cimUtil.invokeMethod(cimClient, "root/ibmsd",
						"IBMPSG_UserAccount", "UserSetAttrib", input, output);
				UnsignedInteger32 attribValue = (UnsignedInteger32) attribOut;
				if (attribValue.intValue() != 0) {
					throw new ServerPluginException(attribValue.intValue());
				}

				// input is cleared and rebuilt with only UserName, so the flag parameters from
				// UserSetAttrib are not carried into the calls that follow.
				input.clear();
				cimDataSet = new CimDataSet("UserName", name, CIMUtil.stringType);
				input.addElement(cimDataSet);
				String profile = (String) usrMap.get("Profile");
				if (profile != null) {
					cimDataSet = new CimDataSet("Profile", profile, CIMUtil.stringType);
					input.addElement(cimDataSet);
					Object profileOut = cimUtil.invokeMethod(cimClient, "root/ibmsd",
							"IBMPSG_UserAccount", "UserSetProfile", input, output);
					UnsignedInteger32 profileValue = (UnsignedInteger32) profileOut;
					if (profileValue.intValue() != 0) {
						throw new ServerPluginException(profileValue.intValue());
					}
					input.remove(cimDataSet);
				}
								
				String scriptPath = (String) usrMap.get("ScriptPath");
				if (scriptPath != null) {
					cimDataSet = new CimDataSet("ScriptPath", scriptPath, CIMUtil.stringType);
					input.addElement(cimDataSet);
					Object scriptPathOut = cimUtil.invokeMethod(cimClient,
							"root/ibmsd",
							"IBMPSG_UserAccount",
							"UserSetScriptPath", input, output);
					UnsignedInteger32 scriptPathValue = (UnsignedInteger32) scriptPathOut;
					if (scriptPathValue.intValue() != 0) {
						throw new ServerPluginException(scriptPathValue.intValue());
					}
					input.remove(cimDataSet);
				}

				String homeDir = (String) usrMap.get("HomeDir");
				// DriveLetter is sent only together with HomeDir; a drive letter without a home
				// directory is not applied.
				if (homeDir != null) {
					cimDataSet = new CimDataSet("HomeDir", homeDir, CIMUtil.stringType);
					input.addElement(cimDataSet);
					String driverLetter = (String) usrMap.get("DriveLetter");
					if (driverLetter != null) {
						cimDataSet = new CimDataSet("DriveLetter", driverLetter, CIMUtil.stringType);
						input.addElement(cimDataSet);
					}
					Object homeDirOut = cimUtil.invokeMethod(cimClient, "root/ibmsd",
							"IBMPSG_UserAccount", "UserSetHomeDir",	input, output);
					UnsignedInteger32 homeDirValue = (UnsignedInteger32) homeDirOut;
					if (homeDirValue.intValue() != 0) {
						throw new ServerPluginException(homeDirValue.intValue());
					}
				}

				// Cleared again so that the HomeDir and DriveLetter values, which stay in input
				// after that call, are not sent with the password call.
				input.clear();
				cimDataSet = new CimDataSet("UserName", name, CIMUtil.stringType);
				input.addElement(cimDataSet);
				String pwd = (String) usrMap.get("Password");
				if (pwd != null) {
					// The same rule as for add applies: a password that decrypts to null or to an
					// empty string is not set.
					String decPwd = CipherHelper.decrypt(pwd);
					if (decPwd != null && !decPwd.equals("")) {
						cimDataSet = new CimDataSet("Password", decPwd, CIMUtil.stringType);
						input.addElement(cimDataSet);
						Object passwordOut = cimUtil
								.invokeMethod(cimClient,
										"root/ibmsd",
										"IBMPSG_UserAccount",
										"UserSetPassword", input, output);
						UnsignedInteger32 passwordValue = (UnsignedInteger32) passwordOut;
						if (passwordValue.intValue() != 0) {
							throw new ServerPluginException(passwordValue.intValue());
						}
						input.remove(cimDataSet);
					}
				}
			}
		}
	}
	
	/**
	 * Implementation of modifying users with new CIM provider
	 */
	protected void applyUsersWithNewProvider(IUsmiCimClient cimClient, Map map, String osType) throws ServerPluginException, WBEMException {
		// Sends a smaller parameter set than the old path. Add passes UserName, Comment, FullName,
		// ScriptPath, Profile, HomeDir and Password, but no flags and no drive letter. Modify
		// handles only FullName, ScriptPath, HomeDir and Password. An absent or empty users map
		// returns at once.
		HashMap usersMap = (HashMap)map.get("users");
		Vector<CimDataSet> input = null;
		Vector output = null;
		CimDataSet cimDataSet = null;
		
		if((usersMap == null) || (usersMap.isEmpty())) {
			return;
		}
		
		Vector userVec = (Vector)usersMap.get("user");
		Vector existingUsers = getExistingUsers(cimClient);
		Enumeration vix = userVec.elements();
		while(vix.hasMoreElements()) {
			HashMap userMap = (HashMap)vix.nextElement();
			if(userMap == null) {
				continue;
			}
			
			// skip users whose OpType does not include the given OS type
			String opType = (String)userMap.get("OpType");
			// For example, with osType Win32 an OpType of "Linux" or a missing OpType skips the
			// entry.
			if((opType == null) || (opType.indexOf(osType) == -1)) {
				continue;
			}
			
			String action = (String)userMap.get("UserAction");
			if((action == null) || action.trim().equals("")) {
				action = "add";
			}
			
			if("add".equals(action)) {
				input = new Vector<CimDataSet>();
				output = new Vector();
				
				// check if the user exists
				String name = (String)userMap.get("UserName");
				// As in the old path, an existing name aborts with code 11006 before the UserAdd
				// call.
				if (doesUserExist(name, existingUsers)) {
					throw new ServerPluginException(11006);
				}
				
				// User Name
				cimDataSet = new CimDataSet("UserName", name, CIMUtil.stringType);
				input.addElement(cimDataSet);

				// Comment
				String comment = (String)userMap.get("Comment");
				if(comment != null) {
					cimDataSet = new CimDataSet("Comment", comment, CIMUtil.stringType);
					input.add(cimDataSet);
				}
				
				// Full Name
				String fullname = (String)userMap.get("FullName");
				if(fullname != null) {
					cimDataSet = new CimDataSet("FullName", fullname, CIMUtil.stringType);
					input.add(cimDataSet);
				}
				
				// Script Path
				String scriptPath = (String)userMap.get("ScriptPath");
				if(scriptPath != null) {
					cimDataSet = new CimDataSet("ScriptPath", scriptPath, CIMUtil.stringType);
					input.add(cimDataSet);
				}
				
				// Profile
				String profile = (String)userMap.get("Profile");
				if(profile != null) {
					cimDataSet = new CimDataSet("Profile", profile, CIMUtil.stringType);
					input.add(cimDataSet);
				}
				
				// Home Directory
				String homeDir = (String)userMap.get("HomeDir");
				if(homeDir != null) {
					cimDataSet = new CimDataSet("HomeDir", homeDir, CIMUtil.stringType);
					input.addElement(cimDataSet);
				}
	            
	            String pwd = (String)userMap.get("Password");
	            // Here the encrypted string itself must also be non-empty before decryption is
	            // tried, in addition to the check on the decrypted value.
	            if(pwd != null && pwd.length() > 0) {
	            	String decPwd = CipherHelper.decrypt(pwd);
	            	// decryption may fail
	            	if(decPwd != null && decPwd.length() > 0) {
	            		cimDataSet = new CimDataSet("Password", decPwd, CIMUtil.stringType);
	            		input.addElement(cimDataSet);
	            	}
	            }

				// The single UserAdd call goes to the new provider's account class, and a non-zero
				// return aborts the remaining entries.
				Object outvalue = cimUtil.invokeMethod(cimClient, "root/ibmse",
						"IBMSD_Account", "UserAdd", input, output, true);
				
				UnsignedInteger32 value = (UnsignedInteger32) outvalue;
				if (value.intValue() != 0) {
					throw new ServerPluginException(value.intValue());
				}
			} else if("delete".equals(action)) {
				input = new Vector<CimDataSet>();
				output = new Vector();
				
				String name = (String)userMap.get("UserName");
				cimDataSet = new CimDataSet("UserName", name, CIMUtil.stringType);
				input.addElement(cimDataSet);
				
				// A delete sends only UserName, and its success is judged by the return code
				// alone.
				Object outvalue = cimUtil.invokeMethod(cimClient, "root/ibmse",
						"IBMSD_Account", "UserDel", input, output, true);
				
				UnsignedInteger32 value = (UnsignedInteger32) outvalue;
				if (value.intValue() != 0) {
					throw new ServerPluginException(value.intValue());
				}
			} else if("modify".equals(action)) {
				input = new Vector<CimDataSet>();
				output = new Vector();
				
				String name = (String)userMap.get("UserName");
				cimDataSet = new CimDataSet("UserName", name, CIMUtil.stringType);
				input.addElement(cimDataSet);
				
				// Full Name
				String fullname = (String)userMap.get("FullName");
				// Each attribute is its own call carrying UserName plus that one value, which is
				// removed afterwards. A failure stops processing at that attribute, and attributes
				// set earlier stay changed.
				if(fullname != null) {
					cimDataSet = new CimDataSet("FullName", fullname, CIMUtil.stringType);
					input.addElement(cimDataSet);
					
					Object outvalue = cimUtil.invokeMethod(cimClient, "root/ibmse",
							"IBMSD_Account", "UserSetFullName", input, output, true);
					UnsignedInteger32 value = (UnsignedInteger32) outvalue;
					if (value.intValue() != 0) {
						throw new ServerPluginException(value.intValue());
					}
					input.remove(cimDataSet);
				}
				
				String scriptpath = (String)userMap.get("ScriptPath");
				if(scriptpath != null) {
					cimDataSet = new CimDataSet("ScriptPath", scriptpath, CIMUtil.stringType);
					input.addElement(cimDataSet);
					Object outvalue = cimUtil.invokeMethod(cimClient, "root/ibmse", 
							"IBMSD_Account", "UserSetScriptPath", input, output, true);
					UnsignedInteger32 value = (UnsignedInteger32) outvalue;
					if (value.intValue() != 0) {
						throw new ServerPluginException(value.intValue());
					}
					input.remove(cimDataSet);
				}
				
				String homeDir = (String)userMap.get("HomeDir");
				if(homeDir != null) {
					cimDataSet = new CimDataSet("HomeDir", homeDir, CIMUtil.stringType);
					input.addElement(cimDataSet);
					Object outvalue = cimUtil.invokeMethod(cimClient, "root/ibmse",
							"IBMSD_Account", "UserSetHomeDir", input, output, true);
					UnsignedInteger32 value = (UnsignedInteger32) outvalue;
					if (value.intValue() != 0) {
						throw new ServerPluginException(value.intValue());
					}
					input.remove(cimDataSet);
				}
				
				String pwd = (String)userMap.get("Password");
				if(pwd != null && pwd.length() > 0) {
					String decPwd = CipherHelper.decrypt(pwd);
					if(decPwd != null && decPwd.length() > 0) {
						cimDataSet = new CimDataSet("Password", decPwd, CIMUtil.stringType);
						input.addElement(cimDataSet);
						Object outvalue = cimUtil.invokeMethod(cimClient, "root/ibmse",
								"IBMSD_Account", "UserSetPassword", input, output, true);
						UnsignedInteger32 value = (UnsignedInteger32) outvalue;
						if (value.intValue() != 0) {
							throw new ServerPluginException(value.intValue());
						}
						input.remove(cimDataSet);
					}
				}
			} 
		}
	}

	/**
	 * Implement adding/deleting/modifying groups if using old CIM provider
	 */
	protected void applyGroups(IUsmiCimClient cimClient, Map map, String osType)
			throws ServerPluginException, WBEMException {
		// When the new provider's group class exists, groups are handled by
		// applyGroupsWithNewProvider; otherwise they are handled by the base class.
		if(isSupportNewGroupConfig(cimClient)) {
			applyGroupsWithNewProvider(cimClient, map, osType);
			return;
		}
		
		super.applyGroups(cimClient, map, osType);
	}
	
	/**
	 * Implementation of modifying groups with new CIM provider
	 */
	protected void applyGroupsWithNewProvider(IUsmiCimClient cimClient, Map map, String osType) throws ServerPluginException, WBEMException {
		// Adds or deletes groups through the new provider's group class, one method call per group
		// entry. Each call carries GroupName and, for add only, GroupComment. A missing groups
		// entry returns without any call.
		HashMap groupsMap = (HashMap)map.get("groups");
		Vector<CimDataSet> input = null;
		Vector output = null;
		
		if(groupsMap == null) {
			return;
		}
		
		Vector groupVec = (Vector)groupsMap.get("group");
		getExistingGroups(cimClient);
		Enumeration vix = groupVec.elements();
		while(vix.hasMoreElements()) {
			HashMap groupMap = (HashMap)vix.nextElement();
			if(groupMap == null) {
				continue;
			}
			
			// Parse the Request for Group Add/Delete
			String action = (String)groupMap.get("GroupAction");
			input = new Vector<CimDataSet>();
			output = new Vector();
		    
			String groupMethodName = null;
			// A blank or missing GroupAction means add. Add maps to LocalGroupAdd and delete maps
			// to LocalGroupDel; any other value, such as "modify", skips the group.
			if((action == null) || action.trim().equals("")) {
				action = "add";
			}
			
			if("add".equals(action)) {
				groupMethodName = "LocalGroupAdd";
			}
			else if("delete".equals(action)){
				groupMethodName = "LocalGroupDel";
			} else {
				continue;
			}
				
			String groupName = (String)groupMap.get("GroupName");
			CimDataSet cimDataSet = new CimDataSet("GroupName", groupName, CIMUtil.stringType);
			input.addElement(cimDataSet);
			// no comment for deleting group
			if (!"delete".equals(action)) {
				String groupComment = (String)groupMap.get("GroupComment");
				// an empty comment is sent as a single space
				if (groupComment == null || groupComment.length() == 0) {
					groupComment = " ";
				}
				cimDataSet = new CimDataSet("GroupComment", groupComment, CIMUtil.stringType);
				input.addElement(cimDataSet);
			}

			// A non-zero return code stops the loop with that code, and groups processed earlier
			// stay changed.
			Object outvalue = cimUtil.invokeMethod(cimClient, "root/ibmse",
					"IBMSD_Group", groupMethodName, input, output, true);
			
			UnsignedInteger32 value = (UnsignedInteger32) outvalue;
			if (value.intValue() != 0) {
				throw new ServerPluginException(value.intValue());
			}
		}		
	}

	/**
	 * Check if new user configuration service exists
	 */
	private boolean isSupportNewUserConfig(IUsmiCimClient cimClient) {
		// Detects the new provider by fetching the definition of its account class. Any
		// WBEMException yields false. Each call is a CIM round trip, and it is repeated by every
		// method that chooses between the two providers.
		boolean supported = false;
		
		try {
			Object c = cimClient.getClass(new CIMObjectPath("IBMSD_Account", 
					"root/ibmse"), true, true, true, null);
			if(c != null) {
				supported = true;
			}
		} catch (WBEMException e) {
		}
		
		return supported;
	}
	
	/**
	 * Check if new group configuration service exists
	 */
	private boolean isSupportNewGroupConfig(IUsmiCimClient cimClient) {
		// Same probe for the new provider's group class; a non-null class means supported, and a
		// WBEMException means not supported.
		boolean supported = false;
		
		try {
			Object c = cimClient.getClass(new CIMObjectPath("IBMSD_Group", 
					"root/ibmse"), true, true, true, null);
			if(c != null) {
				supported = true;
			}
		} catch (WBEMException e) {
		}
		
		return supported;
	}
}
