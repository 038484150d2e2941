// Stand-in for the console's (LWI) authorization service (com.ibm.lwi.security.interfaces.IAuthorizationService): the
// users and groups of the configured user registry.
package com.ibm.lwi.security.interfaces;

public interface IAuthorizationService {

    /** The registry's unique name of the user, or null when the registry has no such user. */
    Object getUserInfo(String user);

    /** The registry's unique name of the group, or null when the registry has no such group. */
    Object getGroupInfo(String group);

    /** The names of all groups of the registry. */
    String[] getGroups();
}
