// Stand-in for the Director host's managed thread pool (com.ibm.sysmgmt.utils.ManagedThreadPoolExecutor).
// It runs each task inline in execute(), so the work a bundle hands it is done when execute() returns.
package com.ibm.sysmgmt.utils;

import java.util.concurrent.TimeUnit;

public class ManagedThreadPoolExecutor {

    public ManagedThreadPoolExecutor(int poolSize, long keepAlive, TimeUnit unit) {
    }

    public void execute(Runnable task) {
        task.run();
    }

    /** No thread runs a task here, so there is nothing to stop. */
    public void shutdown() {
    }
}
