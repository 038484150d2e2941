// Stand-in for the Director host's event router (com.ibm.usmi.services.events.IEventRouterService).
package com.ibm.usmi.services.events;

public interface IEventRouterService {

    /** Delivers an event of the type, about the element named, to the server's event log. */
    void publish(String eventType, String elementName);
}
