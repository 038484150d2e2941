/*
 * Connects the Eclipse extension registry to UserManagementServiceRegistry for two extension
 * points, one for user management and one for user-group management. The single instance is
 * created lazily by getInstance. At construction it scans both points once and hands each existing
 * extension's configuration elements to the matching register method. It then subscribes itself to
 * later changes on both points, and registryChanged forwards newly added extensions in the same
 * way. Removal deltas are logged but lead to no register or unregister call.
 */
package com.ibm.director.security.usermgmt.services;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;

public class UserManagementRegistryListener implements
		IRegistryChangeListener {

	static final Class<UserManagementRegistryListener> CLASS = UserManagementRegistryListener.class;
	static final String CLASS_NAME = CLASS.getName();
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	/**
	 * Holds the lazily created singleton; it is only written inside the class lock in getInstance.
	 */
	private static UserManagementRegistryListener registryListener = null;
	public static final int ADDED = 0;
	public static final int REMOVED = 1;

	private UserManagementRegistryListener() {
		final String METHOD_NAME = "UserManagementRegistryListener";
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
					"Constructor called for UserManagementRegistryListener");
		}
		// Registration and subscription both run in the constructor, so getInstance returns a
		// listener that has already pushed every current extension to the service registry.
		initialize();
	}

	
	private void initialize() {
		final String METHOD_NAME = "initialize";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}
		// get the extension registry
		IExtensionRegistry reg = Platform.getExtensionRegistry();

		// capture the relevant extension point
		String extNameUser = "com.ibm.director.security.UserManagement";

		// Register UserManagement Service
		IExtensionPoint extPointLDAP = reg.getExtensionPoint(extNameUser);

		// A missing user-management point only produces a warning; the group point below is still
		// scanned and both listeners are still added.
		if (extPointLDAP == null) {
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
					"The extension point was not found "
							+ extNameUser);
		} else {
			// capture any existing extensions for the Extension Point
			// and perform an add for each
			IExtension[] ext = extPointLDAP.getExtensions();
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
						"Number of Registry extensions for '" + extNameUser
								+ "' is " + ext.length);
			}

			String extID = null;
			// Each extension is registered under its own unique identifier with all of its
			// configuration elements; an empty array makes this a no-op.
			for (int i = 0; i < ext.length; i++) {
				extID = ext[i].getUniqueIdentifier();

				IConfigurationElement[] ice = ext[i]
						.getConfigurationElements();

				UserManagementServiceRegistry serviceRegistry = UserManagementServiceRegistry
						.getInstance();
				serviceRegistry.registerUserManagementService(extID, ice);

			}
		}

		// Register UserGroupManagement Service
		// capture the relevant extension point
		String extNameUserGroup = "com.ibm.director.security.UserGroupManagement";

		IExtensionPoint extPointOS = reg
				.getExtensionPoint(extNameUserGroup);
		if (extPointOS == null) {
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
					"The extension point was not found "
							+ extNameUserGroup);
		} else {

			IExtension[] ext = extPointOS.getExtensions();
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
						"Number of Registry extensions for '"
								+ extNameUserGroup + "' is " + ext.length);
			}

			String extID = null;
			for (int i = 0; i < ext.length; i++) {
				extID = ext[i].getUniqueIdentifier();

				IConfigurationElement[] ice = ext[i]
						.getConfigurationElements();

				UserManagementServiceRegistry serviceRegistry = UserManagementServiceRegistry
						.getInstance();
				serviceRegistry
						.registerUserGroupManagementService(extID, ice);
			}
		}

		// register registry change listener
		Platform.getExtensionRegistry().addRegistryChangeListener(this,
				extNameUser);
		// Together with the preceding call, this subscribes only after the initial scan, so
		// present extensions come through the loops above and later ones through registryChanged;
		// it subscribes even if a point was not found.
		Platform.getExtensionRegistry().addRegistryChangeListener(this,
				extNameUserGroup);
		
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "exit:");
		}
	}
	

	/**
	 * The first call constructs and registers under the class lock, so concurrent first callers
	 * cannot create or register twice.
	 */
	public static UserManagementRegistryListener getInstance() {
		synchronized (UserManagementRegistryListener.class) {
			if (registryListener == null) {
				registryListener = new UserManagementRegistryListener();
			}
		}
		return registryListener;

	}
	

	public void registryChanged(IRegistryChangeEvent event) {
		final String METHOD_NAME = "registryChanged";
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "enter: (event):");
		}
		
		// capture the user management extension point
		String extUser = "com.ibm.director.security.UserManagement";
		// check if the extension point that changed is for user management
		final IExtensionDelta[] userDeltas = event.getExtensionDeltas(extUser);
		// Every delta is logged at INFO, but only ADDED deltas reach the service registry.
		for (int i = 0; i < userDeltas.length; i++) {
			if (LOGGER.isLoggable(Level.INFO)) {
				LOGGER.logp(Level.INFO, CLASS_NAME, "registryChanged" ,
						"registryChanged: deltas[i].getExtensionPoint() = " +
						userDeltas[i].getExtensionPoint() + " extpt = "+ extUser);
			}
			// The delta is acted on only when the extension point's string form equals the
			// identifier; otherwise it is skipped.
			if (userDeltas[i].getExtensionPoint().toString().equals (extUser)) {
				final IConfigurationElement[] ext = userDeltas[i]
						.getExtension().getConfigurationElements();

				// perform appropriate action for registry extensions
				if (userDeltas[i].getKind() == IExtensionDelta.ADDED) {

					// Unlike initialize, this passes the extension point identifier, not the
					// extension's unique identifier, as the ID.
					UserManagementServiceRegistry serviceRegistry = UserManagementServiceRegistry
							.getInstance();
					serviceRegistry
							.registerUserManagementService(extUser, ext);

				}
			}
		}

		final String extGroup = "com.ibm.director.security.UserGroupManagement";
		final IExtensionDelta[] groupDeltas = event.getExtensionDeltas(extGroup);
		// Group deltas take the same path but go to registerUserGroupManagementService.
		for (int i = 0; i < groupDeltas.length; i++) {
			if (LOGGER.isLoggable(Level.INFO)) {
				LOGGER.logp(Level.INFO, CLASS_NAME, "registryChanged" ,
						"registryChanged: deltas[i].getExtensionPoint() = " +
						groupDeltas[i].getExtensionPoint() + " extpt = "+ extGroup);
			}
			if (groupDeltas[i].getExtensionPoint().toString().equals (extGroup)) {
				final IConfigurationElement[] ext = groupDeltas[i]
						.getExtension().getConfigurationElements();

				// perform appropriate action for registry extensions
				if (groupDeltas[i].getKind() == IExtensionDelta.ADDED) {

					UserManagementServiceRegistry serviceRegistry = UserManagementServiceRegistry
							.getInstance();
					serviceRegistry
							.registerUserGroupManagementService(extGroup, ext);

				}
			}
		}

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "exit:");
		}
	}

}
