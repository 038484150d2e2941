// Stand-in for the Director kernel's local system service (com.ibm.usmi.kernel.localsystem.LocalSystemService): the
// endpoint of the server's own system, whose OSType is the system property director.ostype (CIM OSType number;
// default 23 = Appliance, 36 = Linux, e.g. 18 or 58 = Windows).
package com.ibm.usmi.kernel.localsystem;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElement;
import com.ibm.usmi.properties.OSTypeProperty;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.net.InetAddress;
import java.util.Locale;

public final class LocalSystemService implements ILocalSystemService {

    private static final LocalSystemService INSTANCE = new LocalSystemService();

    private final IManageableEndpoint endpoint = new Endpoint();

    private LocalSystemService() {
    }

    public static LocalSystemService getInstance() {
        return INSTANCE;
    }

    public IManageableEndpoint getEndpoint() {
        return endpoint;
    }

    private static final class Endpoint extends USMSManageableElement implements IManageableEndpoint {

        private static final long serialVersionUID = 1L;

        Endpoint() {
            super(1, InetAddress.getLoopbackAddress().getHostName());
        }

        public String getResourceType() {
            return "Server";
        }

        public String getElementType() {
            return IManageableEndpoint.class.getName();
        }

        public Property getProperty(String id, Locale locale) {
            if ("OSType".equals(id)) {
                return new OSTypeProperty(Integer.parseInt(System.getProperty("director.ostype", "23")));
            }
            return super.getProperty(id, locale);
        }
    }
}
