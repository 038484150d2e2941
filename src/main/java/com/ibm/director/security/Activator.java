/*
 * Sets up this security bundle when the OSGi framework starts it. start points the wim.home
 * properties at the security data directory and opens a ServiceTracker for each of fourteen
 * service types, all using this object as their customizer. addingService stores each arriving
 * service in a static field picked by instanceof, and the static getters hand these to the rest of
 * the bundle. When the audit service arrives, a background task adds a registry listener and
 * registers four services of this bundle. Three of those four are types tracked here, so they
 * return through addingService and fill their own static fields.
 */
package com.ibm.director.security;

import com.ibm.director.security.cert.impl.USMiKeyCertMgmtServiceFactory;
import com.ibm.director.security.config.services.ICertMgmtPolicyService;
import com.ibm.director.security.config.services.IPasswordGenService;
import com.ibm.director.security.config.services.IPasswordPolicyService;
import com.ibm.director.security.usermgmt.services.UserManagementRegistryListener;
import com.ibm.director.security.usermgmt.services.utils.UserManagementMetaDataConfig;
import com.ibm.lwi.security.interfaces.IAuthenticationService;
import com.ibm.lwi.security.interfaces.IUserServices;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.ManagedThreadPoolExecutor;
import com.ibm.usmi.client.cim.IUsmiCimClientFactory;
import com.ibm.usmi.services.auditing.IAuditService;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.security.IAuthorizationService;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * The Activator service to get handles on and services
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2010, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class Activator extends Plugin implements ServiceTrackerCustomizer 
{

	/**
	 * Identifier of this plug-in as a public constant.
	 */
	public final static String PLUGIN_ID="com.ibm.director.security";
    
	//The shared instance.
	private static Activator plugin;
    /**
     * Static so that addingService and the static getters can reach the framework context set in
     * start; it stays null until start has run.
     */
    private static  BundleContext bundleContext;
	/**
	 * Executor used for one job: the registration work started when the audit service is added.
	 */
	private ManagedThreadPoolExecutor mtpe;


	/**
	 * Each tracker below is opened in start for one service interface, with this Activator as its
	 * customizer.
	 */
	private ServiceTracker authServiceTracker;

	private ServiceTracker userServiceTracker;
	
	private ServiceTracker lwiAuthServiceTracker;
	
	private ServiceTracker lwiAuthorizationServiceTracker;

	private ServiceTracker auditServiceTracker;
	
	private ServiceTracker cimClientFactoryServiceTracker;
	
	private ServiceTracker resourceCachingServiceTracker;
	
	private ServiceTracker manageableElementServiceTracker;
	
	private ServiceTracker localSystemServiceTracker;
    
	private ServiceTracker eventRouterServiceTracker;
	
	private ServiceTracker certpolServiceTracker;
	
	private ServiceTracker passpolServiceTracker;
	
	private ServiceTracker passgenServiceTracker;
	
	private ServiceTracker certServiceTracker;
    
	/**
	 * Never assigned in this class; registerServices does not keep the registrations it gets back.
	 */
	private ServiceRegistration usmgmtSrvReg;
	
    /**
     * Holds the registry listener once registerExtensionRegistryListeners has added it to the
     * extension registry.
     */
    private static UserManagementRegistryListener usermgmtExtListner;

	/**
	 * Static service handles filled by addingService and set back to null by removedService;
	 * callers of the getters must expect null before a service arrives or after it goes away.
	 */
	private static IAuditService auditService; 
    private static IUserServices           userService;
    private static IAuthorizationService   authService;
    private static IAuthenticationService  lwiAuthService;
    private static com.ibm.lwi.security.interfaces.IAuthorizationService lwiAuthorizationService;
    private static ILocalSystemService     localSystemService;
    private static IEventRouterService     eventRouterService;
    private static USMiKeyCertMgmtServiceFactory keycertMgmtServiceFactory;
    private static IUsmiCimClientFactory   cimClientFactoryService;
    private static ResourceCachingService  resourceCachingService;
    private static IManageableElementService manageableElementService;
    private static ICertMgmtPolicyService certpolSrv;
    private static IPasswordPolicyService passpolSrv;
    private static IPasswordGenService passgenSrv;
    
    /**
     * Logger named after this package; the FINE and FINEST messages below are built only when that
     * level is enabled.
     */
    final static Logger logger =
        Logger.getLogger(Activator.class.getPackage().getName());

	/**
	 * The constructor.
	 */
	public Activator() {
		// Besides setting the shared instance, the constructor creates the executor that
		// addingService uses later.
		super();

		plugin = this;
		mtpe = new ManagedThreadPoolExecutor(1, 0, TimeUnit.MILLISECONDS);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// Built from the twg.directory.root system property plus data and security; if that
		// property is unset, the concatenation yields a path starting with the text "null".
		final String WIMCONFIG_FILE_LOC = System.getProperty("twg.directory.root") + File.separator
				+ "data" + File.separator +"security";

		super.start(context);
        // Must be set before any tracker is opened, because open calls addingService right away
        // for services already registered, and addingService reads this field.
        bundleContext = context;
		// The same directory is used both as wim.home and as wim.schema.home.
		System.setProperty("wim.home", WIMCONFIG_FILE_LOC);
		System.setProperty("wim.schema.home", WIMCONFIG_FILE_LOC);

		// Gets the metadata config instance first and then sets its file name to MetaData.xml; the
		// file name is set before any tracker opens.
		UserManagementMetaDataConfig.getInstance();
		UserManagementMetaDataConfig.setConfigFileName("MetaData.xml");
		
		// Get the services
		userServiceTracker = createAndOpenTracker(context, IUserServices.class.getName(), this);
		// Every tracker uses this object as customizer, so all arrivals go through the single
		// instanceof chain in addingService.
		authServiceTracker = createAndOpenTracker(context, IAuthorizationService.class.getName(), this);
		lwiAuthServiceTracker = createAndOpenTracker(context, IAuthenticationService.class.getName(), this);
		lwiAuthorizationServiceTracker = createAndOpenTracker(context, com.ibm.lwi.security.interfaces.IAuthorizationService.class.getName(), this);
		auditServiceTracker = createAndOpenTracker(context, IAuditService.class.getName(), this);
		cimClientFactoryServiceTracker = createAndOpenTracker(context, IUsmiCimClientFactory.class.getName(), this);
		resourceCachingServiceTracker = createAndOpenTracker(context, ResourceCachingService.class.getName(), this);
		manageableElementServiceTracker = createAndOpenTracker(context, IManageableElementService.class.getName(), this);
		localSystemServiceTracker = createAndOpenTracker(context, ILocalSystemService.class.getName(), this);
		eventRouterServiceTracker = createAndOpenTracker(context, IEventRouterService.class.getName(), this);
		certpolServiceTracker = createAndOpenTracker(context, ICertMgmtPolicyService.class.getName(), this);
		passpolServiceTracker = createAndOpenTracker(context, IPasswordPolicyService.class.getName(), this);
		passgenServiceTracker = createAndOpenTracker(context, IPasswordGenService.class.getName(), this);
		// The last four trackers cover types that registerServices itself publishes, so this
		// bundle also receives its own services through them.
		certServiceTracker = createAndOpenTracker(context, USMiKeyCertMgmtServiceFactory.class.getName(), this);
 		

		// Sets the shared instance again, so getDefault works after a restart that follows stop.
		plugin = this;
		
	}
	/**
	 * Builds a tracker for one service name and opens it at once; open can call back into the
	 * customizer before it returns.
	 */
	private static ServiceTracker createAndOpenTracker(	BundleContext context, 
		String serviceName, ServiceTrackerCustomizer customizer)
	{
		ServiceTracker serviceTracker = new ServiceTracker(context, serviceName, customizer);
		serviceTracker.open();
		return serviceTracker;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Only the shared instance is cleared; the static service fields and bundleContext keep
		// whatever they last held.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public Object addingService(ServiceReference servRef) {

		// Gets the service object through the static context; removedService calls ungetService
		// for each reference that reaches it.
		Object service = bundleContext.getService(servRef);
		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,"Adding service: " + service.getClass().getName());

		// The first matching instanceof wins, so an object that implements several of these
		// interfaces is stored only in the first matching field.
		if ( service instanceof IAuthorizationService ) {
		    authService = (IAuthorizationService) service;
				return authService;
		}else if ( service instanceof IAuthenticationService) {
				lwiAuthService = (IAuthenticationService) service;
				return lwiAuthService;
		}else if(service instanceof com.ibm.lwi.security.interfaces.IAuthorizationService){
			    lwiAuthorizationService = (com.ibm.lwi.security.interfaces.IAuthorizationService) service;
			    return lwiAuthorizationService;
		}else if ( service instanceof IUserServices ) {
		    	userService = (IUserServices) service;
			    return userService;
		}else if ( service instanceof IAuditService ) {
				auditService = (IAuditService) service;
				// Runs listener and service registration on the executor instead of inside the
				// tracker callback, because registerServices publishes types tracked here and so
				// calls back into addingService.
				mtpe.execute(new Runnable() {
					public void run() {
						registerExtensionRegistryListeners();
						registerServices();
						if(logger.isLoggable(Level.FINE))
							logger.fine("Director SECURITY Service is initialized");
					}//run()
				});
				// Shutdown follows straight after the single submission; the executor is not used
				// again anywhere in this class.
				mtpe.shutdown();
				return auditService;
		}else if ( service instanceof IUsmiCimClientFactory ) {
				cimClientFactoryService = (IUsmiCimClientFactory) service;
				return cimClientFactoryService;
		}else if(service instanceof ResourceCachingService) {
				resourceCachingService = (ResourceCachingService) service;
				return resourceCachingService;
		}else if(service instanceof IManageableElementService) {
				manageableElementService = (IManageableElementService) service;
				return manageableElementService;
		}else if(service instanceof IEventRouterService) {
				eventRouterService = (IEventRouterService) service;
				return eventRouterService;
		}else if(service instanceof ILocalSystemService) {
				localSystemService = (ILocalSystemService) service;
				return localSystemService;
		}else if(service instanceof ICertMgmtPolicyService) {
				certpolSrv = (ICertMgmtPolicyService) service;
				return certpolSrv;
		}else if(service instanceof IPasswordPolicyService) {
				passpolSrv = (IPasswordPolicyService) service;
				return passpolSrv;
		}else if(service instanceof IPasswordGenService) {
				passgenSrv = (IPasswordGenService) service;
				return passgenSrv;
		}else if(service instanceof USMiKeyCertMgmtServiceFactory) {
				keycertMgmtServiceFactory = (USMiKeyCertMgmtServiceFactory) service;
				return keycertMgmtServiceFactory;
		}
		// Returning null tells ServiceTracker not to track this reference, so a service of any
		// other type gets no removedService call.
		return null;
	}

	public void removedService(ServiceReference servRef, Object service) {
		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,"Removing service: " + service.getClass().getName());
		
		// Clears the field that matches the type; this chain checks IUserServices last, while
		// addingService checks it fourth.
		if( service instanceof IAuthorizationService ) {
		    authService = null;
		} else if( service instanceof IAuthenticationService) {
			lwiAuthService = null;
		} else if(service instanceof com.ibm.lwi.security.interfaces.IAuthorizationService){
			lwiAuthorizationService = null;
		} else if ( service instanceof IAuditService ) {
		    auditService = null;
		}else if ( service instanceof IUsmiCimClientFactory ) {
		    cimClientFactoryService = null;
		}else if(service instanceof ResourceCachingService) {
		    resourceCachingService = null;
		}else if(service instanceof IManageableElementService) {
		    manageableElementService = null;
		}else if(service instanceof ILocalSystemService) {
		    localSystemService = null;
		}else if(service instanceof IEventRouterService) {
		    eventRouterService = null;
		}else if(service instanceof ICertMgmtPolicyService) {
		    certpolSrv = null;
		}else if(service instanceof IPasswordPolicyService) {
		    passpolSrv = null;
		}else if(service instanceof IPasswordGenService) {
		    passgenSrv = null;
		}else if(service instanceof USMiKeyCertMgmtServiceFactory) {
		    keycertMgmtServiceFactory = null;
		}else if( service instanceof IUserServices ){
		    userService = null;
        }
        // Releases the service obtained with getService in addingService.
        bundleContext.ungetService(servRef);
	}


	private void registerServices() {
		// Both password services are registered as getInstance objects and the certificate
		// services as new objects, all with no properties; once registered, the trackers opened in
		// start pass them to addingService.
		bundleContext.registerService(IPasswordPolicyService.class.getName(), com.ibm.director.security.config.impl.PasswordPolicyService.getInstance(), null);
		bundleContext.registerService(IPasswordGenService.class.getName(), com.ibm.director.security.config.impl.PasswordGenService.getInstance(), null);
		bundleContext.registerService(ICertMgmtPolicyService.class.getName(), new com.ibm.director.security.config.impl.CertMgmtPolicyService(), null);
		bundleContext.registerService(USMiKeyCertMgmtServiceFactory.class.getName(), new USMiKeyCertMgmtServiceFactory(), null);
	}
	
    /**
     * Changes to a service's properties need no action, because the stored handles point at the
     * service object itself.
     */
    public void modifiedService(ServiceReference servRef, Object obj) {	}
	

	private void registerExtensionRegistryListeners() {
		
		// User Management
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		// Uses the singleton listener and keeps it in a static field so registry change events go
		// to the one user management listener.
		usermgmtExtListner= UserManagementRegistryListener.getInstance();
		reg.addRegistryChangeListener(usermgmtExtListner);
	}


	
	/**
	 * @return the authService
	 */
	public static IAuthorizationService getAuthService() {
		if(logger.isLoggable(Level.FINEST))
			logger.finest(" in getAuthService" + authService);
		// Returns null until an IAuthorizationService has been added, and again after it is
		// removed.
		return authService;
	}

	/**
	 * @return the userService
	 */
	public static IUserServices getIUserServices() {
		if(logger.isLoggable(Level.FINEST))
			logger.finest(" in getAuthService" + authService);
		// Returns the handle set when an IUserServices service arrived; it is null before that.
		return userService;
	}
	
	
	
	
	/**
	 * @return the auditService
	 */
	public static IAuditService getAuditService() {
		// Becomes non-null at the same time as the registration task is started, but that task may
		// not have finished yet.
		return auditService;
	}
	
	/**
	 * @return the keycertMgmtServiceFactory
	 */
	public static USMiKeyCertMgmtServiceFactory getKeyCertMgmtServiceFactory() {
		// Filled only when a USMiKeyCertMgmtServiceFactory is tracked, usually the one
		// registerServices publishes.
		return keycertMgmtServiceFactory;
	}
	
	/**
	 * @return the cimClientFactoryService
	 */
	public static IUsmiCimClientFactory getCimClientFactoryService() {
		return cimClientFactoryService;
	}

	/**
	 * @return the resourceCachingService
	 */
	public static ResourceCachingService getResourceCachingService() {
		return resourceCachingService;
	}


	/**
	 * @return the manageableElementService
	 */
	public static IManageableElementService getManageableElementService() {
		return manageableElementService;
	}

	/**
	 * @return the localSystemService
	 */
	public static ILocalSystemService getLocalSystemService() {
		return localSystemService;
	}
	
	/**
	 * @return the eventRouterService
	 */
	public static IEventRouterService getEventRouterService() {
		return eventRouterService;
	}
	
	public static ICertMgmtPolicyService getCertMgmtPolicyService(){
		// Like the password getters below, this is filled only once registerServices, or another
		// bundle, has registered the service.
		return certpolSrv;
	}
	
	public static BundleContext getBundleContext(){
		// Null until start has run.
		return bundleContext;
	}
	
	public static IPasswordPolicyService getPasswordPolicyService(){
		return passpolSrv;
	}
	
	public static IPasswordGenService getPasswordGenService(){
		return passgenSrv;
	}
	
	public static IAuthenticationService getLWIAuthenticationService(){
		// Returns the authentication service kept by addingService; it is null until one is
		// tracked.
		return lwiAuthService;
	}
	
	public static com.ibm.lwi.security.interfaces.IAuthorizationService getLWIAuthorizationService(){
		// Uses the fully qualified type because it has the same simple name as the imported
		// IAuthorizationService.
		return lwiAuthorizationService;
	}
}
