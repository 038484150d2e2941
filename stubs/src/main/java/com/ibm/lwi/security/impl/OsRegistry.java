// Stand-in for the console's (LWI) login module for the OS registry: the appliance's OS accounts as the CIM server
// stand-in keeps them (${twg.directory.root}/data/cim/users/NAME and groups/NAME), passwords checked by its PAM
// check (OsAccountStore.checkPassword).
package com.ibm.lwi.security.impl;

import com.ibm.usmi.client.cim.OsAccountStore;

import java.io.File;

final class OsRegistry implements UserRegistry {

    private static File account(String kind, String name) {
        File cim = new File(new File(System.getProperty("twg.directory.root", "."), "data"), "cim");
        if (!new File(cim, OsAccountStore.USERS).exists()) {
            OsAccountStore.checkPassword("_", ""); // a look-up of a name nobody has: the store seeds a new data folder
        }
        return name == null ? new File(cim, kind) : new File(new File(cim, kind), name);
    }

    public String getUser(String name) {
        return account(OsAccountStore.USERS, name).isFile() ? name : null;
    }

    public String getGroup(String name) {
        return account(OsAccountStore.GROUPS, name).isFile() ? name : null;
    }

    public String[] getGroups() {
        String[] groups = account(OsAccountStore.GROUPS, null).list();
        return groups == null ? new String[0] : groups;
    }

    public boolean checkPassword(String user, String password) {
        return OsAccountStore.checkPassword(user, password);
    }
}
