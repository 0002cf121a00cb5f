/*
 * Gathers device, app, network, locale and location facts into a DeviceInfo through
 * fillDeviceInfo, which calls each helper in turn and stores its result, using "" for most values
 * that can't be read. The static Context set by the constructor is shared by every helper, so a
 * collector must be constructed before any of them run, and each new collector replaces it. The
 * installation id is made once per install: generateInstallationId builds it from two checksums,
 * and getInstallationId writes it to a file and LocalSession and then caches it per instance. The
 * device id is not gathered here but handed to a DeviceInfoCallback at the end.
 */
package com.obsalio.mobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;

final class DeviceInfoCollector
{
    /**
     * Static and replaced by each constructor call, so every helper uses the Context of the most
     * recently built collector and fails if none was built.
     */
    private static Context appContext;
    private final String LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";
    private final String NETWORK_PERMISSION = "android.permission.ACCESS_NETWORK_STATE";
    /**
     * Per-instance cache; it stays null after a failed file operation, so the next call retries,
     * but an unreadable file yields "", which is cached and not retried.
     */
    private String installationId = null;
    private final String installationFileName = "INSTALLATION";
    private final String logTag = "Acme Analytics";

    protected DeviceInfoCollector(Context context)
    {
        super();
        appContext = context;
    }

    private static String getAppName()
    {
        try
        {
            PackageManager localPackageManager = appContext.getPackageManager();
            // A package that can't be found logs a warning and yields "".
            String appName = localPackageManager.getApplicationLabel(localPackageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA)).toString();
            return appName;
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
            Logger.warningWithThrowable("Acme Analytics", "Error when reading app name.", localNameNotFoundException);
            return "";
        }
    }

    // Encodes the number with a 62-character alphabet.
    private static String toBase62(long l)
    {
        String str1 = "";
        // Zero needs this case because the loop below would exit at once and return "".
        if (l == 0)
            str1 = "0";
        while (true)
        {
            if (l == 0)
                return str1;
            // Digits come out least significant first and are prepended: 62 gives remainder 0
            // ("a") and then 1 ("b"), so "ba". The only caller passes a non-negative value; a
            // negative remainder would make substring throw.
            long l2 = l % 62;
            String base62Chars = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            String str3 = base62Chars.substring((int)l2, (int)l2 + 1) + str1;
            l /= 62;
            str1 = str3;
        }
    }

    private static String readInstallationFile(File installation)
    {
        String str;
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(installation, "r");
            // The buffer is sized to the whole file, and the bytes are decoded with the platform
            // default charset; any failure yields "".
            byte arrayOfByte[] = new byte[(int) raf.length()];
            raf.readFully(arrayOfByte);
            raf.close();
            str = new String(arrayOfByte);
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception localException) {
            Logger.error("Acme Analytics", "Installation file can not be read.");
            str = "";
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return str;
    }

    private static String capitalize(String paramString)
    {
        // Only the first character changes; null and empty input give "".
        if ((paramString == null) || (paramString.length() == 0))
            return "";
        char c = paramString.charAt(0);
        if (!Character.isUpperCase(c))
            paramString = Character.toUpperCase(c) + paramString.substring(1);
        return paramString;
    }

    private static String getAppVersion()
    {
        String str = "";
        PackageInfo localPackageInfo = null;
        try
        {
            if (appContext.getPackageManager() != null)
                localPackageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
            Logger.warn("Acme Analytics", "Error when reading package name: Package name not found.");
        }
        // A missing package or missing package info yields "" after a warning.
        if (localPackageInfo != null)
            str = localPackageInfo.versionName;
        else
            Logger.warn("Acme Analytics", "Error when reading version name.");
        return str;
    }

    private static CRC32 checksum(String paramString)
    {
        CRC32 localCRC32 = new CRC32();
        try
        {
            // Hashes the UTF-8 bytes, falling back to the default encoding.
            byte[] arrayOfByte = paramString.getBytes("UTF-8");
            localCRC32.update(arrayOfByte);
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
            byte[] arrayOfByte1 = paramString.getBytes();
            localCRC32.update(arrayOfByte1);
        }
        return localCRC32;
    }

    // Returns the first non-loopback address found.
    private static String getIpAddress()
    {
        String ipAddress = "";
        try {
            // Scans interfaces in enumeration order; the first non-loopback address, IPv4 or IPv6,
            // wins, and "" comes back when there is none or the scan throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {
                 NetworkInterface intf = en.nextElement();
                 Enumeration enumIpAddr = intf.getInetAddresses();
                 while (enumIpAddr.hasMoreElements()) {
                     InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                     if (!inetAddress.isLoopbackAddress()) {
                         return inetAddress.getHostAddress();
                     }
                 }
             }
             return ipAddress;
        } catch (Exception e) {
             Logger.warn("Acme Analytics", "Error when reading IP: IP address can not be read.");
             return "";
        }
    }

    private static String getLastKnownLocation()
    {
        List<String> providers = null;
        // Without fine-location permission the method logs and returns "".
        if (DeviceUtils.hasPermission(appContext, "android.permission.ACCESS_FINE_LOCATION"))
        {
            LocationManager localLocationManager = (LocationManager)appContext.getSystemService("location");
            List<String> providers2;
            if (localLocationManager != null)
            {
                providers2 = localLocationManager.getAllProviders();
                providers = providers2;

            }if (providers == null)
            {
                String str = "";
                return str;
            }
            // Providers are tried from last to first; the first non-null fix is returned as
            // "latitude,longitude", for example "41.0,29.0".
            int i = providers.size() - 1;
            while (true)
            {
                if (i < 0)
                    break;
                Location localLocation = localLocationManager.getLastKnownLocation(providers.get(i));
                if (localLocation != null)
                    try
                    {
                        String last = localLocation.getLatitude() + "," + localLocation.getLongitude();
                        return last;
                    }
                    catch (Exception localException)
                    {
                        // This path returns null rather than "".
                        Logger.error("Acme Analytics", "Error when getting last known location: Latitude - longtitude values is not in range.");
                        return null;
                    }
                --i;
            }
            Logger.warn("Acme Analytics", "Error when getting last known location: There is not a last known location.");
        }
        else
         Logger.warn("Acme Analytics", "Error when getting last known location: This requires a permission: android.permission.ACCESS_FINE_LOCATION");
        return "";
    }

    /**
     * Synchronized so two threads on one instance cannot both create and write the file.
     */
    private synchronized String getInstallationId()
    {
        if (this.installationId == null)
        {
            File installation = new File(appContext.getFilesDir(), "INSTALLATION");
            try
            {
                if (!installation.exists())
                {
                    Object localObject = null;
                    try
                    {
                        FileOutputStream out = new FileOutputStream(installation);
                        localObject = out;
                        // The id goes to LocalSession before the file write, so a failed write
                        // still leaves it stored there.
                        String id = generateInstallationId();
                        LocalSession localSession = LocalSession.getInstance(appContext);
                        localSession.put("generalSettings", "appIIDStr", id);
                        out.write(id.getBytes());
                    }
                    catch (Exception localException)
                    {
                        Logger.error("Acme Analytics", "Installation id can not be written in installation file.");
                    }
                    finally
                    {
                        if (localObject != null)
                        {
                            try
                            {
                                ((FileOutputStream)localObject).close();
                            }
                            catch (IOException localIOException)
                            {
                                localIOException.printStackTrace();
                            }
                        }
                    }
                    // The first-run flag is set whenever the file was missing, whatever the
                    // outcome of the write.
                    LocalSession localSession = LocalSession.getInstance(appContext);
                    localSession.put("generalSettings", "isFirst", true);
                }
                // The id is read back from the file rather than taken from the generated value, so
                // every caller sees the file's content.
                this.installationId = readInstallationFile(installation);
            }
            catch (Exception localException2)
            {
                Logger.error("Acme Analytics", "Error when reading installation id: File operation fails.");
            }
        }
        return this.installationId;
    }

    // Builds an id from the checksums of a random UUID and the current time.
    private static String generateInstallationId()
    {
        // Each CRC32 value lies in 0..4294967295, so Math.abs leaves it unchanged; the two decimal
        // strings are then concatenated.
        CRC32 crc1 = checksum(UUID.randomUUID().toString());
        CRC32 crc2 = checksum(String.valueOf(System.currentTimeMillis()));
        Long l1 = Long.valueOf(Math.abs(crc1.getValue()));
        Long l2 = Long.valueOf(Math.abs(crc2.getValue()));
        String str = "" + l1 + l2;
        Long l = new Long(0L);
        while (true)
        {
            Long l3;
            try
            {
                // A 20-digit concatenation such as "4294967295" + "1234567890" exceeds
                // Long.MAX_VALUE, so one trailing digit is dropped and "4294967295123456789" then
                // parses.
                l3 = Long.parseLong(str);
                l = l3;
            }
            catch (NumberFormatException localNumberFormatException)
            {
                // Drop trailing digits until the number fits in a long.
                str = str.substring(0, -1 + str.length());
                continue;
            }
            // The parsed digits are non-negative, so toBase62 gets no negative value.
            String str2 = toBase62(l.longValue());
            return str2;
        }
    }

    protected final void fillDeviceInfo(DeviceInfo info)
    {
        String str2 = "";
        // Each field below gets "" when its source can't be read, except the location, which can
        // also be null.
        info.setInstallationId(getInstallationId());

        info.setAppVersion(getAppVersion());

        String str5 = "";
        if ((appContext.getResources() != null) && (appContext.getResources().getDisplayMetrics() != null))
        {
            int i = appContext.getResources().getDisplayMetrics().heightPixels;
            int j = appContext.getResources().getDisplayMetrics().widthPixels;
            // Width comes first, for example "1080x1920".
            str5 = j + "x" + i;
        }
        else
        {
            Logger.warn("Acme Analytics", "Error when getting screen resolution: Display metrics is null.");
        }
        info.setScreenResolution(str5);

        String str6 = "";
        // The operator name needs only the telephony service to exist; otherwise it is "".
        TelephonyManager manager = (TelephonyManager)appContext.getSystemService("phone");
        if (manager != null)
            str6 = manager.getNetworkOperatorName();
        else
         Logger.warn("Acme Analytics", "Network operator name can not be read: No permission to read!");
        info.setOperatorName(str6);

        String str7 = "";
        ConnectivityManager connectivityManager;
        // Needs the permission, the connectivity service and an active network; the type name is,
        // for example, "WIFI".
        if ((DeviceUtils.hasPermission(appContext, "android.permission.ACCESS_NETWORK_STATE")) && ((connectivityManager = (ConnectivityManager)appContext.getSystemService("connectivity")) != null) && (connectivityManager.getActiveNetworkInfo() != null))
            str7 = connectivityManager.getActiveNetworkInfo().getTypeName();
        else
          Logger.warn("Acme Analytics", "Connection type can not be read: No permission!");
        info.setConnectionType(str7);

        info.setLocation(getLastKnownLocation());
        info.setIpAddress(getIpAddress());
        info.setOsVersion("" + Build.VERSION.SDK_INT);

        info.setLanguage(Locale.getDefault() != null ? Locale.getDefault().getLanguage() : "");

        TimeZone tZone = TimeZone.getDefault();
        if (tZone != null)
        {
            // The offset includes daylight saving at this instant and becomes fractional hours:
            // 19800000 ms gives "+5.5", -10800000 gives "-3.0", and zero gives "0.0" with no sign.
            float offset = tZone.getOffset(new Date().getTime());
            float h = offset / 3600000.0F;
            String str3 = "";
            if (h > 0.0F)
                str3 = "+";
            str2 = str3 + h;
        }
        info.setTimeZone(str2);

        String str9 = Build.MANUFACTURER;
        String str10 = Build.MODEL;
        String str11;
        if (str10 != null)
        {
            // The prefix test is case-sensitive: maker "maker" with model "X1" gives "Maker X1",
            // and model "maker X1" also gives "Maker X1".
            if (str10.startsWith(str9))
                str11 = capitalize(str10);
            else
                str11 = capitalize(str9) + " " + str10;
        }
        else
         str11 = "";

        info.setDeviceModel(str11);
        info.setPackageName(appContext.getPackageName());
        info.setAppName(getAppName());

        // Surface.ROTATION_270 and any unlisted value keep "LandscapeLeft".
        String str12 = "LandscapeLeft";
        switch (((WindowManager)appContext.getSystemService("window")).getDefaultDisplay().getRotation())
        {
            default:
                break;

            case Surface.ROTATION_0:
                str12 = "Portrait";
                break;

            case Surface.ROTATION_90:
                str12 = "LandscapeRight";
                break;

            case Surface.ROTATION_180:
                str12 = "PortraitUpsideDown";

        }
        info.setOrientation(str12);
        // The device id is not set here; it is written only when loadDeviceId reports success to
        // the callback.
        SdkBootstrap.loadDeviceId(new DeviceInfoCallback(this, info));
    }

}
