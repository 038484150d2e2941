/*
 * Checks that SystemAccountServiceWin32 reads a Windows system's accounts, applies one change
 * block to them, and reports a failing CIM method as a ServerPluginException. newSystem deletes
 * the named system's data folder so each test starts from the seed accounts, then gets a client
 * from Win32AccountProvider. change fills the CHANGE template and parses it, and list, find and
 * groupsOf walk the nested maps that getDeviceData returns. readChangeRead checks the seed state,
 * adds a user, renames Administrator's full name and deletes one group, then reads the accounts
 * again; the two provider tests differ only in the expected NeedToChangePw value.
 */
package com.ibm.director.security.cim.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.director.security.cim.services.ServerPluginException;
import com.ibm.director.security.cim.utils.CipherHelper;
import com.ibm.director.security.cim.utils.SPConfigParser;
import com.ibm.usmi.client.cim.IUsmiCimClient;
import com.ibm.usmi.client.cim.Win32AccountProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * SystemAccountServiceWin32 against managed Windows systems of the CIM stand-in, with and without IBM's newer
 * account provider (root/ibmse).
 */
public class SystemAccountServiceWin32Test {

    private static final String CHANGE = "<sysAcc><module><users>"
            + "<user><user_os_type>Win32</user_os_type><user_action>add</user_action><user_name>jdoe</user_name>"
            + "<user_fullname>John Doe</user_fullname><need_to_chg_pwd>true</need_to_chg_pwd><pwd>@PWD@</pwd>"
            + "<group_members><group_member><group_name>Users</group_name>"
            + "<group_member_action>add</group_member_action></group_member></group_members></user>"
            + "<user><user_os_type>Win32</user_os_type><user_action>modify</user_action>"
            + "<user_name>Administrator</user_name><user_fullname>Site Administrator</user_fullname></user>"
            + "</users><groups><group><group_os_type>Win32</group_os_type><group_action>delete</group_action>"
            + "<group_name>@GROUP@</group_name></group></groups></module></sysAcc>";

    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own service.
     */
    private final SystemAccountServiceWin32 service = new SystemAccountServiceWin32();

    /** The client of a Windows system that starts from the seed accounts. */
    private static IUsmiCimClient newSystem(String name, boolean newerProvider) throws IOException {
        Path dir = new File(System.getProperty("twg.directory.root"), "data/cim/systems/" + name).toPath();
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse path order visits a folder's files before the folder itself, because a
                // folder can only be deleted once it is empty; a failed delete is ignored.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        return Win32AccountProvider.newClient(name, newerProvider);
    }

    private static Map change(String deletedGroup) throws Exception {
        // The password goes into the block already encrypted by CipherHelper, as the pwd element
        // carries it.
        return SPConfigParser.parseBlock(CHANGE.replace("@PWD@", CipherHelper.encrypt("Winter2011!".toCharArray()))
                .replace("@GROUP@", deletedGroup));
    }

    private static List<Map> list(Map map, String outer, String inner) {
        Map m = (Map) map.get(outer);
        // Gives an empty list when the outer map or its inner entry is missing, so callers can
        // loop or call isEmpty without null checks; a user with no group_members yields [].
        return m == null || m.get(inner) == null ? new ArrayList<Map>() : (List<Map>) m.get(inner);
    }

    /**
     * Linear scan that returns the first map whose key equals name, or null; readChangeRead uses
     * the null to assert that jdoe is absent before the change and Backup Operators after it.
     */
    private static Map find(Map accounts, String outer, String inner, String key, String name) {
        for (Map m : list(accounts, outer, inner)) {
            if (name.equals(m.get(key))) {
                return m;
            }
        }
        return null;
    }

    private static List<Object> groupsOf(Map user) {
        List<Object> groups = new ArrayList<Object>();
        for (Map m : list(user, "group_members", "group_member")) {
            groups.add(m.get("group_name"));
        }
        return groups;
    }

    /**
     * The expected NeedToChangePw comes from the caller because the newer and older providers
     * store a different value for the same need_to_chg_pwd=true request.
     */
    private void readChangeRead(IUsmiCimClient client, Boolean newUserMustChangePassword) throws Exception {
        Map before = service.getDeviceData(client);
        Map admin = find(before, "users", "user", "UserName", "Administrator");
        assertEquals("Win32", admin.get("OpType"));
        assertEquals(Boolean.TRUE, admin.get("DontExpirePw"));
        assertTrue(groupsOf(admin).contains("Administrators"));
        assertEquals("Win32", find(before, "groups", "group", "GroupName", "Backup Operators").get("GroupOsType"));
        assertNull(find(before, "users", "user", "UserName", "jdoe"));

        // A single setDeviceData call carries all three actions: add jdoe, modify Administrator
        // and delete the group.
        service.setDeviceData(change("Backup Operators"), client);

        Map after = service.getDeviceData(client);
        Map jdoe = find(after, "users", "user", "UserName", "jdoe");
        assertEquals("John Doe", jdoe.get("FullName"));
        assertEquals(newUserMustChangePassword, jdoe.get("NeedToChangePw"));
        assertEquals(List.of("Users"), groupsOf(jdoe));
        assertEquals("Site Administrator", find(after, "users", "user", "UserName", "Administrator").get("FullName"));
        assertNull(find(after, "groups", "group", "GroupName", "Backup Operators"));
        // Deleting one group must leave the other groups in place.
        assertFalse(list(after, "groups", "group").isEmpty());
    }

    @Test
    public void readsAndChangesAccountsWithNewerProvider() throws Exception {
        // the newer provider's UserAdd takes no password flags
        readChangeRead(newSystem("TESTNEWER", true), Boolean.FALSE);
    }

    @Test
    public void readsAndChangesAccountsWithOlderProvider() throws Exception {
        readChangeRead(newSystem("TESTOLDER", false), Boolean.TRUE);
    }

    @Test
    public void methodErrorComesBackAsServerPluginException() throws Exception {
        // The newer provider is used, so the error code comes from the group deletion method of
        // that provider.
        IUsmiCimClient client = newSystem("TESTERROR", true);
        try {
            service.setDeviceData(change("No Such Group"), client);
            // Reached only if setDeviceData returns normally, which the test treats as a failure.
            fail("deleting a missing group succeeded");
        } catch (ServerPluginException e) {
            assertEquals(2220, e.getErrorCode()); // IBMSD_Group.LocalGroupDel: NERR_GroupNotFound
        }
    }
}
