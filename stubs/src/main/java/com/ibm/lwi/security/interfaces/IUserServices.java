// Stand-in for the console's (LWI) user services (com.ibm.lwi.security.interfaces.IUserServices): the login lock
// state and failed-login counts of users.
package com.ibm.lwi.security.interfaces;

public interface IUserServices {

    void lockUser(String user);

    void unlockUser(String user);

    String[] getLockedUsers();

    void resetFailedCount(String user);
}
