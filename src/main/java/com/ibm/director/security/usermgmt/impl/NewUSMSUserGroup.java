package com.ibm.director.security.usermgmt.impl;

import com.ibm.director.security.usermgmt.services.INewUserGroup;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.security.IUserGroup;

import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * A user group as the user group management services hand it around: its
 * properties by name, kept as NewUSMSUser keeps a user's, and the server's
 * own user group.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class NewUSMSUserGroup implements INewUserGroup {
	private static final Class<NewUSMSUserGroup> CLASS = NewUSMSUserGroup.class;
	private static final String CLASS_NAME = CLASS.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	private final NewUSMSUser properties = new NewUSMSUser();
	private IUserGroup oldUSMSUserGroup;

	public void setProperty(String name, Object value) {
		properties.setProperty(name, value);
	}

	public Object getProperty(String name) {
		return properties.getProperty(name);
	}

	public List<String> getPropertyIDList() {
		return properties.getPropertyIDList();
	}

	public List<Property> getProperties(List<String> names, Locale locale) {
		return properties.getProperties(names, locale);
	}

	/**
	 * @return the property GroupName (an OS group), else cn (an LDAP group)
	 */
	public String getName() {
		Object name = properties.getProperty("GroupName");
		if (name == null) {
			name = properties.getProperty("cn");
		}
		return name == null ? null : name.toString();
	}

	public void setOldUSMSUserGroup(IUserGroup group) {
		oldUSMSUserGroup = group;
	}

	public String toString() {
		return "NewUSMSUserGroup[" + getName() + "]";
	}
}
