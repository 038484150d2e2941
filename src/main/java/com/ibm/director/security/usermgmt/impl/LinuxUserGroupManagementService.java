/*
 * Manages Linux operating-system user groups and group memberships through a CIM client data map,
 * then keeps the authorization service's cached users and groups in step. Membership changes,
 * group creation and group deletion each build a nested map of maps and vectors and send it in one
 * CommonUtils.setDataMap call. The cache is updated only after that call returns. Reads fetch the
 * whole data map with CommonUtils.getDataMap and walk its nested maps; updateUserGroup touches
 * only the cache. The overloads that take a type ignore it and delegate, and failures surface as
 * UserManagementServiceException with a message key.
 */
package com.ibm.director.security.usermgmt.impl;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.director.security.Activator;
import com.ibm.director.security.usermgmt.services.INewUserGroup;
import com.ibm.director.security.usermgmt.services.IUserGroupManagementService;
import com.ibm.director.security.usermgmt.services.UserAndUserGroupAttributes;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserRegistry;
import com.ibm.director.security.usermgmt.services.utils.UserManagementMetaDataConfig;
import com.ibm.director.security.usermgmt.utils.CommonUtils;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.kernel.security.USMSUser;
import com.ibm.usmi.kernel.security.USMSUserGroup;
import com.ibm.usmi.kernel.security.UserManagementRefreshUtility;
import com.ibm.usmi.services.auditing.AuditException;
import com.ibm.usmi.services.auditing.IAuditAction;
import com.ibm.usmi.services.auditing.IAuditCategory;
import com.ibm.usmi.services.auditing.IAuditService;
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserGroup;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is reponsible for exposing APIs for Creating User Groups and
 *  add user to UserGroup Mapping on a Linux system. The changes are sent
 * through the CIM client data map and then mirrored in the local cache.
 *
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor Inc. 2011, 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Inc.\n\n\n")
public class LinuxUserGroupManagementService implements IUserGroupManagementService
{

    /**
     * Passed as the source class name to every entering, exiting and logp call in this service.
     */
    private static final String   CLASS   = LinuxUserGroupManagementService.class.getName();
    /**
     * The logger is named after the package rather than the class, so FINER and FINEST tracing is
     * switched on by the package's log level.
     */
    private static final String   LOGGER_NAME   = LinuxUserGroupManagementService.class.getPackage().getName();
    private static final Logger   logger  = Logger.getLogger(LOGGER_NAME);

    /**
     * Constructor.
     *
     */
    public LinuxUserGroupManagementService()
    {
        // The service holds no instance state; construction only traces entry when FINER is
        // enabled.
        String METHOD = "LinuxUserGroupManagementService_Constructor";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, new Object[0]);
        }
    }

    /**
     * This Method is not supported in this Management Processor
     */
   @Override
   public void addUserGroupToUserGroup(String sourceUserGroup, String destinationUserGroup) throws UserManagementServiceException
{
	
}

    /**
     * This Method is not supported in this Management Processor
     */
@Override
public void addUserGroupToUserGroup(String[] sourceUserGroup, String destinationUserGroup) throws UserManagementServiceException
{
	
}
    /**
     * This Method is not supported in this Management Processor
     */
@Override
public void addUserGroupToUserGroup(String sourceUserGroup, String[] destinationUserGroup) throws UserManagementServiceException
{
	
}

    /**
     * This Method adds Given NewUSMSUser to given NewUSMSUserGroup Mapping.
     *
     * @param alias
     * @param usergroup
     *
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
	@Override
    public void addUsertoUserGroup(String alias, final String usergroup) throws UserManagementServiceException
    {
        // Wraps the single group in a one-element array and delegates, so the result, the cache
        // mirroring and the failure handling are those of the alias-plus-group-array overload.
        String METHOD = "addUsertoUserGroup";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, new Object[] { alias, usergroup });
        }
        // Delegating to the array overload means a failure here is also recorded through FFDC
        // before UserManagementServiceException is thrown.
        addUsertoUserGroup(alias,new String[] {usergroup});
        
      if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD);
        }

    }
	
	
	/**
	 * Adds many users to one group: builds one user entry per alias, each carrying a single add
	 * entry for the group, sends them all in one CIM write, and then mirrors each membership into
	 * the cached group and user.
	 */
	@Override
    public void addUsertoUserGroup(String[] aliases, String usergroup) throws UserManagementServiceException
    {
        String METHOD = "addUsertoUserGroup";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, new Object[] { aliases, usergroup });
        }
       
       // Stays empty when aliases or usergroup is null, and the empty map is still passed to
       // setDataMap below.
       java.util.Map  memMap = new HashMap();
        try
        {
            if ((aliases != null) && (usergroup != null))
            {
                Vector usersVec = new Vector();
		// Example: aliases ["a","b"] with group "g" yields users.user = [entry for a, entry for
		// b], each holding group_members.group_member = [{group_name g, group_member_action add}].
		for (String alias:aliases)
		{
                HashMap userMap = new HashMap();
                userMap.put("UserName", alias);
                // OpType marks the entry for the Linux registry; UserAction is left as an empty
                // string and only the group_members part carries the add.
                userMap.put("OpType", "Linux");
                userMap.put("UserAction", "");
                
                // The membership layout is group_members → group_member → vector of maps, each
                // naming one group and the action to apply to it.
                Map gpMems = new HashMap();
                Vector gpMemsVec = new Vector();
                Map gpMem = new HashMap();
                gpMem.put("group_name", usergroup);
                gpMem.put("group_member_action", "add");
                gpMemsVec.add(gpMem);
                
                gpMems.put("group_member",gpMemsVec);
                userMap.put("group_members",gpMems);
                usersVec.add(userMap);
		}
                HashMap usersMap = new HashMap();
                usersMap.put("user",usersVec);
                

                memMap.put("users",usersMap);
            }

            // One write carries the whole batch; if it throws, the catch runs before any cached
            // object is changed.
            CommonUtils.setDataMap(CommonUtils.getCIMClient(), memMap);

            // Mirror the new memberships in the shared cache

            USMSUserGroup usmsUserGp = (USMSUserGroup) Activator.getAuthService().getUserGroupByName(usergroup);

            // Mirroring happens only for a group already in the auth service cache; aliases with
            // no cached user are skipped without error.
            if (usmsUserGp != null)
            {
		for(int i=0;i<aliases.length;i++)
		{
			USMSUser usmsUser = (USMSUser) Activator.getAuthService().getUserByName(aliases[i]);

			if(usmsUser != null) {
				// The group side is updated and saved first, then the user side, so both cached
				// objects record the membership.
				usmsUserGp.addMember(usmsUser);
				
				// save runs while holding the cached group's monitor, so saves of the same group
				// object from these methods do not overlap.
				synchronized(usmsUserGp)
				{
					usmsUserGp.save();
				}
				usmsUser.addGroupMembership(usmsUserGp);
				if(logger.isLoggable(Level.FINER))
		        {
		           	// Reports whether the cached group now lists the user; this only traces and
		           	// does not affect the result.
		           	logger.logp(Level.FINER, CLASS, "addUsertoUserGroup","Added user to gp mapping, should be true "+ usmsUserGp.getMembers().contains(usmsUser));
		        }
			}
		}
                
            }

        }
        catch (Exception e)
        {
            // Any exception from the CIM write or the cache calls ends here; cache changes made
            // before the failure stay in place.
            logger.logp(Level.SEVERE, CLASS, "addUsertoUserGroup", "Unable update user group ", e);
            throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_OS", e);

        }

        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD);
        }

    }
	
	

	/**
	 * Adds one user to many groups: builds a single user entry whose group_member vector holds one
	 * add entry per group, sends it in one write, and then mirrors each membership into the cache.
	 */
	@Override
    public void addUsertoUserGroup(final String alias, final String[] usergroups) throws UserManagementServiceException
    {
        String METHOD = "addUsertoUserGroup";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, new Object[] { alias, usergroups });
        }
       
       // Stays empty when alias or usergroups is null and is still sent, as in the other add
       // overload.
       Map memMap = new HashMap();
        try
        {
            if ((alias != null) && (usergroups != null))
            {
                HashMap userMap = new HashMap();
                userMap.put("UserName", alias);
                userMap.put("OpType", "Linux");
                userMap.put("UserAction", "");
                
                Map gpMems = new HashMap();
                Vector gpMemsVec = new Vector();
                // Example: alias "u" with groups ["g1","g2"] yields one user entry whose
                // group_member vector holds {g1, add} and {g2, add}.
                for (String usergroup:usergroups)
                {
                Map gpMem = new HashMap();
                gpMem.put("group_name", usergroup);
                gpMem.put("group_member_action", "add");
                gpMemsVec.add(gpMem);
                }
                gpMems.put("group_member",gpMemsVec);
                userMap.put("group_members",gpMems);
                Vector usersVec = new Vector();
                usersVec.add(userMap);
                
                HashMap usersMap = new HashMap();
                usersMap.put("user",usersVec);
                

                memMap.put("users",usersMap);
            }

            // The CIM write comes before any cache change, so a failed write leaves the cache
            // untouched.
            CommonUtils.setDataMap(CommonUtils.getCIMClient(), memMap);

            // Mirror the new memberships in the shared cache

            USMSUser usmsUser = (USMSUser) Activator.getAuthService().getUserByName(alias);
            if(logger.isLoggable(Level.FINEST))
            {
            	this.logger.logp(Level.WARNING, CLASS, "addUsertoUserGroup","user object gotten is "+usmsUser);
            }

            
            // Without a cached user nothing is mirrored; with one, each group missing from the
            // cache is skipped on its own.
            if (usmsUser != null)
            {
		for(int i=0;i<usergroups.length;i++)
		{
			USMSUserGroup usmsUserGp = (USMSUserGroup) Activator.getAuthService().getUserGroupByName(usergroups[i]);
            

			if (usmsUserGp != null)
			{
				// The same order as the many-users overload: add to the group, save it under the
				// group's monitor, then record the membership on the user.
				usmsUserGp.addMember(usmsUser);
				synchronized(usmsUserGp)
				{
					usmsUserGp.save();
				}
				usmsUser.addGroupMembership(usmsUserGp);
				if(logger.isLoggable(Level.FINER))
		        {
		            	logger.logp(Level.FINER, CLASS, "addUsertoUserGroup","Added user to gp mapping, should be true "+ usmsUserGp.getMembers().contains(usmsUser));
		        }
			}
		
		}
            }
            

        }
        catch (Exception e)
        {
            // Logs the failure at SEVERE, writes an FFDC record and rethrows with the
            // USERGP_UPDATION_FAILURE_OS key.
            logger.logp(Level.SEVERE, CLASS, "addUsertoUserGroup", "Unable to set user to usergp", e);
           
            // Element 2 of the current thread's stack trace is normally the frame that called this
            // method, so the FFDC record carries that caller's line number.
            int currentLineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            FfdcLogger.getInstance().log(e,LinuxUserGroupManagementService.class.getName(), currentLineNumber, new Object[]{this});
            throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_OS", e);

        }

        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD);
        }

    }

    /**
     * This Method creates a User Group.
     *
     * @param userGroup
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
    @Override
    @SuppressWarnings("rawtypes")
	public void createUserGroup(INewUserGroup userGroup) throws UserManagementServiceException
    {
        String METHOD = "createUserGroup";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, new Object[] { userGroup.getName() });
        }
        
        Map createMap = new HashMap();
        try
        {
            if (userGroup == null)
            {
                if (logger.isLoggable(Level.FINER))
                {
                    logger.exiting(CLASS, METHOD);
                }
                throw new UserManagementServiceException("Usergroup is null " + userGroup);
            }
            HashMap userGpMap = new HashMap();
            
           
            // The Linux registry's group attribute metadata decides which properties of the new
            // group are sent to the CIM client.
            Map<String, UserAndUserGroupAttributes> userGroupAttrMap = getUserGroupPropertiesMetaData();

            for (Iterator entries = userGroupAttrMap.entrySet().iterator(); entries.hasNext();)
            {
                Map.Entry entry = (Map.Entry) entries.next();
                String key = (String) (entry.getKey());
                UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) (entry.getValue());
               
                
                // Only attributes whose metadata type is 1 are copied, each read as a String;
                // attributes the caller left null are omitted from the map.
                if (attr.getMetaData().getType() == 1)
                {
                        String value = (String) (userGroup.getProperty(attr.getPropName()));
                        if (value != null)
                        {
                            if (logger.isLoggable(Level.FINER))
                            {
                                logger.entering(CLASS, METHOD, "value" + value);
                            }
                            // The registry's property name is used unchanged as the key, so the
                            // CIM map keys match the names in the metadata.
                            userGpMap.put(attr.getPropName(), value);
                        }
                }

            }
            // Example: a group with only a name property becomes groups.group = [{<name property>,
            // GroupOsType Linux, GroupAction add}].
            userGpMap.put("GroupOsType", "Linux");
            userGpMap.put("GroupAction", "add");
            Vector userGpsVec = new Vector();
            userGpsVec.add(userGpMap);
            HashMap userGpsMap = new HashMap();
            userGpsMap.put("group",userGpsVec);
            
            createMap.put("groups",userGpsMap);
            // Sent before the cache is touched; if this write fails, neither the cached group nor
            // the success audit is created.
            CommonUtils.setDataMap(CommonUtils.getCIMClient(), createMap);

          // Add the group to the local cache.

            String description = null;
            // Only the description is carried into the cache; the other two arguments of
            // createUserGroup are passed as null.
            if (userGroup.getProperty("description") != null)
            {
                description = (String) userGroup.getProperty("description");
            }
            
             
            UserManagementRefreshUtility.getInstance().createUserGroup(userGroup.getName(), description, null,
                    null);

            // Keep a reference to the cached group inside the new group object.

            IUserGroup oldUSMSUserGroup = Activator.getAuthService().getUserGroupByName(
                    userGroup.getName());
            // The group just created in the cache is looked up by name and attached to the
            // caller's object; if the lookup returns null, nothing is attached.
            if (oldUSMSUserGroup != null)
            {
                if (logger.isLoggable(Level.FINER))
                {
                    logger.logp(Level.FINER, CLASS, "createUserGroup", "OldUserGroup " + oldUSMSUserGroup);
                }
                userGroup.setOldUSMSUserGroup(oldUSMSUserGroup);
            }
            // An audit record is written only when the current request has an address with a host
            // name; its five parameters are two single spaces, the host, the group name and the
            // host again.
            if (SecurityContext.getAddress() != null && SecurityContext.getAddress().getHostName() != null){

            	String h =SecurityContext.getAddress().getHostName() ;
            	String[] param = new String[]{" "," ",h, userGroup.getName(),h};
            	auditUserGroupAction("GROUP_CREATE_SUCCESS_RECORD",param);
            }
        }
        catch (Exception e)
        {
            // A failure audit uses the same five parameters as the success record before FFDC
            // logging and rethrowing.
            if (SecurityContext.getAddress()!= null && SecurityContext.getAddress().getHostName() != null){
            	
            	String h =SecurityContext.getAddress().getHostName() ;
                String[] param = new String[]{" "," ",h, userGroup.getName(),h};
                auditUserGroupAction("GROUP_CREATE_FAILURE_RECORD",param);
            }
           
            int currentLineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            FfdcLogger.getInstance().log(e,LinuxUserGroupManagementService.class.getName(), currentLineNumber, new Object[]{this});
            // Every failure, whether from the CIM write, the cache or the audit step, is reported
            // under the USERGP_CREATION_FAILURE_OS key.
            throw new UserManagementServiceException("USERGP_CREATION_FAILURE_OS", e);
        }

        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD);
        }
    }

    /**
     * This Method deletes the Given UserGroup.
     * 
     * @param alias
     * 
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
	@Override
    public void deleteUserGroup(String alias) throws UserManagementServiceException
    {
        String METHOD = "deleteUserGroup";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, alias);
        }
       // Wraps the single name in a one-element array, so deletion, cache removal and auditing
       // follow the array overload.
       this.deleteUserGroup(new String[] {alias});
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD);
        }

    }
	
	/**
	 * Deletes many groups: sends one groups.group vector with a delete entry per name, then
	 * removes each name from the cache, then writes one success audit per name.
	 */
	@Override
    public void deleteUserGroup(final String[] aliases) throws UserManagementServiceException
    {
        String METHOD = "deleteUserGroup";

        if (logger.isLoggable(Level.FINER))
        {
            // aliases must be non-null, since its length is read here before the try block.
            logger.entering(CLASS, METHOD, aliases.length);
        }

        try
        {
        	Map delMap = new HashMap();
        	Vector userGpsVec = new Vector();
        	for(int i=0;i<aliases.length;i++)
		{
        		HashMap userGpMap = new HashMap();
	            // Delete entries carry only the name, OS type and action, unlike creation, which
	            // also sends the metadata-selected properties.
	            userGpMap.put("GroupName", aliases[i]);
	            userGpMap.put("GroupOsType", "Linux");
	            userGpMap.put("GroupAction", "delete");
	            userGpsVec.add(userGpMap);
	           
		}
            
            HashMap userGpsMap = new HashMap();
            userGpsMap.put("group",userGpsVec);
            delMap.put("groups",userGpsMap);
            
            // All deletions go in one write; if it throws, no cached group is removed.
            CommonUtils.setDataMap(CommonUtils.getCIMClient(), delMap);
            // Remove the groups from the local cache.
            for(int i=0;i<aliases.length;i++){
            	// Cache removal runs name by name after the write, so a failure part-way leaves
            	// the earlier names already removed.
            	UserManagementRefreshUtility.getInstance().deleteUserGroup(aliases[i]);
            }

          // Audit the deletion
            if (SecurityContext.getAddress() != null && SecurityContext.getAddress().getHostName() != null){
            	
            	String h =SecurityContext.getAddress().getHostName() ;
            	// Example: deleting ["g1","g2"] from a known host writes two
            	// GROUP_DELETE_SUCCESS_RECORD audits, one per name.
            	for (String alias : aliases) {
            	String[] param = new String[]{" "," ",h, alias,h};
            	auditUserGroupAction("GROUP_DELETE_SUCCESS_RECORD",param);
            	}
            }
        }
        catch (Exception e)
        {
        	 // On failure every name in the batch gets a failure audit, including names already
        	 // removed from the cache before the failure.
        	 if (SecurityContext.getAddress() != null && SecurityContext.getAddress().getHostName() != null){
             	
             	String h =SecurityContext.getAddress().getHostName() ;
             	for (String alias : aliases) {
             	String[] param = new String[]{" "," ",h, alias,h};
             	auditUserGroupAction("GROUP_DELETE_FAILED_RECORD",param);
             	}
             }
            logger.logp(Level.SEVERE, CLASS, "deleteUserGroup", "UserGroup deleted failed ", e);
            int currentLineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            FfdcLogger.getInstance().log(e,LinuxUserGroupManagementService.class.getName(), currentLineNumber, new Object[]{this});
            // Rethrown under the USERGP_DELETION_FAILURE_OS key after SEVERE logging and FFDC.
            throw new UserManagementServiceException("USERGP_DELETION_FAILURE_OS", e);
        }
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD);
        }

    }

    /**
     * This Method returns all the UserGroups List
     * 
     * @return List of all Groups
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
    @Override
    public List<INewUserGroup> getAllUserGroups() throws UserManagementServiceException
    {
        String METHOD = "getAllUserGroups";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD);
        }
        
        // Reads the whole data map from the CIM client; group entries sit under groups → group.
        Map maps = CommonUtils.getDataMap(CommonUtils.getCIMClient());

        List<INewUserGroup> all = new ArrayList<INewUserGroup>();

        // A null data map gives an empty list rather than an exception.
        if (maps != null)
        {
            List<Map> usergpmaps = extractUserGpMaps(maps);
            for (Map usergp : usergpmaps)
            {
                // Each group map is turned into a group object whose properties follow the Linux
                // registry metadata.
                INewUserGroup ugp = getUserGroupFromMap(usergp);
                all.add(ugp);
            }

        }
        // An empty result is only logged as a warning and still returned.
        if (all.isEmpty())
        {
            logger.logp(Level.WARNING, CLASS, "getAllUserGroups", "No NewUSMSUserGroup retrieved from MEP");
        }

        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD, "Total number of user groups = " + all.size());
        }

        return all;
    }

    /**
     * This Method returns the names of all groups the given user belongs to
     * 
     * @return List of Group Names
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
    @Override
    public List<String> getAllUserGroupsForUser(String alias) throws UserManagementServiceException
    {
        String METHOD = "getAllUserGroupsForUser";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, alias);
        }
        List<String> members = new ArrayList<String>();

        Map map = CommonUtils.getDataMap(CommonUtils.getCIMClient());

        // Group memberships are read from the users section of the data map, not from the groups
        // section.
        List<Map> userMaps = CommonUtils.extractUserMaps(map);
        boolean found = false;
        for (Map userMap  : userMaps)
        {
            String name = (String) userMap.get("UserName");
            // Every user map must carry a UserName, since it is compared with equals here.
            if (name.equals(alias))
            {
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, CLASS, "getAllUserGroupsForUser", "NewUSMSUser " + alias + " found");
                }
                found = true;
                // A matching user without group_members yields an empty list but still counts as
                // found.
                HashMap membersMap = (HashMap) userMap.get("group_members");
                
                if(membersMap!= null)
                {
			// When group_members is present its group_member vector must be too; null entries
			// inside it are skipped.
			Vector memberVec = (Vector) membersMap.get("group_member");
					
					for (Enumeration elements = memberVec.elements(); elements
                            .hasMoreElements();) 
					{
					    HashMap  usrgpMap = (HashMap) elements.nextElement();
                        if (usrgpMap == null)
                        {
                        continue;
                        }
                        String gpname = (String)usrgpMap.get("group_name");
                        members.add(gpname);
                    }
			
                }
            
            // Only the first user map with a matching name is used; later duplicates are not read.
            break;
            }
            }
        // An unknown user is an error here, not an empty list.
        if (!found)
        {
            logger.logp(Level.SEVERE, CLASS, "getAllUserGroupsForUser", "NewUSMSUser " + alias + " doesn't exist");
            throw new UserManagementServiceException("User not found");
        }

        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD, "Total number of user groups = " + members.size());
        }

        return members;
    }

    @Override
    public List<String> getAllUserGroupsForUserGroup(String userGroup) throws UserManagementServiceException
    {
    	// Returns null, not an empty list, so callers must handle null.
    	return null;
    }

    /**
     * Scans every user map and collects the UserName of each user that has a group_member entry
     * naming the requested group.
     */
    @Override
    public List<String> getAllUsersForUserGroup(String usergroup) throws UserManagementServiceException
    {
        String METHOD = "getAllUsersForUserGroup";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, usergroup);
        }

        List<String> members = new ArrayList<String>();

        Map map = CommonUtils.getDataMap(CommonUtils.getCIMClient());

        List<Map> userMaps = CommonUtils.extractUserMaps(map);
        for (Map userMap : userMaps)
        {
           
				HashMap membersMap = (HashMap) userMap.get("group_members");
                
                if(membersMap!= null)
                {
			Vector memberVec = (Vector) membersMap.get("group_member");
					
					for (Enumeration elements = memberVec.elements(); elements
                            .hasMoreElements();) 
					{
					    HashMap  usrgpMap = (HashMap) elements.nextElement();
                        if (usrgpMap == null)
                        {
                        continue;
                        }
                        String gpname = (String)usrgpMap.get("group_name");
                        // Each group_member entry must carry group_name; a user with two entries
                        // for the same group is added twice.
                        if(gpname.equals(usergroup))
                        { 
                        String uname =(String) userMap.get("UserName");
                        members.add(uname);
                        }
                    }
			
                }
            
            }

        // Throws only when no user names the group and the cache does not know it either; a cached
        // group with no members gives an empty list.
        IUserGroup userGroup = Activator.getAuthService().getUserGroupByName(usergroup);
        if (members.isEmpty() && userGroup == null)
        {
            logger.logp(Level.SEVERE, CLASS, "getAllUsersForUserGroup", "NewUSMSUser Group " + usergroup
                    + " doesn't exist");
            throw new UserManagementServiceException("Group not found");
        }

        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD, "Total number of member users = " + members.size());
        }

        return members;
    }

    /**
     * This Method returns details for the given User Group
     * 
     * @param userGroupName
     * @return NewUSMSUserGroup info for the given group, or null if not found
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
    @Override
    public INewUserGroup getUserGroup(String userGroupName) throws UserManagementServiceException
    {
        // Finds a group by exact GroupName match in the CIM data map and returns null when none
        // matches.
        String METHOD = "getUserGroup";
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, userGroupName);
        }

        INewUserGroup usergp = null;

        try
        {   
        	
            Map maps = CommonUtils.getDataMap(CommonUtils.getCIMClient());
            // A null data map or one with no groups section yields an empty list, and then the
            // method returns null.
            List<Map> userGpMaps = extractUserGpMaps(maps);

            for (Iterator userGpIterator = userGpMaps.iterator(); userGpIterator.hasNext();)
            {
                Map userGpMap = (Map) userGpIterator.next();
                String ugpname = (String) userGpMap.get("GroupName");
                // Every group map must carry GroupName, since it is compared with equals; the scan
                // stops at the first match.
                if (ugpname.equals(userGroupName))
                {
                    usergp = getUserGroupFromMap(userGpMap);
                    break;
                }

            }

        }
        catch (Exception e)
        {
            // Failures while reading or converting the data are reported under the
            // USERGP_GET_FAILURE_OS key after FFDC logging.
            int currentLineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            FfdcLogger.getInstance().log(e,LinuxUserGroupManagementService.class.getName(), currentLineNumber, new Object[]{this});
            throw new UserManagementServiceException("USERGP_GET_FAILURE_OS", e);
        }

        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD, usergp);
        }

        // Attach the cached group object to the NewUSMSUserGroup
        IUserGroup oldUSMSUserGroup = Activator.getAuthService().getUserGroupByName(userGroupName);
        if (usergp != null)
        {
            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, CLASS, "getUserGroup", "User group from cache is " + oldUSMSUserGroup);
            }
            if (oldUSMSUserGroup != null)
            {
                usergp.setOldUSMSUserGroup(oldUSMSUserGroup);
            }
            // Marks the returned group with the same proxy type string that getType returns.
            usergp.setProperty("proxyType", "OS:CIM");
        }
        return usergp;

    }

    /**
     * This Method returns metadata for the given UserGroup
     * 
     * @return map of MetaData for a Group
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
    @Override
    public Map<String, UserAndUserGroupAttributes> getUserGroupPropertiesMetaData() throws UserManagementServiceException 
    {
        String METHOD = "getUserGroupPropertiesMetaData";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, new Object[0]);
        }

        // get the group attributes from the Linux user registry

        UserManagementMetaDataConfig config = UserManagementMetaDataConfig.getInstance();
        // The metadata config must define a registry of type OS:Linux for this call to work.
        UserRegistry registry =  config.getUserRegistryByType("OS:Linux");
        Map<String, UserAndUserGroupAttributes> userGroupMap = registry.getUserGroupAttrsMap();

        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD, Integer.valueOf(userGroupMap.size()));
        }
        // The registry's attribute map is returned as obtained, without copying here; create and
        // read both iterate it.
        return userGroupMap;
    }

    /**
     * This Method removes Given User From Given User Group
     * 
     * @param alias
     * @param usr_grp
     *       
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
    @Override
    public void removeUserFromUserGroup(String alias, String usr_grp) throws UserManagementServiceException
    {
        String METHOD = "removeUserFromUserGroup";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, new Object[] { alias, usr_grp });
        }
        // Wraps the single group in a one-element array and delegates to the
        // alias-plus-group-array overload.
        this.removeUserFromUserGroup(alias,new String[] {usr_grp});
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD);
        }

    }
    
    /**
     * Removes many users from one group; the same layout as adding many users, but each
     * group_member entry carries the delete action.
     */
    @Override
    public void removeUserFromUserGroup(String[] aliases, String usr_grp) throws UserManagementServiceException
    {
        String METHOD = "removeUserFromUserGroup";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, new Object[] { aliases, usr_grp });
        }
        
       Map memMap = new HashMap();
        try
        {
        	
            if ((aliases != null) && (usr_grp != null))
            {
            	Vector usersVec = new Vector();
            	for (String alias :aliases){
                HashMap userMap = new HashMap();
                userMap.put("UserName", alias);
                userMap.put("OpType", "Linux");
                userMap.put("UserAction", "");
                
                Map gpMems = new HashMap();
                Vector gpMemsVec = new Vector();
                Map gpMem = new HashMap();
                gpMem.put("group_name", usr_grp);
                // Example: aliases ["a"] with group "g" sends users.user = [{UserName a,
                // group_members.group_member [{group_name g, group_member_action delete}]}].
                gpMem.put("group_member_action", "delete");
                gpMemsVec.add(gpMem);
                
                gpMems.put("group_member",gpMemsVec);
                userMap.put("group_members",gpMems);
                usersVec.add(userMap);
            	}
                HashMap usersMap = new HashMap();
                usersMap.put("user",usersVec);
                

                memMap.put("users",usersMap);
            }

            // One write carries the whole batch; if it throws, the cached group and users are
            // unchanged.
            CommonUtils.setDataMap(CommonUtils.getCIMClient(), memMap);

            // Mirror the removed memberships in the shared cache

            USMSUserGroup usmsUserGp = (USMSUserGroup) Activator.getAuthService().getUserGroupByName(usr_grp);
            if (logger.isLoggable(Level.FINER))
            {
            	logger.logp(Level.FINER, CLASS, "removeUserFromUserGroup","User group from cache is "+usmsUserGp);
            }
            
            // Mirroring needs the group in the cache; aliases without a cached user are skipped.
            if (usmsUserGp != null)
            {
            	for(int i=0;i<aliases.length;i++)
            	{
            		USMSUser newUser = (USMSUser) Activator.getAuthService().getUserByName(aliases[i]);

                
            		if (newUser != null)
            		{
            			// The group side is updated and saved under the group's monitor first,
            			// then the membership is dropped from the user.
            			usmsUserGp.removeMember(newUser);
                    
            			synchronized(usmsUserGp)
            			{
            				usmsUserGp.save();
            			}
            			newUser.removeGroupMembership(usmsUserGp);
                    
            			if(logger.isLoggable(Level.FINER))
            			{
            				logger.logp(Level.FINER, CLASS, "removeUserFromUserGroup","removed user to gp mapping, should be false " + usmsUserGp.getMembers().contains(newUser));
            			}
            		}
            	}
            }
            else
            {
            	if (logger.isLoggable(Level.FINER))
            	{
            		logger.logp(Level.FINER, CLASS, "removeUserFromUserGroup","Couldnt get the group from cache " + usmsUserGp);
            	}
            }

            
        }
        catch (Exception e)
        {
            // Failures here are wrapped under USERGP_UPDATION_FAILURE_OS and rethrown without a
            // SEVERE log or FFDC record.
            throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_OS", e);

        }

        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD);
        }


    }

    /**
     * This Method removes Given User From Given User Groups
     * 
     * @param alias
     * @param usergroups
     *       
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
	@Override
    public void removeUserFromUserGroup(String alias, final String[] usergroups) throws UserManagementServiceException
    {
        // Removes one user from many groups: a single user entry whose group_member vector holds
        // one delete entry per group.
        String METHOD = "removeUserFromUserGroup";

        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS, METHOD, new Object[] { alias, usergroups });
        }
        
       
       Map memMap = new HashMap();
        try
        {
            if ((alias != null) && (usergroups != null))
            {
                HashMap userMap = new HashMap();
                userMap.put("UserName", alias);
                userMap.put("OpType", "Linux");
                userMap.put("UserAction", "");
                
                Map gpMems = new HashMap();
                Vector gpMemsVec = new Vector();
                for (String usergroup:usergroups)
                {
                Map gpMem = new HashMap();
                gpMem.put("group_name", usergroup);
                // Example: alias "u" with groups ["g1","g2"] sends delete entries for g1 and g2 in
                // one user map.
                gpMem.put("group_member_action", "delete");
                gpMemsVec.add(gpMem);
                }
                gpMems.put("group_member",gpMemsVec);
                userMap.put("group_members",gpMems);
                Vector usersVec = new Vector();
                usersVec.add(userMap);
                
                HashMap usersMap = new HashMap();
                usersMap.put("user",usersVec);
                

                memMap.put("users",usersMap);
            }

            // The write precedes the cache changes, so a failed write leaves the cache as it was.
            CommonUtils.setDataMap(CommonUtils.getCIMClient(), memMap);

            USMSUser newUser = (USMSUser) Activator.getAuthService().getUserByName(alias);
            if (logger.isLoggable(Level.FINER))
            {
            	logger.logp(Level.FINER, CLASS, "removeUserFromUserGroup","UserGroup from cache is " + newUser);
            }
            
            
            // Without a cached user nothing is mirrored; each group missing from the cache is
            // skipped on its own.
            if (newUser != null)
            {
            	if (logger.isLoggable(Level.FINER))
                {
                	logger.logp(Level.FINER, CLASS, "removeUserFromUserGroup","Got user from cache " + newUser);
                }
            	for(int i=0;i<usergroups.length;i++)
            	{
            		USMSUserGroup usmsUserGp = (USMSUserGroup) Activator.getAuthService().getUserGroupByName(usergroups[i]);
            
            		if (usmsUserGp != null)
            		{
            			// The same order as the other removal: drop the member, save under the
            			// group's monitor, then drop the membership on the user.
            			usmsUserGp.removeMember(newUser);
                    
            			synchronized(usmsUserGp)
            			{
            				usmsUserGp.save();
            			}
            			newUser.removeGroupMembership(usmsUserGp);
                    
            			if(logger.isLoggable(Level.FINER))
            			{
            				logger.logp(Level.FINER, CLASS, "removeUserFromUserGroup","removed user to gp mapping, should be false " + usmsUserGp.getMembers().contains(newUser));
            			}
            		}
            	}
            }
            else
            {
            	if (logger.isLoggable(Level.FINER))
            	{
            		logger.logp(Level.FINER, CLASS, "removeUserFromUserGroup","Got user from cache is NULL " + newUser);
            	}
            }

           }
        catch (Exception e)
        {
        	// Logs at SEVERE, writes an FFDC record and rethrows under the
        	// USERGP_UPDATION_FAILURE_OS key.
        	logger.logp(Level.SEVERE,CLASS,"removeUserFromUserGroup", "User group update failed ", e);
            int currentLineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            FfdcLogger.getInstance().log(e,LinuxUserGroupManagementService.class.getName(), currentLineNumber, new Object[]{this});
            throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_OS", e);

        }

        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS, METHOD);
        }


    }

    
    /**
     * Not supported
     * 
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
	@Override
	public void removeUserGroupFromUserGroup(String usergroup, String usergroups) throws UserManagementServiceException
	{
		// Nested group removal always throws, with an empty message, while the
		// addUserGroupToUserGroup overloads return without effect.
		throw new UserManagementServiceException("");
	}
    
    
    /**
     * Not supported
     * 
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
	@Override
	public void removeUserGroupFromUserGroup(String[] usergroup, String usergroups) throws UserManagementServiceException
	{
		// Always throws with an empty message, like the single-group variant.
		throw new UserManagementServiceException("");
	}
    
    /**
     * Not supported
     * 
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
	@Override
	public void removeUserGroupFromUserGroup(String usergroup, String[] usergroups) throws UserManagementServiceException
	{
		// Always throws with an empty message, like the other nested-removal variants.
		throw new UserManagementServiceException("");
	}
    

    /**
     * This Method updates NewUSMSUserGroup
     * 
     * @param userGroup
     * 
     * @throws UserManagementServiceException
     *             in case of Any exception
     */
    @Override
    public void updateUserGroup(INewUserGroup userGroup) throws UserManagementServiceException
    {
        // Updates only the cached group's description; no data map is sent to the CIM client.
        String METHOD = "updateUserGroup";
        boolean isPropertyUpdated = false;
        try
        {
            USMSUserGroup oldUSMSUserGroup = (USMSUserGroup) Activator.getAuthService().getUserGroupByName(userGroup.getName());

            // A group missing from the cache makes this a no-op with no error.
            if (oldUSMSUserGroup != null)
            {
               List<Property> values = new ArrayList<Property>();
                if(logger.isLoggable(Level.FINER))
                {
                    logger.logp(Level.FINER, CLASS, "updateUserGroup","OldUserGroup " + oldUSMSUserGroup);
                }
               String description = null;
                if (userGroup.getProperty("description") != null)
                {
                   // Any non-null description value is converted with toString rather than cast.
                   description = userGroup.getProperty("description").toString();
                    values.add(new Property("Description",description));
                }

                // The description, or null when none was given, goes to the refresh utility
                // together with two null arguments.
                UserManagementRefreshUtility.getInstance().updateUserGroup(userGroup.getName(),description, null, null);

            }
        }
        catch (ResourceCollectionException e)
        {
            // A ResourceCollectionException is rethrown under the USERGP_UPDATION_FAILURE_OS key.
            throw new UserManagementServiceException("USERGP_UPDATION_FAILURE_OS", e);
        }
        catch (Exception e)
        {
            // Any other exception is recorded through FFDC and the method then returns normally.
            int currentLineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            FfdcLogger.getInstance().log(e,LinuxUserGroupManagementService.class.getName(), currentLineNumber, new Object[]{this});
        }

    }

     /****************************
    * Helper methods
    ****************************/

   /**
    * Create a list of group maps from input hash.

    */
   private List<Map> extractUserGpMaps(Map map)
   {
       // Flattens groups → group from the data map into a list of group maps.
       String METHOD = "extractUserGpMaps";

       if (logger.isLoggable(Level.FINER))
       {
           logger.entering(CLASS, METHOD);
       }

       List<Map> usergps = new ArrayList<Map>();

       // A null map or a missing groups entry gives an empty list.
       if (map != null)
       {
           HashMap usrgpsMap = (HashMap) map.get("groups");
            if (usrgpsMap != null)
            {
                   // When groups is present its group vector must be too; null entries in it are
                   // dropped.
                   Vector usrgpVec = (Vector) usrgpsMap.get("group");
                    for (Enumeration elements = usrgpVec.elements(); elements.hasMoreElements();)
                    {
                        HashMap  usrgpMap = (HashMap) elements.nextElement();
                        if (usrgpMap == null)
                        {
                            continue;
                        }
                        // Example: group vector [m1, null, m2] becomes the list [m1, m2].
                        usergps.add(usrgpMap);
                    }               
            }
           
       }

       if (logger.isLoggable(Level.FINER))
       {
           logger.exiting(CLASS, METHOD, "Size of NewUSMSUser Group Maps list = " + usergps.size());
       }

       return usergps;
   }

   private INewUserGroup getUserGroupFromMap(Map usergp) throws UserManagementServiceException
   {
       String METHOD = "getUserGroupFromMap";

       if (logger.isLoggable(Level.FINER))
       {
           logger.entering(CLASS, METHOD);
       }

       // The name is read only for tracing; it reaches the result through the metadata loop if the
       // registry lists it.
       String name = (String) usergp.get("GroupName");

       if (logger.isLoggable(Level.FINEST))
       {
           logger.logp(Level.FINEST, CLASS, METHOD, "NewUSMSUserGroup : \t Name = " + name);
       }

       // A fresh group object is filled from the map; it is not linked to the cache here.
       INewUserGroup ugp = new NewUSMSUserGroup();
       Map<String, UserAndUserGroupAttributes> userAttrMap = getUserGroupPropertiesMetaData();

       for (Iterator itr = userAttrMap.entrySet().iterator(); itr.hasNext();)
       {
           Map.Entry entry = (Map.Entry) itr.next();

           String key = (String) (entry.getKey());
           UserAndUserGroupAttributes attr = (UserAndUserGroupAttributes) (entry.getValue());
           
             logger.logp(Level.FINEST, CLASS, METHOD, "attr.getPropName()=" + attr.getPropName());

           // Every metadata attribute is set, with no filter on type as in createUserGroup; a key
           // missing from the map sets a null value.
           ugp.setProperty(attr.getPropName(), usergp.get(attr.getPropName()));
       }
       if (logger.isLoggable(Level.FINER))
       {
           logger.exiting(CLASS, METHOD, ugp);
       }
       return ugp;
   }

	@Override
	public String getType()
{
	// Matches the proxyType that getUserGroup sets on each group it returns.
	return "OS:CIM";
}




	/**
	 * The type argument is ignored; this delegates to the two-argument overload.
	 */
	@Override
    public void addUsertoUserGroup(String alias, final String group, String type)
	        throws UserManagementServiceException
	{
		// Reaches the array overload through the single-group overload, so FFDC logging applies on
		// failure.
		addUsertoUserGroup(alias,group);

	}
	
	@Override
    public void addUsertoUserGroup(String alias, final String[] group, String type)
	        throws UserManagementServiceException
	{
	    // The type argument is ignored, as in every type-qualified overload below.
	    addUsertoUserGroup(alias,group);

	}

@Override
    public void deleteUserGroup(String alias, String type) throws UserManagementServiceException
{
	// Delegates to the single-name delete, which wraps the name in an array.
	this.deleteUserGroup(alias);
}

@Override
	public void deleteUserGroup(String[] aliases, String type)
			throws UserManagementServiceException 
	{
		
		// Delegates to the batch delete, so aliases must be non-null.
		this.deleteUserGroup(aliases);
	}


@Override
    public List<INewUserGroup> getAllUserGroups(String type) throws UserManagementServiceException
{
	
	// Ignores the type and returns the same list as the no-argument version.
	return this.getAllUserGroups();
}

@Override
    public List<String> getAllUserGroupsForUser(String alias, String type) throws UserManagementServiceException
{
	// Ignores the type; an unknown user still throws.
	return this.getAllUserGroupsForUser(alias);
}

@Override
    public List<String> getAllUsersForUserGroup(String alias, String type) throws UserManagementServiceException
{
	// Ignores the type; the argument is a group name despite its parameter name.
	return this.getAllUsersForUserGroup(alias);
}


@Override
    public INewUserGroup getUserGroup(String alias, String type) throws UserManagementServiceException
{
	// Ignores the type; returns null when no group matches.
	return this.getUserGroup(alias);
}

@Override
    public Map<String, UserAndUserGroupAttributes> getUserGroupPropertiesMetaData(String type)
	throws UserManagementServiceException
{
	// Always returns the OS:Linux registry metadata, whatever type is passed.
	return this.getUserGroupPropertiesMetaData();
}

        
@Override
    public void removeUserFromUserGroup(String user, String group, String type) throws UserManagementServiceException
{
	// Ignores the type and delegates to the single-user, single-group removal.
	this.removeUserFromUserGroup(user,group);
}

@Override
    public void removeUserFromUserGroup(String[] user, String group, String type) throws UserManagementServiceException
{
	// Ignores the type; failures are wrapped without FFDC, as in that overload.
	this.removeUserFromUserGroup(user,group);
}


@Override
    public void removeUserFromUserGroup(String user, String[] group, String type) throws UserManagementServiceException
{
	// Ignores the type and delegates to the single-user, many-group removal.
	this.removeUserFromUserGroup(user,group);
}




/**
 * Writes one record under the Security audit category with the given action name and parameters.
 */
private void  auditUserGroupAction(String actionName ,String[] auditparams)
{
	
	String methodName = "auditUserGroupAction";
	if(logger.isLoggable(Level.FINEST)){logger.finest("In " + CLASS + "." + methodName + " 1 :");}
	try 
	{
		// Nothing is audited when the audit service is unavailable.
		IAuditService auditService = Activator.getAuditService();
//		check to prevent npe if audit service is not running
		if (auditService != null){

			
			// Auditing also requires a current security context; without one the call returns
			// silently.
			if(SecurityContext.getCurrent()!=null)
			{
				IAuditCategory auditCategory = auditService.getAuditCategory("Security");
				IAuditAction auditAction = auditService.getAuditAction("Security", actionName);
				auditService.audit(auditCategory, auditAction, auditparams);
			}
			
		}
	}
	catch(AuditException exception)
	{
		String abort = "AuditException Unable to send message to audit: ";
		logger.finest(exception.toString());
		this.logger.logp(Level.SEVERE, CLASS, methodName, abort, exception.toString());
	}

	
}


/**
 * 
 * @param group
 * The user whose properties changed.
 */
@SuppressWarnings("unused")
private void generateUpdateGroupEvent(IUser group)
{
	// Notifies manageable-element listeners that the given element's properties changed, passing
	// an empty array of property names.
	final String METHOD_NAME = "generateUpdateGroupEvent";

	if (logger.isLoggable(Level.FINER))
	{
		logger.entering(CLASS, METHOD_NAME, new Object[] { group });
	}

	// Notify listeners that the properties changed.
	USMSManageableElementService.getInstance().notifyPropertiesChanged(group, new String[0]);

	if (logger.isLoggable(Level.FINER))
	{
		logger.exiting(CLASS, METHOD_NAME);
	}
}
}
