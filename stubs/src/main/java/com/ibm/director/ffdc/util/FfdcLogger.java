// Stand-in for Director's first-failure data capture (com.ibm.director.ffdc.util.FfdcLogger): each captured failure
// is logged with its source and stack trace through java.util.logging.
package com.ibm.director.ffdc.util;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FfdcLogger {

    private static final Logger LOGGER = Logger.getLogger("com.ibm.director.ffdc");
    private static final FfdcLogger INSTANCE = new FfdcLogger();

    private FfdcLogger() {
    }

    public static FfdcLogger getInstance() {
        return INSTANCE;
    }

    public static void log(Throwable t, Object caller, int lineNumber) {
        String source = caller == null ? "?" : caller.getClass().getName();
        LOGGER.log(Level.SEVERE, "FFDC: " + source + ":" + lineNumber, t);
    }

    public void log(Throwable t, String className, int lineNumber, Object[] context) {
        LOGGER.log(Level.SEVERE, "FFDC: " + className + ":" + lineNumber
                + (context == null ? "" : " " + Arrays.toString(context)), t);
    }
}
