/*
 * Runs submitted print jobs one after another on a single thread named "PrintThread", creating the
 * executor on first use and again after it has been shut down.
 */
package com.galnotra.module_sales;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrintServiceUtils {

    private static ExecutorService printExecutor;

    private static ExecutorService getPrintExecutor() {
        if (printExecutor == null || printExecutor.isShutdown()) {
            printExecutor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "PrintThread");
                // Non-daemon, so the JVM keeps running until queued print jobs finish.
                thread.setDaemon(false);
                return thread;
            });
        }
        return printExecutor;
    }

    public static void submitPrintTask(Runnable task) {
        getPrintExecutor().submit(task);
    }
}
