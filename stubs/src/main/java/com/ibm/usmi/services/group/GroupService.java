// Stand-in for the Director host's resource group service: the server's fixed groups of managed systems that roles
// can be scoped to (All Systems, All Operating Systems, All Servers).
package com.ibm.usmi.services.group;

import com.ibm.usmi.kernel.manageableelement.USMSManageableElement;

import java.util.ArrayList;
import java.util.List;

public final class GroupService implements IGroupService {

    private static final String[] GROUPS = {"All Systems", "All Operating Systems", "All Servers"};
    private static final GroupService INSTANCE = new GroupService();

    private final List<IGroup> groups = new ArrayList<IGroup>();

    private GroupService() {
        for (int i = 0; i < GROUPS.length; i++) {
            groups.add(new Group(0x10 + i, GROUPS[i]));
        }
    }

    public static GroupService getInstance() {
        return INSTANCE;
    }

    public List<IGroup> getAll() {
        return new ArrayList<IGroup>(groups);
    }

    public IGroup getByOID(long oid) {
        for (IGroup group : groups) {
            if (group.getObjectID() == oid) {
                return group;
            }
        }
        return null;
    }

    private static final class Group extends USMSManageableElement implements IGroup {

        private static final long serialVersionUID = 1L;

        Group(long oid, String name) {
            super(oid, name);
        }

        public String getResourceType() {
            return "Group";
        }

        public String getElementType() {
            return IGroup.class.getName();
        }
    }
}
