/*
 * Handles a password change request that arrives as a map of event data and passes it to the user
 * management service obtained from UserManagementServiceRegistry. changePwd reads the user name
 * and the three password fields and rejects the request when the new password and its confirmation
 * differ. Otherwise it calls changePassword with the passwords as character arrays. Every outcome
 * becomes an integer code, 0 for success and 1 for a mismatch or any caught exception, so callers
 * never see an exception.
 */
package com.ibm.director.security.usermgmt.utils;

import com.ibm.director.security.usermgmt.services.IUserManagementService;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.isclite.common.util.ChangePasswordHandler;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class DefDirectorChangePasswordHandler implements ChangePasswordHandler{

	//////////////////////////////////////////////////////////////////////////////
	//                            Constants
	/////////////////////////////////////////////////////////////////////////////
	private static final String CLASSNAME 				= "DirectorChangePasswordHandler";
	private static final Logger logger 					= Logger.getLogger(DefDirectorChangePasswordHandler.class.getName());
	
	/**
	 * The constructor only traces entry and the class holds no instance state, so one instance can
	 * serve any number of calls.
	 */
	public  DefDirectorChangePasswordHandler()
	{
		final String METHOD = "DefDirectorChangePasswordHandler";
		logger.entering(CLASSNAME, METHOD);
	}
	
	/**
	 * Changes the password of a user through the user management service.
	 * 
	 * @param eventData map with the user name, old password, new password and its verification
	 * @return 0 on success, 1 on failure
	 */
	public int changePwd(Map eventData)
	{
		final String METHOD_NAME = "changePwd";
		logger.entering(CLASSNAME, METHOD_NAME);
		
		// The -999 start value is always replaced before a normal return, since both branches and
		// both catch blocks assign rc.
		int rc = -999;
		String userName			= "",
			   oldPassword 		= "",
		       newPassword 		= "",
		       vfyNewPassword	= "";

		try
		{
			if(logger.isLoggable(Level.FINE))
			{
				logger.fine("User Name = " 		  + eventData.get("UserName"));
				// Passwords are logged as fixed masks, so their values never reach the log even at
				// FINE level.
				logger.fine("User Password = "    + "********");
				logger.fine("New Password = "     + "********");
				logger.fine("New Vfy Password = " + "********");
				logger.fine("Config Alias = "     + eventData.get("ConfigAlias"));
				logger.fine("Config Index = "  + eventData.get("ConfigIndex"));
			}
				
				
			// Each value is cast to String; a non-String value throws ClassCastException, which
			// the generic catch turns into 1.
			userName 			= (String)eventData.get("UserName");
		
			oldPassword 		= (String)eventData.get("OldPassword");
			newPassword 		= (String)eventData.get("NewPassword");
			vfyNewPassword 		= (String)eventData.get("VfyNewPassword");
			
			/*
			 * Check if new passwords match
			 */
			if(!newPassword.equals(vfyNewPassword))
			{
				// A mismatch returns 1 without contacting the service; for example, "abc" against
				// "abd" gives 1.
				rc = 1;
			}
			else
			{
				//Call password service
				UserManagementServiceRegistry registry = UserManagementServiceRegistry.getInstance();
				IUserManagementService service = registry.getUserManagementService();
				// A null old or new password fails on toCharArray and ends in the generic catch
				// with 1; a null new password already fails at the comparison above in the same
				// way.
				service.changePassword(userName, oldPassword.toCharArray(), newPassword.toCharArray());
				
				
				rc = 0;
			}
			
		}catch (UserManagementServiceException ume)
		{
			logger.logp(Level.SEVERE, CLASSNAME, METHOD_NAME," Exception Message: " +  ume.getMessage());									
			// Service failures give the same code 1 as a mismatch, so the return value cannot tell
			// them apart; only the logged message does.
			rc = 1;
		}
		catch (Exception e)
		{
			logger.logp(Level.SEVERE, CLASSNAME, METHOD_NAME," Exception Message: " +  e.getMessage());									
			rc = 1;
		}
		
		logger.exiting(CLASSNAME, METHOD_NAME, "the return code is : "+  rc);

		return rc;
		
	}	/** Pulic Method: changePwd **/
	
}
