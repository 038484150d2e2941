/*
 * Runs the user and group commands against the OS registry through Launcher.run and checks each
 * one three ways: its return code, its combined output, and the account or group file the CIM
 * server keeps under data/cim. The launcher starts once for the class. Every test begins from the
 * registry index and OS type that @Before sets, since some tests switch either property and
 * restore only the OS type. Names share the prefix P, which keeps the clock's remainder modulo
 * 10000000 to at most five base-36 digits; a remainder of 1000 gives "ostrs". A few tests call the
 * user and group services and AuthenticationService directly.
 */
package com.ibm.director.security.usermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.director.security.cim.services.ServerPluginException;
import com.ibm.director.security.usermgmt.impl.NewUSMSUser;
import com.ibm.director.security.usermgmt.impl.NewUSMSUserGroup;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.director.standin.Launcher;
import com.ibm.lwi.security.impl.AuthenticationService;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user and group commands on the appliance's OS registry (jaasindex OS, OS type Appliance) and on LDAP-or-OS,
 * run as smcli runs them (Launcher.run): LinuxUserManagementService and LinuxUserGroupManagementService over the CIM
 * server stand-in's accounts and the OS tools in stubs/bin.
 */
public class OsUserCommandsTest {

    /** A prefix of this run's names: the data folder outlives a run. */
    private static final String P = "ost" + Long.toString(System.currentTimeMillis() % 10000000L, 36);
    private static final String JAAS = "com.ibm.lwi.security.jaas.jaasindex";

    /** The command's stdout, then its stderr. */
    private String out;

    /**
     * Starts the launcher once for the class rather than before each test.
     */
    @BeforeClass
    public static void startBundle() throws Exception {
        Launcher.start();
    }

    @Before
    public void osRegistryOnTheAppliance() {
        System.setProperty(JAAS, "OS");
        System.setProperty("director.ostype", "23");
    }

    private int run(String command, String... args) throws Exception {
        return runWithInput("", command, args);
    }

    /**
     * Returns the code and leaves stdout, followed by stderr, in out for the assertions.
     */
    private int runWithInput(String stdin, String command, String... args) throws Exception {
        StringWriter o = new StringWriter();
        StringWriter e = new StringWriter();
        int rc = Launcher.run(command, args, o, e, new StringReader(stdin));
        out = o + "" + e;
        return rc;
    }

    /** The OS account or group as the appliance's CIM server keeps it (data/cim/users|groups/NAME); null if none. */
    private static String os(String kind, String name) throws Exception {
        // The file is read as one string, so assertions look for whole name=value lines ending in
        // a newline, such as Locked=true. A missing file gives null, which the removal checks rely
        // on.
        File f = new File(System.getProperty("twg.directory.root"), "data/cim/" + kind + "/" + name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath())) : null;
    }

    private void mkuser(String name, String... more) throws Exception {
        // Prepends -u name -p Passw0rd1 to the extra options, so mkuser("x", "-g", "g") runs
        // mkuser -u x -p Passw0rd1 -g g and must return 0.
        String[] args = new String[4 + more.length];
        System.arraycopy(new String[] {"-u", name, "-p", "Passw0rd1"}, 0, args, 0, 4);
        System.arraycopy(more, 0, args, 4, more.length);
        assertEquals(out, 0, run("mkuser", args));
    }

    @Test
    public void mkuserMakesAnAccountThatLsuserShows() throws Exception {
        assertEquals(out, 0, run("mkusergp", "-g", P + "mg"));
        // The -A names differ from what is stored and shown: MustChangePasswordAfter is kept as
        // daysMustChangePasswordAfter, HomeDirectory is listed as HomeDir, and Description as
        // description.
        mkuser(P + "mk", "-A", "Description=Made here,MustChangePasswordAfter=30,HomeDirectory=/home/" + P, "-g",
                P + "mg");
        assertTrue(out, out.contains("User " + P + "mk was created."));
        assertTrue(os("users", P + "mk").contains("daysMustChangePasswordAfter=30\n"));
        // Joining the group writes the user into the group file's GroupMembers line, which here
        // lists only this user.
        assertTrue(os("groups", P + "mg").contains("GroupMembers=" + P + "mk\n"));

        assertEquals(out, 0, run("lsuser", "-l", "-u", P + "mk"));
        // The long listing starts with "name:" on its own line, then each attribute indented four
        // spaces.
        assertTrue(out, out.startsWith(P + "mk:\n"));
        assertTrue(out, out.contains("    GroupMembership: {'" + P + "mg'}\n"));
        assertTrue(out, out.contains("    HomeDir: /home/" + P + "\n"));
        assertTrue(out, out.contains("    UserName: " + P + "mk\n"));
        assertTrue(out, out.contains("    daysMustChangePasswordAfter: 30\n"));
        assertTrue(out, out.contains("    description: Made here\n"));
    }

    @Test
    public void mkuserFromAFileLineWithRolesFollowedByAttributes() throws Exception {
        assertEquals(out, 0, run("mkusergp", "-g", P + "fg"));
        File file = new File(System.getProperty("twg.directory.root"), P + "users.txt");
        // One -f line holds the name, then p:, g:, a: and A: fields split by semicolons, with the
        // roles before the attributes.
        Files.write(file.toPath(), (P + "fa;p:Passw0rd1;g:" + P + "fg;a:SMOperator;A:Description=From file\n").getBytes());
        assertEquals(out, 0, run("mkuser", "-f", file.getPath()));
        assertTrue(out, out.contains("The users in the file were created."));
        assertTrue(os("users", P + "fa").contains("Description=From file\n"));
        assertTrue(os("groups", P + "fg").contains("GroupMembers=" + P + "fa\n"));
        assertEquals(out, 0, run("lsuser", "-A", "AssignedRoles", "-u", P + "fa"));
        assertTrue(out, out.contains("'SMOperator' applied"));
    }

    @Test
    public void chuserChangesAttributesAndGroups() throws Exception {
        assertEquals(out, 0, run("mkusergp", "-g", P + "cg"));
        mkuser(P + "ch");
        // MustKeepPassword is likewise stored with a days prefix.
        assertEquals(out, 0, run("chuser", "-u", P + "ch", "-A", "Description=Changed,MustKeepPassword=2", "-g",
                P + "cg"));
        assertTrue(out, out.contains("The user was changed."));
        assertTrue(os("users", P + "ch").contains("Description=Changed\n"));
        assertTrue(os("users", P + "ch").contains("daysMustKeepPassword=2\n"));
        assertTrue(os("groups", P + "cg").contains("GroupMembers=" + P + "ch\n"));

        // -R takes the user out of the group, leaving an empty GroupMembers line.
        assertEquals(out, 0, run("chuser", "-u", P + "ch", "-R", P + "cg"));
        assertTrue(os("groups", P + "cg").contains("GroupMembers=\n"));
    }

    @Test
    public void chuserpwdChangesThePasswordGivenTheCurrentOne() throws Exception {
        mkuser(P + "pw");
        // A wrong current password returns 1 and changes nothing, so Passw0rd1 still works in the
        // next call.
        assertEquals(1, run("chuserpwd", "-u", P + "pw", "-o", "Wrong0ne1", "-p", "Passw0rd2"));
        assertTrue(out, out.contains("The current password is not correct."));
        assertEquals(out, 0, run("chuserpwd", "-u", P + "pw", "-o", "Passw0rd1", "-p", "Passw0rd2"));
        assertTrue(out, out.contains("The password was changed."));
        // The new password is checked through the authentication service, not only through the
        // message.
        assertTrue(AuthenticationService.getInstance().isValid(P + "pw", "Passw0rd2"));
    }

    @Test
    public void resetuserpwdForcesAChangeThatPwdexpiredReports() throws Exception {
        mkuser(P + "rs");
        // A new account is not expired; after resetuserpwd, pwdexpired turns true and lsuser shows
        // the forced change instead of a date.
        assertEquals(out, 0, run("pwdexpired", "-u", P + "rs"));
        assertTrue(out, out.contains(P + "rs = false"));

        assertEquals(out, 0, run("resetuserpwd", "-u", P + "rs"));
        Matcher m = Pattern.compile("The new password of user " + P + "rs: (\\S+)").matcher(out);
        assertTrue(out, m.find());
        // The printed password is accepted by the authentication service, so the reset really set
        // it.
        assertTrue(AuthenticationService.getInstance().isValid(P + "rs", m.group(1)));

        assertEquals(out, 0, run("pwdexpired", "-u", P + "rs"));
        assertTrue(out, out.contains(P + "rs = true"));
        // chage -l on the user's own name (getUserFromMap)
        assertEquals(out, 0, run("lsuser", "-l", "-u", P + "rs"));
        assertTrue(out, out.contains("    passwordExpirationDate: Unknown, password is forced to change at next login\n"));
    }

    @Test
    public void lockuserAndUnlockuserAsUserlockedReports() throws Exception {
        mkuser(P + "lk");
        assertEquals(out, 0, run("lockuser", "-u", P + "lk"));
        // Locking writes Locked=true into the account file, and userlocked reads the same state
        // back.
        assertTrue(os("users", P + "lk").contains("Locked=true\n"));
        assertEquals(out, 0, run("userlocked", "-u", P + "lk"));
        assertTrue(out, out.contains(P + "lk = true"));

        assertEquals(out, 0, run("unlockuser", "-u", P + "lk"));
        assertTrue(os("users", P + "lk").contains("Locked=false\n"));
        assertEquals(out, 0, run("userlocked", "-u", P + "lk"));
        assertTrue(out, out.contains(P + "lk = false"));
        // An unknown user gets 50 from both lock commands.
        assertEquals(out, 50, run("lockuser", "-u", P + "none"));
        assertEquals(out, 50, run("unlockuser", "-u", P + "none"));
    }

    @Test
    public void rmuserRemovesTheAccountAndItsMemberships() throws Exception {
        assertEquals(out, 0, run("mkusergp", "-g", P + "rg"));
        mkuser(P + "rm", "-g", P + "rg");
        // y confirms the removal prompt.
        assertEquals(out, 0, runWithInput("y\n", "rmuser", "-u", P + "rm"));
        assertTrue(out, out.contains("The users were removed."));
        assertNull(os("users", P + "rm"));
        // The account file is gone and the group's member line is empty; lsuser of the name now
        // returns 1.
        assertTrue(os("groups", P + "rg").contains("GroupMembers=\n"));
        assertEquals(1, run("lsuser", "-u", P + "rm"));
    }

    @Test
    public void mkusergpLsusergpAndChusergp() throws Exception {
        assertEquals(out, 0, run("mkusergp", "-g", P + "gp", "-A", "Description=First"));
        assertTrue(out, out.contains("User group " + P + "gp was created."));
        // A new group file begins with its GroupID line.
        assertTrue(os("groups", P + "gp").startsWith("GroupID="));
        assertEquals(out, 0, run("lsusergp", "-l", "-g", P + "gp"));
        assertTrue(out, out.contains("    Description: First\n"));

        assertEquals(out, 0, run("chusergp", "-g", P + "gp", "-A", "Description=Second"));
        assertEquals(out, 0, run("lsusergp", "-A", "Description", "-g", P + "gp"));
        // With -A and one attribute, the whole output is the name, the value and a newline.
        assertEquals(P + "gp: Second\n", out);
    }

    @Test
    public void rmusergpDeauthorizesOrRemovesAndAuthusergpAuthorizes() throws Exception {
        assertEquals(out, 0, run("mkusergp", "-g", P + "au"));
        // Without -r, confirming with Y only deauthorizes: lsusergp then returns 27 while the OS
        // group file stays.
        assertEquals(out, 0, runWithInput("Y\n", "rmusergp", "-g", P + "au"));
        assertEquals(27, run("lsusergp", "-g", P + "au"));
        assertTrue(os("groups", P + "au") != null); // still an OS group

        // authusergp makes the existing OS group visible to lsusergp again.
        assertEquals(out, 0, run("authusergp", "-g", P + "au"));
        assertTrue(out, out.contains("User group " + P + "au was authorized."));
        assertEquals(out, 0, run("lsusergp", "-g", P + "au"));

        // -r with -F removes the OS group itself, after which authusergp has nothing to authorize
        // and returns 51.
        assertEquals(out, 0, run("rmusergp", "-r", "-F", "-g", P + "au"));
        assertNull(os("groups", P + "au"));
        assertEquals(51, run("authusergp", "-g", P + "au"));
    }

    @Test
    public void onWindowsTheCommandsAnswerTheyAreNotSupported() throws Exception {
        mkuser(P + "wi");
        // Under this OS type, both a create and a lock return 1 with the support message; finally
        // restores the type before the file checks.
        System.setProperty("director.ostype", "58");
        String msg = "This operation is supported only on a management server that runs Linux or the appliance.";
        try {
            assertEquals(1, run("mkuser", "-u", P + "wn", "-p", "Passw0rd1"));
            assertTrue(out, out.contains(msg));
            assertEquals(1, run("lockuser", "-u", P + "wi"));
            assertTrue(out, out.contains(msg));
        } finally {
            System.setProperty("director.ostype", "23");
        }
        // Neither call touched the OS files: no new account exists, and the existing one is not
        // locked.
        assertNull(os("users", P + "wn"));
        assertFalse(os("users", P + "wi").contains("Locked=true"));
    }

    @Test
    public void ldapOrOsActsOnTheRegistryWhereTheUserIs() throws Exception {
        mkuser(P + "os");
        // With the combined index, existing OS users stay on the OS while new users go to LDAP, so
        // each command must find where its user lives.
        System.setProperty(JAAS, "LDAPorOS");
        mkuser(P + "ld", "-A", "cn=Ldap " + P + ",sn=Person"); // new users go to LDAP
        assertNull(os("users", P + "ld"));
        // lsuser takes a comma-separated list; the LDAP user shows uid and the OS user shows
        // UserName.
        assertEquals(out, 0, run("lsuser", "-l", "-u", P + "ld," + P + "os"));
        assertTrue(out, out.contains("    uid: " + P + "ld\n"));
        assertTrue(out, out.contains("    UserName: " + P + "os\n"));
        // chuser of the OS user writes its OS file, and chuser of the LDAP user must also succeed.
        assertEquals(out, 0, run("chuser", "-u", P + "os", "-A", "Description=On the OS"));
        assertTrue(os("users", P + "os").contains("Description=On the OS\n"));
        assertEquals(out, 0, run("chuser", "-u", P + "ld", "-A", "Description=On LDAP"));

        assertEquals(out, 0, run("lockuser", "-u", P + "os"));
        assertTrue(os("users", P + "os").contains("Locked=true\n"));
        // resetuserpwd on the OS user sets passwordLastChanged to 0 in its file.
        assertEquals(out, 0, run("resetuserpwd", "-u", P + "os"));
        assertTrue(os("users", P + "os").contains("passwordLastChanged=0\n"));

        assertEquals(out, 0, run("rmuser", "-F", "-u", P + "os"));
        assertNull(os("users", P + "os"));
        // The LDAP user survives removal of the OS user, checked through the service registered as
        // Ldap, and is gone after its own rmuser.
        assertNotEquals(null, UserManagementServiceRegistry.getInstance().getUserManagementService("Ldap").getUser(P + "ld"));
        assertEquals(out, 0, run("rmuser", "-F", "-u", P + "ld"));
        assertNull(UserManagementServiceRegistry.getInstance().getUserManagementService("Ldap").getUser(P + "ld"));
    }

    @Test
    public void existingAccountsUnknownUsersAndCimErrors() throws Exception {
        // an existing account: the command refuses it, and so does the service (SystemAccountServiceUnix)
        assertEquals(1, run("mkuser", "-u", "root", "-p", "Passw0rd1"));
        assertTrue(out, out.contains("root already exists as a user."));
        // Through the service, createUser of root fails with the OS creation message ID.
        NewUSMSUser user = new NewUSMSUser();
        user.setProperty("UserName", "root");
        try {
            UserManagementServiceRegistry.getInstance().getUserManagementService().createUser(user,
                    "Passw0rd1".toCharArray());
            fail();
        } catch (UserManagementServiceException e) {
            assertEquals("USER_CREATION_FAILURE_OS", e.getMessageID());
        }

        // an unknown user
        assertEquals(50, run("userlocked", "-u", P + "no"));
        assertTrue(out, out.contains("User " + P + "no was not found."));
        assertEquals(50, run("chuserpwd", "-u", P + "no", "-o", "Passw0rd1", "-p", "Passw0rd2"));

        // a CIM method's error code: LocalGroupAdd of an existing group
        NewUSMSUserGroup group = new NewUSMSUserGroup();
        // root also names an existing group, so the CIM method fails and the service reports
        // USERGP_CREATION_FAILURE_OS.
        group.setProperty("GroupName", "root");
        try {
            UserManagementServiceRegistry.getInstance().getUserGroupManagementService().createUserGroup(group);
            fail();
        } catch (UserManagementServiceException e) {
            assertEquals("USERGP_CREATION_FAILURE_OS", e.getMessageID());
            // Walks the cause chain to the first ServerPluginException, whose error code must be
            // nonzero; if there is none, cause ends as null and the call on it fails the test.
            Throwable cause = e;
            while (cause != null && !(cause instanceof ServerPluginException)) {
                cause = cause.getCause();
            }
            assertNotEquals(0, ((ServerPluginException) cause).getErrorCode());
        }
    }
}
