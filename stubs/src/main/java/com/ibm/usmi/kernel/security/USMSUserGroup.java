// Stand-in for the Director kernel's user group: a user registry group authorized in Director, with its members
// (kept by name), a Description and roles of its own that its members hold as implied roles.
package com.ibm.usmi.kernel.security;

import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class USMSUserGroup extends USMSUser implements IUserGroup {

    private static final long serialVersionUID = 1L;

    private final LinkedHashSet<String> members = new LinkedHashSet<String>();

    USMSUserGroup(long oid, String name) {
        super(oid, name, "Description");
    }

    public String getResourceType() {
        return "UserGroup";
    }

    public String getElementType() {
        return IUserGroup.class.getName();
    }

    boolean hasMember(String userName) {
        return members.contains(userName);
    }

    public List<IUser> getMembers() {
        List<IUser> list = new ArrayList<IUser>();
        for (String name : members) {
            IUser user = USMSAuthorizationService.getInstance().getUserByName(name);
            if (user != null) {
                list.add(user);
            }
        }
        return list;
    }

    public void addMember(USMSUser user) {
        if (members.add(user.getName())) {
            save();
        }
    }

    public void removeMember(USMSUser user) {
        if (members.remove(user.getName())) {
            save();
        }
    }

    /** Takes the members a user registry tells. */
    void setMembers(String[] names) {
        members.clear();
        members.addAll(Arrays.asList(names));
    }

    /** Drops a deleted user or group from the members. */
    void forgetMember(String name) {
        members.remove(name);
    }

    public void save() {
        super.save();
    }
}
