// Stand-in for the Director host's CLI framework: an option that the command's usage does not list.
package com.ibm.usmi.kernel.cli;

public class CLIInvalidArgumentException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String invalidArg;

    public CLIInvalidArgumentException(String message, String invalidArg) {
        super(message);
        this.invalidArg = invalidArg;
    }

    /** The offending option, without its leading dashes. */
    public String getInvalidArg() {
        return invalidArg;
    }
}
