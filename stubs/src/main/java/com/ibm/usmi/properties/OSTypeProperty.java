// Stand-in for the Director host's OSType property (com.ibm.usmi.properties.OSTypeProperty): the CIM
// OperatingSystem.OSType number of a system, shown by name for the Appliance and Linux.
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;

public class OSTypeProperty extends Property {

    /** CIM OSType values of the Windows family (WIN95, WIN98, WINNT, WINCE, Windows 2000 ... Windows Server 2008 64-Bit). */
    private static final int[] WINDOWS = {16, 17, 18, 19, 58, 63, 67, 69, 70, 71, 72, 73, 74, 75, 76, 77};

    public OSTypeProperty(int osType) {
        super("OSType", Integer.valueOf(osType));
        if (osType == 23) {
            setDisplayValue("Appliance");
        } else if (osType == 36) {
            setDisplayValue("Linux");
        }
    }

    public static boolean isWindows(int osType) {
        for (int type : WINDOWS) {
            if (type == osType) {
                return true;
            }
        }
        return false;
    }
}
