/*
 * Runs one patrol of a route. onCreate parses the route JSON from the intent. InitListView builds
 * one CCheckpoint per name and ID pair and marks those already recorded in CSavedData under the
 * route key. Each NFC tag reaches onNewIntent through foreground dispatch and marks the first
 * unscanned checkpoint with that ID. m_countChecked, the two scanned lists and m_savedCheckpoints
 * change together. The finish button turns on once the count reaches the number of checkpoints.
 * btnFinish_onclick posts the names, times and duration, and closes the screen on a successful
 * response. Leaving earlier asks for confirmation once anything has been scanned.
 */
package com.vellania.facehub;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.vellania.facehub.internal.CCheckpoint;
import com.vellania.facehub.internal.CCheckpointAdapter;
import com.vellania.facehub.internal.CData;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CNFC;
import com.vellania.facehub.util.CSavedData;
import com.vellania.facehub.util.TGMTdate;
import com.vellania.facehub.util.TGMTnotify;
import com.vellania.facehub.util.TGMTonline;
import com.vellania.facehub.util.TGMTutil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

// patrol a route by scanning its NFC checkpoints, then post the result to the server
public class Screen10_GoPatrolActivity extends AppCompatActivity{
    Button btnFinish;
    CCheckpointAdapter adaptCheckpoint;
    /**
     * Shared with adaptCheckpoint. When it is empty, no route was loaded and resolveIntent ignores
     * every tag.
     */
    final ArrayList<CCheckpoint> m_listContent = new ArrayList<CCheckpoint>();
    /**
     * Parallel lists in scan order: index k of the names and index k of the times describe the
     * same scan. Both are joined with commas when the patrol is finished.
     */
    ArrayList<String> m_listNFCnameScanned = new ArrayList<String>();
    ArrayList<String> m_listTimeScanned = new ArrayList<String>();
    Date m_startTime;
    /**
     * Split from the route's "NFClist" at the same indexes as the names split from "NFCnames".
     */
    String[] m_NFC_ID_List;
    /**
     * Number of checkpoints with status 1. It is compared with m_listContent.size() to decide
     * whether finishing is allowed.
     */
    int m_countChecked = 0;
    JSONObject m_routeObj;  // the selected route on previous activity screen
    String m_routeName;
    /**
     * Used as the CSavedData key for this route's saved scans and sent as route_pk.
     */
    String m_route_pk = "";
    /**
     * Entries of the form ";id,time". It starts from the saved value and grows by one entry on
     * each new scan, so scanning tag A on an empty string gives ";A,<time>".
     */
    String m_savedCheckpoints = "";

    private NfcAdapter m_NfcAdapter;
    private PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen10_go_patrol);
        setTitle("Đi tuần tra");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnFinish = findViewById(R.id.btnFinish);

        m_NfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Without NFC, a dialog whose Close button finishes the screen is shown. onCreate still
        // continues, and later NFC calls check the adapter for null.
        if(m_NfcAdapter == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Thiết bị không hỗ trợ NFC");
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().show();
        }

        // get selected route data from previous Activity
        Bundle b = getIntent().getExtras();
        // No extras, as from the select-route button, leaves m_routeObj null and the checkpoint
        // list empty.
        if(b != null) {
            try {
                m_routeObj = new JSONObject(b.getString("route"));
                m_route_pk = CCommon.GetPk(m_routeObj);
                setTitle("Đi tuần tra " + m_routeObj.getString("name"));
                InitListView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Create a new PendingIntent that's triggered when NFC tag found
        mPendingIntent  = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

        // Taken when the screen is created, so the duration counts time before the first scan. It
        // is the same whether or not checkpoints were restored.
        m_startTime = Calendar.getInstance().getTime(); // start calculate duration
    }

    @Override
    public boolean onSupportNavigateUp() {
        ShowAlert();
        return true;
    }

    @Override
    public void onBackPressed(){
        ShowAlert();
    }

    @Override
    protected void onNewIntent(Intent i) {
        // Replaces the stored intent so that a later getIntent returns this tag intent.
        setIntent(i);
        resolveIntent(i);
    }

    private void resolveIntent(Intent intent) {
        if(m_listContent.size() == 0) return;

        String checkpointCode = CNFC.GetCardID(intent);
        if(checkpointCode.isEmpty()){
            TGMTnotify.ShowDialog(Screen10_GoPatrolActivity.this, "Không đọc được mã thẻ", "", 0);
            return;
        }

        for(int i=0; i<m_listContent.size(); i++) {
            CCheckpoint cp = m_listContent.get(i);
            // Only unscanned checkpoints match, so scanning a tag again changes nothing. If one ID
            // appears twice in a route, each scan marks the next unscanned one.
            if(cp.getStatus() == 0  && checkpointCode.equals(cp.getCheckPointID())){
                cp.setStatus(1);
                m_listNFCnameScanned.add(cp.getCheckPointName());
                String scannedTime = TGMTdate.ConvertDateToString(Calendar.getInstance().getTime());
                m_listTimeScanned.add(scannedTime);
                // The test runs on the whole saved string, so an ID already present is not
                // appended a second time.
                if(!m_savedCheckpoints.contains(checkpointCode))
                    m_savedCheckpoints += ";" + checkpointCode + "," + scannedTime;
                m_countChecked++;
                break;
            }
        }
        adaptCheckpoint.notifyDataSetChanged();

        // The count must equal the list size. For example, 3 of 4 scanned keeps the button
        // disabled.
        if(m_countChecked == m_listContent.size()){
            btnFinish.setEnabled(true);
        } else {
            btnFinish.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CCommon.currentContext = this;

        if(m_NfcAdapter != null) {
            // With NFC switched off, the settings dialog is offered, but dispatch is still
            // enabled.
            if (!m_NfcAdapter.isEnabled())
                CNFC.ShowWirelessSettingsDialog(this);

            // Null filters and tech lists route every discovered tag to this activity while it is
            // in front.
            m_NfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }

        registerReceiver(TGMTonline.connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch must be released in onPause, before the activity leaves the
        // foreground.
        if (m_NfcAdapter != null) m_NfcAdapter.disableForegroundDispatch(this);
        unregisterReceiver(TGMTonline.connectionListener);
    }

    void ShowAlert(){
        // ask for confirmation only if some checkpoint was already scanned
        if(m_countChecked == 0) {
            finish();
            return;
        }

        // Yes finishes the screen and drops the scans held in memory. No only closes the dialog.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_warning)
                .setTitle("Cảnh báo!")
                .setMessage("Dữ liệu sẽ bị mất khi thoát ra!")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
    public void btnFinish_onclick(View v){
        Date finishTime = Calendar.getInstance().getTime();
        // Integer division rounds down, then 1 is added. For example, 30 s gives 0 + 1 = 1 and 90
        // s gives 1 + 1 = 2 minutes.
        long duration_mins = (finishTime.getTime() - m_startTime.getTime()) / 60000 + 1; // 1 is to avoid 0 if duration <1 min
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        runner.allowSendLater = true;

        String url = CCommon.serverAddress + "api/patrol/finish";
        // Dates are sent as "dd/MM/yyyy HH:mm:ss". The route name and the comma-joined checkpoint
        // names go through Uri.encode, so spaces and commas in them are percent-encoded.
        String data = "&route_pk=" + m_route_pk
                + "&route_name=" + Uri.encode(m_routeName)
                + "&startTime=" + TGMTdate.ConvertDateToString(m_startTime, "dd/MM/yyyy HH:mm:ss")
                + "&finishTime=" + TGMTdate.ConvertDateToString(finishTime, "dd/MM/yyyy HH:mm:ss")
                + "&NFCnames=" + Uri.encode(TGMTutil.JoinString(m_listNFCnameScanned, ","))
                + "&timeList=" + TGMTutil.JoinString(m_listTimeScanned, ",")
                + "&email=" + CData.email
                + "&duration=" + duration_mins;

        String strResponse = "";
        try {
            // get() makes the UI thread wait for the result before the response is parsed.
            strResponse = runner.execute(url
                    , data
                    , "POST"
            ).get();

            // The screen closes only when ParseResponse returns true. Otherwise it stays open with
            // its scans, and the button can be pressed again.
            if(CCommon.ParseResponse(strResponse)){
                finish();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    void InitListView(){
        m_listContent.clear();
        m_countChecked = 0;

        try {
            m_routeName = m_routeObj.getString("name");
            // Names and IDs are comma-split, and the loop runs over the names while indexing the
            // ID array with the same i. The ID list therefore needs at least as many entries as
            // the name list.
            String[] spName = m_routeObj.getString("NFCnames").split(",");
            m_NFC_ID_List = m_routeObj.getString("NFClist").split(",");

            // find status of checkpoints if this route was being patrolled
            m_savedCheckpoints = CSavedData.Load(m_route_pk, "");

            for(int i=0; i<spName.length; i++){
                int checked = 0;
                // A checkpoint counts as already scanned when its ID occurs anywhere in the saved
                // string. Its name and saved time are appended as if it had just been scanned.
                if(m_savedCheckpoints.contains(m_NFC_ID_List[i])){
                    checked = 1;
                    m_listNFCnameScanned.add(spName[i]);
                    m_listTimeScanned.add(GetSavedTimeOfCheckpoint(m_NFC_ID_List[i]));
                    m_countChecked++;
                }
                m_listContent.add(new CCheckpoint(spName[i], m_NFC_ID_List[i], checked));
            }

            // If every checkpoint was restored as scanned, finishing is allowed right away. For
            // example, a 2-checkpoint route with both IDs saved enables the button.
            if(m_countChecked == spName.length) btnFinish.setEnabled(true);

            // Create the adapter to convert the array to views
            adaptCheckpoint = new CCheckpointAdapter(this, m_listContent);
            // Attach the adapter to a ListView
            ListView listView = findViewById(R.id.listCheckPoint);
            listView.setAdapter(adaptCheckpoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // saved checkpoints are stored as ";id,time;id,time..."
    String GetSavedTimeOfCheckpoint(String nfcID){
        String[] nfc_objects = m_savedCheckpoints.split(";");
        for(int i=0; i<nfc_objects.length; i++){
            String oneNFC = nfc_objects[i];
            if(oneNFC.contains(nfcID)){
                String[] nfcNtime = oneNFC.split(",");
                if(nfcNtime.length != 2) return "";

                return nfcNtime[1];
            }
        }
        return "";
    }
}
