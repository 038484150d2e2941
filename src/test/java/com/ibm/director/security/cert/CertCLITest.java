/*
 * Drives lscert, importcert, exportcert, rmcert, revokecert and unrevokecert through Launcher.run
 * with captured output and scripted standard input. Each test then reads results back with further
 * commands to check store contents, exit codes and messages. The stores persist across tests and
 * runs, so the cleanup before each test deletes every alias beginning with "cct" in both stores.
 * The out and err fields are replaced by each run, so every check must come before the next
 * command. Service error texts are looked up in resource bundles rather than written as literals,
 * so the checks follow the bundles' wording.
 */
package com.ibm.director.security.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.director.security.Activator;
import com.ibm.director.security.cert.impl.USMiKeyCertMgmtService;
import com.ibm.director.security.cert.services.IX509Certificate;
import com.ibm.director.standin.Launcher;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * lscert, importcert, exportcert, rmcert, revokecert and unrevokecert (cert/cli/CertCLI) run as smcli runs them
 * (Launcher.run) on the trust store and key store of the shared test data folder, with a root CA certificate and
 * a leaf it signs (test resources cct-ca.pem and cct-leaf.pem). Each test starts with no "cct" alias in either store.
 */
public class CertCLITest {

    /**
     * Absolute paths of the two PEM files, resolved once from the classpath, because the commands
     * take a file path after -F.
     */
    private static String ca;
    private static String leaf;
    /**
     * Output of the most recent run only; every call overwrites both fields.
     */
    private String out;
    private String err;

    @BeforeClass
    public static void startBundle() throws Exception {
        Launcher.start();
        ca = new File(CertCLITest.class.getResource("cct-ca.pem").toURI()).getAbsolutePath();
        leaf = new File(CertCLITest.class.getResource("cct-leaf.pem").toURI()).getAbsolutePath();
    }

    /** Removes what earlier runs left (revoked marks go with the last alias of a certificate). */
    @Before
    public void removeCctAliases() throws Exception {
        // Both stores are cleaned because tests import into TRUST and KEY. Matching the "cct"
        // prefix rather than listed aliases also catches leftovers from an aborted run.
        for (USMiKeyCertMgmtService store : new USMiKeyCertMgmtService[] {
                Activator.getKeyCertMgmtServiceFactory().getTrustStoreService(),
                Activator.getKeyCertMgmtServiceFactory().getKeyStoreService() }) {
            for (IX509Certificate cert : store.enumerateX509Certificates()) {
                if (cert.getAlias().startsWith("cct")) {
                    store.removeX509Certificate(cert.getAlias());
                }
            }
        }
    }

    /** Runs the command with the line answered to its confirmation prompt on standard input. */
    private int answer(String stdin, String command, String... args) throws Exception {
        StringWriter o = new StringWriter();
        StringWriter e = new StringWriter();
        // The reader supplies the reply to a confirmation prompt; the writers capture what the
        // command prints.
        int rc = Launcher.run(command, args, o, e, new StringReader(stdin));
        out = o.toString();
        err = e.toString();
        return rc;
    }

    private int run(String command, String... args) throws Exception {
        // Empty input suits commands that don't prompt or that are forced with -F.
        return answer("", command, args);
    }

    private static String text(String bundle, String key) {
        // Trimmed so the text can be matched inside command output regardless of whitespace around
        // the bundle entry.
        return ResourceBundle.getBundle(bundle).getString(key).trim();
    }

    private static String serviceText(String messageId) {
        // Message IDs raised by the key store service resolve through the kernel security resource
        // bundle.
        return text("com.ibm.usmi.kernel.security.SecurityResource", messageId);
    }

    @Test
    public void importcertPutsTheCertificateIntoTheStoreGiven() throws Exception {
        // Passing err as the message makes a failed exit code show what the command wrote to
        // standard error.
        assertEquals(err, 0, run("importcert", "-t", "TRUST", "-a", "cctimpca", "-F", ca));
        assertEquals("The certificate was imported.\n", out);
        assertEquals(err, 0, run("importcert", "-t", "KEY", "-a", "cctimpleaf", "-F", leaf));

        assertEquals(err, 0, run("lscert", "-t", "TRUST"));
        // The surrounding newlines match the alias as a whole line of the listing.
        assertTrue(out, out.contains("\ncctimpca\n"));
        // Shows that -t picks the store: each alias is listed only by the store it went into.
        assertFalse(out, out.contains("cctimpleaf"));
        assertEquals(err, 0, run("lscert", "-t", "KEY"));
        assertTrue(out, out.contains("\ncctimpleaf\n"));
        assertFalse(out, out.contains("cctimpca"));
    }

    @Test
    public void lscertShowsACertificateByAliasAndAllInLongForm() throws Exception {
        assertEquals(err, 0, run("importcert", "-t", "KEY", "-a", "cctls", "-F", leaf));

        // With -a only that certificate is shown; its issuer is the root CA's subject, so the leaf
        // is the one the CA signs.
        assertEquals(err, 0, run("lscert", "-t", "KEY", "-a", "cctls"));
        assertTrue(out, out.contains("Alias: cctls"));
        assertTrue(out, out.contains("Serial number: 4660"));
        assertTrue(out, out.contains("Issuer: CN=CCT Root CA, O=CertCLITest"));
        assertTrue(out, out.contains("Subject: CN=cct-leaf, O=CertCLITest"));
        assertTrue(out, out.contains("Revoked: false"));

        // -l prints every certificate of the store in long form, so the same field lines appear
        // without -a.
        assertEquals(err, 0, run("lscert", "-t", "KEY", "-l"));
        assertTrue(out, out.contains("Alias: cctls"));
        assertTrue(out, out.contains("Subject: CN=cct-leaf, O=CertCLITest"));
    }

    @Test
    public void exportcertWritesTheFileThatWasImported() throws Exception {
        File target = File.createTempFile("cctexp", ".pem");
        target.deleteOnExit();
        assertEquals(err, 0, run("importcert", "-t", "TRUST", "-a", "cctexp", "-F", ca));

        assertEquals(err, 0, run("exportcert", "-t", "TRUST", "-a", "cctexp", "-F", target.getAbsolutePath()));
        // The exported file must match the imported PEM byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(ca).toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void revokecertMarksTheCertificateOnceConfirmed() throws Exception {
        assertEquals(err, 0, run("importcert", "-t", "KEY", "-a", "cctrev", "-F", leaf));

        // Answering N declines yet still exits 0, and the -r listing of revoked certificates must
        // not contain the alias.
        assertEquals(err, 0, answer("N\n", "revokecert", "-t", "KEY", "-a", "cctrev"));
        assertEquals(err, 0, run("lscert", "-t", "KEY", "-r"));
        assertFalse(out, out.contains("cctrev"));

        assertEquals(err, 0, answer("Y\n", "revokecert", "-t", "KEY", "-a", "cctrev"));
        assertTrue(out, out.endsWith("The certificate was revoked.\n"));
        assertEquals(err, 0, run("lscert", "-t", "KEY", "-r"));
        // A count of 1 holds only while the KEY store has no other revoked certificate; the
        // cleanup removes those that earlier tests marked.
        assertTrue(out, out.contains("Number of revoked certificates: 1\n\ncctrev\n"));
        assertEquals(err, 0, run("lscert", "-t", "KEY", "-a", "cctrev"));
        assertTrue(out, out.contains("Revoked: true"));
    }

    @Test
    public void unrevokecertClearsTheMark() throws Exception {
        assertEquals(err, 0, run("importcert", "-t", "TRUST", "-a", "cctunrev", "-F", leaf));
        // -F skips the prompt, so the empty input of run is enough.
        assertEquals(err, 0, run("revokecert", "-t", "TRUST", "-a", "cctunrev", "-F"));

        assertEquals(err, 0, run("unrevokecert", "-t", "TRUST", "-a", "cctunrev", "-F"));
        // Exact equality: clearing the mark prints this line and nothing else.
        assertEquals("The revoked mark of the certificate was cleared.\n", out);
        assertEquals(err, 0, run("lscert", "-t", "TRUST", "-r"));
        assertFalse(out, out.contains("cctunrev"));
        assertEquals(err, 0, run("lscert", "-t", "TRUST", "-a", "cctunrev"));
        assertTrue(out, out.contains("Revoked: false"));
    }

    @Test
    public void rmcertRemovesOnceConfirmedOrForced() throws Exception {
        assertEquals(err, 0, run("importcert", "-t", "TRUST", "-a", "cctrm1", "-F", ca));
        assertEquals(err, 0, run("importcert", "-t", "TRUST", "-a", "cctrm2", "-F", leaf));

        // After N the lookup still exits 0, so nothing was removed; after Y the same lookup gets
        // 51, the unknown-alias code.
        assertEquals(err, 0, answer("N\n", "rmcert", "-t", "TRUST", "-a", "cctrm1"));
        assertEquals(err, 0, run("lscert", "-t", "TRUST", "-a", "cctrm1"));
        assertEquals(err, 0, answer("Y\n", "rmcert", "-t", "TRUST", "-a", "cctrm1"));
        assertTrue(out, out.endsWith("was removed from the store.\n"));
        assertEquals(51, run("lscert", "-t", "TRUST", "-a", "cctrm1"));

        // Forced removal with -F needs no reply.
        assertEquals(err, 0, run("rmcert", "-t", "TRUST", "-a", "cctrm2", "-F"));
        assertEquals(err, 0, run("lscert", "-t", "TRUST"));
        assertFalse(out, out.contains("cctrm"));
    }

    @Test
    public void anUnknownAliasGets51AndAnExistingAliasOnImport70() throws Exception {
        // Each command that names an alias exits 51 when the store has none of that name.
        assertEquals(51, run("lscert", "-t", "KEY", "-a", "cctnone"));
        assertEquals("Alias: not found in the store.\n", err);
        File target = new File(System.getProperty("java.io.tmpdir"), "cctnone.pem");
        assertEquals(51, run("exportcert", "-t", "KEY", "-a", "cctnone", "-F", target.getAbsolutePath()));
        assertTrue(err, err.contains(serviceText("NON_EXIST_ALIAS")));
        // A failed export must not create the target file.
        assertFalse(target.exists());
        assertEquals(51, run("rmcert", "-t", "KEY", "-a", "cctnone", "-F"));
        assertEquals(51, run("revokecert", "-t", "KEY", "-a", "cctnone", "-F"));
        assertEquals(51, run("unrevokecert", "-t", "KEY", "-a", "cctnone", "-F"));
        assertTrue(err, err.contains(serviceText("NON_EXIST_ALIAS")));

        assertEquals(err, 0, run("importcert", "-t", "KEY", "-a", "cctdup", "-F", ca));
        // A second import under an existing alias exits 70, and the store keeps the first
        // certificate: its subject is still the CA's, not the leaf's.
        assertEquals(70, run("importcert", "-t", "KEY", "-a", "cctdup", "-F", leaf));
        assertTrue(err, err.contains(serviceText("ERROR_ALIAS_EXISTS")));
        assertEquals(err, 0, run("lscert", "-t", "KEY", "-a", "cctdup"));
        assertTrue(out, out.contains("Subject: CN=CCT Root CA, O=CertCLITest"));
    }

    @Test
    public void importcertValidateOfAMissingFileFails() throws Exception {
        File missing = new File(System.getProperty("java.io.tmpdir"), "cctmissing.pem");
        // Deleted first so the file is surely absent; -V validates the file without importing it.
        missing.delete();
        assertEquals(125, run("importcert", "-t", "TRUST", "-V", "-F", missing.getAbsolutePath()));
        assertTrue(err, err.startsWith(text("com.ibm.director.security.nls.CLICertBundle", "CERT_VALID_FAILED")));
    }

    @Test
    public void aRevokedCertificateIsNotExportedAndTheRootCaIsNotRevoked() throws Exception {
        assertEquals(err, 0, run("importcert", "-t", "KEY", "-a", "cctroot", "-F", ca));
        assertEquals(err, 0, run("importcert", "-t", "KEY", "-a", "cctleaf", "-F", leaf));
        // The revoked mark follows the certificate, not the alias. Exporting it exits 59, and
        // importing the same file under a new alias exits 58.
        assertEquals(err, 0, run("revokecert", "-t", "KEY", "-a", "cctleaf", "-F"));

        File target = new File(System.getProperty("java.io.tmpdir"), "cctrevoked.pem");
        // Deleted first so the later assertFalse proves the refused export wrote nothing.
        target.delete();
        assertEquals(59, run("exportcert", "-t", "KEY", "-a", "cctleaf", "-F", target.getAbsolutePath()));
        assertTrue(err, err.contains(serviceText("ERRROR_EXPORTCERT_REVOKED")));
        assertFalse(target.exists());
        assertEquals(58, run("importcert", "-t", "KEY", "-a", "cctleaf2", "-F", leaf));
        assertTrue(err, err.contains(serviceText("ERROR_IMPORTCERT_REVOKED")));

        // Revoking the root CA is refused with 61, and standard error holds exactly the bundle
        // text. The -r listing then confirms that no mark was set.
        assertEquals(61, run("revokecert", "-t", "KEY", "-a", "cctroot", "-F"));
        assertEquals(text("com.ibm.director.security.nls.CLICertBundle", "ERROR_REVOKE_NOT_ALLOWED_ON_ROOTCA"),
                err.trim());
        assertEquals(err, 0, run("lscert", "-t", "KEY", "-r"));
        assertFalse(out, out.contains("cctroot"));
    }
}
