// Example for the stand-in host: plays a Director server caller of the bundle's SystemAccountServiceWin32, which
// nothing in the bundle calls. It hands the service the CIM client of a managed Windows system of the CIM stand-in
// (Win32AccountProvider): "newer" (the default) is the system WIN2008, whose CIM server has IBM's newer account
// provider (root/ibmse); "older" is WIN2003, which has only the older one (root/ibmsd). It reads the system's
// accounts with getDeviceData and prints them, applies a change (a new user in a group, a modified user, a deleted
// group) with setDeviceData, reads them again, and sends the same change once more, which the system refuses
// (ServerPluginException 11006: the user exists). The state stays under ${twg.directory.root}/data/cim/systems/.
// Usage: java -cp ... -Dtwg.directory.root=DIR com.ibm.director.standin.Win32AccountsExample [newer|older]
package com.ibm.director.standin;

import com.ibm.director.security.cim.impl.SystemAccountServiceWin32;
import com.ibm.director.security.cim.services.ISystemAccountService;
import com.ibm.director.security.cim.services.ServerPluginException;
import com.ibm.director.security.cim.utils.CipherHelper;
import com.ibm.director.security.cim.utils.SPConfigParser;
import com.ibm.usmi.client.cim.IUsmiCimClient;
import com.ibm.usmi.client.cim.Win32AccountProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Win32AccountsExample {

    /** The change, in the SP config form that SPConfigParser reads; @PWD@: the encrypted password. */
    static final String CHANGE = "<sysAcc><module>\n"
            + "<users>\n"
            + " <user><user_os_type>Win32</user_os_type><user_action>add</user_action><user_name>jdoe</user_name>\n"
            + "  <user_fullname>John Doe</user_fullname><user_comment>Help desk</user_comment>\n"
            + "  <need_to_chg_pwd>true</need_to_chg_pwd><pwd_cant_chg>false</pwd_cant_chg>\n"
            + "  <dont_expire_pwd>false</dont_expire_pwd><account_disable>false</account_disable>\n"
            + "  <home_dir>C:\\Users\\jdoe</home_dir><pwd>@PWD@</pwd>\n"
            + "  <group_members><group_member><group_name>Users</group_name>"
            + "<group_member_action>add</group_member_action></group_member></group_members></user>\n"
            + " <user><user_os_type>Win32</user_os_type><user_action>modify</user_action>"
            + "<user_name>Administrator</user_name>\n"
            + "  <user_fullname>Site Administrator</user_fullname><script_path>logon.cmd</script_path></user>\n"
            + "</users>\n"
            + "<groups>\n"
            + " <group><group_os_type>Win32</group_os_type><group_action>delete</group_action>"
            + "<group_name>Backup Operators</group_name></group>\n"
            + "</groups>\n"
            + "</module></sysAcc>\n";

    public static void main(String[] args) throws Exception {
        String kind = args.length == 0 ? "newer" : args[0];
        if (args.length > 1 || !(kind.equals("newer") || kind.equals("older"))) {
            System.err.println("Usage: Win32AccountsExample [newer|older]");
            System.exit(2);
        }
        boolean newer = kind.equals("newer");
        String system = newer ? "WIN2008" : "WIN2003";
        IUsmiCimClient client = Win32AccountProvider.newClient(system, newer);
        ISystemAccountService service = new SystemAccountServiceWin32();

        System.out.println("Accounts of " + system + " (" + (newer ? "newer provider root/ibmse" : "older provider root/ibmsd")
                + "), getDeviceData:");
        print(service.getDeviceData(client));

        Map change = SPConfigParser.parseBlock(CHANGE.replace("@PWD@", CipherHelper.encrypt("Winter2011!".toCharArray())));
        System.out.println("setDeviceData: add user jdoe in group Users, modify user Administrator, delete group Backup Operators");
        boolean applied = apply(service, change, client);

        System.out.println("Accounts of " + system + " after the change:");
        print(service.getDeviceData(client));

        System.out.println("setDeviceData of the same change again:");
        apply(service, change, client);
        System.exit(applied ? 0 : 1);
    }

    private static boolean apply(ISystemAccountService service, Map change, IUsmiCimClient client) {
        try {
            service.setDeviceData(change, client);
            System.out.println("  done");
            return true;
        } catch (ServerPluginException e) {
            System.out.println("  ServerPluginException, code " + e.getErrorCode() + ": " + e.getMessage());
            return false;
        }
    }

    /** Prints the account map that getDeviceData answers (users.user[*], groups.group[*]). */
    static void print(Map accounts) {
        System.out.println("  users:");
        for (Object o : list(accounts, "users", "user")) {
            Map user = (Map) o;
            StringBuilder sb = new StringBuilder("    " + user.get("UserName"));
            for (String key : new String[] { "FullName", "Comment", "ScriptPath", "Profile", "HomeDir", "DriveLetter" }) {
                if (user.get(key) != null && !"".equals(user.get(key))) {
                    sb.append("; ").append(key).append("=\"").append(user.get(key)).append('"');
                }
            }
            for (String key : new String[] { "AccountDisable", "DontExpirePw", "LockOut", "NeedToChangePw", "PwCantChange" }) {
                if (Boolean.TRUE.equals(user.get(key))) {
                    sb.append("; ").append(key);
                }
            }
            List<Object> groups = new ArrayList<Object>();
            for (Object m : list(user, "group_members", "group_member")) {
                groups.add(((Map) m).get("group_name"));
            }
            System.out.println(sb.append("; groups ").append(groups));
        }
        System.out.println("  groups:");
        for (Object o : list(accounts, "groups", "group")) {
            Map group = (Map) o;
            System.out.println("    " + group.get("GroupName") + ": \"" + group.get("GroupComment") + '"');
        }
    }

    private static List list(Map map, String outer, String inner) {
        Map m = (Map) map.get(outer);
        List l = m == null ? null : (List) m.get(inner);
        return l == null ? new ArrayList() : l;
    }
}
