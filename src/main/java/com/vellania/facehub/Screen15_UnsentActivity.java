/*
 * Lists the requests still saved in the private "Request" shared preferences, retries them on
 * swipe-to-refresh and lets the user delete them all. ShowList reads every saved entry, turns each
 * key into a label and enables the Clear button only when something is saved. The refresh listener
 * calls TGMTonline.SendSavedRequest before redrawing, so the list reflects the preferences after
 * the resend attempt.
 */
package com.vellania.facehub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.TGMTonline;

import java.util.ArrayList;
import java.util.Map;

public class Screen15_UnsentActivity extends AppCompatActivity{
    Button btnClear;
    ListView lvUnsent;
    SwipeRefreshLayout swipeRefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen15_activity_unsent);
        setTitle("Dữ liệu chưa gửi");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnClear=findViewById(R.id.btnClear);
        swipeRefresh=findViewById(R.id.swiperefresh);

        swipeRefresh.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener () {
            @Override
            public void onRefresh() {
                // The resend, the redraw and the spinner reset all run inside the UI callback, one
                // after another.
                TGMTonline.SendSavedRequest();
                ShowList();
                swipeRefresh.setRefreshing(false);
            }
        });

        lvUnsent=findViewById(R.id.lvUnsent);
        // ShowList uses both lvUnsent and btnClear, so it must run only after both views are
        // found.
        ShowList();
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    /**
     * Lists pending requests stored in the "Request" preferences. The Clear button starts
     * disabled, so it stays disabled when nothing is saved. With no saved data, the list is
     * emptied.
     */
    public void     ShowList(){
        btnClear.setEnabled(false);
        SharedPreferences savedRequests = getSharedPreferences("Request", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = savedRequests.getAll();
        if(allEntries.size()==0) { //no saved data
            lvUnsent.setAdapter(null);
            return;
        }

        btnClear.setEnabled(true);
        ArrayList unsentList = new ArrayList<>();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // Labels come from substrings of the key. "create" is tested first, then "checkout",
            // and any other key is shown as it is. A key containing both words shows as Checkin.
            // Entry values are never read.
            String key= entry.getKey();
            if(key.contains("create"))
                unsentList.add("Checkin");
            else if(key.contains("checkout"))
                unsentList.add("Checkout");
            else
                unsentList.add(entry.getKey());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, unsentList);
        // Assign adapter to ListView
        lvUnsent.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void btnClear_onclick(View view) {
        // Reads through CCommon.currentContext rather than this, using the same file name and mode
        // as ShowList.
        SharedPreferences savedRequests = CCommon.currentContext.getSharedPreferences("Request", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = savedRequests.getAll();
        if(allEntries.size()==0) //no saved data
            return;
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String key= entry.getKey();
            // Each key is removed with its own editor and a synchronous commit. The screen then
            // closes instead of redrawing.
            savedRequests.edit().remove(key).commit();
        }
        finish();
    }
}
