/*
 * Every public method goes through log, which filters by the static threshold and writes with
 * Log.println, adding the stack trace when a throwable is given.
 */
package com.obsalio.mobile;

import android.util.Log;

/**
 * Levels match android.util.Log priorities, from Log.VERBOSE to Log.ERROR. Messages below logLevel
 * are dropped, so the default of Log.ERROR lets only errors through.
 */
public final class Logger
{
    private static int logLevel = Log.ERROR;

    /**
     * Any int is accepted; Log.WARN, for example, lets warnings and errors through and drops
     * verbose, debug and info.
     */
    public static void setLogLevel(int logLevel)
    {
        Logger.logLevel = logLevel;
    }

    private static void log(int level, String tag, String msg, Throwable tr)
    {
        // Only levels strictly below the threshold are dropped, so a level equal to it prints.
        if (level < logLevel)
            return;
        if (tr == null)
        {
            Log.println(level, tag, msg);
            return;
        }
        // Message, newline and trace go out as one println entry.
        msg = msg + "\n" + Log.getStackTraceString(tr);
        Log.println(level, tag, msg);
    }

    public static void verbose(String tag, String msg)
    {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void warningWithThrowable(String tag, String msg, Throwable tr)
    {
        log(Log.WARN, tag, msg, tr);
    }

    public static void debug(String tag, String msg)
    {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr)
    {
        log(Log.ERROR, tag, msg, tr);
    }

    public static void info(String tag, String msg)
    {
        log(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg)
    {
        log(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg)
    {
        errorWithThrowable(tag, msg, null);
    }
}
