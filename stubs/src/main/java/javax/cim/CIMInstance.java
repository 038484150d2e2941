// Stand-in for the JSR 48 CIM client API (javax.cim): a CIM instance with its path and properties.
package javax.cim;

public class CIMInstance {
    private final CIMObjectPath path;
    private final CIMProperty<?>[] properties;

    public CIMInstance(CIMObjectPath path, CIMProperty<?>[] properties) {
        this.path = path;
        this.properties = properties;
    }

    public CIMObjectPath getObjectPath() { return path; }

    public CIMProperty<?>[] getProperties() { return properties.clone(); }
}
