// Stand-in for the console's (LWI) authorization service: the users and groups of the user registry that the system
// property com.ibm.lwi.security.jaas.jaasindex names: Ldap (default), OS, or LDAPorOS (both, LDAP first).
package com.ibm.lwi.security.impl;

import com.ibm.lwi.security.interfaces.IAuthorizationService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AuthorizationService implements IAuthorizationService {

    private static final AuthorizationService INSTANCE = new AuthorizationService();
    private static final Map<String, UserRegistry> REGISTRIES = new LinkedHashMap<String, UserRegistry>();
    static {
        REGISTRIES.put("Ldap", new WimRegistry());
        REGISTRIES.put("OS", new OsRegistry());
    }

    private AuthorizationService() {
    }

    public static AuthorizationService getInstance() {
        return INSTANCE;
    }

    /** The registries the jaasindex names, in the order they are asked. */
    static List<UserRegistry> getRegistries() {
        String index = System.getProperty("com.ibm.lwi.security.jaas.jaasindex", "Ldap");
        List<String> kinds = new ArrayList<String>();
        if (index.equalsIgnoreCase("LDAPorOS")) {
            kinds.add("Ldap");
            kinds.add("OS");
        } else {
            kinds.add(index.equalsIgnoreCase("OS") ? "OS" : "Ldap");
        }
        List<UserRegistry> registries = new ArrayList<UserRegistry>();
        for (String kind : kinds) {
            registries.add(REGISTRIES.get(kind));
        }
        return registries;
    }

    public Object getUserInfo(String user) {
        for (UserRegistry registry : getRegistries()) {
            String name = registry.getUser(user);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    public Object getGroupInfo(String group) {
        for (UserRegistry registry : getRegistries()) {
            String name = registry.getGroup(group);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    /** The group's members in the first configured registry that has the group; null if that one does not tell. */
    public String[] getGroupMembers(String group) {
        for (UserRegistry registry : getRegistries()) {
            if (registry.getGroup(group) != null) {
                return registry.getMembers(group);
            }
        }
        return null;
    }

    public String[] getGroups() {
        Set<String> groups = new LinkedHashSet<String>();
        for (UserRegistry registry : getRegistries()) {
            for (String group : registry.getGroups()) {
                groups.add(group);
            }
        }
        return groups.toArray(new String[groups.size()]);
    }
}
