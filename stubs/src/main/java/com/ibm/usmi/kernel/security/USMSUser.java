// Stand-in for the Director kernel's user: its properties (FullName, Description, contact numbers, IsLocked), its
// roles, each on all resource groups or on some, its user groups and its sessions. IsLocked is the console's (LWI)
// lock state. Users are kept in the kernel's state (USMSAuthorizationService).
package com.ibm.usmi.kernel.security;

import com.ibm.lwi.security.impl.UserServices;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElement;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserGroup;
import com.ibm.usmi.services.security.IUserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class USMSUser extends USMSManageableElement implements IUser {

    private static final long serialVersionUID = 1L;

    /** Assigned roles: role name to the object IDs of its resource groups, null for all groups. */
    private final LinkedHashMap<String, long[]> roles = new LinkedHashMap<String, long[]>();

    USMSUser(long oid, String name) {
        this(oid, name, "FullName", "Description", "Email", "TelephoneNumber", "Mobile", "HomePhone", "Pager");
        values.put("IsLocked", Boolean.FALSE);
    }

    protected USMSUser(long oid, String name, String... propertyIds) {
        super(oid, name);
        values.put("DisplayName", name);
        for (String id : propertyIds) {
            values.put(id, null);
        }
    }

    public String getResourceType() {
        return "User";
    }

    public String getElementType() {
        return IUser.class.getName();
    }

    public String getFullName() {
        return (String) values.get("FullName");
    }

    /** Every kept user is shown. */
    public boolean isDisplayable() {
        return true;
    }

    public Property getProperty(String id, Locale locale) {
        Property property = super.getProperty(id, locale);
        if (property != null && "IsLocked".equals(id)) {
            String[] locked = UserServices.getInstance().getLockedUsers();
            Property lock = new Property(id, Boolean.valueOf(Arrays.asList(locked).contains(getName())));
            lock.setReadOnly(property.isReadOnly());
            lock.setDescription(property.getDescription());
            return lock;
        }
        return property;
    }

    public boolean setProperty(Property property) {
        if (property != null && "IsLocked".equals(property.getName()) && values.containsKey("IsLocked")) {
            if (Boolean.parseBoolean(property.getValue())) {
                UserServices.getInstance().lockUser(getName());
            } else {
                UserServices.getInstance().unlockUser(getName());
            }
            return true;
        }
        return super.setProperty(property);
    }

    protected boolean isWritable(String id) {
        return !"DisplayName".equals(id);
    }

    protected void save() {
        USMSAuthorizationService.getInstance().save();
    }

    /** Sets the user's own properties from a registry's entry; a null value leaves the property as it is. */
    void update(Map<String, String> properties) {
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (entry.getValue() != null && values.containsKey(entry.getKey())) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public boolean addRole(IRole role, boolean allGroups, long[] groupIds) {
        if (role == null) {
            return false;
        }
        long[] groups = null;
        if (!allGroups) {
            Set<Long> merged = new LinkedHashSet<Long>();
            long[] old = roles.containsKey(role.getName()) ? roles.get(role.getName()) : new long[0];
            if (old == null) {
                return true; // already on all groups
            }
            for (long oid : old) {
                merged.add(oid);
            }
            for (long oid : groupIds) {
                merged.add(oid);
            }
            groups = new long[merged.size()];
            int i = 0;
            for (Long oid : merged) {
                groups[i++] = oid.longValue();
            }
        }
        roles.put(role.getName(), groups);
        save();
        return true;
    }

    public boolean addRole(IRole role) {
        return addRole(role, true, null);
    }

    public boolean removeRole(IRole role) {
        if (role == null || !roles.containsKey(role.getName())) {
            return false;
        }
        roles.remove(role.getName());
        save();
        return true;
    }

    /** Drops a removed role. */
    void forgetRole(String roleName) {
        roles.remove(roleName);
    }

    public IRole[] getAssignedRoles() {
        List<IRole> assigned = new ArrayList<IRole>();
        for (String name : roles.keySet()) {
            IRole role = USMSAuthorizationService.getInstance().getRoleByName(name);
            if (role != null) {
                assigned.add(role);
            }
        }
        return assigned.toArray(new IRole[assigned.size()]);
    }

    public IRole[] getImpliedRoles() {
        Set<IRole> implied = new LinkedHashSet<IRole>();
        for (IUserGroup group : getGroupMembership()) {
            implied.addAll(Arrays.asList(group.getAssignedRoles()));
        }
        return implied.toArray(new IRole[implied.size()]);
    }

    public boolean isAllGroupsByRole(String roleName) {
        return roles.containsKey(roleName) && roles.get(roleName) == null;
    }

    public long[] getGroupsByRole(String roleName) {
        long[] groups = roles.get(roleName);
        return groups == null ? null : groups.clone();
    }

    public List<IUserGroup> getGroupMembership() {
        List<IUserGroup> membership = new ArrayList<IUserGroup>();
        for (IUser user : USMSAuthorizationService.getInstance().getAllUsersAndGroups()) {
            if (user instanceof USMSUserGroup && ((USMSUserGroup) user).hasMember(getName())) {
                membership.add((IUserGroup) user);
            }
        }
        return membership;
    }

    public void addGroupMembership(USMSUserGroup group) {
        group.addMember(this);
    }

    public void removeGroupMembership(USMSUserGroup group) {
        group.removeMember(this);
    }

    public IUserSession[] getUserSessions() {
        return USMSAuthorizationService.getInstance().getSessions(getName());
    }
}
