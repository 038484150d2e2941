// Stand-in for the Director host's CLI framework: a command asked about an option its usage does not declare.
package com.ibm.usmi.kernel.cli;

public class CLIOptionNotInUsageException extends Exception {
    private static final long serialVersionUID = 1L;

    public CLIOptionNotInUsageException(String option) {
        super("Option not in usage: " + option);
    }
}
