package com.vellania.facehub.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.vellania.facehub.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values and helpers shared by every screen: the screen in front, the server address and the
 * reading of the server's replies.
 */
public class CCommon {
    /**
     * The screen in front; each screen sets it in onResume.
     */
    public static Context currentContext;
    /**
     * Base URL of the server, ending in '/'.
     */
    public static String serverAddress = "http://localhost:8080/";

    /**
     * Display rotation to JPEG orientation.
     */
    public static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    public static boolean IsFullPermissions(Activity activity) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * True for a reply that holds no error. An error reply, or none at all, is shown to the user
     * and gives false.
     */
    public static boolean ParseResponse(String response) {
        String error = (response == null || response.isEmpty()) ? GetString(R.string.error_server_not_response)
                : GetError(response);
        if (error.isEmpty())
            return true;
        Toast.makeText(currentContext, error, Toast.LENGTH_LONG).show();
        return false;
    }

    // Nội dung của reply {"Success": "..."}, "" nếu không có
    public static String GetSuccess(String response) {
        return GetMessage(response, "Success");
    }

    // Nội dung của reply {"Error": "..."}, "" nếu không có
    public static String GetError(String response) {
        return GetMessage(response, "Error");
    }

    static String GetMessage(String response, String key) {
        try {
            return new JSONObject(response).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    public static String GetString(int resId) {
        return currentContext.getString(resId);
    }

    public static String GetPk(JSONObject object) throws JSONException {
        return object.getJSONObject("_id").getString("$oid");
    }

    /**
     * Gives a ListView inside a scrolling form the height of all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int totalHeight = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * A second click within 300 ms of the first is a double click.
     */
    public static abstract class DoubleClickListener implements View.OnClickListener {
        static final long DOUBLE_CLICK_MS = 300;
        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            if (now - lastClickTime < DOUBLE_CLICK_MS)
                onDoubleClick(v);
            else
                onSingleClick(v);
            lastClickTime = now;
        }

        public abstract void onSingleClick(View v);

        public abstract void onDoubleClick(View v);
    }
}
