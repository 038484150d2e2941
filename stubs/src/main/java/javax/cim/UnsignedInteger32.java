// Stand-in for the JSR 48 CIM client API (javax.cim): the CIM uint32 value.
package javax.cim;

/**
 * There is no equals or hashCode here, so two equal values compare by identity, unlike the JSR 48
 * class, which compares the numbers.
 */
public class UnsignedInteger32 extends Number {
    private static final long MAX = 0xFFFFFFFFL;
    private final long value;

    public UnsignedInteger32(long value) {
        if (value < 0 || value > MAX) {
            throw new NumberFormatException("uint32 out of range: " + value);
        }
        this.value = value;
    }

    public UnsignedInteger32(String value) {
        this(Long.parseLong(value.trim()));
    }

    public int intValue() { return (int) value; }
    public long longValue() { return value; }
    public float floatValue() { return value; }
    public double doubleValue() { return value; }

    public String toString() { return Long.toString(value); }
}
