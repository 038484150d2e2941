// Stand-in for the Director host's CLI framework: the value of an option that is not on the command line was asked for.
package com.ibm.usmi.kernel.cli;

public class CLIOptionNotSpecifiedInArgvException extends Exception {
    private static final long serialVersionUID = 1L;

    public CLIOptionNotSpecifiedInArgvException(String option) {
        super("Option not specified: " + option);
    }
}
