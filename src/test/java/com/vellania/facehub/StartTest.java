/*
 * Covers start-up and login. The splash reports the phone to the server, checks it is allowed and
 * asks for permissions. It then opens login, or the main screen when a saved token is accepted.
 * Tests also walk every item of the main screen's menu and check the wrong-password,
 * refused-phone, refused-permission and unknown-token paths. The server's seenPhones and
 * allowedPhones and the CData fields set on login hold the state the assertions read.
 */
package com.vellania.facehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import com.vellania.facehub.internal.CData;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CSavedData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppTestBase {
    @Test
    public void splashReportsThePhoneThenLoginOpensTheMainScreenAndTheTokenIsKept() {
        assertTrue(host.launch(SplashScreen.class) instanceof Screen01_LoginActivity);
        // The splash has registered AppHost.PHONE_ID with the server by the time login shows.
        assertTrue(server.seenPhones.containsKey(AppHost.PHONE_ID));

        type(R.id.txtUserName, "staff@facehub.local");
        type(R.id.txtPassword, "staff123");
        assertTrue(click(R.id.btnLogin) instanceof Screen04_MainActivity);
        // The level from the server's login reply is kept in CData.
        assertEquals("staff", CData.level);

        // The next start goes straight to the main screen with the saved token
        CData.token = "";
        assertTrue(host.launch(SplashScreen.class) instanceof Screen04_MainActivity);
        // The email is set again on this start although no login was typed.
        assertEquals("staff@facehub.local", CData.email);
    }

    @Test
    public void mainScreenShowsItsButtonsAndEachMenuItemOpensItsScreen() {
        Activity main = loginAsStaff();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnCheckIn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnPatrol).getVisibility());
        assertEquals("Dữ liệu chưa gửi: 0", text(R.id.lblUnsent));

        // items and screens are parallel arrays: item i must open screens[i].
        int[] items = {R.id.nav2_AddCard, R.id.nav3_changePassword, R.id.nav6_appears, R.id.nav7_person, R.id.nav8_routes,
                R.id.nav11_patrols, R.id.nav_settings, R.id.nav14_checkNetwork, R.id.nav_logout};
        Class<?>[] screens = {Screen02_AddCardActivity.class, Screen03_ChangePasswordActivity.class, Screen06_AppearsActivity.class,
                Screen07_PersonsActivity.class, Screen08_RoutesActivity.class, Screen11_PatrolsActivity.class,
                Screen13_SettingsActivity.class, Screen14_CheckNetworkActivity.class, Screen16_LogoutActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(host.current()).clickMenuItem(items[i]);
            assertEquals(screens[i], host.settle().getClass());
            // Each screen is finished so the next menu click happens on main again.
            host.current().finish();
            assertTrue(host.settle() instanceof Screen04_MainActivity);
        }
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        assertTrue(loginAs("staff@facehub.local", "wrong") instanceof Screen01_LoginActivity);
        // The server's error text lands in the login screen's connection label.
        assertEquals("Sai email hoặc mật khẩu", text(R.id.lbl_connection));
    }

    @Test
    public void aPhoneTheServerDoesNotAllowIsToldItsId() {
        // An empty allow list keeps the splash open with a dialog giving the phone id.
        server.allowedPhones.clear();
        assertTrue(host.launch(SplashScreen.class) instanceof SplashScreen);
        assertEquals("Chưa được cấp quyền sử dụng\nVui lòng liên hệ admin để cấp quyền\nPhone ID: 000001", dialogText());
    }

    @Test
    public void aRefusedPermissionIsWarnedOfAndNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity splash = host.launch(SplashScreen.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The splash uses request code 4. It is echoed back with the first permission denied and
        // the second granted.
        assertEquals(4, asked.requestCode);
        splash.onRequestPermissionsResult(4, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("\nBạn phải cấp quyền chụp ảnh", dialogText());
        // assertSame shows no new request was made after the refusal.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void anUnknownSavedTokenAsksForLogin() {
        // Sets a context first so CSavedData.Save works before any screen exists. A token the
        // server does not know sends the splash to login.
        CCommon.currentContext = RuntimeEnvironment.getApplication();
        CSavedData.Save("token", "expired-token");
        assertTrue(host.launch(SplashScreen.class) instanceof Screen01_LoginActivity);
    }
}
