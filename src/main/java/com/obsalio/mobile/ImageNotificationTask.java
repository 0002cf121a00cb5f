/*
 * Downloads the big picture and optional large icon named by the push intent's "_bpp" and "_bpli"
 * extras on a background thread, then builds and shows a big-picture notification in
 * onPostExecute. doInBackground fills the two bitmap fields through loadImages, and onPostExecute
 * reads them, so those fields are the only hand-off between the two steps. Without a decoded
 * picture, no notification is shown and an error is logged. Summary text, the fallback icon and
 * extra options come from static members of ObsalioIntentService.
 */
package com.obsalio.mobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.obsalio.mobile.util.EventValidator;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

final class ImageNotificationTask extends AsyncTask {

    /**
     * Set during loadImages and read in onPostExecute; null means the download failed or
     * BitmapFactory could not decode the data.
     */
    private Bitmap bigPicture;
    private Bitmap largeIcon;
    private PendingIntent pendingIntent;
    private Context context;
    private Intent intent;
    private String pictureUrl;
    private String largeIconUrl;

    public ImageNotificationTask(Context context, Intent intent, PendingIntent pendingIntent) {
        this.context = context;
        this.intent = intent;
        // Both URLs are read from the intent once, at construction, before the task runs.
        this.pictureUrl = intent.getStringExtra("_bpp");
        this.largeIconUrl = intent.getStringExtra("_bpli");
        this.pendingIntent = pendingIntent;
    }

    private Void loadImages() {
        try {
            // The picture URL is fetched without an emptiness check, and both downloads share one
            // try, so a failure on the picture skips the icon and leaves both bitmaps null. Each
            // stream is closed once decoded.
            InputStream pictureStream = new URL(pictureUrl).openStream();
            try {
                bigPicture = BitmapFactory.decodeStream(pictureStream);
            } finally {
                pictureStream.close();
            }

            // The icon is optional and is only fetched when its URL passes
            // EventValidator.isNotEmpty.
            if (EventValidator.isNotEmpty(largeIconUrl)) {
                InputStream iconStream = new URL(largeIconUrl).openStream();
                try {
                    largeIcon = BitmapFactory.decodeStream(iconStream);
                } finally {
                    iconStream.close();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null on every path; the outcome travels in the bitmap fields, not in the result.
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadImages();
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
        if (bigPicture != null) {
            // The builder comes from the same pending intent and intent as the standard push, so
            // tapping the big-picture notification opens the same target.
            Notification.Builder builder = ObsalioIntentService.buildNotificationBuilder(pendingIntent, context, intent);
            Notification.BigPictureStyle style = new Notification.BigPictureStyle(builder);
            style.setSummaryText(ObsalioIntentService.pushData);

            // Without "_btct" the expanded view keeps the builder's own content title.
            if (intent.hasExtra("_btct"))
                style.setBigContentTitle(intent.getStringExtra("_btct"));

            if (largeIcon != null) {
                style.bigLargeIcon(largeIcon);
            } else {
                // With no downloaded icon, the expanded view shows ObsalioIntentService's default
                // icon resource.
                style.bigLargeIcon(BitmapFactory.decodeResource(context.getResources(), ObsalioIntentService.defaultIcon));
            }

            style.bigPicture(bigPicture);
            Notification notification = style.build();

            // Options are applied to the finished Notification object, after the style has built
            // it.
            ObsalioIntentService.applyNotificationOptions(context, ObsalioIntentService.pushData, intent, notification);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The "requestCode" extra becomes the notification id, so a later push with the same
            // code replaces this one; a missing or non-numeric value makes Integer.valueOf throw
            // NumberFormatException.
            notificationManager.notify(Integer.valueOf(intent.getStringExtra("requestCode")), notification);
        } else {
            Logger.error("ObsalioIntentService", "Image can not be loaded! URL may be wrong. Please check your image URL. Notification will not be shown.");
        }
    }

}
