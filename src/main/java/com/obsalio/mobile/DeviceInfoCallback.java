/*
 * Receives a looked-up device id and stores it in the DeviceInfo given at construction; onError
 * does nothing, so a failed lookup leaves the id unset.
 */
package com.obsalio.mobile;

final class DeviceInfoCallback extends ResultCallback
{
    final DeviceInfoCollector collector;
    final DeviceInfo info;

    DeviceInfoCallback(DeviceInfoCollector paramDeviceInfoCollector, DeviceInfo paramDeviceInfo)
    {
        this.collector = paramDeviceInfoCollector;
        this.info = paramDeviceInfo;
    }

    @Override
    public final void onError(ObsalioException paramObsalioException)
    {
    }

    @Override
    public final void onSuccess(Object paramObject)
    {
        // A result that is not a String fails here with ClassCastException.
        String str1 = (String)paramObject;
        String str2 = str1;
        this.info.setDeviceId(str2);
    }
}
