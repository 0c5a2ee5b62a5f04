/*
 * Starts the app: after a short delay it makes sure phone-state, camera and storage permissions
 * are held, then posts the device's details to the server and routes the user onward. Control runs
 * from onCreate, through permission requests and onRequestPermissionsResult, to SendMyInfo and
 * then CheckLoginSession, which opens either the login screen or the main screen. Each network
 * call waits on get() for its reply, so every step sees the finished response before it picks the
 * next. onCreate fills the static options, the current context and the saved values before the
 * delayed step reads them.
 */
package com.vellania.facehub;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vellania.facehub.internal.CData;
import com.vellania.facehub.internal.COption;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CSavedData;
import com.vellania.facehub.util.TGMTdebugger;
import com.vellania.facehub.util.TGMThardware;
import com.vellania.facehub.util.TGMTnotify;
import com.vellania.facehub.util.TGMTonline;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_splash);
        // This setup runs before the delayed check below, so options, CCommon.currentContext and
        // the saved values are in place when SendMyInfo and CheckLoginSession read them.
        COption.InitValue();
        CCommon.currentContext = this;

        TGMTdebugger.CheckDebug();
        CData.LoadSavedValue();


        //splash screen will wait for 500 ms and perform next operation
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                // When every permission is already held, the device info is sent at once.
                // Otherwise both requests are issued, and the flow resumes in
                // onRequestPermissionsResult.
                if(CCommon.IsFullPermissions(SplashScreen.this))
                    SendMyInfo();
                else {
                    RequestSimCardPermission();
                    RequestCameraPermission();
                }

            }
        }, 500);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array arrives when the request was interrupted before the user answered;
        // nothing is checked or asked again then.
        if (grantResults.length == 0)
            return;
        // The codes match the requests in this class: 4 for camera plus storage and 6 for phone
        // state. For code 4 only grantResults[0], the camera answer, decides the warning; the
        // storage answer still counts in isRefused below.
        if (requestCode == 4) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                TGMTnotify.ShowDialog(this, "","Bạn phải cấp quyền chụp ảnh", 0);
            }
        } else if (requestCode == 5) {
            // For code 5, a grant runs TGMTdebugger.CheckDebug again; onCreate first called it
            // before this answer.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TGMTdebugger.CheckDebug();
            } else
                TGMTnotify.ShowDialog(this, "","Bạn phải cấp quyền đọc ghi thẻ nhớ", 0);
        }
        else if (requestCode == 6) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                TGMTnotify.ShowDialog(this, "","Bạn phải cấp quyền đọc sim", 0);
            }
        }
        // After every answer the full set is checked again, so a permission not asked yet is asked
        // next. A refusal is not asked again, as its warning is shown. SendMyInfo only runs once all
        // permissions are held.
        boolean isRefused = false;
        // Any denial in this answer makes isRefused true. For example, code 4 with {GRANTED,
        // DENIED} gives true, so neither request is made again.
        for (int grantResult : grantResults)
            isRefused |= grantResult != PackageManager.PERMISSION_GRANTED;
        if(CCommon.IsFullPermissions(SplashScreen.this)) {
            SendMyInfo();
        }
        else if (!isRefused) {
            RequestSimCardPermission();
            RequestCameraPermission();
        }
    }

    void RequestCameraPermission()
    {
        // If either permission is missing, both go in one request under code 4. When both are
        // held, no request is made, so no callback follows.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
    }

    void RequestSimCardPermission(){
        // This request uses code 6. Nothing is requested when phone-state access is already
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE} , 6);
    }

    void GoToLoginScreen() {
        Intent myIntent = new Intent(SplashScreen.this, Screen01_LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task before login opens, so Back from login does
        // not return to this splash screen.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
    }

    /**
     * Posts the version, UDID, device name and COption's feature and info arrays, then acts on the
     * reply. No connection or an empty reply shows a retry dialog. An error text shows an error
     * dialog. A JSON object sets CData.phoneStatus and either blocks the device or moves on to
     * CheckLoginSession.
     */
    public void SendMyInfo() {
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        runner.allowDuplicate = true;
        runner.allowSendLater = false;
        String url = CCommon.serverAddress + "api/phone/sendPhoneInfo";
        // Only the device name and the two arrays pass through Uri.encode; the version and the
        // UDID are sent as they are.
        String params = "&appVersion=" + BuildConfig.VERSION_NAME
                + "&phoneUDID=" + TGMThardware.GetUDID(this)
                + "&phoneName=" + Uri.encode(TGMThardware.GetDeviceName())
                + "&platform=Android&appName=facehub"
                + "&features=" + Uri.encode(COption.arrayFeature.toString())
                + "&infos=" + Uri.encode(COption.arrayInfo.toString());
        try {
            // get() holds the calling thread, here the main thread, until the request finishes, so
            // the checks below read the full reply.
            String response = runner.execute(url, params, "POST").get();
            if (!TGMTonline.isConnected || response.isEmpty()) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Không kết nối được server")
                        .setMessage(CCommon.serverAddress)
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Try again calls SendMyInfo afresh and repeats the whole request;
                                // Exit finishes the splash activity.
                                SendMyInfo();
                            }

                        })
                        .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })
                        .show();
                return;
            }
            // The isEmpty check above runs first, so charAt(0) here has a character to read. Any
            // reply that does not start with '{' is shown raw as the error.
            if (response.contains("Error") || response.charAt(0) != '{') {
                TGMTnotify.ShowDialog(this, "Có lỗi", response, 0);
                return;
            }

            JSONObject res = new JSONObject(response);
            CData.phoneStatus = res.getString("status");
            // Only this one status value stops the flow; any other value goes on to the login
            // check.
            if(CData.phoneStatus.equals("Đã khóa")) {
                String udid = TGMThardware.GetUDID(this);
                TGMTnotify.ShowDialog(this, "Chưa được cấp quyền sử dụng",
                        "Vui lòng liên hệ admin để cấp quyền\nPhone ID: " + udid.substring(udid.length() - 6), 0);
            }
            else
                CheckLoginSession();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the saved token fetches the user's email and level and the main
     * screen is started. An empty token, or a failed or error reply, opens the login screen and
     * returns false. An exception returns false without opening any screen.
     */
    boolean CheckLoginSession() {
        if (CData.token.isEmpty()) {
            GoToLoginScreen();
            return false;
        }

        String url = CCommon.serverAddress + "api/user/get";
        String params = "token=" + CData.token;
        TGMTonline.AsyncTaskRunner onlineThread = new TGMTonline.AsyncTaskRunner();
        String response = null;
        try {
            response = onlineThread.execute(url, params, "POST").get();

            if (response != null && !response.isEmpty() && response.contains("Error") == false) {
                JSONObject res = new JSONObject(response);
                CData.email = res.getString("email");
                CData.level = res.getString("level");
                // Only the email is persisted through CSavedData; the level stays in CData for
                // this run.
                CSavedData.Save("email", CData.email);

                Intent myIntent = new Intent(SplashScreen.this, Screen04_MainActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myIntent.putExtra("fromActivity", "SplashScreen");
                startActivity(myIntent);

                return true;
            } else
                GoToLoginScreen();
            return false;

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
