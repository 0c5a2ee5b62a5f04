package com.vellania.facehub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.util.Size;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellania.facehub.util.CImage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

/**
 * The app's host under Robolectric, in place of Android's activity manager and the phone's
 * devices: it starts each screen that the app asks for, keeps the back stack, delivers results,
 * and hands NFC tags and camera frames to the screen in front. The phone has every permission
 * granted, NFC on, two cameras, and the id of system property phone.id.
 */
public class AppHost {
    public static final String PHONE_ID = System.getProperty("phone.id", "robo-phone-000001");

    final Application app = RuntimeEnvironment.getApplication();
    final ArrayDeque<Screen> stack = new ArrayDeque<>();
    /** Told of each screen that opens or closes. */
    public Consumer<String> log = line -> { };

    static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean covered = false;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    public AppHost() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, PHONE_ID);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // The screens open the second camera. Its sizes are given in HAL formats: 0x21 (BLOB) is
        // what ImageFormat.JPEG reads, and the one-argument form is what SurfaceTexture reads.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, new Size(720, 960))
                .addOutputSize(new Size(720, 960)).build());
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera);
        shadowOf(cameras).addCamera("1", camera);
    }

    /** Starts a screen as the launcher would, then follows what it opens. */
    public Activity launch(Class<? extends Activity> screen) {
        open(new Intent(app, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), -1);
        return settle();
    }

    /** The screen in front, null once the app has closed. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /**
     * Lets the app run: waits for its background tasks, runs what the main thread has queued
     * (half a second of clock a round), opens the screens asked for and closes the finished ones,
     * until nothing changes.
     */
    public Activity settle() {
        boolean changed = true;
        while (changed) {
            waitForBackgroundTasks();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            changed = false;
            ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(current()).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(app).getNextStartedActivity();
                if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(app.getPackageName()))
                    open(next.intent, next.requestCode);
                else
                    log.accept("Opened outside the app: " + next.intent.getAction());
                changed = true;
            } else if (current() != null && current().isFinishing()) {
                close();
                changed = true;
            }
        }
        return current();
    }

    /** AsyncTasks run one at a time, so once this empty one has run, those before it have too. */
    static void waitForBackgroundTasks() {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... nothing) {
                    return null;
                }
            }.execute().get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tag held to the phone: the foreground dispatch hands it to the screen in front. */
    public Activity tapTag(byte[] id) {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id);
        stack.peek().controller.newIntent(intent);
        return settle();
    }

    /**
     * What the camera sees: Screen05 takes it as onSurfaceTextureUpdated would; Screen16 sends it
     * as its capture's onImageAvailable would.
     */
    public Activity cameraSees(Bitmap frame) {
        Activity screen = current();
        if (screen instanceof Screen05_CheckInActivity)
            ((Screen05_CheckInActivity) screen).m_bmp = frame;
        else if (screen instanceof Screen16_LogoutActivity)
            ((Screen16_LogoutActivity) screen).SendLogoutInfo(CImage.bitmap2base64(frame));
        return settle();
    }

    /** Turns the phone's network on or off; the system tells the app of the change. */
    public Activity setNetwork(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return settle();
    }

    /** A finger pulls the list of that SwipeRefreshLayout down. */
    public Activity pullToRefresh(int id) {
        SwipeRefreshLayout layout = current().findViewById(id);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    void open(Intent intent, int requestCode) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty())
                end(stack.pop());
        } else if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
            stack.peek().covered = true;
        }
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(new Screen(Robolectric.buildActivity(screen, intent).setup(), requestCode));
            log.accept("Screen: " + screen.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        Screen finished = stack.pop();
        Activity activity = finished.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        end(finished);
        log.accept("Closed: " + activity.getClass().getSimpleName());
        if (stack.isEmpty())
            return;
        ActivityController<? extends Activity> back = stack.peek().controller;
        if (finished.requestCode >= 0)
            deliverResult(back.get(), finished.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        back.restart().start().resume();
        stack.peek().covered = false;
        log.accept("Screen: " + back.get().getClass().getSimpleName());
    }

    /** Ends a screen; as the window manager would, it takes the screen's dialogs away with it. */
    static void end(Screen screen) {
        Activity activity = screen.controller.get();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper)
                context = ((ContextWrapper) context).getBaseContext();
            if (context == activity && dialog.isShowing())
                dialog.dismiss();
        }
        if (!screen.covered)
            screen.controller.pause().stop();
        screen.controller.destroy();
    }

    static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
