/*
 * Reads and writes Unix user account data on the local server's managed endpoint through a CIM
 * client. getCIMClient looks up the endpoint from the local system service and returns a client
 * only when the endpoint's OS type display text names Linux or Appliance. That client is then
 * passed to getDataMap, getUsersBlock or setDataMap, each of which builds a fresh
 * SystemAccountServiceUnix and delegates to it. extractUserMaps flattens the nested map returned
 * by getUsersBlock into a list of per-user maps, and getOSType maps the endpoint's numeric OS type
 * to a short name. No state is shared between calls apart from the static logger.
 */
package com.ibm.director.security.usermgmt.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.cim.impl.SystemAccountServiceUnix;
import com.ibm.director.security.cim.services.ServerPluginException;
import com.ibm.director.security.cim.utils.CIMClientAdapter;
import com.ibm.director.security.cim.utils.CIMUtil;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.client.cim.IUsmiCimClient;
import com.ibm.usmi.properties.OSTypeProperty;
import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wbem.WBEMException;

/**
 * This class represents a common utlity class which provides collection
 * of APIs to interact with CIM and USMI.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2010, 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class CommonUtils 
{
	//////////////////////////////////////////////////////////////////////////////
	//                            Constants
	/////////////////////////////////////////////////////////////////////////////
	private static final String CLASS = CommonUtils.class.getName();
	/**
	 * The logger is named after the package rather than the class, so its level is controlled per
	 * package.
	 */
	private static final String LOGGER_NAME = CommonUtils.class.getPackage().getName();
	private static final Logger logger = Logger.getLogger(LOGGER_NAME);
	
	////////////////////////////////////
	//            methods
	////////////////////////////////////
	/**
	 * Retrieve the users data map from the MEP.
	 * 
	 * @param cimClient Handle to CIM client
	 * @return Data map retrieved from the MEP
	 * @throws UserManagementServiceException
	 */
	public static Map getDataMap(IUsmiCimClient cimClient) 
	throws UserManagementServiceException
	{
		final String METHOD = "getDataMap";
		if (logger.isLoggable(Level.FINER)) 
			logger.entering(CLASS, METHOD , cimClient);
		
		Map dataMap = new HashMap();
		
		if (cimClient != null) {
			//Get the data from the mep
			SystemAccountServiceUnix  linux = null;
			try {
				// A new SystemAccountServiceUnix is built on every call with false as its only
				// argument; getUsersBlock and setDataMap construct it the same way.
				linux = new SystemAccountServiceUnix(false);
				dataMap = linux.getDeviceData(cimClient);
	        } catch(ServerPluginException e) {
	            logger.logp(Level.SEVERE, CLASS, METHOD, e.getLocalizedMessage(), e);
	            // The delegate's ServerPluginException is logged and rethrown wrapped, so callers
	            // only need to handle UserManagementServiceException.
	            throw new UserManagementServiceException("ServerPluginException", e);
	        }
		
			// An empty result is only logged as a warning and is still returned, so callers must
			// read an empty map as no data rather than expect an exception.
			if(dataMap.isEmpty()) 
				logger.logp(Level.WARNING, CLASS, METHOD, "No data retrieved from MEP");
			
			if (logger.isLoggable(Level.FINER)) 
				logger.exiting(CLASS, METHOD);
			
			return dataMap;
		} else {
			logger.logp(Level.SEVERE, CLASS, METHOD, "CIM Client is null");		
			// A null client is rejected with an exception that carries an empty message and no
			// cause.
			throw new UserManagementServiceException("");		
		}
	}//getDataMap
	
	/**
	 * Get block of users
	 * 
	 * @param cimClient Handle to CIM client
	 * @return Map with the users block
	 * @throws UserManagementServiceException
	 */
	public static Map getUsersBlock(IUsmiCimClient cimClient) 
	throws UserManagementServiceException
	{
		final String METHOD = "getUsersBlock";
		if (logger.isLoggable(Level.FINER)) 
			logger.entering(CLASS, METHOD , cimClient);
		
		Map dataMap = new HashMap();
		
		if (cimClient != null) {
			// Get the data from the mep
			SystemAccountServiceUnix  linux = null;
			try {
				linux = new SystemAccountServiceUnix(false);
				Vector VEC_LINUX_USR_PROP = CIMUtil.getLinuxUsrProp();
				
				/* dataMap structure will be like this :-
				 *  		 
			 		 * Top-level Structure

		 			<Map>
			        	<Map  key="users">
				         	<Vector key="user">
					  			<Map>
							       	prop1	val1
									prop2	val2
									..	..
 									propN	valN
								</Map>
								.
								.
								.
					</Vector>
					
					</Map>
					</Map>
					 */
				dataMap = linux.getUsersBlockMap(cimClient, VEC_LINUX_USR_PROP);
				

	        } catch( WBEMException e) {
	            logger.logp(Level.SEVERE, CLASS, METHOD, e.getLocalizedMessage(), e);
	            // Only WBEMException is caught on this path, yet it is wrapped under the same
	            // "ServerPluginException" message used by getDataMap.
	            throw new UserManagementServiceException("ServerPluginException", e);
	        }
		
			if(dataMap.isEmpty()) 
				logger.logp(Level.WARNING, CLASS, METHOD, "No data retrieved from MEP");
			
			if (logger.isLoggable(Level.FINER)) 
				logger.exiting(CLASS, METHOD);
			
			return dataMap;
		} else {
			logger.logp(Level.SEVERE, CLASS, METHOD, "CIM Client is null");		
			throw new UserManagementServiceException("");		
		}
	}//getUsersBlock
	
	
	/**
	 * Save the users data map to the MEP.
	 * @param cimClient Handle to CIM client
	 * @param newDataMap Data to save
	 * @throws UserManagementServiceException
	 */
	public static void setDataMap(IUsmiCimClient cimClient, Map newDataMap) throws UserManagementServiceException
	{
		final String METHOD = "setDataMap";
		if (logger.isLoggable(Level.FINER)) 
			logger.entering(CLASS, METHOD);
		
		if (cimClient != null) {
			SystemAccountServiceUnix  linux = null;
			try {
				linux = new SystemAccountServiceUnix(false);
				// The argument order here is data first, then client, the reverse of the read
				// methods; newDataMap is passed through without any check.
				linux.setDeviceData(newDataMap, cimClient);
			} catch(ServerPluginException e) {
				logger.logp(Level.SEVERE, CLASS, "setDataMap", e.getLocalizedMessage(), e);
				throw new UserManagementServiceException("ServerPluginException", e);
			}
			if (logger.isLoggable(Level.FINER)) 
				logger.exiting(CLASS, "setDataMap");
		} else {
			logger.logp(Level.SEVERE, CLASS, METHOD, "CIM Client is null");
			// Unlike getDataMap and getUsersBlock, a null client here raises an exception with a
			// non-empty message.
			throw new UserManagementServiceException("CIM Client Exception");
		}
	
	}//setDataMap
	

	/**
	 * Create an USMI CIM Client handle to communicate with CIM
	 * @return Handle to CIM Client
	 * @throws UserManagementServiceException
	 */
	public static IUsmiCimClient getCIMClient() throws UserManagementServiceException
	{
		final String METHOD = "getCIMClient";
		if (logger.isLoggable(Level.FINER)) 
			logger.entering(CLASS, METHOD);
		
		IUsmiCimClient cimClient = null;
		String osType = null;
		Property prop = null;
		
		//get MEP from SystemService 
		IManageableElement mep = Activator.getLocalSystemService().getEndpoint();
		
		if(mep != null) {
			
			if (logger.isLoggable(Level.FINE)) 
				logger.logp(Level.FINE, CLASS, METHOD, "MEP ! = NULL" + mep.getResourceType());			
			// The OS type is taken from the property's display value, so the test below matches
			// text, whereas getOSType parses the raw numeric value of the same property.
			prop = mep.getProperty("OSType", Locale.getDefault());
			
			if(prop != null) {
				if (logger.isLoggable(Level.FINE)) 
					logger.logp(Level.FINE, CLASS, METHOD, "prop ! = NULL");			
				osType = prop.getDisplayValue();
				if (logger.isLoggable(Level.FINE)) 
					logger.logp(Level.FINE, CLASS, METHOD, "osType = " + osType);			
				
				// This is a substring match, so any display text containing "Linux" or "Appliance"
				// qualifies. Any other OS, a null display value or a missing property leaves
				// cimClient null and ends in the exception below.
				if (osType != null && (osType.contains("Linux") || osType.contains("Appliance"))) {
					if (logger.isLoggable(Level.FINE)) 
						logger.logp(Level.FINE, CLASS, METHOD, "Calling getUsmiCimClientHandle");			
					cimClient = CIMClientAdapter.getUsmiCimClientHandle(mep);  //get CIM client	
				}
				
			} else if (logger.isLoggable(Level.FINE)) 
				logger.logp(Level.FINE, CLASS, METHOD, "prop == NULL");
			
			// Every path that failed to obtain a client meets here and throws, including a
			// non-matching OS or a null handle from CIMClientAdapter, so this method never returns
			// null.
			if (cimClient != null) {
				if (logger.isLoggable(Level.FINER)) 
					logger.exiting(CLASS, METHOD);
				return cimClient;
			} else {
				logger.logp(Level.SEVERE, CLASS, METHOD, "CIM Client is null");		
				throw new UserManagementServiceException("CIM Client Exception");
			}
		} else {
			logger.logp(Level.SEVERE, CLASS, METHOD, "No able to retrieve local server MEP");
			// A missing endpoint gets its own message, which tells it apart from an unsupported
			// OS.
			throw new UserManagementServiceException("local server MEP Exception");
		}	
	}//getCIMClient

	
	/**
	 * Extract all Users section from the Map
	 * 
	 * @param usrMap user Map
	 * @return List of user maps
	 */
	public static List<Map> extractUserMaps(Map usrMap) {
		final String METHOD = "extractUserMaps";
		if (logger.isLoggable(Level.FINER)) 
			logger.entering(CLASS, METHOD);
		// The returned list is never null; a null input or a map without a "users" entry gives an
		// empty list.
		final List<Map> users = new java.util.ArrayList<Map>();

		if(usrMap != null) {
			// This follows the layout described in getUsersBlock: the "users" map holds a Vector
			// under "user" whose elements are per-user maps. The casts require exactly HashMap and
			// Vector, otherwise a ClassCastException is thrown.
			HashMap usrsMap = (HashMap) usrMap.get("users");
			if(usrsMap != null) {
				java.util.Vector usrVec = (java.util.Vector)usrsMap.get("user");
				Enumeration elements = usrVec.elements();
				while(elements.hasMoreElements()) {
					HashMap usrMap1 = (HashMap)elements.nextElement();
					// Null vector entries are skipped, so the list can be shorter than the vector;
					// for example, three entries with one null give a list of two.
					if(usrMap1 == null)
						continue;
					users.add(usrMap1);
				}
				
			}
		}
			
		if (logger.isLoggable(Level.FINER)) 
			logger.exiting(CLASS, METHOD, "Size of NewUSMSUser Maps list = " + users.size());
		
		return users;
		
	}//extractUserMaps
	
	/**
	 * Get OS type
	 * 
	 * @return OS Type or null
	 */
	public static String getOSType() {
		final String METHOD = "getOSType";
		if (logger.isLoggable(Level.FINER)) 
			logger.entering(CLASS, METHOD);
		
		Property prop = null;
		String type = null;
		
		// Unlike getCIMClient, this method tolerates a missing system service, endpoint, property
		// or value and returns null instead of throwing.
		if (Activator.getLocalSystemService() != null) {
			IManageableElement mep = Activator.getLocalSystemService().getEndpoint();
			if(mep != null) {
				if (logger.isLoggable(Level.FINE)) 
					logger.logp(Level.FINE, CLASS, METHOD, "MEP ! = NULL" + mep.getResourceType());
				
				prop = mep.getProperty("OSType", Locale.getDefault());
				if(prop != null) {
					if (logger.isLoggable(Level.FINE)) 
						logger.logp(Level.FINE, CLASS, METHOD, "prop ! = NULL");
					
					// The raw value is cast to String and parsed as an integer; for example, "36"
					// parses to 36 and becomes "Linux" below.
					String osTypeString = (String)prop.getValue();
					if(osTypeString != null) {
						int typeOs = -1;
						try {
							typeOs = Integer.valueOf(osTypeString);
						}catch (NumberFormatException nFe) {
							logger.logp(Level.SEVERE, CLASS, METHOD, "MEP getOSType value is corrupted" + nFe.getLocalizedMessage(), nFe); // MEP property is corrupt
							// An unparseable value returns null at once, skipping the exit trace.
							return null;
						}
						
						if (logger.isLoggable(Level.FINE)) 
							logger.logp(Level.FINE, CLASS, METHOD, "typeOS = " + typeOs);
						// Codes are tested in order: 36 gives Linux, then OSTypeProperty.isWindows
						// decides Windows, then 9 gives AIX and 23 gives Appliance. Any other code
						// leaves type null.
						if(typeOs == 36) {
							type = "Linux";
						} else if(OSTypeProperty.isWindows(typeOs)) {
							type = "Windows";
						} else if(typeOs == 9) {
							type = "AIX";
						} else if(typeOs == 23) {
							type = "Appliance";
						}					
					}
				} else if (logger.isLoggable(Level.FINE)) 
					logger.logp(Level.FINE, CLASS, METHOD, "prop == NULL");
				
			} else if (logger.isLoggable(Level.FINE)) 
				logger.logp(Level.FINE, CLASS, METHOD, "mep == NULL");
		}
		
		if (logger.isLoggable(Level.FINER)) 
			logger.exiting(CLASS, METHOD, type);
		
		return type;
	}//getOSType

}//CommonUtils
