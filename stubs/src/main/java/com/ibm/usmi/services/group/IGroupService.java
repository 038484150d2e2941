// Stand-in for the Director host's resource group service (com.ibm.usmi.services.group.IGroupService).
package com.ibm.usmi.services.group;

import java.util.List;

public interface IGroupService {

    List<IGroup> getAll();

    /** The group with this object ID, or null. */
    IGroup getByOID(long oid);
}
