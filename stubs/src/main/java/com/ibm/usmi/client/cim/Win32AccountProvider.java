// Stand-in for the CIM server of a managed Windows system, as far as the bundle's SystemAccountServiceWin32 uses it:
// Windows' own root/cimv2 Win32_Group and Win32_GroupUser; IBM's older account provider, root/ibmsd IBMPSG_UserInfo
// (users), IBMPSG_UserAccount (users, with the user and membership methods) and IBMPSG_Group (the group methods);
// and, on a system that has it, IBM's newer provider, root/ibmse IBMSD_Account and IBMSD_Group. All act on one
// account database per system, kept under ${twg.directory.root}/data/cim/systems/SYSTEM/: users/NAME and
// groups/NAME, Java properties files (a group's Members: a comma list). Names are matched ignoring case, as on
// Windows. Methods answer 0 or a Windows status code: 1315 invalid name, 1377 not a member, 1378 already a member,
// 1379 group exists, 1387 no such member, 2220 no such group, 2221 no such user, 2224 user exists.
// A new system starts with the users Administrator and Guest and the groups Administrators, Users, Guests and
// Backup Operators.
package com.ibm.usmi.client.cim;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger32;
import javax.wbem.WBEMException;

public class Win32AccountProvider implements UsmiCimClient.Provider {
    static final int OK = 0;
    static final int INVALID_NAME = 1315;
    static final int NOT_IN_GROUP = 1377;
    static final int IN_GROUP = 1378;
    static final int GROUP_EXISTS = 1379;
    static final int NO_SUCH_MEMBER = 1387;
    static final int GROUP_NOT_FOUND = 2220;
    static final int USER_NOT_FOUND = 2221;
    static final int USER_EXISTS = 2224;

    private static final String USERS = "users";
    private static final String GROUPS = "groups";
    private static final Object LOCK = new Object();

    /** A Windows computer name, and what Windows refuses in an account name. */
    private static final Pattern SYSTEM = Pattern.compile("[A-Za-z0-9][A-Za-z0-9-]{0,14}");
    private static final Pattern BAD_CHARS = Pattern.compile("[\"/\\\\\\[\\]:;|=,+*?<>@\\p{Cntrl}]");

    private static final List<String> USER_CLASSES = Arrays.asList("ibmpsg_userinfo", "ibmpsg_useraccount",
            "ibmsd_account");
    private static final List<String> GROUP_CLASSES = Arrays.asList("win32_group", "ibmpsg_group", "ibmsd_group");
    private static final Map<String, List<String>> METHODS = new LinkedHashMap<String, List<String>>();
    static {
        METHODS.put("ibmpsg_useraccount", Arrays.asList("UserAdd", "UserDel", "UserSetFullName", "UserSetComment",
                "UserSetAttrib", "UserSetProfile", "UserSetScriptPath", "UserSetHomeDir", "UserSetPassword",
                "LocalGroupAddUser", "LocalGroupDelUser"));
        METHODS.put("ibmsd_account", Arrays.asList("UserAdd", "UserDel", "UserSetFullName", "UserSetScriptPath",
                "UserSetHomeDir", "UserSetPassword", "LocalGroupAddUser", "LocalGroupDelUser"));
        METHODS.put("ibmpsg_group", Arrays.asList("LocalGroupAdd", "LocalGroupSetComment", "LocalGroupDel"));
        METHODS.put("ibmsd_group", Arrays.asList("LocalGroupAdd", "LocalGroupDel"));
    }

    /** User method parameters and the user properties they set; the flags keep their names. */
    private static final String[][] TEXT_PARAMS = { { "FullName", "FullName" }, { "Comment", "Comment" },
            { "Profile", "Profile" }, { "ScriptPath", "ScriptPath" }, { "HomeDir", "HomeDirectory" },
            { "DriveLetter", "HomeDirectoryDrive" } };
    private static final String[] FLAGS = { "AccountDisable", "DontExpirePw", "LockOut", "NeedToChangePw",
            "PwCantChange" };
    /** The parameter each UserSet method must have. */
    private static final Map<String, String> SET_PARAM = new LinkedHashMap<String, String>();
    static {
        SET_PARAM.put("UserSetFullName", "FullName");
        SET_PARAM.put("UserSetComment", "Comment");
        SET_PARAM.put("UserSetProfile", "Profile");
        SET_PARAM.put("UserSetScriptPath", "ScriptPath");
        SET_PARAM.put("UserSetHomeDir", "HomeDir");
        SET_PARAM.put("UserSetPassword", "Password");
    }

    private final String system;
    private final File dir;

    /** The providers of the Windows system of that computer name. */
    public Win32AccountProvider(String system) {
        if (system == null || !SYSTEM.matcher(system).matches()) {
            throw new IllegalArgumentException("Not a Windows computer name: " + system);
        }
        this.system = system.toUpperCase(Locale.ROOT);
        dir = new File(new File(System.getProperty("twg.directory.root", "."), "data"),
                "cim" + File.separator + "systems" + File.separator + this.system);
    }

    /**
     * The CIM client of a managed Windows system: with newerProvider its CIM server has IBM's newer account
     * provider (root/ibmse) besides the older one (root/ibmsd).
     */
    public static UsmiCimClient newClient(String system, boolean newerProvider) {
        Win32AccountProvider p = new Win32AccountProvider(system);
        UsmiCimClient client = new UsmiCimClient(false);
        client.register("root/cimv2", "Win32_Group", p);
        client.register("root/cimv2", "Win32_GroupUser", p);
        client.register("root/ibmsd", "IBMPSG_UserInfo", p);
        client.register("root/ibmsd", "IBMPSG_UserAccount", p);
        client.register("root/ibmsd", "IBMPSG_Group", p);
        if (newerProvider) {
            client.register("root/ibmse", "IBMSD_Account", p);
            client.register("root/ibmse", "IBMSD_Group", p);
        }
        return client;
    }

    public List<CIMInstance> enumerateInstances(CIMObjectPath classPath) throws WBEMException {
        String cls = classPath.getObjectName().toLowerCase(Locale.ROOT);
        List<CIMInstance> result = new ArrayList<CIMInstance>();
        synchronized (LOCK) {
            if (cls.equals("win32_groupuser")) {
                for (String group : names(GROUPS)) {
                    for (String user : members(read(GROUPS, group))) {
                        CIMProperty<?>[] refs = {
                                new CIMProperty<CIMObjectPath>("GroupComponent", new CIMDataType("Win32_Group"),
                                        ref("Win32_Group", group)),
                                new CIMProperty<CIMObjectPath>("PartComponent", new CIMDataType("Win32_UserAccount"),
                                        ref("Win32_UserAccount", user)) };
                        result.add(new CIMInstance(new CIMObjectPath(classPath.getObjectName(),
                                classPath.getNamespace(), refs), refs));
                    }
                }
                return result;
            }
            boolean users = USER_CLASSES.contains(cls);
            for (String name : names(users ? USERS : GROUPS)) {
                Properties f = read(users ? USERS : GROUPS, name);
                List<CIMProperty<?>> props = new ArrayList<CIMProperty<?>>();
                props.add(new CIMProperty<String>("Domain", CIMDataType.STRING_T, system));
                props.add(new CIMProperty<String>("Name", CIMDataType.STRING_T, name));
                if (users) {
                    for (String[] t : TEXT_PARAMS) {
                        props.add(new CIMProperty<String>(t[1], CIMDataType.STRING_T, f.getProperty(t[1], "")));
                    }
                    for (String flag : FLAGS) {
                        props.add(new CIMProperty<Boolean>(flag, CIMDataType.BOOLEAN_T,
                                Boolean.valueOf(f.getProperty(flag))));
                    }
                } else {
                    // A group here has only Domain, Name and Description, whereas a Windows
                    // Win32_Group instance also carries further properties such as its SID.
                    props.add(new CIMProperty<String>("Description", CIMDataType.STRING_T,
                            f.getProperty("Description", "")));
                }
                CIMObjectPath path = new CIMObjectPath(classPath.getObjectName(), classPath.getNamespace(),
                        new CIMProperty<?>[] { props.get(0), props.get(1) });
                result.add(new CIMInstance(path, props.toArray(new CIMProperty<?>[props.size()])));
            }
        }
        return result;
    }

    private CIMObjectPath ref(String className, String name) {
        return new CIMObjectPath(className, "root/cimv2", new CIMProperty<?>[] {
                new CIMProperty<String>("Domain", CIMDataType.STRING_T, system),
                new CIMProperty<String>("Name", CIMDataType.STRING_T, name) });
    }

    public Object invokeMethod(CIMObjectPath path, String method, Map<String, Object> in) throws WBEMException {
        List<String> methods = METHODS.get(path.getObjectName().toLowerCase(Locale.ROOT));
        if (methods == null || !methods.contains(method)) {
            throw new WBEMException(WBEMException.CIM_ERR_METHOD_NOT_AVAILABLE, path.getObjectName() + "." + method);
        }
        synchronized (LOCK) {
            return new UnsignedInteger32(method.startsWith("LocalGroup") ? groupMethod(method, in)
                    : userMethod(method, in));
        }
    }

    private static String required(Map<String, Object> in, String name) throws WBEMException {
        Object v = in.get(name);
        if (!(v instanceof String)) {
            throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, "Missing parameter " + name);
        }
        return (String) v;
    }

    private int userMethod(String method, Map<String, Object> in) throws WBEMException {
        String name = required(in, "UserName");
        if (SET_PARAM.containsKey(method)) {
            required(in, SET_PARAM.get(method));
        }
        // Only users are searched for a clash, so UserAdd accepts a name that a local group
        // already has; on Windows, users and local groups share one namespace, and such a name is
        // refused.
        String stored = find(USERS, name);
        Properties user;
        if (method.equals("UserAdd")) {
            if (!isValidName(name, 20)) {
                return INVALID_NAME;
            }
            if (stored != null) {
                return USER_EXISTS;
            }
            stored = name;
            user = new Properties();
        } else if (stored == null) {
            return USER_NOT_FOUND;
        } else if (method.equals("UserDel")) {
            // Any user can be deleted here, Administrator and Guest included, whereas Windows
            // refuses to delete its built-in accounts.
            new File(new File(dir, USERS), stored).delete();
            for (String group : names(GROUPS)) {
                Properties g = read(GROUPS, group);
                List<String> members = members(g);
                if (members.remove(stored)) {
                    g.setProperty("Members", String.join(",", members));
                    write(GROUPS, group, g);
                }
            }
            return OK;
        } else {
            user = read(USERS, stored);
        }
        // UserAdd and the UserSet methods: set what the parameters give
        for (String[] t : TEXT_PARAMS) {
            if (in.get(t[0]) instanceof String) {
                user.setProperty(t[1], (String) in.get(t[0]));
            }
        }
        for (String flag : FLAGS) {
            // LockOut is stored as given, so a caller can lock an account here; Windows only lets
            // that flag be cleared, to unlock an account, not set.
            if (in.get(flag) instanceof Boolean) {
                user.setProperty(flag, in.get(flag).toString());
            }
        }
        if (in.get("Password") instanceof String) {
            user.setProperty("Password", OsAccountStore.hash((String) in.get("Password")));
        }
        write(USERS, stored, user);
        return OK;
    }

    private int groupMethod(String method, Map<String, Object> in) throws WBEMException {
        if (method.equals("LocalGroupAddUser") || method.equals("LocalGroupDelUser")) {
            String member = required(in, "DomainAndMember");
            String group = find(GROUPS, required(in, "LocalGroupName"));
            // The domain before the last backslash is dropped and the member is looked up only
            // among this system's users, so a domain account or a group cannot become a member
            // here, as it can on Windows.
            String user = find(USERS, member.substring(member.lastIndexOf('\\') + 1));
            if (group == null) {
                return GROUP_NOT_FOUND;
            }
            if (user == null) {
                return NO_SUCH_MEMBER;
            }
            Properties g = read(GROUPS, group);
            List<String> members = members(g);
            boolean add = method.equals("LocalGroupAddUser");
            if (add == members.contains(user)) {
                return add ? IN_GROUP : NOT_IN_GROUP;
            }
            if (add) {
                members.add(user);
            } else {
                members.remove(user);
            }
            g.setProperty("Members", String.join(",", members));
            write(GROUPS, group, g);
            return OK;
        }
        String name = required(in, "GroupName");
        // Only groups are searched for a clash, so LocalGroupAdd accepts the name of an existing
        // user, which Windows refuses.
        String stored = find(GROUPS, name);
        if (method.equals("LocalGroupAdd")) {
            if (!isValidName(name, 256)) {
                return INVALID_NAME;
            }
            if (stored != null) {
                return GROUP_EXISTS;
            }
            write(GROUPS, name, group(in.get("GroupComment") instanceof String ? (String) in.get("GroupComment") : ""));
            return OK;
        }
        if (stored == null) {
            return GROUP_NOT_FOUND;
        }
        if (method.equals("LocalGroupDel")) {
            // The built-in groups are deleted as readily as any other here; Windows refuses to
            // delete them.
            new File(new File(dir, GROUPS), stored).delete();
            return OK;
        }
        Properties g = read(GROUPS, stored);
        g.setProperty("Description", in.get("GroupComment") instanceof String ? (String) in.get("GroupComment") : "");
        write(GROUPS, stored, g);
        return OK;
    }

    private static boolean isValidName(String name, int maxLength) {
        return name.length() <= maxLength && !BAD_CHARS.matcher(name).find()
                && !name.replace('.', ' ').trim().isEmpty();
    }

    private static List<String> members(Properties group) {
        List<String> members = new ArrayList<String>();
        for (String m : group.getProperty("Members", "").split(",")) {
            if (!m.isEmpty()) {
                members.add(m);
            }
        }
        return members;
    }

    private static Properties group(String description, String... members) {
        Properties g = new Properties();
        g.setProperty("Description", description);
        g.setProperty("Members", String.join(",", members));
        return g;
    }

    private File dir(String kind) {
        if (!dir.exists()) {
            seed();
        }
        return new File(dir, kind);
    }

    /** The account names of that kind, sorted ignoring case. */
    private List<String> names(String kind) {
        TreeSet<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        String[] files = dir(kind).list();
        if (files != null) {
            for (String f : files) {
                if (isValidName(f, 256)) {
                    names.add(f);
                }
            }
        }
        return new ArrayList<String>(names);
    }

    /** The stored spelling of the account name, or null if there is none of that name. */
    private String find(String kind, String name) {
        for (String n : names(kind)) {
            if (n.equalsIgnoreCase(name)) {
                return n;
            }
        }
        return null;
    }

    private Properties read(String kind, String name) {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(new File(dir(kind), name).toPath(), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + kind + "/" + name + " of " + system, e);
        }
        return p;
    }

    private void write(String kind, String name, Properties p) {
        File f = new File(dir(kind), name);
        f.getParentFile().mkdirs();
        try (Writer w = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8)) {
            p.store(w, null);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + f, e);
        }
    }

    private void seed() {
        new File(dir, USERS).mkdirs();
        new File(dir, GROUPS).mkdirs();
        Properties admin = new Properties();
        admin.setProperty("Comment", "Built-in account for administering the computer");
        admin.setProperty("DontExpirePw", "true");
        write(USERS, "Administrator", admin);
        Properties guest = new Properties();
        guest.setProperty("Comment", "Built-in account for guest access to the computer");
        guest.setProperty("AccountDisable", "true");
        guest.setProperty("PwCantChange", "true");
        guest.setProperty("DontExpirePw", "true");
        write(USERS, "Guest", guest);
        // A fresh Windows system has more built-in groups than these four, such as Remote Desktop
        // Users.
        write(GROUPS, "Administrators", group("Administrators have complete access to the computer", "Administrator"));
        write(GROUPS, "Users", group("Users can run most applications"));
        write(GROUPS, "Guests", group("Guests have restricted access", "Guest"));
        write(GROUPS, "Backup Operators", group("Backup Operators can back up and restore files"));
    }
}
