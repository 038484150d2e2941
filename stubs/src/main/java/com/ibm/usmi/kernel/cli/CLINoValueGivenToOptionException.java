// Stand-in for the Director host's CLI framework: an option that takes a value was given none.
package com.ibm.usmi.kernel.cli;

public class CLINoValueGivenToOptionException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String invalidArg;

    public CLINoValueGivenToOptionException(String message, String invalidArg) {
        super(message);
        this.invalidArg = invalidArg;
    }

    /** The option that lacked a value, without its leading dashes. */
    public String getInvalidArg() {
        return invalidArg;
    }
}
