/*
 * Combines an LDAP user-management back end and an OS user-management back end into one
 * IUserManagementService. It gets both back ends from UserManagementServiceRegistry under the
 * names "Ldap" and "OS". The only shared state is the two back-end references;
 * reloadUserManagementServices fills in any that are still null, and most operations call it
 * before touching either one. Methods without an alias usually ask LDAP first via getUser and fall
 * back to OS, while password change, lock and unlock act on each registry that holds the user. The
 * alias overloads send each call to exactly one back end, chosen by the strings "LDAP:VMM" or
 * "OS:CIM".
 */
package com.ibm.director.security.usermgmt.impl;

import com.ibm.director.security.usermgmt.services.INewUser;
import com.ibm.director.security.usermgmt.services.IUserManagementService;
import com.ibm.director.security.usermgmt.services.UserAndUserGroupAttributes;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Responsibility - This is combined service of Ldap and OSUM Service.
 * This implementation provides a service to aggregate user management
 * services in LDAP and OS. Lookups without an explicit registry alias
 * try the LDAP user registry first and then the OS user registry.
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class LdapOsUserManagementService implements IUserManagementService {
    static final Class<LdapOsUserManagementService> CLASS = LdapOsUserManagementService.class;
    static final String CLASS_NAME = CLASS.getName();
    /**
     * The logger is obtained by package name rather than class name, so its level and handlers are
     * shared with other classes in the same package.
     */
    static final Logger LOGGER = Logger.getLogger( CLASS.getPackage().getName() );
    /**
     * LDAP back end; it stays null while the registry cannot supply "Ldap", and each reload tries
     * again to fetch it.
     */
    private IUserManagementService ldapUMSrv = null;

    /**
     * OS back end; it follows the same null-until-available rule as the LDAP reference, and
     * reloads fill it the same way.
     */
    private IUserManagementService osUMSrv = null;

    public LdapOsUserManagementService()
    {    	
    	final String METHOD_NAME = "LdapOsUserGroupManagementService";
    	try {
    		// Both lookups share one try block, so if the LDAP lookup throws, the OS lookup is
    		// never reached and both references stay null until a later
    		// reloadUserManagementServices fills them.
    		ldapUMSrv = UserManagementServiceRegistry.getInstance().getUserManagementService( "Ldap" );
    		osUMSrv = UserManagementServiceRegistry.getInstance().getUserManagementService( "OS" );    		
    	}catch (UserManagementServiceException e) {
    		if ( LOGGER.isLoggable( Level.FINEST ) ) {
                LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME,"LDAP UserGroupManagement Service is not initialized");
            }
    	}    	 
    }
    
    
    
    /**
     * Responsibility: This method is used to reload the UserManagement services in the case if they are null
     * @throws UserManagementServiceException if UserManagementServices are unavailable
     */
    private void reloadUserManagementServices() throws UserManagementServiceException{
    	// The constructor's lookups can leave one or both references null, so public methods rely
    	// on this step to fill them before they dispatch.
    	final String METHODNAME ="reloadUserManagementServices";
    	LOGGER.entering( CLASS_NAME, METHODNAME);
    	// Only null references are fetched again; a back end obtained once is kept for the life of
    	// this object and is never refreshed.
    	if(ldapUMSrv == null){
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHODNAME,
						"ldapUMSrv is null, so reloading it");
			}
			// If this lookup throws, the exception leaves the method at once, so the OS check
			// below does not run in that call.
			ldapUMSrv = UserManagementServiceRegistry.getInstance().getUserManagementService( "Ldap" );
    	}   	
    	if(osUMSrv == null){
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHODNAME,
						"osUMSrv is null, so reloading it");
			}
    		osUMSrv = UserManagementServiceRegistry.getInstance().getUserManagementService( "OS" );	
    	}
    	// One available back end is enough to pass, so every caller must still null-check each
    	// reference on its own.
    	if(ldapUMSrv == null && osUMSrv == null){
    		throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
    	}
    	LOGGER.exiting( CLASS_NAME, METHODNAME);
    }
    
    @Override
    public void changePassword( String user, char[] oldPassword, char[] newPassword ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "changePassword(String user, char[] oldPassword, char[] newPassword)";
    	// A reload failure propagates unchanged from here, before the try below, so it is not
    	// logged as a password failure.
    	reloadUserManagementServices();
    	boolean changed = false;
    	try {
    		// LDAP is changed first when it knows the user, and the flag records this so that a
    		// user missing from OS is not then treated as a failure.
    		if(null != ldapUMSrv && null != ldapUMSrv.getUser(user)){
    			ldapUMSrv.changePassword(user, oldPassword, newPassword);  
    			changed = true;
    			if( LOGGER.isLoggable( Level.FINEST ) ){ 
    				LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Change password for " + user + "Successful in LDAP ");
                }
    		}
    		// Worked cases: a user in LDAP only returns right after the LDAP change; a user in
    		// both is changed in both; a user in OS only is changed in OS; a user in neither ends
    		// in USER_GET_FAILURE_LDAPOS.
    		if(null == osUMSrv || (null == osUMSrv.getUser(user))){
    			if(changed){
    				return;
    			}
    			throw new UserManagementServiceException("USER_GET_FAILURE_LDAPOS");
    		}
    		osUMSrv.changePassword(user, oldPassword, newPassword);
    		if( LOGGER.isLoggable( Level.FINEST ) ){ 
    			LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "change password for  " + user + "Successful in OS ");
    		}
    	}catch (UserManagementServiceException ume) {
    		if( LOGGER.isLoggable( Level.SEVERE ) ){ 
    			LOGGER.logp( Level.SEVERE, CLASS_NAME, METHOD_NAME,"Unable to change password");
    		}
    		throw ume;
    	}

    }       
    

    @Override
    public void createUser( INewUser user, char[] password ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "createUser";
    	reloadUserManagementServices();
    	// Without an alias, new users are created only in LDAP; the OS back end is never used
    	// here, so a missing LDAP back end fails even when OS is available.
    	if(null != ldapUMSrv){
    		if( LOGGER.isLoggable( Level.FINEST ) ){ 
    			LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Calling the LDAPUserManagement Create User");
    		}
    		ldapUMSrv.createUser(user, password);
    		return;	
    	}
  		
    	if( LOGGER.isLoggable( Level.FINEST ) ){ 
    		LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "LDAP UserManagementService is null");
    	}
    	UserManagementServiceException ume = new UserManagementServiceException("USER_CREATION_FAILURE_LDAP");
    	throw ume;    	
    }

    
    @Override
    public void deleteUser( String user ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "deleteUser";   
    	reloadUserManagementServices();
    	// The user is deleted from the first registry that holds it, so a user in both registries
    	// is removed from LDAP only and its OS entry stays.
    	if(null != ldapUMSrv){
    		INewUser userobj = ldapUMSrv.getUser(user);
    		if(null != userobj){
    			ldapUMSrv.deleteUser(user);
    			if( LOGGER.isLoggable( Level.FINEST ) ){ 
    				LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Delete " + user + "Successful in LDAP ");
    			}
    			return;
    		}    		
    	}
    	if( LOGGER.isLoggable( Level.FINEST ) ){ 
			LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "LDAP service is unavailable OR User " + user + " doesnt exist in LDAP");
		}
    	
		// This is reached when LDAP is missing or does not hold the user; OS is then checked for
		// the same user.
		if(null != osUMSrv){
			INewUser userobj = osUMSrv.getUser(user);
			if(null != userobj){
				osUMSrv.deleteUser(user);
				if(LOGGER.isLoggable( Level.FINEST )){ 
					LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Delete " + user + "Successful in OS ");
				}
    			return;
    		}			
		}		
		if( LOGGER.isLoggable( Level.FINEST ) ){ 
			LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME,"LDAP / OS service is unavailable OR User " + user + "doesnt exist in LDAP /OS");
		}
		// Thrown when no available back end holds the user, for example when LDAP is up but lacks
		// the user and OS is null.
		UserManagementServiceException ume = new UserManagementServiceException("USER_DELETION_FAILURE_LDAPOS");
		throw ume;
    }

    @Override
    public void deleteUser( String[] user ) throws UserManagementServiceException
    {
        final String METHOD_NAME = "deleteUser";
        LOGGER.entering( CLASS_NAME, METHOD_NAME );
        // Names are deleted in array order; the first failure propagates and the later names are
        // skipped, while earlier deletions stay done. A null array throws NullPointerException,
        // and an empty array does nothing.
        for (int i = 0; i < user.length; i++) {
            deleteUser(user[i]);
        }
        LOGGER.exiting( CLASS_NAME, METHOD_NAME );

    }   
    
    @Override
    public List<INewUser> getAllUsers() throws UserManagementServiceException
    {
    	final String METHOD_NAME = "getAllUsers";
        // Starting with an empty list means OS users still have a list to join when LDAP is
        // unavailable.
        List<INewUser> usersList = new ArrayList<INewUser>();
        
        reloadUserManagementServices();
        if(null != ldapUMSrv){
        	// The list LDAP returns replaces the empty one, and OS users are then appended to that
        	// same list object, giving LDAP entries first and then OS entries, with no merging of
        	// names found in both.
        	usersList = ldapUMSrv.getAllUsers();
        }
        if(null != osUMSrv){
        	usersList.addAll(osUMSrv.getAllUsers());
        }	
      		
        if( LOGGER.isLoggable( Level.FINEST ) ){ 
        	LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "returning the" + usersList.size() + "from OS and LDAP" + usersList);
        }
        return usersList;
    }

    @Override
    public byte[] getPassword( String user )
    {
    	final String METHOD_NAME = "getPassword(String user)";
    	byte[] pwd = null;
    	try{
    		// Unlike most methods here, failures are swallowed: any reload or lookup exception is
    		// logged and null is returned.
    		reloadUserManagementServices();
    		if(null != ldapUMSrv){
        		INewUser userobj = ldapUMSrv.getUser(user);
        		if(null != userobj){
        			pwd = ldapUMSrv.getPassword(user);  
        			if( LOGGER.isLoggable( Level.FINEST ) ){ 
        				LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Password got from ldap for user " + user );
                    }
        			return pwd;
        		}
        	}    		
    		// Reached when LDAP is missing or lacks the user; if OS also lacks the user or is
    		// missing, the null set above is returned.
    		if(null != osUMSrv){
    			INewUser userobj = osUMSrv.getUser(user);
    			if(null != userobj){
    				pwd = osUMSrv.getPassword(user);
    				if( LOGGER.isLoggable( Level.FINEST ) ){ 
    					LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Password got from OS for user " + user );
    				}
    			}
    		}
    	}catch (UserManagementServiceException ume) {
    		if( LOGGER.isLoggable( Level.SEVERE ) ){ 
    			LOGGER.logp( Level.SEVERE, CLASS_NAME, METHOD_NAME,"Unable to get password");
    		}
    	} 
    	return pwd;
        
    }

    @Override
    public String getType()
    {
        // A fixed type string for this combined service, returned with no back-end lookup.
        return "LDAPOROS:VMMCIM";
    }

    @Override
    public INewUser  getUser( String user ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "getUser";
    	INewUser userObj = null;
    	reloadUserManagementServices();
    	// When LDAP holds the user, that object is returned and OS is not asked.
    	if(null != ldapUMSrv){
    		userObj = ldapUMSrv.getUser(user);
    		if(null != userObj){
    			if( LOGGER.isLoggable( Level.FINEST ) ){ 
    				LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "returning the user from LDAP " + userObj);
        		}
    			LOGGER.exiting( CLASS_NAME, METHOD_NAME, userObj);
    			return userObj;
    		}
    	}
    	// Once OS is available, its answer is returned as is, even null, so the exception below is
    	// reached only when LDAP is present but lacks the user and OS is null.
    	if(null != osUMSrv){
    		userObj = osUMSrv.getUser(user);
    		if( LOGGER.isLoggable( Level.FINEST ) ){ 
    			LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "returning the user from OS " + userObj);
    		}
    		LOGGER.exiting( CLASS_NAME, METHOD_NAME, userObj);
    		return userObj;
    	}
    	if( LOGGER.isLoggable( Level.FINEST ) ){ 
    		LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Unable to find the User");
    	} 
    	LOGGER.exiting( CLASS_NAME, METHOD_NAME);
    	UserManagementServiceException ume = new UserManagementServiceException("USER_GET_FAILURE_LDAPOS"); 
    	throw  ume;
    }

    @Override
	public Map<String, UserAndUserGroupAttributes> getUserPropertiesMetaData() throws UserManagementServiceException{		
    	reloadUserManagementServices();
    	// Metadata comes from one back end only, preferring LDAP, so OS-specific attributes are
    	// not reported while LDAP is available.
    	if(null != ldapUMSrv){
    		return ldapUMSrv.getUserPropertiesMetaData();    		
    	}else if(null != osUMSrv){
    		return osUMSrv.getUserPropertiesMetaData();    		
    	}
    	throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
    }

    @Override
    public boolean isPasswordExpired( String user ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "isPasswordExpired";
    	LOGGER.entering( CLASS_NAME, METHOD_NAME,user);
    	reloadUserManagementServices();
    	// Existence is checked in LDAP first, then in OS; a user found in neither registry reaches
    	// the throw at the end.
    	if(null != ldapUMSrv){
    		if( null != ldapUMSrv.getUser(user)){
    			LOGGER.exiting( CLASS_NAME, METHOD_NAME, ldapUMSrv.isPasswordExpired(user));
    			return ldapUMSrv.isPasswordExpired(user);
        	}  
    	}
    	if(null != osUMSrv){
    		if(null != osUMSrv.getUser(user)){
    			LOGGER.exiting( CLASS_NAME, METHOD_NAME, osUMSrv.isPasswordExpired(user));
    			return osUMSrv.isPasswordExpired(user);
        	}
    	}
    	throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
    }

    @Override
    public boolean isUserLocked( String user ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "isUserLocked";
    	LOGGER.entering( CLASS_NAME, METHOD_NAME,user);
    	reloadUserManagementServices();
    	// When LDAP does not hold the user, the OS service answers for the user with no lookup of
    	// its own first.
    	if(null != ldapUMSrv){
    		if( null != ldapUMSrv.getUser(user)){
    			LOGGER.exiting( CLASS_NAME, METHOD_NAME, ldapUMSrv.isUserLocked(user));
    			return ldapUMSrv.isUserLocked(user);
        	}  
    	}
    	if(null != osUMSrv){
			LOGGER.exiting( CLASS_NAME, METHOD_NAME, osUMSrv.isUserLocked(user));
			return osUMSrv.isUserLocked(user);        	
    	}
    	throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
    }

    @Override
    public void lockUser( String user ) throws UserManagementServiceException
    {
    	// The reload runs before entry is logged, so a reload failure leaves no entering record.
    	reloadUserManagementServices();
    	final String METHOD_NAME = "lockUser";
    	LOGGER.entering( CLASS_NAME, METHOD_NAME,user);
    	// The user is locked in each registry that holds it; a user in neither registry is
    	// ignored, and no exception is raised.
    	if(null != ldapUMSrv){
    		if( null != ldapUMSrv.getUser(user)){
    			ldapUMSrv.lockUser(user);
        	}
    	}
    	if(null != osUMSrv){
    		if( null != osUMSrv.getUser(user)){
    			osUMSrv.lockUser(user);
    			LOGGER.exiting( CLASS_NAME, METHOD_NAME,"Locked the user in OS");
        	}
    	}
    }

    @Override
    public void unLockUser( String user ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "unLockUser(String user)";
    	reloadUserManagementServices();
    	// Like lockUser, this acts on each registry that holds the user, so a user in both is
    	// unlocked in both, and an unknown user passes silently.
    	if(null != ldapUMSrv){
    		if( null != ldapUMSrv.getUser(user)){
    			ldapUMSrv.unLockUser(user);
    			if( LOGGER.isLoggable( Level.FINEST ) ){ 
    				LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Unlocked the user in LDAP");
                }
    		}        	
    	}
    	if(null != osUMSrv){
    		if( null != osUMSrv.getUser(user)){
    			osUMSrv.unLockUser(user);
    			if( LOGGER.isLoggable( Level.FINEST ) ){ 
    				LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Unlocked the user in OS");
                }
    		}
    	}
    }

    @Override
    public void updateUser( INewUser user ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "updateUser";
    	if( LOGGER.isLoggable( Level.FINEST ) ){ 
    		LOGGER.logp( Level.FINEST, CLASS_NAME,  METHOD_NAME,"Proxy Type of User is proxyTypeLdapUM service is" +ldapUMSrv +"OSUMService is " + osUMSrv);
        }
    	// The target registry comes from the user's proxyType property, not from a lookup:
    	// "LDAP:VMM" goes to LDAP and "OS:CIM" goes to OS.
    	if(null != user){
      		if( LOGGER.isLoggable( Level.FINEST ) ){ 
      			LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Proxy Type of the user "+ user.getProperty("proxyType"));
          	}
      		
      		reloadUserManagementServices();
      		// If the matching back end is null, control falls through to the shared exception
      		// below rather than trying the other registry.
      		if("LDAP:VMM".equals(user.getProperty("proxyType"))){
      			if(null != ldapUMSrv){
      				ldapUMSrv.updateUser(user);
      				if( LOGGER.isLoggable( Level.FINEST ) ){ 
      					LOGGER.logp( Level.FINEST, CLASS_NAME,  METHOD_NAME,"Updated the user in Ldap");
      				}
      				return;
      			}
      		}
      		if("OS:CIM".equals(user.getProperty("proxyType"))){
      			if(null != osUMSrv){
      				osUMSrv.updateUser(user);
      				if( LOGGER.isLoggable( Level.FINEST ) ){ 
      					LOGGER.logp( Level.FINEST, CLASS_NAME,  METHOD_NAME,"Updated the user in OS");
      				}
      				return;
      			}    			
      		}
      		if( LOGGER.isLoggable( Level.FINEST ) ){ 
      			LOGGER.logp( Level.WARNING, CLASS_NAME,  METHOD_NAME,"Unable to update user, Either User's proxyType proxyType is invalid OR the Usermanagement services are not deployed");
      		}
      		throw new UserManagementServiceException("USER_UPDATION_FAILURE_LDAPOS");
    	}
    	// A null user never triggers a reload and fails with the same error code as an unknown
    	// proxyType.
    	if( LOGGER.isLoggable( Level.FINEST ) ){ 
    		LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "user object is null, throwing Exception");
    	}
    	throw new UserManagementServiceException("USER_UPDATION_FAILURE_LDAPOS");
    }

    @Override
    public boolean validatePassword( String user, char[] password ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "validatePassword";
    	LOGGER.entering( CLASS_NAME, METHOD_NAME,new Object[]{user,password});
    	// A null user skips every lookup and ends in the exception; a user in neither registry
    	// also throws rather than returning false.
    	if(null != user){
    		reloadUserManagementServices();
        	if(null != ldapUMSrv){
        		if( null != ldapUMSrv.getUser(user)){
        			boolean valid = ldapUMSrv.validatePassword(user, password);
        			LOGGER.exiting( CLASS_NAME, METHOD_NAME,valid);
        			return valid;
            	}    		
        	}
        	if(null != osUMSrv){
        		if( null != osUMSrv.getUser(user)){
        			boolean valid = osUMSrv.validatePassword(user, password);
        			LOGGER.exiting( CLASS_NAME, METHOD_NAME,valid);
        			return valid;
            	} 
        	}
    	}    	
    	throw new UserManagementServiceException("USER_GET_FAILURE_LDAPOS");
    }

   /**
    * Responsibility : This Method is supposed to change the password of the user from the registry
    */
   @Override
   public void changePassword( String user, char[] oldPassword, char[] newPassword, String alias ) throws UserManagementServiceException
   {
	   final String METHOD_NAME = "changePassword(String user, char[] oldPassword," +
       				"char[] newPassword, String alias)";
	   reloadUserManagementServices();
	   // Only the exact strings "LDAP:VMM" and "OS:CIM" select a back end; any other alias,
	   // including null, changes nothing in the dispatch.
	   if( "LDAP:VMM".equals(alias) ){
		if ( null != ldapUMSrv){
			ldapUMSrv.changePassword(user, oldPassword, newPassword);
		}else  if (LOGGER.isLoggable(Level.FINEST)) {
			   LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "LdapUserManagementService is not initialized");       		   
		}
		   
	   }else if( "OS:CIM".equals( alias ) ){
		   if ( null != osUMSrv){
			   osUMSrv.changePassword(user, oldPassword, newPassword);
		   }else  if (LOGGER.isLoggable(Level.FINEST)) {
			   LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "OSUserManagementService is not initialized");      		   
		   }
       }else{
       		if( LOGGER.isLoggable( Level.FINEST ) ){ 
       			LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "Unsupported registry " + alias);
         	}
       }	
	   // This check turns every case that changed nothing into an exception: for example, alias
	   // "LDAP:VMM" with LDAP null, or an unknown alias, both throw LDAP_OR_OS_NOT_INITALIZED,
	   // although the branches above only logged.
	   if( !("LDAP:VMM".equals(alias) && null != ldapUMSrv) && !("OS:CIM".equals(alias) && null != osUMSrv) ){
		   throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
	   }
	   if( LOGGER.isLoggable( Level.FINEST ) ){ 
       		LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Password changed for user " + user + " in the alias " + alias);
       }	
   }

   /**
    * Responsibility : This Method is supposed to create the User in the registry with the specified password
    */
    @Override
    public void createUser( INewUser user, char[] password, String alias ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "createUser(INewUser user, char[] password, String alias)";
    	reloadUserManagementServices();
    	// A missing back end gets its own error code per registry, and an unknown alias gets
    	// LDAP_OR_OS_NOT_INITALIZED; unlike the overload without an alias, creation in OS is
    	// possible here.
    	if( "LDAP:VMM".equals(alias) ){
    		if ( null != ldapUMSrv){
    			ldapUMSrv.createUser(user, password);
    		}else{
    			if (LOGGER.isLoggable(Level.FINEST)) {
    				LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "LdapUserManagementService is not initialized");         		   
    			}
    			throw new UserManagementServiceException("USER_CREATION_FAILURE_LDAP");
    		}
    	}else if( "OS:CIM".equals( alias ) ){
    		if ( null != osUMSrv){
    			osUMSrv.createUser(user, password);
    		}else{
    			if (LOGGER.isLoggable(Level.FINEST)) {
    				LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "OSUserManagementService is not initialized");     		   
    			}
    			throw new UserManagementServiceException("USER_CREATION_FAILURE_OS");
    		}
    	}else{
    		if( LOGGER.isLoggable( Level.FINEST ) ){ 
    			LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "Unsupported registry " + alias);
      	}
    		throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
    	}
    	if( LOGGER.isLoggable( Level.FINEST ) ){
    		LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "User created in " + alias);
    	}
    }

    /**
    * Responsibility : Deletes the user from the specified registry
    */
    @Override
	public void deleteUser( String user, String alias ) throws UserManagementServiceException
	{
		final String METHOD_NAME = "deleteUser";
		reloadUserManagementServices();
		// There is no existence check before deleting, so the chosen back end's own deleteUser
		// decides what happens for an unknown user.
		if( "LDAP:VMM".equals(alias) ){
			if ( null != ldapUMSrv){
				ldapUMSrv.deleteUser(user);
			}else{
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "LdapUserManagementService is not initialized");          		   
				}
				throw new UserManagementServiceException("USER_DELETION_FAILURE_LDAP");
			}
		}else if( "OS:CIM".equals( alias ) ){
			if ( null != osUMSrv){
				osUMSrv.deleteUser(user);
			}else{
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "OSUserManagementService is not initialized");     		   
				}
				throw new UserManagementServiceException("USER_DELETION_FAILURE_OS");
			}
		}else{
			if( LOGGER.isLoggable( Level.FINEST ) ){
				LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "Unsupported registry" + alias);
		}
			throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
	}
		if( LOGGER.isLoggable( Level.FINEST ) ){ 
			LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "deleted the user in the registry " + alias);
		}
	}

    /**
     * Responsibility : It is used to retrieve the password from the registry
    */
    @Override
    public byte[] getPassword( String user, String alias )
    {
    	byte[] password = null;
    	final String METHOD_NAME = "getPassword(String user, String alias)";  
    	try{
    		// A reload failure is only logged, and the dispatch still runs with whatever
    		// references are set, returning null when the chosen one is missing or the alias is
    		// unknown.
    		reloadUserManagementServices();
    	}catch(UserManagementServiceException e){
    		if (LOGGER.isLoggable(Level.FINEST)) {
    			LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "LdapUserManagementService is not initialized");        		   
    		}
    	}
    	if( "LDAP:VMM".equals(alias) ){
    		if ( null != ldapUMSrv){
    			password = ldapUMSrv.getPassword(user);
    		}else{
    			if (LOGGER.isLoggable(Level.FINEST)) {
    				LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "LdapUserManagementService is not initialized");         		   
    			}
    		}
    	}else if( "OS:CIM".equals( alias ) ){
    		if ( null != osUMSrv){
    			password = osUMSrv.getPassword(user);
    		}else{
    			if (LOGGER.isLoggable(Level.FINEST)) {
    				LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "OSUserManagementService is not initialized");     		   
    			}
    		}
    	}else{
    		if( LOGGER.isLoggable( Level.FINEST ) ){
    			LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "Unsupported registry " + alias);
      	}
    	}
    	if(LOGGER.isLoggable(Level.FINEST)){
    		LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Password is returned ");
    	}
    	return password;
    }

    /* 
     * Responsibility : Responsible for fetching the user from the specified registry.
     */
    @Override
    public INewUser getUser( String user, String alias ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "getUser(String user, String alias)"; 
    	INewUser userObj = null;
    	reloadUserManagementServices();
    	// The result may be null when the chosen back end lacks the user; only a missing back end
    	// or an unknown alias throws.
    	if( "LDAP:VMM".equals(alias) ){
    		if ( null != ldapUMSrv){
    			userObj = ldapUMSrv.getUser(user);
    		}else{
    			if (LOGGER.isLoggable(Level.FINEST)) {
    				LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "LdapUserManagementService is not initialized");         		   
    			}
    			throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
    		}
    	}else	if( "OS:CIM".equals( alias ) ){
    		if ( null != osUMSrv){
    			userObj = osUMSrv.getUser(user);
    		}else{
    			if (LOGGER.isLoggable(Level.FINEST)) {
    				LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "OSUserManagementService is not initialized");     		   
    			}
    			throw new UserManagementServiceException("USER_GET_FAILURE_OS");
    		}
    	}else	{
    		if( LOGGER.isLoggable( Level.FINEST ) ){
    			LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME,"Unsupported registry" + alias);
      	}
    		throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
    	}
    	if( LOGGER.isLoggable( Level.FINEST ) ){
    		LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "User from the registry " + alias + " User returned is " + userObj);
    	}
    	return userObj;
    }

    /* 
     * Responsibility : Checks the password expired
     * attribute isPasswordExpired(alias) is returned
     */
    @Override
    public boolean isPasswordExpired( String user, String alias ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "isPasswordExpired(String user, String alias)";
    	// The false default is overwritten on both success paths, and every other path throws, so
    	// false is never returned just because a back end was missing.
    	boolean pwdExpred = false;
    	reloadUserManagementServices();
    	if( "LDAP:VMM".equals(alias) ){
    		if ( null != ldapUMSrv){
    			pwdExpred = ldapUMSrv.isPasswordExpired(user);
    		}else{
    			if (LOGGER.isLoggable(Level.FINEST)) {
    				LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "LdapUserManagementService is not initialized"); 		   
    			}
    			throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
    		}
    	}else if( "OS:CIM".equals( alias ) ){
    		if (null != osUMSrv){
    			pwdExpred = osUMSrv.isPasswordExpired(user);
    		}else{
    			if (LOGGER.isLoggable(Level.FINEST)) {
    				LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "OSUserManagementService is not initialized");    		   
    			}
    			throw new UserManagementServiceException("USER_GET_FAILURE_OS");
    		}
    	}else{
    		if( LOGGER.isLoggable( Level.FINEST ) ){
    			LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME,"Unsupported registry" + alias);
      	}
    		throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
    	}
    	if( LOGGER.isLoggable( Level.FINEST ) ){
    		LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "User from the registry " + alias + " User pwd expired is " + pwdExpred);
    	}
    	return pwdExpred;
    }

    /* 
     * Responsibility : Checks whether the user is locked or not
     */
    @Override
	public boolean isUserLocked( String user, String alias ) throws UserManagementServiceException
	{ 		   
		    // The reload happens first, so its exception takes precedence over the alias checks
		    // below.
		    reloadUserManagementServices();
			final String METHOD_NAME = "isUserLocked(String user, String alias)";
			boolean userLocked = false;
			// Each registry has its own failure code when its back end is missing, and an unknown
			// alias throws LDAP_OR_OS_NOT_INITALIZED.
			if( "LDAP:VMM".equals(alias) ){
				if (null != ldapUMSrv){
				userLocked = ldapUMSrv.isUserLocked(user);
				}else{
				  if (LOGGER.isLoggable(Level.FINEST)) {
					  LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "LdapUserManagementService is not initialized");          		   
				  }
				  throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
				}
			}
			else if( "OS:CIM".equals( alias ) ){
				if (null != osUMSrv){
				userLocked = osUMSrv.isUserLocked(user);
				}else{
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "OSUserManagementService is not initialized");     		   
					}
					throw new UserManagementServiceException("USER_GET_FAILURE_OS");
				}
			}else{
				if( LOGGER.isLoggable( Level.FINEST ) ){
					LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME,"Unsupported registry" + alias);
      	   }
				throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
			}
			if(LOGGER.isLoggable( Level.FINEST )){ 
				LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, 	"User from the registry " + alias + " User locked is " + userLocked);
			}
			return userLocked;
		}
    
    /**
     * Responsibility : Locks the user specified in a registry
     */
	@Override
	public void lockUser( String user, String alias ) throws UserManagementServiceException
	{		
			reloadUserManagementServices();
			final String METHOD_NAME = "lockUser(String user, String Alias)";
			// The chosen back end is called directly with no existence check; its own lockUser
			// decides what happens for an unknown user.
			if( "LDAP:VMM".equals(alias) ){
				if (null != ldapUMSrv){
				ldapUMSrv.lockUser(user);
				}else{
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "LdapUserManagementService is not initialized");          		   
					}
					throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
				}
			}
			else if( "OS:CIM".equals( alias ) ){
				if (null != osUMSrv){
					osUMSrv.lockUser(user);
				}else{
					if (LOGGER.isLoggable(Level.FINEST)) {
						 LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "OSUserManagementService is not initialized");       		   
					}
					throw new UserManagementServiceException("USER_GET_FAILURE_OS");
				}
			}else{
				if( LOGGER.isLoggable( Level.FINEST ) ){
					LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME,"Unsupported registry" + alias);
      	}
				throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
			}
			if( LOGGER.isLoggable( Level.FINEST ) ){
				LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "User locked " + user);
			}			
	}

	 /**
	 * Responsibility : It will unlock the user specified in the registry
	 */
	@Override
	public void unLockUser( String user, String alias ) throws UserManagementServiceException
	{				
			reloadUserManagementServices();
			final String METHOD_NAME = "unLockUser(String user, String Alias)";
			// This follows the same dispatch and error codes as lockUser with an alias, so a
			// missing back end throws instead of being skipped.
			if( "LDAP:VMM".equals(alias) ){
				if (null != ldapUMSrv){
				ldapUMSrv.unLockUser(user);
				}else{
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "LdapUserManagementService is not initialized");          		   
					}
					throw new UserManagementServiceException("USER_GET_FAILURE_LDAP");
				}
			}
			else if( "OS:CIM".equals( alias ) ){
				if (null != osUMSrv){
					osUMSrv.unLockUser(user);
				}else{
				  if (LOGGER.isLoggable(Level.FINEST)) {
					  LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "OSUserManagementService is not initialized");       		   
				  }
				  throw new UserManagementServiceException("USER_GET_FAILURE_OS");
				}
			}else{
				if( LOGGER.isLoggable( Level.FINEST ) ){
					  LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME,"Unsupported registry" + alias);
      	  }
				throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
			}
			if( LOGGER.isLoggable( Level.FINEST ) ){
				LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "User unlocked " + user);
			}			
	}

	/**
	 * Responsibility : Validates the password of the user
	 */
    @Override
    public boolean validatePassword( String user, char[] password, String alias ) throws UserManagementServiceException
    {
    	// The false default means an unknown alias or a missing back end returns false instead of
    	// throwing, unlike the overload without an alias.
    	boolean goodpwd = false; 
    	reloadUserManagementServices();
		final String METHOD_NAME = "validatePassword(String user, char[] password, String alias)";

		if( "LDAP:VMM".equals(alias) ){
			if (null != ldapUMSrv){
				goodpwd = ldapUMSrv.validatePassword(user, password);
			}
		}else if( "OS:CIM".equals( alias ) ){
			if (null != osUMSrv){
				goodpwd = osUMSrv.validatePassword(user, password);
			}
		}else{
			if( LOGGER.isLoggable( Level.FINEST ) ){
				LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "Unsupported registry " + alias);
			}
		}
		if(LOGGER.isLoggable( Level.FINEST )){
			LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Password validity is " + goodpwd);
		}
		return goodpwd;
    }

	/**
	 * Resets the password of the user in LDAP if the user exists there, otherwise in OS.
	 * Returns null if the user is not found or the reset fails.
	 */
    @Override
    public char[] resetPassword( String user ) throws UserManagementServiceException
    {
    	final String METHOD_NAME = "resetPassword(String user)";
    	INewUser userObj = null;
    	char[] password = null;
    	// The reload sits outside the try, so its failure propagates, while lookup and reset
    	// failures inside the try are logged and yield null.
    	reloadUserManagementServices();
    	try{
    		// Worked cases: a user in LDAP is reset there and OS is not touched; a user only in OS
    		// is reset in OS; a user in neither gets null.
    		if(null != ldapUMSrv){
	    		userObj = ldapUMSrv.getUser(user);
	    		if(null != userObj){
	    			password = ldapUMSrv.resetPassword(user);
	    			if( LOGGER.isLoggable( Level.FINEST ) ){ 
	    				LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Password is reset for user " + user + "in LDAP");
	                }
	    			return password;
	    		}
    		}
    		// Null is returned without an exception when OS is missing or lacks the user, which
    		// the caller must treat as "not reset".
    		if(null == osUMSrv){
    			return password;
    		}
    		userObj = osUMSrv.getUser(user);
    		if(null == userObj){
    			return password;
    		}
    		password = osUMSrv.resetPassword(user);
    		if( LOGGER.isLoggable( Level.FINEST ) ){ 
    			LOGGER.logp( Level.FINEST, CLASS_NAME, METHOD_NAME, "Password is reset for user " + user + "in OS");
    		}
    	}catch (UserManagementServiceException e) {
    		if( LOGGER.isLoggable( Level.SEVERE ) ){
    			LOGGER.logp( Level.SEVERE, CLASS_NAME, METHOD_NAME, "Unable to reset password in LDAP / OS");
    		}
    	}
    	return password;
    }

   /* 
    * Responsibility: Fetches the user properties from the specified registry.
    */
    @Override
	public Map<String, UserAndUserGroupAttributes> getUserPropertiesMetaData(String alias) throws UserManagementServiceException{
    	reloadUserManagementServices();
    	Map<String, UserAndUserGroupAttributes> map=null;
    	// A null alias falls through to the final else; one error code covers both a missing back
    	// end and an unknown alias.
    	if(null != alias && alias.equals("LDAP:VMM")){
    		if(null != ldapUMSrv){
    			map = ldapUMSrv.getUserPropertiesMetaData();
    		}else{
    			throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
    		}
    	}else if(null !=alias && alias.equals("OS:CIM")  ){
    		if( null != osUMSrv){
    			map = osUMSrv.getUserPropertiesMetaData();
    		}
    		else{
    			throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
    		}
    	}else{
    		throw new UserManagementServiceException("LDAP_OR_OS_NOT_INITALIZED");
    	}
    	return map;
    }
    
}
