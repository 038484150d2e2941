/*
 * Builds an in-memory registry description from a DOM element. The static load method first reads
 * the element's type and subtype attributes. It then turns every UserAttr descendant and every
 * UserGroupAttr descendant into a UserAndUserGroupAttributes object, filing each in its own map
 * keyed by property name. The maps are created once in the constructor and filled only through the
 * private add methods during load. The getters return the maps themselves, so changes a caller
 * makes to a returned map show up in this registry.
 */
package com.ibm.director.security.usermgmt.services;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This holds UserRegistry object for xml
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class UserRegistry {
	static final Class<UserRegistry> CLASS = UserRegistry.class;
    static final String CLASS_NAME = CLASS.getName();
    static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());
    private String type;
    private String subType;
    /**
     * Both maps are final, so their contents can change but the instances cannot; userAttrsMap
     * holds UserAttr entries and userGroupAttrsMap holds UserGroupAttr entries.
     */
    private final Map<String, UserAndUserGroupAttributes> userAttrsMap;
    private final Map<String, UserAndUserGroupAttributes> userGroupAttrsMap;

    public UserRegistry() {
        String METHOD_NAME = "UserRegistry";
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }
        // Type and subtype begin as empty strings rather than null, so the getters return a
        // non-null value before load or a setter runs.
        type = new String();
        subType = new String();
        userAttrsMap = new HashMap<String, UserAndUserGroupAttributes>();
        userGroupAttrsMap = new HashMap<String, UserAndUserGroupAttributes>();
    }

    public static UserRegistry load(Element userRegistryElement) {
        String METHOD_NAME = "load";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{userRegistryElement});
        }
        UserRegistry userRegistryObject = new UserRegistry();
        // DOM getAttribute returns an empty string, not null, when the attribute is absent, so a
        // registry element without type or subtype leaves both as empty strings.
        userRegistryObject.setType(userRegistryElement.getAttribute(
                "type"));
        userRegistryObject.setSubType(userRegistryElement.getAttribute("subtype"));

        // UserAttr
        NodeList userAttrMaps = userRegistryElement.getElementsByTagName("UserAttr");
        // getElementsByTagName matches descendants at any depth in document order, so a UserAttr
        // nested deeper inside the element is also loaded; with no matches the loop does not run
        // and the map stays empty.
        for (int i = 0; i < userAttrMaps.getLength(); i++) {
            userRegistryObject.addToUserAttrsMap(UserAndUserGroupAttributes.load((Element) userAttrMaps.item(i)));
        }
        //UserGroupAttr
        NodeList userGroupAttrMaps = userRegistryElement.getElementsByTagName("UserGroupAttr");
        for (int i = 0; i < userGroupAttrMaps.getLength(); i++) {
            userRegistryObject.addToUserGroupAttrsMap(UserAndUserGroupAttributes.load((Element) userGroupAttrMaps.item(i)));
        }
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "userRegistryObject.getUserAttrsMap().size()=" + userRegistryObject.getUserAttrsMap().size());
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, userRegistryObject);
        }
        return userRegistryObject;
    }
    /** This method is for adding the UserAndUserGroupAttributes objects in the
     *  map
     */
    private void addToUserAttrsMap(UserAndUserGroupAttributes map) {
        // When two entries share a property name, the one loaded later wins because put replaces
        // the earlier value.
        userAttrsMap.put(map.getPropName(), map);
    }

    /** This method returns the map of user attributes.
     */
    public Map<String, UserAndUserGroupAttributes> getUserAttrsMap() {
        return userAttrsMap;
    }

    /** This method is for adding the UserAndUserGroupAttributes objects in the
     *  map
     */
    private void addToUserGroupAttrsMap(UserAndUserGroupAttributes map) {
        userGroupAttrsMap.put(map.getPropName(), map);
    }

    /** This method returns the map of user group attributes.
     */
    public Map<String, UserAndUserGroupAttributes> getUserGroupAttrsMap() {
        return userGroupAttrsMap;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        String METHOD_NAME = "setType";
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Setting type=" + type);
        }
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        String METHOD_NAME = "setSubType";
        if (LOGGER.isLoggable(Level.FINEST)) {
        	LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Setting subType:" + subType);
        }
    	this.subType = subType;
    }
}
