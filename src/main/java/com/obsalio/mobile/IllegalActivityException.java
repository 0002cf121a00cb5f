/*
 * Lets SDK code report setup errors without checked declarations; callers such as StartupHandler
 * wrap it, with its cause, into their own checked ObsalioException.
 */
package com.obsalio.mobile;

/**
 * Unchecked error for SDK misuse: a missing init, context, activity, key or manifest permission.
 */
public final class IllegalActivityException extends RuntimeException {

    public IllegalActivityException(String message) {
        super(message);
    }

    public IllegalActivityException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
