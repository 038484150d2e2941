/*
 * Finds the change-password handler contributed to a platform extension point and keeps one
 * instance of it for callers. The constructor runs the extension lookup, which itself stores the
 * created handler in the shared field. It then loads that handler's class by name and runs the
 * lookup again to build a fresh instance through the no-argument constructor. Callers read the
 * result through the getter and may replace it through the setter; null means no usable handler
 * was found.
 */
package com.ibm.director.security.usermgmt.utils;

import com.ibm.isclite.common.util.ChangePasswordHandler;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class DirectorChangePasswordHandler 
{

	//////////////////////////////////////////////////////////////////////////////
	//                            Constants
	/////////////////////////////////////////////////////////////////////////////
		private static final String CLASSNAME 				= "DirectorChangePasswordHandler";
	  private static final Logger logger 				= Logger.getLogger(DirectorChangePasswordHandler.class.getName());
	  /**
	   * Identifier of the extension point scanned by the lookup; a warning is logged when the
	   * registry has no point with this name.
	   */
	  private static final String DCPL_EXT_POINT 		= "com.ibm.director.security.ChangePasswordHandler" ;
	  
	  /**
	   * Handler in use, written by the lookup as well as by the constructor and setter; it stays
	   * null when the lookup finds nothing.
	   */
	  private ChangePasswordHandler changepwd_handler = null;

	  /**
	   * This is the constructor of the class
	   */
	  public DirectorChangePasswordHandler()
	  {
		  // The lookup already stores its result in the field, so returning early here still
		  // leaves any handler it created in place.
		  ChangePasswordHandler registeredHandler = getdirchpwdlistExtension();
		  if (registeredHandler == null)
		  {
			  return;
		  }
		  // Only the class name of the found handler is kept; the instance actually used is
		  // rebuilt from it below.
		  String stringToCompleteClassName = registeredHandler.getClass().getName();
		  
		  if (logger.isLoggable(Level.FINEST)) 
          {
			  logger.finest("DirectorChangePasswordHandler    DirectorChangePasswordHandler 1:  " + stringToCompleteClassName);
          }	  
		  		  
		  
		// Gets class definition
		  // creates instance of class 
		  try 
		  {
			  Class<?> classToLoad = null;
			   // Loads the class by name through this class's loader; a failure goes to the
			   // ClassNotFoundException branch and skips building the new instance.
			   classToLoad = Class.forName(stringToCompleteClassName);
				if (logger.isLoggable(Level.FINEST)) 
		          {
					  logger.finest("DirectorChangePasswordHandler   DirectorChangePasswordHandler 2:  com.ibm.director.security.usermgmt.utils" + stringToCompleteClassName);
		          }	  
				  
				  // Runs the whole extension scan a second time, which overwrites the field, then
				  // replaces that with a new instance from the no-argument constructor; if
				  // instantiation throws, the field keeps the handler from this second scan.
				  changepwd_handler = (ChangePasswordHandler) getdirchpwdlistExtension().getClass().newInstance();
			  		  
		  } 
		  
		  catch (ClassNotFoundException e) 
		  {
			  // Each failure is logged only at FINEST and swallowed, so construction does not fail
			  // for these exceptions and the field keeps whatever the lookup stored.
			  if (logger.isLoggable(Level.FINEST)) 
				  logger.finest("DirectorChangePasswordHandler   DirectorChangePasswordHandler 3 ClassNotFoundException "  + e.getMessage());
		  }
		  catch (IllegalAccessException e) 
		  {
			  if (logger.isLoggable(Level.FINEST)) 
				  logger.finest("DirectorChangePasswordHandler   DirectorChangePasswordHandler 3 IllegalAccessException"  + e.getMessage());
		  }
		  catch (InstantiationException e) 
		  {
			  if (logger.isLoggable(Level.FINEST)) 
				  logger.finest("DirectorChangePasswordHandler   DirectorChangePasswordHandler 3 InstantiationException"  + e.getMessage());
		  }
				  
	  
	  }

	 /**
	   * This is the method to get ChangePasswordHandler
	   * @return ChangePasswordHandler
	   */
	//------------------------------------------------------ 		
	  public ChangePasswordHandler getchangepwd_handler() 
	  { 
		  // Logs the handler class only when one is set; the returned value may be null.
		  if (logger.isLoggable(Level.FINEST) && changepwd_handler != null) 
          {
			  logger.finest("DirectorChangePasswordHandler   " + changepwd_handler.getClass().getName() );
          }	  

		  return changepwd_handler;  
	  }
	  
	 /**
	   * This is the method to set ChangePasswordHandler
	   * @param listner the ChangePasswordHandler to use
	   */
	//------------------------------------------------------
	  public void setchangepwd_handler(ChangePasswordHandler listner)
	  { 
		  	// Replaces the handler outright; null is accepted and makes the getter return null.
		  	changepwd_handler= listner;  
	  } 
	  
	 /**
	  * Instantiates the change password handler registered
	  * to the change password handler extension point
	  *  
	  * @return ChangePasswordHandler or null
	  */	  
	  //------------------------------------------------------ 
	  	  private ChangePasswordHandler	getdirchpwdlistExtension()
		  {
		final String METHOD_NAME = "getdirchpwdlistExtension";

		String extPointName = DCPL_EXT_POINT;
		
		if (logger.isLoggable(Level.FINEST)) 
          {
          logger.entering(CLASSNAME, "getdirchpwdlistExtension");	  
		  logger.finest("Extention point Name 2 "+ extPointName);	  
          }
		
		ChangePasswordHandler service = null;
		// The walk below visits each configuration element of each extension of the point, in the
		// order the registry returns them.
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		
		IExtensionPoint extPoint = reg.getExtensionPoint(extPointName);
		if(extPoint == null)
		{
			logger.finest("Extension point is NULL 3 ");	  
		}
		if (extPoint != null)
		{
			IExtension[] ext = extPoint.getExtensions();
			if (logger.isLoggable(Level.FINEST)) 
	        {
				logger.logp(Level.FINEST, CLASSNAME, "getdirchpwdlistExtension", "Number of Registry extensions for 'com.ibm.director.security.ChangePasswordHandler' is "+ ext.length);	  
				logger.finest("getdirchpwdlistExtension:   Number of Registry extensions for '  com.ibm.director.security.ChangePasswordHandler' is   " + ext.length);	  
	        }
			for ( int i = 0; i < ext.length; i ++ )
			{
				IConfigurationElement[] ice = ext[i].getConfigurationElements();
				for ( int j = 0; j < ice.length; j++ )
				{
					String point = null;
					String [] atts = ice[j].getAttributeNames();
					logger.finest("DirectorChangePasswordHandler   getdirchpwdlistExtension No of attributes" +atts.length);
					if (logger.isLoggable(Level.FINEST)) 
			        {
			        for ( int k = 0 ; k < atts.length; k ++ )  
			        	logger.finest("DirectorChangePasswordHandler   getdirchpwdlistExtension"+ atts[k]+ "  " +ice[j].getAttribute(atts[k]));
			        }
					
				   // The point attribute is only logged; the choice below depends on the active
				   // attribute and the extension count.
				   point = ice[j].getAttribute("point");
				   if (logger.isLoggable(Level.FINEST)) 
			        logger.finest("DirectorChangePasswordHandler   getdirchpwdlistExtension  "+ point);
				   String active ;
				   active = ice[j].getAttribute("active");
				   if (logger.isLoggable(Level.FINEST)) 
					        logger.finest("DirectorChangePasswordHandler   getdirchpwdlistExtension  "+ active );
				   // An element is chosen when its active attribute contains the text true, or
				   // when the point has exactly one extension, in which case the first of its
				   // elements that creates without error is used. For example, two extensions with
				   // no active attributes choose nothing and null is returned. A CoreException
				   // while creating pwdhandlerclass moves on to the next element.
				   try {
					   // Use the active handler, or the only one registered
					   if((active != null && active.contains("true")) || ext.length == 1)
					   {	
							   service=(ChangePasswordHandler) ice[j].createExecutableExtension("pwdhandlerclass");
							   if (logger.isLoggable(Level.FINEST)) 
							        logger.finest("DirectorChangePasswordHandler   getdirchpwdlistExtension  Returning Extension: "+ service.getClass().getName());
							   
							   // Storing here means every call of this method also changes the
							   // handler the getter returns.
							   changepwd_handler = service;
							   return service;
					   }
					 } catch (CoreException ce) 
					 {
						if (logger.isLoggable(Level.FINEST)) 
					        logger.finest("DirectorChangePasswordHandler   getdirchpwdlistExtension  "+ ce.getMessage());
					 }	
					 
					
				}
			}
			
		} else 
		{
			// Reached only when the point is missing, so that case is logged both at FINEST above
			// and as a warning here.
			logger.logp(java.util.logging.Level.WARNING,CLASSNAME, "getdirchpwdlistExtension", 
								"The extension point was not found " + extPointName);
		} 
		// Null when no element qualified or every qualifying one failed to create, since service
		// is only assigned just before the early return.
		return service;
			} 
	   
}
