// Stand-in for the console's (LWI) view of a user registry (its JAAS login modules): what the LWI stand-ins ask the
// registry behind the jaasindex: WimRegistry (Ldap) and OsRegistry (OS).
package com.ibm.lwi.security.impl;

public interface UserRegistry {

    /** The registry's unique name of the user, or null. */
    String getUser(String name);

    /** The registry's unique name of the group, or null. */
    String getGroup(String name);

    String[] getGroups();

    boolean checkPassword(String user, String password);

    /**
     * The names of the group's members (users by login name, groups by name), or null when the registry does not
     * tell them and the Director kernel keeps its own.
     */
    default String[] getMembers(String group) {
        return null;
    }
}
