/*
 * Holds app-wide settings in static JSON arrays and fetches them from the server on demand.
 * Options arrive as a key/value array and are looked up by GetOption. Feature flags come inside
 * the app record from DownloadMyConfig, which replaces the seeded arrayFeature and caches the
 * record with CSavedData. It falls back to that cache when the reply is empty or reports an error.
 * GetOption and GetConfig download first when nothing is held or while TGMTonline.isConnected is
 * set.
 */
package com.vellania.facehub.internal;

import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CSavedData;
import com.vellania.facehub.util.TGMThardware;
import com.vellania.facehub.util.TGMTonline;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class COption {
    public static JSONArray arrayFeature = new JSONArray();
    public static String FEATURE_BIKE = "bikeParking";
    public static String FEATURE_CAR = "carParking";

    public static JSONArray arrayInfo = new JSONArray();

    private static JSONArray arrayOption;

    /**
     * Seeds the two parking features with display names but no allow key, so they count as not
     * allowed until DownloadMyConfig swaps in the server list; calling it twice appends
     * duplicates.
     */
    public static void InitValue() {
        try {
            arrayFeature.put(new JSONObject().put("featureKey", FEATURE_BIKE).put("featureName", "Giữ xe máy"));
            arrayFeature.put(new JSONObject().put("featureKey", FEATURE_CAR).put("featureName", "Giữ xe hơi"));

            arrayInfo.put(new JSONObject().put("infoKey", "printerName").put("infoName", "Tên máy in").put("infoValue", "null"));
            arrayInfo.put(new JSONObject().put("infoKey", "printerID").put("infoName", "Mã máy in").put("infoValue", "null"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * get() blocks the calling thread until the POST finishes. A reply not starting with '[' or
     * failing to parse returns false and keeps the options already held.
     */
    public static boolean DownloadAllOption() {
        String dataURL = CCommon.serverAddress + "api/option/gets";
        TGMTonline.AsyncTaskRunner task = new TGMTonline.AsyncTaskRunner();
        try {
            String result = task.execute(new String[]{dataURL, "", "POST"}).get();
            if (result.isEmpty() || result.charAt(0) != '['){
                return false;
            }
            arrayOption = new JSONArray(result);
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    public static String GetOption(String key) {
        // While connected this re-downloads on every lookup, not only when the cache is empty.
        if (arrayOption == null || arrayOption.length() == 0 || TGMTonline.isConnected) {
            DownloadAllOption();
        }

        if (arrayOption == null || arrayOption.length() == 0){
            return "";
        }

        // First match wins; an item missing key or value is logged and skipped. Not found and an
        // empty value both yield "".
        for (int i = 0; i < arrayOption.length(); i++) {
            try {
                JSONObject item = arrayOption.getJSONObject(i);
                String currentKey = item.getString("key");
                if (currentKey.equals(key)){
                    return item.getString("value");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    static JSONObject appInfo;
    public static boolean GetConfig(String key) {
        if (appInfo == null || TGMTonline.isConnected){
            DownloadMyConfig();
        }

        // appInfo stays null when neither the server nor the saved copy produced a record, so
        // every flag reads false.
        if (appInfo == null || arrayFeature == null || arrayFeature.length() == 0 ) {
            return false;
        }

        for (int i = 0; i < arrayFeature.length(); i++) {
            try {
                JSONObject item = arrayFeature.getJSONObject(i);
                String currentKey = item.getString("featureKey");
                if (currentKey.equals(key)){
                    return item.getString("allow").toLowerCase().equals("true") ;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean DownloadMyConfig() {
        String dataURL = CCommon.serverAddress + "api/app/get";
        String UDID = TGMThardware.GetUDID(CCommon.currentContext);
        String payload = "phoneUDID=" + UDID + "&appName=facehub";
        TGMTonline.AsyncTaskRunner task = new TGMTonline.AsyncTaskRunner();

        try {
            String result = task.execute(new String[]{dataURL, payload, "POST"}).get();

            // On an empty or error reply the last saved record is restored so flags survive
            // offline, but the method still reports false.
            if (result.isEmpty() || result.contains("Error")) {
                appInfo = new JSONObject(CSavedData.Load("appInfo", ""));
                arrayFeature = appInfo.getJSONArray("features");
                return false;
            }

            if (result.charAt(0) != '{'){
                return false;
            }

            // If the record lacks a features array, the next line throws: appInfo is already
            // replaced but arrayFeature and the cache are not.
            appInfo = new JSONObject(result);
            arrayFeature = appInfo.getJSONArray("features");
            CSavedData.Save("appInfo", appInfo.toString());
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int CountFeatureAllowed() {
        int count = 0;
        if (arrayFeature.length() == 0) return count;

        // One try wraps the whole loop, so the first item without a usable allow value stops
        // counting and the total so far is returned.
        try {
            for (int i = 0; i < arrayFeature.length(); i++) {
                JSONObject item = arrayFeature.getJSONObject(i);
                if (item.getBoolean("allow")) {
                    count++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }
}
