// Stand-in for a CIM server (CIMOM) and the Director host's client to it: routes enumerations, method calls and
// class look-ups to the provider registered for the path's namespace and class. The appliance's providers:
// root/ibmsd IBMPSG_UserAccount and IBMPSG_Group (LinuxAccountProvider, over the OS accounts kept by
// OsAccountStore under ${twg.directory.root}/data/cim/). More classes are added with register(). The clients of
// managed Windows systems: Win32AccountProvider.newClient.
package com.ibm.usmi.client.cim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

public class UsmiCimClient implements IUsmiCimClient {

    /** A CIM provider: the instances of its classes and their extrinsic methods. */
    public interface Provider {
        List<CIMInstance> enumerateInstances(CIMObjectPath classPath) throws WBEMException;

        /** Answers the method's return value; method names it does not know give CIM_ERR_METHOD_NOT_AVAILABLE. */
        Object invokeMethod(CIMObjectPath path, String methodName, Map<String, Object> input) throws WBEMException;
    }

    private final Map<String, Map<String, Provider>> namespaces = new HashMap<String, Map<String, Provider>>();

    public UsmiCimClient() {
        this(true);
    }

    /** appliance: the client of the appliance's CIM server; else of a managed system's, whose providers register() adds. */
    UsmiCimClient(boolean appliance) {
        if (appliance) {
            LinuxAccountProvider accounts = new LinuxAccountProvider();
            register("root/ibmsd", LinuxAccountProvider.USER_CLASS, accounts);
            register("root/ibmsd", LinuxAccountProvider.GROUP_CLASS, accounts);
        }
    }

    public void register(String namespace, String className, Provider provider) {
        Map<String, Provider> classes = namespaces.get(namespace.toLowerCase());
        if (classes == null) {
            classes = new HashMap<String, Provider>();
            namespaces.put(namespace.toLowerCase(), classes);
        }
        classes.put(className.toLowerCase(), provider);
    }

    private Provider provider(CIMObjectPath path, int missingClassError) throws WBEMException {
        Map<String, Provider> classes = path.getNamespace() == null ? null
                : namespaces.get(path.getNamespace().toLowerCase());
        if (classes == null) {
            throw new WBEMException(WBEMException.CIM_ERR_INVALID_NAMESPACE, "Invalid namespace: " + path.getNamespace());
        }
        Provider p = path.getObjectName() == null ? null : classes.get(path.getObjectName().toLowerCase());
        if (p == null) {
            throw new WBEMException(missingClassError, "No class " + path.getObjectName() + " in " + path.getNamespace());
        }
        return p;
    }

    public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
            boolean includeClassOrigin, String[] propertyList) throws WBEMException {
        List<CIMInstance> result = new ArrayList<CIMInstance>();
        for (CIMInstance inst : provider(path, WBEMException.CIM_ERR_INVALID_CLASS).enumerateInstances(path)) {
            if (propertyList != null) {
                List<String> wanted = new ArrayList<String>();
                for (String name : propertyList) {
                    wanted.add(name.toLowerCase());
                }
                List<CIMProperty<?>> kept = new ArrayList<CIMProperty<?>>();
                for (CIMProperty<?> p : inst.getProperties()) {
                    if (wanted.contains(p.getName().toLowerCase())) {
                        kept.add(p);
                    }
                }
                inst = new CIMInstance(inst.getObjectPath(), kept.toArray(new CIMProperty<?>[kept.size()]));
            }
            result.add(inst);
        }
        final Iterator<CIMInstance> it = result.iterator();
        return new CloseableIterator<CIMInstance>() {
            public boolean hasNext() { return it.hasNext(); }
            public CIMInstance next() { return it.next(); }
            public void close() { }
        };
    }

    public Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] input, CIMArgument<?>[] output)
            throws WBEMException {
        Map<String, Object> args = new HashMap<String, Object>();
        if (input != null) {
            for (CIMArgument<?> arg : input) {
                args.put(arg.getName(), arg.getValue());
            }
        }
        return provider(path, WBEMException.CIM_ERR_INVALID_CLASS).invokeMethod(path, methodName, args);
    }

    public CIMClass getClass(CIMObjectPath path, boolean localOnly, boolean includeQualifiers,
            boolean includeClassOrigin, String[] propertyList) throws WBEMException {
        provider(path, WBEMException.CIM_ERR_NOT_FOUND);
        return new CIMClass();
    }

    public String toString() {
        return "UsmiCimClient" + Arrays.asList(namespaces.keySet().toArray());
    }
}
