// Stand-in for the Director host's task category (com.ibm.usmi.services.task.ITaskCategory): a node of the task
// tree that permissions belong to.
package com.ibm.usmi.services.task;

import java.util.Locale;

public interface ITaskCategory {

    String getLabel(Locale locale);

    /** The id of the parent category, null for a top-level one. */
    String getParent();
}
