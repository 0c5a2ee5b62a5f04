package com.vellania.facehub.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import com.vellania.facehub.R;

public class CNFC {
    /**
     * The tag id of an NFC intent as upper-case hex, e.g. {0x04, 0xA1} gives "04A1"; "" when the
     * intent carries none.
     */
    public static String GetCardID(Intent intent) {
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id == null) return "";
        StringBuilder hex = new StringBuilder();
        for (byte b : id)
            hex.append(String.format("%02X", b));
        return hex.toString();
    }

    // Hỏi bật NFC rồi mở phần cài đặt NFC
    public static void ShowWirelessSettingsDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.nfc_disabled)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        context.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
