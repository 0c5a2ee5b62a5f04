package com.vellania.facehub.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.vellania.facehub.AppTestBase;
import com.vellania.facehub.util.CCommon;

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
        assertEquals("True", COption.GetOption("Deput"));
        assertTrue(COption.DownloadMyConfig());
        assertTrue(COption.GetConfig(COption.FEATURE_BIKE));
        assertFalse(COption.GetConfig(COption.FEATURE_CAR));
        assertEquals(1, COption.CountFeatureAllowed());
    }

    @Test
    public void withTheServerDownTheFeaturesOfTheLastGoodDownloadAreUsed() throws Exception {
        assertTrue(COption.DownloadMyConfig());
        COption.arrayFeature = new JSONArray();
        server.stop();
        forgetLastRequest();
        assertFalse(COption.DownloadMyConfig());
        assertEquals(1, COption.CountFeatureAllowed());
        assertTrue(COption.GetConfig(COption.FEATURE_BIKE));
    }

    @Test
    public void aSessionIsSyncedThenCancelledOnTheServer() throws Exception {
        CData.GetCardList();
        CSession session = new CSession("51A-12345", "0411223344", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        assertEquals("1", session.card_order);
        session.Sync();
        assertTrue(session.IsSynced());
        JSONObject kept = server.sessions.get(0);
        assertEquals("51A-12345", kept.getString("plate"));

        CSession.CancelSession(kept.getJSONObject("_id").getString("$oid"), "Nhầm biển số");
        assertEquals("cancelled", kept.getString("status"));

        server.stop();
        session.Checkout(null, 5000);
        session.Sync();
        assertFalse(session.IsSynced());
    }
}
