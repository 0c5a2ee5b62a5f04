/*
 * Shows a two-row checklist of network checks: internet reachability first, then the configured
 * server. The checks run when the screen resumes and on each swipe-to-refresh. CheckConnection
 * resets both rows, runs the TGMTonline checks in order and writes the results into the list the
 * adapter displays. It then redraws the list and stops the refresh spinner. The connectivity
 * receiver is registered in onResume and removed in onPause, so it is active only while the screen
 * is visible.
 */
package com.vellania.facehub;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellania.facehub.internal.CCheckpoint;
import com.vellania.facehub.internal.CCheckpointAdapter;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.TGMTonline;
import com.vellania.facehub.util.TGMTsound;

import java.util.ArrayList;

public class Screen14_CheckNetworkActivity extends AppCompatActivity {

    SwipeRefreshLayout swiperefresh;
    ListView lstNetwork;
    TextView lblAddress;
    /**
     * Row 0 is the internet check and row 1 the server check. CheckConnection reads them by these
     * indexes, so the add order in onCreate must stay as it is.
     */
    final ArrayList<CCheckpoint> m_listContent = new ArrayList<>();
    CCheckpointAdapter m_adaptCheckList;

    /**
     * Each string serves as both the id and the label of its checkpoint.
     */
    final String CHECK_INTERNET ="Check internet";
    final String CHECK_SERVER ="Check server";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen14_check_network);

        lblAddress=findViewById(R.id.lblAddress);
        lstNetwork=findViewById(R.id.lstNetwork);

        setTitle("Kiểm tra internet");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swiperefresh=findViewById(R.id.swiperefresh);
        swiperefresh.setOnRefreshListener (new RefreshListener());

        lblAddress.setText(CCommon.serverAddress);
        //Check list
        m_listContent.add(new CCheckpoint(CHECK_INTERNET,CHECK_INTERNET, CCheckpoint.UNCHECKED));
        m_listContent.add(new CCheckpoint(CHECK_SERVER,CHECK_SERVER, CCheckpoint.UNCHECKED));

        m_adaptCheckList=new CCheckpointAdapter(this,m_listContent);
        lstNetwork.setAdapter(m_adaptCheckList);
        lstNetwork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Animation anim = new AlphaAnimation(0.3F, 1F);
                anim.setDuration(500);//You can manage the blinking time with this parameter
                view.startAnimation(anim);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();

            CCommon.currentContext=this;
        //Listen for connectivity changes while the screen is visible
        registerReceiver(TGMTonline.connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The Handler is bound to the main looper, so the check runs on the UI thread 100 ms
        // later, after onResume has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CheckConnection();
            }
        },100);

    }
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(TGMTonline.connectionListener);
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            CheckConnection();
        }
    }

    /**
     * Runs synchronously on the caller's thread, which is the UI thread for both callers. The
     * server is checked only when the internet check passed. Example: with no internet, row 0
     * becomes FAILED and row 1 stays UNCHECKED.
     */
    void CheckConnection(){
        m_listContent.get(0).setStatus(CCheckpoint.UNCHECKED);
        m_listContent.get(1).setStatus(CCheckpoint.UNCHECKED);
        //Check internet
        boolean connectionOK = TGMTonline.IsInternetAvailable();
        if (connectionOK){
            m_listContent.get(0).setStatus(CCheckpoint.SUCCESS);
        }
        else {
            m_listContent.get(0).setStatus(CCheckpoint.FAILED);
        }
        //Check server
        if(connectionOK)
        {
            connectionOK = TGMTonline.IsServerWorking(CCommon.serverAddress);
            if(connectionOK){
                m_listContent.get(1).setStatus(CCheckpoint.SUCCESS);
                // The tone plays only when both checks succeed.
                TGMTsound.PlaySound(ToneGenerator.TONE_CDMA_KEYPAD_VOLUME_KEY_LITE);
            }
            else {
                m_listContent.get(1).setStatus(CCheckpoint.FAILED);
            }
        }
        // Notifying once, after both statuses are set, makes the list redraw a single time with
        // the final results.
        m_adaptCheckList.notifyDataSetChanged();
        // This also runs after the resume-triggered check, where no spinner was started.
        swiperefresh.setRefreshing(false);
    }

    /**
     * Opens the server address as an ACTION_VIEW URI, so the stored address must parse as a URI
     * the device can open.
     */
    public void lblAddress_onclick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CCommon.serverAddress));
        startActivity(browserIntent);
    }
}
