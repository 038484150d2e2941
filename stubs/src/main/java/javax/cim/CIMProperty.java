// Stand-in for the JSR 48 CIM client API (javax.cim): one property of a CIM instance.
package javax.cim;

public class CIMProperty<E> {
    private final String name;
    private final CIMDataType type;
    private final E value;

    public CIMProperty(String name, CIMDataType type, E value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() { return name; }
    public CIMDataType getDataType() { return type; }
    public E getValue() { return value; }
}
