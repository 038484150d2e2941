package com.ibm.director.security.usermgmt.cli;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.CLIComparators;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIUtilitiesPkg;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.services.cli.ICLI;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.security.IAuthorizationService;
import com.ibm.usmi.services.security.IPermission;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserGroup;
import com.ibm.usmi.services.security.IUserSession;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
		 + "(C) Copyright IBM Corp. 2011, 2013 All Rights Reserved.\n\n"
		 + "US Government Users Restricted Rights - Use, duplication or\n"
		 + "disclosure restricted by GSA ADP Schedule Contract with\n"
		 + "IBM Corp.\n\n\n")
public class UserCommands implements ICLI
{
	private static final String CLASS_NAME = UserCommands.class.getName();
	private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

	private ResourceBundleLoader commonResources;
    private ResourceBundleLoader userbundleResources;
	
	
	private List<IRole> getRoles(String[] inputRolesArray, Locale locale, CLIUtilitiesPkg errorOutputs) 
	throws ResourceCollectionException, IOException
	{
		List<IRole> rolesToReturn = new ArrayList<IRole>();
		IAuthorizationService authService = CommonUtilities.getAuthService();
		String inputString = null;
    
		for (int i = 0; i < inputRolesArray.length; i++)
		{	
    		if (inputRolesArray[i].startsWith("0x"))
    		{	
    			IRole role = null;
         		try
         		{
         			role = getRoleByOID(inputRolesArray[i], locale);
         		}
         		catch (NumberFormatException e)
	            {
	            	//use the error output collector to flush out multiples of these errors.
	            	errorOutputs.addError(CLIUtilitiesPkg.ERR_ID_FORMAT, inputRolesArray[i]);
	            	LOGGER.logp(Level.SEVERE, CLASS_NAME, "getRoles", "Input OID is a not in proper format: " + inputRolesArray[i], e);
	            }
    			if (role == null)
    			{
    				errorOutputs.addError(CLIUtilitiesPkg.ERR_ROLE_OID_NOT_FOUND, inputRolesArray[i]);
    			}
    			else
    			{
    				rolesToReturn.add(role);
    			}
    		}
    		else
    		{
	    		inputString = inputRolesArray[i];

    			IRole role = authService.getRoleByName(inputString);

    			if (role == null)
	        	{
	    			errorOutputs.addError(CLIUtilitiesPkg.ERR_ROLE_NAME_NOT_FOUND, inputRolesArray[i]);
	        	}
	        	else
	        	{
	        		rolesToReturn.add(role);
	        	}
    		}
    	}
		return rolesToReturn;
	}

	private IRole getRoleByOID(String inputStr, Locale locale) throws ResourceCollectionException, NumberFormatException
	{
		IManageableElementService manageableElementService = CommonUtilities.getManageableElementService();
		IManageableElement manageableElement = null;
		List<IManageableElement> manageableElementList = null;

		//substring to strip off the 0x
		String inputString = inputStr.substring(2); 

		//convert the hex to long
		BigInteger big = new BigInteger(inputString, 16);
		long oid = big.longValue();

		List<Long> oidsList = new ArrayList<Long>();
		oidsList.add(oid);

		manageableElementList = manageableElementService.getByID(oidsList);

		if (manageableElementList == null || manageableElementList.isEmpty()) 
		{
			//The element could not be returned with the given OID
			return null;
		}

		manageableElement = manageableElementList.get(0);

		if (!(manageableElement instanceof IRole))
		{
			return null;
		}

		return (IRole)manageableElement;
	}

	private List<IRole> getRolesByAttribute(String inputString, Locale locale)
	{
		List<IRole> rolesToReturn = new ArrayList<IRole>(); 
		List<IManageableElement> meList = CommonUtilities.getMEByAttribute("InstanceAccessRole", inputString);
		
		if (meList != null)
		{
			for (int i = 0; i < meList.size(); i++)
			{
				IManageableElement me = meList.get(i);
				
				if (me instanceof IRole)
				{
					rolesToReturn.add((IRole)me);
				}
			}
		}

		return rolesToReturn;
	}

	
	
	
	private String getPermissions(IRole role, Locale locale)
	{
		StringBuffer returnString = new StringBuffer("");
		IPermission[] permissions = role.getAllPermissions();
		
		if (permissions != null)
		{
			for (int k = 0; k < permissions.length; k++)
			{
				Property property = permissions[k].getProperty("DisplayName", locale);
				String permissionName = property.getDisplayValue();
				returnString.append(permissionName);
				
				if (k != permissions.length - 1)
					returnString.append(", ");
			}
		}
		
		return returnString.toString();
	}
	

	private int changeRole(String roleName,
						   String operation,		
						   String values,
				  		   boolean verboseFlag,
				  		   Locale locale,
				  		   PrintWriter client_stderr,
				  		   CLIUtilitiesPkg errorOutputs)
	throws ResourceCollectionException, IOException
    {
    	final String methodName = "changeRole";
    	LOGGER.entering(CLASS_NAME, methodName);

    	//Get the role
    	String[] roleNameArray = CommonUtilities.parseDelimitedList(roleName);
   		if (roleNameArray.length > 1)
   		{
   			//can't change more than one role at a time.
   			client_stderr.write(userbundleResources.getTString("usage.err.OnlyOneRole"));
   			return 1;
   		}

   		List<IRole> roleList = getRoles(roleNameArray, locale, errorOutputs);

   		if (roleList.isEmpty()) 
    	{
    		return 125;	
    	}
    	if (roleList.size() > 1)
    	{
    		client_stderr.write(userbundleResources.getTString("exec.err.MultRolesResolved"));
    		return 125;
    	}

    	IRole role = roleList.get(0);
    	
    	if (role == null)
    	{
    		return 125;	
    	}
    	
    	//perform the operation
    	boolean chroleSuccess = false;
    	if ("extend".equals(operation) || "remove".equals(operation))
    	{
    		IPermission[] permissions = null;
    		List<IPermission> permissionsList = null;
    		
    		String[] permissionArray = CommonUtilities.parseDelimitedList(values);
    		
    		if (permissionArray != null)
    		{
    			permissionsList = getPermissions(permissionArray, locale, errorOutputs);
    			permissions = new IPermission[permissionsList.size()];
    			permissions = permissionsList.toArray(permissions);
    		}
    		
    		if (permissions != null)
    		{
    			for (int i = 0; i < permissions.length; i++)
    			{
    				if ("extend".equals(operation))
    				{
    					chroleSuccess = role.addPermission(permissions[i]);

    					if (verboseFlag && !chroleSuccess)
    					{
    						/*
    						 * An already present permission only gets a warning;
    						 * no failure from this command is recorded.
    						 */
    						client_stderr.write(userbundleResources.getTString("exec.warn.PermMember", new String[] { permissions[i].getID()}));
    					}
    				}
		        	else if ("remove".equals(operation))
		        	{
		        		chroleSuccess = role.removePermission(permissions[i]);
		        		
		        		if (!chroleSuccess)
		        		{
		        			errorOutputs.addError(CLIUtilitiesPkg.ERR_PERM_NOT_MEMBER, permissions[i].getID());
		        		}
		        	}
    			}
    		}	
    	}
    	else if ("attribute".equals(operation))
    	{
    		String[] attrValuePairsArray = CommonUtilities.parseDelimitedList(values);

    		for (int i = 0; i < attrValuePairsArray.length; i++)
    		{
    			//Parse the attribute and pairs out into key and value
    			String keyValue = attrValuePairsArray[i];

    			StringTokenizer strtok = new StringTokenizer(keyValue, "=");
    			
    			if (strtok.countTokens() != 2)
    			{
    				client_stderr.write(userbundleResources.getTString("usage.err.AttrDefInvalid", new String[] { keyValue } ));
    				errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED, null);
    			}
    			else
    			{
    				String key = strtok.nextToken();
    				String value = strtok.nextToken();

    				//Validate the attribute key against the role's properties
    				List<String> validAttributes = new ArrayList<String>();
    				validAttributes = role.getPropertyIDList();
    				boolean isValid = validAttributes.contains(key);

    				if (!isValid)
    				{
    					//The provided attribute is not valid!
    					errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_NOTVALID, key);
    				}
    				else
    				{
    					//validate DisplayName length if being modified
    					if (("DisplayName".equals(key)) && (CommonUtilities.validateMaxSizeForMe(value)))
    					{
    						client_stderr.write(commonResources.getTString("usage.err.MaxSizeExceeded", 
    												new String[] { value } ));
    						return 1;
    					}

    					Property property = new Property(key, value);
    					boolean propSet = role.setProperty(property);
    					
    					if (!propSet)
    					{
    						errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_NOTWRITABLE, key);
    					}
    					else
    					{
    						chroleSuccess = true;
    					}
    				}
    			}
    		}
    	}
    	
    	if (verboseFlag && chroleSuccess)
    	{
    		client_stderr.write(userbundleResources.getTString("msg.verbose.CHROLESuccess", new String[] {roleName}));
    	}
    	
    	return 0;
    }

    private List<IUser> getTargetedUsers(IUser[] users, 
    									 CLIGetOpts options, 
    									 String[] args, 
    									 String[] fileBuffers, 
    									 Locale locale, 
    									 CLIUtilitiesPkg errorOutputs)
    throws Exception
    {
    	List<IUser> usersToReturn = new ArrayList<IUser>(); 
    	
		boolean userGroupFlag = (users instanceof IUserGroup[]);

		if ((userGroupFlag && options.argumentGiven("U|usergroups")) || 
			(!userGroupFlag && options.argumentGiven("u|users")))
		{
			//Get the user list otherwise get all the users
			String inputUsers = null;
			
			if (userGroupFlag)
			{
				inputUsers = options.argumentValue("U|usergroups");
			}
			else
			{
				inputUsers = options.argumentValue("u|users");
			}

			String[] inputUsersArray = CommonUtilities.parseDelimitedList(inputUsers);

			usersToReturn = getUsers(users, inputUsersArray, userGroupFlag, locale, errorOutputs);
		}
		else if (options.argumentGiven("f|file"))
		{
			String list = options.argumentValue("f|file");

			String[] splitList = CommonUtilities.parseDelimitedList(list);

	        if (splitList.length > 1)
	        {
	        	//Multiple files for this option is incorrect.
	        	errorOutputs.addError(CLIUtilitiesPkg.FAL_MULT_FILES, null);
                                                                                         
	        	return null;
	        }  
        
	        if (fileBuffers.length != 1)
			{
	        	errorOutputs.addError(CLIUtilitiesPkg.FAL_FILE_NOT_FOUND, splitList[0]);
	        	return null;
			}        

	        String inputUsers = fileBuffers[0];
	        String[] inputUsersArray = CommonUtilities.parseDelimitedList(inputUsers);

	        usersToReturn = getUsers(users, inputUsersArray, userGroupFlag, locale, errorOutputs);
		}
		else if (options.argumentGiven("w|where"))
		{
			String inputString = options.argumentValue("w|where"); 

			if (userGroupFlag)
			{
				usersToReturn = getUserGroupsByAttribute(inputString, locale);
			}
			else
			{
				usersToReturn = getUsersByAttribute(inputString, locale);
			}
		}
    	else if (args != null && args.length != 0)
    	{
    		String[] inputUsersArray = CommonUtilities.parseDelimitedLists(args);
    		usersToReturn = getUsers(users, inputUsersArray, userGroupFlag, locale, errorOutputs);
    	}
    	else 
    	{
	      	for (int i = 0; i < users.length; i++)
	      	{
	      		if (users[i] != null && users[i].isDisplayable())
	      		{
	      			usersToReturn.add(users[i]);
	      		}
	      	}
    	}
		Collections.sort(usersToReturn,new CLIComparators.ManageableElementNameComparator(locale));	
		return usersToReturn;
    }    

	 /**
	  * 
	  * @param allUsers the complete array of users which contains the user that will be returned
	  * @param inputUsersArray an array of users names and/or UIDs
	  * @param userGroupFlag whether the request was for user groups instead of users
	  * @param locale the client requesting locale
	  * @param errorOutputs collector for reporting of error messages
	  * @return the users that were found
	  * @throws IOException
	  * @throws ResourceCollectionException
	  */
	 private List<IUser> getUsers(IUser[] allUsers, 
	                              String[] inputUsersArray, 
	                              boolean userGroupFlag, 
	                              Locale locale,
	                              CLIUtilitiesPkg errorOutputs)
	 throws IOException, ResourceCollectionException
	 {
		 List<IUser> usersToReturn = new ArrayList<IUser>();
	    
		 for (int i = 0; i < inputUsersArray.length; i++)
		 {
			 if (inputUsersArray[i].startsWith("0x"))
			 {
				 IUser user = null;
				 try
				 {
					 user = getUserByOID(inputUsersArray[i], locale);
				 }
				 catch (NumberFormatException e)
				 {
					 //use the error output collector to flush out multiples of these errors.
					 errorOutputs.addError(CLIUtilitiesPkg.ERR_ID_FORMAT, inputUsersArray[i]);
					 LOGGER.logp(Level.SEVERE, CLASS_NAME, "getUsers", "Input OID is a not in proper format: " + inputUsersArray[i], e);
				 }
				 if (user == null)
				 {
					 if (userGroupFlag)
					 {
						 errorOutputs.addError(CLIUtilitiesPkg.ERR_USERGROUP_OID_NOT_FOUND, inputUsersArray[i]);
					 }
					 else
					 {
						 errorOutputs.addError(CLIUtilitiesPkg.ERR_USER_OID_NOT_FOUND, inputUsersArray[i]);
					 }   
				 }
				 else
				 {
					 usersToReturn.add(user);
				 }
			 }
			 else
			 {
				 boolean valueFound = false;
				 
				 for (int j = 0; j < allUsers.length; j++)
				 {
					 IUser user = allUsers[j];
					 if (null!=user && user.getName().equals(inputUsersArray[i]) && user.isDisplayable())
					 {
						 usersToReturn.add(user);
						 valueFound = true;
					 }
				 }
				 
				 if (!valueFound)
				 {
					 if (userGroupFlag)
					 {
						 errorOutputs.addError(CLIUtilitiesPkg.ERR_USERGROUP_NAME_NOT_FOUND, inputUsersArray[i]);
					 }
					 else
					 {
						 errorOutputs.addError(CLIUtilitiesPkg.ERR_USER_NAME_NOT_FOUND, inputUsersArray[i]);
					 }
				 } 
			 }
		 }
	
		 return usersToReturn;
	 }

	private IUser getUserByOID(String inputStr, Locale locale) throws ResourceCollectionException, NumberFormatException
	{
		IManageableElementService manageableElementService = CommonUtilities.getManageableElementService();
		IManageableElement manageableElement = null;
		List<IManageableElement> manageableElementList = null;

		//substring to strip off the 0x
		String inputString = inputStr.substring(2); 

		//convert the hex to long
		BigInteger big = new BigInteger(inputString, 16);
		long oid = big.longValue();

		List<Long> oidsList = new ArrayList<Long>();
		oidsList.add(oid);

		manageableElementList = manageableElementService.getByID(oidsList);

		if (manageableElementList == null || manageableElementList.isEmpty()) 
		{
			//The element could not be returned with the given OID
			return null;
		}

		manageableElement = manageableElementList.get(0);

		if (!(manageableElement instanceof IUser))
		{
			return null;
		}

		IUser user = (IUser)manageableElement;

		if (!user.isDisplayable())
		{
			return null;
		}
		
		return user;
	}
	
	private List<IUser> getUsersByAttribute(String inputString, Locale locale)
	{
		List<IUser> usersToReturn = new ArrayList<IUser>(); 
		
		if (!(inputString.startsWith("IsActive")) && !(inputString.startsWith("IsLocked")))
		{
			List<IManageableElement> meList = CommonUtilities.getMEByAttribute("User", inputString);
			
			if (meList != null)
			{
				for (int i = 0; i < meList.size(); i++)
				{
					IManageableElement me = meList.get(i);
					
					if (me instanceof IUser)
					{
						usersToReturn.add((IUser)me);
					}
				}
			}
		}	
		else
		{
			if (inputString.startsWith("IsActive"))
			{
				usersToReturn = getUsersByActiveAttribute(inputString);
			}
			if (inputString.startsWith("IsLocked"))
			{
				usersToReturn = getUsersByLockedAttribute(inputString, locale);
			}
		}
		
		// Keep only the users that are displayable
		List<IUser> displayableUsers = new ArrayList<IUser>();
		for (IUser user : usersToReturn)
		{
			if (user.isDisplayable())
			{
				displayableUsers.add(user);
			}
		}

		return displayableUsers;
	}
	
	private List<IUser> getUsersByActiveAttribute(String inputString)
	{
		String isActiveQuery = inputString.substring("IsActive".length()).trim();
		
		//determine if it is "=" or "!=" query
		boolean comparesIsEqual = true;
		
		boolean compareValue = true;
		
		String value = null;	
		
		if (isActiveQuery.startsWith("="))
		{
			//get the value of the attribute for which to search
			if (isActiveQuery.startsWith("=="))
			{
				value = isActiveQuery.substring(2);
			}
			else
			{
				value = isActiveQuery.substring(1);
			}
		}
		else if (isActiveQuery.startsWith("!="))
		{
			comparesIsEqual = false;
			value = isActiveQuery.substring(2);
		}

		//get the users
		IAuthorizationService authService = CommonUtilities.getAuthService();
		IUser[] allUsersandUserGroups = authService.getAllUsersAndGroups(true);

		//separate the users and userGroups from this array
		List<IUser> allUsers = new ArrayList<IUser>();
		
		for (int i = 0; i < allUsersandUserGroups.length; i++)
		{
			String resourceType = allUsersandUserGroups[i].getResourceType();
			if (resourceType.equals("User"))
			{
				allUsers.add(allUsersandUserGroups[i]);
			}
		}

		//find out which users match these criteria
		List<IUser> usersToReturn = new ArrayList<IUser>();
		
		//To enable request of "true" or "trues" 
		if (value != null && value.contains("true"))
		{
			value = "true";
		}
		if (value != null && value.contains("false"))
		{
			value = "false";
		}

		if (value != null)
		{
			compareValue = Boolean.parseBoolean(value);
			if (comparesIsEqual)
			{
				for (IUser user : allUsers)
				{
					if (isUserActive(user) == compareValue)
					{
						usersToReturn.add(user);
					}
				}
			}
			else //is a "!=" operation
			{
				for (IUser user : allUsers)
				{
					if (isUserActive(user) != compareValue)
					{
						usersToReturn.add(user);
					}
				}
			}
		}
		return usersToReturn;
	}
	
	private List<IUser> getUsersByLockedAttribute(String inputString, Locale locale)
	{
		String isLockedQuery = inputString.substring("IsLocked".length()).trim();
		Property property = null;
		String propertyValue = null;

		//determine if it is "=" or "!=" query
		boolean comparesIsEqual = true;
		
		boolean compareValue = true;
		
		String value = null;	
		
		if (isLockedQuery.startsWith("="))
		{
			//get the value of the attribute for which to search
			if (isLockedQuery.startsWith("=="))
			{
				value = isLockedQuery.substring(2);
			}
			else
			{
				value = isLockedQuery.substring(1);
			}
		}
		else if (isLockedQuery.startsWith("!="))
		{
			comparesIsEqual = false;
			value = isLockedQuery.substring(2);
		}

		//get the users
		IAuthorizationService authService = CommonUtilities.getAuthService();
		IUser[] allUsersandUserGroups = authService.getAllUsersAndGroups(true);

		//separate the users and userGroups from this array
		List<IUser> allUsers = new ArrayList<IUser>();
		
		for (int i = 0; i < allUsersandUserGroups.length; i++)
		{
			String resourceType = allUsersandUserGroups[i].getResourceType();
			if (resourceType.equals("User"))
			{
				allUsers.add(allUsersandUserGroups[i]);
			}
		}

		//find out which users match these criteria
		List<IUser> usersToReturn = new ArrayList<IUser>();
		
		//To enable request of "true" or "trues" 
		if (value != null && value.contains("true"))
		{
			value = "true";
		}
		if (value != null && value.contains("false"))
		{
			value = "false";
		}

		if (value != null)
		{
			compareValue = Boolean.parseBoolean(value);
			if (comparesIsEqual)
			{
				for (IUser user : allUsers)
				{
					property = user.getProperty("IsLocked", locale);
					propertyValue = property.getDisplayValue();
										
					if (Boolean.parseBoolean(propertyValue) == compareValue)
					{	
						usersToReturn.add(user);
					}
				}
			}
			else //is a "!=" operation
			{		
				for (IUser user : allUsers)
				{
					property = user.getProperty("IsLocked", locale);
					propertyValue = property.getDisplayValue();
										
					if (Boolean.parseBoolean(propertyValue) != compareValue)
					{	
						usersToReturn.add(user);
					}
				}
			}
		}
		return usersToReturn;
	}
	
	// Returns whether or not a user has any active sessions
	private boolean isUserActive(IUser user)
	{			
		IUserSession[] userSessions = user.getUserSessions();
	
		if ((userSessions != null) && (userSessions.length != 0))
		{
			return true;
		}
		
		return false;
	}
	
	// Returns a string version of user sessions
	private String getActiveSessions(IUser user)
	{
		StringBuffer result = new StringBuffer();
		
		IUserSession[] sessions = user.getUserSessions();
		if(sessions != null)
		{
			result.append('\n');
            for(int i = 0; i < sessions.length; i++)
            {
            	if (sessions[i] != null)
				{
            		result.append('\t');
					result.append(userbundleResources.getTString("value.text.sessionId"));
					result.append(": ");
					result.append(sessions[i].getId());
					result.append('\n');
					result.append('\t');
					result.append(userbundleResources.getTString("value.text.sessionDescription"));
					result.append(": ");
					result.append(sessions[i].getDescription());
					result.append('\n');
					result.append('\t');
					result.append(userbundleResources.getTString("value.text.sessionLoginDate"));
					result.append(": ");
					result.append(sessions[i].getLoginDate());
					result.append('\n');
					result.append('\t');
					result.append(userbundleResources.getTString("value.text.sessionLoginAddress"));
					result.append(": ");
					result.append(sessions[i].getLoginAddress());
					if (i < sessions.length - 1)
						result.append("\n\n");
            	}
            }
		}

		return result.toString();
	}

	// Returns a string version of a single user session
	private String getActiveSessionAttribute(IUserSession session)
	{
		StringBuffer result = new StringBuffer();
		
		result.append('{');
		
		result.append(userbundleResources.getTString("value.text.sessionId"));
		result.append(": ");
		result.append(session.getId());
		result.append(", ");
				
		result.append(userbundleResources.getTString("value.text.sessionDescription"));
		result.append(": ");
		result.append(session.getDescription());
		result.append(", ");
		
		result.append(userbundleResources.getTString("value.text.sessionLoginDate"));
		result.append(": ");
		result.append(session.getLoginDate());
		result.append(", ");
		
		result.append(userbundleResources.getTString("value.text.sessionLoginAddress"));
		result.append(": ");
		result.append(session.getLoginAddress());
		
		result.append('}');
		
		return result.toString();
	}
	
	private List<IUser> getUserGroupsByAttribute(String inputString, Locale locale)
	{
		List<IUser> usersToReturn = new ArrayList<IUser>(); 
		List<IManageableElement> meList = CommonUtilities.getMEByAttribute("UserGroup", inputString);
		
		if (meList != null)
		{
			for (int i = 0; i < meList.size(); i++)
			{
				IManageableElement me = meList.get(i);
				
				if (me instanceof IUser)
				{
					usersToReturn.add((IUser)me);
				}
			}
		}

		return usersToReturn;
	}
}
