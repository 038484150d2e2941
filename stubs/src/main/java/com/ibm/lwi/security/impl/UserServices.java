// Stand-in for the console's (LWI) user services: the lock state and failed-login count of each user, kept as
// locked.<user>=true and failed.<user>=<count> in ${twg.directory.root}/data/director/lwi.properties.
package com.ibm.lwi.security.impl;

import com.ibm.lwi.security.interfaces.IUserServices;
import com.ibm.usmi.kernel.security.USMSAuthorizationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Keeps each user's lock flag and failed-login count in one properties file, reading and rewriting
 * the whole file on every call while holding the instance lock. getLockedUsers strips the
 * "locked." prefix from the keys, and countFailure, which AuthenticationService calls on a wrong
 * password, adds one to the stored count, starting from zero when there is none.
 */
public final class UserServices implements IUserServices {

    private static final String LOCKED = "locked.";
    private static final String FAILED = "failed.";
    private static final UserServices INSTANCE = new UserServices();

    private UserServices() {
    }

    public static UserServices getInstance() {
        return INSTANCE;
    }

    private static Properties load() {
        Properties state = new Properties();
        File file = USMSAuthorizationService.dataFile("lwi.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                state.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return state;
    }

    private static void store(Properties state) {
        File file = USMSAuthorizationService.dataFile("lwi.properties");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            state.store(out, "LWI lock state and failed-login counts");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void lockUser(String user) {
        Properties state = load();
        state.setProperty(LOCKED + user, "true");
        store(state);
    }

    public synchronized void unlockUser(String user) {
        Properties state = load();
        state.remove(LOCKED + user);
        store(state);
    }

    public synchronized String[] getLockedUsers() {
        List<String> users = new ArrayList<String>();
        for (String key : load().stringPropertyNames()) {
            if (key.startsWith(LOCKED)) {
                users.add(key.substring(LOCKED.length()));
            }
        }
        return users.toArray(new String[users.size()]);
    }

    public synchronized void resetFailedCount(String user) {
        Properties state = load();
        state.remove(FAILED + user);
        store(state);
    }

    synchronized void countFailure(String user) {
        Properties state = load();
        state.setProperty(FAILED + user, String.valueOf(Integer.parseInt(state.getProperty(FAILED + user, "0")) + 1));
        store(state);
    }
}
