/*
 * Checked exception holding an integer error code. The code comes from ErrorCode.getCode() when
 * built from an ErrorCode, and is -1 when built from a throwable.
 */
package com.obsalio.mobile;

public final class ObsalioException extends Exception {

    private int errorCode;

    public ObsalioException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode.getCode();
    }

    public ObsalioException(Throwable throwable) {
        super(throwable);
        this.errorCode = -1;
    }

    public ObsalioException(final String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = -1;
    }
}
