// Stand-in for the Director host's managed element (com.ibm.usmi.services.manageableelement.IManageableElement):
// anything with an object ID, a name and properties (users, groups, roles, permissions, systems).
package com.ibm.usmi.services.manageableelement;

import com.ibm.sysmgmt.resource.collection.Property;

import java.util.List;
import java.util.Locale;

public interface IManageableElement {

    long getObjectID();

    String getName();

    /** The kind of element, e.g. "User", "UserGroup", "InstanceAccessRole". */
    String getResourceType();

    /** The name of the element's interface, e.g. "com.ibm.usmi.services.security.IUser". */
    String getElementType();

    List<String> getPropertyIDList();

    /** The property, or null when the element has none of that id. */
    Property getProperty(String id, Locale locale);

    /** The properties of the ids, index by index (null for an unknown id). */
    List<Property> getProperties(List<String> ids, Locale locale);

    /** Sets a writable property; false when it is not writable. */
    boolean setProperty(Property property);
}
