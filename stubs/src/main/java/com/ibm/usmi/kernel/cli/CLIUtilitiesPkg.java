// Stand-in for the Director host's CLI error package (com.ibm.usmi.kernel.cli.CLIUtilitiesPkg): collects the
// errors of one command run as {Integer code, target}; CommonUtilities.processPkgOutputCodes prints the generic
// ones from CLICommon, the commands print the rest. The code values are those the commands compare against.
package com.ibm.usmi.kernel.cli;

import java.util.ArrayList;
import java.util.List;

public class CLIUtilitiesPkg {

    public static final int ERR_GRP_NOT_FOUND = 101;
    public static final int ERR_ID_FORMAT = 102;
    public static final int ERR_ROLE_OID_NOT_FOUND = 113;
    public static final int ERR_ROLE_NAME_NOT_FOUND = 114;
    public static final int ERR_USER_OID_NOT_FOUND = 115;
    public static final int ERR_USER_NAME_NOT_FOUND = 116;
    public static final int ERR_USERGROUP_OID_NOT_FOUND = 117;
    public static final int ERR_USERGROUP_NAME_NOT_FOUND = 118;
    public static final int ERR_PERM_ID_NOT_FOUND = 119;
    public static final int ERR_PERM_NAME_NOT_FOUND = 120;
    public static final int ERR_PERM_NOT_MEMBER = 121;
    public static final int ERR_ATTRIB_NOTWRITABLE = 122;
    public static final int ERR_ATTRIB_NOTVALID = 123;
    public static final int ERR_ATTRIB_UNSUPPORTED = 125;
    public static final int FAL_MULT_FILES = 201;
    public static final int FAL_FILE_NOT_FOUND = 202;

    private final List<Object[]> errors = new ArrayList<Object[]>();

    /** Records an error; target (a name, ID or attribute) may be null. */
    public void addError(int code, Object target) {
        errors.add(new Object[] { Integer.valueOf(code), target });
    }

    /** The errors in the order added, each {Integer code, Object target}. */
    public List<Object[]> getErrorList() {
        return errors;
    }
}
