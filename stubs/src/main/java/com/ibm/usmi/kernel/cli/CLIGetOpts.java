// Stand-in for the Director host's CLI option parser (com.ibm.usmi.kernel.cli.CLIGetOpts).
// Usage entries name an option's aliases separated by '|' ("u|users=", "h|?", "help"); a trailing '=' means
// the option takes a value. One-character names are short options (-u, -?, clustered as in -lv or -uNAME),
// longer names are long options (--users NAME, --users=NAME). Other arguments, and all after "--", are operands.
package com.ibm.usmi.kernel.cli;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CLIGetOpts {

    private static final class Option {
        final String[] names;
        final boolean takesValue;

        Option(String spec) {
            takesValue = spec.endsWith("=");
            names = (takesValue ? spec.substring(0, spec.length() - 1) : spec).split("\\|");
        }

        boolean hasName(String name) {
            for (String n : names) {
                if (n.equals(name)) {
                    return true;
                }
            }
            return false;
        }
    }

    private final List<Option> usage = new ArrayList<Option>();
    /** Options given, in order of first appearance, with their value (null for flags). */
    private final Map<Option, String> given = new LinkedHashMap<Option, String>();

    public CLIGetOpts(String[] usage) {
        for (String spec : usage) {
            this.usage.add(new Option(spec));
        }
    }

    /** Parses args against the usage and returns the operands. */
    public String[] parseCommandLine(String[] args)
            throws CLIInvalidArgumentException, CLINoValueGivenToOptionException {
        given.clear();
        List<String> operands = new ArrayList<String>();
        int i = 0;
        for (; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("--")) {
                i++;
                break;
            }
            if (arg.startsWith("--")) {
                String name = arg.substring(2);
                String value = null;
                int eq = name.indexOf('=');
                if (eq >= 0) {
                    value = name.substring(eq + 1);
                    name = name.substring(0, eq);
                }
                Option opt = find(name);
                if (opt == null || (!opt.takesValue && value != null)) {
                    throw new CLIInvalidArgumentException("Invalid option: " + arg, name);
                }
                if (opt.takesValue && value == null) {
                    if (i + 1 >= args.length) {
                        throw new CLINoValueGivenToOptionException("No value given to option: " + arg, name);
                    }
                    value = args[++i];
                }
                if (opt.takesValue && value.length() == 0) {
                    throw new CLINoValueGivenToOptionException("No value given to option: " + arg, name);
                }
                given.put(opt, value);
            } else if (arg.startsWith("-") && arg.length() > 1) {
                for (int c = 1; c < arg.length(); c++) {
                    String name = arg.substring(c, c + 1);
                    Option opt = find(name);
                    if (opt == null) {
                        throw new CLIInvalidArgumentException("Invalid option: -" + name, name);
                    }
                    if (!opt.takesValue) {
                        given.put(opt, null);
                        continue;
                    }
                    String value;
                    if (c + 1 < arg.length()) {
                        value = arg.substring(c + 1);
                    } else if (i + 1 < args.length) {
                        value = args[++i];
                    } else {
                        throw new CLINoValueGivenToOptionException("No value given to option: -" + name, name);
                    }
                    given.put(opt, value);
                    break;
                }
            } else {
                operands.add(arg);
            }
        }
        for (; i < args.length; i++) {
            operands.add(args[i]);
        }
        return operands.toArray(new String[operands.size()]);
    }

    /**
     * True if the option was given. The name may be any of its aliases or a whole usage entry ("w|where").
     */
    public boolean argumentGiven(String name) throws CLIOptionNotInUsageException {
        return given.containsKey(lookup(name));
    }

    /** The value given to the option; null for an option that takes no value. */
    public String argumentValue(String name)
            throws CLIOptionNotSpecifiedInArgvException, CLIOptionNotInUsageException {
        Option opt = lookup(name);
        if (!given.containsKey(opt)) {
            throw new CLIOptionNotSpecifiedInArgvException(name);
        }
        return given.get(opt);
    }

    /** Number of distinct options given (aliases count once). */
    public int getNumOptionsGiven() {
        return given.size();
    }

    private Option find(String name) {
        for (Option opt : usage) {
            if (opt.hasName(name)) {
                return opt;
            }
        }
        return null;
    }

    private Option lookup(String name) throws CLIOptionNotInUsageException {
        String spec = name.endsWith("=") ? name.substring(0, name.length() - 1) : name;
        for (String alias : spec.split("\\|")) {
            Option opt = find(alias);
            if (opt != null) {
                return opt;
            }
        }
        throw new CLIOptionNotInUsageException(name);
    }

    @Override
    public String toString() {
        // option names only: values may be passwords
        StringBuilder sb = new StringBuilder("CLIGetOpts{");
        for (Option opt : given.keySet()) {
            if (sb.length() > 11) {
                sb.append(", ");
            }
            sb.append(opt.names[0]);
        }
        return sb.append('}').toString();
    }
}
