// Stand-in for the JSR 48 CIM client API (javax.cim): a CIM class definition, as far as a client asks whether
// the server has the class.
package javax.cim;

/**
 * Empty here, unlike the javax.cim class, which carries properties and methods.
 */
public class CIMClass {
}
