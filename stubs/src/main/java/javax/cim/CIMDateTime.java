// Stand-in for the JSR 48 CIM client API (javax.cim): a CIM datetime value.
package javax.cim;

public abstract class CIMDateTime {
    /** The CIM text form, for an absolute time yyyymmddhhmmss.mmmmmmsutc. */
    public abstract String getDateTimeString();
}
