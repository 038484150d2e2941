// Stand-in for the Director kernel's managed element service
// (com.ibm.usmi.kernel.manageableelement.USMSManageableElementService): finds the kernel's users, user groups and
// roles by object ID.
package com.ibm.usmi.kernel.manageableelement;

import com.ibm.usmi.kernel.security.USMSAuthorizationService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class USMSManageableElementService implements IManageableElementService {

    private static final Logger LOGGER = Logger.getLogger(USMSManageableElementService.class.getName());
    private static final USMSManageableElementService INSTANCE = new USMSManageableElementService();

    private USMSManageableElementService() {
    }

    public static USMSManageableElementService getInstance() {
        return INSTANCE;
    }

    public List<IManageableElement> getByID(List<Long> oids) {
        List<IManageableElement> found = new ArrayList<IManageableElement>();
        for (IManageableElement element : USMSAuthorizationService.getInstance().getElements()) {
            if (oids.contains(Long.valueOf(element.getObjectID()))) {
                found.add(element);
            }
        }
        return found;
    }

    /** Tells the server that properties of the element changed. */
    public void notifyPropertiesChanged(IManageableElement element, String[] propertyIds) {
        LOGGER.logp(Level.FINE, USMSManageableElementService.class.getName(), "notifyPropertiesChanged",
                element + " " + String.join(",", propertyIds));
    }
}
