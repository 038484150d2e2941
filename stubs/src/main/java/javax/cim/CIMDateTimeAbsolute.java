// Stand-in for the JSR 48 CIM client API (javax.cim): an absolute CIM datetime.
package javax.cim;

import java.util.Calendar;

/**
 * Only a Calendar constructor is given, unlike the JSR 48 class, which also builds a datetime from
 * its text form.
 */
public class CIMDateTimeAbsolute extends CIMDateTime {
    private final String text;

    public CIMDateTimeAbsolute(Calendar c) {
        int offset = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000;
        text = String.format("%04d%02d%02d%02d%02d%02d.%06d%c%03d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND) * 1000, offset < 0 ? '-' : '+', Math.abs(offset));
    }

    public String getDateTimeString() {
        return text;
    }
}
