/*
 * Exercises push receipt end to end. Each test builds the intent GCM would deliver, passes it to
 * the SDK through SdkTestBase.gcm, and inspects the notifications that the NotificationManager
 * shadow recorded. The extras decide the content: _cpt sets the title, obsalio_push_data the text,
 * _pvt the style, and _btm, _ilm and _bpp the styled content. To follow a tap, a test takes the
 * intent saved in the notification's PendingIntent and starts the activity with it.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Push receive, rich push, inbox; the tests play GCM. */
public class PushReceiveTest extends SdkTestBase {

    /**
     * Every test here needs a sender id and a target activity; the target is the component that
     * the notification opens.
     */
    @Before
    public void initWithPush() {
        init(new SdkConfigBuilder(KEY).setSenderId(SENDER).setTargetClass(Activity.class).build());
    }

    /**
     * Builds a GCM RECEIVE intent; callers chain further putExtra calls onto it to add style or
     * category keys.
     */
    private static Intent push(String id, String type) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("obsalio_pushId", id)
                .putExtra("obsalio_push_type", type).putExtra("obsalio_push_data", "Yeni ilaç bilgileri")
                .putExtra("_cpt", "Hazır İlaç");
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** GCM delivers the push; returns the one notification it posted. */
    private Notification notify(Intent push) {
        // Clearing first makes the count below cover only this push; the helper fails unless
        // exactly one notification was posted.
        app.getSystemService(NotificationManager.class).cancelAll();
        gcm(push);
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    // A push becomes a notification that opens the push activity with the push's extras.
    @Test
    public void pushBecomesANotification() {
        Notification n = notify(push("p1", "STANDARD"));

        assertEquals("Hazır İlaç", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Yeni ilaç bilgileri", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), opens.getComponent().getClassName());
        assertEquals("p1", opens.getStringExtra("obsalio_pushId"));
        assertEquals("push_clicked", opens.getStringExtra("push_clicked"));
    }

    // Big text, inbox and interactive (action set of the category from the app config) notifications.
    @Test
    public void styledNotifications() {
        Notification bigText = notify(push("p1", "STANDARD").putExtra("_pvt", "nm_BT").putExtra("_btm", "Uzun metin"));
        assertEquals("Uzun metin", bigText.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // _ilm carries the inbox lines as a JSON array, and each element becomes one line of
        // EXTRA_TEXT_LINES, in the same order.
        Notification inbox = notify(push("p2", "STANDARD").putExtra("_pvt", "nm_IS").putExtra("_ilm", "[\"Sukralfat\",\"Parasetamol\"]"));
        CharSequence[] lines = inbox.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertArrayEquals(new String[] {"Sukralfat", "Parasetamol"}, new String[] {lines[0].toString(), lines[1].toString()});

        // The action set comes from the "ilac" category in the app config that the server returns,
        // and the buttons keep that config's order.
        Notification interactive = notify(push("p3", "INTERACTIVE").putExtra("category", "ilac"));
        assertEquals(2, interactive.actions.length);
        assertEquals("Aldım", interactive.actions[0].title.toString());
        assertEquals("Sonra", interactive.actions[1].title.toString());
        Intent second = shadowOf(interactive.actions[1].actionIntent).getSavedIntent();
        assertEquals("com.obsalio.mobile.PUSH_ACTION_BUTTON_CLICKED", second.getAction());
        // Button numbers start at 1: the second action, at index 1, carries "2".
        assertEquals("2", second.getStringExtra("clickedButton"));
    }

    // A big-picture push fetches its picture from the given URL, served as any image host does (image/png),
    // and shows it in the notification.
    @Test
    public void bigPictureNotificationShowsTheServedImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 64 by 32 PNG, so the picture size read from the notification shows that the
        // picture came from these bytes.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free loopback port, and the URL below is built from the
        // port actually bound.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/kutu.png", ex -> {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        images.start();
        try {
            // The notification is polled for instead of counted at once, as notify would do,
            // because the picture has to be fetched first.
            gcm(push("p4", "STANDARD").putExtra("_pvt", "nm_BT")
                    .putExtra("_bpp", "http://127.0.0.1:" + images.getAddress().getPort() + "/kutu.png"));
            waitFor("the big-picture notification", () -> !notifications().isEmpty());
        } finally {
            // Stopped in finally, so a timeout does not leave the port bound for the tests that
            // follow.
            images.stop(0);
        }
        Bitmap picture = notifications().get(0).extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(64, picture.getWidth());
        assertEquals(32, picture.getHeight());
        // No nm:AppExceptionEvent may have reached the server while the picture was handled.
        assertNull(received("nm:AppExceptionEvent"));
    }

    // The push id seen last is dropped when it comes again; drr=1 reports the delivery.
    @Test
    public void repeatedPushIsDroppedAndDeliveryReported() throws Exception {
        // No cancelAll runs between the two deliveries, so a second notification for the repeated
        // id would make the count 2.
        gcm(push("p1", "STANDARD").putExtra("drr", "1"));
        gcm(push("p1", "STANDARD"));

        assertEquals(1, notifications().size());
        // The delivery report is asked for by drr=1 on the first delivery only.
        assertEquals("p1", awaitEvent("nm:PushReceivedEvent").getJSONObject("data").getString("pid"));
    }

    @Test
    public void deletedMessagesNoticeIsShown() {
        Notification n = notify(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        assertEquals("Received deleted messages notification", n.tickerText.toString());
    }

    // The rich push's notification opens the push activity; there the SDK shows the push's HTML from the
    // server in a web view and reports the push read.
    @Test
    public void richPushIsShownAndReportedRead() throws Exception {
        Intent opens = shadowOf(notify(push("n1", "RICH")).contentIntent).getSavedIntent();
        // setup() takes the activity through create, start and resume with the notification's
        // intent, as a tap would.
        Activity pushActivity = Robolectric.buildActivity(Activity.class, opens).setup().get();

        assertTrue(PushManager.showRichPush(pushActivity));

        WebView web = ObsalioActivity.webView;
        // The HTML arrives from the server in the background, so the main looper is idled until
        // the web view has been given its data.
        waitFor("push HTML", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Yeni ilaçlar"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("n1", awaitEvent("nm:PushReadEvent").getJSONObject("data").getJSONArray("pushIdList").getString(0));
    }

    // The inbox flag decides where a rich push's notification leads: with it on, to the inbox (absent here,
    // so the push activity carrying the inbox's extras); with it off, straight to the push activity.
    @Test
    public void inboxFlagDecidesWhereARichPushLeads() {
        PushManager.enableInbox();
        // No inbox activity is declared here, so the intent names the push activity and carries
        // the extras the inbox reads: where, and userPushActivity set to the target class name.
        Intent toInbox = shadowOf(notify(push("n1", "RICH")).contentIntent).getSavedIntent();
        assertEquals("fromNotification", toInbox.getStringExtra("where"));
        assertEquals(Activity.class.getName(), toInbox.getStringExtra("userPushActivity"));

        PushManager.disableInbox();
        Intent direct = shadowOf(notify(push("n2", "RICH")).contentIntent).getSavedIntent();
        // With the flag off, the intent goes straight to the push activity and has no where extra.
        assertNull(direct.getStringExtra("where"));
    }
}
