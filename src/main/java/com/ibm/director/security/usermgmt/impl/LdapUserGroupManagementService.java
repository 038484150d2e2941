/*
 * Manages user groups in an LDAP directory through the WebSphere member-manager (WIM) service,
 * with SDO data graphs as the request and response format. Each public operation gets the shared
 * service from getService, builds a root DataObject holding an entity, optional controls and
 * identifiers, and sends it with create, update, delete, search or get. Group and user names are
 * first turned into directory unique names by the two private search helpers, which quote the
 * names through quoteLiteral. The metadata map from getUserGroupPropertiesMetaData decides which
 * group properties are written or read, and create and delete send security audit records through
 * auditUserGroupAction. WIMException and RemoteException are logged and rethrown as
 * UserManagementServiceException with a message key or the exception's class name.
 */
package com.ibm.director.security.usermgmt.impl;

import com.ibm.director.security.Activator;
import com.ibm.director.security.usermgmt.services.INewUserGroup;
import com.ibm.director.security.usermgmt.services.IUserGroupManagementService;
import com.ibm.director.security.usermgmt.services.UserAndUserGroupAttributes;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserRegistry;
import com.ibm.director.security.usermgmt.services.utils.UserManagementMetaDataConfig;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.usmi.kernel.security.UserFactory;
import com.ibm.usmi.services.auditing.AuditException;
import com.ibm.usmi.services.auditing.IAuditAction;
import com.ibm.usmi.services.auditing.IAuditCategory;
import com.ibm.usmi.services.auditing.IAuditService;
import com.ibm.usmi.services.security.IUserGroup;
import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.client.LocalServiceProvider;
import com.ibm.websphere.wim.exception.WIMException;
import com.ibm.websphere.wim.util.SDOHelper;
import com.ibm.websphere.wim.util.SDOUtils;

import commonj.sdo.DataObject;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Group management implementation whose type string is "LDAP:VMM". An instance holds one WIM
 * service, created on first use. The alias-taking overloads at the end drop the alias and call the
 * single-registry methods, so every call reaches the same directory.
 */
@Copyright
(
        "\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n"
)
public class LdapUserGroupManagementService implements IUserGroupManagementService {

    
    // Class literal that supplies the logger's package name and appears in the audit trace text.
    static final Class<LdapUserGroupManagementService> CLASS = LdapUserGroupManagementService.class;
    // Fully qualified class name, passed as the source class to the entering, exiting and logp
    // calls.
    static final String CLASS_NAME = CLASS.getName();

    // The logger is named after the package, not the class, so it shares its level with other
    // classes in that package.
    static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

    // Directory base, read once from system properties when the class loads.
    private static String LDAPBase;
    // WIM service shared by every method of this instance. getService creates it on first use, and
    // each operation stores the same object back here, so it lives as long as the instance.
    private Service localService = null;
    // Name of the login-name attribute for user searches. getUserUniqueName lowercases it to build
    // its filter, so it has to be set before any user lookup runs.
    private static String RDn;
    

    static {
	// The plain property is tried first. Each value falls back on its own to the "ldap1."-prefixed
	// key, and only when the plain key is absent. For example, if only the prefixed login-name key
	// is set, RDn takes that value while LDAPBase can still come from its plain key. Either field
	// stays null if neither of its keys exists.
	LDAPBase = System.getProperty("com.ibm.lwi.LDAPBase");
	RDn = System.getProperty("com.ibm.lwi.rolemanager.ldap.names.loginName");
	if (LDAPBase == null) {
	    LDAPBase = System.getProperty("ldap1.com.ibm.lwi.LDAPBase");
	}
	if (RDn == null) {
	    RDn = System.getProperty("ldap1.com.ibm.lwi.rolemanager.ldap.names.loginName");
	}
    }

    // Creates the group in the directory, then registers it locally and attaches the local group
    // object to it. The steps after the try run only when the directory create succeeded, because
    // both catch blocks rethrow. A failure therefore leaves the local registry untouched.
    @Override
    public void createUserGroup(INewUserGroup group) throws
	    UserManagementServiceException {

	String METHOD_NAME = "createUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{group});
	}

	// A null group is rejected before any service is touched, so no audit record is written for
	// it.
	if (group == null) {
	    throw new UserManagementServiceException("user group is null "
		    + group);
	}

	try // WIM
	{

	    // Stores the shared service back into the field. After the first call this returns the
	    // same instance.
	    localService = getService();

	    DataObject root = localService.createRootDataObject();
	    // The new group is an "entities" child of type Group in the WIM namespace. The properties
	    // below are set on it, and create sends the whole root.
	    DataObject groupObject = root.createDataObject("entities",
		    "http://www.ibm.com/websphere/wim", "Group");

	    // Add metadata enchancement
	    Map<String, UserAndUserGroupAttributes> userGroupAttrMap = getUserGroupPropertiesMetaData();
	    // Only properties described by the metadata are copied. Anything the map does not list
	    // never reaches the directory.
	    Iterator entries = userGroupAttrMap.entrySet().iterator();

	    while (entries.hasNext()) {

		Map.Entry entry = (Map.Entry) entries.next();
		String key = (String) entry.getKey();
		UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();

		LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "Key = " + key
			+ ", Value = " + attr);

		// Only attributes whose metadata type is 1 are copied. Values on the group for attributes
		// of any other type are skipped on create.
		if (attr.getMetaData().getType() == 1) {

		    // The value is cast to String, so a non-String value under a listed name throws
		    // ClassCastException, which the catch blocks do not handle. A null value is skipped
		    // and the attribute is left out of the request.
		    String value = (String) group.getProperty(
			    attr.getPropName());
		    if (value != null) {

			if (LOGGER.isLoggable(Level.FINER)) {
			    LOGGER.entering(CLASS_NAME, METHOD_NAME, "value"
				    + value);
			}

			// A multi-valued attribute gets the value appended to its list rather than set, so
			// create sends a one-element list for it.
			if (attr.getMetaData().isMultiValue()) {

			    if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME,
					METHOD_NAME, "TRUE == property.getPropName() = "
					+ attr.getPropName());
			    }

			    groupObject.getList(attr.getPropName()).add(value);

			} else {

			    if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME,
					METHOD_NAME, "FALSE == property.getPropName() = "
					+ attr.getPropName());
			    }
			    groupObject.set(attr.getPropName(), value);
			}
		    }
		}
	    } // while ends here... metadata related code ends here...

	    // The returned graph replaces root but is not read afterwards. What matters is the
	    // directory entry the call creates.
	    root = localService.create(root);
	  
	    // Audit User Group Creation
	    if (SecurityContext.getAddress() != null
		    && SecurityContext.getAddress().getHostName() != null) {
		String hostname = SecurityContext.getAddress().getHostName();
		// Audit parameters are positional: two single-space placeholders, the registry label
		// "LDAP", the group name and the client host name. The delete records use the same layout.
		String[] param = {" ", " ", "LDAP", group.getName(),
		    hostname};
		auditUserGroupAction("GROUP_CREATE_SUCCESS_RECORD", param);
	    }
	} catch (WIMException e) {
	    // The WIM cause is logged, a failure record is written under the same address condition,
	    // and the caller receives only the key USERGP_CREATION_FAILURE_LDAP.
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);

	    // Audit User Group Creation
	    if (SecurityContext.getAddress() != null
		    && SecurityContext.getAddress().getHostName() != null) {
		String hostname = SecurityContext.getAddress().getHostName();
		String[] param = {" ", " ", "LDAP", group.getName(),
		    hostname};
		auditUserGroupAction("GROUP_CREATE_FAILURE_RECORD", param);
	    }

	    throw new UserManagementServiceException(
		    "USERGP_CREATION_FAILURE_LDAP");
	} catch (RemoteException e) {

	    // Audit User Group Creation
	    if (SecurityContext.getAddress() != null
		    && SecurityContext.getAddress().getHostName() != null) {
		// On this RemoteException path the failure is audited and rethrown with the same key, but
		// it is not logged.
		String hostname = SecurityContext.getAddress().getHostName();
		String[] param = {" ", " ", "LDAP", group.getName(),
		    hostname};
		auditUserGroupAction("GROUP_CREATE_FAILURE_RECORD", param);
	    }

	    throw new UserManagementServiceException(
		    "USERGP_CREATION_FAILURE_LDAP");
	}

	// Local registration follows the directory create, with null as the second argument. The
	// auth-service lookup by the same name then supplies the object stored on the group through
	// setOldUSMSUserGroup.
	UserFactory.getInstance().createUserGroup(group.getName(), null);
	
	IUserGroup oldUSMSUserGroup = Activator.getAuthService()
		.getUserGroupByName(group.getName());

	group.setOldUSMSUserGroup(oldUSMSUserGroup);

	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}
    }

    // Wraps the single name in a one-element array, so the array form's per-group auditing and its
    // follow-up auth-service call apply unchanged.
    @Override
    public void deleteUserGroup(String userGroup) throws
	    UserManagementServiceException {

	final String METHOD = "deleteUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD);
	}
	deleteUserGroup(new String[]{userGroup});

	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD);
	}

    }

    // Deletes groups one request at a time, in array order, and audits each success. Nothing is
    // rolled back: if the third of five names fails, the first two stay deleted with their success
    // records, and the method then throws.
    @Override
    public void deleteUserGroup(String[] groups) throws
	    UserManagementServiceException {

	String METHOD_NAME = "deleteUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{groups});
	}

	// WIM
	try {

	    // try creating the service locally

	    localService = getService();

	    // The same root and entity are used for every name. Each pass creates an identifier on
	    // that entity holding the current group's unique name, then sends the root.
	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "Entity");

	    for (String group : groups) {
		// The unique name comes from a cn search in getGroupUniqueName. When no group qualifies,
		// that helper returns null and the identifier's uniqueName is set to null.
		entity.createDataObject("identifier").set("uniqueName",
			getGroupUniqueName(localService, group));
		localService.delete(root);
		
		// Audit User Group Deletion
		if (SecurityContext.getAddress() != null
			&& SecurityContext.getAddress().getHostName() != null) {
		    String hostname = SecurityContext.getAddress().getHostName();
		    String[] param = {" ", " ", "LDAP", group, hostname};
		    auditUserGroupAction("GROUP_DELETE_SUCCESS_RECORD", param);
		}
	    }
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);

	    // Audit User Group Deletion
	    if (SecurityContext.getAddress() != null
		    && SecurityContext.getAddress().getHostName() != null) {
		String hostname = SecurityContext.getAddress().getHostName();
		// Whichever name caused the failure, the failure record carries the first name in the
		// array.
		String[] param = {" ", " ", "LDAP", groups[0], hostname};
		auditUserGroupAction("GROUP_DELETE_FAILURE_RECORD", param);
	    }

	    throw new UserManagementServiceException(
		    "USERGP_DELETION_FAILURE_LDAP");
	} catch (RemoteException e) {
	    // The RemoteException path logs, audits and rethrows the same key as the WIM path.
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);

	    // Audit User Group Deletion
	    if (SecurityContext.getAddress() != null
		    && SecurityContext.getAddress().getHostName() != null) {
		String hostname = SecurityContext.getAddress().getHostName();
		String[] param = {" ", " ", "LDAP", groups[0], hostname};
		auditUserGroupAction("GROUP_DELETE_FAILURE_RECORD", param);
	    }

	    throw new UserManagementServiceException(
		    "USERGP_DELETION_FAILURE_LDAP");
	}

	// Reached only after every name was deleted. It calls the auth service's getAllUsersAndGroups
	// with true and discards the result.
	Activator.getAuthService().getAllUsersAndGroups(true);

	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}

    }

    // Writes the group's metadata-listed properties onto the existing directory entry that has the
    // group's name. Updates write no audit record, and nothing runs locally afterwards.
    @Override
    public void updateUserGroup(INewUserGroup group) throws
	    UserManagementServiceException {

	String METHOD_NAME = "updateUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{group});
	}

	// WIM
	try {

	    localService = getService();

	    DataObject root = localService.createRootDataObject();
	    // The entity is typed Group and addressed by the unique name resolved from
	    // group.getName(), so the update targets the entry with that identifier.
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "Group");
	    entity.createDataObject("identifier").set("uniqueName",
		    getGroupUniqueName(localService, group.getName()));

	    Map<String, UserAndUserGroupAttributes> userGroupAttrMap = getUserGroupPropertiesMetaData();
	    Iterator entries = userGroupAttrMap.entrySet().iterator();

	    while (entries.hasNext()) {

		Map.Entry entry = (Map.Entry) entries.next();
		String key = (String) entry.getKey();
		UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();

		LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "Key = " + key
			+ ", Value = " + attr);

		// Same filter as creation: only type-1 attributes with a non-null String value go into the
		// request, and every other attribute is absent from it.
		if (attr.getMetaData().getType() == 1) {

		    String value = (String) group.getProperty(
			    attr.getPropName());

		    if (value != null) {

			if (LOGGER.isLoggable(Level.FINER)) {
			    LOGGER.entering(CLASS_NAME, METHOD_NAME, "value"
				    + value);
			}

			if (attr.getMetaData().isMultiValue()) {

			    if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME,
					METHOD_NAME, "TRUE == property.getPropName() = "
					+ attr.getPropName());
			    }

			    // For a multi-valued attribute the value is added as a list element, not set.
			    entity.getList(attr.getPropName()).add(value);

			} else {

			    if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME,
					METHOD_NAME, "FALSE == property.getPropName() = "
					+ attr.getPropName());
			    }
			    entity.set(attr.getPropName(), value);
			}
		    }
		} // if metadata handling ends

	    }
	    // A single update call sends the identifier and all collected properties together.
	    localService.update(root);
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);

	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}
    }

    // Lists every group returned by a wildcard cn search and turns each into a NewUSMSUserGroup
    // carrying all metadata-listed properties. An empty search result gives an empty list, not
    // null.
    @Override
    public List<INewUserGroup> getAllUserGroups() throws UserManagementServiceException {

	String METHOD_NAME = "getAllUserGroups";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[0]);
	}

	Map<String, UserAndUserGroupAttributes> userGroupAttrMap = getUserGroupPropertiesMetaData();

	// The filter text is @xsi:type='Group' and cn='*', with the asterisk written directly into the
	// quoted value.
	String searchString = "@xsi:type='Group'" + " and " + "cn" + "='"
		+ "*" + "'";

	final String METHOD = "getAllUserGroups";

	List<INewUserGroup> userGroupList = new ArrayList<INewUserGroup>();
	try {

	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject searchCtrl = SDOHelper.createControlDataObject(root,
		    null, "SearchControl");

	    // Asks the search to return every property name listed in the metadata map.
	    Iterator iterator = userGroupAttrMap.entrySet().iterator();

	    while (iterator.hasNext()) {

		Map.Entry entry = (Map.Entry) iterator.next();
		UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();
		searchCtrl.getList("properties").add(attr.getPropName());
	    }

	    searchCtrl.setString("expression", searchString);

	    root = localService.search(root);
	    // Dumps the result graph through the SDO utility on every call.
	    SDOUtils.printDataGraph("All groups:", root);

	    List<Serializable> entityList = (List<Serializable>) root
		    .getList("entities");

	    // iterate on DOs.
	    // be sure to use the underlying getProperty (get/set) methods
	    // collect all the groups...
	    for (int i = 0; i < entityList.size(); i++) {

		DataObject dataObject = (DataObject) entityList.get(i);
		INewUserGroup newUserGroup = new NewUSMSUserGroup();

		Iterator itr = userGroupAttrMap.entrySet().iterator();
		while (itr.hasNext()) {

		    Map.Entry entry = (Map.Entry) itr.next();
		    String key = (String) entry.getKey();
		    UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();
		    System.out.println("Key = " + key + ", Value = " + attr);
		    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "attr.getPropName()="
			    + attr.getPropName());

		    // A single-valued attribute is read as one String and a multi-valued one as its whole
		    // list. Unlike create, no metadata-type filter applies here, so every listed attribute
		    // is read.
		    if (!attr.getMetaData().isMultiValue()) {

			if (LOGGER.isLoggable(Level.FINEST)) {
			    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "newUserGroup.setProp PROP.getName="
				    + attr.getPropName()
				    + " ----- dataObject.getString= "
				    + dataObject.getString(attr.getPropName()));
			}

			newUserGroup.setProperty(attr.getPropName(), dataObject.getString(attr.getPropName()));

		    } else {

			if (LOGGER.isLoggable(Level.FINEST)) {
			    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "newUserGroup.setProp PROP.getName="
				    + attr.getPropName()
				    + " ----- dataObject.getList= "
				    + dataObject
				    .getList(attr.getPropName()));
			}
			newUserGroup.setProperty(attr.getPropName(), dataObject.getList(attr.getPropName()));
		    }

		}
		// One NewUSMSUserGroup is added per returned entity, in the order the search returned
		// them.
		userGroupList.add(newUserGroup);
	    }

	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    // Both catch blocks in this method rethrow with the exception's class name as the message,
	    // not a USERGP_ key.
	    throw new UserManagementServiceException("WIMException");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("RemoteException");
	}

	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}
	return userGroupList;
    }

    // Delegates to the overload that takes an array of groups. That overload makes sourceGroup a
    // member of destinationGroup by adding destinationGroup to sourceGroup's groups list.
    @Override
    public void addUserGroupToUserGroup(String sourceGroup,
	    String destinationGroup) throws
	    UserManagementServiceException {

	final String METHOD = "addUserGroupToUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD);
	}
	addUserGroupToUserGroup(sourceGroup, new String[]{destinationGroup});

	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD);
	}

    }

    // Adds each source group to the destination group's members list in one update, so the
    // destination becomes their parent. Unlike the String/String[] form, no auth-service call
    // follows.
    @Override
    public void addUserGroupToUserGroup(String[] sourceGroup,
	    String destinationGroup) throws
	    UserManagementServiceException {

	String METHOD_NAME = "addUserGroupToUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{sourceGroup,
		destinationGroup});
	}

	// WIM
	try {

	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "Group");
	    entity.createDataObject("identifier").set("uniqueName",
		    getGroupUniqueName(localService, destinationGroup));

	    for (String group : sourceGroup) {
		DataObject member = SDOHelper.createDataObject(
			"http://www.ibm.com/websphere/wim", "Entity");
		member.createDataObject("identifier").setString("uniqueName",
			getGroupUniqueName(localService, group));
		entity.getList("members").add(member);
	    }
	    root = localService.update(root);
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}
    }

    // Works from the member side. groupName's own groups list receives each listed group, so
    // groupName joins all of them in one update. The auth service's getAllUsersAndGroups(true)
    // then runs inside the try.
    @Override
    public void addUserGroupToUserGroup(String groupName, String[] groups) throws
	    UserManagementServiceException {

	String METHOD_NAME = "addUserGroupToUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{groupName,
		groups});
	}

	// WIM
	try {

	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "Group");
	    entity.createDataObject("identifier").set("uniqueName",
		    getGroupUniqueName(localService, groupName));

	    for (String group : groups) {
		DataObject member = SDOHelper.createDataObject(
			"http://www.ibm.com/websphere/wim", "Entity");
		member.createDataObject("identifier").setString("uniqueName",
			getGroupUniqueName(localService, group));
		entity.getList("groups").add(member);
	    }

	    root = localService.update(root);
	    Activator.getAuthService().getAllUsersAndGroups(true);
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}
    }

    // Delegates to the form that takes a destination array. That form removes sourceGroup from
    // destinationGroup through sourceGroup's groups list.
    @Override
    public void removeUserGroupFromUserGroup(String sourceGroup,
	    String destinationGroup) throws
	    UserManagementServiceException {

	final String METHOD = "removeUserGroupFromUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD);
	}
	removeUserGroupFromUserGroup(sourceGroup, new String[]{destinationGroup});

	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD);
	}

    }

    // Mirrors the members-list add: the same Group entity and members list, plus a
    // GroupMemberControl whose modifyMode is 3. The add sends no control, so this control is the
    // only difference between the two requests.
    @Override
    public void removeUserGroupFromUserGroup(String[] sourceGroup,
	    String destinationGroup) throws
	    UserManagementServiceException {

	String METHOD_NAME = "removeUserGroupFromUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{sourceGroup,
		destinationGroup});
	}

	// WIM
	try {

	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "Group");
	    entity.createDataObject("identifier").set("uniqueName",
		    getGroupUniqueName(localService, destinationGroup));

	    for (String group : sourceGroup) {
		DataObject member = SDOHelper.createDataObject(
			"http://www.ibm.com/websphere/wim", "Entity");
		member.createDataObject("identifier").setString("uniqueName",
			getGroupUniqueName(localService, group));
		entity.getList("members").add(member);
	    }

	    DataObject grpMbrCtrl = SDOHelper.createControlDataObject(root,
		    null, "GroupMemberControl");
	    // modifyMode 3 appears on every removal request in this class and on no add request.
	    grpMbrCtrl.setInt("modifyMode", 3);

	    localService.update(root);
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}

    }

    // Member-side removal: sourceGroup is the entity, and each listed group goes into its groups
    // list. Throughout the class, edits to a groups list use GroupMembershipControl and edits to a
    // members list use GroupMemberControl, so this pairing follows that pattern.
    @Override
    public void removeUserGroupFromUserGroup(String sourceGroup,
	    String[] destinationGroup) throws
	    UserManagementServiceException {

	String METHOD_NAME = "removeUserGroupFromUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{sourceGroup,
		destinationGroup});
	}

	// WIM
	try {

	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "Group");
	    entity.createDataObject("identifier").set("uniqueName",
		    getGroupUniqueName(localService, sourceGroup));

	    for (String group : destinationGroup) {
		DataObject member = SDOHelper.createDataObject(
			"http://www.ibm.com/websphere/wim", "Entity");
		member.createDataObject("identifier").setString("uniqueName",
			getGroupUniqueName(localService, group));
		entity.getList("groups").add(member);
	    }

	    DataObject grpMbrCtrl = SDOHelper.createControlDataObject(root,
		    null, "GroupMembershipControl");
	    grpMbrCtrl.setInt("modifyMode", 3);

	    localService.update(root);

	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}
    }

    // Looks up one group by exact cn and returns it with its metadata-listed properties, the
    // matching local group object and proxyType "LDAP:VMM". Returns null when the search finds
    // nothing; when several entries match, only the first is used.
    @Override
    public INewUserGroup getUserGroup(String name) throws
	    UserManagementServiceException {

	String METHOD_NAME = "getUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{name});
	}

	// The name goes through quoteLiteral, so a name like O'Brien becomes the literal 'O''Brien'
	// and cannot end the quoted value early.
	String searchString = "@xsi:type='Group'" + " and " + "cn" + "="
		+ quoteLiteral(name);
	Map<String, UserAndUserGroupAttributes> userGroupAttrMap = getUserGroupPropertiesMetaData();
	// Created before the search so that the loop below can fill the same object this method
	// returns.
	INewUserGroup newUSMSUserGroup = new NewUSMSUserGroup();

	// WIM
	try {
	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    SDOHelper.createEntityDataObject(root, null,
		    "PersonAccount");

	    DataObject searchCtrl = SDOHelper.createControlDataObject(root,
		    null, "SearchControl");

	    Iterator iterator = userGroupAttrMap.entrySet().iterator();

	    while (iterator.hasNext()) {

		Map.Entry entry = (Map.Entry) iterator.next();
		UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();
		searchCtrl.getList("properties").add(attr.getPropName());
	    }

	    searchCtrl.setString("expression", searchString);

	    root = localService.search(root);
	    SDOUtils.printDataGraph("User:", root);

	    List<Serializable> entityList = (List<Serializable>) root
		    .getList("entities");

	    if (entityList.size() == 0 || entityList == null) {
		return null;
	    } else {

		// Only the first returned entity is read, so the search order decides which group wins
		// when the cn matches more than one.
		DataObject dataObject = (DataObject) entityList.get(0);

		Iterator itr = userGroupAttrMap.entrySet().iterator();
		while (itr.hasNext()) {

		    Map.Entry entry = (Map.Entry) itr.next();
		    String key = (String) entry.getKey();
		    UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();
		    System.out.println("Key = " + key + ", Value = " + attr);
		    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "attr.getPropName()="
			    + attr.getPropName());

		    newUSMSUserGroup.setProperty(attr.getPropName(), userGroupAttrMap.get(attr.getPropName()));

		    if (!attr.getMetaData().isMultiValue()) {

			if (LOGGER.isLoggable(Level.FINEST)) {
			    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "newusergroup.setProp PROP.getName="
				    + attr.getPropName()
				    + " ----- dataObject.getString= "
				    + dataObject.getString(attr.getPropName()));
			}

			newUSMSUserGroup.setProperty(attr.getPropName(), dataObject.getString(attr.getPropName()));

		    } else {

			if (LOGGER.isLoggable(Level.FINEST)) {
			    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "newusergroup.setProp PROP.getName="
				    + attr.getPropName()
				    + " ----- dataObject.getList= "
				    + dataObject
				    .getList(attr.getPropName()));
			}
			newUSMSUserGroup.setProperty(attr.getPropName(), dataObject.getList(attr.getPropName()));
		    }

		    // The local group lookup and the proxyType assignment sit inside the attribute loop,
		    // so they run once per attribute. Each lookup uses the name as it has been filled so
		    // far, and the last pass decides the stored local object.
		    IUserGroup usmsGroup = Activator.getAuthService()
			    .getUserGroupByName(newUSMSUserGroup.getName());

		    newUSMSUserGroup.setOldUSMSUserGroup(usmsGroup);
		    // proxyType is set to this service's type string, the same value getType returns.
		    newUSMSUserGroup.setProperty("proxyType", "LDAP:VMM");
		}

	    }
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("USERGP_GET_FAILURE_LDAP");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("USERGP_GET_FAILURE_LDAP");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME, newUSMSUserGroup);
	}
	return newUSMSUserGroup;
    }

    // Delegates to the form that takes a group array. That form adds the group to the user's
    // groups list and then calls the auth service.
    @Override
    public void addUsertoUserGroup(String user, String group) throws
	    UserManagementServiceException {

	final String METHOD = "addUserGroupToUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD);
	}

	addUsertoUserGroup(user, new String[]{group});

	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD);
	}

    }

    // Group-side add: each user name is resolved to a unique name and appended to the group's
    // members list, all in one update. A user name containing '*' resolves to null.
    @Override
    public void addUsertoUserGroup(String[] user, String group) throws
	    UserManagementServiceException {

	String METHOD_NAME = "addUsertoUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{user, group});
	}

	// WIM

	try {
	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "Group");
	    entity.createDataObject("identifier").set("uniqueName",
		    getGroupUniqueName(localService, group));

	    for (String userName : user) {
		DataObject member = SDOHelper.createDataObject(
			"http://www.ibm.com/websphere/wim", "Entity");
		member.createDataObject("identifier").setString("uniqueName",
			getUserUniqueName(localService, userName));
		entity.getList("members").add(member);
	    }

	    localService.update(root);
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}
    }

    // User-side add: the user's PersonAccount entry gets each group in its groups list, and then
    // the auth service's getAllUsersAndGroups(true) runs.
    @Override
    public void addUsertoUserGroup(String user, String[] groups) throws
	    UserManagementServiceException {

	String METHOD_NAME = "addUsertoUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{user,
		groups});
	}

	// WIM
	try {
	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "PersonAccount");
	    entity.createDataObject("identifier").set("uniqueName",
		    getUserUniqueName(localService, user));

	    for (String group : groups) {
		DataObject member = SDOHelper.createDataObject(
			"http://www.ibm.com/websphere/wim", "Entity");
		member.createDataObject("identifier").setString("uniqueName",
			getGroupUniqueName(localService, group));
		entity.getList("groups").add(member);
	    }

	    localService.update(root);
	    Activator.getAuthService().getAllUsersAndGroups(true);
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}
    }

    // Delegates to the form that takes a group array, which removes the user through the user's
    // groups list.
    @Override
    public void removeUserFromUserGroup(String user, String group) throws
	    UserManagementServiceException {

	final String METHOD = "removeUserFromUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD);
	}
	removeUserFromUserGroup(user, new String[]{group});

	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD);
	}

    }

    // Group-side removal: the users are listed in the group's members list, paired with a
    // GroupMemberControl whose modifyMode is 3.
    @Override
    public void removeUserFromUserGroup(String[] user, String group) throws
	    UserManagementServiceException {

	String METHOD_NAME = "removeUserFromUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{user, group});
	}

	// WIM
	try {
	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "Group");
	    entity.createDataObject("identifier").set("uniqueName",
		    getGroupUniqueName(localService, group));

	    for (String userName : user) {
		DataObject member = SDOHelper.createDataObject(
			"http://www.ibm.com/websphere/wim", "Entity");
		member.createDataObject("identifier").setString("uniqueName",
			getUserUniqueName(localService, userName));
		entity.getList("members").add(member);
	    }

	    DataObject grpMbrCtrl = SDOHelper.createControlDataObject(root,
		    null, "GroupMemberControl");
	    grpMbrCtrl.setInt("modifyMode", 3);

	    localService.update(root);
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}

    }

    // User-side removal: the groups are listed in the user's groups list, paired with a
    // GroupMembershipControl whose modifyMode is 3. Unlike the user-side add, no auth-service call
    // follows.
    @Override
    public void removeUserFromUserGroup(String user, String[] group) throws
	    UserManagementServiceException {

	String METHOD_NAME = "removeUserFromUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{user, group});
	}

	// WIM
	try {
	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "PersonAccount");
	    entity.createDataObject("identifier").set("uniqueName",
		    getUserUniqueName(localService, user));

	    for (String groupName : group) {
		DataObject member = SDOHelper.createDataObject(
			"http://www.ibm.com/websphere/wim", "Entity");
		member.createDataObject("identifier").setString("uniqueName",
			getGroupUniqueName(localService, groupName));
		entity.getList("groups").add(member);
	    }

	    DataObject grpMbrCtrl = SDOHelper.createControlDataObject(root,
		    null, "GroupMembershipControl");
	    grpMbrCtrl.setInt("modifyMode", 3);

	    localService.update(root);
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException(
		    "USERGP_UPDATION_FAILURE_LDAP");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}
    }

    // Returns the cn of every group listed in the user's groups list. The user entry is fetched
    // with a get on its unique name rather than with a search.
    @Override
    public List<String> getAllUserGroupsForUser(String user) throws
	    UserManagementServiceException {

	String METHOD_NAME = "getAllUserGroupsForUser";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{user});
	}

	List<String> userGroupList = new ArrayList<String>();
	// WIM
	try {

	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "PersonAccount");
	    entity.createDataObject("identifier").setString("uniqueName",
		    getUserUniqueName(localService, user));

	    // The GroupMembershipControl asks the get to return the user's groups with their cn
	    // property.
	    DataObject grpMbrshipCtrl = SDOHelper.createControlDataObject(root,
		    null, "GroupMembershipControl");
	    grpMbrshipCtrl.getList("properties").add("cn");
	    root = localService.get(root);
	    SDOUtils.printDataGraph("All groups:", root);

	    List<Serializable> entityList = (List<Serializable>) root
		    .getList("entities");

	    // Reads the first returned entity, which is the user the request addressed.
	    DataObject entityObject = (DataObject) entityList.get(0);
	    List<Serializable> list = (List<Serializable>) entityObject
		    .getList("groups");

	    for (int i = 0; i < list.size(); i++) {
		DataObject dataObject = (DataObject) list.get(i);
		// A group entry without a cn adds null to the result.
		userGroupList.add(dataObject.getString("cn"));
	    }
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("WIMException");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("RemoteException");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME, userGroupList);
	}
	return userGroupList;
    }

    // Although the result is a list of groups, the method reads the given group's members list and
    // keeps only entries of type Group. The result is the cn of each group inside the given one.
    @Override
    public List<String> getAllUserGroupsForUserGroup(String group) throws
	    UserManagementServiceException {

	String METHOD_NAME = "getAllUserGroupsForUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{group});
	}

	List<String> userGroupList = new ArrayList<String>();
	// WIM
	try {
	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "Group");
	    entity.createDataObject("identifier").set("uniqueName",
		    getGroupUniqueName(localService, group));

	    // The PropertyControl requests cn for the group itself. The GroupMemberControl below
	    // requests cn for its members.
	    DataObject propCtrl = SDOHelper.createControlDataObject(root, null,
		    "PropertyControl");
	    propCtrl.getList("properties").add("cn");

	    DataObject grpMbrCtrl = SDOHelper.createControlDataObject(root,
		    null, "GroupMemberControl");
	    grpMbrCtrl.getList("properties").add("cn");

	    root = localService.get(root);
	    SDOUtils.printDataGraph("All users and groups:", root);

	    List<Serializable> entityList = (List<Serializable>) root
		    .getList("entities");

	    DataObject dataObject = (DataObject) entityList.get(0);
	    List<Serializable> list = (List<Serializable>) dataObject
		    .getList("members");

	    for (int i = 0; i < list.size(); i++) {
		DataObject entityObject = (DataObject) list.get(i);
		String entityType = entityObject.getType().getName();

		// A member's type is compared by its SDO type name. PersonAccount members are skipped
		// here; getAllUsersForUserGroup is the method that reads them.
		if ("Group".equals(entityType)) {
		    userGroupList.add(entityObject.getString("cn"));
		}
	    }
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("WIMException");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("RemoteException");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME, userGroupList);
	}
	return userGroupList;
    }

    // Returns the uid of every member entity of the given group whose type is PersonAccount.
    @Override
    public List<String> getAllUsersForUserGroup(String group) throws
	    UserManagementServiceException {

	String METHOD_NAME = "getAllUsersForUserGroup";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{group});
	}
	List<String> newUSMSUserList = new ArrayList<String>();
	// WIM
	try {
	    localService = getService();

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject entity = SDOHelper.createEntityDataObject(root, null,
		    "Group");
	    entity.createDataObject("identifier").set("uniqueName",
		    getGroupUniqueName(localService, group));

	    DataObject propCtrl = SDOHelper.createControlDataObject(root, null,
		    "PropertyControl");
	    propCtrl.getList("properties").add("cn");

	    DataObject grpMbrCtrl = SDOHelper.createControlDataObject(root,
		    null, "GroupMemberControl");
	    grpMbrCtrl.getList("properties").add("uid");
	    // The member control sets level to 1 and requests uid as the member property.
	    grpMbrCtrl.setInt("level", 1);

	    root = localService.get(root);
	    SDOUtils.printDataGraph("All users and groups:", root);

	    List<Serializable> tempList = (List<Serializable>) root
		    .getList("entities");
	    DataObject entityObject = (DataObject) tempList.get(0);
	    List<Serializable> list = (List<Serializable>) entityObject
		    .getList("members");

	    for (int i = 0; i < list.size(); i++) {
		DataObject entityList = (DataObject) list.get(i);
		String entityType = entityList.getType().getName();
		// Group members are skipped, and a PersonAccount without a uid adds null.
		if ("PersonAccount".equals(entityType)) {
		    newUSMSUserList.add(entityList.getString("uid"));
		}
	    }
	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("WIMException");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("RemoteException");
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME, newUSMSUserList);
	}
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME, newUSMSUserList);
	}
	return newUSMSUserList;
    }

    // Resolves a group cn to its directory unique name by searching Group entries whose cn equals
    // the quoted name. It returns the first non-null unique name among hits that either match the
    // input ignoring case or have no cn, and null if no hit qualifies. Service failures become
    // USER_GET_FAILURE_LDAP.
    private static String getGroupUniqueName(Service service, String group) throws
	    UserManagementServiceException {

	String METHOD_NAME = "getGroupUniqueName";

	try {

	    DataObject root = SDOHelper.createRootDataObject();

	    DataObject searchCtrl = SDOHelper.createControlDataObject(root,
		    null, "SearchControl");
	    searchCtrl.getList("properties").add("uid");
	    searchCtrl.getList("properties").add("cn");
	    String expr = "@xsi:type='Group'" + " and " + "cn" + "="
		    + quoteLiteral(group);
	    searchCtrl.setString("expression", expr);
	    root = service.search(root);

	    String uniqueName = null;

	    List searchResults = root.getList("entities");
	    for (int i = 0; i < searchResults.size(); i++) {
		DataObject ent = (DataObject) searchResults.get(i);
		String cn = ent.getString("cn");
		// Drops hits whose cn differs from the requested name ignoring case. For example, a
		// request for "Ad*" keeps only an entry whose cn is "Ad*" itself and drops "Admins". A hit
		// with no cn is kept.
		if (cn != null && !cn.equalsIgnoreCase(group)) {
		    continue;
		}
		// A hit with no identifier or a null unique name is passed over, and later hits are tried.
		DataObject id = ent.getDataObject("identifier");
		if (id != null) {
		    uniqueName = id.getString("uniqueName");
		    if (uniqueName != null) {
			return uniqueName;
		    }
		}
	    }
	    return null;

	} catch (WIMException e) {

	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
	}
    }

    // Resolves a login name to a PersonAccount unique name by searching on the attribute named by
    // RDn, in lower case. A name containing '*' returns null at once, so a wildcard cannot select
    // a user. The first hit with a non-null unique name wins, with no cn recheck as in the group
    // form.
    private static String getUserUniqueName(Service service, String user) throws
	    UserManagementServiceException {

	final String METHOD_NAME = "getUserUniqueName";

	// A null user passes this check and is searched as the literal 'null' through quoteLiteral.
	if (user != null && user.indexOf('*') >= 0) {
	    return null;
	}
	try {

	    DataObject root = SDOHelper.createRootDataObject();
	    DataObject searchCtrl = SDOHelper.createControlDataObject(root,
		    null, "SearchControl");

	    searchCtrl.getList("properties").add("uid");
	    searchCtrl.getList("properties").add("cn");

	    // RDn comes from the static block. If neither of its system properties was set it is null,
	    // and toLowerCase throws NullPointerException, which the catch blocks do not handle.
	    String expr = "@xsi:type='PersonAccount'" + " and " + RDn.toLowerCase() + "="
		    + quoteLiteral(user);
	    searchCtrl.setString("expression", expr);
	    root = service.search(root);

	    String uniqueName = null;

	    List searchResults = root.getList("entities");
	    for (int i = 0; i < searchResults.size(); i++) {
		DataObject ent = (DataObject) searchResults.get(i);
		DataObject id = ent.getDataObject("identifier");
		if (id != null) {
		    uniqueName = id.getString("uniqueName");
		    if (uniqueName != null) {
			return uniqueName;
		    }
		}
	    }
	    return null;

	} catch (WIMException e) {
	    String abort = "WIMException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
	} catch (RemoteException e) {
	    String abort = "RemoteException";
	    LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
	    throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
	}
    }

    // Wraps the value in single quotes and doubles each quote inside it, so it's becomes 'it''s'.
    // A null value becomes 'null' through String.valueOf.
    private static String quoteLiteral(String value) {
	return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    // Creates the local WIM service on the first call and returns the stored one after that. If
    // creation throws WIMException, the caller gets UserManagementServiceException with message
    // "WIMException", the field stays null, and the next call tries again.
    public Service getService() throws
	    UserManagementServiceException {
	if (localService == null) {
	    try {
		localService = new LocalServiceProvider(null);

	    } catch (WIMException e) {
		throw new UserManagementServiceException("WIMException");
	    }

	}
	return localService;
    }

    // Names this implementation. getUserGroup puts the same string into proxyType.
    @Override
    public String getType() {
	return "LDAP:VMM";
    }

    // Reads the group attribute map from the metadata config's "LDAP:inetOrgPerson" registry, a
    // different key from getType's "LDAP:VMM". Create, update and every read in this class use
    // this map, so changing that registry's attribute entries changes which properties those
    // operations touch.
    @Override
    public Map<String, UserAndUserGroupAttributes> getUserGroupPropertiesMetaData() throws
	    UserManagementServiceException {

	final String METHOD = "getUserGroupPropertiesMetaData";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD, new Object[0]);
	}

	UserManagementMetaDataConfig config = UserManagementMetaDataConfig.getInstance();
	UserRegistry registry = config.getUserRegistryByType("LDAP:inetOrgPerson");
	Map<String, UserAndUserGroupAttributes> userGroupMap = registry.getUserGroupAttrsMap();
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(CLASS_NAME, METHOD, userGroupMap.size());
	}
	return userGroupMap;
    }

    // Each alias overload from here to the end calls the matching method without the alias, so its
    // behaviour, auditing and errors are the same as the plain form.
    @Override
    public void addUsertoUserGroup(String user, String group, String alias) throws UserManagementServiceException {
	// Ignoring the alias parameter
	addUsertoUserGroup(user, group);
    }

    @Override
    public void addUsertoUserGroup(String user, String[] group, String alias) throws UserManagementServiceException {
	// Ignoring the alias parameter
	addUsertoUserGroup(user, group);
    }

    // Goes through the single-name delete, so auditing and the follow-up auth-service call happen
    // just as in the plain form.
    @Override
    public void deleteUserGroup(String userGroup, String alias) throws UserManagementServiceException {
	// Ignoring the alias parameter
	deleteUserGroup(userGroup);
    }

    @Override
    public void deleteUserGroup(String[] userGroup, String alias) throws UserManagementServiceException {
	// Ignoring the alias parameter
	deleteUserGroup(userGroup);
    }

    // Returns the same wildcard listing whatever alias is given.
    @Override
    public List<INewUserGroup> getAllUserGroups(String alias) throws UserManagementServiceException {
	// Ignoring the alias parameter
	return getAllUserGroups();
    }

    @Override
    public List<String> getAllUserGroupsForUser(String user, String alias) throws UserManagementServiceException {
	// Ignoring the alias parameter
	return getAllUserGroupsForUser(user);
    }

    @Override
    public List<String> getAllUsersForUserGroup(String group, String alias) throws UserManagementServiceException {
	// Ignoring the alias parameter
	return getAllUsersForUserGroup(group);
    }

    @Override
    public INewUserGroup getUserGroup(String name, String alias) throws UserManagementServiceException {
	// Ignoring the alias parameter
	return getUserGroup(name);
    }

    @Override
    public Map<String, UserAndUserGroupAttributes> getUserGroupPropertiesMetaData(String alias) throws UserManagementServiceException {
	// Ignoring the alias parameter
	return getUserGroupPropertiesMetaData();
    }

    @Override
    public void removeUserFromUserGroup(String user, String group, String alias) throws UserManagementServiceException {
	// Ignoring the alias parameter
	removeUserFromUserGroup(user, group);
    }

    @Override
    public void removeUserFromUserGroup(String[] user, String group, String alias) throws UserManagementServiceException {
	// Ignoring the alias parameter
	removeUserFromUserGroup(user, group);
    }

    @Override
    public void removeUserFromUserGroup(String user, String[] group, String alias) throws UserManagementServiceException {
	// Ignoring the alias parameter
	removeUserFromUserGroup(user, group);
    }

    // helper method for auditing of all user group actions
    private void auditUserGroupAction(String actionName, String[] auditparams) {
	// Sends one Security-category audit record named by actionName, with the positional
	// parameters. Nothing is sent when no audit service is available or there is no current
	// security context. An AuditException is only logged, so auditing never changes whether the
	// calling operation succeeds.
	final String methodName = "auditUserGroupAction";

	if (LOGGER.isLoggable(Level.FINEST)) {
	    LOGGER.finest("In " + CLASS + "." + methodName + " 1 :");
	}

	try {
	    IAuditService auditService = Activator.getAuditService();
	    if (auditService != null && SecurityContext.getCurrent() != null) {
		// The category and the action are both looked up under "Security". actionName is one of
		// the GROUP_ record names passed by the create and delete paths.
		IAuditCategory auditCategory = auditService.getAuditCategory("Security");
		IAuditAction auditAction = auditService.getAuditAction("Security", actionName);
		auditService.audit(auditCategory, auditAction, auditparams);
	    }
	} catch (AuditException exception) {
	    String abort = "AuditException Unable to send message to audit: ";
	    LOGGER.finest(exception.toString());
	    LOGGER.logp(Level.SEVERE, methodName, abort, exception.toString());
	}
    }
    
}
