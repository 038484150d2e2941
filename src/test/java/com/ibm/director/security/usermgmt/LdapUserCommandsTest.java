/*
 * Exercises the user and group commands against the LDAP registry by running each one through
 * Launcher.run with an empty or given stdin. Each test then checks the command's return code and
 * combined output. answer stores both in the fields rc and out, which ok and the assertions read
 * right after each call, so every check must come before the next command overwrites them. Each
 * test makes its own users and groups, whose names end in a suffix fixed when the class loads. The
 * last test calls the group service directly for membership lists.
 */
package com.ibm.director.security.usermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.director.security.usermgmt.services.IUserGroupManagementService;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.director.standin.Launcher;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * The 15 user and group commands on the LDAP registry (jaasindex Ldap): each runs as smcli runs it, through
 * plugin.xml, UserCommands and its Default*Ext, the LDAP user management services and WIM.
 */
public class LdapUserCommandsTest {

    /** Names of this run: the test data folder outlives a run. */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    /**
     * Builds a name from a fixed prefix, the kind and the run suffix; with a clock of 1000 ms the
     * suffix is "rs", so name("mk") is "ldtmkrs". Every call in one run shares the suffix, so only
     * distinct kind strings keep names apart within the run.
     */
    private static String name(String kind) {
        return "ldt" + kind + RUN;
    }

    /**
     * Return code and output of the last command; each run replaces both.
     */
    private int rc;
    private String out;

    /**
     * Before each test, selects the Ldap registry index and resets the OS type that
     * chuserIsLockedLocksThroughLwi changes, then starts the launcher.
     */
    @Before
    public void ldapRegistry() throws Exception {
        System.setProperty("com.ibm.lwi.security.jaas.jaasindex", "Ldap");
        System.setProperty("director.ostype", "23");
        Launcher.start();
    }

    /** Runs the command with stdin; out is its stdout and stderr together. */
    private String answer(String stdin, String command, String... args) throws Exception {
        StringWriter o = new StringWriter();
        StringWriter e = new StringWriter();
        // The stdin text answers any confirmation prompt, as rmuserRemovesTheUser does with "n".
        rc = Launcher.run(command, args, o, e, new StringReader(stdin));
        // Concatenation puts all of stdout before any of stderr, so an assertion on the whole text
        // finds a message on either stream.
        out = o + "" + e;
        return out;
    }

    private String run(String command, String... args) throws Exception {
        return answer("", command, args);
    }

    /**
     * Runs the command and fails the test unless it returns 0, putting the command, its arguments
     * and its output into the failure message.
     */
    private void ok(String command, String... args) throws Exception {
        run(command, args);
        assertEquals(command + " " + Arrays.toString(args) + ": " + out, 0, rc);
    }

    /** A -f file with these lines, in the test data folder. */
    private static String file(String lines) throws Exception {
        // Every call in one run writes the same file name, so each call replaces the previous
        // contents; callers hand the path straight to one command. The bytes use the platform
        // default charset.
        File file = new File(System.getProperty("twg.directory.root"), name("f") + ".txt");
        Files.write(file.toPath(), lines.getBytes());
        return file.getPath();
    }

    private void newUser(String user, String password) throws Exception {
        // Gives -A with cn and sn because mkuser on this registry refuses a user without
        // attributes, as mkuserRulesOnTheLdapRegistry checks.
        ok("mkuser", "-u", user, "-p", password, "-A", "cn=Ldt User,sn=User,Description=made");
    }

    /**
     * One user gets an explicit role and group; the long listing must show that role beside the
     * default one, the attributes under lower-case keys and the membership.
     */
    @Test
    public void mkuserMakesTheUserThatLsuserShows() throws Exception {
        String user = name("mk");
        ok("mkusergp", "-g", name("mkg"));
        ok("mkuser", "-u", user, "-p", "Passw0rd1", "-A", "cn=Ldt Made,Description=new one", "-a", "SMOperator",
                "-g", name("mkg"));
        assertTrue(out, out.contains("User " + user + " was created."));
        ok("lsuser", "-l", "-u", user);
        assertTrue(out, out.contains("'SMOperator' applied to <ALL GROUPS>"));
        assertTrue(out, out.contains("'SMMonitor' applied to <ALL GROUPS>")); // the default role
        assertTrue(out, out.contains("cn: Ldt Made") && out.contains("description: new one"));
        assertTrue(out, out.contains("GroupMembership: {'" + name("mkg") + "'}"));
        ok("lsusergp", "-A", "Members", "-g", name("mkg"));
        // Exact equality after trim proves the group has this one member and nothing else.
        assertEquals(name("mkg") + ": {" + user + "}", out.trim());
    }

    @Test
    public void chuserChangesAttributesRolesGroupsAndPassword() throws Exception {
        String user = name("ch");
        String group = name("chg");
        ok("mkusergp", "-g", group);
        newUser(user, "Passw0rd1");
        // -e adds the role and -g the group in one call; the listings that follow check both sides
        // of the membership.
        ok("chuser", "-u", user, "-A", "Description=changed", "-e", "SMManager", "-g", group);
        ok("lsuser", "-l", "-u", user);
        assertTrue(out, out.contains("description: changed") && out.contains("'SMManager' applied"));
        assertTrue(out, out.contains("GroupMembership: {'" + group + "'}"));
        ok("lsusergp", "-A", "Members", "-g", group);
        assertEquals(group + ": {" + user + "}", out.trim());

        // -r takes the role back and -R takes the user out of the group, so neither name may
        // appear in the two listed attributes.
        ok("chuser", "-u", user, "-r", "SMManager", "-R", group);
        ok("lsuser", "-A", "AssignedRoles,GroupMembership", "-u", user);
        assertFalse(out, out.contains("SMManager") || out.contains(group));

        ok("chuser", "-u", user, "-p", "Passw0rd2"); // the old password is the stored one
        ok("chuserpwd", "-u", user, "-o", "Passw0rd2", "-p", "Passw0rd3");
        // A -f line naming a group that does not exist fails with return code 1, even though the
        // role in it exists.
        run("chuser", "-f", file(user + ":extend:SMManager;" + name("nogroup") + "\n"));
        assertTrue(out, rc == 1 && out.contains("Resource group " + name("nogroup") + " was not found."));
    }

    @Test
    public void chuserpwdChangesThePasswordWithTheOldOne() throws Exception {
        String user = name("pw");
        newUser(user, "Passw0rd1");
        ok("chuserpwd", "-u", user, "-o", "Passw0rd1", "-p", "Passw0rd2");
        assertTrue(out, out.contains("The password was changed."));
        // The first password no longer matches after the change, so this call fails with return
        // code 1 and both lines of the message.
        run("chuserpwd", "-u", user, "-o", "Passw0rd1", "-p", "Passw0rd3");
        assertEquals(out, 1, rc);
        assertTrue(out, out.contains("The current password is not correct.\nThe password was not changed."));
        // Passw0rd2 still works as the current password, so the failed call left the password
        // alone.
        ok("chuserpwd", "-u", user, "-o", "Passw0rd2", "-p", "Passw0rd3");
    }

    @Test
    public void resetuserpwdSetsANewPassword() throws Exception {
        String user = name("rs");
        newUser(user, "Passw0rd1");
        ok("resetuserpwd", "-u", user);
        // The generated password is taken as the run of non-blank characters after the user name;
        // using it as the current password below proves it was set.
        Matcher m = Pattern.compile("The new password of user " + user + ": (\\S+)").matcher(out);
        assertTrue(out, m.find());
        ok("chuserpwd", "-u", user, "-o", m.group(1), "-p", "Passw0rd2");
    }

    @Test
    public void lockCommandsReportWhatTheLdapServiceAnswers() throws Exception {
        String user = name("lk");
        newUser(user, "Passw0rd1");
        // Lock, unlock and both status queries all return 0 here; the status lines are checked as
        // name = false.
        ok("lockuser", "-u", user);
        assertTrue(out, out.contains("The users were locked."));
        ok("userlocked", "-u", user);
        assertTrue(out, out.contains(user + " = false")); // the LDAP service locks no one
        ok("unlockuser", "-u", user);
        assertTrue(out, out.contains("The users were unlocked."));
        ok("pwdexpired", "-u", user);
        assertTrue(out, out.contains(user + " = false"));
    }

    /** Off the appliance, chuser -A IsLocked goes to LWI's lock. */
    @Test
    public void chuserIsLockedLocksThroughLwi() throws Exception {
        String user = name("il");
        newUser(user, "Passw0rd1");
        // The OS type is switched before the commands and put back in finally even if an assertion
        // fails; @Before also resets it for the next test.
        System.setProperty("director.ostype", "36");
        try {
            ok("chuser", "-u", user, "-A", "IsLocked=true");
            assertTrue(out, out.contains("User " + user + " was locked."));
            ok("lsuser", "-A", "IsLocked", "-u", user);
            // With -A and one attribute, lsuser prints a bare "name: value" line, so the output is
            // compared whole.
            assertEquals(user + ": true", out.trim());
            ok("chuser", "-u", user, "-A", "IsLocked=false");
            ok("lsuser", "-A", "IsLocked", "-u", user);
            assertEquals(user + ": false", out.trim());
        } finally {
            System.setProperty("director.ostype", "23");
        }
    }

    @Test
    public void groupCommandsWorkOnGroupsAndMemberships() throws Exception {
        String parent = name("gpa");
        String child = name("gpb");
        ok("mkusergp", "-g", parent, "-A", "Description=parent");
        assertTrue(out, out.contains("User group " + parent + " was created."));
        // -a makes the new group a member of parent and -r gives it a role, both read back through
        // the child's long listing.
        ok("mkusergp", "-g", child, "-a", parent, "-r", "SMMonitor");
        ok("lsusergp", "-l", "-g", child);
        assertTrue(out, out.contains("GroupMembership: {'" + parent + "'}") && out.contains("'SMMonitor' applied"));
        ok("lsusergp", "-A", "Description,Members", "-g", parent);
        // The -A listing puts the asked attributes after the name, here the description, then the
        // member set.
        assertEquals(parent + ": parent, {" + child + "}", out.trim());
        ok("chusergp", "-g", parent, "-e", "SMOperator", "-A", "Description=renamed");
        ok("lsusergp", "-A", "Description,AssignedRoles", "-g", parent);
        assertTrue(out, out.startsWith(parent + ": renamed, {") && out.contains("'SMOperator' applied"));
        // A file line with an unknown role fails with return code 1, names the role and reports
        // the group unchanged.
        run("chusergp", "-f", file(parent + ":extend:Nope\n"));
        assertTrue(out, rc == 1 && out.contains("Role Nope was not found.") && out.contains("was not changed."));
        // -d with a=b also leaves the group unchanged, with return code 1.
        run("chusergp", "-g", parent, "-d", "a=b");
        assertTrue(out, rc == 1 && out.contains("The user group was not changed."));

        run("rmusergp", "-g", child, "-F"); // a member of an authorized group stays authorized
        assertTrue(out, out.contains("User group " + child + " cannot be deauthorized"));
        // -F skips the confirmation prompt; deauthorizing drops the group from the plain lsusergp
        // listing until authusergp brings it back.
        ok("rmusergp", "-g", parent, "-F");
        assertTrue(out, out.contains(parent + " deauthorized."));
        assertFalse(run("lsusergp").contains(parent));
        ok("authusergp", "-g", parent);
        assertTrue(out, out.contains("User group " + parent + " was authorized."));
        assertTrue(run("lsusergp").contains(parent));
        ok("rmusergp", "-r", "-g", parent, "-F"); // removes it from the registry
        assertTrue(out, out.contains(parent + " removed."));
        // Once the group is gone from the registry, authusergp returns 51.
        run("authusergp", "-g", parent);
        assertEquals(out, 51, rc);
        // Removing parent also removed the child's membership in it.
        ok("lsusergp", "-l", "-g", child);
        assertFalse(out, out.contains(parent));
        // -h prints the usage text, starting with the synopsis line, and returns 0.
        run("chusergp", "-h");
        assertTrue(out, rc == 0 && out.startsWith("  smcli chusergp [-h | -? | --help]\n"));
    }

    @Test
    public void rmuserRemovesTheUser() throws Exception {
        String user = name("rm");
        newUser(user, "Passw0rd1");
        // Answering n to the prompt cancels, so the user is still listed; the -F call below
        // removes it with no answer given.
        answer("n\n", "rmuser", "-u", user);
        assertTrue(run("lsuser").contains(user));
        ok("rmuser", "-u", user, "-F");
        assertTrue(out, out.contains("The users were removed."));
        assertFalse(run("lsuser").contains(user));
        newUser(user, "Passw0rd1"); // the registry has no such user left
    }

    /**
     * The return codes checked here are 50 for an unknown user in chuser and pwdexpired, and 1 for
     * a missing -u or for two options that exclude each other. A role the user lacks gives 52, and
     * rmuser is only required to fail.
     */
    @Test
    public void wrongUseGetsTheMessageAndReturnCode() throws Exception {
        String nobody = name("no");
        run("chuser", "-u", nobody, "-A", "Description=x");
        assertEquals(50, rc);
        assertTrue(out, out.contains("User " + nobody + " was not found."));
        run("pwdexpired", "-u", nobody);
        assertEquals(50, rc);
        run("rmuser", "-u", nobody, "-F");
        assertTrue(out, rc != 0 && out.contains("User " + nobody + " was not found."));

        run("mkuser", "-p", "Passw0rd1");
        assertEquals(1, rc);
        assertTrue(out, out.contains("No user was given. Use the -u option."));
        run("chuserpwd", "-p", "Passw0rd1");
        assertTrue(out, rc == 1 && out.contains("No user was given. Use the -u option."));

        // -u with -f, and -A with -l, are each refused with return code 1.
        run("mkuser", "-u", nobody, "-f", "users.txt");
        assertTrue(out, rc == 1 && out.contains("Only one of the options -u, -f can be specified."));
        run("lsusergp", "-A", "Description", "-l");
        assertTrue(out, rc == 1 && out.contains("Only one of the options -A,-l can be specified."));

        String user = name("nr");
        newUser(user, "Passw0rd1");
        ok("chuser", "-u", user, "-r", "SMMonitor"); // the user's only role
        // The second removal finds the role gone and returns 52.
        run("chuser", "-u", user, "-r", "SMMonitor");
        assertTrue(out, rc == 52 && out.contains("Role SMMonitor is not assigned."));
    }

    @Test
    public void mkuserRulesOnTheLdapRegistry() throws Exception {
        String user = name("ru");
        // Without -A the command is refused with return code 1.
        run("mkuser", "-u", user, "-p", "Passw0rd1");
        assertTrue(out, rc == 1 && out.contains("For an LDAP user registry, give the attributes"));
        // An unknown group yields 52 even though the attributes are given.
        run("mkuser", "-u", user, "-p", "Passw0rd1", "-A", "Description=x", "-g", name("nog"));
        assertTrue(out, rc == 52 && out.contains("User group " + name("nog") + " was not found."));
        run("lsuser", "-u", user);
        assertEquals(out, 1, rc); // none of them made the user
        newUser(user, "Passw0rd1");
        // A second mkuser of the same name returns 1.
        run("mkuser", "-u", user, "-p", "Passw0rd1", "-A", "Description=x");
        assertTrue(out, rc == 1 && out.contains(user + " already exists as a user."));
        // abc fails the password policy, so chuserpwd returns 1.
        run("chuserpwd", "-u", user, "-o", "Passw0rd1", "-p", "abc");
        assertTrue(out, rc == 1 && out.contains("The password does not meet the requirements of the password policy."));
        // A -f line gives the name, then p: with the password and A: with attributes, separated by
        // semicolons.
        ok("mkuser", "-f", file(name("fu") + ";p:Passw0rd1;A:cn=From File,sn=File\n"));
        ok("lsuser", "-l", "-u", name("fu"));
        assertTrue(out, out.contains("cn: From File"));
    }

    /** The String[] membership operations of the LDAP group service (no command reaches them on LDAP alone). */
    @Test
    public void ldapGroupServiceMembershipLists() throws Exception {
        String user = name("ms");
        String group = name("msg");
        String sub = name("mss");
        newUser(user, "Passw0rd1");
        ok("mkusergp", "-g", group);
        ok("mkusergp", "-g", sub);
        // Takes the group service the registry hands out while the Ldap index is set, and calls
        // its String[] methods directly.
        IUserGroupManagementService service = UserManagementServiceRegistry.getInstance()
                .getUserGroupManagementService();
        service.addUsertoUserGroup(new String[] {user}, group);
        // Each getter must return a List equal to the expected one, here holding exactly the one
        // name.
        assertEquals(Collections.singletonList(user), service.getAllUsersForUserGroup(group));
        assertEquals(Collections.singletonList(group), service.getAllUserGroupsForUser(user));
        service.removeUserFromUserGroup(new String[] {user}, group);
        // After removal the list is empty rather than null.
        assertEquals(Collections.emptyList(), service.getAllUsersForUserGroup(group));

        // Repeats the add, read and remove cycle for a group nested in a group.
        service.addUserGroupToUserGroup(new String[] {sub}, group);
        assertEquals(Collections.singletonList(sub), service.getAllUserGroupsForUserGroup(group));
        service.removeUserGroupFromUserGroup(new String[] {sub}, group);
        assertEquals(Collections.emptyList(), service.getAllUserGroupsForUserGroup(group));
    }
}
