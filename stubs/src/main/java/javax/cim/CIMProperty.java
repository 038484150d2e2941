// Stand-in for the JSR 48 CIM client API (javax.cim): one property of a CIM instance.
package javax.cim;

public class CIMProperty<E> {
    private final String name;
    private final E value;

    /** The data type is not kept: nothing asks for it. */
    public CIMProperty(String name, CIMDataType type, E value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public E getValue() { return value; }
}
