/*
 * Two-state read marker that is stored on a PushMessage through setStatus.
 */
package com.obsalio.mobile;

/**
 * Read state of a push message.
 */
public enum PushStatus {

    UNREAD,

    READ
}
