// Stand-in for the Director host's ICLI: marks a class whose public methods
// int name(Locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader in) are smcli commands.
package com.ibm.usmi.services.cli;

public interface ICLI {
}
