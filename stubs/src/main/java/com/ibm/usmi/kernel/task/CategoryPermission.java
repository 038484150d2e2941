// Stand-in for the Director kernel's category permission (com.ibm.usmi.kernel.task.CategoryPermission): a
// permission that stands for a whole task category; the CLI skips these when it lists permissions by category.
package com.ibm.usmi.kernel.task;

import com.ibm.usmi.kernel.security.USMSPermission;

public class CategoryPermission extends USMSPermission {

    private static final long serialVersionUID = 1L;

    public CategoryPermission(long oid, String categoryId, String label) {
        super(oid, categoryId, label, "All tasks of the category " + label, categoryId);
    }
}
