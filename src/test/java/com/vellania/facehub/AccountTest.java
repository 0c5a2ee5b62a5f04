/*
 * Drives the account flows end to end through AppHost: changing the password, choosing which
 * main-screen buttons show, and logging out through the camera screen. Each test logs in as staff
 * and opens a screen from the navigation menu. It then acts on views through the base class's type
 * and click helpers; click ends in host.settle, so background work and screen changes are done
 * before the checks. The checks look at the latest toast or dialog, the screen in front, and the
 * users and tokens the server holds.
 */
package com.vellania.facehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.vellania.facehub.internal.CData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class AccountTest extends AppTestBase {
    /**
     * clickMenuItem only makes the current screen ask for the next one, and settle opens it. The
     * assertion is on whatever screen is in front once the app has settled.
     */
    void openFromMenu(int item, Class<?> screen) {
        shadowOf(host.current()).clickMenuItem(item);
        assertEquals(screen, host.settle().getClass());
    }

    void changePassword(String current, String new1, String new2) {
        type(R.id.txtPassword, current);
        type(R.id.txtNewPassword, new1);
        type(R.id.txtNewPassword2, new2);
        click(R.id.btnChange);
    }

    @Test
    public void theNewPasswordLogsIn() throws Exception {
        loginAsStaff();
        openFromMenu(R.id.nav3_changePassword, Screen03_ChangePasswordActivity.class);
        // The new password holds &, =, + and %, which carry meaning in URL query and form
        // encoding. The value stored on the server shows whether they arrived unchanged.
        changePassword("staff123", "n&w=4+5%", "n&w=4+5%");
        assertEquals("Đổi mật khẩu thành công", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof Screen04_MainActivity);
        assertEquals("n&w=4+5%", server.users.get("staff@facehub.local").getString("password"));

        // The token is cleared before loginAs relaunches the app, so this second login has to go
        // through the fields with the new password.
        CData.RemoveToken();
        assertTrue(loginAs("staff@facehub.local", "n&w=4+5%") instanceof Screen04_MainActivity);
    }

    @Test
    public void aPasswordIsNotChangedWithEmptyOrDifferentFieldsOrAWrongCurrentOne() throws Exception {
        loginAsStaff();
        openFromMenu(R.id.nav3_changePassword, Screen03_ChangePasswordActivity.class);
        // Three failing cases run in turn, each checked by its own toast. Afterwards the screen
        // must still be Screen03 and the server must still hold staff123.
        changePassword("staff123", "", "new456");
        assertEquals("Chưa nhập đủ các ô password", ShadowToast.getTextOfLatestToast());
        changePassword("staff123", "new456", "new789");
        assertEquals("2 ô password mới không giống nhau", ShadowToast.getTextOfLatestToast());
        changePassword("wrong", "new456", "new456");
        assertEquals("Mật khẩu hiện tại không đúng", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof Screen03_ChangePasswordActivity);
        assertEquals("staff123", server.users.get("staff@facehub.local").getString("password"));
    }

    @Test
    public void settingsAreSavedAndTheMainScreenShowsOnlyTheChosenButtons() {
        loginAsStaff();
        openFromMenu(R.id.nav_settings, Screen13_SettingsActivity.class);
        // The base class set showCheckinButton to true before the test, so this click turns the
        // check-in switch off.
        click(R.id.switch_showCheckin);
        click(R.id.btnSave);
        // dialogText joins the title and message with a newline, so a dialog with an empty title
        // starts with "\n".
        assertEquals("\nSave thành công", dialogText());
        host.current().onBackPressed();
        assertTrue(host.settle() instanceof Screen04_MainActivity);
        assertEquals(View.GONE, host.current().findViewById(R.id.btnCheckIn).getVisibility());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.btnPatrol).getVisibility());

        // The next start reads them back
        CData.showCheckinButton = true;
        // The static flag was set back to true just above. A hidden check-in button after the
        // relaunch can therefore only come from the saved settings.
        host.launch(SplashScreen.class);
        assertEquals(View.GONE, host.current().findViewById(R.id.btnCheckIn).getVisibility());
        openFromMenu(R.id.nav_settings, Screen13_SettingsActivity.class);
        assertTrue(!((android.widget.Switch) host.current().findViewById(R.id.switch_showCheckin)).isChecked());

        // With check-in already off, turning patrol off too would leave no button. The save is
        // refused with an error dialog, and after going back the patrol button still shows.
        click(R.id.switch_showPatrol);
        click(R.id.btnSave);
        assertEquals("Có lỗi\nPhải hiện ít nhất 1 nút", dialogText());
        host.current().onBackPressed();
        assertEquals(View.VISIBLE, host.settle().findViewById(R.id.btnPatrol).getVisibility());
    }

    @Test
    public void leavingTheLogoutScreenEndsItsCameraThread() throws Exception {
        loginAsStaff();
        openFromMenu(R.id.nav_logout, Screen16_LogoutActivity.class);
        // The private camera thread is read before leaving. On back, settle closes the screen and
        // AppHost.end pauses, stops and destroys it, after which the thread must have ended.
        Field thread = Screen16_LogoutActivity.class.getDeclaredField("mBackgroundThread");
        thread.setAccessible(true);
        Thread camera = (Thread) thread.get(host.current());
        host.current().onBackPressed();
        assertTrue(host.settle() instanceof Screen04_MainActivity);
        assertFalse(camera.isAlive());
    }

    @Test
    public void logoutSendsThePictureDropsTheTokenAndLeavesOnlyTheLoginScreen() {
        loginAsStaff();
        openFromMenu(R.id.nav_logout, Screen16_LogoutActivity.class);
        // The 640×480 dark-gray frame goes to Screen16 as base64 through SendLogoutInfo. Logout
        // must end on the login screen with no token left on the server.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        assertTrue(host.cameraSees(picture) instanceof Screen01_LoginActivity);
        assertTrue(server.tokens.isEmpty());

        // Backing out of the only screen empties the stack, so settle returns null. A relaunch
        // from SplashScreen then lands on the login screen.
        host.current().onBackPressed();
        assertNull("no way back", host.settle());
        assertTrue(host.launch(SplashScreen.class) instanceof Screen01_LoginActivity);
    }
}
