/*
 * Runs cfgpwdpolicy, cfgappcred and cfgcertpolicy through Launcher.run and checks their output,
 * return codes and the state they leave in PasswordPolicyService and the certificate policy
 * service. save captures the enterprise rule, the db2 application password and the trust policy
 * before each test, and restore writes them back afterwards. Because the policy data is shared,
 * this pairing is what keeps the tests independent of one another. run keeps stdout and stderr
 * apart in out and err, so each assertion can name the stream it expects. rule writes a rule
 * directly, giving each test a known starting policy. The last test calls isPasswordValid
 * directly, without going through a command.
 */
package com.ibm.director.security.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.director.security.config.impl.PasswordPolicyService;
import com.ibm.director.standin.Launcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * cfgpwdpolicy, cfgappcred and cfgcertpolicy (config/cli/ConfigCLI) run as smcli runs them (Launcher.run), and
 * the password rule that PasswordPolicyService.isPasswordValid applies. The policy lives in the shared test data
 * folder, so each test puts back the rule, application password and trust policy it changes.
 */
public class ConfigCLITest {

    /**
     * Singleton shared with the commands that Launcher runs, so a rule set here is what the
     * commands see, and what they change is what this test reads back.
     */
    private static final PasswordPolicyService POLICY = PasswordPolicyService.getInstance();

    private PasswordRule savedRule;
    private char[] savedDb2;
    private String savedTrust;
    private String out;
    private String err;

    @BeforeClass
    public static void startBundle() throws Exception {
        // Must be set before Launcher.start so the bundle starts against that registry; the mkuser
        // run in the first test depends on it.
        System.setProperty("com.ibm.lwi.security.jaas.jaasindex", "Ldap"); // stubs/smcli's default
        Launcher.start();
    }

    @Before
    public void save() {
        // Saved before each test so restore can undo whatever the test or the commands it ran
        // changed in the shared data.
        savedRule = POLICY.getEnterprisePasswordRule();
        savedDb2 = POLICY.getPasswordValue("db2");
        savedTrust = com.ibm.director.security.Activator.getCertMgmtPolicyService().getTrustPolicy();
    }

    @After
    public void restore() throws Exception {
        // Runs even when a test fails, so a failing test cannot leave a changed rule, password or
        // trust policy behind for the next test.
        POLICY.setEnterprisePasswordRule(savedRule);
        POLICY.setPasswordValue("db2", savedDb2);
        com.ibm.director.security.Activator.getCertMgmtPolicyService().setTrustPolicy(savedTrust);
    }

    private int run(String command, String... args) throws Exception {
        StringWriter o = new StringWriter();
        StringWriter e = new StringWriter();
        // The Reader handed to the command is empty; the cfgappcred prompts in this class are fed
        // through System.in instead.
        int rc = Launcher.run(command, args, o, e, new StringReader(""));
        out = o.toString();
        err = e.toString();
        return rc;
    }

    /**
     * Writes the rule with a fixed 90-day expiration and the aes algorithm; for example rule(8,
     * true, true, false, true) sets the required-character text to
     * Char/=true,Number/=true,UpperCase/=false with length 8, enabled.
     */
    private static void rule(int minLength, boolean letter, boolean number, boolean upper, boolean enabled)
            throws Exception {
        POLICY.setEnterprisePasswordRule(new PasswordRule(minLength, "Char/=" + letter + ",Number/=" + number
                + ",UpperCase/=" + upper, 90, "aes", enabled));
    }

    @Test
    public void cfgpwdpolicyShowsAndChangesThePolicyThatMkuserObeys() throws Exception {
        rule(8, true, true, false, true);
        // stderr is the assertion message, so a nonzero return code shows what the command printed
        // on failure.
        assertEquals(err, 0, run("cfgpwdpolicy"));
        // The list of required characters keeps a trailing space after its last entry.
        assertEquals("The password policy is enabled.\nPassword expiration (days): 90\nMinimum password length: 8\n"
                + "Required characters: letter number \nEncryption algorithm: aes\n", out);

        // Per the listing that follows, this sets length 10, adds uppercase to the required
        // classes, sets expiration to 30 days and the algorithm to des3.
        assertEquals(err, 0, run("cfgpwdpolicy", "-l", "10", "-u", "-x", "30", "-a", "des3"));
        assertEquals(err, 0, run("cfgpwdpolicy"));
        assertTrue(out, out.contains("Password expiration (days): 30\nMinimum password length: 10\n"
                + "Required characters: letter number uppercase letter\n"));
        assertTrue(out, out.endsWith("Encryption algorithm: des3\n"));

        // Passw0rd1 satisfied the old rule; it is too short and the new one wants 10 characters
        assertEquals(1, run("mkuser", "-u", "configclitest1", "-p", "Passw0rd1", "-A", "cn=configclitest1,sn=Test"));
        assertEquals("The password does not meet the requirements of the password policy.\n", out); // (on stdout)

        // Disabling the policy changes only the enabled flag; the expiration and other values set
        // earlier stay as they were.
        assertEquals(err, 0, run("cfgpwdpolicy", "-d"));
        assertEquals(err, 0, run("cfgpwdpolicy"));
        assertTrue(out, out.startsWith("The password policy is disabled.\nPassword expiration (days): 30\n"));
    }

    @Test
    public void cfgpwdpolicyRefusesBadValuesAndLeavesThePolicy() throws Exception {
        rule(8, true, true, false, true);
        // Each bad call returns 1, and -e with -d together is refused as well; the assertions
        // after them show that none of the three calls touched the rule.
        assertEquals(1, run("cfgpwdpolicy", "-a", "rot13"));
        assertEquals("The option algorithm is not valid for this command.\n", err);
        assertEquals(1, run("cfgpwdpolicy", "-l", "ten"));
        assertEquals("The option length is not valid for this command.\n", err);
        assertEquals(1, run("cfgpwdpolicy", "-e", "-d"));
        assertEquals(8, POLICY.getEnterprisePasswordRule().getMinLength());
        assertEquals("aes", POLICY.getEnterprisePasswordRule().getAlgorithm());
        assertTrue(POLICY.getEnterprisePasswordRule().isEnabled());
    }

    @Test
    public void cfgappcredChangesThePasswordWithOptionsAndPrompts() throws Exception {
        rule(8, true, true, false, true);
        POLICY.setPasswordValue("db2", "Old0pass".toCharArray());
        // With -o and -p the command takes both passwords from the options and prints no prompt.
        assertEquals(err, 0, run("cfgappcred", "-a", "db2", "-o", "Old0pass", "-p", "New1pass"));
        assertEquals("The password was changed.\n", out);
        assertEquals("New1pass", new String(POLICY.getPasswordValue("db2")));

        InputStream in = System.in;
        try {
            // The three lines answer the current-password, new-password and confirmation prompts
            // in that order.
            System.setIn(new ByteArrayInputStream("New1pass\nNew2pass\nNew2pass\n".getBytes()));
            assertEquals(err, 0, run("cfgappcred", "-a", "db2"));
            assertEquals("Enter the current password: Enter the new password: Enter the new password again: "
                    + "The password was changed.\n", out);
            assertEquals("New2pass", new String(POLICY.getPasswordValue("db2")));

            // prompted passwords must match and satisfy the policy
            System.setIn(new ByteArrayInputStream("New2pass\nNew3pass\nNew4pass\nNew2pass\nnodigits\nnodigits\n"
                    .getBytes()));
            assertEquals(1, run("cfgappcred", "-a", "db2"));
            assertEquals("The new passwords do not match.\n", err);
            assertEquals(1, run("cfgappcred", "-a", "db2"));
            assertEquals("The new password does not satisfy the password policy.\n", err);
        } finally {
            System.setIn(in);
        }
        // Checked after System.in is restored: neither failed run changed the stored password.
        assertEquals("New2pass", new String(POLICY.getPasswordValue("db2")));
    }

    @Test
    public void cfgappcredRefusesWrongOldPasswordUnknownApplicationAndShortPassword() throws Exception {
        // No rule is set here; Ab1 is expected to fail whatever rule is in place by being only
        // three characters long.
        POLICY.setPasswordValue("db2", "Old0pass".toCharArray());
        assertEquals(1, run("cfgappcred", "-a", "db2", "-o", "Wrong0pass", "-p", "New1pass"));
        assertEquals("The current password is not correct.\n", err);
        assertEquals(1, run("cfgappcred", "-a", "nosuchapp", "-o", "Old0pass", "-p", "New1pass"));
        assertEquals("The option application is not valid for this command.\n", err);
        assertEquals(1, run("cfgappcred", "-a", "db2", "-o", "Old0pass", "-p", "Ab1"));
        assertEquals("The new password does not satisfy the password policy.\n", err);
        assertEquals(1, run("cfgappcred", "-a", "db2", "-o", "Old0pass"));
        // All four refused calls leave the password that was set directly before them.
        assertEquals("Old0pass", new String(POLICY.getPasswordValue("db2")));
    }

    @Test
    public void helpLeavesThePolicyAndTheApplicationPassword() throws Exception {
        rule(8, true, true, false, true);
        // setProperty returns the earlier value, which the finally block puts back, or 23 if there
        // was none.
        String osType = System.setProperty("director.ostype", "36"); // Linux: a rule written here has no expiry days
        try {
            assertEquals(err, 0, run("cfgpwdpolicy", "-h"));
        } finally {
            System.setProperty("director.ostype", osType == null ? "23" : osType);
        }
        // Still 90 days: the help run wrote no rule, not even one without expiry days.
        assertEquals(90, POLICY.getEnterprisePasswordRule().getExipirationDays());

        POLICY.setPasswordValue("db2", "Old0pass".toCharArray());
        assertEquals(err, 0, run("cfgappcred", "-a", "db2", "-o", "Old0pass", "-p", "New1pass"));
        // Changes the password behind the command's back, so the check that follows shows -h wrote
        // nothing, rather than merely repeating the same value.
        POLICY.setPasswordValue("db2", "Other0pass".toCharArray());
        assertEquals(err, 0, run("cfgappcred", "-h"));
        assertEquals("Other0pass", new String(POLICY.getPasswordValue("db2")));
    }

    @Test
    public void cfgcertpolicyShowsAndSwitchesThePolicy() throws Exception {
        // Setting IMPLICIT first makes the test independent of the trust policy left in the shared
        // data.
        assertEquals(err, 0, run("cfgcertpolicy", "-i"));
        assertEquals(err, 0, run("cfgcertpolicy"));
        assertEquals("The certificate trust policy is IMPLICIT.\n", out);
        assertEquals(err, 0, run("cfgcertpolicy", "-e"));
        // Switching to EXPLICIT prints a warning after the status line; a switch to IMPLICIT, as
        // the later check shows, starts with only the status line.
        assertTrue(out, out.startsWith("The certificate trust policy is now EXPLICIT.\nWarning: "));
        assertEquals(err, 0, run("cfgcertpolicy"));
        assertEquals("The certificate trust policy is EXPLICIT.\n", out);
        assertEquals(err, 0, run("cfgcertpolicy", "-i"));
        assertTrue(out, out.startsWith("The certificate trust policy is now IMPLICIT.\n"));
        assertEquals("IMPLICIT", com.ibm.director.security.Activator.getCertMgmtPolicyService().getTrustPolicy());
    }

    @Test
    public void isPasswordValidChecksLengthAndEachCharacterClass() throws Exception {
        // Each rule below requires one class of characters at a time; under this one abcdefgh
        // passes, 12345678 has no letter, and abcdefg has 7 characters, one fewer than the minimum
        // of 8.
        rule(8, true, false, false, true);
        assertTrue(POLICY.isPasswordValid("abcdefgh".toCharArray()));
        assertFalse("no letter", POLICY.isPasswordValid("12345678".toCharArray()));
        assertFalse("too short", POLICY.isPasswordValid("abcdefg".toCharArray()));
        rule(8, false, true, false, true);
        assertTrue(POLICY.isPasswordValid("1234abcd".toCharArray()));
        assertFalse("no number", POLICY.isPasswordValid("abcdefgh".toCharArray()));
        rule(8, false, false, true, true);
        assertTrue(POLICY.isPasswordValid("abcdefgH".toCharArray()));
        assertFalse("no upper case", POLICY.isPasswordValid("abcdefg1".toCharArray()));
        rule(8, true, true, true, false);
        // With the policy disabled, even a one-letter password that breaks every requirement is
        // accepted.
        assertTrue("policy disabled", POLICY.isPasswordValid("a".toCharArray()));
    }
}
