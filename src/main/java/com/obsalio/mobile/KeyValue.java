package com.obsalio.mobile;

/**
 * The type Key value.
 */
public final class KeyValue {

    /**
     * The Key.
     */
    String key;
    /**
     * The Value.
     */
    Object value;

}
