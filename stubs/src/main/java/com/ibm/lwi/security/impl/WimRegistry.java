// Stand-in for the console's (LWI) login module for the Ldap registry: asks WebSphere's identity manager (the WIM
// stand-in, com.ibm.websphere.wim) for PersonAccounts by uid and Groups by cn (and a group's members), and checks
// passwords with it.
package com.ibm.lwi.security.impl;

import com.ibm.websphere.wim.client.LocalServiceProvider;
import com.ibm.websphere.wim.exception.WIMException;
import com.ibm.websphere.wim.util.SDOHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the UserRegistry questions through WIM: search builds a SearchControl expression on the
 * entity type and, when a value is given, on the property, with single quotes doubled, and
 * uniqueName takes the first result whose property equals the value, ignoring case. getMembers
 * fetches a group by its unique name and reports member groups by cn and other members by uid. A
 * WIMException in any of these calls is rethrown as IllegalStateException.
 */
final class WimRegistry implements UserRegistry {

    /** The entities of the type whose property is the value (every one for a null value). */
    private static List<DataObject> search(String type, String property, String value) {
        try {
            DataObject root = SDOHelper.createRootDataObject();
            DataObject control = SDOHelper.createControlDataObject(root, null, "SearchControl");
            control.getList("properties").add(property);
            String expression = "@xsi:type='" + type + "'";
            if (value != null) {
                expression += " and " + property + "='" + value.replace("'", "''") + "'";
            }
            control.setString("expression", expression);
            List<DataObject> entities = new ArrayList<DataObject>();
            for (Object entity : new LocalServiceProvider(null).search(root).getList("entities")) {
                entities.add((DataObject) entity);
            }
            return entities;
        } catch (WIMException e) {
            throw new IllegalStateException("The WIM repository cannot be searched", e);
        }
    }

    private static String uniqueName(String type, String property, String value) {
        for (DataObject entity : search(type, property, value)) {
            if (value.equalsIgnoreCase(entity.getString(property))) {
                return entity.getDataObject("identifier").getString("uniqueName");
            }
        }
        return null;
    }

    public String getUser(String name) {
        return uniqueName("PersonAccount", "uid", name);
    }

    public String getGroup(String name) {
        return uniqueName("Group", "cn", name);
    }

    public String[] getGroups() {
        List<String> groups = new ArrayList<String>();
        for (DataObject entity : search("Group", "cn", null)) {
            groups.add(entity.getString("cn"));
        }
        return groups.toArray(new String[groups.size()]);
    }

    /** The group's direct members: a WIM get with a GroupMemberControl. */
    public String[] getMembers(String group) {
        String uniqueName = getGroup(group);
        if (uniqueName == null) {
            return null;
        }
        try {
            DataObject root = SDOHelper.createRootDataObject();
            SDOHelper.createEntityDataObject(root, null, "Group").createDataObject("identifier")
                    .setString("uniqueName", uniqueName);
            DataObject control = SDOHelper.createControlDataObject(root, null, "GroupMemberControl");
            control.getList("properties").add("uid");
            control.getList("properties").add("cn");
            DataObject entity = (DataObject) new LocalServiceProvider(null).get(root).getList("entities").get(0);
            List<String> members = new ArrayList<String>();
            for (Object m : entity.getList("members")) {
                DataObject member = (DataObject) m;
                members.add(member.getString("Group".equals(member.getType().getName()) ? "cn" : "uid"));
            }
            return members.toArray(new String[members.size()]);
        } catch (WIMException e) {
            throw new IllegalStateException("The WIM repository cannot be read", e);
        }
    }

    public boolean checkPassword(String user, String password) {
        try {
            return new LocalServiceProvider(null).checkPassword(user, password);
        } catch (WIMException e) {
            throw new IllegalStateException("The WIM repository cannot be read", e);
        }
    }
}
