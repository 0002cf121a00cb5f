package com.obsalio.mobile;

import android.util.Log;

/**
 * Levels match android.util.Log priorities, from 2 (verbose) to 6 (error). Messages below logLevel
 * are dropped, so the default of 6 lets only errors through.
 */
public final class Logger
{
    private static int logLevel = 6;

    /**
     * Takes the raw priority. LogLevel.getValue supplies it, and NONE silences everything.
     */
    public static void setLogLevel(int logLevel)
    {
        Logger.logLevel = logLevel;
    }

    private static void log(int level, String tag, String msg, Throwable tr)
    {
        if (level < logLevel)
            return;
        if (tr == null)
        {
            Log.println(level, tag, msg);
            return;
        }
        // The stack trace follows a newline so the message and the trace form one log entry.
        msg = msg + "\n" + Log.getStackTraceString(tr);
        Log.println(level, tag, msg);
    }

    public static void verbose(String tag, String msg)
    {
        log(2, tag, msg, null);
    }

    public static void warningWithThrowable(String tag, String msg, Throwable tr)
    {
        log(5, tag, msg, tr);
    }

    public static void debug(String tag, String msg)
    {
        log(3, tag, msg, null);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr)
    {
        log(6, tag, msg, tr);
    }

    public static void info(String tag, String msg)
    {
        log(4, tag, msg, null);
    }

    public static void warn(String tag, String msg)
    {
        log(5, tag, msg, null);
    }

    public static void error(String tag, String msg)
    {
        errorWithThrowable(tag, msg, null);
    }
}
