package com.ibm.director.security.usermgmt.services;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.security.IUserGroup;

import java.util.List;
import java.util.Locale;

/**
 * A user group of a user registry as the user group management services
 * create, read and update it: a bag of named properties, linked to the
 * server's own user group.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface INewUserGroup {

	/** Sets a property; a UserAndUserGroupAttributes value sets the property's metadata. */
	public void setProperty(String name, Object value);

	/** @return the value of the property, or null */
	public Object getProperty(String name);

	/** @return the names of the properties that have a value */
	public List<String> getPropertyIDList();

	/** @return the properties of the given names, in their order */
	public List<Property> getProperties(List<String> names, Locale locale);

	/** @return the group's name */
	public String getName();

	public void setOldUSMSUserGroup(IUserGroup group);
}
