/*
 * Builds a device identifier and a device name from platform sources and keeps both in static
 * fields, so later calls return the stored value without asking the system again. GetUDID tries
 * the telephony device id first, then the secure Android ID, then the Wi-Fi MAC address. It moves
 * to the next source whenever the previous one gives null or an empty string. GetImei and
 * GetMacAddress return an empty string instead of failing when their permission is not granted.
 */
package com.vellania.facehub.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

public class TGMThardware {
    public static String deviceName = "";

    static String udid = "";

    /// <summary>
    /// Lấy UDID thiết bị: IMEI, nếu không có thì Android ID, sau cùng là Mac address
    /// </summary>
    public static String GetUDID(Context context) {
        // Each step runs only while udid is still null or empty, so the first non-empty source
        // wins and is kept for the rest of the process.
        if (udid == null || udid.isEmpty()) {
            //Get Imei
            udid = GetImei(context);
        }
        if (udid == null || udid.isEmpty()) {
            //Get android id
            udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (udid == null || udid.isEmpty()) {
            //Get Mac address
            udid = GetMacAddress(context);
        }
        return udid;
    }

    //Cần thêm quyền: Manifest.permission.READ_PHONE_STATE
    static String GetImei(Context context) {
        String rt = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return rt;
            // getDeviceId can return null, which is turned into an empty string so that the empty
            // check in GetUDID moves on to the Android ID.
            rt = telephonyManager.getDeviceId();
            if (rt == null)
                rt = "";
        } catch (Exception e) {
        }
        return rt;
    }

    static String GetMacAddress(Context context) {
        String rt = "";
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (ActivityCompat.checkSelfPermission(CCommon.currentContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return rt;
        rt = wm.getConnectionInfo().getMacAddress();
        // Colons are stripped, so a MAC such as aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
        if (rt != null)
            rt = rt.replace(":", "");
        else
            rt = "";
        return rt;
    }

    //========================================
    // Lấy tên máy
    public static String GetDeviceName() {
        if (deviceName.isEmpty()) {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // If the model already starts with the manufacturer, for example "Acme" and "Acme X1",
            // the model is returned as it is and deviceName stays empty. Otherwise spaces are
            // removed from both and they are joined with an underscore, so "Acme" and "Phone 5"
            // give "Acme_Phone5".
            if (model.startsWith(manufacturer)) {
                return model;
            } else {
                deviceName = manufacturer.replace(" ", "") + "_" + model.replace(" ", "");
            }
        }
        return deviceName;
    }
}
