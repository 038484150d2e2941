// Stand-in for the Director kernel's category permission (com.ibm.usmi.kernel.task.CategoryPermission): a
// permission that stands for a whole task category; the CLI skips these when it lists permissions by category. The
// kernel stand-in's permissions are all task permissions, so none is one of these.
package com.ibm.usmi.kernel.task;

import com.ibm.usmi.services.security.IPermission;

public interface CategoryPermission extends IPermission {
}
