// Stand-in for the Director host's managed element service (com.ibm.usmi.services.manageableelement).
package com.ibm.usmi.services.manageableelement;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;

import java.util.List;

public interface IManageableElementService {

    /** The elements with these object IDs (unknown IDs are left out). */
    List<IManageableElement> getByID(List<Long> oids) throws ResourceCollectionException;
}
