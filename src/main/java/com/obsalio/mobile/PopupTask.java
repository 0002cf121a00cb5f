/*
 * Background task that hands its callback to AsyncCallbackTask; its compute step returns the list
 * from PopupService.fetchPopups.
 */
package com.obsalio.mobile;

final class PopupTask extends AsyncCallbackTask {

    PopupTask(ResultCallback callback) {
        super(callback);
    }

    @Override
    public final Object compute() throws ObsalioException {
        return PopupService.fetchPopups();
    }

}
