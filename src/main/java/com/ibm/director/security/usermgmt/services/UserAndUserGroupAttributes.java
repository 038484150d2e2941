/*
 * Builds a holder for one property's metadata from a DOM element: load() fills the name and the
 * two optional metadata parts once, and the getters hand them back unchanged, since the class has
 * no setters.
 */
package com.ibm.director.security.usermgmt.services;

import com.ibm.director.security.usermgmt.services.utils.PropertyMetaData;
import com.ibm.director.security.usermgmt.services.utils.PropertyMetaDataForDisplay;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the metadata of one user or user group property, loaded from a
 * UserAttr or UserGroupAttr element of the metadata XML: its name (attribute
 * propName), its technical metadata (child MasterUserMetaData) and its
 * display metadata (child UserMetaDataDisplay).
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class UserAndUserGroupAttributes {
	static final Class<UserAndUserGroupAttributes> CLASS = UserAndUserGroupAttributes.class;
	static final String CLASS_NAME = CLASS.getName();
	/**
	 * Logs under the package's name, so the package logger's level and handlers govern this
	 * class's entry and exit records.
	 */
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	private String propName = "";
	private PropertyMetaData metaData;
	private PropertyMetaDataForDisplay displayMetaData;

	public static UserAndUserGroupAttributes load(Element attrElement) {
		String METHOD_NAME = "load";
		// The level check keeps the argument array from being built when FINER tracing is off.
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] {attrElement});
		}
		UserAndUserGroupAttributes attrObject = new UserAndUserGroupAttributes();
		// DOM's getAttribute gives the empty string, not null, when the attribute is absent, so
		// propName is never null.
		attrObject.propName = attrElement.getAttribute("propName");
		// getElementsByTagName matches descendants at any depth in document order, so a
		// MasterUserMetaData nested deeper still counts, and only the first match is loaded.
		NodeList metaDataElements = attrElement.getElementsByTagName("MasterUserMetaData");
		// With no such element, metaData stays null, and getMetaData returns null; the same holds
		// for displayMetaData.
		if (metaDataElements.getLength() > 0) {
			attrObject.metaData = PropertyMetaData.load((Element) metaDataElements.item(0));
		}
		NodeList displayElements = attrElement.getElementsByTagName("UserMetaDataDisplay");
		if (displayElements.getLength() > 0) {
			attrObject.displayMetaData = PropertyMetaDataForDisplay.load((Element) displayElements.item(0));
		}
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, attrObject);
		}
		return attrObject;
	}

	public String getPropName() {
		return propName;
	}

	public PropertyMetaData getMetaData() {
		return metaData;
	}

	public PropertyMetaDataForDisplay getDisplayMetaData() {
		return displayMetaData;
	}

	public String toString() {
		return "UserAndUserGroupAttributes[propName=" + propName + "]";
	}
}
