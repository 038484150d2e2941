/*
 * Keeps one shared registry that maps type strings to user-management and user-group-management
 * service implementations. The register methods fill the two maps from plugin extension
 * configuration elements, using each element's "Type" attribute as the key and instantiating its
 * "class" attribute. The getters then pick a fixed key, either from the JAAS index system property
 * or from a requested registry name plus the operating-system type, and return whatever is stored
 * under it. Registration has to run before lookup, or the getters return null.
 */
package com.ibm.director.security.usermgmt.services;

import com.ibm.director.security.usermgmt.utils.CommonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class UserManagementServiceRegistry {

	static final Class<UserManagementServiceRegistry> CLASS = UserManagementServiceRegistry.class;
	static final String CLASS_NAME = CLASS.getName();
	/**
	 * The logger is named after the package, not the class, so it shares its level settings with
	 * other loggers of that package.
	 */
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	/**
	 * Keys are the "Type" attribute values given at registration. The synchronized wrapper makes
	 * single get and put calls safe across threads.
	 */
	private final Map<String, IUserManagementService> userManagementMap = Collections
			.synchronizedMap(new HashMap<String, IUserManagementService>());

	/**
	 * This map is keyed and filled the same way as userManagementMap, but only by
	 * registerUserGroupManagementService.
	 */
	private final Map<String, IUserGroupManagementService> userGroupManagementMap = Collections
			.synchronizedMap(new HashMap<String, IUserGroupManagementService>());

	private static UserManagementServiceRegistry serviceRegistry = null;

	/**
	 * The instance is created lazily inside the lock, so every caller receives the same object and
	 * sees the services registered on it.
	 */
	public static UserManagementServiceRegistry getInstance() {
		final String METHOD_NAME = "getInstance";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[0]);
		}
		synchronized (UserManagementRegistryListener.class) {
			if (serviceRegistry == null) {
				serviceRegistry = new UserManagementServiceRegistry();
			}
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, serviceRegistry);
		}
		return serviceRegistry;

	}

	/**
	 * Default Constructor
	 */
	private UserManagementServiceRegistry() {
		final String METHOD_NAME = "UserManagementServiceRegistry";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[0]);
		}

	}

	/**
	 * Chooses the user-management implementation from the JAAS index system property. The property
	 * is read on every call, so a change to it applies to the next lookup.
	 */
	public IUserManagementService getUserManagementService()
			throws UserManagementServiceException {
		final String METHOD_NAME = "getUserManagementService";
		IUserManagementService userMgmtImpl = null;
		String propValue = System.getProperty("com.ibm.lwi.security.jaas.jaasindex");
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "propValue =" + propValue);
		}
		// "LDAPorOS" also contains "OS", so it is excluded here and handled by the next branch.
		// For example, "OS" reaches this branch, "LDAPorOS" reaches the next, and "LdapRealm"
		// reaches the third.
		if (!propValue.contains("LDAPorOS") && propValue.contains("OS")) {
			String OSType = CommonUtils.getOSType();
			// Any OS type other than "Appliance" returns null instead of throwing, so callers have
			// to handle a null result here.
			if ("Appliance".equals(OSType))
			{
                             
                                if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Returning OSUserManagement");
				}
				
                                // The map lookup yields null when no element registered with Type
                                // "OS:CIM".
                                userMgmtImpl = userManagementMap.get("OS:CIM");
			}else
			{
				return null;
			}
                           
			
		} else if (propValue.contains("LDAPorOS")) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Returning LdapOsUserManagement"+ userManagementMap.get("LDAPOROS:VMMCIM"));
			}
			
			userMgmtImpl = userManagementMap.get("LDAPOROS:VMMCIM");
                                   
			
		}
		else if (propValue.contains("Ldap")) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Returning LDAPUserManagement");
			}
			
			userMgmtImpl = userManagementMap.get("LDAP:VMM");

		}
		else
		{
			// The exception carries only a message key, not the property value that failed to
			// match.
			throw new UserManagementServiceException("USER_REGISTRY_IMPLNF");
		}
		
		return userMgmtImpl;
	}
	
	/**
	 * Logs each key and value of the given map under the caller's method name, but only when
	 * FINEST logging is enabled.
	 */
	private void printMap(Map map, String callingmethod) {
		if (LOGGER.isLoggable(Level.FINEST)) {
			Set<String> set = map.keySet();
			for (String key:set){
				LOGGER.logp(Level.FINEST, CLASS_NAME, callingmethod, "key  " + key);
                                LOGGER.logp(Level.FINEST, CLASS_NAME, callingmethod, "value  " + map.get(key));
			}
		}
	}

	/**
	 * Picks an implementation from an explicit registry name instead of the system property. This
	 * variant has no "LDAPorOS" branch, so that combined service can only be reached through the
	 * no-argument method.
	 */
	public IUserManagementService getUserManagementService(String requiredReg)
			throws UserManagementServiceException {
		final String METHOD_NAME = "getUserManagementService";
		IUserManagementService userMgmtImpl = null;
		System.getProperty("com.ibm.lwi.security.jaas.jaasindex");
		LOGGER.entering(CLASS_NAME, METHOD_NAME, requiredReg);
		
		if (LOGGER.isLoggable(Level.FINEST)) {
			printMap(userManagementMap, METHOD_NAME );
		}
		// requiredReg is the regular-expression pattern and "OS" is the text, so the branch is
		// taken when the whole string "OS" matches it, as with "OS" or "O.*".
		if ("OS".matches(requiredReg)) {
			String OSType = CommonUtils.getOSType();
			if ("Appliance".equals(OSType))
			{
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Returning OSUserManagement");
				}
				userMgmtImpl = userManagementMap.get("OS:CIM");
			}else
			{
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "OS Type not suppored "+userMgmtImpl);
				}
				// Non-Appliance systems get null here, the same as in the property-driven variant.
				return null;
			}

			
		} else if ("Ldap".matches(requiredReg)) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Returning LDAPUserManagement");
			}
			// "Ldap".matches(requiredReg) uses requiredReg as the pattern in the same way, so
			// "Ldap" or "L.*" both select the "LDAP:VMM" entry.
			userMgmtImpl = userManagementMap.get("LDAP:VMM");

		}
		else
		{
			throw new UserManagementServiceException("USER_REGISTRY_IMPLNF");
		}
		LOGGER.exiting(CLASS_NAME, METHOD_NAME, userMgmtImpl);
		return userMgmtImpl;
	}

	/**
	 * Returns the implementor of IUserGroupManagementService that matches
	 * the JAAS index system property.
	 * 
	 * @return user mgmt
	 */
	public IUserGroupManagementService getUserGroupManagementService()
			throws UserManagementServiceException {
		final String METHOD_NAME = "getUserGroupManagementService";
		IUserGroupManagementService userMgmtImpl = null;
		String propValue = System.getProperty("com.ibm.lwi.security.jaas.jaasindex");
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "propValue =" + propValue);
		}
		// This uses the same branch order and keys as getUserManagementService, but reads from
		// userGroupManagementMap.
		if (!propValue.contains("LDAPorOS") && propValue.contains("OS")) {
			String OSType = CommonUtils.getOSType();
			if ("Appliance".equals(OSType))
			{
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Returning OSUserManagement");
				}
				userMgmtImpl = userGroupManagementMap.get("OS:CIM");
			}else
			{
				return null;
			}
			
		} else if (propValue.contains("LDAPorOS")) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Returning LdapOsUserManagement");
			}
			
			userMgmtImpl = userGroupManagementMap.get("LDAPOROS:VMMCIM");
                                   
			
		}else if (propValue.contains("Ldap")) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Returning LDAPUserManagement");
			}
			
			userMgmtImpl = userGroupManagementMap.get("LDAP:VMM");

		}
		else
		{
			throw new UserManagementServiceException("USER_REGISTRY_IMPLNF");
		}
		
		return userMgmtImpl;
	}
	
	/**
	 * This is the group counterpart of the requiredReg lookup. Each branch returns directly, so
	 * the exit trace is logged only on the two paths that find an entry.
	 */
	public IUserGroupManagementService getUserGroupManagementService(String requiredReg)
	throws UserManagementServiceException {
    final String METHOD_NAME = "getUserGroupManagementService";
    IUserGroupManagementService userMgmtImpl = null;
    System.getProperty("com.ibm.lwi.security.jaas.jaasindex");
    LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{requiredReg});
    
    if (LOGGER.isLoggable(Level.FINEST)) {
        printMap(userGroupManagementMap, METHOD_NAME );
    }
   if ("OS".matches(requiredReg)) {
    	String OSType = CommonUtils.getOSType();
		if ("Appliance".equals(OSType))
		{
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Returning OSUserGroupManagement");
			}
			userMgmtImpl = userGroupManagementMap.get("OS:CIM");
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, userMgmtImpl);
			return userMgmtImpl;
		}else
		{
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "OS Type not suppored"+userMgmtImpl);
			}
			return null;
		}

        
    } else if ("Ldap".matches(requiredReg)) {if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Returning LDAPUserGroupManagement");
    }
        userMgmtImpl = userGroupManagementMap.get("LDAP:VMM");
        LOGGER.exiting(CLASS_NAME, METHOD_NAME, userMgmtImpl);
        return userMgmtImpl;

    }
    else
    {
        // This is reached when requiredReg matches neither "OS" nor "Ldap".
        throw new UserManagementServiceException("USER_REGISTRY_IMPLNF");
    }
    
}

	/**
	 * Registers one group-management service for each configuration element. A failing element is
	 * logged and skipped, and the remaining elements are still processed.
	 */
	public void registerUserGroupManagementService(String extID,
			IConfigurationElement[] ice) {
		final String METHOD_NAME = "registerUserGroupManagementService";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { extID, ice });

		}
		// capture the data from each element
		for (int j = 0; j < ice.length; j++) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
						"Name of extension" + extID);
			}
			try {
				// The "Type" attribute becomes the map key. If a later element has the same Type,
				// its service replaces the earlier one.
				String userMgmtType = ice[j].getAttribute("Type");
				// createExecutableExtension instantiates the class named by the element's "class"
				// attribute, and the result is cast to the service interface.
				final IUserGroupManagementService service = (IUserGroupManagementService) ice[j]
						.createExecutableExtension("class");
				userGroupManagementMap.put(userMgmtType, service);


				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.log(Level.FINER, "Successfully registered credential store with: "
									+ extID + " " + userMgmtType);
				}
				
				// This line logs at FINER without a level guard, so the string is built even when
				// FINER logging is off.
				LOGGER.log(Level.FINER, "Printing usermgmtType |"+ userMgmtType + "| UserGroupMgmttypeImpl : " +userGroupManagementMap.get(userMgmtType) );
			} catch (CoreException ce) {
				// A CoreException affects only this element. The map keeps whatever was registered
				// before it.
				final String abort = "Error registering id. experienced an exception while creating an executable extension:"
						+ ice[j].getName();
				LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, ce);

			}
		}
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		}

	}

	/**
	 * Fills userManagementMap the same way, one entry per element keyed by "Type". Duplicate types
	 * overwrite earlier entries, and failing elements are logged and skipped.
	 */
	public void registerUserManagementService(String extID,
			IConfigurationElement[] ice) {
		final String METHOD_NAME = "registerUserManagementService";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] { extID, ice });

		}
		// capture the data from each element
		for (int j = 0; j < ice.length; j++) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
						"Name of extension" + extID);
			}
			try {
				// These Type values must equal the keys the getters look up ("OS:CIM",
				// "LDAPOROS:VMMCIM", "LDAP:VMM") for the service to be returned.
				String userMgmtType = ice[j].getAttribute("Type");
				final IUserManagementService service = (IUserManagementService) ice[j]
						.createExecutableExtension("class");
				userManagementMap.put(userMgmtType, service);

				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.log(Level.FINER, "Successfully registered credential store with: "
									+ extID + " " + userMgmtType);
				}

			} catch (CoreException ce) {
				final String abort = "Error registering id. experienced an exception while creating an executable extension:"
						+ ice[j].getName();
				LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, abort, ce);

			}
		}
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		}

	}
	
	/**
	 * Only userManagementMap is touched here, so group services stay registered. The key removed
	 * is extID itself rather than a Type attribute, so it affects only an entry whose Type equals
	 * that ID.
	 */
	private void deregisterService(String extID, IConfigurationElement[] ext) {
		final String METHOD_NAME = "deregisterRegistry";
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
					"enter: (extID, ext):");
		}

		// capture the data from each element
		for (int j = 0; j < ext.length; j++) {
			// Each element's name is compared with extID, and the loop runs over every element in
			// ext.
			if (ext[j].getName().equals(extID) && LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
						"Successfully de-registered user registry: "
								+ extID);

				userManagementMap.remove(extID);
			}
		}
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "exit:");
		}
	}

}
