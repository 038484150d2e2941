// Stand-in for the Director host's event router (com.ibm.usmi.services.events.IEventRouterService). The bundle only
// tracks it; none of its members is called.
package com.ibm.usmi.services.events;

public interface IEventRouterService {
}
