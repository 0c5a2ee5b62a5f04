/*
 * Shows a paged, date-filtered list of records from the server's appear list. Each query reads the
 * sort radio button, the search text, the current page and the two displayed dates, posts them,
 * waits for the JSON reply and refills the adapter's item list in place. The sort buttons, paging
 * arrows, search button and both date pickers all call GetAndFillAppears, and onResume calls it
 * too, so the list reloads each time the screen comes back to the foreground. m_currentPage is
 * shared state: the paging handlers change it before a query, and a reply with rows replaces it
 * with the server's page number.
 */
package com.vellania.facehub;

import android.app.DatePickerDialog;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.vellania.facehub.internal.CAppearAdapter;
import com.vellania.facehub.internal.CAppearItem;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.TGMTdate;
import com.vellania.facehub.util.TGMTonline;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen06_AppearsActivity extends AppCompatActivity {
    TextView    txtFromDate;
    TextView    txtToDate;
    RadioButton rdNewest;
    EditText    txtSearch;
    ListView    lvSession;
    ImageView   btnPrev;
    ImageView   btnNext;
    ImageView   btnRefresh;
    
    int         m_selectedPosition = -1;
    /**
     * One-based page number sent as pageNum; the arrows step it and a reply with rows overwrites
     * it with the server's currentPage.
     */
    int         m_currentPage = 1;
    /**
     * Used only for the running count in the title and never sent, so that count is right only if
     * the server returns this many rows per full page.
     */
    int         m_numResultPerPage = 50;
    
    CAppearAdapter  m_adaptAppear;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen06_appears);
        
        setTitle("Danh sách lượt vào");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        rdNewest = findViewById(R.id.rdNewest);
        txtSearch = findViewById(R.id.txtSearch);
        lvSession = findViewById(R.id.lvSession);
        btnPrev = findViewById(R.id.btnPrev);
        btnNext = findViewById(R.id.btnNext);

        lvSession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_selectedPosition = position;
            }
        });
        
        // The adapter and this activity share one ArrayList, so clearing or adding through
        // m_adaptAppear.items changes what the list shows once notifyDataSetChanged is called.
        ArrayList items = new ArrayList();
        m_adaptAppear = new CAppearAdapter(this, items);
        m_adaptAppear.items = items;
        lvSession.setAdapter(m_adaptAppear);
        
        btnRefresh = findViewById(R.id.btnSearch);
        
        // Both dates start at today in d/M/yyyy form; the month from TGMTdate is zero-based, as
        // the date pickers below also take it, so one is added for display.
        txtFromDate.setText(TGMTdate.GetDay() + "/" + (TGMTdate.GetMonth() + 1) + "/"
                + TGMTdate.GetYear());
        
        txtToDate.setText(TGMTdate.GetDay() + "/" + (TGMTdate.GetMonth() + 1) + "/"
                + TGMTdate.GetYear());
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
        
        // Registered here and unregistered in onPause, so each resume is matched by one
        // unregister; unregistering a receiver that is not registered throws.
        registerReceiver(TGMTonline.connectionListener, new
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
        GetAndFillAppears();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        unregisterReceiver(TGMTonline.connectionListener);
    }
    
    void GetAndFillAppears() {
        // Clearing first means no path, including the error paths, leaves rows from the previous
        // query on screen.
        m_adaptAppear.items.clear();
        
        String order_by = rdNewest.isChecked() ? "desc" : "asc";
        String url = CCommon.serverAddress + "api/appear/getList";
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        runner.allowDuplicate = true;
        // The dates are read back from the on-screen text and reformatted to yyyy-MM-dd, so those
        // text views are the only place the chosen range is kept.
        String params = "order_by=" + order_by
                + "&search_string=" + Uri.encode(txtSearch.getText().toString())
                + "&pageNum=" + m_currentPage
                + "&fromDate=" + TGMTdate.FormatDateString(txtFromDate.getText().toString(),
                "yyyy-MM-dd")
                + "&toDate=" + TGMTdate.FormatDateString(txtToDate.getText().toString(),
                "yyyy-MM-dd");
        
        try {
            // get() waits on this thread for the request to finish and returns the reply body; an
            // empty body is treated as no results and the list stays cleared.
            String response = runner.execute(url, params, "POST").get();
    
            if (response.isEmpty()) {
                Toast.makeText(CCommon.currentContext, "Không tìm thấy lượt ra vào", Toast.LENGTH_LONG).show();
            }
            else {
                JSONObject root = new JSONObject(response);
                JSONArray jsonArray = root.getJSONArray("objects");
                
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int n = 0; n < jsonArray.length(); n++) {
                        m_adaptAppear.items.add(new CAppearItem(jsonArray.getJSONObject(n)));
                    }
                    
                    // Running count: on page 3 with 20 rows this shows (3-1)*50+20 = 120, followed
                    // by the server's totalObject.
                    setTitle("Danh sách lượt vào: " + ((m_currentPage - 1) * m_numResultPerPage
                            + m_adaptAppear.items.size())
                            + "/" + root.getString("totalObject"));
                    // Setting the arrows from the server's flags is what keeps m_currentPage from
                    // stepping before the first page or past the last.
                    btnPrev.setEnabled(root.getBoolean("has_previous"));
                    btnNext.setEnabled(root.getBoolean("has_next"));
                    m_currentPage = root.getInt("currentPage");
                }
                else {
                    // An empty page returns early, leaving the arrows and the adapter's sort order
                    // as they were.
                    setTitle("Danh sách lượt vào: 0");
                    
                    m_adaptAppear.notifyDataSetChanged();
                    
                    return;
                }
            }
            
            
            // The adapter is told the sort direction only after a fill with rows or an empty
            // reply, not after an error.
            m_adaptAppear.order_by = !rdNewest.isChecked() ? "asc" : "desc";
            m_adaptAppear.notifyDataSetChanged();
        }
        catch (InterruptedException e) {
            // Each failure still refreshes the adapter so the already cleared list is drawn empty.
            m_adaptAppear.notifyDataSetChanged();
    
            e.printStackTrace();
        }
        catch (ExecutionException e) {
            m_adaptAppear.notifyDataSetChanged();
    
            e.printStackTrace();
        }
        catch (JSONException e) {
            m_adaptAppear.notifyDataSetChanged();
    
            e.printStackTrace();
        }
    }
    
    public void rdNewest_onclick(View v) {
        GetAndFillAppears();
    }
    
    public void rdOldest_onclick(View v) {
        GetAndFillAppears();
    }
    
    public void btnPrev_onclick(View v) {
        // The page is moved first because GetAndFillAppears reads m_currentPage when it builds the
        // request.
        m_currentPage--;
        GetAndFillAppears();
    }
    
    public void btnNext_onclick(View v) {
        m_currentPage++;
        GetAndFillAppears();
    }
    
    public void btnSearch_onclick(View v) {
        GetAndFillAppears();
    }
    
    public void txtFromDate_onclick(View view) {
        // The picker opens on today's date, not the date shown; choosing one replaces the text and
        // reloads at the current page number.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new
                DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int
                    day) {
                txtFromDate.setText(day + "/" + (month + 1) + "/" + year);
                
                GetAndFillAppears();
            }
        }, TGMTdate.GetYear(), TGMTdate.GetMonth(), TGMTdate.GetDay());
        datePickerDialog.show();
    }
    
    public void txtToDate_onclick(View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new
                DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int
                    day) {
                // Same as the from-date picker: the chosen day becomes the new end of the range
                // and the list is fetched again.
                txtToDate.setText(day + "/" + (month + 1) + "/" + year);
                
                GetAndFillAppears();
            }
        }, TGMTdate.GetYear(), TGMTdate.GetMonth(), TGMTdate.GetDay());
        datePickerDialog.show();
    }
}
