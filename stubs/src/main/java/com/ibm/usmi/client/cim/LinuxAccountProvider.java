// Stand-in for the appliance's CIM providers of its OS accounts: root/ibmsd IBMPSG_UserAccount (users, and the
// group membership methods) and IBMPSG_Group, over the accounts that OsAccountStore keeps. Methods answer 0 or,
// like useradd/groupadd/gpasswd exit codes, 3 (invalid name or not a member), 6 (no such user or group),
// 9 (name already in use).
package com.ibm.usmi.client.cim;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.cim.CIMDataType;
import javax.cim.CIMDateTime;
import javax.cim.CIMDateTimeAbsolute;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger32;
import javax.wbem.WBEMException;

public class LinuxAccountProvider implements UsmiCimClient.Provider {
    public static final String USER_CLASS = "IBMPSG_UserAccount";
    public static final String GROUP_CLASS = "IBMPSG_Group";

    static final int OK = 0;
    static final int INVALID = 3;
    static final int NOT_FOUND = 6;
    static final int IN_USE = 9;

    private static final String[] USER_DAYS = { "daysMustKeepPassword", "daysMustChangePasswordAfter",
            "daysWarnBeforePasswordExpire", "daysExpireAfter" };
    private static final List<String> USER_METHODS = Arrays.asList("UserAdd", "UserDel", "UserSetFullName",
            "UserSetAttrib", "UserSetScriptPath", "UserSetHomeDir", "UserSetPassword", "LocalGroupAddUser",
            "LocalGroupDelUser");

    public List<CIMInstance> enumerateInstances(CIMObjectPath classPath) throws WBEMException {
        boolean users = USER_CLASS.equalsIgnoreCase(classPath.getObjectName());
        List<CIMInstance> result = new ArrayList<CIMInstance>();
        for (String name : OsAccountStore.names(users ? OsAccountStore.USERS : OsAccountStore.GROUPS)) {
            Map<String, String> f = OsAccountStore.read(users ? OsAccountStore.USERS : OsAccountStore.GROUPS, name);
            if (f == null) {
                continue;
            }
            List<CIMProperty<?>> props = new ArrayList<CIMProperty<?>>();
            props.add(new CIMProperty<String>("Name", CIMDataType.STRING_T, name));
            if (users) {
                addString(props, "Description", f);
                addString(props, "ScriptPath", f);
                addString(props, "HomeDirectory", f);
                for (String key : USER_DAYS) {
                    if (f.get(key) != null && !f.get(key).isEmpty()) {
                        props.add(new CIMProperty<UnsignedInteger32>(key, CIMDataType.UINT32_T,
                                new UnsignedInteger32(f.get(key))));
                    }
                }
                long lastChanged = OsAccountStore.parse(f.get("passwordLastChanged"), 0);
                long max = OsAccountStore.parse(f.get("daysMustChangePasswordAfter"), 99999);
                long expires = OsAccountStore.parse(f.get("passwordExpirationDate"), -1);
                if (expires < 0 && lastChanged == 0) {
                    expires = 0;
                } else if (expires < 0 && max < 99999) {
                    expires = lastChanged + max;
                }
                if (expires >= 0) {
                    props.add(new CIMProperty<CIMDateTime>("passwordExpirationDate", CIMDataType.DATETIME_T,
                            toDateTime(expires)));
                }
                props.add(new CIMProperty<CIMDateTime>("passwordLastChanged", CIMDataType.DATETIME_T,
                        toDateTime(lastChanged)));
            } else {
                props.add(new CIMProperty<UnsignedInteger32>("GroupID", CIMDataType.UINT32_T,
                        new UnsignedInteger32(f.get("GroupID"))));
                addString(props, "Description", f);
                props.add(new CIMProperty<String>("GroupMembers", CIMDataType.STRING_T,
                        f.get("GroupMembers") == null ? "" : f.get("GroupMembers")));
            }
            CIMObjectPath path = new CIMObjectPath(classPath.getObjectName(), classPath.getNamespace(),
                    new CIMProperty<?>[] { props.get(0) });
            result.add(new CIMInstance(path, props.toArray(new CIMProperty<?>[props.size()])));
        }
        return result;
    }

    private static void addString(List<CIMProperty<?>> props, String key, Map<String, String> fields) {
        String v = fields.get(key);
        if (v != null && !v.isEmpty()) {
            props.add(new CIMProperty<String>(key, CIMDataType.STRING_T, v));
        }
    }

    private static CIMDateTime toDateTime(long epochDay) {
        LocalDate d = LocalDate.ofEpochDay(epochDay);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        return new CIMDateTimeAbsolute(c);
    }

    private static long toEpochDay(CIMDateTime dt) {
        String s = dt.getDateTimeString();
        return LocalDate.of(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)),
                Integer.parseInt(s.substring(6, 8))).toEpochDay();
    }

    private static String required(Map<String, Object> in, String name) throws WBEMException {
        Object v = in.get(name);
        if (!(v instanceof String)) {
            throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, "Missing parameter " + name);
        }
        return (String) v;
    }

    public synchronized Object invokeMethod(CIMObjectPath path, String method, Map<String, Object> in)
            throws WBEMException {
        return new UnsignedInteger32(USER_CLASS.equalsIgnoreCase(path.getObjectName()) ? userMethod(method, in)
                : groupMethod(method, in));
    }

    private int userMethod(String method, Map<String, Object> in) throws WBEMException {
        if (!USER_METHODS.contains(method)) {
            throw new WBEMException(WBEMException.CIM_ERR_METHOD_NOT_AVAILABLE, USER_CLASS + "." + method);
        }
        if (method.equals("LocalGroupAddUser") || method.equals("LocalGroupDelUser")) {
            return membership(required(in, "DomainAndMember"), required(in, "LocalGroupName"),
                    method.equals("LocalGroupAddUser"));
        }
        String name = required(in, "UserName");
        Map<String, String> user = OsAccountStore.read(OsAccountStore.USERS, name);
        if (method.equals("UserAdd")) {
            if (!OsAccountStore.isValidName(name)) {
                return INVALID;
            }
            if (user != null) {
                return IN_USE;
            }
            user = OsAccountStore.newUser(name);
            setIfGiven(user, "Description", in.get("Comment"));
            setIfGiven(user, "ScriptPath", in.get("ScriptPath"));
            setIfGiven(user, "HomeDirectory", in.get("HomeDir"));
            if (in.get("Password") instanceof String) {
                user.put("Password", OsAccountStore.hash((String) in.get("Password")));
            }
            setAttributes(user, in);
        } else if (user == null) {
            return NOT_FOUND;
        } else if (method.equals("UserDel")) {
            OsAccountStore.delete(OsAccountStore.USERS, name);
            for (String group : OsAccountStore.names(OsAccountStore.GROUPS)) {
                membership(name, group, false);
            }
            return OK;
        } else if (method.equals("UserSetFullName")) {
            setIfGiven(user, "Description", in.get("Comment"));
        } else if (method.equals("UserSetAttrib")) {
            setAttributes(user, in);
        } else if (method.equals("UserSetScriptPath")) {
            setIfGiven(user, "ScriptPath", in.get("ScriptPath"));
        } else if (method.equals("UserSetHomeDir")) {
            setIfGiven(user, "HomeDirectory", in.get("HomeDir"));
        } else if (method.equals("UserSetPassword")) {
            user.put("Password", OsAccountStore.hash(required(in, "Password")));
            user.put("passwordLastChanged", String.valueOf(OsAccountStore.today()));
        }
        OsAccountStore.write(OsAccountStore.USERS, name, user);
        return OK;
    }

    private static void setIfGiven(Map<String, String> fields, String key, Object value) {
        if (value instanceof String) {
            fields.put(key, (String) value);
        }
    }

    private static void setAttributes(Map<String, String> user, Map<String, Object> in) {
        for (String key : USER_DAYS) {
            if (in.get(key) instanceof UnsignedInteger32) {
                user.put(key, in.get(key).toString());
            }
        }
        if (in.get("passwordExpirationDate") instanceof CIMDateTime) {
            user.put("passwordExpirationDate", String.valueOf(toEpochDay((CIMDateTime) in.get("passwordExpirationDate"))));
        }
    }

    /** gpasswd -a / -d: adds the user to, or removes it from, the group's member list. */
    private int membership(String user, String group, boolean add) {
        Map<String, String> g = OsAccountStore.read(OsAccountStore.GROUPS, group);
        if (g == null || (add && OsAccountStore.read(OsAccountStore.USERS, user) == null)) {
            return NOT_FOUND;
        }
        Set<String> members = new LinkedHashSet<String>();
        for (String m : g.get("GroupMembers") == null ? new String[0] : g.get("GroupMembers").split(",")) {
            if (!m.trim().isEmpty()) {
                members.add(m.trim());
            }
        }
        if (!(add ? members.add(user) : members.remove(user))) {
            return add ? OK : INVALID;
        }
        g.put("GroupMembers", String.join(",", members));
        OsAccountStore.write(OsAccountStore.GROUPS, group, g);
        return OK;
    }

    private int groupMethod(String method, Map<String, Object> in) throws WBEMException {
        if (!method.equals("LocalGroupAdd") && !method.equals("LocalGroupDel")) {
            throw new WBEMException(WBEMException.CIM_ERR_METHOD_NOT_AVAILABLE, GROUP_CLASS + "." + method);
        }
        String name = required(in, "GroupName");
        Map<String, String> group = OsAccountStore.read(OsAccountStore.GROUPS, name);
        if (method.equals("LocalGroupAdd")) {
            if (!OsAccountStore.isValidName(name)) {
                return INVALID;
            }
            if (group != null) {
                return IN_USE;
            }
            long gid = 500;
            for (String other : OsAccountStore.names(OsAccountStore.GROUPS)) {
                gid = Math.max(gid, OsAccountStore.parse(OsAccountStore.read(OsAccountStore.GROUPS, other).get("GroupID"), 0) + 1);
            }
            group = OsAccountStore.group(gid, "");
            setIfGiven(group, "Description", in.get("GroupComment"));
            OsAccountStore.write(OsAccountStore.GROUPS, name, group);
            return OK;
        }
        return OsAccountStore.delete(OsAccountStore.GROUPS, name) ? OK : NOT_FOUND;
    }
}
