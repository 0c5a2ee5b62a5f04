/*
 * Tracks network reachability and sends HTTP requests to the server in background tasks. Requests
 * that fail are stored in the "Request" shared preferences and replayed once the connection
 * returns. AsyncTaskRunner is the one send path: it drops a repeat of the previous request inside
 * its timeout and appends the stored token to POST bodies. On an empty result it sets isConnected
 * to false and, when allowSendLater is set, saves the url and data joined by '#'.
 * connectionListener reacts to connectivity broadcasts by calling IsConnected and, when online,
 * SendSavedRequest. IsServerWorking and SendSavedRequest wait on each task with get(), so the
 * calling thread is held until the request ends. DownloadImageTask separately fetches an image
 * from the server's media path, saves it and shows it.
 */
package com.vellania.facehub.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.vellania.facehub.Screen01_LoginActivity;
import com.vellania.facehub.internal.CData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class TGMTonline {
    /**
     * Written by IsConnected and by every AsyncTaskRunner run: false after an empty result, true
     * after a non-empty one.
     */
    public static boolean isConnected = true; //Có thể vẫn connect nhưng server không chạy, giải pháp: Kiểm tra lại và thay lại lan sau

    //====================================
    private static String lastRequestValue = "";
    /**
     * lastRequestValue and lastRequestTime are shared by all AsyncTaskRunner instances. They hold
     * the key and start time of the last request that passed the duplicate check.
     */
    private static Date lastRequestTime = Calendar.getInstance().getTime();

    //Kiem tra ket noi
    public static boolean IsConnected() {
        // The disconnect notification is shown or hidden to match the result, so each call brings
        // the notification in line with the current network state.
        if (!IsInternetAvailable()) {
            isConnected = false;
            TGMTnotify.ShowNotifyDisconnected();
        } else {
            isConnected = true;
            TGMTnotify.HideNotifyDisconnected();
        }
        return isConnected;
    }

    //Kiem tra connection
    public static boolean IsInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) CCommon.currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // This only reports whether an active network is connected, not whether the server
        // answers; IsServerWorking checks the server itself.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    //Kiem tra server
    public static boolean IsServerWorking(String address) {
        // Because of get(), the caller waits until the request finishes, which can take up to the
        // 10000 ms connect timeout plus the 10000 ms read timeout.
        AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner();
        asyncTaskRunner.allowDuplicate = true; // Không kiểm tra trùng
        asyncTaskRunner.allowSendLater = false;// Không cho phép gửi lại
        // The path is appended directly, so address is expected to end with a slash.
        address = address + "api/systeminfo/isserverrunning";
        try {
            String rt = asyncTaskRunner.execute(address, "", "POST").get();
            // Any reply containing "Success" counts as working; an empty reply from a failed
            // request gives false.
            if (rt != null && !rt.isEmpty() && rt.contains("Success"))
                return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return false;
    }

    //===============================
    // AsyncTask Class
    public static class AsyncTaskRunner extends AsyncTask<String, String, String> {
        public boolean allowSendLater = false;// Lưu lại nếu lỗi
        public boolean allowDuplicate = false; // Bỏ qua kiểm tra trùng
        /**
         * This one value serves as the connect timeout, the read timeout and the duplicate window,
         * all in milliseconds.
         */
        public int msTimeOut = 10000;

        // Gửi request lên server
        @Override
        protected String doInBackground(String... params) {
            // params must hold url, data and method in that order, since indexes 0 to 2 are read
            // without a length check.
            String urlString = params[0];// URL to call
            String data = params[1];//data to post
            String method = params[2];
            String result = "";

            //Kiểm tra trùng
            // The key is url + data + method before the token is appended. The same POST repeated
            // within 10000 ms returns "duplicated" without touching the network.
            if (!allowDuplicate && lastRequestValue.equals(urlString + data + method) && TGMTdate.SubtractMs(lastRequestTime, Calendar.getInstance().getTime()) < msTimeOut)
                return "duplicated";
            // The key is updated even when allowDuplicate is true. A server check therefore also
            // replaces the key that the next ordinary request is compared with. The key is set
            // before the network call, so a request that fails still blocks an identical one for
            // msTimeOut.
            lastRequestValue = urlString + data + method;
            lastRequestTime = Calendar.getInstance().getTime();

            URL url;
            try {
                url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(msTimeOut);
                conn.setReadTimeout(msTimeOut);
                // Any method other than "POST" is sent as a GET with no body, and data is not
                // sent.
                if ("POST".equals(method)) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestMethod("POST");
                    // Send post request
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    // The token is appended only when data has none and a token is stored; with
                    // empty data the body becomes "&token=...". data itself is changed, so a
                    // request saved below already carries "token=" and gets no second token on
                    // replay.
                    if (!data.contains("token=") && !CData.token.isEmpty())
                        data += "&token=" + CData.token;
                    writer.write(data);
                    writer.flush();
                    writer.close();
                } else {
                    conn.setDoInput(true);//Get method
                }
                // Only a 200 or a 399 response body is read. Any other status leaves result empty
                // and is treated as a failure below.
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    //Read data sent from server
                    InputStream input = conn.getInputStream();
                    result = streamToString(input);
                } else if(response_code == 399) {
                    //Read data sent from server
                    InputStream input = conn.getInputStream();
                    result = streamToString(input);
                }
                conn.disconnect();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty result marks isConnected false, whether it comes from an exception, another
            // status code or a reply with an empty body. This branch does not show the disconnect
            // notification.
            if (result == null || result.isEmpty()) {
                isConnected = false;
                //Save request
                if (allowSendLater) {
                    // The key is the url plus a timestamp to the second, and the value is the url
                    // and data joined by '#'. Two failures of the same url within one second share
                    // a key, so the later one overwrites the earlier.
                    SaveRequest(urlString + " (" + TGMTdate.GetCurrentDatetime("yyyy-MM-dd HH:mm:ss") + ")", urlString + "#" + data);
                    result = "send_later";
                }
            } else {
                isConnected = true;
                TGMTnotify.HideNotifyDisconnected();
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Lines are appended without their line breaks, so a reply of several lines comes back as
         * a single line.
         */
        public String streamToString(InputStream inputStream) throws IOException {
            String bufferedStrChunk = null;
            StringBuilder stringBuilder = new StringBuilder();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                stringBuilder.append(bufferedStrChunk);
            }
            return stringBuilder.toString();
        }
    }

    //=================================================
    //Connection listerner
    public static BroadcastReceiver connectionListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The login screen, when it is the current context, is told the outcome of each
            // connectivity broadcast.
            if (IsConnected()) {
                SendSavedRequest();
                //=========================================
                //Hiện thông báo "Kết nối thành công"
                if (CCommon.currentContext.getClass().getSimpleName().equals("Screen01_LoginActivity"))
                    ((Screen01_LoginActivity) CCommon.currentContext).ShowMessage("Kết nối thành công");
                //=========================================
            } else {
                //=========================================
                //Hiện thông báo "Không kết nối được server"
                if (CCommon.currentContext.getClass().getSimpleName().equals("Screen01_LoginActivity"))
                    ((Screen01_LoginActivity) CCommon.currentContext).ShowError("Không kết nối được server");
                //=========================================
            }
        }
    };

    /**
     * Saved entries are sent one after another, each waiting for its reply before the next one
     * starts.
     */
    public static void SendSavedRequest() {
        // Every saved request lives in the "Request" preferences file.
        Map<String, ?> allEntries = CCommon.currentContext.getSharedPreferences("Request", Context.MODE_PRIVATE).getAll();

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // A new task is made for each entry because an AsyncTask can be executed only once.
            AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner();

            // The -1 limit keeps empty parts, so "url#" splits into a url and empty data. A value
            // with no '#' or with more than one is skipped and stays stored.
            String[] split = entry.getValue().toString().split("#", -1);
            if (split.length != 2)
                continue;
            String url = split[0];
            String data = split[1];
            try {
                URL parsedUrl = new URL(url);
                // Nếu không phải host hiện tại thì thay thế bằng host hiện tại
                if (!url.contains(CCommon.serverAddress)) {
                    String path = parsedUrl.getPath();//Lấy path
                    url = CCommon.serverAddress + path.substring(1, path.length());//Lấy path bỏ ký tự đầu tiên '/'
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            String rt;
            try {
                // allowDuplicate is false here, so of two saved entries with the same url and
                // data, the second gets "duplicated". That reply matches neither acceptance test,
                // so it is shown as a toast and the entry is kept.
                rt = asyncTaskRunner.execute(url, data, "POST").get();
                if (rt != null && !rt.isEmpty()) {
                    // A reply counts as accepted if it contains "Success" or starts with '[' or
                    // '{', and the entry is then removed. Any other text is shown as a toast and
                    // the entry is kept for a later attempt; an empty reply keeps it silently.
                    if (rt.contains("Success")) {
                        RemoveSavedRequest(entry.getKey());
                    } else if (rt.charAt(0) == '[' || rt.charAt(0) == '{') {
                        RemoveSavedRequest(entry.getKey());
                    } else {
                        if (CCommon.currentContext != null)
                            Toast.makeText(CCommon.currentContext, rt, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

    }

    //=====================================================
    // Request lưu lại, tự động gửi khi có connection
    //Xóa request đã gửi
    static void RemoveSavedRequest(String key) {
        SharedPreferences.Editor editor = CCommon.currentContext.getSharedPreferences("Request", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // commit() writes the change to storage before returning, unlike apply().
        editor.commit();
    }

    //Lưu request để gửi lại sau
    static void SaveRequest(String key, String value) {
        SharedPreferences.Editor editor = CCommon.currentContext.getSharedPreferences("Request", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    //======================================
    //Đếm request chưa gửi
    public static int UnsentRequest() {
        Map<String, ?> allEntries = CCommon.currentContext.getSharedPreferences("Request", Context.MODE_PRIVATE).getAll();
        // This counts every entry in the file, including values that SendSavedRequest skips
        // because they do not split into exactly two parts.
        return allEntries.size();
    }

    //======================================
    //Download image by url
    public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The target view is set in the constructor and is only touched in onPostExecute, on the
         * UI thread.
         */
        ImageView m_imgView;
        String urlDisplay;

        public DownloadImageTask(ImageView imgView) {
            m_imgView = imgView;
        }

        protected Bitmap doInBackground(String... urls) {
            // urls[0] is a path relative to the server's media folder. It is kept in a field so
            // that onPostExecute can build the local file name from it.
            urlDisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new java.net.URL(CCommon.serverAddress + "media/" + urlDisplay).openStream();
                // Any exception leaves bitmap null, and onPostExecute then only logs the url.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // Đổi '\' thành '/' và bỏ phần ?AWSAccessKey
            String url = urlDisplay.replace("\\", "/");
            if (url.contains("?AWSAccessKey")) {
                // Everything from the last "?AWSAccessKey" onward is cut off, so
                // "a/b.jpg?AWSAccessKey=k" becomes "a/b.jpg".
                int queryStart = url.lastIndexOf("?AWSAccessKey");
                url = url.substring(0, queryStart);
            }
            //=======================
            if (result != null) {
                // Lưu ảnh
                CImage.Save(result, "facehub", TGMTfile.GetFileName(!url.contains(".jpg") ? url + ".jpg" : url));
                m_imgView.setImageBitmap(result);
            } else {
                Log.d(">>>>>", "Cannot download image: " + url);
            }
        }
    }
}
