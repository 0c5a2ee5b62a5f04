/*
 * Lists staff records from the server page by page and lets an admin attach an NFC card ID to one
 * of them. GetAndFillPerson posts the search text, page and sort order, waits for the JSON reply
 * and refills the adapter's shared item list; the radio buttons, paging arrows, refresh button and
 * onResume all call it. Tapping a row opens a dialog, and while the screen is in the foreground
 * NFC foreground dispatch sends any scanned tag back to this activity through onNewIntent, where
 * resolveIntent stores its card ID and shows it in the open dialog. Saving posts that card ID for
 * the chosen person and reloads the list.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.vellania.facehub.internal.CData;
import com.vellania.facehub.internal.CPersonAdapter;
import com.vellania.facehub.internal.CPersonItem;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CNFC;
import com.vellania.facehub.util.TGMTnotify;
import com.vellania.facehub.util.TGMTonline;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen07_PersonsActivity extends AppCompatActivity {
    ListView lvSession;
    RadioButton rdNewest;
    ImageView btnPrev;
    ImageView btnNext;
    ImageView btnRefresh;
    /**
     * Both labels belong to the most recently built dialog and stay null until the first dialog is
     * opened, which is why resolveIntent checks lblCardID.
     */
    TextView lblCardID;
    TextView lblInfo;
    
    /**
     * Last scanned card ID, null until a tag is scanned; the Save handler sends it in place of the
     * person's stored card.
     */
    String m_cardID;
    
    EditText txtSearch;
    
    CPersonAdapter      m_adaptPerson;
    
    /**
     * Built once in InitNFC and reused for every foreground dispatch.
     */
    PendingIntent mPendingIntent;
    /**
     * Null on a device without NFC, so each use below is guarded.
     */
    private NfcAdapter  m_NfcAdapter;
    
    int         m_selectedPosition = -1;
    int         m_currentPage = 1;
    /**
     * Used only for the running count in the title, e.g. page 2 with 7 rows gives (2-1)*50+7 = 57.
     */
    int         m_numResultPerPage = 50;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.screen07_persons);
    
        setTitle("Danh sách nhân viên");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        rdNewest = findViewById(R.id.rdNewest);
        txtSearch = findViewById(R.id.txtSearch);
        lvSession = findViewById(R.id.lvSession);
        btnPrev = findViewById(R.id.btnPrev);
        btnNext = findViewById(R.id.btnNext);
        
        lvSession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_selectedPosition = position;
                
                ShowPersonInfo(position);
            }
        });
        
        // The adapter and this activity share this list, so later clear and add calls on
        // m_adaptPerson.items are what the ListView shows.
        ArrayList items = new ArrayList();
        m_adaptPerson = new CPersonAdapter(this, items);
        m_adaptPerson.items = items;
        lvSession.setAdapter(m_adaptPerson);
    
        btnRefresh = findViewById(R.id.btnSearch);
        
        // NFC is set up here because onResume, which runs after onCreate, needs both the adapter
        // and the pending intent.
        InitNFC();
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        
        return true;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        CCommon.currentContext = this;
        
        registerReceiver(TGMTonline.connectionListener, new
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    
        GetAndFillPerson();
        
        // If NFC is switched off the settings dialog is offered, but dispatch is enabled either
        // way.
        if (m_NfcAdapter != null) {
            if (!m_NfcAdapter.isEnabled()) {
                CNFC.ShowWirelessSettingsDialog(this);
            }
            
            // Null filters and tech lists route every discovered tag to this activity while it is
            // in the foreground; Android requires this call while the activity is resumed and the
            // matching disable before it pauses.
            m_NfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Disabled before the receiver is unregistered so dispatch never outlasts the resumed
        // state.
        if (m_NfcAdapter != null) m_NfcAdapter.disableForegroundDispatch(this);
        
        unregisterReceiver(TGMTonline.connectionListener);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // setIntent makes getIntent return the tag intent instead of the one that launched the
        // screen.
        setIntent(intent);
    
        resolveIntent(intent);
    }
    
    void InitNFC() {
        m_NfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The pending intent targets this same class with SINGLE_TOP, so a scan reaches the
        // running instance through onNewIntent instead of stacking a new copy; FLAG_MUTABLE lets
        // the system add the tag extras to it.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
    }
    
    void GetAndFillPerson() {
        m_adaptPerson.items.clear();
        
        String url = CCommon.serverAddress + "api/person/getList";
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        runner.allowDuplicate = true;
        // No date range here; order_by follows the radio button as on the other list screens.
        String params = "&search_string=" + Uri.encode(txtSearch.getText().toString())
                + "&pageNum=" + m_currentPage + "&order_by="
                + (rdNewest.isChecked() ? "desc" : "asc");
        
        try {
            // get() waits on this thread for the reply body; an empty body means no match and
            // leaves the cleared list.
            String response = runner.execute(url, params, "POST").get();
    
            if (response.isEmpty()) {
                Toast.makeText(CCommon.currentContext, "Không tìm thấy nhân viên", Toast.LENGTH_LONG).show();
            }
            else {
                JSONObject root = new JSONObject(response);
                JSONArray jsonArray = root.getJSONArray("objects");
    
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int n = 0; n < jsonArray.length(); n++) {
                        m_adaptPerson.items.add(new CPersonItem(jsonArray.getJSONObject(n)));
                    }
    
                    // Running count of rows seen so far, followed by the server's totalObject.
                    setTitle("Danh sách nhân viên: " + ((m_currentPage - 1) * m_numResultPerPage
                            + m_adaptPerson.items.size())
                            + "/" + root.getString("totalObject"));
                    // The server's flags decide which arrows work; the reply's page number is not
                    // read back, so m_currentPage changes only through the arrows.
                    btnPrev.setEnabled(root.getBoolean("has_previous"));
                    btnNext.setEnabled(root.getBoolean("has_next"));
                }
                else {
                    // An empty page returns early, leaving the arrows and the adapter's sort order
                    // unchanged.
                    setTitle("Danh sách nhân viên: 0");
            
                    m_adaptPerson.notifyDataSetChanged();
            
                    return;
                }
            }
            
            m_adaptPerson.order_by = !rdNewest.isChecked() ? "asc" : "desc";
            m_adaptPerson.notifyDataSetChanged();
        }
        catch (InterruptedException e) {
            // Each failure still refreshes the adapter so the cleared list is drawn empty.
            m_adaptPerson.notifyDataSetChanged();
    
            e.printStackTrace();
        }
        catch (ExecutionException e) {
            m_adaptPerson.notifyDataSetChanged();
    
            e.printStackTrace();
        }
        catch (JSONException e) {
            m_adaptPerson.notifyDataSetChanged();
    
            e.printStackTrace();
        }
    }
    
    private void resolveIntent(Intent intent) {
        // The ID is kept even when no dialog is open, so a card scanned before a dialog opens is
        // the one the next Save sends.
        m_cardID = CNFC.GetCardID(intent);
    
        if (lblCardID != null) {
            lblCardID.setText(m_cardID);
        }
    }
    
    /**
     * Non-admins only get a notice. For admins, pos indexes the list as it was when the row was
     * tapped.
     */
    void ShowPersonInfo(int pos) {
        if (!CData.IsAdmin()) {
            TGMTnotify.ShowDialog(this, "Bạn không có quyền cập nhật", "Chỉ có admin được quyền cập nhật mã thẻ",
                    0);
        }
        else {
            
            // The person is captured when the dialog is built, so Save still targets this row even
            // after the list is reloaded.
            CPersonItem person = m_adaptPerson.items.get(pos);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Cập nhật mã thẻ");
            
            LayoutInflater inflater = getLayoutInflater();
            // Each dialog inflates fresh views and repoints the label fields at them, so later
            // scans update this dialog and not an older one.
            View popupView = inflater.inflate(R.layout.popup_07_person_info, null);
            builder.setView(popupView);
            lblInfo = popupView.findViewById(R.id.lblInfo);
            lblCardID = popupView.findViewById(R.id.lblCardID);
            
            lblInfo.setText(person.m_fullName + " (" + person.m_personID + ")");
            
            // An empty stored card leaves the label with its layout text.
            if (!person.m_cardID.isEmpty()) {
                lblCardID.setText(person.m_cardID);
            }
            
            builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = CCommon.serverAddress + "api/person/update";
                    TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
                    // If no card has been scanned yet, m_cardID is null and the person's stored
                    // card is sent back unchanged.
                    String params = "person_pk=" + person.m_pk
                            + "&cardID=" + (m_cardID == null ? person.m_cardID : m_cardID);
    
                    try {
                        // The update request runs and is awaited inside the click handler.
                        String response = runner.execute(url, params, "POST").get();
    
                        // Only a reply that CCommon.ParseResponse accepts reloads the list and
                        // shows the success text; any other reply does nothing more here.
                        if (CCommon.ParseResponse(response)) {
                            GetAndFillPerson();
                            
                            Toast.makeText(Screen07_PersonsActivity.this, CCommon.GetSuccess(response),
                                    Toast.LENGTH_SHORT).show();
                            
                            m_selectedPosition = -1;
                            
                            dialog.cancel();
                        }
                    }
                    catch (Exception e) {
                        // Any failure, including an interrupted or failed request, shows the
                        // exception message and clears the selection.
                        Toast.makeText(Screen07_PersonsActivity.this, e.getMessage(),
                                Toast.LENGTH_SHORT).show();
    
                        m_selectedPosition = -1;
                    }
                }
            });
            
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    
                    m_selectedPosition = -1;
                }
            });
            
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
    
    public void btnRefresh_onclick(View v) {
        GetAndFillPerson();
    }
    
    public void rdNewest_onclick(View v) {
        GetAndFillPerson();
    }
    
    public void rdOldest_onclick(View v) {
        GetAndFillPerson();
    }
    
    public void btnPrev_onclick(View v) {
        // The page is moved first because GetAndFillPerson reads m_currentPage when it builds the
        // request.
        m_currentPage--;
        GetAndFillPerson();
    }
    
    public void btnNext_onclick(View v) {
        m_currentPage++;
        GetAndFillPerson();
    }
}
