/*
 * Settings screen that shows the server address and the check-in and patrol button switches,
 * loaded from CCommon and CData. On save, SaveValue writes the switch states to CData and persists
 * them through CSavedData, after checking that at least one is on. The connectivity receiver is
 * registered in onResume and unregistered in onPause.
 */
package com.vellania.facehub;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vellania.facehub.internal.CData;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CSavedData;
import com.vellania.facehub.util.TGMTnotify;
import com.vellania.facehub.util.TGMTonline;

public class Screen13_SettingsActivity extends AppCompatActivity {
    EditText txtServerAddress;
    RadioGroup groupEasyKey;
    Switch switch_showCheckin, switch_showPatrol;

    TextView lblNFC, lblEasyKey;
    private NfcAdapter m_NfcAdapter;
    PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen13_settings);
        setTitle("Settings");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtServerAddress = findViewById(R.id.txtServerAddress);
        switch_showCheckin = findViewById(R.id.switch_showCheckin);
        switch_showPatrol = findViewById(R.id.switch_showPatrol);

        // load current value of Settings
        switch_showCheckin.setChecked(CData.showCheckinButton);
        switch_showPatrol.setChecked(CData.showPatrolButton);

        txtServerAddress.setText(CCommon.serverAddress);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        CCommon.currentContext = this;

        registerReceiver(TGMTonline.connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(TGMTonline.connectionListener);
    }

    public void btnSave_onclick(View v){
        SaveValue();
    }

    void SaveValue(){
        // allow inform user the save result (success or fail)

        // Counts how many buttons will be visible. At least one is required, or nothing is saved.
        int cbShowCount = (switch_showCheckin.isChecked())?1:0;
        if(switch_showPatrol.isChecked()) cbShowCount++;
        // Both switches off gives 0, so an error dialog appears and nothing is written. One or
        // both on gives 1 or 2, and saving goes ahead.
        if(cbShowCount == 0) {
            TGMTnotify.ShowDialog(this, "Có lỗi", "Phải hiện ít nhất 1 nút", 0);
            return;
        }

        // save local
        CData.showCheckinButton = switch_showCheckin.isChecked();
        // The check-in switch is stored as the text "true" or "false" under the key
        // "takePictureCheckout", so any code that reads it back must use that key.
        CSavedData.Save("takePictureCheckout", CData.showCheckinButton?"true":"false");

        CData.showPatrolButton = switch_showPatrol.isChecked();
        // Stored as the text "true" or "false" under "showPatrolButton".
        CSavedData.Save("showPatrolButton", CData.showPatrolButton?"true":"false");

        TGMTnotify.ShowDialog(this, "", "Save thành công", 1000);
    }

    /**
     * Gets the default NFC adapter, which is null on devices without NFC, and a pending intent
     * that brings tag intents back to this same activity instance through
     * FLAG_ACTIVITY_SINGLE_TOP.
     */
    void InitNFC(){
        m_NfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Create a new PendingIntent that's triggered when NFC tag found
        mPendingIntent  = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
    }
}
