package com.ibm.director.security.usermgmt.services;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.security.IUser;

import java.util.List;
import java.util.Locale;

/**
 * A user of a user registry as the user management services create, read and
 * update it: a bag of named properties, linked to the server's own user.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface INewUser {

	/** Sets a property; a UserAndUserGroupAttributes value sets the property's metadata. */
	public void setProperty(String name, Object value);

	/** @return the value of the property, or null */
	public Object getProperty(String name);

	/** @return the property for display, or null when it has no value */
	public Property getProperty(String name, Locale locale);

	/** @return the names of the properties that have a value */
	public List<String> getPropertyIDList();

	/** @return the properties of the given names, in their order */
	public List<Property> getProperties(List<String> names, Locale locale);

	/** @return the user's name */
	public String getName();

	public void setOldUSMSUser(IUser user);
}
