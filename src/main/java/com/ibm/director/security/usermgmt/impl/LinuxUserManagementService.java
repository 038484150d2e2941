/*
 * Manages local Linux user accounts behind the IUserManagementService interface. Account creation,
 * modification, deletion and password changes are sent as nested request maps through
 * CommonUtils.setDataMap to a CIM client, while reads come from CommonUtils.getUsersBlock and are
 * turned into INewUser objects using the "OS:Linux" attribute metadata. Lock state, password aging
 * and failed-login counts are handled by running passwd, chage and pam_tally2 through /bin/sh,
 * with user names wrapped by shellQuote. After create, update, delete, lock, unlock and password
 * changes it notifies UserManagementRefreshUtility, and it writes audit records for create,
 * delete, lock, unlock and password changes. Lock and unlock are also mirrored into the LWI user
 * services, and the overloads that take an alias ignore it and delegate.
 */
package com.ibm.director.security.usermgmt.impl;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.director.security.Activator;
import com.ibm.director.security.cim.utils.CipherHelper;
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
import com.ibm.director.security.usermgmt.utils.CommonUtils;
import com.ibm.lwi.security.interfaces.IUserServices;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.kernel.security.USMSAuthorizationService;
import com.ibm.usmi.kernel.security.USMSUser;
import com.ibm.usmi.kernel.security.UserManagementRefreshUtility;
import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.services.auditing.AuditException;
import com.ibm.usmi.services.auditing.IAuditAction;
import com.ibm.usmi.services.auditing.IAuditCategory;
import com.ibm.usmi.services.auditing.IAuditService;
import com.ibm.usmi.services.security.IUser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011, 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")

public class LinuxUserManagementService implements IUserManagementService 
{
	/**
	 * Fully qualified class name, passed as the source class in every logp, entering and exiting
	 * call so log records point at this service.
	 */
	private static final String CLASS = LinuxUserManagementService.class
			.getName();
	/**
	 * The logger is named after the package rather than the class, so its level is controlled
	 * through the package name.
	 */
	private static final String LOGGER_NAME = LinuxUserManagementService.class.getPackage().getName();
	private static final Logger logger = Logger.getLogger(LOGGER_NAME);
	
/*
End User Account Design : (Linux OOTB Users)

1. Create user
2. Delete user
3. Get all users with attributes 
4. Get user with attributes
5. Reset user password
6. Modify user password 
7. Modify User attributes
8. Lock a user account
9. UnLock a user account


 */


	public LinuxUserManagementService()
	{
		// Emits only a FINER entry trace; all fields are static, so construction needs no
		// arguments or setup.
		final String METHOD = "LinuxUserManagementService_Constructor";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS,  METHOD, new Object[] { });
		}
	}

	/**
	 * The alias is ignored: every alias gets the same "OS:Linux" metadata map as the no-argument
	 * overload.
	 */
	public Map<String, UserAndUserGroupAttributes> getUserPropertiesMetaData(String alias) throws UserManagementServiceException {
		return getUserPropertiesMetaData();
	}

	/***
	 * Creates new user on the system
	 * @param newUSMSUser
	 * @param password
	 * @throws UserManagementServiceException
	 */
	public void createUser(INewUser newUSMSUser, char[] password) throws UserManagementServiceException {
		final String METHOD = "createUser";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD,  new Object[] { newUSMSUser });
		}
		try {
			
			// The request has the shape users -> user -> Vector of attribute maps; deleteUser,
			// updateUser and changepwdUtil build the same nesting and differ only in UserAction
			// and the attributes they carry.
			Map createMap = new HashMap();
			String fullName = null;
			// A null user is rejected before any map is built or any OS call is made.
			if (newUSMSUser == null) {

				//Throw exception Invalid argument
				if (logger.isLoggable(Level.WARNING)) {
					logger.logp(Level.FINE, CLASS, METHOD, "User Object is null");
				}
			
				logger.logp(Level.SEVERE, CLASS, METHOD,
				"Unable to create User, user is null");
				throw new UserManagementServiceException("USER_CREATION_FAILURE_OS");
			}

			// processUserAttributeMap copies only the metadata-listed, non-password properties as
			// strings; OpType and UserAction are put after it, so they replace any same-named
			// entry.
			HashMap<String, Comparable> userMap = processUserAttributeMap(newUSMSUser);
			userMap.put("OpType", "Linux");
			userMap.put("UserAction", "add");		
			
			// Only the encrypted form produced by CipherHelper goes into the request map; the char
			// array itself is not put into the map.
			String pwd = CipherHelper.encrypt(password);
	    	userMap.put("Password", pwd);
	    	
	    	Vector usersVec = new Vector();
	    	usersVec.add(userMap);
	    	HashMap usersMap = new HashMap();
	    	usersMap.put("user", usersVec);
	    	createMap.put("users", usersMap);
	    	
	    	// The OS account is created first; group membership, the refresh event, the old-user
	    	// link and the success audit follow only if this call returns without throwing.
	    	CommonUtils.setDataMap(CommonUtils.getCIMClient(), createMap);	    	
	    	
			if (newUSMSUser.getProperty("FullName") != null) {
				fullName =  (String) newUSMSUser.getProperty("FullName");				
			}			
			
//			getting the groups usin group service
			UserManagementServiceRegistry registry = UserManagementServiceRegistry
			.getInstance();
			IUserGroupManagementService groupService = registry.getUserGroupManagementService();
			// Groups come from the SET_SINGLE_AUTHORIZE_GROUP_NAMES property; when it is absent no
			// group is assigned and the refresh event is sent with null groups.
			String[] groupNames = (String[]) newUSMSUser.getProperty("SET_SINGLE_AUTHORIZE_GROUP_NAMES");
			//	adding groups to the user
			if (groupNames != null) {				
				groupService.addUsertoUserGroup(newUSMSUser.getName(), groupNames, "addUserToGroup");
			}
			//generating event
			UserManagementRefreshUtility.getInstance().createUser(newUSMSUser.getName(),null,  fullName,null,null,null,null,null,null,groupNames,null);
	    	
			// After the refresh event, the authorization service is asked for the user by name
			// and, if found, it is attached to the new user object as its old USMSUser.
			USMSUser oldUSMSUser = (USMSUser) Activator.getAuthService()
			.getUserByName(newUSMSUser.getName());
			if (oldUSMSUser != null) {
				newUSMSUser.setOldUSMSUser(oldUSMSUser);
			}	
			
			
			// The audit record is written only when the request has a caller address that resolves
			// to a host name; the parameters are two single-space strings, then host, user name
			// and host again.
			if (SecurityContext.getAddress() != null) {
				if (SecurityContext.getAddress().getHostName() != null) {
					
					String hostname = SecurityContext.getAddress().getHostName();
					String param[] =new String[]{' ' +"",' '+"", hostname, newUSMSUser.getName(), hostname};
					auditUserAction("USER_CREATE_SUCCESS_RECORD", param);
				}
			}
		} catch (UserManagementServiceException e) {	
			// A failure from the CIM call or group assignment is audited as
			// USER_CREATE_FAILURE_RECORD under the same host-name condition, then rethrown with
			// the generic creation key and without the original cause.
			if (SecurityContext.getAddress() != null) {
				if (SecurityContext.getAddress().getHostName() != null) {
					
					String hostname = SecurityContext.getAddress().getHostName();
					String param[] =new String[]{' ' +"",' '+"", hostname, newUSMSUser.getName(), hostname};
					auditUserAction("USER_CREATE_FAILURE_RECORD", param);
				}
			}
			logger.logp(Level.SEVERE, CLASS, METHOD,
			"Unable to create User", e);
			throw new UserManagementServiceException("USER_CREATION_FAILURE_OS");
		} catch (Exception e) {
			// Thread.getStackTrace() index 0 is getStackTrace itself and index 1 this method, so
			// index 2 is the caller's frame; that position and this instance go into the FFDC
			// record before the exception is wrapped with its cause.
			int currentLineNumber = (Thread.currentThread().getStackTrace())[2].getLineNumber();
			FfdcLogger ffdcLogger= FfdcLogger.getInstance();
			ffdcLogger.log(e,LinuxUserManagementService.class.getName() , currentLineNumber, new Object[] { this });
			throw new UserManagementServiceException("USER_CREATION_FAILURE_OS", e);
		}

	}

	/***
	 * Deletes a user from the system
	 * @param user
	 * @throws UserManagementServiceException
	 */
	public void deleteUser(String user) throws UserManagementServiceException {
		// Wraps the name in a one-element array so single and batch deletes share one path,
		// including the unlock step and the audit records.
		final String METHOD = "deleteUser";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD,  user);
		}
		deleteUser(new String[]{ user} );

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD);
		}

	}

	public void deleteUser(String[] user) throws UserManagementServiceException {
		final String METHOD = "deleteUser";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD,  user.length);
		}
		
		
		// All users go into one Vector, so the CIM client gets a single delete request for the
		// whole batch.
		Map delMap = new HashMap();
		Vector usersVec = new Vector();
		
		try {
			// Each user is unlocked before being queued; unLockUser throws USER_GET_FAILURE_OS for
			// a name the authorization service does not know, which aborts the batch before any
			// delete request is sent.
			for (int i=0; i < user.length; i++) {

				// Unlock the user before deleting.
				unLockUser(user[i]);
				HashMap userMap = new HashMap();				
				userMap.put("UserName", user[i]);
				userMap.put("OpType", "Linux");
				userMap.put("UserAction", "delete");
				usersVec.add(userMap);

			}
			HashMap usersMap = new HashMap();
			usersMap.put("user", usersVec);
			delMap.put("users", usersMap);

			// Cache entries are removed only after the CIM call returns, with one refresh call per
			// user name.
			CommonUtils.setDataMap(CommonUtils.getCIMClient(), delMap);
			
			// Update md cache for deleted user.
			for(int i=0; i < user.length; i++) {
				UserManagementRefreshUtility.getInstance().deleteUser(user[i]);	
			}					

		} catch (UserManagementServiceException e) {
			
			// Because the batch is sent as one request, every name in it is audited as a delete
			// failure when the request or any unlock fails.
			if (SecurityContext.getAddress() != null) {
				if (SecurityContext.getAddress().getHostName() != null) {
					
					String hostname = SecurityContext.getAddress().getHostName();
					for(int i=0; i < user.length; i++) {
						String param[] =new String[]{' ' +"",' '+"", hostname, user[i], hostname};
						auditUserAction("USER_DELETE_FAILURE_RECORD", param);
					}
				}
			}
			
			logger.logp(Level.SEVERE, CLASS, METHOD, "Unable to delete User",
					e);
			// Unlike the create path, the original exception is kept as the cause.
			throw new UserManagementServiceException("USER_DELETION_FAILURE_OS", e);
		} catch (Exception e) {
			// Other exceptions are recorded by the FFDC logger with the caller's stack frame
			// position and this instance, then wrapped with the deletion key.
			int currentLineNumber = (Thread.currentThread().getStackTrace())[2].getLineNumber();
			FfdcLogger ffdcLogger= FfdcLogger.getInstance();
			ffdcLogger.log(e,LinuxUserManagementService.class.getName() , currentLineNumber, new Object[] { this });
			throw new UserManagementServiceException("USER_DELETION_FAILURE_OS", e);
		}

		//	Audit service
		for (int i=0; i < user.length; i++) {
			// Both catch blocks throw, so success records are written only after the unlocks, the
			// CIM call and all cache updates completed; one record per user, under the same
			// host-name condition as the failure records.
			if (SecurityContext.getAddress() != null) {
				if (SecurityContext.getAddress().getHostName() != null) {
					
					String hostname = SecurityContext.getAddress().getHostName();
					String param[] =new String[]{' ' +"",' '+"", hostname, user[i], hostname};
					auditUserAction("USER_DELETE_SUCCESS_RECORD", param);
				}
			}		 
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD);
		}

	}

	/***
	 * Retrieves all users present on the system
	 * @return	List<INewUser>
	 * @throws UserManagementServiceException
	 */
	@SuppressWarnings("unchecked")
	public List<INewUser> getAllUsers() throws  UserManagementServiceException {
		final String METHOD = "getAllUsers";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD);
		}
		
		// getUsersBlock returns a map keyed by user name whose values are each user's raw
		// attribute map; a null result yields an empty list rather than an exception.
		Map<String,HashMap> map = CommonUtils.getUsersBlock(CommonUtils.getCIMClient());
		
		List<INewUser> all = new ArrayList<INewUser>();
		
		String fullName = "";
		if (map != null) {
			Set userNames = map.keySet();
			for (Object userName : userNames) {
				HashMap attributes = map.get(userName);
				// fullName is reset for each user so a value found for one entry cannot carry over
				// to a later user that has no authorization-service record.
				fullName = "";
				INewUser newuser = getUserFromMap(attributes);
				// proxyType is set to "OS:CIM", the same string getType returns.
				newuser.setProperty("proxyType", "OS:CIM");
				
				//Set FullName into NewUSMSUser object.
				
				IUser oldUSMSUser = Activator.getAuthService().getUserByName(newuser.getName());
				if (oldUSMSUser != null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE,
								CLASS,
								METHOD,
								"oldUSMSUser.getName()" + oldUSMSUser.getName());					
					}				
					newuser.setOldUSMSUser(oldUSMSUser);				
					
					fullName = oldUSMSUser.getFullName();
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE,
								CLASS,
								METHOD,
								"FullName " + fullName);
					}
				}
				
				// Users unknown to the authorization service get an empty string as FullName.
				newuser.setProperty("FullName", fullName);
				all.add(newuser);
		    }
		}

		// An empty result is only logged as a warning and is still returned normally.
		if (all.isEmpty()) {
			logger.logp(Level.WARNING, CLASS, METHOD, "No NewUSMSUser retrieved from MEP");
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD, "Number of users = "+all.size());
		}
		return all;
	}

	/***
	 * Returns user object given the user name
	 * @param 	name - user name
	 * @return	INewUser object
	 * @throws UserManagementServiceException
	 */
	public INewUser getUser(String name) throws UserManagementServiceException {
		final String METHOD = "getUser";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD,  name);
		}
		INewUser newUSMSUser = null;
		try {
			
			// logtime calls are FINEST timing markers; they do nothing when FINEST is off.
			logtime("Invoking CIM CLIENT GETUSER :  ");
			
			logtime("before CommonUtils.getUsersBlock()");
			// There is no per-user query: the whole user block is fetched and its keys are scanned
			// for one equal to the name.
			Map<String,HashMap> userMap = CommonUtils.getUsersBlock(CommonUtils.getCIMClient());
			logtime("after CommonUtils.getUsersBlock()");
			
			logtime("before CommonUtils.extractUserMapss()");
			
			String fullName = "";
			Set userNames = userMap.keySet();
			
			for (Object key : userNames) {
				if (key.equals(name)) {
					HashMap attributes = userMap.get(key);
					
					logtime("before getUserFromMap()");		
					
					// Only the first matching key is converted; the break below ends the scan.
					newUSMSUser = getUserFromMap(attributes) ;
					logtime("after getUserFromMap()");		
					newUSMSUser.setProperty("proxyType", "OS:CIM");					
					
					logtime("before AuthService().getUserByName()");
								
					IUser oldUSMSUser = Activator.getAuthService().getUserByName(newUSMSUser.getName());
					
					logtime("after AuthService().getUserByName()");
					
					if (oldUSMSUser != null) {
						if (logger.isLoggable(Level.FINE)) {
							logger.logp(Level.FINE,
									CLASS,
									METHOD,
									"oldUSMSUser.getName()" + oldUSMSUser.getName());					
						}
						
						newUSMSUser.setOldUSMSUser(oldUSMSUser);
						
						fullName = oldUSMSUser.getFullName();
						if (logger.isLoggable(Level.FINE)) {
							logger.logp(Level.FINE,
									CLASS,
									METHOD,
									"FullName " + fullName);
						}
					}
					
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE,
								CLASS,
								METHOD,
								"Description " + attributes.get("Comment"));
					}
					
				
					newUSMSUser.setProperty("FullName", fullName);
					
					break;
				}
			}
		} catch (UserManagementServiceException e) {
			// Only UserManagementServiceException is translated here, to USER_GET_FAILURE_OS;
			// unchecked exceptions from getUserFromMap, such as NumberFormatException, pass
			// through unchanged.
			logger.logp(Level.SEVERE, CLASS, METHOD,
			"Unable to get User", e);
			throw new UserManagementServiceException("USER_GET_FAILURE_OS", e);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD, newUSMSUser);
		}
		// Returns null when no key matches the name.
		return newUSMSUser;
	}

	/***
	 * Returns meta data about the user properties
	 * @return	Map with meta data
	 * @throws UserManagementServiceException
	 */
	public Map<String, UserAndUserGroupAttributes> getUserPropertiesMetaData() throws UserManagementServiceException {

		final String METHOD = "getUserPropertiesMetaData";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD,  new Object[] { });
		}
		
		/*
		 * Hardcoding the implemenation with "OS:Linux"
		 */
//		 get the user attrs from the m.e.p config file.
	 
		UserManagementMetaDataConfig config = UserManagementMetaDataConfig.getInstance();
		
		// The registry type is fixed to "OS:Linux"; getUserFromMap and processUserAttributeMap
		// both walk this map and read the property name, type and password flag from each value
		// while ignoring the key.
		UserRegistry registry = config.getUserRegistryByType("OS:Linux");
		Map<String, UserAndUserGroupAttributes> userMap = registry.getUserAttrsMap();
		
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD, userMap.size());
		}
		return userMap;
	}

	/***
	 * Updates existing user on the system
	 * @param newUSMSUser
	 * @throws UserManagementServiceException
	 */
	public void updateUser(INewUser newUSMSUser) throws UserManagementServiceException {

		final String METHOD = "updateUser";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD,
					new Object[] { newUSMSUser.getName() });
		}

		String fullName = null;
		Map updMap = new HashMap();
		try {						
			
			if (newUSMSUser != null) {				
				
				// The user must already be known to the authorization service; the cached USMSUser
				// is used here only for this existence check and a FINER log line.
				USMSUser user = (USMSUser)((USMSAuthorizationService) Activator.getAuthService())
						.getUserByName(newUSMSUser.getName());

			
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER,
							CLASS,
							METHOD,
							"User from cache " + user
									+ " UserName is " + newUSMSUser.getName());
				}

				// A missing user raises USER_GET_FAILURE_OS here, but the catch below rethrows it
				// as USER_UPDATION_FAILURE_OS, so callers see only the update key.
				if (user == null) {
					logger.logp(Level.SEVERE, CLASS, METHOD,
							"Unable to get the user reference");
					throw new UserManagementServiceException("USER_GET_FAILURE_OS");
				}
				
				
				// UserName is put after the metadata-driven copy so the request always carries the
				// account name together with UserAction modify.
				HashMap userMap = processUserAttributeMap(newUSMSUser);
				userMap.put("UserName", newUSMSUser.getName());
				userMap.put("OpType", "Linux");
				userMap.put("UserAction", "modify");
				Vector usersVec = new Vector();
		    	usersVec.add(userMap);
		    	HashMap usersMap = new HashMap();
		    	usersMap.put("user", usersVec);
		    	updMap.put("users", usersMap);
		    	
		    	// The CIM update runs inside the first try; the refresh step below is reached only
		    	// when it succeeded.
		    	CommonUtils.setDataMap(CommonUtils.getCIMClient(), updMap);			   	

				// Getting fullName property.
				if (newUSMSUser.getProperty("FullName") != null) {
					fullName =  (String) newUSMSUser.getProperty("FullName");
					
					if (logger.isLoggable(Level.FINER)) {
						logger.logp(Level.FINER, CLASS, METHOD, "FULLNAME FullName value  "+ fullName);
					}
				}
						

		}
		} catch (UserManagementServiceException e) {
			logger.logp(Level.SEVERE, CLASS, METHOD,
			"Unable to update User", e);
			throw new UserManagementServiceException("USER_UPDATION_FAILURE_OS");
		} catch (Exception e) {
			int currentLineNumber = (Thread.currentThread().getStackTrace())[2].getLineNumber();
			FfdcLogger ffdcLogger= FfdcLogger.getInstance();
			ffdcLogger.log(e,LinuxUserManagementService.class.getName() , currentLineNumber, new Object[] { this });
			throw new UserManagementServiceException("USER_UPDATION_FAILURE_OS", e);
		}
	    	
		
		
		// Second phase: the cached user is attached as the old USMSUser and the refresh event
		// carries only the full name; a ResourceCollectionException here is wrapped as an update
		// failure even though the OS change has already been applied.
		try {				
			
					USMSUser oldUSMSUser = (USMSUser) Activator.getAuthService()
					.getUserByName(newUSMSUser.getName());
							
					if (oldUSMSUser != null) {
						newUSMSUser.setOldUSMSUser(oldUSMSUser);
					}
					
					List<Property> values = new ArrayList<Property>();
					if(fullName != null) {
						values.add(new Property("FullName", fullName));
					}
					
					// fullName is null when the caller did not supply a FullName property; all
					// other fields of the event are passed as null.
					UserManagementRefreshUtility.getInstance().updateUser(newUSMSUser.getName(),null, fullName,null,null,null,null,null,null,null,null);
					
		}catch(ResourceCollectionException e) {
			throw new UserManagementServiceException("USER_UPDATION_FAILURE_OS", e);
				
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD);
		}

	}

	private INewUser getUserFromMap(Map userMap)  throws UserManagementServiceException {

		final String METHOD = "getUserFromMap";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD);
		}
		
		// Dumps every raw attribute; logp filters by level itself, so this loop runs on every
		// conversion and only the output is suppressed.
		Set entries = userMap.entrySet();
		Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			logger.logp(Level.FINEST, CLASS, METHOD, entry.getKey() + " ::::::::: " + entry.getValue());
		}
		
		String name = (String)userMap.get("UserName");
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASS, METHOD, "NewUSMSUser : " + "\t Name = " + name);
		}
		
		INewUser newuser = new NewUSMSUser();
		
		logtime("before getUserPropertiesMetaData()");
		
		// The metadata map is fetched again on every conversion, so getAllUsers loads it once per
		// user.
		Map<String, UserAndUserGroupAttributes> userAttrMap = getUserPropertiesMetaData();
		Iterator itr = userAttrMap.entrySet().iterator();
		while(itr.hasNext() ) {
			Map.Entry entry = (Map.Entry) itr.next();
			String key = (String) entry.getKey();
			UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes)entry.getValue();
			
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.FINEST, CLASS, METHOD, "attr.getPropName()=" + attr.getPropName());
			}
			
			// Password attributes are never read from the raw map, so no password value reaches
			// the returned user.
			if (!attr.getDisplayMetaData().isPassword()) {
				String value = (String)userMap.get(attr.getPropName());
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, CLASS, METHOD, "value = " + value);
				}
				
				if (value != null) {
					
					// Type 2 is a date, 7 an integer and 1 a string.
					if (attr.getMetaData().getType() == 2) {
						// The raw text is parsed with the Date(String) constructor, which throws
						// IllegalArgumentException for text it cannot parse; that exception is not
						// caught here.
						Date propValue = new Date(value);
						newuser.setProperty( attr.getPropName(), propValue);
						// For passwordExpirationDate a chage -l check runs per user; when the
						// password is forced to change, the Date is replaced by the chage message
						// text, so this property can hold either a Date or a String.
						if (attr.getPropName().equals("passwordExpirationDate")){
							if (isPasswordForcedToExpire(name)) {
								newuser.setProperty(attr.getPropName(), "Unknown, password is forced to change at next login");
							}
						}
					} else if (attr.getMetaData().getType() == 7){
						// parseInt throws NumberFormatException on non-numeric text, which escapes
						// to the caller.
						int propValue = Integer.parseInt(value);
						newuser.setProperty( attr.getPropName(), propValue);
					} else if (attr.getMetaData().getType() == 1) {
						// Attributes whose type is not 2, 7 or 1 are skipped without any log line.
						newuser.setProperty( attr.getPropName(), value);
					}
				}
			}
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD, newuser);
		}
		
		return newuser;
	}	
	
	
	private void lockUser(IUser userObj) throws UserManagementServiceException{

		final String METHOD = "lockUser";
		InputStream in = null;
		BufferedInputStream buf  = null;
		InputStreamReader inread = null;
		BufferedReader bufferedreader = null;

		// A null user object is a no-op: no command runs and no exception is thrown.
		if (userObj!= null) {
			String user = userObj.getName();
			Runtime r = Runtime.getRuntime();

			try {

				// The name is single-quoted by shellQuote before it goes into the sh -c string,
				// and grep keeps only lines containing Success. sh reports a pipeline's exit
				// status as that of its last command, so the exit code checked below is grep's:
				// nonzero when passwd printed no Success line.
				String[] command = {"/bin/sh","-c", "passwd -l " + shellQuote(user) + " | grep Success" };
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASS, METHOD, "Command="+command);
				}
				
				Process p = r.exec(command);
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASS, METHOD, "Command Executed");
				}
		
				
				String line;
				in = p.getInputStream();
				buf = new BufferedInputStream(in);
				inread =  new InputStreamReader(buf);
				bufferedreader = new BufferedReader(inread);

				

				//Checking if locking was successful
				while ((line = bufferedreader.readLine()) != null) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASS, METHOD, "Command output = " + line);
					}
					
					// Lines here have already passed grep, so this only logs; the lock outcome is
					// decided by the exit code check below.
					if (line.contains("Success")) {
						logger.logp(Level.INFO, CLASS, METHOD, "SUCCESS : User="+user+" has been LOCKED");
					} else {
						logger.logp(Level.INFO, CLASS, METHOD, "FAILED :: User="+user+" could NOT be LOCKED");
					}
				}
				// Checking the exit code of the process. Non zero value returned indicates the execution
				// of the process did not go on successfully.
				try {
					// Output is drained before waitFor so the process cannot block on a full pipe;
					// a nonzero exit means the lock failed, and the LWI lock below is then
					// skipped.
					if (p.waitFor() != 0) {
						logger.logp(Level.SEVERE, CLASS, METHOD, "Command Failed . FAILED :: User="+user+" could NOT be LOCKED");
						throw new UserManagementServiceException("USER_LOCK_FAILURE_OS");
					}
				} catch (InterruptedException e) {
					String abort = "InterruptedException";
					logger.logp(Level.SEVERE, CLASS, METHOD, abort,e);
					throw new UserManagementServiceException("USER_LOCK_FAILURE_OS",e);
				}

				
				//Added to lock the user in lwi
				lockUserInLwi(user);
				
			} catch (IOException e) {
				String abort = "IOException";
				logger.logp(Level.SEVERE, CLASS, METHOD, abort,e);
				throw new UserManagementServiceException("USER_LOCK_FAILURE_OS",e);
			} finally {
				// Wrappers are closed from the outermost reader inward; close failures are logged
				// at FINEST and swallowed so they cannot replace the lock result.
				try {
					if (bufferedreader != null) {
						bufferedreader.close();
					}
					if (inread != null) {
						inread.close();
					}
					if (buf != null) {
						buf.close();
					}
					if (in != null) {
						in.close();
					}
					
				} catch (Exception e) {
					logger.logp(Level.FINEST, CLASS, METHOD, "Exception while closing the file readers and writers");
				}
			}
		}
	}	

	public void lockUser(String user) throws UserManagementServiceException{

		final String METHOD = "lockUser";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD, new Object[] { user });
		}

		// The name must resolve in the authorization service; an unknown user raises
		// USER_GET_FAILURE_OS before any command runs.
		IUser userobj = Activator.getAuthService().getUserByName(user);
		if (userobj != null) {
			lockUser(userobj);
			//	Update MD cache with user property modification
			UserManagementRefreshUtility.getInstance().generateModifiedEvent(user, false);
		} else {
			logger.logp(Level.SEVERE, CLASS, METHOD, "Command Failed . FAILED :: User="+user+" does not exists");
			throw new UserManagementServiceException("USER_GET_FAILURE_OS");
		}			

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD);
		}


		//**************	Audit service	******************						
		String param[] =new String[]{user};
		// Each failure above throws, so the lock audit is written only after a successful lock,
		// with the user name as its only parameter.
		auditUserAction("USER_LOCK_COMMAND", param);


	}	



	public void unLockUser(String user) throws UserManagementServiceException
	{   
		final String METHOD = "unLockUser";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD, new Object[] { user });
		}

		InputStream in = null;
		BufferedInputStream buf = null;
		InputStreamReader inread = null;
		BufferedReader bufferedreader = null;

		IUser userobj = Activator.getAuthService().getUserByName(user);
		if (userobj != null) {		
			Runtime r = Runtime.getRuntime();

			try {

				String line;
				// Same quoting and grep scheme as locking: the exit status checked below is
				// grep's, so it is zero only when passwd -u printed a line containing Success.
				String[] command = {"/bin/sh","-c", "passwd -u " + shellQuote(user) + " | grep Success"};
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASS, METHOD, "Command="+command);
				}
				Process p = r.exec(command);
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASS, METHOD, "Command Executed");
				}	
				
				in = p.getInputStream();
				buf = new BufferedInputStream(in);
				inread =  new InputStreamReader(buf);
				bufferedreader = new BufferedReader(inread);
				//Checking if unlocking was successful
				while ((line = bufferedreader.readLine()) != null) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASS, METHOD, "Command output = " + line);
					}
					if (line.contains("Success")) {
						logger.logp(Level.INFO, CLASS, METHOD, "SUCCESS : User="+user+" has been UNLOCKED");						
					} else {
						logger.logp(Level.INFO, CLASS, METHOD,  "FAILED :: User="+user+" could NOT be UNLOCKED");
					}
				}
				// Checking the exit code of the process. Non zero value returned indicates the execution
				// of the process did not go on successfully.
				try {
					// After a zero exit the PAM failed-login tally is reset, the LWI lock is
					// lifted and a modified event is sent, in that order; a nonzero exit skips all
					// three.
					if (p.waitFor() != 0) {
						logger.logp(Level.SEVERE, CLASS, METHOD, "Command Failed.FAILED :: User="+user+" could NOT be UNLOCKED");
						throw new UserManagementServiceException("USER_UNLOCK_FAILURE_OS");
					}
				} catch (InterruptedException e) {

					String abort = "InterruptedException";
					logger.logp(Level.SEVERE, CLASS, METHOD, abort,e);
					throw new UserManagementServiceException("USER_UNLOCK_FAILURE_OS",e);
				}
				
				// Clear faile attempts from pam in case the account was locked out because max failed logins were reached.
				clearFailedLogonAttempts(user);
				
				//UnLocking the User on LWI ui also
				
				unLockUserInLwi(user);
				//Updating md cache with one user modify event
				UserManagementRefreshUtility.getInstance().generateModifiedEvent(user, false);
			} catch (IOException e) {
				String abort = "IOException";
				logger.logp(Level.SEVERE, CLASS, METHOD, abort,e);
				throw new UserManagementServiceException("USER_UNLOCK_FAILURE_OS",e);
			} catch (Exception e) {
				int currentLineNumber = (Thread.currentThread().getStackTrace())[2].getLineNumber();
				FfdcLogger ffdcLogger= FfdcLogger.getInstance();
				ffdcLogger.log(e,LinuxUserManagementService.class.getName() , currentLineNumber, new Object[] { this });
				throw new UserManagementServiceException("USER_UNLOCK_FAILURE_OS", e);
				
			}
			finally {
				try {
					if (bufferedreader != null) {bufferedreader.close();}
					if (inread != null) {inread.close();}
					if (buf != null) {buf.close();}
					if (in != null) {in.close();}
				} catch (Exception e) {
					logger.logp(Level.FINEST, CLASS, METHOD, "Exception while closing the file readers / writers");
				}
			}
		} else {
			// An unknown user fails before any command runs, which is also why a batch delete
			// stops on a name the authorization service lacks.
			logger.logp(Level.SEVERE, CLASS, METHOD, "Command Failed . FAILED :: User="+user+" does not exists");
			throw new UserManagementServiceException("USER_GET_FAILURE_OS");
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD);
		}						

		//**************	Audit service***************					
		String param[] =new String[]{user};
		// As with locking, the audit is reached only when the unlock succeeded.
		auditUserAction("USER_UNLOCK_COMMAND", param);


	}


	/*
	 * Returns the user registry type
	 * (non-Javadoc)
	 * @see com.ibm.director.security.usermgmt.services.IUserManagementService#getType()
	 */
	public String getType() {
		// This string is also stamped on every returned user as proxyType, while attribute
		// metadata is looked up under "OS:Linux".
		return "OS:CIM";
	}

	/**
	 * Both LWI helpers return silently when the name is null or no IUserServices instance is
	 * available, so in that case the OS change is not mirrored into LWI.
	 */
	private void unLockUserInLwi(String user) {
		if (user != null) {
			IUserServices userServices = Activator.getIUserServices();
			if (userServices != null) {
				userServices.unlockUser(user);
			}
		}
	}

	/**
	 * Counterpart of unLockUserInLwi, with the same silent handling of a null name or a missing
	 * service.
	 */
	private void lockUserInLwi(String user) {
		if (user != null) {
			IUserServices userServices = Activator.getIUserServices();
			if (userServices != null) {
				userServices.lockUser(user);
			}
		}
	}	
	
	/**
	 * True only when the name appears in the LWI locked-user list; a null name, a missing service
	 * or a null list all give false. The exiting trace is logged without a level check.
	 */
	private boolean isLockedInLWI(String user) {
		
		final String METHOD = "isLockedInLWI";
		
		boolean lwiLocked = false;
		
		if (user != null) {
			IUserServices userServices = Activator.getIUserServices();
			if (userServices != null) {
				String[] lockedUsers = userServices.getLockedUsers();
				if(lockedUsers != null) {
					List<String> listOfNames = Arrays.asList(lockedUsers);
					if (listOfNames.contains(user)){
						lwiLocked = true;
					}
				}				
			}
		}
		logger.exiting(CLASS, METHOD, lwiLocked);
		return lwiLocked;
		
	}		

	public boolean isUserLocked(String user) throws UserManagementServiceException {
		
		IUser userObj = Activator.getAuthService().getUserByName(user);
		
		boolean isLocked = false;
		
        // The LWI state and the failed-login count are both read before the LDAP/Kerberos check,
        // so the pam_tally2 commands run even when that check returns early.
        boolean lwiLocked = isLockedInLWI(user);
        boolean maxFailedLoginAttemptsReached = hasMaxFailedLoginAttemptsReached(user);
        
        // If LDAP or Kerberos is configured, the user is LDAP/Kerberos authenticated
        if (isLDAPorKDCConfigured()){
        	// With an LDAP or KDC JAAS index the OS account is not consulted and nothing is
        	// changed; the LWI lock state is the answer.
        	return lwiLocked;
        }
        
        // From here on this query also changes state. It aligns LWI with the OS lock flag and may
        // lock the OS account. Example: OS unlocked, LWI locked, tally below the limit, so LWI is
        // unlocked and false is returned.
        boolean isLockedinOS = isLockedinOS(userObj);
        
        if (isLockedinOS){
        	// If the account is Locked by OS, Lock is in LWI.
        	lockUserInLwi(user);
        	isLocked = true;
        }
        
        // The user is unlocked on the OS, but the account is locked in LWI
        if (!isLockedinOS && isLockedInLWI(user)){
        	// If the account unlocked by OS, Unlock in LWI.
        	unLockUserInLwi(user);
        	isLocked = false;
        }
        
        // Example with deny=3: pam_tally2 reports 3, which is rounded to 4, and 4 >= 3, so the
        // account is locked with passwd -l (which also locks it in LWI) and true is returned. If
        // userObj is null, lockUser does nothing and only LWI is locked.
        if (maxFailedLoginAttemptsReached){
	        // Account locked due to max failed attempts: lock it in the OS and in LWI.
	        lockUser(userObj);
	        lockUserInLwi(user);
	        isLocked = true;
        }
		
        return isLocked;		

	}

	@Override
	public char[] resetPassword(String user) throws UserManagementServiceException {
		
		String METHOD="resetPassword";
		logger.entering(CLASS, METHOD, user);

		// The generated password is set through the same CIM path as a normal change, then chage
		// -d 0 marks it for change at next login, and the plain password is returned. A null from
		// the generator changes nothing and returns null; a failed expiry is only logged by
		// expirePasswordNOW.
		char[] pwd = PasswordGenService.getInstance().getPassword();
		if (pwd != null) {
			changepwdUtil(user, pwd);
			//To Set user Password Expired
			//Setting the password expired date to zero
			expirePasswordNOW(user);
		}
		logger.exiting(CLASS, METHOD, "Password is reset");
		return pwd;
	}

	@Override
	public boolean isPasswordExpired(String user) throws UserManagementServiceException {
		
		final String METHOD = "isPasswordExpired";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, "isPasswordExpired", user);
		}
		
		boolean state = false;
		
		// A chage -l report of a forced change counts as expired without looking at any dates.
		if(isPasswordForcedToExpire(user)){
			state = true;
			return state;
		}
		
		// The maximum age comes from the daysMustChangePasswordAfter property, which
		// getUserFromMap parsed as an integer (type 7).
		INewUser userObj = getUser(user);
		int maxDays = (Integer)userObj.getProperty("daysMustChangePasswordAfter");
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASS, METHOD, "daysMustChangePasswordAfter = " + maxDays);
		}
		
		// A maximum of 99999 days is treated as no expiry and returns false at once.
		if(maxDays == 99999) {
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS, METHOD, state);
			}
			return state;
		}
		
		Date lastChgDate = (Date)userObj.getProperty("passwordLastChanged");
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASS, METHOD, "passwordLastChanged = " + lastChgDate);
		}
		Calendar expDate = Calendar.getInstance();
		expDate.setTime(lastChgDate);
		// Expiry is the last change plus maxDays plus one day. Example: maxDays 90 and a change at
		// noon on day 0 give an expiry instant at noon on day 91, and the password counts as
		// expired only strictly after that instant.
		expDate.add(Calendar.DATE, maxDays+1);
		Calendar currentDate = Calendar.getInstance();
		if(currentDate.after(expDate)) {
			state = true;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD, state);
		}		
		
		return state;
	}

	@Override
	public void changePassword(String user, char[] oldPassword,	char[] newPassword) throws UserManagementServiceException {
		final String METHOD = "changePassword";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, "changePassword", user);
		}
		
		// The old password is checked only when one is given and the current password has not
		// expired; with a null old password or an expired one the change goes ahead without that
		// check.
		if (oldPassword != null) {
			boolean pwdexpire = isPasswordExpired(user);
			if (pwdexpire == false) {
				boolean oldPwdValid = validatePassword(user, oldPassword);		
				if(!oldPwdValid) {
					logger.logp(Level.SEVERE, CLASS, METHOD, "Old Password is not valid");
					throw new UserManagementServiceException("WRONG_PASS");		
				}
			}	
		}	
		
		// The new password must pass PasswordPolicyService in every case, including the expired
		// and no-old-password paths.
		boolean validPerPolicy = PasswordPolicyService.getInstance().isPasswordValid(newPassword);
		if(!validPerPolicy) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASS, METHOD, "password does not satisfy policy criteria");
			}
			logger.logp(Level.SEVERE, CLASS, METHOD, "Password not per policy ");
			throw new UserManagementServiceException("PASSWD_NOT_PER_POLICY");		
		}
		
		// Old Password and new Password Valid, change password
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASS, METHOD, "Old Password and new password valid, changing the password");
		}
		
		// changepwdUtil sends the encrypted password, writes the audit record and sends the
		// refresh event.
		changepwdUtil(user, newPassword);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, "changePassword");
		}
	}

	@Override
	public byte[] getPassword(String user) {
		// Always returns null; no stored password is read back from the OS.
		return null;
	}

	@Override
	public boolean validatePassword(String user, char[] password) {
		
		final String METHOD = "validatePassword";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, "validatePassword", user);
		}								
		
		boolean valid = false;
		try {
			// The check is delegated to the LWI authentication service; a LoginException is logged
			// and reported as false, so callers cannot tell a failed check from a wrong password.
			valid = Activator.getLWIAuthenticationService().isValid(user,
					String.valueOf(password));
			
		} catch (LoginException e) {
			logger.logp(Level.SEVERE, CLASS, METHOD, e.getLocalizedMessage());
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, "validatePassword", valid);
		}
		return valid;
	}


	/**
	 * The alias-taking overloads from here on ignore the alias and delegate to the matching method
	 * without it; getPassword with an alias returns null like its plain form.
	 */
	@Override
	public void changePassword(String user, char[] oldPassword,	char[] newPassword, String alias) throws UserManagementServiceException {
		changePassword(user, oldPassword, newPassword);
	}

	@Override
	public void createUser(INewUser user, char[] password, String alias) throws UserManagementServiceException {
		createUser(user, password);
	}

	@Override
	public void deleteUser(String user, String alias) throws UserManagementServiceException {
		deleteUser(user);
	}

	@Override
	public byte[] getPassword(String user, String alias) {
		return null;
	}

	@Override
	public INewUser getUser(String user, String alias) throws UserManagementServiceException {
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
	public void lockUser(String user, String alias) throws UserManagementServiceException {
		lockUser(user);
	}

	@Override
	public void unLockUser(String user, String alias)	throws UserManagementServiceException {
		unLockUser(user);
	}

	@Override
	public boolean validatePassword(String user, char[] password, String alias) {
		return validatePassword(user, password);
	}

	private void changepwdUtil(String user, char[] newPassword) throws UserManagementServiceException {
		final String METHOD = "changepwdUtil";

		// The modify request carries only UserName, the encrypted password, OpType and UserAction;
		// no other account attribute is included.
		Map updMap = new HashMap();
		HashMap userMap = new HashMap();
		userMap.put("UserName", user);
		String pwd = CipherHelper.encrypt(newPassword);
    	userMap.put("Password", pwd);
    	userMap.put("OpType", "Linux");
    	userMap.put("UserAction", "modify");
    	Vector usersVec = new Vector();
    	usersVec.add(userMap);
    	HashMap usersMap = new HashMap();
    	usersMap.put("user", usersVec);
    	updMap.put("users", usersMap);
    	try {
    	CommonUtils.setDataMap(CommonUtils.getCIMClient(), updMap);

		String param[] =new String[]{user};
		// The audit is written after the CIM update returned and before the refresh event.
		auditUserAction("PASS_MOD_COMMAND", param);

		//Generating event for Modifying account
		UserManagementRefreshUtility.getInstance().changePassword(user, newPassword);
    
    	} catch (UserManagementServiceException e) {
    		logger.logp(Level.SEVERE, CLASS, METHOD, "USER_CHPWD_FAILURE",e);
    		throw new UserManagementServiceException("USER_CHPWD_FAILURE", e);
    	} catch (CTSException e) {
    		// A CTSException from the refresh step is logged and swallowed: the OS password has
    		// already changed, so the method returns normally.
    		logger.logp(Level.SEVERE, CLASS, METHOD, "USER_CHPWD_MAP_UPD_FAILURE",e);
    	}
	}
	
	private void auditUserAction(String actionName, String[] auditparams){

		String methodName = "auditUserAction";
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("In " + CLASS + "." + methodName + " 1 :");
		}
		
		try {
			IAuditService auditService = Activator.getAuditService();
			// Auditing is skipped without error when no audit service is registered or no security
			// context is current; every entry uses the Security category with the given action
			// name.
			if (auditService != null) {
				if (SecurityContext.getCurrent() != null) {
					IAuditCategory auditCategory = auditService.getAuditCategory("Security");
					IAuditAction auditAction = auditService.getAuditAction("Security", actionName);					
					auditService.audit(auditCategory, auditAction, auditparams);
				}
				
			}
		} catch (AuditException exception) {
			// AuditException is swallowed and logged only when FINEST is enabled, so an audit
			// failure never aborts the user operation.
			String abort = "AuditException Unable to send message to audit: ";
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(exception.toString());
				logger.logp(Level.SEVERE,CLASS,methodName,abort,exception.toString());

			}
		}


	}
	private void logtime(String event) {
		// The timestamp is formatted only when FINEST is enabled, so the many timing markers cost
		// only a level check otherwise.
		if (logger.isLoggable(Level.FINEST)) {
			Date now = new Date();
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss.SSS");
			String curtime = "Current Time : " + df.format(now);
			logger.finest("Time :  " + event + " :" + curtime);
		}
	}

	// Quotes a value so the shell passes it on as a single literal argument.
	private static String shellQuote(String value) {
		// Each embedded single quote closes the quoted run, adds an escaped quote and reopens it:
		// a'b becomes 'a'\''b'. A null value becomes the quoted text null through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	private boolean isPasswordForcedToExpire(String user) {
		final String METHOD = "isPasswordForcedToExpire";

		String line;
		boolean locked = false;
		Runtime r = Runtime.getRuntime();

		
		  InputStream in = null;
		  InputStream errIn = null;
		  BufferedInputStream buf  = null;
		  BufferedInputStream buferr  = null;
		InputStreamReader inread = null;
		InputStreamReader inreaderr = null;
		BufferedReader bufferedreader = null;
		BufferedReader bufferedreadererr = null;

		try {
			
			// The whole chage -l output is scanned for the forced-change message; stdout is read
			// to its end before waitFor, and stderr is read only on a nonzero exit, just for
			// logging.
			String[] cmd = {"/bin/sh","-c", "chage -l " + shellQuote(user)};
			Process p = r.exec(cmd);
			
			in = p.getInputStream();
			errIn = p.getErrorStream();
			buf = new BufferedInputStream(in);
			inread =  new InputStreamReader(buf);
			bufferedreader = new BufferedReader(inread);
			
			buferr = new BufferedInputStream(errIn) ;
			inreaderr = new InputStreamReader(buferr);
			bufferedreadererr = new BufferedReader(inreaderr);

			while ((line = bufferedreader.readLine()) != null) {
				if (line.contains("Unknown, password is forced to change at next login"))
					locked = true;
			}
		
			int exit = p.waitFor();
			if (exit != 0) {
				
				logger.logp(Level.WARNING, CLASS, METHOD, "command failed "+exit );
				while ((line = bufferedreadererr.readLine()) != null) {					
					logger.logp(Level.WARNING, CLASS, METHOD, line );
				}
			}
			
			
		} catch(Exception e) {
		

			// Any exception is logged and yields false; a nonzero exit also leaves the result
			// false unless the message had already been printed.
			logger.logp(Level.WARNING, CLASS, METHOD, " Unable to read expiry status " );
			
		}finally {
			try {
				if (in != null) {in.close();}
				if (errIn != null) {errIn.close();}
				
				if (buf != null) {buf.close();}
				if (buferr != null) {buferr.close();}
				if (bufferedreader != null) {bufferedreader.close();}
				if (bufferedreadererr != null) {bufferedreadererr.close();}
			} catch (Exception e) {
				logger.logp(Level.WARNING, CLASS, METHOD, "Unable to close the Input streams and readers");
				
			}
		}
		
		logger.exiting(CLASS, METHOD, locked);
		return locked;
	}
	

	
	private void expirePasswordNOW(String user) {
		final String METHOD = "expirePasswordNOW";
		String line;
		boolean locked = false;
		Runtime r = Runtime.getRuntime();
		
		
		  InputStream in = null;
		  InputStream errIn = null;		
		  BufferedInputStream buf  = null;
		  BufferedInputStream buferr  = null;
		InputStreamReader inread = null;
		InputStreamReader inreaderr = null;
		BufferedReader bufferedreader = null;
		BufferedReader bufferedreadererr = null;

		try {
			
			// chage -d 0 sets the last password change to day zero, which forces a change at next
			// login; resetPassword relies on this to make the generated password temporary.
			String[] cmd = {"/bin/sh","-c", "chage -d 0 " + shellQuote(user)};
			Process p = r.exec(cmd);
			
			in = p.getInputStream() ;
			errIn = p.getErrorStream();
			buf = new BufferedInputStream(in);
			inread =  new InputStreamReader(buf);
			bufferedreader = new BufferedReader(inread);
			buferr = new BufferedInputStream(errIn) ;
			inreaderr = new InputStreamReader(buferr);
			bufferedreadererr = new BufferedReader(inreaderr);

			
			// Reading stops at the confirmation line if one appears; otherwise stdout is drained
			// to its end before waitFor.
			while ((line = bufferedreader.readLine()) != null) {
				if (line.contains("Aging information changed."))
					break; 								
			}
			
			int exit = p.waitFor();
			// Failures are only logged and the method returns normally, so resetPassword cannot
			// tell whether the expiry was applied.
			if (exit != 0) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.logp(Level.WARNING, CLASS, METHOD, "command failed "+exit );
				}
				while ((line = bufferedreadererr.readLine()) != null) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.logp(Level.WARNING, CLASS, "expireUserPassword", line );
					}					
				}
			}
			
		} catch(Exception e) {			
			if (logger.isLoggable(Level.WARNING)) {
				logger.logp(Level.WARNING, CLASS, METHOD, " Unable to get expire user password " );
			}											
		} finally {
			try {
				if (in != null)  {in.close();}
				if (errIn != null) {errIn.close();}
				if (buf != null) {buf.close();}
				if (buferr != null) {buferr.close();}
				if (bufferedreader != null) {bufferedreader.close();}
				if (bufferedreadererr != null) {bufferedreadererr.close();}				
			} catch (Exception e) {
				logger.logp(Level.WARNING, CLASS, METHOD, "Unable to close the Input streams and readers");
				
			}
		}
		logger.exiting(CLASS, METHOD, locked);
	}
	
	private void generateUpdateUserEvent(IUser user){
		final String METHOD_NAME = "generateUpdateUserEvent";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS,
					"generateUpdateUserEvent" , new Object[] { user });
		}

		// Tells the manageable-element service that this user changed, passing an empty array of
		// property names.
		USMSManageableElementService.getInstance().notifyPropertiesChanged(
				user, new String[0]);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS,
					"generateUpdateUserEvent");
		}
	}
	
	private boolean clearFailedLogonAttempts(String user) {
		
		final String METHOD = "clearFailedLogonAttempts";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD,  new Object[] { user });
		}
		boolean unlocked = false;
		// pam_tally2 -r resets the user's failed-login counter. executeShellCommand throws only on
		// an exec or read error or an interruption; a nonzero exit is only logged there, so this
		// method still returns true.
		String cmd = " pam_tally2 -u "+shellQuote(user)+" -r";
		try {
			executeShellCommand(cmd);
			unlocked = true;
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.logp(Level.WARNING, CLASS, METHOD, " Unable to reset pam_tally2 for user "+ user);
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD, unlocked);
		}
		return unlocked;
	}
	
	private boolean hasMaxFailedLoginAttemptsReached(String user) {
		
		final String METHOD = "hasMaxFailedLoginAttemptsReached";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD,  new Object[] { user });
		}
		boolean locked = false;
		
		int max = maxFailedLoginAttemptsAllowed();
		
		// A limit of -1 means the deny value could not be read, and then no one is reported as
		// over the limit.
		if (max != -1) {
			// Example: with deny=5, a tally of 4 stays below the limit, while a tally of 5 is
			// rounded up to 6 and reaches it.
			if (numberOfFailedLoginAttempts(user) >= max) {
				locked = true;
			}
		} else {
			locked = false;
			if (logger.isLoggable(Level.WARNING)) {
				logger.logp(Level.WARNING, CLASS, METHOD, " Unable to read max logon failure count");
			}			
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD, locked);
		}
		return locked;
	}

	private int numberOfFailedLoginAttempts(String user) {
		final String METHOD = "numberOfFailedLoginAttempts";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS, METHOD,  new Object[] { user });
		}
		int count = 0;
		
		if(user != null) {
			// The count parsed from the pam_tally2 output is rounded up to the next even number.
			String cmd = " pam_tally2  -u " + shellQuote(user) + " | grep " + shellQuote(user) +" |  head -n1 | awk '{print $2}'";
			
			String output;
			try {
				output = executeShellCommand(cmd);
				// Empty output makes executeShellCommand return null and Integer.valueOf throw;
				// the catch then leaves the count at zero.
				count = Integer.valueOf(output);
				logger.finest("Pam_tally2 output:"+count);
				// Example: a tally of 3 becomes 4, and 4 stays 4.
				if (count%2 != 0) {
					count = count +1;
				}
			} catch (Exception e) {				
				if (logger.isLoggable(Level.WARNING)) {
					logger.logp(Level.WARNING, CLASS, METHOD, " Unable to read number of failed logins");
				}
			}
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD, count);
		}
		
		return count;
	}	

	private int maxFailedLoginAttemptsAllowed() {
		final String METHOD = "maxFailedLoginAttemptsAllowed";	
		
		// Takes the lines of /etc/pam.d/passwd containing deny=, the fifth whitespace-separated
		// field of each, and the part after '='. Example: "auth required pam_tally2.so onerr=fail
		// deny=3" yields 3. If several lines match, executeShellCommand keeps the last one.
		String command = " cat  /etc/pam.d/passwd | grep deny=" + " | awk '{print $5}'"+ "| cut -d '=' -f2";
		int maxCount = -1;
	
		try {
			String max=  executeShellCommand(command);
			// Missing or non-numeric output throws here and maxCount stays -1, the value
			// hasMaxFailedLoginAttemptsReached treats as unknown.
			maxCount = Integer.valueOf(max);
			
		} catch(Exception e) {
			
			if (logger.isLoggable(Level.WARNING)) {
				logger.logp(Level.WARNING, CLASS, METHOD, " exception" + e.getMessage());			
				logger.logp(Level.WARNING, CLASS, METHOD, " Unable to read Max count");
			}
		}
		
		return maxCount;
	}
	
	private String executeShellCommand(String cmd ) throws Exception{
		
		final String METHOD = "executeShellCommand";

		InputStream in = null;
		BufferedInputStream buf  = null;
		InputStreamReader inread = null;
		BufferedReader bufferedreader = null;
		String output = null;
		Runtime r = Runtime.getRuntime();
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASS, METHOD, "inside executeShellCommand");
		}
		try {
			// The string runs through sh -c, so pipes and quotes are interpreted by the shell;
			// each caller that embeds a user name wraps it with shellQuote first.
			String[] command  = {"/bin/sh","-c", cmd};
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASS, METHOD, "Command= "+command[2]);
				logger.logp(Level.WARNING, CLASS, METHOD, "Running bin sh");
			}
			Process p = r.exec(command);
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASS, METHOD, "Command Executed");
			}
			String line;
			in = p.getInputStream() ;
			buf = new BufferedInputStream(in);
			inread =  new InputStreamReader(buf);
			bufferedreader = new BufferedReader(inread);

			//Loading output; the last line is kept
			while ((line = bufferedreader.readLine()) != null) {
				// Only the last stdout line is kept, and output stays null when nothing is
				// printed; stderr is never read.
				output =line;
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASS, METHOD, "Command output = " + line);
				}
			}

			try {
				// A nonzero exit is logged but not thrown, so callers get whatever output was
				// printed.
				if (p.waitFor() != 0) {
					logger.logp(Level.SEVERE, CLASS, METHOD, "Command Failed");
				}
			} catch (InterruptedException e) {			
				if (logger.isLoggable(Level.WARNING)) {
					logger.logp(Level.WARNING, CLASS, METHOD, " Unable to read failure message");
					logger.logp(Level.WARNING, CLASS, METHOD, " exception" + e.getMessage());
				}
				// The InterruptedException is rethrown; the outer catch logs it again and passes
				// it on unchanged.
				throw e;
			}

		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.logp(Level.WARNING, CLASS, METHOD, " Unable to execute command "+cmd);
				logger.logp(Level.WARNING, CLASS, METHOD, " exception" + e.getMessage());
			}
			throw e;
		} finally {

			try{
				if (bufferedreader != null) {bufferedreader.close();}
				if (inread != null) {inread.close();}
				if (buf != null) {buf.close();}
				if (in != null) {in.close();}
			}
			catch (Exception e) {
				logger.logp(Level.FINEST, CLASS, METHOD, "Exception while closing the reader / writer");
				logger.logp(Level.WARNING, CLASS, METHOD, " exception" + e.getMessage());
			}

		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS, METHOD, output);
		}
		return output;
	}
	
	private boolean isLDAPorKDCConfigured(){
		
		// JAAS Index
		String propValue = System.getProperty("com.ibm.lwi.security.jaas.jaasindex");
		final boolean isValidToVerify = (propValue != null) ;
		if(isValidToVerify)
		{		
			// Case-insensitive substring test: any index text containing ldap or kdc in any case
			// counts. A null property is logged as severe and gives false.
			if((propValue.toLowerCase().contains("ldap")|| propValue.toLowerCase().contains("kdc")))
				return true;
		}
		else
		{
			logger.severe("Property 'com.ibm.lwi.security.jaas.jaasindex' is null");
		}
		return false;
	}	
    private HashMap<String, Comparable> processUserAttributeMap(INewUser newUSMSUser) throws UserManagementServiceException
    {
		final String methodName = "processUserAttributeMap";
	    
		HashMap<String, Comparable> userMap = new HashMap<String, Comparable>();
		
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLASS, methodName, "newUSMSUser.getName()=" +  newUSMSUser.getName());					
		}
		
		try {
			Map<String, UserAndUserGroupAttributes> userAttrMap = getUserPropertiesMetaData();
            
            for (@SuppressWarnings("rawtypes")
			Iterator entries = userAttrMap.entrySet().iterator(); entries.hasNext(); ) {
                java.util.Map.Entry entry = (java.util.Map.Entry)entries.next();
                String key = (String)entry.getKey();
                UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes)entry.getValue();
                
                // Mirrors getUserFromMap in the other direction: password attributes are skipped,
                // dates become yyyy/MM/dd text and every other type goes through toString, so an
                // integer 90 becomes "90".
                if (!attr.getDisplayMetaData().isPassword()) {
                	Object value = newUSMSUser.getProperty(attr.getPropName());
                	
                	
                	if (value != null) {
                		// Type 2 is a date
                		if (attr.getMetaData().getType() == 2) {
                			// The cast assumes a date-typed property holds a java.util.Date; any
                			// other value throws ClassCastException, which is not caught here.
                			Date date = (Date) value;
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
							String dateStr = formatter.format(date);
                			if (logger.isLoggable(Level.FINER)) {
                				logger.logp(Level.FINER, CLASS, methodName, "value = " + dateStr);
                			}
                			userMap.put(attr.getPropName(), dateStr);
                		} else {	
                			if (logger.isLoggable(Level.FINER)) {
                				logger.logp(Level.FINER, CLASS, methodName, "value = " + value.toString());
                			}
                			userMap.put(attr.getPropName(), value.toString());
                			
            			}
                	}
                }
            }
            
//    		Get Comment("Description") property.
            
			if (newUSMSUser.getProperty("description") != null) {		
				// The description property is sent under the key Comment, the same key getUser
				// logs as the description when reading.
				userMap.put("Comment", newUSMSUser.getProperty("description").toString());	
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, CLASS, methodName, "comment value "+ newUSMSUser.getProperty("description").toString());
				}
			}
			
			
            return userMap;
            
        } catch (UserManagementServiceException e) {
            // The only checked failure here comes from loading the metadata; it is rewrapped with
            // a generic message.
            throw new UserManagementServiceException("Exception during attribute processing", e);
        }
    }

	private boolean isLockedinOS(IUser userObj) throws UserManagementServiceException{

		final String METHOD = "isLockedinOS";
		InputStream in = null;
		BufferedInputStream buf  = null;
		InputStreamReader inread = null;
		BufferedReader bufferedreader = null;
		
		boolean isLocked = false;

		// A null user object returns false without running a command.
		if (userObj!= null) {
			
			String user = userObj.getName();
			Runtime r = Runtime.getRuntime();

			try {

				// passwd -S reports the password status and grep keeps only lines containing LK;
				// any such line sets isLocked. The exit code is not checked, since grep exits
				// nonzero in the normal unlocked case where nothing matches.
				String[] command = {"/bin/sh","-c", "passwd -S " + shellQuote(user) + " | grep LK" };
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASS, METHOD, "Command="+command);
				}
				
				Process p = r.exec(command);
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASS, METHOD, "Command Executed");
				}
		
				
				String line;
				in = p.getInputStream();
				buf = new BufferedInputStream(in);
				inread =  new InputStreamReader(buf);
				bufferedreader = new BufferedReader(inread);

				

				//Checking if the account is locked
				while ((line = bufferedreader.readLine()) != null) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASS, METHOD, "Command output = " + line);
					}
					
					if (line.contains("LK")) {
						isLocked = true;
						logger.logp(Level.INFO, CLASS, METHOD, "SUCCESS : User="+user+" Account has been LOCKED");
					} else {
						logger.logp(Level.INFO, CLASS, METHOD, "FAILED :: User="+user+" Account unlocked.");
					}
				}
				
				
			} catch (IOException e) {
				String abort = "IOException";
				logger.logp(Level.SEVERE, CLASS, METHOD, abort,e);
				throw new UserManagementServiceException("USER_LOCK_FAILURE_OS",e);
			} finally {
				try {
					if (bufferedreader != null) {
						bufferedreader.close();
					}
					if (inread != null) {
						inread.close();
					}
					if (buf != null) {
						buf.close();
					}
					if (in != null) {
						in.close();
					}
					
				} catch (Exception e) {
					logger.logp(Level.FINEST, CLASS, METHOD, "Exception while closing the file readers and writers");
				}
			}
		}
		return isLocked;
	}
	
}
