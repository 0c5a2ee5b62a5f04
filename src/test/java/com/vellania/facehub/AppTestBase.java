package com.vellania.facehub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.vellania.facehub.internal.CData;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.TGMTonline;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stub.StubServer;

/**
 * Each test gets a fresh server stand-in on a free port and a phone (AppHost) that runs the app.
 * The app's static state outlives a test, so it is reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected AppHost host;

    @Before
    public void startServerAndPhone() throws Exception {
        server = StubServer.start(0);
        CCommon.serverAddress = "http://localhost:" + server.port() + "/";
        CData.token = CData.email = CData.level = CData.phoneStatus = "";
        CData.cardList.clear();
        CData.lastImage = null;
        CData.showCheckinButton = CData.showPatrolButton = true;
        TGMTonline.isConnected = true;
        forgetLastRequest();
        host = new AppHost();
    }

    /** As if the app's 10 s window against a repeated request had passed. */
    protected static void forgetLastRequest() throws ReflectiveOperationException {
        Field lastRequest = TGMTonline.class.getDeclaredField("lastRequestValue");
        lastRequest.setAccessible(true);
        lastRequest.set(null, "");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app and logs in from Screen01. */
    protected Activity loginAs(String email, String password) {
        host.launch(SplashScreen.class);
        type(R.id.txtUserName, email);
        type(R.id.txtPassword, password);
        return click(R.id.btnLogin);
    }

    protected Activity loginAsAdmin() {
        return loginAs("admin@facehub.local", "admin123");
    }

    protected Activity loginAsStaff() {
        return loginAs("staff@facehub.local", "staff123");
    }

    protected void type(int id, String text) {
        ((TextView) host.current().findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** Clicks an enabled view, as a finger would, and lets the app run. */
    protected Activity click(int id) {
        View view = host.current().findViewById(id);
        assertTrue("enabled", view.isEnabled());
        view.performClick();
        return host.settle();
    }

    /** Title and message of the dialog shown last. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog)
            return shadowOf((AlertDialog) dialog).getTitle() + "\n" + shadowOf((AlertDialog) dialog).getMessage();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return (title == null ? "" : title.getText()) + "\n" + (message == null ? "" : message.getText());
    }
}
