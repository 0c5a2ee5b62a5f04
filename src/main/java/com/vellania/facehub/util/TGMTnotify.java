/*
 * Shows and removes status-bar notifications, and shows an alert dialog that can close itself
 * after a delay. The notifications are built from the shared CCommon.currentContext, while
 * ShowDialog takes its context as a parameter. General notifications are posted under the tag "SM"
 * with an id chosen by the caller, so HideNotification must be given the same id to remove one.
 * The disconnect notification uses a fixed id and no tag, so its show and hide methods always
 * address the same single notification. On API 26 and later, each show method registers its
 * channel before posting.
 */
package com.vellania.facehub.util;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.vellania.facehub.R;
import com.vellania.facehub.Screen04_MainActivity;
import com.vellania.facehub.Screen14_CheckNetworkActivity;

public class TGMTnotify {
    /**
     * This fixed id is shared by ShowNotifyDisconnected and HideNotifyDisconnected, so posting
     * again replaces the existing disconnect notification instead of adding a second one.
     */
    static final int NOTIFICATION_DISCONNECTED_ID = 1;
    static String NOTIFICATION_DISCONNECTED_CHANNEL = "NOTIFICATION_DISCONNECTED_CHANNEL";
    static String NOTIFICATION_CHANNEL = "NOTIFICATION_CHANNEL";

    //===========================================
    public static void ShowNotification(String title, String message, int id) {
        Intent it = new Intent(CCommon.currentContext, Screen04_MainActivity.class);
        // Tapping the notification starts the main screen in a fresh task, clearing any activities
        // already in that task.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(CCommon.currentContext, 0, it, PendingIntent.FLAG_MUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CCommon.currentContext, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.ic_menu_camera)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // From API 26 a notification without a channel is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) CCommon.currentContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(NOTIFICATION_CHANNEL, "Thông báo", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(CCommon.currentContext);
        // The tag "SM" together with id identifies the notification, so a later call with the same
        // id replaces the earlier one.
        notificationManager.notify("SM", id, mBuilder.build());
    }

    /**
     * Only id is used to cancel; title and message play no part. The cancel uses the same "SM" tag
     * as ShowNotification, so it does not reach the disconnect notification, which is posted
     * without a tag.
     */
    public static void HideNotification(String title, String message, int id) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(CCommon.currentContext);
        notificationManager.cancel("SM", id);
    }

    //===========================================
    public static void ShowNotifyDisconnected() {
        // Tapping this notification opens the network check screen, and its title comes from the
        // string resource for a server that does not respond. PRIORITY_MAX only governs ordering
        // below API 26; from API 26 on, the importance of the channel applies instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CCommon.currentContext.getApplicationContext(), NOTIFICATION_DISCONNECTED_CHANNEL);
        Intent activityIntent = new Intent(CCommon.currentContext.getApplicationContext(), Screen14_CheckNetworkActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(CCommon.currentContext, 0, activityIntent, PendingIntent.FLAG_MUTABLE);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.check_error);
        builder.setContentTitle(CCommon.GetString(R.string.error_server_not_response));
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager notificationManager = (NotificationManager) CCommon.currentContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists leaves it in place, so this step can run on every
        // call. The channel id must match the one given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_DISCONNECTED_CHANNEL, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(NOTIFICATION_DISCONNECTED_CHANNEL);
        }
        // Posted without a tag, which matches the untagged cancel in HideNotifyDisconnected.
        notificationManager.notify(NOTIFICATION_DISCONNECTED_ID, builder.build());
    }

    public static void HideNotifyDisconnected() {
        NotificationManager notificationManager = (NotificationManager) CCommon.currentContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_DISCONNECTED_ID);
    }

    //=============================================

    public static void ShowDialog(Context context, String title, String message, int milliseconds) {
        // The Close button has an empty handler because AlertDialog closes itself after any button
        // click.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, but close the dialog
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
        // The no-argument Handler binds to the looper of the calling thread, so ShowDialog needs a
        // thread with a looper, normally the UI thread.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
            }
        };
        // However the dialog is closed, the pending auto-close is removed here, so the runnable
        // does not fire after the dialog is gone.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }
        });
        // milliseconds is the auto-close delay in ms; zero or negative keeps the dialog open
        // until the user closes it.
        if (milliseconds > 0)
            handler.postDelayed(runnable, milliseconds);
    }
}
