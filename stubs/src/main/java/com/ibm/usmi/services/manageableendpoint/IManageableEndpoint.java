// Stand-in for the Director host's managed endpoint (com.ibm.usmi.services.manageableendpoint.IManageableEndpoint):
// a system the server manages.
package com.ibm.usmi.services.manageableendpoint;

import com.ibm.usmi.services.manageableelement.IManageableElement;

public interface IManageableEndpoint extends IManageableElement {
}
