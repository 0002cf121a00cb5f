package com.obsalio.mobile;

/**
 * Listener type for pop-up loading.
 */
public interface PopupListener {
}
