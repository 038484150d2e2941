// Stand-in for the JSR 48 CIM client API (javax.cim) used with the Director host's CIM client: the data types
// of CIM values that the bundle's CIMUtil and the CIM server stand-in name.
package javax.cim;

public class CIMDataType {
    public static final CIMDataType STRING_T = new CIMDataType("string", null);
    public static final CIMDataType UINT32_T = new CIMDataType("uint32", null);
    public static final CIMDataType BOOLEAN_T = new CIMDataType("boolean", null);
    public static final CIMDataType DATETIME_T = new CIMDataType("datetime", null);

    private final String name;
    private final String refClassName;

    /** The type of a reference (a CIMObjectPath) to an instance of the class refClassName. */
    public CIMDataType(String refClassName) {
        this("reference", refClassName);
    }

    private CIMDataType(String name, String refClassName) {
        this.name = name;
        this.refClassName = refClassName;
    }

    public String toString() {
        return refClassName == null ? name : refClassName + " REF";
    }
}
