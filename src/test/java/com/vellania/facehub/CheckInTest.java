/*
 * Drives the check-in screen through the simulated host: a camera frame and a tapped tag go in,
 * then a button press should either post an appearance to the stub server or leave a message on
 * screen. Every test but the permission one opens the screen after a staff login. Server fields
 * such as workStart or the options list are changed before that, so the screen reads the new
 * values. Results are read from toasts, labels, dialogs and the server's recorded appearances.
 */
package com.vellania.facehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.view.View;

import com.vellania.facehub.internal.CData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;

public class CheckInTest extends AppTestBase {
    /**
     * Tag bytes tapped in the check-in tests; the stub server matches them to the person with code
     * NV001.
     */
    static final byte[] CARD_OF_AN = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4};

    /**
     * Builds a solid 320x240 frame of one colour. Gray alone matches nobody, and the green shade
     * used below matches NV002.
     */
    static Bitmap frame(int color) {
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        return frame;
    }

    /**
     * Fails fast if the button opens any screen other than check-in.
     */
    void openCheckIn() {
        loginAsStaff();
        assertTrue(click(R.id.btnCheckIn) instanceof Screen05_CheckInActivity);
    }

    @Test
    public void aCardAndAPictureCheckThePersonIn() throws Exception {
        // With the start one minute before midnight the check-in counts as on time; the next test
        // sets midnight to get the late reply instead.
        server.workStart = LocalTime.of(23, 59);
        openCheckIn();
        // btnDeput shows with the default server options; compare the last test, where the option
        // is changed.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.btnDeput).getVisibility());
        host.cameraSees(frame(Color.GRAY));
        host.tapTag(CARD_OF_AN);
        // Card and frame are both present, so the press posts and goes back to the main screen.
        assertTrue(click(R.id.btnCheckIn) instanceof Screen04_MainActivity);
        assertEquals("Checkin thành công: Nguyễn Văn An (NV001)", ShadowToast.getTextOfLatestToast());
        assertEquals("NV001", server.appears.get(0).getString("person_id"));
        assertEquals("checkin", server.appears.get(0).getString("type"));
    }

    @Test
    public void aLateCheckInShowsTheServersMessage() {
        server.workStart = LocalTime.MIDNIGHT;
        openCheckIn();
        host.cameraSees(frame(Color.GRAY));
        host.tapTag(CARD_OF_AN);
        click(R.id.btnCheckIn);
        // Only the opening of the server's message is compared, so the rest of its text is not
        // pinned.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nguyễn Văn An vào trễ "));
    }

    @Test
    public void anUnknownCardShowsTheServersErrorAndStays() {
        openCheckIn();
        host.cameraSees(frame(Color.GRAY));
        host.tapTag(new byte[]{0x01, 0x02});
        // Check-out is pressed here. An unknown card keeps the check-in screen open, and no
        // appearance is recorded.
        assertTrue(click(R.id.btnCheckOut) instanceof Screen05_CheckInActivity);
        assertEquals("Không tìm thấy nhân viên có mã thẻ này", text(R.id.lblMessage));
        assertTrue(server.appears.isEmpty());
    }

    @Test
    public void anUnknownFaceAsksForARetakeAndAKnownOneIsCheckedIn() throws Exception {
        openCheckIn();
        host.cameraSees(frame(Color.GRAY));
        click(R.id.btnCheckIn);
        // With no tag tapped, the gray frame matches nobody, so the screen asks for a tag or a
        // retake and relabels the button.
        assertEquals("Không tìm thấy khuôn mặt, vui lòng quẹt thẻ để điểm danh hoặc chụp lại", text(R.id.lblMessage));
        assertEquals("Chụp lại", text(R.id.btnCheckIn));

        // Pressing the relabelled button clears CData.lastImage and restores the check-in label
        // instead of posting.
        click(R.id.btnCheckIn);
        assertNull(CData.lastImage);
        assertEquals("Vào làm", text(R.id.btnCheckIn));

        // A fresh green frame then matches NV002 with no tag tapped.
        host.cameraSees(frame(Color.rgb(40, 170, 60)));
        assertTrue(click(R.id.btnCheckIn) instanceof Screen04_MainActivity);
        assertEquals("NV002", server.appears.get(0).getString("person_id"));
    }

    @Test
    public void withNoPictureYetTheOnlyCameraOpensAndNothingIsSent() {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Removing camera "1" leaves a single camera. With no frame captured yet, the press only
        // shows the take-a-picture prompt.
        shadowOf(cameras).removeCamera("1");
        openCheckIn();
        click(R.id.btnCheckIn);
        assertEquals("Chưa chụp ảnh, vui lòng chạm vào khung hình để chụp", text(R.id.lblMessage));
        assertTrue(server.appears.isEmpty());
    }

    @Test
    public void refusingTheCameraIsAnsweredWithAWarning() {
        loginAsStaff();
        // Permission is denied after login but before the screen opens, so the check-in screen
        // makes the request itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity screen = click(R.id.btnCheckIn);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The request code and permissions are echoed back from the screen's own request, with
        // both results denied.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("\nBạn phải cấp quyền chụp ảnh", dialogText());
    }

    @Test
    public void theDeputButtonHidesWhileTheServersOptionIsNotTrue() throws Exception {
        // Setting the first server option's value to the string "False" before the screen opens
        // makes it hide btnDeput.
        server.options.get(0).put("value", "False");
        openCheckIn();
        assertEquals(View.GONE, host.current().findViewById(R.id.btnDeput).getVisibility());
    }
}
