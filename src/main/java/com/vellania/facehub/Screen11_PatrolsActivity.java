/*
 * Lists patrol results from the server for a date range, sorted by receivedTime either ascending
 * or descending. GetAndFillPatrols is the single loader: it runs on each resume and after every
 * radio click, refresh click and date pick, and it rebuilds the adapter's items and the title
 * count. The two date fields hold d/M/yyyy text, which the loader turns into yyyy-MM-dd for the
 * request. Both fields start at today's date.
 */
package com.vellania.facehub;

import android.app.DatePickerDialog;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.vellania.facehub.internal.CPatrolAdapter;
import com.vellania.facehub.internal.CPatrolItem;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.TGMTdate;
import com.vellania.facehub.util.TGMTonline;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen11_PatrolsActivity  extends AppCompatActivity {
    CPatrolAdapter m_adaptPatrol;
    RadioButton rdNewest;
    ListView lvSession;
    TextView lblError;
    int m_selectedPosition = -1;
    Bitmap m_bitmap;
    ImageView btnRefresh;
    TextView txtFromDate, txtToDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen11_patrols);
        setTitle("Kết quả tuần tra");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        rdNewest = findViewById(R.id.rdNewest);

        lvSession = findViewById(R.id.lvSession);
        lvSession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            // remember the selected item
            public void onItemClick(AdapterView<?> a, View v, int i, long l) {
                m_selectedPosition = i;
            }
        });

        ArrayList<CPatrolItem> items = new ArrayList<CPatrolItem>();
        m_adaptPatrol = new CPatrolAdapter(this,items);
        // The same list is passed to the constructor and set on the field, so clearing and adding
        // through m_adaptPatrol.items changes what the list view shows after a notify.
        m_adaptPatrol.items = items;
        lvSession.setAdapter(m_adaptPatrol);

        btnRefresh = findViewById(R.id.btnSearch);
        // The month from TGMTdate is shown plus one, so month index 0 appears as 1. This matches
        // the zero-based month the date pickers use.
        txtFromDate.setText(TGMTdate.GetDay() + "/" + (TGMTdate.GetMonth()+1) + "/" + TGMTdate.GetYear());
        txtToDate.setText(TGMTdate.GetDay() + "/" + (TGMTdate.GetMonth()+1) + "/" + TGMTdate.GetYear());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CCommon.currentContext = this;
        registerReceiver(TGMTonline.connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        GetAndFillPatrols();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(TGMTonline.connectionListener);
    }

    // load the patrols of the selected date range
    void GetAndFillPatrols(){
        // reset previous result
        m_adaptPatrol.items.clear();

        String strOrderBy = "receivedTime";
        // A leading "-" selects newest first. Otherwise the oldest come first.
        if(rdNewest.isChecked()) strOrderBy = "-receivedTime";
        String url = CCommon.serverAddress + "api/patrol/gets";

        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        runner.allowDuplicate = true; // cho phep du lieu giong nhau
        // Each field's d/M/yyyy text is converted with FormatDateString into yyyy-MM-dd before it
        // is sent.
        String data = "order_by=" + strOrderBy
                + "&" + "fromDate=" + TGMTdate.FormatDateString(txtFromDate.getText().toString(), "yyyy-MM-dd")
                + "&" + "toDate=" + TGMTdate.FormatDateString(txtToDate.getText().toString(), "yyyy-MM-dd");

        String strResponse = "";
        try {
            // get() makes the UI thread wait, so the list is rebuilt before this method returns.
            strResponse = runner.execute(url
                    , data
                    , "POST"
            ).get();

            if(strResponse.isEmpty()){
                // After the toast the code falls through to the common tail, which notifies the
                // adapter and sets the title count to 0.
                Toast.makeText(CCommon.currentContext, "Không tìm thấy lượt tuần tra", Toast.LENGTH_LONG).show();
            } else {
                // The response must be an object holding an "objects" array. A missing key or
                // malformed text throws JSONException.
                JSONArray objects = new JSONObject(strResponse).getJSONArray("objects");
                if (objects != null && objects.length() != 0) {

                    for (int i = 0; i < objects.length(); i++) {
                        m_adaptPatrol.items.add(new CPatrolItem(objects.getJSONObject(i)));
                    }
                } else {
                    // An empty array sets the title to 0 and returns early, so the adapter's
                    // order_by is left as it was.
                    this.setTitle("Kết quả tuần tra: 0");
                    m_adaptPatrol.notifyDataSetChanged();
                    return;
                }
            }

            // Handed to the adapter so it knows the order that was requested.
            m_adaptPatrol.order_by = rdNewest.isChecked() ? "-receivedTime" : "receivedTime";
            m_adaptPatrol.notifyDataSetChanged();
            this.setTitle("Kết quả tuần tra: " + m_adaptPatrol.items.size());
        } catch (InterruptedException e) {
            // Each catch notifies the adapter so the already cleared list is shown. The title
            // keeps the previous count.
            m_adaptPatrol.notifyDataSetChanged();
            e.printStackTrace();
        } catch (ExecutionException e) {
            m_adaptPatrol.notifyDataSetChanged();
            e.printStackTrace();
        } catch (JSONException e) {
            m_adaptPatrol.notifyDataSetChanged();
            e.printStackTrace();
        }
    }

    public void rdNewest_onclick(View v){
        GetAndFillPatrols();
    }
    public void rdOldest_onclick(View v){
        GetAndFillPatrols();
    }
    public void btnRefresh_onclick(View v){
        GetAndFillPatrols();
    }
    public void txtFromDate_onclick(View v){
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker from_Datepicker,
                                          int onYear, int onMonthOfYear, int onDayOfMonth) {
                        // The picker's month is zero-based, hence the +1, and the list reloads
                        // immediately with the new range.
                        txtFromDate.setText(onDayOfMonth + "/" + (onMonthOfYear+1) + "/" + onYear);
                        GetAndFillPatrols();
                    }
                },TGMTdate.GetYear(), TGMTdate.GetMonth(), TGMTdate.GetDay());
        datePickerDialog.show();
    }
    public void txtToDate_onclick(View v){
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker to_Datepicker,
                                          int onYear, int onMonthOfYear, int onDayOfMonth) {
                        txtToDate.setText(onDayOfMonth + "/" + (onMonthOfYear+1) + "/" + onYear);
                        GetAndFillPatrols();
                    }
                },TGMTdate.GetYear(), TGMTdate.GetMonth(), TGMTdate.GetDay());
        datePickerDialog.show();
    }
}
