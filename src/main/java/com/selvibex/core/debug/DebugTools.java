/*
 * Replaces the process-wide default uncaught-exception handler with one that turns a crash's stack
 * trace into a report, hands it to the current output method, emails it, then passes the crash on
 * to the handler it replaced. The replaced handler is kept in defaultHandler so enable and disable
 * can swap the two. The constructor sets a file dump as the output method and enables logging.
 */
package com.selvibex.core.debug;

import com.selvibex.core.api.AppConfig;
import com.selvibex.core.utils.AppHttpUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class DebugTools {
    private DebugDumpOutputMethod outputMethod = null;
    /**
     * This holds the handler replaced by enableExceptionLogging and is cleared on disable; while
     * it is non-null, a further enable call does nothing.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    public DebugTools() {
        setDumpOutputMethod(new DebugFileDump());
        enableExceptionLogging();
    }

    public void enableExceptionLogging() {
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.UncaughtExceptionHandler debugHandler = createExceptionHandler(defaultHandler);
            Thread.setDefaultUncaughtExceptionHandler(debugHandler);
        }
    }

    public void disableExceptionLogging() {
        if (defaultHandler != null) {
            // This restores the saved handler even if some other code has installed a different
            // default since enable.
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            defaultHandler = null;
        }
    }

    private Thread.UncaughtExceptionHandler createExceptionHandler(final Thread.UncaughtExceptionHandler slaveHandler) {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // A report is sent, and handed to the output method, only while one is set.
                // Passing null to setDumpOutputMethod silences reports without uninstalling the
                // handler.
                if (outputMethod != null) {
                    String info = DebugTools.formatDebugInfo(t, e);
                    outputMethod.output(info);
                    AppHttpUtils.sendEmail("crash-reports@vendor.example", AppConfig.instance().getBrandName() + ": exception dump", info);
                }

                // The earlier handler still runs after the report, so whatever handled crashes
                // before keeps receiving them.
                slaveHandler.uncaughtException(t, e);
            }
        };
    }

    /**
     * The thread argument is not used; the report is only the printed stack trace of e, including
     * any cause chain.
     */
    private static String formatDebugInfo(Thread t, Throwable e) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();

        return stacktrace;
    }

    public void setDumpOutputMethod(DebugDumpOutputMethod outputMethod) {
        this.outputMethod = outputMethod;
    }
}
