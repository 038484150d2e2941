package com.ibm.director.security.usermgmt.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.director.standin.Launcher;
import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.sysmgmt.utils.ThreadContextService;
import com.ibm.usmi.kernel.security.USMSAuthorizationService;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The role, permission and session commands of UserCommands, run as smcli runs them (Launcher.run) on the
 * stand-in Director kernel, as the seeded administrator smadmin.
 */
public class UserCommandsTest {

    /** A prefix of this run's role and user names: the data folder outlives a run. */
    private static final String P = "uct" + Long.toString(System.currentTimeMillis() % 10000000L, 36);

    /**
     * Hold the stdout and stderr of the latest run call only; each call replaces both.
     */
    private String out;
    private String err;

    /**
     * Launcher.start returns its stored context after the first call, so this start happens once
     * per JVM even if other classes also call it.
     */
    @BeforeClass
    public static void startBundle() throws Exception {
        Launcher.start();
    }

    /**
     * Reset before every test, so each command sees smcli's values whatever ran earlier in this
     * JVM.
     */
    @Before
    public void smcliDefaults() {
        System.setProperty("com.ibm.lwi.security.jaas.jaasindex", "Ldap"); // smcli's default registry
        System.setProperty("director.ostype", "23"); // and OS type: Appliance
    }

    /** Runs one command; keeps its stdout and stderr in out and err. */
    private int run(String command, String... args) throws Exception {
        StringWriter o = new StringWriter();
        StringWriter e = new StringWriter();
        // The empty reader gives the command no stdin, so any read hits end of input at once;
        // Launcher.run reads the -f file itself and passes its text separately.
        int rc = Launcher.run(command, args, o, e, new StringReader(""));
        // Launcher.run flushes both writers before it returns, even when the command threw, so
        // these strings are complete.
        out = o.toString();
        err = e.toString();
        return rc;
    }

    /**
     * Written with the platform default charset; deleteOnExit removes the file at JVM exit, not
     * when the test ends, and the returned path is passed as the -f argument.
     */
    private static String file(String text) throws Exception {
        File f = File.createTempFile("uct", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes());
        return f.getPath();
    }

    /** A new user (made with mkuser: SMMonitor, the default role), logged in; returns its session id. */
    private String loggedInUser(String name) throws Exception {
        // The failure message joins out and err, so a failed mkuser shows its reason; the session
        // comes from the kernel's login, not from a command.
        int rc = run("mkuser", "-u", name, "-p", "Passw0rd1", "-A", "cn=" + name + ",sn=Test");
        assertEquals(out + err, 0, rc);
        return USMSAuthorizationService.getInstance().login(name, "127.0.0.1");
    }

    @Test
    public void mkroleFromPermissionsAndFromFile() throws Exception {
        // A permission can be named by display name or by its id with a % prefix; lsrole shows
        // both as display names.
        assertEquals(0, run("mkrole", "-p", "View Inventory,%StatusView", P + "mk"));
        assertEquals(0, run("lsrole", "-l", P + "mk"));
        assertTrue(out, out.startsWith(P + "mk:\n    OID: 0x"));
        assertTrue(out, out.contains("    DisplayName: " + P + "mk\n"));
        assertTrue(out, out.contains("    Permissions: View Inventory, View Status\n"));

        // one line a role; a line whose permissions are all unknown creates nothing
        String defs = file(P + "f1:Manage Status,%InventoryCollect\n" + P + "f2:Bogus\n");
        // The return code is 54 even though f1 was created; with -v the success goes to out and
        // each failure to err.
        assertEquals(54, run("mkrole", "-v", "-f", defs));
        assertEquals("Role " + P + "f1 was created.\n", out);
        assertTrue(err, err.contains("Role " + P + "f2 was not created because none of its permissions is valid."));
        assertTrue(err, err.contains("Permission Bogus was not found."));
        assertEquals(0, run("lsrole", "-A", "Permissions", P + "f1"));
        assertEquals(P + "f1: {Manage Status, Collect Inventory}\n", out);
        // 52 means the role was not found, so f2 was never created.
        assertEquals(52, run("lsrole", P + "f2"));
    }

    @Test
    public void lsroleSelectsSortsAndFormats() throws Exception {
        run("mkrole", "-p", "View Status", P + "ls");
        run("chrole", "-A", "Description=Aaa " + P, P + "ls");
        // -A with -s sorts by the values: the new description sorts before the seeded ones
        assertEquals(0, run("lsrole", "-A", "Description,Permissions", "-s", "-d", " | ", "-r",
                "SMMonitor," + P + "ls"));
        assertEquals(P + "ls: Aaa " + P + " | {View Status}\n"
                + "SMMonitor: Monitors systems: read-only access | {View Inventory, View Status, View Configuration}\n",
                out);
        // -w selects roles by an attribute value and prints only their names.
        assertEquals(0, run("lsrole", "-w", "Description=Aaa " + P));
        assertEquals(P + "ls\n", out);
        assertEquals(0, run("lsrole", "-o", "-f", file(P + "ls\n")));
        assertTrue(out, out.matches(P + "ls, 0x[0-9a-f]+\n"));
        // Takes the hex id from the first 0x to the end; trim drops the newline.
        String oid = out.substring(out.indexOf("0x")).trim();
        assertEquals(0, run("lsrole", "-p", "-d", ";", oid + ",SMAdministrator"));
        // Expects two hex ids joined by the -d separator, with this role's id second although it
        // was named first.
        assertTrue(out, out.matches("0x[0-9a-f]+;" + oid + "\n"));
    }

    @Test
    public void chroleExtendsRemovesAndSetsAttributes() throws Exception {
        run("mkrole", "-p", "View Status", P + "ch");
        // -e adds permissions, -r removes them, and -A sets an attribute; each is a separate
        // command because chrole refuses them together.
        assertEquals(0, run("chrole", "-e", "Manage Status,%InventoryView", P + "ch"));
        assertEquals(0, run("chrole", "-r", "View Status", P + "ch"));
        assertEquals(0, run("chrole", "-A", "Description=changed", P + "ch"));
        assertEquals(0, run("lsrole", "-A", "Permissions,Description", P + "ch"));
        assertEquals(P + "ch: {Manage Status, View Inventory}, changed\n", out);

        // Removing the permission a second time returns 55, and the message names it by its id
        // StatusView rather than by the name given.
        assertEquals(55, run("chrole", "-r", "View Status", P + "ch"));
        assertEquals("Permission StatusView is not part of the role.\n", err);
        // Setting OID returns 60, a different code from the 27 for an unknown attribute.
        assertEquals(60, run("chrole", "-A", "OID=5", P + "ch"));
        assertEquals(27, run("chrole", "-A", "Foo=bar", P + "ch"));
        assertEquals("The attribute Foo is not valid.\n", err);

        // One change per line in the form role:extend or remove:permissions; both lines are
        // applied in order.
        String changes = file(P + "ch:extend:View Status\n" + P + "ch:remove:%InventoryView\n");
        assertEquals(0, run("chrole", "-f", changes));
        assertEquals(0, run("lsrole", "-A", "Permissions", P + "ch"));
        assertEquals(P + "ch: {Manage Status, View Status}\n", out);
    }

    @Test
    public void chroleFromFileReportsABadLineAndAMissingFile() throws Exception {
        run("mkrole", "-p", "View Status", P + "cf");
        // The whole command returns 1, yet the valid first line was still applied, as the lsrole
        // below shows; the bad line's text is reported as the role.
        assertEquals(1, run("chrole", "-f", file(P + "cf:extend:Manage Status\nbadline\n")));
        assertEquals("The line for role badline is not valid. Use role:extend|remove|attribute:values.\n", err);
        assertEquals(0, run("lsrole", "-A", "Permissions", P + "cf"));
        assertEquals(P + "cf: {View Status, Manage Status}\n", out);
        // The file does not exist, so fileBuffers passes no text and chrole returns 2.
        String missing = new File(System.getProperty("java.io.tmpdir"), P + "none.txt").getPath();
        assertEquals(2, run("chrole", "-f", missing));
        assertEquals("The file " + missing + " was not found or could not be read.\n", err);
    }

    @Test
    public void rmroleRemovesRolesButNotTheServers() throws Exception {
        run("mkrole", "-p", "View Status", P + "rm1");
        run("mkrole", "-p", "View Status", P + "rm2");
        // rmrole with -v reports removals on err, while mkrole with -v reports creations on out.
        assertEquals(0, run("rmrole", "-v", P + "rm1," + P + "rm2"));
        assertEquals("Role " + P + "rm1 was removed.\nRole " + P + "rm2 was removed.\n", err);
        assertEquals(52, run("lsrole", "-r", P + "rm1"));
        // Return code 0 even though the role is refused: the refusal appears only on err, and the
        // role is still listed.
        assertEquals(0, run("rmrole", "SMAdministrator"));
        assertEquals("Role SMAdministrator cannot be removed.\n", err);
        assertEquals(0, run("lsrole", "SMAdministrator"));
    }

    @Test
    public void lspermListsAllByCategoryAndByUser() throws Exception {
        // -I adds the permission's % id after its display name.
        assertEquals(0, run("lsperm", "-I", "-A", "Category", "View Status"));
        assertEquals("View Status, %StatusView: StatusManagement\n", out);
        assertEquals(0, run("lsperm", "-c", "all"));
        assertEquals("Administration\nInventory\nOther\nStatus Management\nSystem Configuration\n", out);
        // the administrator holds all permissions: -c lists all of the category
        assertEquals(0, run("lsperm", "-u", "smadmin", "-c", "Inventory"));
        assertEquals("\nCollect Inventory : Collect inventory from systems\n"
                + "View Inventory : View the inventory collected from systems\n", out);
        assertEquals(59, run("lsperm", "-u", "smadmin", "-c", "Nope"));

        // a new user holds the default role SMMonitor: by category, only what it holds
        loggedInUser(P + "perm");
        // The new user holds only the default role, so Collect Inventory is missing from its list.
        assertEquals(0, run("lsperm", "-u", P + "perm", "-c", "Inventory"));
        assertEquals("\nView Inventory : View the inventory collected from systems\n", out);
        assertEquals(0, run("lsperm", "-u", P + "perm"));
        assertTrue(out, out.contains("Category: Status Management\nView Status : View the problems"));
        // 50 is returned for a user that does not exist.
        assertEquals(50, run("lsperm", "-u", P + "nobody"));
    }

    @Test
    public void lspermOfOthersNeedsTheAdministrator() throws Exception {
        loggedInUser(P + "mon");
        // Switches the caller to the monitor user; the finally block restores the caller that
        // Launcher.start logged in with, using the same property and default.
        SecurityContext.login(P + "mon");
        try {
            // Both the explicit -u smadmin and the plain lsperm return 26, while the user's own
            // permissions are allowed.
            assertEquals(26, run("lsperm", "-u", "smadmin"));
            assertEquals("You are not authorized to perform this operation.\n", err);
            assertEquals(26, run("lsperm"));
            assertEquals(0, run("lsperm", "-u", P + "mon", "-c", "Inventory"));
        } finally {
            SecurityContext.login(System.getProperty("director.caller", "smadmin"));
        }
    }

    @Test
    public void endsessionEndsOtherUsersSessions() throws Exception {
        String session = loggedInUser(P + "es1");
        assertEquals(71, run("endsession", "-u", P + "es1", "-s", "nosuch"));
        assertEquals("Session nosuch was not found.\n", err);
        assertEquals(0, run("endsession", "-u", P + "es1", "-s", session));
        // Checked on the kernel directly, since endsession prints nothing here.
        assertEquals(0, USMSAuthorizationService.getInstance().getUserByName(P + "es1").getUserSessions().length);

        // every user without a session is named once
        loggedInUser(P + "es2");
        // Ends es2's sessions first so that neither user has any left; then one line is written
        // for each user without a session.
        run("endsession", P + "es2");
        assertEquals(70, run("endsession", "-u", P + "es1," + P + "es2"));
        assertEquals("User " + P + "es1 has no active session.\nUser " + P + "es2 has no active session.\n", err);

        // never the caller's own
        assertEquals(71, run("endsession", "-u", "smadmin", "-s",
                ThreadContextService.getCurrent().getSessionId()));
        // Ending all of smadmin's sessions returns 0, yet one session remains: the session running
        // the command.
        assertEquals(0, run("endsession", "-u", "smadmin"));
        assertEquals(1, USMSAuthorizationService.getInstance().getUserByName("smadmin").getUserSessions().length);
    }

    @Test
    public void unknownRoleIsReported() throws Exception {
        assertEquals(52, run("lsrole", P + "none"));
        assertEquals("Role " + P + "none was not found.\n", err);
        // rmrole reports an unknown role as 52, but chrole returns 125 with the same message.
        assertEquals(52, run("rmrole", "-r", P + "none"));
        assertEquals(125, run("chrole", "-e", "View Status", P + "none"));
        assertEquals("Role " + P + "none was not found.\n", err);
        // A name in 0x form is looked up as an object id, which gives its own message.
        assertEquals(52, run("lsrole", "0xfffffff"));
        assertEquals("No role has the object ID 0xfffffff.\n", err);
    }

    @Test
    public void exclusiveOptionsAreRefused() throws Exception {
        // Each conflicting pair of options returns 1 before the command does any work.
        assertEquals(1, run("lsrole", "-o", "-p"));
        assertEquals("Only one of the options -o,-p can be specified.\n", err);
        assertEquals(1, run("lsrole", "-r", "SMMonitor", "-w", "Name=SMMonitor"));
        assertEquals(1, run("chrole", "-e", "View Status", "-r", "View Status", "SMMonitor"));
        assertEquals("Only one of the options -e, -r, -A, -f can be specified.\n", err);
        assertEquals(1, run("mkrole", "-p", "View Status", "-f", "x", P + "x"));
        // -s sorts by the -A values, so it is refused without -A.
        assertEquals(1, run("lsrole", "-s"));
        assertEquals("The option -s cannot be used without the option -A.\n", err);
    }

    @Test
    public void helpWithOtherOptionsIsRefused() throws Exception {
        for (String command : new String[] { "lsrole", "mkrole", "chrole", "rmrole", "lsperm", "endsession" }) {
            // Checked for each of the six commands: -h with any other option returns 1, while -h
            // alone returns 0 and prints the usage.
            assertEquals(command, 1, run(command, "-h", "-f", "x"));
            assertEquals(command, "The option -h cannot be combined with other options.\n", err);
            assertEquals(command, 0, run(command, "-h"));
            assertTrue(command, out.startsWith("  smcli " + command + " [-h | -? | --help]\n"));
        }
    }

    @Test
    public void roleNameMustBeUnique() throws Exception {
        assertEquals(0, run("mkrole", "-p", "View Status", P + "u"));
        // Returns 53 for a name that is already used, even when the permissions differ.
        assertEquals(53, run("mkrole", "-p", "Manage Status", P + "u"));
        assertEquals("Role " + P + "u was not created: a role with this name already exists.\n", err);
    }
}
