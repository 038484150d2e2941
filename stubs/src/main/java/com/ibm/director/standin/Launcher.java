/*
 * Stand-in for the Director server's start and its smcli command line: starts the security bundle on the
 * stand-in host and runs one smcli command (stubs/smcli COMMAND [OPTIONS...]). Holds no command logic.
 */
package com.ibm.director.standin;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Manifest;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts the bundle as the Director server would (framework, extension registry, host services, Activator)
 * and runs one command through the ICLI class that the bundle's plugin.xml declares for it.
 */
public final class Launcher {

    /** The bundle's symbolic name (Activator.PLUGIN_ID), also the namespace of its plugin.xml. */
    public static final String PLUGIN_ID = "com.ibm.director.security";

    /** The extension point in plugin.xml listing the smcli commands: command elements with name and class. */
    public static final String COMMANDS_POINT = PLUGIN_ID + ".smcli";

    private static Framework framework;
    private static Path storage;
    private static BundleContext context;

    private Launcher() {
    }

    public static void main(String[] argv) throws Exception {
        if (argv.length == 0) {
            System.err.println("usage: smcli COMMAND [OPTIONS...]");
            System.exit(1);
        }
        int rc;
        try {
            start();
            Writer out = new OutputStreamWriter(System.out);
            Writer err = new OutputStreamWriter(System.err);
            rc = run(argv[0], Arrays.copyOfRange(argv, 1, argv.length), out, err, new InputStreamReader(System.in));
        } catch (IllegalStateException e) {
            System.err.println("smcli: " + e.getMessage());
            rc = 1;
        } finally {
            stop();
        }
        System.exit(rc);
    }

    /**
     * Starts Equinox and its BundleContext, the extension registry with plugin.xml as the default
     * registry, the host services, the caller's login and the bundle's Activator. Starts once per JVM.
     * @return the BundleContext the Activator was started with
     */
    public static synchronized BundleContext start() throws Exception {
        if (context != null) {
            return context;
        }
        File root = new File(System.getProperty("twg.directory.root", "data"));
        root.mkdirs();
        // LWI's configuration: the LDAP attribute users log in with (the WIM stand-in names people by uid)
        if (System.getProperty("com.ibm.lwi.rolemanager.ldap.names.loginName") == null) {
            System.setProperty("com.ibm.lwi.rolemanager.ldap.names.loginName", "uid");
        }

        // the bundle's log goes to a file, as on the server, not to the command's console
        if (System.getProperty("java.util.logging.config.file") == null) {
            Logger rootLogger = Logger.getLogger("");
            for (Handler h : rootLogger.getHandlers()) {
                rootLogger.removeHandler(h);
            }
            new File(root, "log").mkdirs();
            FileHandler log = new FileHandler(new File(root, "log/smcli.log").getPath(), true);
            log.setFormatter(new SimpleFormatter());
            rootLogger.addHandler(log);
        }

        // 1. the OSGi framework
        storage = Files.createTempDirectory(root.toPath(), "osgi");
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        BundleContext ctx = framework.getBundleContext();

        // 2. the extension registry, with the bundle's plugin.xml, as Platform.getExtensionRegistry()
        Object token = new Object();
        IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, null);
        try (InputStream in = resource("plugin.xml").openStream()) {
            if (!registry.addContribution(in, ContributorFactorySimple.createContributor(PLUGIN_ID), false,
                    "plugin.xml", null, token)) {
                throw new IllegalStateException("plugin.xml could not be read");
            }
        }
        RegistryFactory.setDefaultRegistryProvider(() -> registry);

        // 3. the host services; IAuditService comes last, after the Activator's start, since its arrival
        // starts the Activator's start-up work, which uses the others
        ctx.registerService("com.ibm.usmi.services.security.IAuthorizationService",
                com.ibm.usmi.kernel.security.USMSAuthorizationService.getInstance(), null);
        ctx.registerService("com.ibm.usmi.services.manageableelement.IManageableElementService",
                com.ibm.usmi.kernel.manageableelement.USMSManageableElementService.getInstance(), null);
        ctx.registerService("com.ibm.usmi.services.localsystem.ILocalSystemService",
                com.ibm.usmi.kernel.localsystem.LocalSystemService.getInstance(), null);
        ctx.registerService("com.ibm.usmi.services.events.IEventRouterService",
                com.ibm.usmi.kernel.events.EventRouterService.getInstance(), null);
        ctx.registerService("com.ibm.sysmgmt.resource.caching.ResourceCachingService",
                com.ibm.sysmgmt.resource.caching.ResourceCachingService.getInstance(), null);
        ctx.registerService("com.ibm.lwi.security.interfaces.IUserServices",
                com.ibm.lwi.security.impl.UserServices.getInstance(), null);
        ctx.registerService("com.ibm.lwi.security.interfaces.IAuthenticationService",
                com.ibm.lwi.security.impl.AuthenticationService.getInstance(), null);
        ctx.registerService("com.ibm.lwi.security.interfaces.IAuthorizationService",
                com.ibm.lwi.security.impl.AuthorizationService.getInstance(), null);
        ctx.registerService("com.ibm.usmi.client.cim.IUsmiCimClientFactory",
                com.ibm.usmi.client.cim.UsmiCimClientFactory.getInstance(), null);

        // 4. the class named by Bundle-Activator in the bundle's MANIFEST.MF
        String activatorName = null;
        for (Enumeration<URL> e = Launcher.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
                e.hasMoreElements() && activatorName == null;) {
            try (InputStream in = e.nextElement().openStream()) {
                java.util.jar.Attributes a = new Manifest(in).getMainAttributes();
                String name = a.getValue(Constants.BUNDLE_SYMBOLICNAME);
                if (name != null && name.split(";")[0].trim().equals(PLUGIN_ID)) {
                    activatorName = a.getValue(Constants.BUNDLE_ACTIVATOR);
                }
            }
        }
        if (activatorName == null) {
            throw new IllegalStateException("no MANIFEST.MF with Bundle-SymbolicName " + PLUGIN_ID);
        }
        BundleActivator activator = (BundleActivator) Class.forName(activatorName).getDeclaredConstructor()
                .newInstance();
        activator.start(ctx);

        ctx.registerService("com.ibm.usmi.services.auditing.IAuditService",
                com.ibm.usmi.kernel.auditing.AuditService.getInstance(), null);

        // the caller: the Director user smcli runs as
        String caller = System.getProperty("director.caller", "smadmin");
        try {
            com.ibm.sysmgmt.utils.SecurityContext.login(caller);
        } catch (RuntimeException e) {
            throw new IllegalStateException("cannot log in as " + caller + ": " + e.getMessage(), e);
        }

        context = ctx;
        return ctx;
    }

    /**
     * Calls the public method named COMMAND (case aside) of the ICLI class that plugin.xml declares
     * for COMMAND, with the text of the file named by -f/--file in fileBuffers[0], and flushes.
     * @return the command's return code; 1 for an unknown command
     */
    public static int run(String command, String[] args, Writer out, Writer err, Reader in) throws Exception {
        String className = null;
        for (IConfigurationElement e : RegistryFactory.getRegistry().getConfigurationElementsFor(COMMANDS_POINT)) {
            if (command.equals(e.getAttribute("name"))) {
                className = e.getAttribute("class");
            }
        }
        Method method = null;
        if (className != null) {
            for (Method m : Class.forName(className).getMethods()) {
                if (m.getName().equalsIgnoreCase(command) && Arrays.equals(m.getParameterTypes(), new Class<?>[] {
                        Locale.class, String[].class, String[].class, Writer.class, Writer.class, Reader.class })) {
                    method = m;
                }
            }
        }
        if (method == null) {
            err.write("smcli: unknown command: " + command + System.lineSeparator());
            err.flush();
            return 1;
        }
        int rc;
        try {
            Object cli = method.getDeclaringClass().getDeclaredConstructor().newInstance();
            rc = (Integer) method.invoke(cli, Locale.getDefault(), args, fileBuffers(args), out, err, in);
        } catch (InvocationTargetException e) {
            out.flush();
            err.write("smcli: " + command + " failed: " + e.getCause() + System.lineSeparator());
            err.flush();
            e.getCause().printStackTrace();
            rc = 1;
        }
        out.flush();
        err.flush();
        return rc;
    }

    /** As the Director CLI does: the text of the file that -f/--file names (none if it cannot be read). */
    static String[] fileBuffers(String[] args) throws Exception {
        String name = null;
        for (int i = 0; i < args.length; i++) {
            if ((args[i].equals("-f") || args[i].equals("--file")) && i + 1 < args.length) {
                name = args[i + 1];
            } else if (args[i].startsWith("--file=")) {
                name = args[i].substring("--file=".length());
            }
        }
        if (name == null || !Files.isReadable(Path.of(name)) || Files.isDirectory(Path.of(name))) {
            return new String[0];
        }
        return new String[] { new String(Files.readAllBytes(Path.of(name))) };
    }

    /** Stops the framework and removes its storage. */
    static void stop() throws Exception {
        if (framework != null) {
            framework.stop();
            framework.waitForStop(10000);
            try (Stream<Path> s = Files.walk(storage)) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    private static URL resource(String name) {
        URL url = Launcher.class.getClassLoader().getResource(name);
        if (url == null) {
            throw new IllegalStateException(name + " is not on the classpath");
        }
        return url;
    }
}
