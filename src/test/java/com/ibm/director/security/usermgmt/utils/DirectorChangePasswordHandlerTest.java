package com.ibm.director.security.usermgmt.utils;

import static org.junit.Assert.assertEquals;

import com.ibm.director.standin.Launcher;
import com.ibm.isclite.common.util.ChangePasswordHandler;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's password change: the handler that plugin.xml contributes to the extension point
 * com.ibm.director.security.ChangePasswordHandler, found by DirectorChangePasswordHandler, changes the password in
 * the configured user registry (checked afterwards with smcli chuserpwd, as smcli runs it).
 */
public class DirectorChangePasswordHandlerTest {

    /** A prefix of this run's user names: the data folder outlives a run. */
    private static final String P = "dcph" + Long.toString(System.currentTimeMillis() % 10000000L, 36);

    @BeforeClass
    public static void startBundle() throws Exception {
        // Set before the start so the bundle starts with the Ldap registry.
        System.setProperty("com.ibm.lwi.security.jaas.jaasindex", "Ldap");
        Launcher.start();
    }

    /** Runs one smcli command; returns its return code. */
    private static int smcli(String command, String... args) throws Exception {
        // The output is discarded; only the return code is checked.
        return Launcher.run(command, args, new StringWriter(), new StringWriter(), new StringReader(""));
    }

    /** The console's change: the event data of its change-password page, handed to the handler found. */
    private static int changePwd(String user, String oldPwd, String newPwd, String vfyPwd) {
        Map<String, String> eventData = new HashMap<String, String>();
        eventData.put("UserName", user);
        eventData.put("OldPassword", oldPwd);
        eventData.put("NewPassword", newPwd);
        eventData.put("VfyNewPassword", vfyPwd);
        // The handler is looked up again through the extension point on every change.
        ChangePasswordHandler handler = new DirectorChangePasswordHandler().getchangepwd_handler();
        return handler.changePwd(eventData);
    }

    @Test
    public void changesThePasswordInTheRegistry() throws Exception {
        assertEquals(0, smcli("mkuser", "-u", P + "l", "-p", "Passw0rd1", "-A", "sn=L,cn=L"));
        assertEquals(0, changePwd(P + "l", "Passw0rd1", "Newpass22", "Newpass22"));
        // chuserpwd needs the current password, so its success proves the change reached the
        // registry.
        assertEquals(0, smcli("chuserpwd", "-u", P + "l", "-o", "Newpass22", "-p", "Third3333"));
    }

    @Test
    public void wrongOldPasswordOrDifferingVerificationChangesNothing() throws Exception {
        assertEquals(0, smcli("mkuser", "-u", P + "w", "-p", "Passw0rd1", "-A", "sn=W,cn=W"));
        assertEquals(1, changePwd(P + "w", "Wrongpw99", "Newpass22", "Newpass22"));
        // New password and verification differ: 1, as for a wrong old password.
        assertEquals(1, changePwd(P + "w", "Passw0rd1", "Newpass22", "Newpass33"));
        // The original password still works, so neither failed change altered it.
        assertEquals(0, smcli("chuserpwd", "-u", P + "w", "-o", "Passw0rd1", "-p", "Third3333"));
    }

    @Test
    public void onLdapOrOsAUserInNeitherRegistryIsNotChanged() throws Exception {
        System.setProperty("com.ibm.lwi.security.jaas.jaasindex", "LDAPorOS");
        try {
            // P + "n" is never created, so it is in neither registry.
            assertEquals(1, changePwd(P + "n", "Passw0rd1", "Newpass22", "Newpass22"));
        } finally {
            // Restores Ldap so the other tests keep the registry they started with.
            System.setProperty("com.ibm.lwi.security.jaas.jaasindex", "Ldap");
        }
    }
}
