package com.obsalio.mobile;

/**
 * The type of a push notification.
 */
public enum PushType {

    /**
     * Constant order fixes the order of ordinal() and values().
     */
    RICH,

    STANDARD,

    URLPUSH,

    INTERACTIVE
}
