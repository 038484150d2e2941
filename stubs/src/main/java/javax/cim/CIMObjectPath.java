// Stand-in for the JSR 48 CIM client API (javax.cim): the path of a CIM class or instance.
package javax.cim;

/**
 * No host is kept, so toString gives only the namespace, the class and quoted keys, e.g.
 * root/cimv2:Cls.Name="a",Id="5".
 */
public class CIMObjectPath {
    private final String objectName;
    private final String namespace;
    private final CIMProperty<?>[] keys;

    public CIMObjectPath(String objectName, String namespace) {
        this(objectName, namespace, new CIMProperty<?>[0]);
    }

    public CIMObjectPath(String objectName, String namespace, CIMProperty<?>[] keys) {
        this.objectName = objectName;
        this.namespace = namespace;
        this.keys = keys;
    }

    public String getObjectName() { return objectName; }
    public String getNamespace() { return namespace; }

    public Object getKeyValue(String name) {
        for (CIMProperty<?> key : keys) {
            if (key.getName().equalsIgnoreCase(name)) {
                return key.getValue();
            }
        }
        return null;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(namespace).append(':').append(objectName);
        for (int i = 0; i < keys.length; i++) {
            sb.append(i == 0 ? '.' : ',').append(keys[i].getName()).append("=\"").append(keys[i].getValue()).append('"');
        }
        return sb.toString();
    }
}
