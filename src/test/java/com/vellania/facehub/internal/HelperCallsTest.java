/*
 * Calls helper classes directly, without screens: COption's options and per-phone features,
 * TGMTnotify's notifications, and CSession syncing to and cancelling on the stub server. Before
 * each test CCommon.currentContext is set to the application, as none of these tests launches a
 * screen.
 */
package com.vellania.facehub.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.vellania.facehub.AppTestBase;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CImage;
import com.vellania.facehub.util.TGMTnotify;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HelperCallsTest extends AppTestBase {
    @Before
    public void useTheApp() {
        CCommon.currentContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void optionsAndThePhonesFeaturesComeFromTheServer() {
        // Options come back as strings, and Deput holds "True".
        assertEquals("True", COption.GetOption("Deput"));
        assertTrue(COption.DownloadMyConfig());
        assertTrue(COption.GetConfig(COption.FEATURE_BIKE));
        assertFalse(COption.GetConfig(COption.FEATURE_CAR));
        // Only the bike feature is allowed, so the count is 1.
        assertEquals(1, COption.CountFeatureAllowed());
    }

    @Test
    public void withTheServerDownTheFeaturesOfTheLastGoodDownloadAreUsed() throws Exception {
        assertTrue(COption.DownloadMyConfig());
        // The in-memory features are wiped. A failing download still leaves the count and the bike
        // feature as the last good download had them.
        COption.arrayFeature = new JSONArray();
        server.stop();
        forgetLastRequest();
        assertFalse(COption.DownloadMyConfig());
        assertEquals(1, COption.CountFeatureAllowed());
        assertTrue(COption.GetConfig(COption.FEATURE_BIKE));
    }

    @Test
    public void aNotificationIsShownOnItsChannelAndHiddenAgain() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        TGMTnotify.ShowNotification("Đã lưu", "Lượt gửi xe đã được lưu", 7);
        // The notification is posted with tag "SM" and id 7, on a channel the manager knows.
        Notification shown = shadowOf(manager).getNotification("SM", 7);
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        // Hiding with the same id removes it.
        TGMTnotify.HideNotification("Đã lưu", "Lượt gửi xe đã được lưu", 7);
        assertNull(shadowOf(manager).getNotification("SM", 7));
    }

    @Test
    public void aSessionIsSyncedThenCancelledOnTheServer() throws Exception {
        // The card list is loaded before the session is built; the new session's card_order is
        // "1".
        CData.GetCardList();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        CSession session = new CSession("51A-12345", "0411223344", picture);
        assertEquals("1", session.card_order);
        session.Sync();
        assertTrue(session.IsSynced());
        JSONObject kept = server.sessions.get(0);
        assertEquals("51A-12345", kept.getString("plate"));
        // The image is stored as CImage.bitmap2base64 of the picture.
        assertEquals(CImage.bitmap2base64(picture), kept.getString("image"));

        // Cancelling by the stored record's $oid sets its status on the server.
        CSession.CancelSession(kept.getJSONObject("_id").getString("$oid"), "Nhầm biển số");
        assertEquals("cancelled", kept.getString("status"));

        server.stop();
        // After a checkout with the server stopped, the sync fails and the session reads as not
        // synced.
        session.Checkout(null, 5000);
        session.Sync();
        assertFalse(session.IsSynced());
    }
}
