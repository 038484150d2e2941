/*
 * Immutable holder for one CIM method parameter, used both to build input arguments and to return
 * output arguments of an invoked method.
 */
package com.ibm.director.security.cim.utils;

import com.ibm.sysmgmt.utils.Copyright;

import javax.cim.CIMDataType;

/**
 * One input or output parameter of a CIM method: its name, value and CIM data type.
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class CimDataSet
{
    private final String name;
    private final Object value;
    private final CIMDataType type;

    public CimDataSet(String name, Object value, CIMDataType type)
    {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    public CIMDataType getType()
    {
        return type;
    }

    /**
     * Leaves the value out, so logging a parameter list shows only names and types.
     */
    public String toString()
    {
        return name + "(" + type + ")";
    }
}
