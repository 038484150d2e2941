/*
 * Manages user accounts held in a directory reached through a WIM Service. It creates, updates,
 * deletes, searches and reads users, and it checks, changes and resets their passwords. The
 * attribute names it sends and reads come from the user-properties metadata of the
 * "LDAP:inetOrgPerson" registry, so every create, update and search walks that map. Most
 * operations get the cached Service from getService, build an SDO root holding a PersonAccount
 * entity or a SearchControl, and pass it to create, update, delete or search. Searches match the
 * login-name attribute read from system properties at class load. Creation, deletion and password
 * changes are reported through auditUserAction, and several paths then refresh the auth service's
 * user and group data.
 */
package com.ibm.director.security.usermgmt.impl;

import com.ibm.director.security.Activator;
import com.ibm.director.security.config.impl.PasswordGenService;
import com.ibm.director.security.config.impl.PasswordPolicyService;
import com.ibm.director.security.usermgmt.services.INewUser;
import com.ibm.director.security.usermgmt.services.IUserGroupManagementService;
import com.ibm.director.security.usermgmt.services.IUserManagementService;
import com.ibm.director.security.usermgmt.services.UserAndUserGroupAttributes;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.director.security.usermgmt.services.UserRegistry;
import com.ibm.director.security.usermgmt.services.utils.UserManagementMetaDataConfig;
import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.usmi.kernel.security.UserFactory;
import com.ibm.usmi.services.auditing.AuditException;
import com.ibm.usmi.services.auditing.IAuditAction;
import com.ibm.usmi.services.auditing.IAuditCategory;
import com.ibm.usmi.services.auditing.IAuditService;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.IUser;
import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.client.LocalServiceProvider;
import com.ibm.websphere.wim.exception.EntityAlreadyExistsException;
import com.ibm.websphere.wim.exception.WIMException;
import com.ibm.websphere.wim.exception.WIMSystemException;
import com.ibm.websphere.wim.util.PasswordUtil;
import com.ibm.websphere.wim.util.SDOHelper;

import commonj.sdo.DataObject;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves the "LDAP:VMM" type. lockUser and unLockUser do nothing, and isUserLocked always returns
 * false, so lock state is not kept for these users.
 */
public class LdapUserManagementService implements IUserManagementService {
	
	private static final Class<LdapUserManagementService> CLASS = LdapUserManagementService.class;
	private static final String CLASS_NAME = CLASS.getName();
	private static final String LOGGER_NAME = "com.ibm.director.security.usermgmt.impl";
	private static final Logger LOGGER = Logger.getLogger(LOGGER_NAME);
	/**
	 * Cached directory Service. getService creates it on first use, and most operations assign it
	 * again before they call the service.
	 */
	private Service localService;
	private static String LDAPBase = System.getProperty("com.ibm.lwi.LDAPBase");
	private static String RDn = System.getProperty("com.ibm.lwi.rolemanager.ldap.names.loginName");
	
	static{
		// The unprefixed property wins. The "ldap1."-prefixed key is read only when the unprefixed
		// one is absent. If neither is set, the field stays null.
		if(LDAPBase == null){
			LDAPBase = System.getProperty("ldap1.com.ibm.lwi.LDAPBase");
		}
		
		if(RDn == null){
			RDn = System.getProperty("ldap1.com.ibm.lwi.rolemanager.ldap.names.loginName");
		}
	}
	
	/**
	 * Only logs entry. The Service is not created here but later, by getService.
	 */
	public LdapUserManagementService() {
		final String METHOD_NAME = "LdapUserManagementService";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { });
		}
	}
	
	/**
	 * Creates the Service only while the field is null and returns the cached instance after that.
	 * A WIMException during construction surfaces as a UserManagementServiceException with the
	 * message "WIMException", and the original cause is not attached.
	 */
	public Service getService() throws UserManagementServiceException
	{
		final String METHOD_NAME = "getService";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { });
		}
	
		if(localService == null)
		{
			try {
				localService = new LocalServiceProvider(null);
			} catch (WIMException e) {
				throw new UserManagementServiceException("WIMException");
			}
		}
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, localService);
		}
		return localService;
	}
	
	/**
	 * The alias is ignored, so every alias gets the same metadata map.
	 */
	@Override
	public Map<String, UserAndUserGroupAttributes> getUserPropertiesMetaData(
			String alias) throws UserManagementServiceException {
		return getUserPropertiesMetaData();
	}

	/**
	 * Checks the password against policy, builds a PersonAccount from the new user's properties
	 * and writes it to the directory. It then adds the user to groups, audits success and, outside
	 * the try, creates the local IUser with default roles. That last step runs only if the
	 * directory write and group assignment threw nothing.
	 */
	@Override
	public void createUser(INewUser newUSMSUser, char[] password)
			throws UserManagementServiceException {
		final String METHOD_NAME = "createUser";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { newUSMSUser });
		}
		IUser oldUSMSUser;
		try {
			// The policy check comes before any directory access, so a rejected password leaves no
			// entity behind. The exception it throws is not one of the caught types, so it
			// propagates without an audit record.
			boolean validPerPolicy =  PasswordPolicyService.getInstance().isPasswordValid(password);
			if(!validPerPolicy)
				throw new UserManagementServiceException("PASSWD_NOT_PER_POLICY");
			
			localService = getService();
			DataObject root = localService.createRootDataObject();
			// The new person is a child of the root's "entities" list, typed PersonAccount in the
			// WIM namespace, so one create call writes it.
			final DataObject person = root.createDataObject("entities",
					"http://www.ibm.com/websphere/wim", "PersonAccount");
			final Map<String, UserAndUserGroupAttributes> userAttrMap = getUserPropertiesMetaData();
			
			Iterator entries = userAttrMap.entrySet().iterator();    
			while (entries.hasNext()) 
			{
				Map.Entry entry = (Map.Entry) entries.next();
				String key = (String) entry.getKey();
				UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();    
				LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "Key = " + key + ", Value = " + attr);
				// Only attributes whose metadata type equals 1 are copied, and each value is cast
				// to String. A property held as another type would throw ClassCastException. Null
				// values are skipped, so those attributes are left out of the entity.
				if(attr.getMetaData().getType() == 1)
				{
					String value = (String) newUSMSUser.getProperty(attr.getPropName());
					if(value != null)
					{
						if (LOGGER.isLoggable(Level.FINER)) {
							LOGGER.entering(CLASS_NAME, METHOD_NAME, "value"+value);
						}
						if (attr.getMetaData().isMultiValue()) 
						{
							if (LOGGER.isLoggable(Level.FINEST)){
								LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "TRUE == property.getPropName() = " + attr.getPropName());
							}
							// A multi-valued attribute gets the single string appended as one list
							// element, not split.
							person.getList(attr.getPropName()).add(value);
						}
						else 
						{
							if (LOGGER.isLoggable(Level.FINEST)) {
								LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "FALSE == property.getPropName() = " + attr.getPropName());
							}
							person.set(attr.getPropName(), value);
						}
					}
				}
			}
				
			// This runs after the attribute loop, so any "password" value the loop copied is
			// replaced by this byte-array form of the supplied password.
			person.set("password", PasswordUtil.getByteArrayPassword(String.valueOf(password)));
	
			//write to LDAP
			root = localService.create(root);
			
			//	adding the user to its groups; the appliance's default group smuser is skipped where the registry lacks it
			String[] groupNames = (String[]) newUSMSUser.getProperty("SET_SINGLE_AUTHORIZE_GROUP_NAMES");
			// Group membership is handled by the group service registered as "Ldap", using the
			// user's name.
			IUserGroupManagementService groupService = UserManagementServiceRegistry.getInstance().getUserGroupManagementService("Ldap");
			// A null group array skips the loop. A group is added only when the authorization
			// service returns info for it. For example, with groups {"a","b"} where only "a" is
			// known, only "a" is added.
			for (int i = 0; groupNames != null && i < groupNames.length; i++) {
				if (Activator.getLWIAuthorizationService().getGroupInfo(groupNames[i]) != null) {
					groupService.addUsertoUserGroup(newUSMSUser.getName(), groupNames[i]);
				}
			}
			
			// Audits only when the request address and its host name are both present. The
			// parameters are a blank type, a blank message, "LDAP", the user name and the host
			// name.
			if ((SecurityContext.getAddress() != null) &&  (SecurityContext.getAddress().getHostName() != null))
			{
				String hostname = SecurityContext.getAddress().getHostName();
				char atype = ' ';
				String amsg = " ";
				String domainType = "LDAP";
				String appName = newUSMSUser.getName();
				String message = hostname;
				String[] param = {atype+"", amsg, domainType, appName, message};
	        	auditUserAction("USER_CREATE_SUCCESS_RECORD", param);
			}
		} 
		catch (EntityAlreadyExistsException e) {
            // Duplicate user names land here. The failure is logged at SEVERE, audited as a create
            // failure and rethrown with the same key as the other failures, so callers cannot tell
            // a duplicate apart by the message.
            final String abort = "RemoteException";
            LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
            
            if ((SecurityContext.getAddress() != null) &&  (SecurityContext.getAddress().getHostName() != null))
    		{
    			String hostname = SecurityContext.getAddress().getHostName();
    			char atype = ' ';
    			String amsg = " ";
    			String domainType = "LDAP";
    			String appName = newUSMSUser.getName();
    			String message = hostname;
    			String[] param = {atype+"", amsg, domainType,appName, message};
    			auditUserAction("USER_CREATE_FAILURE_RECORD", param);
    		}
            throw new UserManagementServiceException("USER_CREATION_FAILURE_LDAP");          
		} 
		catch (WIMSystemException e) {
            // This specific WIM exception is caught before the general WIMException clause below,
            // which would otherwise absorb it.
            final String abort = "WIMSystemException";
            LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
            if ((SecurityContext.getAddress() != null) &&  (SecurityContext.getAddress().getHostName() != null))
    		{
    			String hostname = SecurityContext.getAddress().getHostName();
    			char atype = ' ';
    			String amsg = " ";
    			String domainType = "LDAP";
    			String appName = newUSMSUser.getName();
    			String message = hostname;
    			String[] param = {atype+"", amsg, domainType,appName, message};
    			auditUserAction("USER_DELETION_FAILURE_LDAP", param);
    		}
            throw new UserManagementServiceException("USER_CREATION_FAILURE_LDAP");
		} 
		catch (WIMException e) {
            final String abort = "WIMException";
            LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
            if ((SecurityContext.getAddress() != null) &&  (SecurityContext.getAddress().getHostName() != null))
    		{
    			String hostname = SecurityContext.getAddress().getHostName();
    			char atype = ' ';
    			String amsg = " ";
    			String domainType = "LDAP";
    			String appName = newUSMSUser.getName();
    			String message = hostname;
    			String[] param = {atype+"", amsg, domainType,appName, message};
    			auditUserAction("USER_CREATE_FAILURE_RECORD", param);
    		}
            throw new UserManagementServiceException("USER_CREATION_FAILURE_LDAP");
		}
		catch (RemoteException e) {
            final String abort = "RemoteException";
            LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
            if ((SecurityContext.getAddress() != null) &&  (SecurityContext.getAddress().getHostName() != null))
    		{
    			String hostname = SecurityContext.getAddress().getHostName();
    			char atype = ' ';
    			String amsg = " ";
    			String domainType = "LDAP";
    			String appName = newUSMSUser.getName();
    			String message = hostname;
    			String[] param = {atype+"", amsg, domainType,appName, message};
    			auditUserAction("USER_CREATE_FAILURE_RECORD", param);
    		}
            throw new UserManagementServiceException("USER_CREATION_FAILURE_LDAP");
		}
		
		// Runs only after the directory write succeeded. The local user is created from the name
		// alone, linked back into newUSMSUser, and given every default role. A null result is only
		// logged.
		oldUSMSUser = UserFactory.getInstance().createUser(newUSMSUser.getName(), null, null, null, null, null, null, null, null);
		if (oldUSMSUser != null){
			if (LOGGER.isLoggable(Level.FINE)){
		    	LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "oldUSMSUser.getName()"+oldUSMSUser.getName());
			}
			newUSMSUser.setOldUSMSUser(oldUSMSUser);
			//Assign default roles to this user
			IRole[] defaultRoles = Activator.getAuthService().getAllDefaultRoles();
			for(int i=0; i < defaultRoles.length ; i++){
				oldUSMSUser.addRole(defaultRoles[i]);
			}
		}
		else {
			if (LOGGER.isLoggable(Level.FINE)){
		    	LOGGER.fine("oldUSMSUser is null");
			}
		}
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		}
		
	}

	/**
	 * For each name, looks up its uniqueName, sets it as the identifier of the one shared Entity
	 * and calls delete, then audits that user. The first failure stops the loop, so users already
	 * deleted stay deleted, and the failure audit carries users[0] as the name. An empty array
	 * deletes nothing but still refreshes the cached users.
	 */
	@Override
	public void deleteUser(String[] users) throws UserManagementServiceException {
		final String METHOD_NAME = "deleteUser";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { users });
		}
		
		try {
			localService = getService();
			DataObject root = SDOHelper.createRootDataObject();
			DataObject entity = SDOHelper.createEntityDataObject(root, null, "Entity");
			for(String user : users){
				// A fresh identifier child is created on the same entity for each user, and that
				// identifier is what delete receives.
				entity.createDataObject("identifier").set("uniqueName", getUserUniqueName(localService, user));
				localService.delete(root);
					
				if ((SecurityContext.getAddress() != null) &&  (SecurityContext.getAddress().getHostName() != null))
				{
					String hostname = SecurityContext.getAddress().getHostName();
					char atype = ' ';
					String amsg = " ";
					String domainType = "LDAP";
					String appName = user;
					String message = hostname;
					String[] param = {atype+"", amsg, domainType,appName, message};
					auditUserAction("USER_DELETE_SUCCESS_RECORD", param);
				}
			}
		}
		catch (WIMSystemException e) {
			final String abort = "WIMSystemException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			if ((SecurityContext.getAddress() != null) &&  (SecurityContext.getAddress().getHostName() != null))
			{
				String hostname = SecurityContext.getAddress().getHostName();
				char atype = ' ';
				String amsg = " ";
				String domainType = "LDAP";
				String appName = users[0];
				String message = hostname;
				String[] param = {atype+"", amsg, domainType,appName, message};
				auditUserAction("USER_DELETION_FAILURE_LDAP", param);
			}
			throw new UserManagementServiceException("USER_DELETION_FAILURE_LDAP");
		} 
		catch (WIMException e) {
			final String abort = "WIMException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			if ((SecurityContext.getAddress() != null) &&  (SecurityContext.getAddress().getHostName() != null))
			{
				String hostname = SecurityContext.getAddress().getHostName();
				char atype = ' ';
				String amsg = " ";
				String domainType = "LDAP";
				String appName = users[0];
				String message = hostname;
				String[] param = {atype+"", amsg, domainType,appName, message};
				auditUserAction("USER_DELETE_FAILURE_RECORD", param);
			}
			throw new UserManagementServiceException("USER_DELETION_FAILURE_LDAP");
		} catch (RemoteException e) {
			final String abort = "RemoteException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			if ((SecurityContext.getAddress() != null) &&  (SecurityContext.getAddress().getHostName() != null))
			{
				String hostname = SecurityContext.getAddress().getHostName();
				char atype = ' ';
				String amsg = " ";
				String domainType = "LDAP";
				String appName = users[0];
				String message = hostname;
				String[] param = {atype+"", amsg, domainType,appName, message};
				auditUserAction("USER_DELETE_FAILURE_RECORD", param);
			}
			throw new UserManagementServiceException("USER_DELETION_FAILURE_LDAP");
		}

		// The refresh runs only when every deletion succeeded, because each catch clause throws
		// before reaching it.
		Activator.getAuthService().getAllUsersAndGroups(true);

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Searches every PersonAccount that has any login-name value, asking for every metadata
	 * attribute, and turns each entity into a NewUSMSUser. A WIMSystemException is only logged, so
	 * the method returns whatever list was built, which is empty if the search itself failed.
	 */
	@Override
	public List<INewUser> getAllUsers() throws UserManagementServiceException {
		final String METHOD_NAME = "getAllUsers";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { });
		}
		
		List<INewUser> newUSMSUserList = new ArrayList<INewUser>();
		// The '*' value matches any entity that has the login attribute.
		String searchString = "@xsi:type='PersonAccount' and "+RDn+"='*'";
		final Map<String, UserAndUserGroupAttributes>  propList = getUserPropertiesMetaData();
		try {
			localService = getService();
			DataObject root = SDOHelper.createRootDataObject();
			DataObject searchCtrl = SDOHelper.createControlDataObject(root, null, "SearchControl");
			Iterator iterator = propList.entrySet().iterator();   
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();   
				UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();    
				searchCtrl.getList("properties").add(attr.getPropName());
			}
			searchCtrl.setString("expression", searchString);
			root = localService.search(root);
			
			if (LOGGER.isLoggable(Level.FINEST)){
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "propList.size="+propList.size()); 
			}
			List<?> entityList = root.getList("entities");
			if (LOGGER.isLoggable(Level.FINEST)){
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "entityList.size="+entityList.size());
			}
			for(int i=0; i < entityList.size(); i++){
				DataObject dataObject = (DataObject) entityList.get(i);
				INewUser newuser = new NewUSMSUser();
				Iterator itr = propList.entrySet().iterator();   
				while (itr.hasNext()) {
					Map.Entry entry = (Map.Entry) itr.next();   
					UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();        
					if (LOGGER.isLoggable(Level.FINEST)){
						LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "attr.getPropName()="+attr.getPropName());
					}
					// Sets the metadata entry as a placeholder, and one of the branches below then
					// replaces it for the same name.
					newuser.setProperty(attr.getPropName(), propList.get(attr.getPropName()));
					if (! attr.getMetaData().isMultiValue()) {
						if (LOGGER.isLoggable(Level.FINEST)){
							LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "String attr is"+attr.getPropName());
						}
						// The password attribute is read as bytes and turned into a String with
						// the platform default charset. A missing value gives null.
						if(attr.getPropName().equals("password")){
							byte[] password = dataObject.getBytes(attr.getPropName());
							newuser.setProperty(attr.getPropName(), password == null ? null : new String(password));
						}
						else{
							newuser.setProperty(attr.getPropName(), dataObject.getString(attr.getPropName()));
						}
					}
					else{
						if (LOGGER.isLoggable(Level.FINEST)){
							LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "MultiValue attr is"+attr.getPropName());
						}
						// A multi-valued attribute is stored as the data object's list itself.
						newuser.setProperty(attr.getPropName(), dataObject.getList(attr.getPropName()));
					}
				}
				newUSMSUserList.add(newuser);
			}
		}
		catch (WIMSystemException e) {
			final String abort = "WIMSystemException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
		} 
		catch (WIMException e) {
			final String abort = "WIMException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("WIMException");
		} catch (RemoteException e) {
			final String abort = "RemoteException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("RemoteException");
		}

		// Runs after the search, or after a logged WIMSystemException, but not when the other
		// exceptions are rethrown.
		Activator.getAuthService().getAllUsersAndGroups(true);

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, newUSMSUserList);
		}

		return newUSMSUserList;
	}

	/**
	 * Builds a PersonAccount identified by the user's uniqueName, adds the changed attributes and
	 * calls update. It then refreshes the auth service's data and attaches the matching IUser to
	 * the caller's object. No audit record is written for updates.
	 */
	@Override
	public void updateUser(INewUser newUSMSUser) throws UserManagementServiceException {
		final String METHOD_NAME = "updateUser";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { newUSMSUser });
		}
		
		try {
			localService = getService();
			DataObject root = localService.createRootDataObject();
			DataObject entity = SDOHelper.createEntityDataObject(root, null, "PersonAccount");
			// The uniqueName comes from a search by login name, so the user must already exist
			// under that name in the directory.
			entity.createDataObject("identifier").set("uniqueName", getUserUniqueName(localService, newUSMSUser.getName()));
			final Map<String, UserAndUserGroupAttributes> propList = getUserPropertiesMetaData();
			Iterator entries = propList.entrySet().iterator();    
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry) entries.next();    
				final UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();    
				// As in createUser, only metadata type 1 attributes are considered.
				if (attr.getMetaData().getType() == 1) {
					if (LOGGER.isLoggable(Level.FINEST)){
					LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "****property=.getPropName()"+ attr.getPropName()+"property.getType()= "+ attr.getMetaData().getType());
					}
					
					Object value = newUSMSUser.getProperty(attr.getPropName());
					
					LOGGER.finest("value----:::---- "+value);
					// Null values are left out, so this update never clears an attribute.
					if(value != null){
						LOGGER.finest("value String----:::---- "+value.toString());
						// the password and list-like values are not updated here
						if(attr.getPropName().equals("password") || value.toString().contains("["))
							continue;
							
						
						// Reached only for values whose string form has no "[". For example, a
						// List printed as "[a, b]" is skipped, and so is any plain string that
						// contains "[".
						if (attr.getMetaData().isMultiValue()) {
							if (LOGGER.isLoggable(Level.FINEST))
								LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "TRUE == property.getPropName() = "+ attr.getPropName());
							entity.getList(attr.getPropName()).add(value);
						}
						else {
							if (LOGGER.isLoggable(Level.FINEST))
								LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "FALSE == property.getPropName() = "+ attr.getPropName());
							entity.set(attr.getPropName(), value);
						}	
					}
					else{
						if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Value is NULL");
					}
				}
			}
			
			DataObject persistedRoot = localService.update(root);
			// The refresh comes before getUserByName, so the attached IUser is looked up from the
			// reloaded data.
			Activator.getAuthService().getAllUsersAndGroups(true);
			IUser oldUSMSUser  = Activator.getAuthService().getUserByName(newUSMSUser.getName());
			newUSMSUser.setOldUSMSUser(oldUSMSUser);
		} catch (WIMSystemException e) {
			final String abort = "WIMSystemException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("USER_UPDATION_FAILURE_LDAP");
		} catch (WIMException e) {
			final String abort = "WIMException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("USER_UPDATION_FAILURE_LDAP");
		} catch (RemoteException e) {
			final String abort = "RemoteException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("USER_UPDATION_FAILURE_LDAP");
		}
	}

	/**
	 * Returns null for a name that isSafeSearchValue rejects or that matches no entity. Otherwise
	 * it maps the first match's attributes into a NewUSMSUser, links the auth service's IUser and
	 * tags the result with proxyType "LDAP:VMM".
	 */
	@Override
	public INewUser getUser(String user) throws UserManagementServiceException {		
		final String METHOD_NAME = "getUser";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { user });
		}
		// The login attribute is lowercased here, as in isPasswordExpired and getUserUniqueName,
		// but not in getAllUsers or getPassword.
		String searchString = "@xsi:type='PersonAccount' and "+RDn.toLowerCase()+"='"+user+"'";
		// A quote would end the string literal in the expression and '*' would act as a wildcard,
		// so such names return null without a search. A null name passes this check.
		if (!isSafeSearchValue(user)) {
			return null;
		}
		final Map<String, UserAndUserGroupAttributes>  propList = getUserPropertiesMetaData();
		try {
			localService = getService();
			DataObject root = SDOHelper.createRootDataObject();
			DataObject entity = SDOHelper.createEntityDataObject(root, null, "PersonAccount");
			DataObject searchCtrl = SDOHelper.createControlDataObject(root, null, "SearchControl");
			Iterator iterator = propList.entrySet().iterator();   
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();   
				UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();    
				searchCtrl.getList("properties").add(attr.getPropName());
			}
			searchCtrl.setString("expression", searchString);
			root = localService.search(root);
			
			List<?> entityList = root.getList("entities");
			if(entityList.size() == 0 || entityList == null){
				return null;
			}
			// Only the first match is used when several entities share the login name.
			DataObject dataObject = (DataObject) entityList.get(0);
			INewUser newuser = new NewUSMSUser();
			Iterator itr = propList.entrySet().iterator();   
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();   
				String key = (String) entry.getKey();   
				UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();        
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "attr.getPropName()="+attr.getPropName());
				newuser.setProperty(attr.getPropName(), propList.get(attr.getPropName()));
				if (! attr.getMetaData().isMultiValue()) {
					// The password is never read back here, so its property keeps the metadata
					// placeholder set just above.
					if(!attr.getPropName().equals("password"))
						newuser.setProperty(attr.getPropName(), dataObject.getString(attr.getPropName()));
				}
				else
					newuser.setProperty(attr.getPropName(), dataObject.getList(attr.getPropName()));
			}
			IUser usmsUser = Activator.getAuthService().getUserByName(newuser.getName());
			newuser.setOldUSMSUser(usmsUser);
			newuser.setProperty("proxyType", "LDAP:VMM");
			return newuser;
		}
		catch (WIMSystemException e) {
			final String abort = "WIMSystemException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
		} catch (WIMException e) {
			final String abort = "WIMException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
		} catch (RemoteException e) {
			final String abort = "RemoteException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
		}
	}

	@Override
	public void deleteUser(String user) throws UserManagementServiceException {
		// Wraps the single name in an array, so the audit records and cache refresh are the ones
		// from the array version.
		final String METHOD = "deleteUser";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD, user);
		}
		deleteUser(new String [] {user});
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD);
		}
	}

	@Override
	public Map<String, UserAndUserGroupAttributes> getUserPropertiesMetaData() throws UserManagementServiceException {
		final String METHOD = "getUserPropertiesMetaData";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD, null);
		}
		
		// All users share one attribute map taken from the "LDAP:inetOrgPerson" registry. Its
		// entry order sets the order in which the other methods process attributes.
		UserManagementMetaDataConfig config = UserManagementMetaDataConfig.getInstance();
		final UserRegistry registry = config.getUserRegistryByType("LDAP:inetOrgPerson");
		Map<String, UserAndUserGroupAttributes> userMap = registry.getUserAttrsMap();
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD, userMap.size());
		}
		return userMap;
	}
	
	/**
	 * Searches by login name for uid and cn and returns the first non-null identifier uniqueName.
	 * It returns null when the name is rejected or nothing matches, and callers then put that null
	 * into their identifier. Service failures become "USER_GET_FAILURE_LDAP".
	 */
	private static String getUserUniqueName(Service service, String user) throws UserManagementServiceException
	{
		final String METHOD_NAME = "getUserUniqueName";
		try
		{
			DataObject root = SDOHelper.createRootDataObject();
			DataObject searchCtrl = SDOHelper.createControlDataObject(root, null, "SearchControl");
			searchCtrl.getList("properties").add("uid");
			searchCtrl.getList("properties").add("cn");
			// The check runs after the search control is built but before any directory call, so a
			// rejected name costs no search.
			if (!isSafeSearchValue(user)) {
				return null;
			}
			searchCtrl.setString("expression", "@xsi:type='PersonAccount' and "+RDn.toLowerCase()+"='"+user+"'");
			root = service.search(root);
			String uniqueName = null;
			List searchResults = root.getList("entities");
	
			// Matches without an identifier or uniqueName are passed over, and the first usable
			// one wins.
			for (int i = 0; i < searchResults.size(); ++i) {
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
		}
		catch (WIMSystemException e) {
			final String abort = "WIMSystemException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
		LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
		} catch (WIMException e) {
			final String abort = "WIMException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
		} catch (RemoteException e) {
			final String abort = "RemoteException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
		}
	}

	@Override
	public void lockUser(String user) {

	}

	@Override
	public void unLockUser(String user) {

	}

	@Override
	public String getType() {
		// The same tag getUser puts in the "proxyType" property.
		return "LDAP:VMM";
	}


	@Override
	public boolean isUserLocked(String user) {
		return false;
	}
	
	/**
	 * Rejects null passwords and ones that fail policy. Unless the current password is expired,
	 * the stored password must equal oldPassword. The new password is then written through a
	 * separate Service instance and audited with only the user name. Directory errors become
	 * "USER_CHPWD_FAILURE".
	 */
	@Override
	public void changePassword(String user, char[] oldPassword, char[] newPassword) throws UserManagementServiceException {
		final String METHOD = "changePassword";

		if(oldPassword == null || newPassword == null)
			throw new UserManagementServiceException("PASSWD_NOT_PER_POLICY");
		
		boolean validPerPolicy =  PasswordPolicyService.getInstance().isPasswordValid(newPassword);
		if(!validPerPolicy)
			throw new UserManagementServiceException("PASSWD_NOT_PER_POLICY");
		
		try {
			// If no stored password is found, getPassword returns null and new String(null) throws
			// NullPointerException. That exception is wrapped by the final catch as
			// "USER_CHPWD_FAILURE".
			byte[] storedPassword = getPassword(user);
			String storedPasswordStr = new String(storedPassword);
			String passwordStr = new String(oldPassword);
			boolean pwdexpire = isPasswordExpired(user);
			
			// an expired password may be replaced without matching the old one
			if(!pwdexpire){
				// Compares the stored bytes, decoded with the default charset, against the old
				// password. For example, stored "abc" with old "abd" throws WRONG_PASS.
				if(!storedPasswordStr.equals(passwordStr))
					throw new UserManagementServiceException("WRONG_PASS");
			}

			// This local variable hides the field, so the cached Service is neither used nor
			// replaced here.
			Service localService = new LocalServiceProvider(null);
			DataObject root = localService.createRootDataObject();
			DataObject entity = SDOHelper.createEntityDataObject(root, null, "PersonAccount");
			entity.createDataObject("identifier").set("uniqueName", getUserUniqueName(localService, user));
			entity.set("password", PasswordUtil.getByteArrayPassword(String.valueOf(newPassword)));
			DataObject persistedRoot = localService.update(root);
			String[] param = {user};
	        // Unlike the other audit calls, this passes a one-element array and does not depend on
	        // the request address.
	        auditUserAction("PASS_MOD_COMMAND", param);
	        return;
		}
		catch (WIMSystemException e) {
			e.printStackTrace();
			final String abort = "WIMSystemException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD, abort, e);
			if ((SecurityContext.getAddress() != null) &&  (SecurityContext.getAddress().getHostName() != null))
			{
				String hostname = SecurityContext.getAddress().getHostName();
				char atype = ' ';
				String amsg = " ";
				String domainType = "LDAP";
				String appName = user;
				String message = hostname;
				String[] param = {atype+"", amsg, domainType,appName, message};
				auditUserAction("USER_CREATE_FAILURE_RECORD", param);
			}
			throw new UserManagementServiceException("USER_CHPWD_FAILURE");
		} catch (WIMException e1) {
			throw new UserManagementServiceException("USER_CHPWD_FAILURE", e1);
		} catch (RemoteException e) {
			throw new UserManagementServiceException("USER_CHPWD_FAILURE", e);
		}
		catch(UserManagementServiceException e){ throw e; }
		catch(Exception genExp){
			// Catches unchecked failures such as the missing-password NullPointerException.
			// UserManagementServiceException thrown inside the try, such as WRONG_PASS or one from
			// getUserUniqueName, is rethrown unchanged by the clause above instead of being
			// wrapped here.
			throw new UserManagementServiceException("USER_CHPWD_FAILURE", genExp);
		}
	}
	
	/**
	 * Returns the raw password bytes of the matching entity. It returns null for a name that
	 * isSafeSearchValue rejects, for no match, or for any service error, which is logged at
	 * WARNING and not thrown.
	 */
	@Override
	public byte[] getPassword(String user) {
		final String METHOD_NAME = "getPassword";
		String searchString = "@xsi:type='PersonAccount' and "+RDn+"='"+user+"'" ;
		if (!isSafeSearchValue(user)) {
			return null;
		}
		byte[] password = null;
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { user });
		}
		try {
			
			
			localService = getService();
			localService =  new LocalServiceProvider(null);
			DataObject root = SDOHelper.createRootDataObject();
			DataObject entity = SDOHelper.createEntityDataObject(root, null, "PersonAccount");
			DataObject searchCtrl = SDOHelper.createControlDataObject(root, null, "SearchControl");
			searchCtrl.getList("properties").add("password");
			searchCtrl.setString("expression", searchString);
			root = localService.search(root);

			List<?> d = root.getList("entities");
			// If several entities match, the password of the last one is returned.
			for(int i=0; i < d.size(); i++){
				DataObject o = (DataObject) d.get(i);
				password = o.getBytes("password");
			}
		} 
		catch (WIMSystemException e) {
			final String abort = "WIMSystemException";
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "WIMException" , e);
		} 
		catch (WIMException e) {
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "WIMException" , e);
		} catch (RemoteException e) {
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "RemoteException" , e);
		} catch (UserManagementServiceException e) {
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "UserManagementServiceException" , e);
		}
		return password;
		
	}

	/**
	 *  pwdReset = true ---> password expired
	 *  pwdReset = false ---> password not expired
	 */
	@Override
	public boolean isPasswordExpired(String user) throws UserManagementServiceException {
		
		// Searches the first matching user for every metadata attribute and reads "pwdReset" as a
		// string. It returns true only for exactly "TRUE", so "true" or null give false. A
		// rejected name, no match, or metadata lacking pwdReset also give false.
		final String METHOD_NAME = "isPasswordExpired";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { user });
		}
		String searchString = "@xsi:type='PersonAccount' and "+RDn.toLowerCase()+"='"+user+"'";
		if (!isSafeSearchValue(user)) {
			return false;
		}
		final Map<String, UserAndUserGroupAttributes>  propList = getUserPropertiesMetaData();
		try {
			localService = getService();
			DataObject root = SDOHelper.createRootDataObject();
			DataObject entity = SDOHelper.createEntityDataObject(root, null, "PersonAccount");
			DataObject searchCtrl = SDOHelper.createControlDataObject(root, null, "SearchControl");
			Iterator iterator = propList.entrySet().iterator();   
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();   
				UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();    
				searchCtrl.getList("properties").add(attr.getPropName());
			}
			searchCtrl.setString("expression", searchString);
			root = localService.search(root);
			
			List<?> entityList = root.getList("entities");
			if (entityList == null || entityList.isEmpty()) {
				return false;
			}
			DataObject dataObject = (DataObject) entityList.get(0);
			Iterator itr = propList.entrySet().iterator();   
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();   
				String key = (String) entry.getKey();   
				UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) entry.getValue();        
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "attr.getPropName()="+attr.getPropName());
				// Returns on the first pwdReset entry, so no later entries are examined.
				if(attr.getPropName().equals("pwdReset")){
					LOGGER.finest("attr.getPropName()="+attr.getPropName()+"  dataObject.getString(attr.getPropName()) = "+dataObject.getString(attr.getPropName()));
					String pwdExpiryStatus = dataObject.getString(attr.getPropName());  
					if("TRUE".equals(pwdExpiryStatus)){
						LOGGER.finest(" if pwdExpiryStatus ---  "+pwdExpiryStatus);
						return true;
					}
					else{
						LOGGER.finest(" else pwdExpiryStatus ---  "+pwdExpiryStatus);
						return false;
					}
					
				}
			}
			return false;
		}
		catch (WIMSystemException e) {
			final String abort = "WIMSystemException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
		} catch (WIMException e) {
			final String abort = "WIMException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
		} catch (RemoteException e) {
			final String abort = "RemoteException";
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, e);
			throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
		}
	}

	/**
	 * Decodes the stored bytes with the default charset and compares them to the supplied
	 * characters. A missing stored password gives false, and a null password array throws
	 * NullPointerException from new String.
	 */
	@Override
	public boolean validatePassword(String user, char[] password) {
		byte[] storedPassword = getPassword(user);
		if(storedPassword == null)
			return false;
		String storedPasswordStr = new String(storedPassword);
		String passwordStr = new String(password);
		if(storedPasswordStr.equals(passwordStr))
			return true;
		else
			return false;
	}
	
	/**
	 * The alias is dropped, as in every alias overload that follows.
	 */
	@Override
	public void changePassword(String user, char[] oldPassword,
			char[] newPassword, String alias)
			throws UserManagementServiceException {
		changePassword(user, oldPassword, newPassword);
		
	}

	@Override
	public void createUser(INewUser user, char[] password, String alias)
			throws UserManagementServiceException {
		createUser(user, password);
		
	}

	@Override
	public void deleteUser(String user, String alias)
			throws UserManagementServiceException {
		deleteUser(user);
		
	}

	@Override
	public byte[] getPassword(String user, String alias) {
		return getPassword(user);
	}

	@Override
	public INewUser getUser(String user, String alias)
			throws UserManagementServiceException {
		return getUser(user);
	}

	@Override
	public boolean isPasswordExpired(String user, String alias) throws UserManagementServiceException {
		return isPasswordExpired(user);
	}

	@Override
	public boolean isUserLocked(String user, String alias) throws UserManagementServiceException {
		return isUserLocked(user);
	}

	@Override
	public void lockUser(String user, String alias)
			throws UserManagementServiceException {
		lockUser(user);
	}

	/**
	 * Gets a generated password and, if it is not null, passes the stored password as the old one,
	 * so the match check in changePassword passes without the user's input. The generated password
	 * must still meet policy. A null from the generator returns null with nothing changed, and a
	 * missing stored password throws NullPointerException.
	 */
	@Override
	public char[] resetPassword(String user) throws UserManagementServiceException {
		final String METHOD = "resetPassword";
		LOGGER.entering(CLASS_NAME, METHOD,user);
		
		String oldPasswd;
		char[] newPasswdChar;
		newPasswdChar = PasswordGenService.getInstance().getPassword();
		if (newPasswdChar != null){
			byte[] storedPassword = getPassword(user);
			String storedPasswordStr = new String(storedPassword);
			oldPasswd = new String(storedPassword);
			changePassword(user,oldPasswd.toCharArray(), newPasswdChar);
		}
		
		LOGGER.exiting(CLASS_NAME, METHOD);
		return newPasswdChar;
	}

	@Override
	public void unLockUser(String user, String alias)
			throws UserManagementServiceException {
		unLockUser(user);
		
	}

	@Override
	public boolean validatePassword(String user, char[] password, String alias) {
		return validatePassword(user, password);
	}
	
	
	/**
	 * Null passes, and any value containing a single quote or '*' fails. For example, "bob" gives
	 * true and "o'brien" gives false.
	 */
	private static boolean isSafeSearchValue(String value) {
		return value == null || (value.indexOf('\'') < 0 && value.indexOf('*') < 0);
	}
	
	/**
	 * Sends the named action under the "Security" category only when an audit service exists and
	 * SecurityContext has a current context. Otherwise nothing is recorded. AuditException is
	 * logged and never propagated, so an audit failure does not abort the operation that called
	 * it.
	 */
	private void auditUserAction(String actionName, String[] auditparams) {

		String methodName = "auditUserAction";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.finest("In " + CLASS + "." + methodName + " 1 :");
		}
		try {
			IAuditService auditService = Activator.getAuditService();
			if (auditService != null && SecurityContext.getCurrent()!=null) {
				IAuditCategory auditCategory = auditService.getAuditCategory("Security");
				IAuditAction auditAction = auditService.getAuditAction("Security", actionName);
				auditService.audit(auditCategory, auditAction, auditparams);
			}
		} catch (AuditException exception) {
			final String abort = "AuditException Unable to send message to audit: ";
			LOGGER.finest(exception.toString());
			LOGGER.logp(Level.SEVERE, methodName, abort, exception.toString());
		}
	}
	
}
