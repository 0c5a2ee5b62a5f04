/*
 * Changes the signed-in user's password on the server. btnChange_onclick checks that all three
 * fields are filled and that the two new entries match, then posts the email from CData with the
 * old and new passwords, each Uri-encoded, to the change-password endpoint, and closes the screen
 * on a successful response. The connectivity receiver is registered in onResume and unregistered
 * in onPause, and onResume also points CCommon.currentContext at this screen.
 */
package com.vellania.facehub;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.vellania.facehub.internal.CData;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.TGMTonline;

import java.util.concurrent.ExecutionException;

public class Screen03_ChangePasswordActivity extends AppCompatActivity {
    EditText txtPassword,txtNewPassword, txtNewPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen03_change_password);
        setTitle("Đổi password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtPassword = findViewById(R.id.txtPassword);
        txtNewPassword = findViewById(R.id.txtNewPassword);
        txtNewPassword2 = findViewById(R.id.txtNewPassword2);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        CCommon.currentContext = this;
        registerReceiver(TGMTonline.connectionListener,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver is never left registered while
        // paused.
        unregisterReceiver(TGMTonline.connectionListener);
    }
    public void btnChange_onclick(View view)
    {
        //edit text bỏ trống.
        if(txtPassword.getText().toString().isEmpty() == true || txtNewPassword.getText().toString().isEmpty() == true ||
                txtNewPassword2.getText().toString().isEmpty() == true)
        {
            Toast.makeText(this, "Chưa nhập đủ các ô password",Toast.LENGTH_LONG).show();
            return;
        }
        // The comparison is exact and case-sensitive; a mismatch stops before any request is sent.
        if(txtNewPassword.getText().toString().equals(txtNewPassword2.getText().toString()) == false)
        {
            Toast.makeText(this, "2 ô password mới không giống nhau",Toast.LENGTH_LONG).show();
            return;
        }

        String link = CCommon.serverAddress + "api/user/changepassword";
        // Each value is Uri-encoded so characters such as & or = in a password cannot split the
        // parameter string.
        String parameter = "email=" + Uri.encode(CData.email);
        parameter += "&password=" + Uri.encode(txtPassword.getText().toString());
        parameter += "&newPassword=" + Uri.encode(txtNewPassword.getText().toString());

        // Gửi HTTP request đến server để đổi password.
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        try
        {
            // get() waits for the request to finish; on a failed response the screen stays open
            // with the fields intact.
            String data = runner.execute(link,parameter, "POST").get();
            if(CCommon.ParseResponse(data) == true)//change thành công
            {
                // The success text is taken from the server response via GetSuccess before the
                // screen closes.
                Toast.makeText(this, CCommon.GetSuccess(data),Toast.LENGTH_LONG).show();
                finish();
            }
        }
        catch (InterruptedException e)
        { Toast.makeText(this, e.getMessage(),Toast.LENGTH_SHORT).show(); e.printStackTrace(); }
        catch (ExecutionException e)
        { e.printStackTrace(); }
    }
}
