// Stand-in for the Director host's description property (com.ibm.usmi.properties.DescriptionProperty): the
// description of another property, with its own label.
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;

import java.util.Locale;

public class DescriptionProperty extends Property {

    public DescriptionProperty(String description, Locale locale) throws ResourceCollectionException {
        super("Description", description);
    }

    /** The label of this property. */
    public String getDisplayName() {
        return "Description";
    }
}
