// Stand-in for the appliance's local OS account files (/etc/passwd, /etc/shadow, /etc/group and the pam_tally2
// counters) as its CIM server and its OS tools see them. Kept under ${twg.directory.root}/data/cim/:
// users/NAME and groups/NAME, one "key=value" line per field, so that stubs/bin/passwd, chage and pam_tally2
// (bash) act on the same accounts. Dates are days since 1970-01-01 (UTC), as in /etc/shadow.
//   users/NAME:  Description ScriptPath HomeDirectory Password(sha256$salt$hash, empty: none) Locked(true|false)
//                daysMustKeepPassword daysMustChangePasswordAfter daysWarnBeforePasswordExpire [daysExpireAfter]
//                [passwordExpirationDate] passwordLastChanged(0: change forced at next login) Failures LatestFailure
//   groups/NAME: GroupID [Description] GroupMembers(comma list)
// A new data folder starts with the accounts root and smadmin (password Passw0rd) and their groups.
package com.ibm.usmi.client.cim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class OsAccountStore {
    public static final String USERS = "users";
    public static final String GROUPS = "groups";

    /** What useradd and groupadd accept as a name. */
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.-]{0,31}");

    private OsAccountStore() {
    }

    /**
     * Checks an OS account's password as the appliance's PAM stack does: false for an unknown or locked
     * (passwd -l) account or a wrong password. A failure adds one to the account's pam_tally2 count, a success
     * clears it.
     */
    public static synchronized boolean checkPassword(String user, String password) {
        Map<String, String> account = read(USERS, user);
        if (account == null) {
            return false;
        }
        // Only the lock and the password are checked here; the expiry fields and a
        // passwordLastChanged of 0 are ignored, whereas pam_unix refuses login once the account
        // expiration date has passed.
        boolean valid = !"true".equals(account.get("Locked")) && password != null
                && matches(account.get("Password"), password);
        if (!valid) {
            account.put("Failures", String.valueOf(parse(account.get("Failures"), 0) + 1));
            account.put("LatestFailure", String.valueOf(System.currentTimeMillis() / 1000));
        } else if (parse(account.get("Failures"), 0) != 0) {
            account.put("Failures", "0");
        } else {
            return true;
        }
        write(USERS, user, account);
        return valid;
    }

    static boolean isValidName(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    static File dir(String kind) {
        File cim = new File(new File(System.getProperty("twg.directory.root", "."), "data"), "cim");
        if (!new File(cim, USERS).exists()) {
            seed(cim);
        }
        return new File(cim, kind);
    }

    /** Names of the users or groups, sorted. */
    static synchronized List<String> names(String kind) {
        String[] names = dir(kind).list();
        List<String> result = new ArrayList<String>(names == null ? Collections.<String>emptyList() : Arrays.asList(names));
        result.removeIf(n -> !isValidName(n));
        Collections.sort(result);
        return result;
    }

    /** The fields of one user or group, or null if there is none of that name. */
    static synchronized Map<String, String> read(String kind, String name) {
        if (!isValidName(name)) {
            return null;
        }
        File f = new File(dir(kind), name);
        if (!f.isFile()) {
            return null;
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    fields.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + f, e);
        }
        return fields;
    }

    static synchronized void write(String kind, String name, Map<String, String> fields) {
        File f = new File(dir(kind), name);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getValue() != null) {
                sb.append(e.getKey()).append('=').append(e.getValue().replace('\n', ' ')).append('\n');
            }
        }
        try {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + f, e);
        }
    }

    static synchronized boolean delete(String kind, String name) {
        return isValidName(name) && new File(dir(kind), name).delete();
    }

    static long today() {
        return LocalDate.now(ZoneOffset.UTC).toEpochDay();
    }

    static long parse(String value, long dflt) {
        try {
            return value == null || value.isEmpty() ? dflt : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String hash(String password) {
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        return hash(HexFormat.of().formatHex(salt), password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt.getBytes(StandardCharsets.UTF_8));
            md.update(password.getBytes(StandardCharsets.UTF_8));
            return "sha256$" + salt + "$" + HexFormat.of().formatHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean matches(String stored, String password) {
        if (stored == null || !stored.startsWith("sha256$")) {
            return false;
        }
        String salt = stored.substring(7, stored.indexOf('$', 7));
        return MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8),
                hash(salt, password).getBytes(StandardCharsets.UTF_8));
    }

    /** New user fields with useradd's defaults. */
    static Map<String, String> newUser(String name) {
        Map<String, String> u = new LinkedHashMap<String, String>();
        u.put("Description", "");
        u.put("ScriptPath", "/bin/bash");
        u.put("HomeDirectory", "/home/" + name);
        u.put("Password", "");
        u.put("Locked", "false");
        u.put("daysMustKeepPassword", "0");
        u.put("daysMustChangePasswordAfter", "99999");
        u.put("daysWarnBeforePasswordExpire", "7");
        u.put("passwordLastChanged", String.valueOf(today()));
        u.put("Failures", "0");
        return u;
    }

    private static void seed(File cim) {
        new File(cim, USERS).mkdirs();
        new File(cim, GROUPS).mkdirs();
        byte[] unknown = new byte[16];
        new SecureRandom().nextBytes(unknown);
        Map<String, String> root = newUser("root");
        root.put("Description", "root");
        root.put("HomeDirectory", "/root");
        root.put("Password", hash(HexFormat.of().formatHex(unknown)));
        write(USERS, "root", root);
        Map<String, String> admin = newUser("smadmin");
        admin.put("Password", hash("Passw0rd"));
        write(USERS, "smadmin", admin);
        write(GROUPS, "root", group(0, "root"));
        write(GROUPS, "smadmin", group(500, "smadmin"));
    }

    static Map<String, String> group(long gid, String members) {
        Map<String, String> g = new LinkedHashMap<String, String>();
        g.put("GroupID", String.valueOf(gid));
        g.put("GroupMembers", members);
        return g;
    }
}
