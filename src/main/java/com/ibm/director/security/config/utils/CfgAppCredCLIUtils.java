/*
 * Changes the stored password of a supported application through a command-line tool, run in three
 * phases that share two static fields. defaultPreProcess parses the arguments and shows usage or
 * the manual page. It then checks the application name, verifies the old password against the
 * stored one and checks the new one against policy and a six-character minimum. When only -a is
 * given it prompts for all three values, and it leaves the application plus -o and -p values in
 * anotherList. defaultProcess then parses anotherList rather than its own option argument and
 * stores the new password, so it must run after a successful preprocessing call;
 * defaultPostProcess does nothing. getCLIExtension separately looks up an active extension for a
 * named CLI in the Eclipse extension registry.
 */
package com.ibm.director.security.config.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.cli.services.ICLIExtension;
import com.ibm.director.security.config.impl.PasswordPolicyService;
import com.ibm.director.security.config.services.IPasswordPolicyService;
import com.ibm.usmi.kernel.cli.BaseOEMProductInfo;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIInvalidArgumentException;
import com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.tivoli.twg.cli.CLIEcholessReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This class implements the utility methods for the command line tool, cfgappcred,
 * and manages the processing of its command line.
 */
public class CfgAppCredCLIUtils {
    /**
     * Class name passed to the logp, entering and exiting calls so log records show where they
     * came from.
     */
    private static final String CLASS_NAME = CfgAppCredCLIUtils.class
            .getName();

    private static final String PACKAGE_NAME = CfgAppCredCLIUtils.class
            .getPackage().getName();

    /**
     * One logger per package; every trace call is guarded by isLoggable so message strings are
     * only built when the level is enabled.
     */
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

    /**
     * Both phases parse with this same option spec, so the -o and -p entries appended to
     * anotherList are read back under the same names that the user's own arguments use.
     */
    private static final String[] DEFAULT_OPTIONS = { "a|application=",
            "p|password=", "o|opasswd=", "h|?", "help" };

    /**
     * Bundle for generic CLI messages and the locale check; the tool's own messages come from a
     * second bundle loaded per call.
     */
    private static final String COMMON_RESOURCE_BUNDLE = "com.ibm.usmi.kernel.cli.nls.CLICommon";

    /**
     * Option list built by defaultPreProcess and the only input that defaultProcess parses. It is
     * reset to empty at the start of each preprocessing run, so it stays empty unless one of the
     * password branches fills it.
     */
    private static ArrayList<String> anotherList = new ArrayList<String>();

    /**
     * Set to false by defaultPreProcess after any error, usage or help output; defaultProcess
     * prints its success message only while this is still true.
     */
    private static boolean isSuccess = true;

    /**
     * Provides the list of options of this CLI.
     * 
     * @return List<String> specifying the options available by this CLI.
     */
    public static List<String> getDefaultOptions() {
        // Arrays.asList gives a fixed-size list backed by DEFAULT_OPTIONS, so callers cannot add
        // or remove entries.
        return Arrays.asList(DEFAULT_OPTIONS);
    }

    /**
     * Parses and checks the options, prompts for the passwords when only the
     * application is given, and prepares the option list used by defaultProcess.
     * Returns 0 when processing may continue, a non-zero value on error.
     * 
     * @param locale current locale.
     * @param option a list of options that will be provided to the CLI.
     * @param fileBuffers an array of data buffers.
     * @param stdout stdout stream.
     * @param stderr stderr stream.
     * @param stdin stdin stream.
     * @return <code>int</code> status code.
     */
    public static int defaultPreProcess(Locale locale, List<String> option,
            String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
            Reader stdin) {
        final String METHOD_NAME = "defaultPreProcess";

        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        // Both static fields are reset here so that a previous run's result and option list do not
        // carry into this one.
        isSuccess = true;
        anotherList = new ArrayList<String>();
        // Set by either password branch so that the final wrong-options check does not fire after
        // a branch has already handled -a.
        boolean isPromptGiven = false;

        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.finest("number of options: " + option.size());

        int retVal = 0;

        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
        ResourceBundleLoader commonResources = CommonUtilities
                .getResourceBundleLoader(locale, COMMON_RESOURCE_BUNDLE, stderr);
        // Loaded through this class's own class loader, unlike the common bundle, so the tool's
        // message keys are resolved from this package's resources.
        ResourceBundleLoader configcliResources = CommonUtilities
                .getResourceBundleLoader(locale,
                        "com.ibm.director.security.nls.CLICfgBundle",
                        CfgAppCredCLIUtils.class.getClassLoader(), stderr);

        try {
            // parseCommandLine takes an array, so the list is copied into one first.
            String[] user_input_list = new String[option.size()];

            for (int i = 0; i < user_input_list.length; i++)
                user_input_list[i] = option.get(i);

            user_input_list = options.parseCommandLine(user_input_list);

            // If no options were specified, or the help flag was given, display usage
            if (options.getNumOptionsGiven() == 0 || options.argumentGiven("h")
                    || options.argumentGiven("?")) {
                // Unlike the help branch below, this usage branch does not return, so an -a given
                // with -h is still checked by the code that follows.
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "h");
                stdout.write(configcliResources
                        .getTString("usage.display.cfgappcred"));
                // retVal is still 0 here, so this only tests the locale; an invalid locale turns
                // the exit status into 29.
                if (retVal == 0 && !commonResources.isLocaleValid()) {
                    retVal = 29;
                    isSuccess = false;
                }

                if (LOGGER.isLoggable(Level.FINER))
                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer
                            .valueOf(retVal));

                // Marks the run as not successful even after plain usage output, so defaultProcess
                // prints no success message.
                isSuccess = false;
            }

            // The long help option prints the full manual page and returns at once with 0, or 29
            // for an invalid locale, skipping all password handling.
            if (options.argumentGiven("help")) {
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                            "4 in help");
                stdout.write(defaultcfgappcredManPage(locale,
                        configcliResources));
                if (retVal == 0 && !commonResources.isLocaleValid()) {
                    retVal = 29;
                    isSuccess = false;
                }

                if (LOGGER.isLoggable(Level.FINER))
                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer
                            .valueOf(retVal));

                isSuccess = false;
                return retVal;
            }

            // The application must exactly match, with case, one of the names the password policy
            // service supports; t stays -1 unless some entry matches.
            if (options.argumentGiven("a")) {
                String appl = options.argumentValue("a");
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.finest(appl);
                IPasswordPolicyService passpol = Activator
                        .getPasswordPolicyService();
                String applist[] = passpol.getSupportedApplicationForPassMgmt();
                int t = -1;
                for (int i = 0; i < applist.length; i++) {
                    if (appl.equals(applist[i]))
                        t = 0;
                }
                if (t < 0) {
                    if (LOGGER.isLoggable(Level.FINEST))
                        LOGGER.finest(appl);
                    stderr.write(commonResources.getTString(
                            "usage.err.InvalidCmdOpt",
                            new String[] { "application" }));
                    isSuccess = false;
                    return 1;
                }
            }

            // Interactive branch: only -a was given, so the old password and the new password
            // twice are read from the console.
            if (options.argumentGiven("a") && !options.argumentGiven("o")
                    && !options.argumentGiven("p")) {
                isPromptGiven = true;
                String application = null;
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                            "in a but no o & no p" + application);
                application = options.argumentValue("a");
                stdout
                        .print(configcliResources
                                .getTString("msg.prompt.oldpassword"));
                stdout.flush();
                // Each prompt wraps a new BufferedReader around the CLIEcholessReader instance and
                // reads one line.
                BufferedReader in = new BufferedReader(CLIEcholessReader
                        .getInstance());
                char oldpassword[] = in.readLine().toCharArray();
                String opass = String.valueOf(oldpassword);

                IPasswordPolicyService passpol = Activator
                        .getPasswordPolicyService();
                char passval[] = passpol.getPasswordValue(application);
                // The typed old password must equal the value the service holds for this
                // application; otherwise nothing further is read.
                if (!opass.equals(String.valueOf(passval))) {
                    stderr.write(configcliResources.getTString("OLD_PASS_WRONG"));
                    isSuccess = false;

                    return 1;
                }

                stdout
                        .print(configcliResources
                                .getTString("msg.prompt.newpassword"));
                stdout.flush();
                in = new BufferedReader(CLIEcholessReader.getInstance());
                char npassword1[] = in.readLine().toCharArray();
                String npass1 = String.valueOf(npassword1);
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.finest("new1");
                stdout.print(configcliResources
                        .getTString("msg.prompt.renewpassword"));
                stdout.flush();
                in = new BufferedReader(CLIEcholessReader.getInstance());
                char npassword2[] = in.readLine().toCharArray();
                String npass2 = String.valueOf(npassword2);
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.finest("new2");

                // Starts from a copy of the original arguments and appends the old password, so
                // for "-a app" the list becomes [-a, app, -o, old] before the new passwords are
                // compared.
                anotherList = new ArrayList<String>(option);

                anotherList.add("-o");

                anotherList.add(String.valueOf(oldpassword));

                // Both new entries must be identical; the -p value is appended only after they
                // match.
                if (!npass1.equals(npass2)) {
                    stderr.write(configcliResources.getTString("PASS_DONT_MATCH"));
                    isSuccess = false;
                    return 1;
                }
                anotherList.add("-p");

                anotherList.add(npass2);
                // Check if Password is as per Policy.
                boolean validPerPolicy = com.ibm.director.security.config.impl.PasswordPolicyService
                        .getInstance().isPasswordValid(npass1.toCharArray());
                if (!validPerPolicy) {
                    stderr.write(configcliResources
                            .getTString("PASSWD_NOT_PER_POLICY"));
                    isSuccess = false;
                    return 1;
                }
                // maxPassLength holds the minimum length from the enterprise password rule. A
                // 5-character password with a rule minimum of 4 fails the first check with
                // ERROR_PASSWORD_POLICY_CHNEEDED; with a rule minimum of 6 it fails the second
                // with ERROR_PASSWORD_TOOSMALL.
                int maxPassLength = com.ibm.director.security.config.impl.PasswordPolicyService
                        .getInstance().getEnterprisePasswordRule()
                        .getMinLength();
                if (npass1.length() < 6 && maxPassLength < 6) {
                    stderr.write(configcliResources
                            .getTString("ERROR_PASSWORD_POLICY_CHNEEDED"));
                    isSuccess = false;
                    return 1;
                }
                // Password should be minimum 6 characters.
                if (npass1.length() < 6) {
                    stderr.write(configcliResources
                            .getTString("ERROR_PASSWORD_TOOSMALL"));
                    isSuccess = false;
                    return 1;
                }
                // Reassigning the parameter only changes the local reference; defaultProcess reads
                // the static anotherList, not this method's option argument.
                option = anotherList;

                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.finest("number of options: " + option.size());
            }

            // Non-interactive branch: all three values came on the command line, and they are
            // checked in the same order as the prompted ones, except that the rule-minimum length
            // check is not made here.
            if (options.argumentGiven("a") && options.argumentGiven("o")
                    && options.argumentGiven("p")) {
                isPromptGiven = true;
                String application = null;
                if (LOGGER.isLoggable(Level.FINEST))

                    LOGGER
                            .logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                                    "in app,old password and new password"
                                            + application);

                application = options.argumentValue("a");

                char oldpassword[] = options.argumentValue("o").toCharArray();

                char npassword[] = options.argumentValue("p").toCharArray();

                String opass = String.valueOf(oldpassword);

                IPasswordPolicyService passpol = Activator
                        .getPasswordPolicyService();
                char passval[] = passpol.getPasswordValue(application);
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                            "comparing old password");

                if (!opass.equals(String.valueOf(passval))) {
                    stderr.write(configcliResources.getTString("OLD_PASS_WRONG"));
                    isSuccess = false;
                    return 1;
                }
                // Check if Password is as per Policy.
                if (!PasswordPolicyService.getInstance().isPasswordValid(npassword)) {
                    stderr.write(configcliResources
                            .getTString("PASSWD_NOT_PER_POLICY"));
                    isSuccess = false;
                    return 1;
                }
                // The length is taken from the raw -p value; six characters is the smallest
                // accepted.
                if (options.argumentValue("p").length() < 6) {
                    stderr.write(configcliResources
                            .getTString("ERROR_PASSWORD_TOOSMALL"));
                    isSuccess = false;
                    return 1;
                }
                // The original arguments already hold -o and -p, so the same pairs are appended a
                // second time, giving for example [-a, app, -o, old, -p, new, -o, old, -p, new].
                anotherList = new ArrayList<String>(option);
                anotherList.add("-o");
                anotherList.add(String.valueOf(oldpassword));
                anotherList.add("-p");
                anotherList.add(String.valueOf(npassword));

                option = anotherList;

                // Returns directly so the wrong-options check below, meant for a partial -o/-p
                // set, is skipped.
                return retVal;
            }

            // Application given without both the old and the new password
            if (options.argumentGiven("a")
                    && (!options.argumentGiven("o") || !options
                            .argumentGiven("p")) && !isPromptGiven) {
                // Reached for an application with only one of the passwords, for example "-a app
                // -o old"; exit status 1.
                stderr.write(configcliResources.getTString("ERROR_WRONG_OPTIONS"));
                isSuccess = false;
                return 1;
            }

        } catch (CLIInvalidArgumentException e) {
            // An option that the parser rejects is echoed in the message and ends the run with
            // status 1.
            stderr.write(commonResources.getTString(
                    "usage.err.InvalidCmdOpt",
                    new String[] { e.getInvalidArg().toString() }));
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
            isSuccess = false;
            return 1;
        } catch (CLINoValueGivenToOptionException e) {
            stderr.write(commonResources.getTString(
                    "usage.err.NoValueGivenToOption",
                    new String[] { e.getInvalidArg().toString() }));
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(1));
            isSuccess = false;
            return 1;
        } catch (CLIOptionNotInUsageException e) {
            // Both of these option lookup failures are reported as a general failure with status
            // 122.
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(122));
            isSuccess = false;
            return 122;
        } catch (CLIOptionNotSpecifiedInArgvException e) {
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(122));
            isSuccess = false;
            return 122;
        } catch (IOException e) {
            // A failed console read reports a general failure but returns retVal, which is 0
            // unless the usage branch set 29, while isSuccess is left false.
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, e
                        .getLocalizedMessage());
            isSuccess = false;
            return retVal;
        }

        // Reached with usage output or when -a is absent, for example "-p new" alone; anotherList
        // is then empty, so defaultProcess finds no options and sets nothing.
        return retVal;
    }

    /**
     * Sets the new password of the application from the option list prepared
     * by defaultPreProcess. Returns 0 on success, 29 if the locale is invalid,
     * and another non-zero value on error.
     * 
     * @param locale current locale.
     * @param option a list of options that will be provided to the CLI.
     * @param fileBuffers an array of data buffers.
     * @param stdout stdout stream.
     * @param stderr stderr stream.
     * @param stdin stdin stream.
     * @return int status code.
     * @throws CLIOptionNotSpecifiedInArgvException
     * @throws CLIOptionNotInUsageException
     * @throws IOException
     */
    public static int defaultProcess(Locale locale, List<String> option,
            String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
            Reader stdin) throws CLIOptionNotSpecifiedInArgvException,
            CLIOptionNotInUsageException, IOException {
        final String METHOD_NAME = "defaultProcess";
        int retVal = 0;
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.entering(CLASS_NAME, "defaultProcess");

        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.logp(Level.FINEST, CLASS_NAME, "defaultProcess",
                    "number of options: " + anotherList.size());

        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
        ResourceBundleLoader commonResources = CommonUtilities
                .getResourceBundleLoader(locale, COMMON_RESOURCE_BUNDLE, stderr);
        ResourceBundleLoader configcliResources = CommonUtilities
                .getResourceBundleLoader(locale,
                        "com.ibm.director.security.nls.CLICfgBundle",
                        CfgAppCredCLIUtils.class.getClassLoader(), stderr);

        try {
            // Parses the list prepared by defaultPreProcess; the option argument of this method is
            // not read.
            String[] user_input_list = new String[anotherList.size()];
            for (int i = 0; i < user_input_list.length; i++)
                user_input_list[i] = anotherList.get(i);

            user_input_list = options.parseCommandLine(user_input_list);

            // The password is stored only when the parser counts exactly three options given (a, o
            // and p); with an empty list the count is 0 and the method returns 0 without changing
            // anything.
            if (options.getNumOptionsGiven() == 3) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    for (int i = 0; i < user_input_list.length; i++)
                        LOGGER.logp(Level.FINEST, CLASS_NAME, "defaultProcess",
                                user_input_list[i]);
                }
                char[] passwordValue = null;
                String passwordFor = null;
                passwordFor = options.argumentValue("a");
                String password = options.argumentValue("p");
                passwordValue = password.toCharArray();
                IPasswordPolicyService passpol = Activator
                        .getPasswordPolicyService();
                // The old password is not checked again here; it is set from the -p value on the
                // assumption that preprocessing already verified it.
                passpol.setPasswordValue(passwordFor, passwordValue);

                // Set Return Code if Locale is Invalid
                if (retVal == 0 && !commonResources.isLocaleValid())
                    retVal = 29;
                // The success message depends on preprocessing having left isSuccess true, not on
                // anything this method checks.
                if (isSuccess)
                    stdout
                            .write(configcliResources
                                    .getTString("PASSSETSUC"));
            }

        } catch (CLIInvalidArgumentException e) {
            stderr.write(commonResources.getTString(
                    "usage.err.InvalidCmdOpt",
                    new String[] { e.getInvalidArg().toString() }));
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.exiting(CLASS_NAME, "defaultProcess", Integer
                        .valueOf(1));
            return 1;
        } catch (CLINoValueGivenToOptionException e) {
            stderr.write(commonResources.getTString(
                    "usage.err.NoValueGivenToOption",
                    new String[] { e.getInvalidArg().toString() }));
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.exiting(CLASS_NAME, "defaultProcess", Integer
                        .valueOf(1));
            return 1;
        } catch (Exception e) {
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.finest("problem " + e.getLocalizedMessage());
            stderr.write(configcliResources.getTString("PASS_SET_FAILED"));
            return 59;
        }
        LOGGER.exiting(CLASS_NAME, "defaultProcess", Integer.valueOf(retVal));
        return retVal;
    }

    /**
     * Post-processing step; there is nothing to do, so it always returns 0.
     * 
     * @param locale current locale.
     * @param option a list of options that will be provided to the CLI.
     * @param stdout stdout stream.
     * @param stderr stderr stream.
     * @param stdin stdin stream.
     * @return an int representing the value that the CLI should return.
     */
    public static int defaultPostProcess(Locale locale, List<String> option,
            PrintWriter stdout, PrintWriter stderr, Reader stdin) {
        // No cleanup is needed, so the arguments are ignored and the status is 0.
        return 0;
    }

    /**
     * Get the active ICLIExtension registered for the given cli at the
     * CLIExtension extension point.
     * @param cliName, the name of the cli.
     */

    public static ICLIExtension getCLIExtension(String cliName) {
        final String METHOD_NAME = "getCLIExtension";
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.entering(CLASS_NAME, "getCLIExtension");
            LOGGER.logp(Level.FINEST, CLASS_NAME, "getCLIExtension",
                    "cli name :" + cliName);
        }
        ICLIExtension service = null;

        // Scans every extension contributed to the security plug-in's CLIExtension point and
        // matches each configuration element on its "cli" attribute.
        IExtensionRegistry reg = Platform.getExtensionRegistry();

        String PLUGIN_ID = "com.ibm.director.security";
        IExtensionPoint extPoint = reg.getExtensionPoint(PLUGIN_ID
                + ".CLIExtension");

        if (extPoint != null) {
            IExtension[] ext = extPoint.getExtensions();
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLASS_NAME, "getCLIExtension",
                        "Number of Registry extensions for '" + PLUGIN_ID
                                + ".CLIExtension' is " + ext.length);
            }
            for (int i = 0; i < ext.length; i++) {
                IConfigurationElement[] ice = ext[i]
                        .getConfigurationElements();
                for (int j = 0; j < ice.length; j++) {
                    final String cli = ice[j].getAttribute("cli");
                    if (cli.equals(cliName)) {
                        try {
                            // A new instance of the class named in the "class" attribute is
                            // created on each call and each match.
                            service = (ICLIExtension) ice[j]
                                    .createExecutableExtension("class");
                            // The first matching instance that reports itself active is returned.
                            // An inactive one is kept in service and the scan goes on, so the
                            // final return can hand back the last inactive match, or null if
                            // nothing matched or every creation failed.
                            if (service.isActive()) {
                                return service;
                            }
                        } catch (CoreException e) {
                            // A class that cannot be created is logged and skipped, and the scan
                            // continues with the next element.
                            LOGGER.logp(Level.FINEST, CLASS_NAME,
                                    "getCLIExtension", "exception  "
                                            + e.getLocalizedMessage());
                        }
                    }
                }
            }
        } else {
            // Without the extension point nothing is scanned, and null is returned after a
            // warning.
            LOGGER.logp(Level.WARNING, CLASS_NAME, "getCLIExtension",
                    "The extension point was not found " + PLUGIN_ID
                            + ".CLIExtension");
        }
        return service;
    }

    /* Man page for the cfgappcred CLI */

    private static String defaultcfgappcredManPage(Locale locale,
            ResourceBundleLoader configcliResources) {
        // The full product name for the locale is inserted into both the header and the trailer of
        // the page.
        String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

        // The page is built as header, synopsis, options and trailer, in that order, from the
        // tool's bundle.
        StringBuffer sb = new StringBuffer(configcliResources.getTString(
                "manpage.cfgappcred.header.main",
                new String[] { dirStdName }));

        sb.append(configcliResources.getTString("manpage.cfgappcred.header.synopsis"));
        sb.append(configcliResources.getTString("manpage.cfgappcred.options"));
        sb.append(configcliResources.getTString("manpage.cfgappcred.trailer",
                new String[] { dirStdName }));

        return sb.toString();
    }

}
