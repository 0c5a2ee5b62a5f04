/*
 * Logs a user in. btnLogin_onclick posts the typed email and password to api/user/login and waits
 * for the reply. On success it stores the returned token, email and level in CData, keeps the
 * token and email in CSavedData, and opens Screen04_MainActivity as a fresh task; on failure it
 * shows the text through ShowError. While in front, the screen is CCommon.currentContext, which
 * CCommon.GetString and CSavedData read, and it listens for connectivity changes.
 */
package com.vellania.facehub;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vellania.facehub.internal.CData;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CSavedData;
import com.vellania.facehub.util.TGMTonline;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. A good login keeps the token, email and level and opens the main screen; any
 * other reply is shown in lbl_connection.
 */
public class Screen01_LoginActivity extends AppCompatActivity {
    EditText txtUserName, txtPassword;
    TextView lbl_connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen01_login);
        setTitle("Đăng nhập");

        txtUserName = findViewById(R.id.txtUserName);
        txtPassword = findViewById(R.id.txtPassword);
        lbl_connection = findViewById(R.id.lbl_connection);
        // Prefills whatever email CData holds, which may be empty.
        txtUserName.setText(CData.email);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume so that CSavedData.Save and CCommon.GetString, both used by the
        // login handler, read this screen's context.
        CCommon.currentContext = this;
        registerReceiver(TGMTonline.connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(TGMTonline.connectionListener);
    }

    public void btnLogin_onclick(View view) {
        String url = CCommon.serverAddress + "api/user/login";
        // Uri.encode escapes '&', '=' and spaces, so a password such as "a&b" stays one parameter.
        String params = "email=" + Uri.encode(txtUserName.getText().toString())
                + "&password=" + Uri.encode(txtPassword.getText().toString());
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        runner.allowDuplicate = true;
        String response = "";
        try {
            // get() waits for the task to finish, so the reply is in hand on the next line.
            response = runner.execute(url, params, "POST").get();
            if (response.isEmpty()) {
                ShowError(CCommon.GetString(R.string.error_server_not_response));
                return;
            }
            // GetError gives "" for a reply that is not a JSON object or has no "Error" key, so
            // only an {"Error": ...} reply stops here.
            String error = CCommon.GetError(response);
            if (!error.isEmpty()) {
                ShowError(error);
                return;
            }
            JSONObject res = new JSONObject(response);
            CData.token = res.getString("token");
            CData.email = res.getString("email");
            CData.level = res.getString("level");
            CSavedData.Save("token", CData.token);
            CSavedData.Save("email", CData.email);

            Intent myIntent = new Intent(this, Screen04_MainActivity.class);
            // Clearing the task means Back on the main screen does not return to this login
            // screen.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(myIntent);
        } catch (InterruptedException e) {
            // An interrupted or failed task only prints a trace; the label keeps its old text.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // A reply that is neither an error nor a full login object is shown raw; fields read
            // before the missing one are already in CData.
            ShowError(response);
        }
    }

    public void ShowMessage(String msg) {
        lbl_connection.setTextColor(0xFF2E7D32);
        lbl_connection.setText(msg);
    }

    public void ShowError(String msg) {
        lbl_connection.setTextColor(0xFFF00000);
        lbl_connection.setText(msg);
    }
}
