// Stand-in for the Director kernel's event router (com.ibm.usmi.kernel.events.EventRouterService): each event is a
// line (time, type, element) appended to ${twg.directory.root}/data/director/events.log.
package com.ibm.usmi.kernel.events;

import com.ibm.usmi.kernel.security.USMSAuthorizationService;
import com.ibm.usmi.services.events.IEventRouterService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;

public final class EventRouterService implements IEventRouterService {

    private static final EventRouterService INSTANCE = new EventRouterService();

    private EventRouterService() {
    }

    public static EventRouterService getInstance() {
        return INSTANCE;
    }

    public synchronized void publish(String eventType, String elementName) {
        File log = USMSAuthorizationService.dataFile("events.log");
        log.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(log, true)) {
            out.write(new Date() + "\t" + eventType + "\t" + elementName + System.lineSeparator());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
