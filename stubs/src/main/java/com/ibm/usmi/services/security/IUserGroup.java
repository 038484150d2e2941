// Stand-in for the Director host's user group (com.ibm.usmi.services.security.IUserGroup).
package com.ibm.usmi.services.security;

import java.util.List;

public interface IUserGroup extends IUser {

    List<IUser> getMembers();
}
