package com.ibm.director.security.cim.utils;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.client.cim.IUsmiCimClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * Reads CIM instances and invokes CIM methods of a system through its CIM client, for the system account
 * services.
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class CIMUtil
{
    private static final String CLASS_NAME = CIMUtil.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CIMUtil.class.getPackage().getName());

    /** CIM data types of method parameters */
    public static final CIMDataType stringType = CIMDataType.STRING_T;
    public static final CIMDataType intType = CIMDataType.UINT32_T;
    public static final CIMDataType dateType = CIMDataType.DATETIME_T;
    public static final CIMDataType booleanType = CIMDataType.BOOLEAN_T;

    /** @return the IBMPSG_UserAccount properties of a Linux user */
    public static Vector getLinuxUsrProp()
    {
        return new Vector(Arrays.asList("Name", "Description", "ScriptPath", "HomeDirectory",
                "daysMustKeepPassword", "daysMustChangePasswordAfter", "daysWarnBeforePasswordExpire",
                "daysExpireAfter", "passwordExpirationDate", "passwordLastChanged"));
    }

    /** @return the IBMPSG_Group properties of a Linux group */
    public static Vector getLinuxGroupProp()
    {
        return new Vector(Arrays.asList("Name", "GroupID"));
    }

    /** @return the IBMPSG_Group properties naming a Linux group and its members */
    public static Vector getLinuxGroupMembers()
    {
        return new Vector(Arrays.asList("Name", "GroupMembers"));
    }

    /** @return the IBMPSG_UserInfo properties of a Windows user */
    public static Vector getWin32UsrProp()
    {
        return new Vector(Arrays.asList("Name", "Domain", "AccountDisable", "Comment", "FullName", "Profile",
                "ScriptPath", "DontExpirePw", "LockOut", "NeedToChangePw", "PwCantChange", "HomeDirectory",
                "HomeDirectoryDrive"));
    }

    /** @return the Win32_Group properties of a Windows group */
    public static Vector getWin32GroupProp()
    {
        return new Vector(Arrays.asList("Name", "Description"));
    }

    /**
     * Invokes a CIM method on a class.
     *
     * @return the method's return value
     */
    public Object invokeMethod(IUsmiCimClient cimClient, String namespace, String className, String methodName,
            Vector<CimDataSet> input, Vector output) throws WBEMException
    {
        return invokeMethod(cimClient, namespace, className, methodName, input, output, false);
    }

    /**
     * Invokes a CIM method on a class, or with onInstance on the first instance of the class (the provider's
     * service object).
     *
     * @return the method's return value; the output parameters are added to output as CimDataSet
     */
    public Object invokeMethod(IUsmiCimClient cimClient, String namespace, String className, String methodName,
            Vector<CimDataSet> input, Vector output, boolean onInstance) throws WBEMException
    {
        final String METHOD = "invokeMethod";
        CIMObjectPath path = new CIMObjectPath(className, namespace);
        if (onInstance) {
            CloseableIterator<CIMInstance> it = cimClient.enumerateInstances(path, true, false, false, null);
            try {
                if (!it.hasNext()) {
                    throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "No instance of " + className);
                }
                path = it.next().getObjectPath();
            } finally {
                it.close();
            }
        }
        CIMArgument<?>[] in = new CIMArgument<?>[input == null ? 0 : input.size()];
        for (int i = 0; i < in.length; i++) {
            CimDataSet data = input.get(i);
            in[i] = new CIMArgument<Object>(data.getName(), data.getType(), data.getValue());
        }
        CIMArgument<?>[] out = new CIMArgument<?>[16];
        Object result = cimClient.invokeMethod(path, methodName, in, out);
        for (CIMArgument<?> arg : out) {
            if (arg != null && output != null) {
                output.add(new CimDataSet(arg.getName(), arg.getValue(), arg.getDataType()));
            }
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD, path + "." + methodName + " " + input + " returned " + result);
        }
        return result;
    }

    /**
     * Reads properties of every instance of a class.
     *
     * @return one HashMap per instance from property name to value; properties without a value are left out
     */
    public Vector getProperties(IUsmiCimClient cimClient, String namespace, String className, Vector propertyNames)
            throws WBEMException
    {
        Vector result = new Vector();
        String[] names = propertyNames == null ? null : (String[]) propertyNames.toArray(new String[0]);
        CloseableIterator<CIMInstance> it = cimClient.enumerateInstances(new CIMObjectPath(className, namespace),
                true, false, false, names);
        try {
            while (it.hasNext()) {
                CIMInstance instance = it.next();
                HashMap values = new HashMap();
                for (CIMProperty<?> property : instance.getProperties()) {
                    if (property.getValue() != null && (names == null || propertyNames.contains(property.getName()))) {
                        values.put(property.getName(), property.getValue());
                    }
                }
                result.add(values);
            }
        } finally {
            it.close();
        }
        return result;
    }

    /** @return the number of instances of a class */
    public int getNumInstances(IUsmiCimClient cimClient, String namespace, String className) throws WBEMException
    {
        return getProperties(cimClient, namespace, className, new Vector()).size();
    }

    /** @return the properties of the index-th instance of a class, as getProperties gives them */
    public Map getProperty(IUsmiCimClient cimClient, String namespace, String className, int index,
            Vector propertyNames) throws WBEMException
    {
        Vector all = getProperties(cimClient, namespace, className, propertyNames);
        if (index < 0 || index >= all.size()) {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, className + " has no instance " + index);
        }
        return (Map) all.get(index);
    }

    /**
     * Names the groups of a user through an association class whose instances refer to the group as
     * GroupComponent and to the user as PartComponent.
     *
     * @return the group names
     */
    public Vector getUserGroupMember(IUsmiCimClient cimClient, String assocClassName, String namespace, String userName)
            throws WBEMException
    {
        Vector groups = new Vector();
        Vector names = new Vector(Arrays.asList("GroupComponent", "PartComponent"));
        for (Object o : getProperties(cimClient, namespace, assocClassName, names)) {
            Map refs = (Map) o;
            CIMObjectPath part = (CIMObjectPath) refs.get("PartComponent");
            CIMObjectPath group = (CIMObjectPath) refs.get("GroupComponent");
            if (part != null && group != null && userName.equals(part.getKeyValue("Name"))) {
                groups.add(group.getKeyValue("Name"));
            }
        }
        return groups;
    }
}
