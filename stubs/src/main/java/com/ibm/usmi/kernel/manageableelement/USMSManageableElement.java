// Stand-in for the Director kernel's managed element base: an object ID, a name, the hidden ElementType property,
// OID, and a map of the element's own properties, some of them writable. Elements are kept in the kernel's state.
package com.ibm.usmi.kernel.manageableelement;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class USMSManageableElement implements IManageableElement, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, String> DESCRIPTIONS = new LinkedHashMap<String, String>();
    static {
        DESCRIPTIONS.put("DisplayName", "The name shown for the element");
        DESCRIPTIONS.put("Description", "A description of the element");
        DESCRIPTIONS.put("FullName", "The full name of the user");
        DESCRIPTIONS.put("Email", "The e-mail address of the user");
        DESCRIPTIONS.put("TelephoneNumber", "The telephone number of the user");
        DESCRIPTIONS.put("Mobile", "The mobile telephone number of the user");
        DESCRIPTIONS.put("HomePhone", "The home telephone number of the user");
        DESCRIPTIONS.put("Pager", "The pager number of the user");
        DESCRIPTIONS.put("IsLocked", "Whether the user's login is locked");
    }

    private final long oid;
    private final String name;
    /** The element's own properties, in the order they are listed. */
    protected final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    protected USMSManageableElement(long oid, String name) {
        this.oid = oid;
        this.name = name;
    }

    public long getObjectID() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public List<String> getPropertyIDList() {
        List<String> ids = new ArrayList<String>(Arrays.asList("ElementType", "OID"));
        ids.addAll(values.keySet());
        return ids;
    }

    public Property getProperty(String id, Locale locale) {
        Property property;
        if ("ElementType".equals(id)) {
            property = new Property(id, getElementType());
            property.setHidden(true);
        } else if ("OID".equals(id)) {
            property = new Property(id, Long.valueOf(oid));
            property.setDisplayValue("0x" + Long.toHexString(oid));
        } else if (values.containsKey(id)) {
            property = new Property(id, values.get(id));
            if (isWritable(id)) {
                property.setReadOnly(Property.READ_WRITE);
            }
        } else {
            return null;
        }
        property.setDescription(DESCRIPTIONS.get(id));
        return property;
    }

    public List<Property> getProperties(List<String> ids, Locale locale) {
        List<Property> properties = new ArrayList<Property>();
        for (String id : ids) {
            properties.add(getProperty(id, locale));
        }
        return properties;
    }

    public boolean setProperty(Property property) {
        if (property == null || !values.containsKey(property.getName()) || !isWritable(property.getName())) {
            return false;
        }
        values.put(property.getName(), property.getValueObject());
        save();
        return true;
    }

    /** Whether the property of this id may be set. */
    protected boolean isWritable(String id) {
        return false;
    }

    /** Keeps the element's changes in the state. */
    protected void save() {
    }

    public String toString() {
        return getResourceType() + " " + name + " (0x" + Long.toHexString(oid) + ")";
    }
}
