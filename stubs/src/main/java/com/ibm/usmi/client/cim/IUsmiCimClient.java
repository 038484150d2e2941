// Stand-in for the Director host's CIM client handle (com.ibm.usmi.client.cim.IUsmiCimClient): the JSR 48 client
// calls that the bundle's CIMUtil and SystemAccountServiceWin32 make on a managed system's CIM server.
package com.ibm.usmi.client.cim;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

public interface IUsmiCimClient {
    /** The instances of the class that path names, each with the properties in propertyList (all if null). */
    CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
            boolean includeClassOrigin, String[] propertyList) throws WBEMException;

    /** Invokes an extrinsic method on a class or instance path; answers the method's return value. */
    Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] input, CIMArgument<?>[] output)
            throws WBEMException;

    CIMClass getClass(CIMObjectPath path, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
            String[] propertyList) throws WBEMException;
}
