// Stand-in for WebSphere's identity manager (WIM) in front of LDAP: its in-process service. It keeps the
// entities (PersonAccount, Group, with their properties, password and group members) as one SDO graph in
// ${wim.home}/wim/entities.xml; a new WIM home starts with the seeded administrator smadmin. It answers
// create, update, delete, get and search on the DataObject graphs of the WIM schema (util/SDOHelper).
package com.ibm.websphere.wim.client;

import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.exception.EntityAlreadyExistsException;
import com.ibm.websphere.wim.exception.WIMException;
import com.ibm.websphere.wim.exception.WIMSystemException;
import com.ibm.websphere.wim.util.PasswordUtil;
import com.ibm.websphere.wim.util.SDOHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.XMLHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class LocalServiceProvider implements Service {

	private static final String NS = SDOHelper.WIM_NS_URI;
	private static final Object LOCK = new Object();
	// passwords are kept encoded, not encrypted: the LDAP services read them back and compare them as text
	private static final byte[] KEY = "wim-stand-in".getBytes(StandardCharsets.UTF_8);

	private final File store;

	public LocalServiceProvider(Object environment) throws WIMException {
		String home = System.getProperty("wim.home");
		if (home == null) {
			throw new WIMException("System property wim.home is not set");
		}
		store = new File(new File(home, "wim"), "entities.xml");
	}

	public DataObject createRootDataObject() {
		return SDOHelper.createRootDataObject();
	}

	/** Creates each PersonAccount (named by uid) and Group (named by cn) of the root. */
	public DataObject create(DataObject root) throws WIMException {
		synchronized (LOCK) {
			DataObject db = load();
			DataObject out = SDOHelper.createRootDataObject();
			for (DataObject e : entities(root)) {
				String type = e.getType().getName();
				String rdn = "PersonAccount".equals(type) ? "uid" : "Group".equals(type) ? "cn" : null;
				if (rdn == null) {
					throw new WIMException("Entities of type " + type + " cannot be created");
				}
				String value = e.getString(rdn);
				if (value == null || value.isEmpty()) {
					throw new WIMException("The mandatory property " + rdn + " of the " + type + " is missing");
				}
				// The name is always built under ou=people or ou=groups of o=director, and a
				// parent given on the entity is ignored, whereas WebSphere VMM places a new entity
				// under the given parent or the default parent configured for its type.
				String uniqueName = rdn + "=" + value + ("uid".equals(rdn) ? ",ou=people" : ",ou=groups") + ",o=director";
				if (find(db, uniqueName) != null) {
					throw new EntityAlreadyExistsException("The entity " + uniqueName + " already exists");
				}
				DataObject stored = SDOHelper.createEntityDataObject(db, null, type);
				setIdentifier(stored, uniqueName);
				copyProperties(e, stored);
				setIdentifier(SDOHelper.createEntityDataObject(out, null, type), uniqueName);
			}
			save(db);
			return out;
		}
	}

	/** Deletes each entity named by its identifier and takes it out of every group. */
	public DataObject delete(DataObject root) throws WIMException {
		synchronized (LOCK) {
			DataObject db = load();
			DataObject out = SDOHelper.createRootDataObject();
			for (DataObject e : entities(root)) {
				DataObject stored = existing(db, e);
				String uniqueName = uniqueName(stored);
				stored.delete();
				for (DataObject group : entities(db)) {
					assign(group, uniqueName, false);
				}
				setIdentifier(SDOHelper.createEntityDataObject(out, null, stored.getType().getName()), uniqueName);
			}
			save(db);
			return out;
		}
	}

	/**
	 * Sets the properties given on each entity; its "members" (a group's) and "groups" are assigned, or
	 * unassigned with modifyMode 3 of the GroupMemberControl or GroupMembershipControl respectively.
	 */
	public DataObject update(DataObject root) throws WIMException {
		synchronized (LOCK) {
			DataObject db = load();
			DataObject out = SDOHelper.createRootDataObject();
			DataObject memberCtl = control(root, "GroupMemberControl");
			DataObject membershipCtl = control(root, "GroupMembershipControl");
			boolean assignMembers = memberCtl == null || !memberCtl.isSet("modifyMode") || memberCtl.getInt("modifyMode") != 3;
			boolean assignGroups = membershipCtl == null || !membershipCtl.isSet("modifyMode")
					|| membershipCtl.getInt("modifyMode") != 3;
			for (DataObject e : entities(root)) {
				DataObject stored = existing(db, e);
				copyProperties(e, stored);
				for (Object m : values(e, "members")) {
					DataObject member = existing(db, (DataObject) m);
					assign(group(stored), uniqueName(member), assignMembers);
				}
				for (Object g : values(e, "groups")) {
					DataObject group = existing(db, (DataObject) g);
					assign(group(group), uniqueName(stored), assignGroups);
				}
				setIdentifier(SDOHelper.createEntityDataObject(out, null, stored.getType().getName()), uniqueName(stored));
			}
			save(db);
			return out;
		}
	}

	/**
	 * Returns each entity named by its identifier with the properties of the PropertyControl, its members
	 * (GroupMemberControl) and its groups (GroupMembershipControl) with the properties of those controls.
	 */
	public DataObject get(DataObject root) throws WIMException {
		synchronized (LOCK) {
			DataObject db = load();
			DataObject out = SDOHelper.createRootDataObject();
			DataObject propCtl = control(root, "PropertyControl");
			DataObject memberCtl = control(root, "GroupMemberControl");
			DataObject membershipCtl = control(root, "GroupMembershipControl");
			for (DataObject e : entities(root)) {
				DataObject stored = existing(db, e);
				DataObject result = result(out, "entities", stored, propCtl);
				if (memberCtl != null && isType(stored.getType(), "Group")) {
					for (DataObject m : related(db, stored, true, memberCtl)) {
						result(result, "members", m, memberCtl);
					}
				}
				if (membershipCtl != null) {
					for (DataObject g : related(db, stored, false, membershipCtl)) {
						result(result, "groups", g, membershipCtl);
					}
				}
			}
			return out;
		}
	}

	/**
	 * Returns the entities matching the SearchControl's expression, with its properties. Expressions are
	 * terms joined by "and": @xsi:type='Type' or property='value', where * in a value is a wildcard and ''
	 * a quote; values compare without regard to case, as LDAP does.
	 */
	public DataObject search(DataObject root) throws WIMException {
		DataObject ctl = control(root, "SearchControl");
		if (ctl == null || ctl.getString("expression") == null) {
			throw new WIMException("The search has no SearchControl with an expression");
		}
		List<String[]> terms = parse(ctl.getString("expression"));
		// Every match is returned: the SearchControl's countLimit is ignored here, whereas VMM
		// caps the number of returned entities by it.
		synchronized (LOCK) {
			DataObject out = SDOHelper.createRootDataObject();
			for (DataObject stored : entities(load())) {
				if (matches(stored, terms)) {
					result(out, "entities", stored, ctl);
				}
			}
			return out;
		}
	}

	/** The login check: true when a PersonAccount with this uid has this password. */
	public boolean checkPassword(String loginName, String password) throws WIMException {
		if (loginName == null || password == null) {
			return false;
		}
		synchronized (LOCK) {
			for (DataObject e : entities(load())) {
				if (isType(e.getType(), "PersonAccount") && loginName.equalsIgnoreCase(e.getString("uid"))) {
					byte[] stored = e.getBytes("password");
					return stored != null && Arrays.equals(encode(stored), PasswordUtil.getByteArrayPassword(password));
				}
			}
			return false;
		}
	}

	private DataObject load() throws WIMException {
		if (!store.exists()) {
			DataObject db = SDOHelper.createRootDataObject();
			DataObject admin = SDOHelper.createEntityDataObject(db, null, "PersonAccount");
			setIdentifier(admin, "uid=smadmin,ou=people,o=director");
			admin.set("uid", "smadmin");
			admin.set("cn", "smadmin");
			admin.set("sn", "smadmin");
			admin.set("password", encode(PasswordUtil.getByteArrayPassword("Passw0rd")));
			save(db);
			return db;
		}
		try (InputStream in = Files.newInputStream(store.toPath())) {
			return XMLHelper.INSTANCE.load(in).getRootObject();
		} catch (IOException | RuntimeException e) {
			throw new WIMSystemException("The WIM repository " + store + " cannot be read", e);
		}
	}

	private void save(DataObject db) throws WIMException {
		File tmp = new File(store.getPath() + ".tmp");
		try {
			Files.createDirectories(store.getParentFile().toPath());
			try (OutputStream out = Files.newOutputStream(tmp.toPath())) {
				XMLHelper.INSTANCE.save(db, NS, "Root", out);
			}
			Files.move(tmp.toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new WIMSystemException("The WIM repository " + store + " cannot be written", e);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<DataObject> entities(DataObject root) {
		return new ArrayList<DataObject>(root.getList("entities"));
	}

	private static DataObject control(DataObject root, String type) {
		for (Object c : root.getList("controls")) {
			if (isType(((DataObject) c).getType(), type)) {
				return (DataObject) c;
			}
		}
		return null;
	}

	private static boolean isType(Type t, String name) {
		if (t.getName().equals(name)) {
			return true;
		}
		for (Object base : t.getBaseTypes()) {
			if (isType((Type) base, name)) {
				return true;
			}
		}
		return false;
	}

	private static String uniqueName(DataObject e) {
		DataObject id = e.getDataObject("identifier");
		return id == null ? null : id.getString("uniqueName");
	}

	private static void setIdentifier(DataObject e, String uniqueName) {
		DataObject id = e.createDataObject("identifier");
		id.setString("uniqueName", uniqueName);
	}

	private static DataObject find(DataObject db, String uniqueName) {
		for (DataObject e : entities(db)) {
			if (uniqueName.equalsIgnoreCase(uniqueName(e))) {
				return e;
			}
		}
		return null;
	}

	private static DataObject existing(DataObject db, DataObject e) throws WIMException {
		String uniqueName = uniqueName(e);
		DataObject stored = uniqueName == null ? null : find(db, uniqueName);
		if (stored == null) {
			throw new WIMException("The entity " + uniqueName + " was not found");
		}
		return stored;
	}

	private static DataObject group(DataObject e) throws WIMException {
		if (!isType(e.getType(), "Group")) {
			throw new WIMException("The entity " + uniqueName(e) + " is not a group");
		}
		return e;
	}

	/** Adds the unique name to the group's members, or takes it out. */
	private static void assign(DataObject group, String uniqueName, boolean add) {
		for (Object m : values(group, "members")) {
			if (uniqueName.equalsIgnoreCase(uniqueName((DataObject) m))) {
				if (add) {
					return;
				}
				((DataObject) m).delete();
			}
		}
		if (add) {
			setIdentifier(group.createDataObject("members", NS, "Entity"), uniqueName);
		}
	}

	/** The members (or the groups) of an entity, all nested levels when the control's level is 0. */
	private static List<DataObject> related(DataObject db, DataObject start, boolean members, DataObject ctl) {
		boolean nested = ctl.isSet("level") && ctl.getInt("level") == 0;
		List<DataObject> found = new ArrayList<DataObject>();
		Deque<DataObject> todo = new ArrayDeque<DataObject>(Collections.singleton(start));
		while (!todo.isEmpty()) {
			DataObject current = todo.poll();
			List<DataObject> next = new ArrayList<DataObject>();
			if (members) {
				for (Object m : values(current, "members")) {
					DataObject member = find(db, uniqueName((DataObject) m));
					if (member != null) {
						next.add(member);
					}
				}
			} else {
				for (DataObject group : entities(db)) {
					for (Object m : values(group, "members")) {
						if (uniqueName(current).equalsIgnoreCase(uniqueName((DataObject) m))) {
							next.add(group);
						}
					}
				}
			}
			for (DataObject e : next) {
				if (e != start && !found.contains(e)) {
					found.add(e);
					if (nested) {
						todo.add(e);
					}
				}
			}
		}
		return found;
	}

	/** Adds to the parent a copy of the stored entity: its identifier and the control's properties. */
	private static DataObject result(DataObject parent, String property, DataObject stored, DataObject ctl) {
		DataObject r = parent.createDataObject(property, NS, stored.getType().getName());
		setIdentifier(r, uniqueName(stored));
		if (ctl != null) {
			for (Object name : ctl.getList("properties")) {
				List<?> v = values(stored, (String) name);
				if (!v.isEmpty()) {
					put(r, (String) name, "password".equals(name) ? Collections.singletonList(encode((byte[]) v.get(0))) : v);
				}
			}
		}
		return r;
	}

	/** Copies the properties set on an entity, but not its identifier and memberships; passwords encoded. */
	private static void copyProperties(DataObject from, DataObject to) {
		for (Object o : from.getInstanceProperties()) {
			Property p = (Property) o;
			String name = p.getName();
			if (!from.isSet(p) || Arrays.asList("identifier", "groups", "members").contains(name)) {
				continue;
			}
			List<?> v = values(from, name);
			put(to, name, "password".equals(name) && !v.isEmpty() ? Collections.singletonList(encode((byte[]) v.get(0))) : v);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<?> values(DataObject e, String name) {
		Property p = e.getInstanceProperty(name);
		if (p == null || !e.isSet(p)) {
			return Collections.emptyList();
		}
		return p.isMany() ? new ArrayList<Object>(e.getList(p)) : Collections.singletonList(e.get(p));
	}

	@SuppressWarnings("unchecked")
	private static void put(DataObject e, String name, List<?> values) {
		Property p = e.getInstanceProperty(name);
		if (p != null && p.isMany()) {
			e.getList(p).clear();
			e.getList(p).addAll(values);
		} else {
			e.set(name, values.isEmpty() ? null : values.get(0));
		}
	}

	private static byte[] encode(byte[] password) {
		byte[] b = password.clone();
		for (int i = 0; i < b.length; i++) {
			b[i] ^= KEY[i % KEY.length];
		}
		return b;
	}

	/**
	 * Only equality terms joined by "and" are accepted, so or, parentheses and comparison
	 * operators such as != or >, which VMM search expressions allow, are rejected here as not
	 * valid.
	 */
	private static List<String[]> parse(String expression) throws WIMException {
		List<String[]> terms = new ArrayList<String[]>();
		String rest = expression.trim();
		while (true) {
			int eq = rest.indexOf('=');
			int quote = eq < 0 ? -1 : rest.indexOf('\'', eq);
			if (eq < 1 || quote < 0 || !rest.substring(eq + 1, quote).trim().isEmpty()) {
				throw new WIMException("The search expression is not valid: " + expression);
			}
			StringBuilder literal = new StringBuilder();
			int i = quote + 1;
			for (; i < rest.length(); i++) {
				if (rest.charAt(i) != '\'') {
					literal.append(rest.charAt(i));
				} else if (i + 1 < rest.length() && rest.charAt(i + 1) == '\'') {
					literal.append('\'');
					i++;
				} else {
					break;
				}
			}
			if (i >= rest.length()) {
				throw new WIMException("The search expression is not valid: " + expression);
			}
			terms.add(new String[] { rest.substring(0, eq).trim(), literal.toString() });
			rest = rest.substring(i + 1).trim();
			if (rest.isEmpty()) {
				return terms;
			}
			if (!rest.regionMatches(true, 0, "and ", 0, 4)) {
				throw new WIMException("The search expression is not valid: " + expression);
			}
			rest = rest.substring(4).trim();
		}
	}

	private static boolean matches(DataObject e, List<String[]> terms) {
		for (String[] term : terms) {
			if ("@xsi:type".equals(term[0])) {
				if (!isType(e.getType(), term[1])) {
					return false;
				}
				continue;
			}
			Pattern pattern = Pattern.compile(Arrays.stream(term[1].split("\\*", -1)).map(Pattern::quote)
					.collect(Collectors.joining(".*")), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			boolean any = false;
			for (Object v : values(e, term[0])) {
				any |= v != null && pattern.matcher(String.valueOf(v)).matches();
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}
}
