// Stand-in for the Director kernel's audit service (com.ibm.usmi.kernel.auditing.AuditService): each record is a
// line (time, caller, category, action, parameters) appended to ${twg.directory.root}/data/director/audit.log.
package com.ibm.usmi.kernel.auditing;

import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.usmi.kernel.security.USMSAuthorizationService;
import com.ibm.usmi.services.auditing.AuditException;
import com.ibm.usmi.services.auditing.IAuditAction;
import com.ibm.usmi.services.auditing.IAuditCategory;
import com.ibm.usmi.services.auditing.IAuditService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

public final class AuditService implements IAuditService {

    private static final AuditService INSTANCE = new AuditService();

    private AuditService() {
    }

    public static AuditService getInstance() {
        return INSTANCE;
    }

    public IAuditCategory getAuditCategory(final String category) {
        return new IAuditCategory() {
            public String getName() {
                return category;
            }
        };
    }

    public IAuditAction getAuditAction(final String category, final String action) {
        return new IAuditAction() {
            public String getName() {
                return action;
            }
        };
    }

    public synchronized void audit(IAuditCategory category, IAuditAction action, String[] params) throws AuditException {
        File log = USMSAuthorizationService.dataFile("audit.log");
        log.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(log, true)) {
            out.write(new Date() + "\t" + SecurityContext.getCurrent() + "\t" + category.getName() + "\t"
                    + action.getName() + "\t" + Arrays.toString(params) + System.lineSeparator());
        } catch (IOException e) {
            throw new AuditException("Cannot write the audit record", e);
        }
    }
}
