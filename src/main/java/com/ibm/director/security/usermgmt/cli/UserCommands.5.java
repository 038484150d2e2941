package com.ibm.director.security.usermgmt.cli;
import com.ibm.director.security.Activator;
import com.ibm.lwi.security.interfaces.IUserServices;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.CLIComparators;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIUtilitiesPkg;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.services.cli.ICLI;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.group.IGroupService;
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
import java.util.logging.Logger;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2011, 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class UserCommands implements ICLI{
    
	private String getImpliedRoleNames(IUser user, CLIGetOpts options) throws CLIOptionNotInUsageException {
		StringBuffer returnString = new StringBuffer("");
		List<IUserGroup> userGroupList = user.getGroupMembership();
		
		for (int j = 0; j < userGroupList.size(); j++ ){
			IUserGroup userGroup = userGroupList.get(j);
			returnString.append(getImpliedRoleNames(userGroup, options));
			IRole impliedRoles[] = userGroup.getAssignedRoles();
			if (impliedRoles.length != 0 && j != 0 && j != userGroupList.size())
				returnString.append(',');
			for (int k = 0; k < impliedRoles.length; k++) {
				String impliedRoleName = impliedRoles[k].getName();
				long roleOID = impliedRoles[k].getObjectID();
				boolean isAllGroups = userGroup.isAllGroupsByRole(impliedRoleName);
				long[] groupIDs = userGroup.getGroupsByRole(impliedRoleName);
				returnString.append(getFormatedRoleValues( user, options, impliedRoleName,roleOID, isAllGroups, groupIDs));
				if (k != impliedRoles.length - 1) {
		
					returnString.append(',');

				}
			}
	
		}
		return returnString.toString();
	}
	private String getActive(IUser user, CLIGetOpts options) throws CLIOptionNotInUsageException {
		IUserSession[] sessions = user.getUserSessions();
		if((sessions == null) || (sessions.length == 0)) {
			return userbundleResources.getTString("value.text.false");
		} else {
			return userbundleResources.getTString("value.text.true");
		}
	}
	private String getAssignedRoleNames(IUser user, CLIGetOpts options) throws CLIOptionNotInUsageException {
		StringBuffer returnString = new StringBuffer("");
		   
	    IRole assignedRoles[] = user.getAssignedRoles();
		if(assignedRoles != null) {
			for (int k = 0; k < assignedRoles.length; k++) {
				String assignedRoleName = assignedRoles[k].getName();
				long roleOID = assignedRoles[k].getObjectID();
				boolean isAllGroups = user.isAllGroupsByRole(assignedRoleName);
				long[] groupIDs = user.getGroupsByRole(assignedRoleName);
				returnString.append(getFormatedRoleValues( user, options,assignedRoleName,roleOID, isAllGroups, groupIDs));
				if (k != assignedRoles.length - 1) {
					returnString.append(',');
		
				}
			}
		}
		return returnString.toString();
	}
	
	private StringBuffer getFormatedRoleValues (IUser user, CLIGetOpts options, String roleName, long roleOID, boolean isAllGroups, long[] groupIDs ) throws CLIOptionNotInUsageException {
		StringBuffer returnString = new StringBuffer("");
		returnString.append('{');
		if (options.argumentGiven("p"))
			returnString.append("0x" +Long.toHexString(roleOID));
		else if (options.argumentGiven("o"))
			returnString.append("['"+roleName+"'"+","+"0x"+Long.toHexString(roleOID)+"]");
		else returnString.append("'"+roleName+"' ");
		
		returnString.append(userbundleResources.getTString("attribute.str.appliedto"));
		
		if(isAllGroups)
			returnString.append("<ALL GROUPS>");
		else {
			if(groupIDs != null) {
				if(options.argumentGiven("p")){
					for (int l = 0; l < groupIDs.length; l++) {
						returnString.append(" " + Long.toHexString(groupIDs[l])+",");
					}
				} else if(options.argumentGiven("o")){
					IGroupService groupService = CommonUtilities.getGroupService();
					for (int l = 0; l < groupIDs.length; l++) {
						IGroup groupObj = groupService.getByOID(groupIDs[l]);
						returnString.append(Long.toHexString(groupIDs[l])+","+groupObj.getName()+" ");
					}
				}else{
					IGroupService groupService = CommonUtilities.getGroupService();
					for (int l = 0; l < groupIDs.length; l++) {
						IGroup groupObj = groupService.getByOID(groupIDs[l]);
						returnString.append("'"+groupObj.getName()+"'");
						if (l != groupIDs.length - 1) {
							returnString.append(',');
						}
					}
		
				}
			}
		}			
		returnString.append('}');
		return returnString;
	}
	

	
public String getGroupMembers(IUser userGroup, CLIGetOpts options) throws CLIOptionNotInUsageException {
	
	List<IUser> members = ((IUserGroup)userGroup).getMembers();
	List<IUser> displayableMembers = new ArrayList<IUser>();
	for (IUser user : members){
		if (user.isDisplayable()){
			displayableMembers.add(user);
		}
	}
	StringBuffer strToReturn = new StringBuffer();
	for (int i = 0; i<displayableMembers.size();i++) {
		if (options.argumentGiven("o"))
			strToReturn.append("[" + displayableMembers.get(i).getName() + ", " + Long.toHexString(displayableMembers.get(i).getObjectID()) + "]");
		else if (options.argumentGiven("p"))
			strToReturn.append( Long.toHexString(displayableMembers.get(i).getObjectID()));
		else strToReturn.append(displayableMembers.get(i).getName());
			
		if (i != displayableMembers.size() - 1) {
			strToReturn.append(',');
		}
	}	
	return strToReturn.toString();
}

private long getGroupIDByName(String groupName, Locale locale) {
	long oid = 0;
	IGroup group = CommonUtilities.getGroupByName(groupName, locale);	
	if (group != null) { 
		oid = group.getObjectID();
	}
	return oid;
}	
	
private String getUserGroups(IUser user, CLIGetOpts options) throws CLIOptionNotInUsageException {
	
	StringBuffer returnString = new StringBuffer("");
	List<IUserGroup> userGroups = user.getGroupMembership();
	if(userGroups != null) {
		for (int k = 0; k < userGroups.size(); k++) {
			String userGroupName = userGroups.get(k).getName();
			long userGroupOID = userGroups.get(k).getObjectID();
			returnString.append('{');
			if (options.argumentGiven("p"))
				returnString.append("0x" +Long.toHexString(userGroupOID));
			else if (options.argumentGiven("o"))
				returnString.append("['"+userGroupName+"'"+","+"0x"+Long.toHexString(userGroupOID)+"]");
			else returnString.append("'" + userGroupName + "'");
			returnString.append('}');
			if (k != userGroups.size() - 1) {
				returnString.append(", ");
			}
		}
	}
	return returnString.toString();		

}
	
private List<IPermission> getTargetedPermissions(CLIGetOpts options, String[] args, String[] fileBuffers, final Locale locale,final CLIUtilitiesPkg errorOutputs) throws Exception {
	IAuthorizationService authService = CommonUtilities.getAuthService();
	List<IPermission> permsToReturn = new ArrayList<IPermission>();
	IPermission[] perms =  authService.getAllPermissions();
	//used for -p option
	if (options.argumentGiven("p|permissions")) {
		String inputPerms = options.argumentValue("p|permissions");
		String[] inputPermsArray = CommonUtilities.parseDelimitedList(inputPerms);
		permsToReturn = getPermissions(inputPermsArray, locale, errorOutputs);			
	} else if (options.argumentGiven("f|file")) { 
		String list = options.argumentValue("f|file");
		String[] splitList = CommonUtilities.parseDelimitedList(list);
		if (splitList.length > 1) {
			errorOutputs.addError(CLIUtilitiesPkg.FAL_MULT_FILES,
					null);
			return null;
		}				
		if (fileBuffers.length != 1) {
			errorOutputs.addError(CLIUtilitiesPkg.FAL_FILE_NOT_FOUND,
					splitList[0]);
			return null;
		} else {
			String inputPerms = fileBuffers[0];
			String[] inputPermsArray = CommonUtilities.parseDelimitedList(inputPerms);
			permsToReturn = getPermissions(inputPermsArray, locale, errorOutputs);	
		}						
	} else if(args == null || args.length == 0) {
		for (int i=0; i < perms.length; i++) {
			permsToReturn.add(perms[i]);
		}			
	} else {		 
		String[] inputPermsArray = CommonUtilities.parseDelimitedLists(args);				
		permsToReturn = getPermissions(inputPermsArray, locale, errorOutputs);
		
	}
	Collections.sort(permsToReturn, new CLIComparators.ManageableElementNameComparator(locale));
	return permsToReturn;
}

private List<IPermission> getPermissions(String[] inputPermsArray, Locale locale, CLIUtilitiesPkg errorOutputs) throws ResourceCollectionException {
	List<IPermission> permsToReturn = new ArrayList<IPermission>();
	IAuthorizationService authService = CommonUtilities.getAuthService();
	IPermission[] allPerms = authService.getAllPermissions();
	
	for (int i = 0; i < inputPermsArray.length; i++) { 					
		if  ( !(inputPermsArray[i].startsWith("%")) ){
			boolean foundName = false;
			for (int j = 0; j < allPerms.length; j++) {
				IPermission perm = allPerms[j];
				Property name = perm.getProperty("DisplayName", locale);
				String permName = name.getDisplayValue();
				if (permName.equals(inputPermsArray[i])) {
					foundName = true;
					permsToReturn.add(perm);
					break;
				}
			}			
			if (!foundName) {
				errorOutputs.addError(CLIUtilitiesPkg.ERR_PERM_NAME_NOT_FOUND, inputPermsArray[i]);
			}			
		} else {
			String permID = CommonUtilities.trim(inputPermsArray[i], "%");
			IPermission permission = authService.getPermission(permID);
			if (permission != null)
				permsToReturn.add(permission);
			else errorOutputs.addError(CLIUtilitiesPkg.ERR_PERM_ID_NOT_FOUND, permID);
		}
	}
	return permsToReturn;
}

	private static final String CLASS_NAME = UserCommands.class.getName();
	private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);
    private ResourceBundleLoader userbundleResources;
	public int changeUserOrGroup(String userName, String operation, String values, boolean isUserGroup, final Locale locale, final PrintWriter client_stderr, final CLIUtilitiesPkg errorOutputs, boolean verboseFlag, PrintWriter client_stdout) throws ResourceCollectionException, IOException {
		String methodName = "changeUserOrGroup";
		LOGGER.entering(CLASS_NAME, methodName);
		IAuthorizationService authService = CommonUtilities.getAuthService();
		
		// User services, needed to reset the failed login count
		BundleContext bc = Activator.getBundleContext();
    	ServiceReference sr = bc.getServiceReference(IUserServices.class.getName());
    	if (sr == null) {
    		client_stderr.write("Service reference is null. \n");
    		return 1;	
    	}
    	IUserServices iuserservice = (IUserServices) bc.getService(sr);
		
		String[] userNameArray = CommonUtilities.parseDelimitedList(userName);	
		IUser[] users = authService.getAllUsersAndGroups(true);
		// Drop the entries of the other kind (users when changing groups, groups when changing users)
		for (int i=0; i<users.length; i++) {
			if (isUserGroup) {
				if (users[i].getElementType().equals("com.ibm.usmi.services.security.IUser")) 
					users[i] = null;
			}
			else {
				if (users[i].getElementType().equals("com.ibm.usmi.services.security.IUserGroup"))
				users[i] = null;
			}
		}
		
		if(userNameArray.length > 1) {
			client_stderr.write(userbundleResources.getTString("usage.err.MultiPleUserpassed") );
			return 1;
		}
		List<IUser> userList = getUsers(users, userNameArray, isUserGroup, locale, errorOutputs);
			if (userList.isEmpty())
				return 125;
		if (userList.size() > 1){
		    client_stderr.write(userbundleResources.getTString("usage.err.MultiPleUserpassed"));
			return 125;		    
		}
		IUser user = userList.get(0);
		if(user == null) {
			return 125;
		}
		boolean chuserSuccess = false;
		if("extend".equals(operation) || "remove".equals(operation)) {
			IRole[] roles = null;
				String[] inputArray = CommonUtilities.parseDelimitedList(values);
				if(inputArray != null) {
					if ("extend".equals(operation)) {
						for (int i = 0; i < inputArray.length; i++) {
						String[] vals = inputArray[i].split(":");
						String [] tempRoleArray = new String[(vals[0].split(";")).length];
						tempRoleArray = vals[0].split(";");
						List<IRole> roleList = getRoles(tempRoleArray, locale, errorOutputs);
						if (roleList.isEmpty())
							return 52;
						roles = new IRole[roleList.size()];
						roles = roleList.toArray(roles);
						
						if(vals.length == 1) {
								for (int k = 0; k < roles.length; k++) {
									chuserSuccess = user.addRole(roles[k], true, null);
									if(null != client_stdout && verboseFlag && chuserSuccess) {
										client_stdout.write ( userbundleResources.getTString("msg.verbose.chuserOrchusergpAddRole", new String[] {roles[k].getName()}));
									}
								}
						} else if(vals.length == 2) {
							String[] tempGroupArray = new String[(vals[1].split(";")).length];
							tempGroupArray = vals[1].split(";");
							long[] groupIds = new long[tempGroupArray.length];
							for (int j = 0; j < tempGroupArray.length ; j++){
								if (tempGroupArray[j].startsWith("0x")){
									String strHexVal = tempGroupArray[j].substring(2);
									BigInteger big = new BigInteger(strHexVal, 16);	
									groupIds[j]=big.longValue();
								} else 
								groupIds[j]= getGroupIDByName(tempGroupArray[j], locale);
								if (!isGroupIDValid(groupIds[j])){
									chuserSuccess = false;
									errorOutputs.addError(CLIUtilitiesPkg.ERR_GRP_NOT_FOUND,tempGroupArray[j]);
										return 21;
								}
									
							}
								for(int k = 0; k < roles.length; k++) {
									chuserSuccess = user.addRole(roles[k], false, groupIds);
									if(null != client_stdout && verboseFlag && chuserSuccess) {
										client_stdout.write ( userbundleResources.getTString("msg.verbose.chuserOrchusergpAddRole", new String[] {roles[k].getName()}));
									}
								}
						} 
						
					}
				} else if ("remove".equals(operation)) {
						List<IRole> roleList = getRoles(inputArray, locale, errorOutputs);
						if (roleList.isEmpty())
							return 52;
						roles = new IRole[roleList.size()];
						roles = roleList.toArray(roles);

						for (int i = 0; i < roles.length; i++) {
							if(roles[i]!= null){
								chuserSuccess = user.removeRole(roles[i]);
								if(null != client_stdout && verboseFlag && chuserSuccess) {
		    						client_stdout.write (  userbundleResources.getTString("msg.verbose.RMROLESuccess", new String[] {roles[i].getName()}));
		    					}
								if (!chuserSuccess) {
									client_stderr.write(userbundleResources.getTString("exec.err.RoleNotAssigned", new String[] { roles[i].getName() }));
								}
							}
						}
					}
						
				}
	           	
		}
		else if ("attribute".equals(operation)) {
			String[] attrValuePairsArray = CommonUtilities.parseDelimitedList(values);
			for (int i = 0; i < attrValuePairsArray.length; i++){
				String keyValue = attrValuePairsArray[i];
				StringTokenizer strtok = new StringTokenizer(keyValue,"=");
				if (strtok.countTokens() != 2){
					client_stderr.write( userbundleResources.getTString("usage.err.AttrDefInvalid", new String[]{keyValue}));
					errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED, null);
					
				} else {
					String key = strtok.nextToken();
					String value = strtok.nextToken();
					List<String> validAttributes = new  ArrayList<String>();
					validAttributes =  user.getPropertyIDList();
					boolean isValid = validAttributes.contains(key); 
	
					
					if(!isValid){
						errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_NOTVALID, key);
					}
					else{
						Property currentProperty = user.getProperty(key, locale);
						if((currentProperty.getValue() != null) && value.equals(currentProperty.getValue())) {
		                    client_stderr.write( userbundleResources.getTString("exec.warn.AttributeAlreadySet", new String[]{key, value}));
		                } else {
		                	int type = currentProperty.getType();
		                    Property property = null;
		                    // 15 is the boolean property type
		                    if(type == 15) {
		                        property = new Property(key, Boolean.valueOf(value));
		                    } else {
		                        property = new Property(key, value);
		                    }
		                    boolean propSet = false;	
		                    // Only a property whose read-only state is 2 (writable) is set
		        			if(currentProperty.isReadOnly() == 2)  {
		        				propSet = user.setProperty(property);
		        					}
						
							if(!propSet) {
								errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_NOTWRITABLE, key);
							}
							else {			
								chuserSuccess = true;
								if(null != client_stdout && verboseFlag && chuserSuccess) {
									client_stdout.write(userbundleResources.getTString("msg.verbose.chuserOrchusergpAttrChange", new String[]{property.getName()}));
		                    	}
		                   }
		                }
					}
				}
			}
		}
		else if("modify".equals(operation)){
			String[] inputArray = CommonUtilities.parseDelimitedList(values);
			if(inputArray.length > 1){
				client_stderr.write(userbundleResources.getTString("usage.err.MulModOpt"));
				return 125;
			}
			
			if(inputArray.length == 0){
				client_stderr.write(userbundleResources.getTString("usage.err.NoModOpt"));
				return 125;
			}
			Property property = null;
			String keyValue = inputArray[0];
			if(keyValue.equalsIgnoreCase("lock") || keyValue.equalsIgnoreCase("unlock") || keyValue.equalsIgnoreCase("reset")){
				if(keyValue.equalsIgnoreCase("lock")){		
					property = new Property("IsLocked", Boolean.valueOf(true));		
					user.setProperty(property);
					client_stdout.write(userbundleResources.getTString("msg.chuser.Lock",new String[]{user.getName()}));
				}else if(keyValue.equalsIgnoreCase("unlock")){	
					property = new Property("IsLocked", Boolean.valueOf(false));		
					user.setProperty(property);
					client_stdout.write(userbundleResources.getTString("msg.chuser.Unlock",new String[]{user.getName()}));
				}else if(keyValue.equalsIgnoreCase("reset")){				
					iuserservice.resetFailedCount(user.getName());
					client_stdout.write(userbundleResources.getTString("msg.chuser.Reset",new String[]{user.getName()}));
				}
			}else{
				client_stderr.write(userbundleResources.getTString("usage.err.InvalModOpt"));
				return 1;
			}
		
		}
	
		return 0;
	}
	
	private boolean isGroupIDValid(long oid) {
		IGroupService groupService = CommonUtilities.getGroupService();
		List<IGroup> groups = groupService.getAll();
			
		for (int i=0; i<groups.size();i++) {
			if(oid == groups.get(i).getObjectID())
				return true;
		}
	  return false;		
	}
	
		
}
