/*
 * Exercises connectivity handling: the network check screen's two status rows, the queue of
 * requests kept while the server is down, and the login screen's connection label and
 * notification. keepARequestForLater stops the stub server and posts a patrol, which must come
 * back as "send_later". It then restarts the server on the same port, so later calls reach it
 * again. Tests switch the simulated network with host.setNetwork and read adapters, labels,
 * notifications and the server's recorded patrols.
 */
package com.vellania.facehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.vellania.facehub.internal.CCheckpoint;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.TGMTonline;

import org.junit.Test;

import stub.StubServer;

public class NetworkTest extends AppTestBase {
    /**
     * Reads the CCheckpoint status of one row of the network check list.
     */
    int status(int position) {
        ListView list = host.current().findViewById(R.id.lstNetwork);
        return ((CCheckpoint) list.getAdapter().getItem(position)).getStatus();
    }

    /** Sends a patrol with the server down, so the app keeps it for later, as Screen10 does. */
    void keepARequestForLater() throws Exception {
        // forgetLastRequest runs both before and after the queued post, so state left by an
        // earlier request affects neither this send nor the next one.
        forgetLastRequest();
        // The port is kept so the restarted server answers at the address the app already uses.
        int port = server.port();
        server.stop();
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        // allowSendLater lets the failed post be stored. get() waits for the task, and its
        // "send_later" result shows the post was stored.
        runner.allowSendLater = true;
        assertEquals("send_later", runner.execute(CCommon.serverAddress + "api/patrol/finish",
                "&route_pk=x&route_name=Tuyến tầng 1&startTime=17/12/2026 08:00:00&finishTime=17/12/2026 08:10:00"
                        + "&NFCnames=&timeList=&email=staff@facehub.local&duration=11", "POST").get());
        server = StubServer.start(port);
        forgetLastRequest();
    }

    int notifications() {
        NotificationManager manager = (NotificationManager) host.current().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().size();
    }

    @Test
    public void theNetworkCheckTicksBothRowsAndFlagsTheOneThatFails() {
        loginAsStaff();
        shadowOf(host.current()).clickMenuItem(R.id.nav14_checkNetwork);
        assertTrue(host.settle() instanceof Screen14_CheckNetworkActivity);
        assertEquals(CCheckpoint.SUCCESS, status(0));
        assertEquals(CCheckpoint.SUCCESS, status(1));

        // With the server stopped only row 1 fails, so row 1 follows the server and row 0 the
        // network.
        server.stop();
        host.pullToRefresh(R.id.swiperefresh);
        assertEquals(CCheckpoint.SUCCESS, status(0));
        assertEquals(CCheckpoint.FAILED, status(1));

        // With no network row 0 fails and row 1 stays UNCHECKED: the server check is not run when
        // the network check fails.
        host.setNetwork(false);
        host.pullToRefresh(R.id.swiperefresh);
        assertEquals(CCheckpoint.FAILED, status(0));
        assertEquals(CCheckpoint.UNCHECKED, status(1));
    }

    @Test
    public void unsentRequestsAreListedResentByASwipeAndCleared() throws Exception {
        loginAsStaff();
        keepARequestForLater();
        // Finishing the main screen and logging in again rebuilds it, so its unsent counter is
        // read afresh.
        host.current().finish();
        loginAsStaff();
        assertEquals("Dữ liệu chưa gửi: 1", text(R.id.lblUnsent));
        assertTrue(click(R.id.lblUnsent) instanceof Screen15_UnsentActivity);
        ListView list = host.current().findViewById(R.id.lvUnsent);
        assertEquals(1, list.getAdapter().getCount());

        // A pull sends the saved request: the server gets one patrol, the list empties and Clear
        // is disabled. The adapter may be null afterwards, hence the null check.
        host.pullToRefresh(R.id.swiperefresh);
        assertEquals(1, server.patrols.size());
        assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
        assertFalse(host.current().findViewById(R.id.btnClear).isEnabled());

        // A second queued request is cleared without sending, which returns to main and leaves the
        // count at zero.
        keepARequestForLater();
        host.current().finish();
        host.settle();
        click(R.id.lblUnsent);
        assertTrue(click(R.id.btnClear) instanceof Screen04_MainActivity);
        assertEquals(0, TGMTonline.UnsentRequest());
    }

    @Test
    public void theLoginScreenIsToldWhenTheConnectionGoesAndComesBackAndSavedRequestsAreSent() throws Exception {
        // Starting from the splash makes the login screen current when the network changes.
        host.launch(SplashScreen.class);
        keepARequestForLater();
        // Losing the network sets the label and posts one notification. Regaining it clears the
        // notification and sends the saved patrol.
        host.setNetwork(false);
        assertEquals("Không kết nối được server", text(R.id.lbl_connection));
        assertEquals(1, notifications());

        host.setNetwork(true);
        assertEquals("Kết nối thành công", text(R.id.lbl_connection));
        assertEquals(0, notifications());
        assertEquals(1, server.patrols.size());
    }
}
