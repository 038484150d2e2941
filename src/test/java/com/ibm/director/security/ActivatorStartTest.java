/*
 * Starts the bundle once through Launcher.start() and checks two things: the Activator hands back
 * the context it was started with and the services it registered, and
 * UserManagementServiceRegistry picks its user and user group management services by the value of
 * the JAAS index system property. The registry test changes a JVM-wide system property, so what it
 * leaves set is seen by whatever runs after it in the same JVM.
 */
package com.ibm.director.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.director.security.config.services.IPasswordPolicyService;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.director.standin.Launcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * The bundle's start as stubs/smcli does it (Launcher.start()): the Activator registers its own services and
 * tracks them, and the user management services contributed in plugin.xml are handed out for the user registry
 * that the JAAS index names.
 */
public class ActivatorStartTest {

    /**
     * System property read on each request for a user or user group management service, so setting
     * it before a lookup switches the registry used.
     */
    private static final String REGISTRY = "com.ibm.lwi.security.jaas.jaasindex";

    private static BundleContext context;

    @BeforeClass
    public static void startBundle() throws Exception {
        // BeforeClass runs once per class, so both tests share this started bundle and context.
        context = Launcher.start();
    }

    @Test
    public void startRegistersAndFindsTheServices() throws Exception {
        assertSame(context, Activator.getBundleContext());
        // assertSame, not assertEquals: the accessor must return the very instance registered in
        // the context.
        assertSame(context.getService(context.getServiceReference(IPasswordPolicyService.class.getName())),
                Activator.getPasswordPolicyService());
        assertNotNull(Activator.getPasswordGenService());
        assertNotNull(Activator.getCertMgmtPolicyService());
        assertNotNull(Activator.getKeyCertMgmtServiceFactory());
        assertNotNull(Activator.getAuditService());
    }

    @Test
    public void registryIsChosenByJaasIndex() throws Exception {
        UserManagementServiceRegistry registry = UserManagementServiceRegistry.getInstance();
        // No contribution is registered for this value, so each lookup must throw with message ID
        // USER_REGISTRY_IMPLNF instead of returning a service.
        System.setProperty(REGISTRY, "Kerberos");
        try {
            registry.getUserManagementService();
            fail("no error for an unknown user registry");
        } catch (UserManagementServiceException e) {
            assertEquals("USER_REGISTRY_IMPLNF", e.getMessageID());
        }
        try {
            registry.getUserGroupManagementService();
            fail("no error for an unknown user registry");
        } catch (UserManagementServiceException e) {
            assertEquals("USER_REGISTRY_IMPLNF", e.getMessageID());
        }

        // each test class sets the registry it needs; this one leaves smcli's default, Ldap
        String[][] choices = { { "OS", "OS:CIM" }, { "LDAPorOS", "LDAPOROS:VMMCIM" }, { "Ldap", "LDAP:VMM" } };
        // Each pair is a JAAS index value and the Type expected; the value doubles as the
        // assertion message. Ldap comes last because the loop leaves the property at the last
        // value set.
        for (String[] choice : choices) {
            System.setProperty(REGISTRY, choice[0]);
            assertEquals(choice[0], choice[1], registry.getUserManagementService().getType());
            assertEquals(choice[0], choice[1], registry.getUserGroupManagementService().getType());
        }
    }
}
