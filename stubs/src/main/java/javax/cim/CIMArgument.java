// Stand-in for the JSR 48 CIM client API (javax.cim): one parameter of a CIM method call.
package javax.cim;

public class CIMArgument<E> {
    private final String name;
    private final CIMDataType type;
    private final E value;

    public CIMArgument(String name, CIMDataType type, E value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() { return name; }
    public CIMDataType getDataType() { return type; }
    public E getValue() { return value; }
}
