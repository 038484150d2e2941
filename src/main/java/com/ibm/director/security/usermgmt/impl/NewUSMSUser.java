package com.ibm.director.security.usermgmt.impl;

import com.ibm.director.security.usermgmt.services.INewUser;
import com.ibm.director.security.usermgmt.services.UserAndUserGroupAttributes;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.security.IUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * A user as the user management services hand it around: its properties by
 * name (the registry's attributes, plus the markers proxyType and
 * SET_SINGLE_AUTHORIZE_GROUP_NAMES, which are not listed), the metadata of
 * the properties when a service gives it, and the server's own user.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class NewUSMSUser implements INewUser {
	private static final Class<NewUSMSUser> CLASS = NewUSMSUser.class;
	private static final String CLASS_NAME = CLASS.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	private static final String PROXY_TYPE = "proxyType";
	private static final String GROUP_NAMES = "SET_SINGLE_AUTHORIZE_GROUP_NAMES";

	/** Property values by name, sorted by name. */
	private final Map<String, Object> properties = new TreeMap<String, Object>();
	private final Map<String, UserAndUserGroupAttributes> metaData = new HashMap<String, UserAndUserGroupAttributes>();
	private IUser oldUSMSUser;

	/**
	 * Sets a property. A UserAndUserGroupAttributes value is the property's
	 * metadata; a null value removes the property.
	 */
	public void setProperty(String name, Object value) {
		if (value instanceof UserAndUserGroupAttributes) {
			metaData.put(name, (UserAndUserGroupAttributes) value);
		} else if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * @return the property, read/write or read-only as its metadata says
	 *         (read/write without metadata) and described by its name; null
	 *         when it has no value
	 */
	public Property getProperty(String name, Locale locale) {
		Object value = properties.get(name);
		if (value == null) {
			return null;
		}
		UserAndUserGroupAttributes attr = metaData.get(name);
		boolean writable = attr == null || attr.getMetaData() == null || attr.getMetaData().isMutable();
		Property property = new Property(name, value);
		property.setReadOnly(writable ? Property.READ_WRITE : Property.READ_ONLY);
		property.setDescription(name);
		return property;
	}

	public List<String> getPropertyIDList() {
		List<String> ids = new ArrayList<String>(properties.keySet());
		ids.remove(PROXY_TYPE);
		ids.remove(GROUP_NAMES);
		return ids;
	}

	public List<Property> getProperties(List<String> names, Locale locale) {
		List<Property> list = new ArrayList<Property>();
		for (String name : names) {
			list.add(getProperty(name, locale));
		}
		return list;
	}

	/**
	 * @return the property UserName (an OS user), else uid (an LDAP user)
	 */
	public String getName() {
		Object name = properties.get("UserName");
		if (name == null) {
			name = properties.get("uid");
		}
		return name == null ? null : name.toString();
	}

	public void setOldUSMSUser(IUser user) {
		oldUSMSUser = user;
	}

	public String toString() {
		return "NewUSMSUser[" + getName() + "]";
	}
}
