/*
 * Puts crash reporting in front of the previously installed default handler: each uncaught
 * exception is first reported, then passed on unchanged.
 */
package com.obsalio.mobile;

final class ExceptionHandlerWrapper implements Thread.UncaughtExceptionHandler {

    private CrashReporter owner;
    private java.lang.Thread.UncaughtExceptionHandler
            defaultHandler;
    final CrashReporter reporter;

    ExceptionHandlerWrapper(final com.obsalio.mobile.CrashReporter reporter, final Thread.UncaughtExceptionHandler defaultHandler) {
        this.reporter = reporter;
        this.defaultHandler = defaultHandler;
        this.owner = reporter;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // Reporting comes first because the previous handler may end the process.
        CrashReporter.sendExceptionReport(thread, throwable);
        defaultHandler.uncaughtException(thread, throwable);
    }
}
