// Stand-in for the Director kernel's task service (com.ibm.usmi.kernel.task.USMSTaskService): the task categories
// that permissions belong to, as a small tree (id, label, parent id).
package com.ibm.usmi.kernel.task;

import com.ibm.usmi.services.task.ITaskCategory;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class USMSTaskService {

    /** The categories: id, label, parent id. */
    private static final String[][] CATEGORIES = {
        {"Administration", "Administration", null},
        {"Administration.Security", "Security", "Administration"},
        {"Inventory", "Inventory", null},
        {"StatusManagement", "Status Management", null},
        {"SystemConfiguration", "System Configuration", null},
    };

    private static final USMSTaskService INSTANCE = new USMSTaskService();

    private final Map<String, ITaskCategory> categories = new LinkedHashMap<String, ITaskCategory>();

    private USMSTaskService() {
        for (final String[] c : CATEGORIES) {
            categories.put(c[0], new ITaskCategory() {
                public String getLabel(Locale locale) {
                    return c[1];
                }

                public String getParent() {
                    return c[2];
                }
            });
        }
    }

    public static USMSTaskService getInstance() {
        return INSTANCE;
    }

    /** The category of this id, or null. */
    public ITaskCategory getCategory(String id) {
        return categories.get(id);
    }
}
