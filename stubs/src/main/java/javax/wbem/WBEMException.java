// Stand-in for the JSR 48 WBEM client API (javax.wbem): an error answered by the CIM server, with its CIM
// status code.
package javax.wbem;

public class WBEMException extends Exception {
    public static final int CIM_ERR_INVALID_NAMESPACE = 3;
    public static final int CIM_ERR_INVALID_PARAMETER = 4;
    public static final int CIM_ERR_INVALID_CLASS = 5;
    public static final int CIM_ERR_NOT_FOUND = 6;
    public static final int CIM_ERR_METHOD_NOT_AVAILABLE = 16;

    private final int id;

    public WBEMException(int id) {
        this(id, null);
    }

    public WBEMException(int id, String message) {
        super(message != null ? message : "CIM error " + id);
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
