/*
 * Callback for the pop-up fetch: on error and on success alike, it sets PopupService.initialFetch
 * to false.
 */
package com.obsalio.mobile;

final class PopupCallback extends ResultCallback {

    @Override
    public final void onError(ObsalioException ex) {
        PopupService.initialFetch = false;
    }

    @Override
    public final void onSuccess(Object result) {
        PopupService.initialFetch = false;
        if (PopupService.listener != null) {
            PopupListener listener = PopupService.listener;
        }
    }
}
