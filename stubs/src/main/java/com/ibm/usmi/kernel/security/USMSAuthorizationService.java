// Stand-in for the Director kernel's authorization service (com.ibm.usmi.kernel.security.USMSAuthorizationService):
// the Director users and user groups, roles, permissions and sessions. Its state is kept in one file,
// ${twg.directory.root}/data/director/security.ser (a serialized State); a missing file starts from the seed:
// the permissions below, the roles SMAdministrator (AllPermission), SMManager, SMOperator, SMMonitor (the default
// role of new users) and the administrator smadmin holding SMAdministrator on all groups.
package com.ibm.usmi.kernel.security;

import com.ibm.lwi.security.impl.AuthorizationService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.security.IAuthorizationService;
import com.ibm.usmi.services.security.IPermission;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserGroup;
import com.ibm.usmi.services.security.IUserSession;
import com.ibm.usmi.services.security.RoleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class USMSAuthorizationService implements IAuthorizationService {

    /** The permissions: ID, DisplayName, Description, Category (a task category of USMSTaskService). */
    private static final String[][] PERMISSIONS = {
        {"AllPermission", "All Permissions", "Grants every permission on every resource", "Administration"},
        {"UserAdministration", "User Administration", "Create, change and remove users and user groups", "Administration.Security"},
        {"RoleAdministration", "Role Administration", "Create, change and remove roles and assign them", "Administration.Security"},
        {"SessionAdministration", "Session Administration", "List and end the sessions of other users", "Administration.Security"},
        {"SecurityConfiguration", "Security Configuration", "Configure the password and certificate policies", "Administration.Security"},
        {"InventoryView", "View Inventory", "View the inventory collected from systems", "Inventory"},
        {"InventoryCollect", "Collect Inventory", "Collect inventory from systems", "Inventory"},
        {"StatusView", "View Status", "View the problems and events of systems", "StatusManagement"},
        {"StatusManage", "Manage Status", "Acknowledge and clear problems and events", "StatusManagement"},
        {"ConfigurationView", "View Configuration", "View configuration templates and plans", "SystemConfiguration"},
        {"ConfigurationDeploy", "Deploy Configuration", "Deploy configuration templates to systems", "SystemConfiguration"},
    };

    /** The server's own roles: name, description, permission IDs. */
    private static final String[][] ROLES = {
        {"SMAdministrator", "Systems Director administrator: all permissions", "AllPermission"},
        {"SMManager", "Manages systems: inventory, status and configuration",
            "InventoryView,InventoryCollect,StatusView,StatusManage,ConfigurationView,ConfigurationDeploy"},
        {"SMOperator", "Operates systems: views them and handles their problems",
            "InventoryView,StatusView,StatusManage,ConfigurationView"},
        {"SMMonitor", "Monitors systems: read-only access", "InventoryView,StatusView,ConfigurationView"},
    };

    private static final String DEFAULT_ROLE = "SMMonitor";
    private static final String ADMINISTRATOR = "smadmin";

    /** All that the kernel keeps between runs. */
    static class State implements Serializable {
        private static final long serialVersionUID = 1L;
        long nextOid = 0x1000;
        long nextSession = 1;
        final Map<String, USMSUser> users = new LinkedHashMap<String, USMSUser>();
        final Map<String, USMSRole> roles = new LinkedHashMap<String, USMSRole>();
        final Set<String> defaultRoles = new LinkedHashSet<String>();
        final List<USMSUserSession> sessions = new ArrayList<USMSUserSession>();
    }

    private static final USMSAuthorizationService INSTANCE = new USMSAuthorizationService();

    private final Map<String, USMSPermission> permissions = new LinkedHashMap<String, USMSPermission>();
    /** The state's file, and the state read from it (or seeded). */
    private File file;
    private State state;

    private USMSAuthorizationService() {
        for (int i = 0; i < PERMISSIONS.length; i++) {
            String[] p = PERMISSIONS[i];
            permissions.put(p[0], new USMSPermission(0x100 + i, p[0], p[1], p[2], p[3]));
        }
    }

    public static USMSAuthorizationService getInstance() {
        return INSTANCE;
    }

    /** The state of the current data folder (${twg.directory.root}), read or seeded when the folder changed. */
    private synchronized State state() {
        File current = dataFile("security.ser");
        if (!current.equals(file)) {
            file = current;
            state = null;
            if (file.isFile()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    state = (State) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            } else {
                seed();
            }
        }
        return state;
    }

    /** A file of the Director kernel's state folder, ${twg.directory.root}/data/director. */
    public static File dataFile(String name) {
        return new File(new File(System.getProperty("twg.directory.root", "."), "data" + File.separator + "director"), name);
    }

    private void seed() {
        state = new State();
        for (String[] r : ROLES) {
            USMSRole role = new USMSRole(nextOid(), r[0], r[1], true);
            for (String id : r[2].split(",")) {
                role.addPermission(permissions.get(id));
            }
            state().roles.put(role.getName(), role);
        }
        state().defaultRoles.add(DEFAULT_ROLE);
        USMSUser admin = addUser(ADMINISTRATOR);
        admin.update(Collections.singletonMap("FullName", "Systems Director administrator"));
        admin.addRole(state().roles.get("SMAdministrator"));
        save();
    }

    /** Writes the state to its file. */
    public synchronized void save() {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(state);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }

    long nextOid() {
        return state().nextOid++;
    }

    USMSUser addUser(String name) {
        USMSUser user = new USMSUser(nextOid(), name);
        state().users.put(name, user);
        save();
        return user;
    }

    USMSUserGroup addUserGroup(String name) {
        USMSUserGroup group = new USMSUserGroup(nextOid(), name);
        state().users.put(name, group);
        save();
        return group;
    }

    /** Deletes the user or group: its memberships and sessions go with it. */
    boolean delete(String name) {
        if (state().users.remove(name) == null) {
            return false;
        }
        for (USMSUser user : state().users.values()) {
            if (user instanceof USMSUserGroup) {
                ((USMSUserGroup) user).forgetMember(name);
            }
        }
        state().sessions.removeIf(session -> session.getUserName().equals(name));
        save();
        return true;
    }

    // ---- sessions

    /**
     * Logs the user in from the address: the user's kept command-line session is taken up again, else a new one is
     * opened. Returns the session's id.
     */
    public synchronized String login(String userName, String address) {
        if (!state().users.containsKey(userName) || state().users.get(userName) instanceof IUserGroup) {
            throw new SecurityException("No such Director user: " + userName);
        }
        for (USMSUserSession session : state().sessions) {
            if (session.getUserName().equals(userName)) {
                return session.getId();
            }
        }
        USMSUserSession session = new USMSUserSession(String.valueOf(state().nextSession++), userName, address);
        state().sessions.add(session);
        save();
        return session.getId();
    }

    IUserSession[] getSessions(String userName) {
        List<IUserSession> list = new ArrayList<IUserSession>();
        for (USMSUserSession session : state().sessions) {
            if (session.getUserName().equals(userName)) {
                list.add(session);
            }
        }
        return list.toArray(new IUserSession[list.size()]);
    }

    void endSession(String id) {
        if (state().sessions.removeIf(session -> session.getId().equals(id))) {
            save();
        }
    }

    // ---- users and groups

    /**
     * With refresh, first brings the kept users and groups in line with the user registry (LWI's view): those it
     * no longer has are dropped, and a group takes the members the registry tells.
     */
    public synchronized IUser[] getAllUsersAndGroups(boolean refresh) {
        if (refresh) {
            AuthorizationService registry = AuthorizationService.getInstance();
            for (USMSUser user : new ArrayList<USMSUser>(state().users.values())) {
                boolean group = user instanceof USMSUserGroup;
                if ((group ? registry.getGroupInfo(user.getName()) : registry.getUserInfo(user.getName())) == null) {
                    delete(user.getName());
                } else if (group && registry.getGroupMembers(user.getName()) != null) {
                    ((USMSUserGroup) user).setMembers(registry.getGroupMembers(user.getName()));
                }
            }
            save();
        }
        return getAllUsersAndGroups();
    }

    public IUser[] getAllUsersAndGroups() {
        return state().users.values().toArray(new IUser[state().users.size()]);
    }

    public IUser getUserByName(String name) {
        return state().users.get(name);
    }

    public IUserGroup getUserGroupByName(String name) {
        IUser user = state().users.get(name);
        return user instanceof IUserGroup ? (IUserGroup) user : null;
    }

    public boolean validateUserGroup(String groupName) {
        return AuthorizationService.getInstance().getGroupInfo(groupName) != null;
    }

    public boolean authorizeUserGroup(String groupName) {
        if (state().users.containsKey(groupName) || !validateUserGroup(groupName)) {
            return false;
        }
        addUserGroup(groupName);
        return true;
    }

    public boolean deauthorizeGroup(String groupName) {
        return getUserGroupByName(groupName) != null && delete(groupName);
    }

    public List<String> getUnauthorizedUserGroups() {
        List<String> groups = new ArrayList<String>();
        for (String group : AuthorizationService.getInstance().getGroups()) {
            if (getUserGroupByName(group) == null) {
                groups.add(group);
            }
        }
        return groups;
    }

    // ---- roles and permissions

    public IRole[] getAllRoles() {
        return state().roles.values().toArray(new IRole[state().roles.size()]);
    }

    public IRole[] getAllDefaultRoles() {
        List<IRole> list = new ArrayList<IRole>();
        for (String name : state().defaultRoles) {
            if (state().roles.containsKey(name)) {
                list.add(state().roles.get(name));
            }
        }
        return list.toArray(new IRole[list.size()]);
    }

    public IRole getRoleByName(String name) {
        return state().roles.get(name);
    }

    public IRole createRole(String name, IPermission[] perms) throws RoleException {
        if (state().roles.containsKey(name)) {
            throw new RoleException("The role " + name + " already exists");
        }
        USMSRole role = new USMSRole(nextOid(), name, "", false);
        state().roles.put(name, role);
        for (IPermission permission : perms == null ? new IPermission[0] : perms) {
            role.addPermission(permission);
        }
        save();
        return role;
    }

    public boolean removeRole(String name) {
        USMSRole role = state().roles.get(name);
        if (role == null || role.isSystemRole()) {
            return false;
        }
        state().roles.remove(name);
        state().defaultRoles.remove(name);
        for (USMSUser user : state().users.values()) {
            user.forgetRole(name);
        }
        save();
        return true;
    }

    public IPermission[] getAllPermissions() {
        return permissions.values().toArray(new IPermission[permissions.size()]);
    }

    public IPermission getPermission(String id) {
        return permissions.get(id);
    }

    /** The kept users, groups and roles, for the element service. */
    public List<IManageableElement> getElements() {
        List<IManageableElement> elements = new ArrayList<IManageableElement>(state().users.values());
        elements.addAll(state().roles.values());
        return elements;
    }
}
