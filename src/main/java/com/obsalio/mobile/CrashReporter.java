/*
 * Installs a process-wide handler for uncaught exceptions that posts a crash report as an
 * analytics event before the previous handler runs. install wraps the current default handler in
 * an ExceptionHandlerWrapper, and that wrapper calls sendExceptionReport. sendExceptionReport
 * first records the current session activity. It then builds a JSON object with the exception
 * name, UTC time, thread name, stack trace, message and storage sizes of the data directory, and
 * posts it.
 */
package com.obsalio.mobile;

import android.os.Environment;
import android.os.StatFs;

import com.obsalio.mobile.util.EventValidator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashReporter {

    /**
     * The wrapper is what gets registered with Thread; this reporter object exists so the wrapper
     * can be built around it.
     */
    private ExceptionHandlerWrapper handler;

    private CrashReporter(Thread.UncaughtExceptionHandler wrapped) {
        this.handler = new ExceptionHandlerWrapper(this, wrapped);
    }

    static void install() {
        final Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();

        // A wrapper as the default handler means install already ran, so returning keeps one crash
        // from being reported twice through stacked wrappers.
        if (currentHandler instanceof ExceptionHandlerWrapper) {
            return;
        }

        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(currentHandler).handler);
    }

    /**
     * Builds a JSON report of the uncaught exception and posts it as an event.
     */
    static void sendExceptionReport(Thread thread, Throwable throwable) {
        SessionManager.getInstance().accumulateCurrentActivity();

        final StringWriter buffer = new StringWriter();
        // printStackTrace writes the whole trace, including any "Caused by" sections, into the
        // buffer that becomes "st".
        throwable.printStackTrace(new PrintWriter(buffer));
        final String stackTrace = buffer.toString();
        final Date currentDate = new Date();
        // The 'Z' is a literal character in the pattern, so the time is formatted in UTC, e.g.
        // "2020-01-31T13:05:09.123Z".
        final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String createdAt = utcFormat.format(currentDate);
        final JSONObject exception = new JSONObject();

        try {
            String exceptionName = null;
            // The name prefers the direct cause's class: a RuntimeException wrapping an
            // IOException is reported as "java.io.IOException", and without a cause the thrown
            // class is used.
            if (throwable.getCause() != null) {
                exceptionName = throwable.getCause().getClass().getName();
            }
            if (!EventValidator.isNotEmpty(exceptionName)) {
                exceptionName = throwable.getClass().getName();
            }
            exception.putOpt("exn", exceptionName);

            exception.putOpt("date", createdAt);
            exception.putOpt("threadName", thread.getName());
            exception.putOpt("st", stackTrace);

            String exceptionMessage = throwable.getMessage();
            // When EventValidator.isNotEmpty rejects the message, the thrown class's name is sent
            // as "em" instead.
            if (!EventValidator.isNotEmpty(exceptionMessage)) {
                exceptionMessage = throwable.getClass().getName();
            }
            exception.putOpt("em", exceptionMessage);

            final StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Block count times block size gives bytes; casting to long before multiplying
            // matters, since 1,000,000 blocks of 4096 bytes is 4,096,000,000, beyond int range.
            exception.putOpt("availableMemory", (long) statFs.getAvailableBlocks() * statFs.getBlockSize());
            final StatFs statFs2 = new StatFs(Environment.getDataDirectory().getPath());
            exception.putOpt("totalMemory", (long) statFs2.getBlockCount() * statFs2.getBlockSize());
            exception.putOpt("ih", false);

        } catch (JSONException jsonEx) {
            // A JSON failure is only logged, and the report is still posted with whatever fields
            // were set before it.
            Logger.error("Obsalio Analytics", "Creating exception report is failed. JSON error.");
        }

        try {
            Logger.info("Obsalio Analytics", "Exception report is sending now..");
            // An ObsalioException from posting is logged, not rethrown, so the wrapper still goes
            // on to the previous handler.
            ObsalioEvent.postEvent("nm:AppExceptionEvent", exception);
        } catch (ObsalioException ex) {
            Logger.errorWithThrowable("Obsalio Analytics", "Sending exception report is failed.", ex);
        }
    }
}
