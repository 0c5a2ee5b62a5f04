/*
 * Home screen after login, and the router to every other screen. onResume re-reads the CData
 * button switches and the unsent count each time the screen comes to the front, so changes made on
 * other screens show on return. Menu items map to activity classes one by one, and an id with no
 * match goes to the superclass. While in front, the screen is CCommon.currentContext and listens
 * for connectivity changes.
 */
package com.vellania.facehub;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vellania.facehub.internal.CData;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.TGMTonline;

/**
 * Main screen: the check-in and patrol buttons chosen in Settings, the count of unsent requests,
 * and a menu that opens every other screen.
 */
public class Screen04_MainActivity extends AppCompatActivity {
    Button btnCheckIn, btnPatrol;
    TextView lblUnsent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen04_content);
        // The title is set once, when the activity is created, not on each resume.
        setTitle(CData.email);

        btnCheckIn = findViewById(R.id.btnCheckIn);
        btnPatrol = findViewById(R.id.btnPatrol);
        lblUnsent = findViewById(R.id.lblUnsent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume so shared helpers that read CCommon.currentContext use this screen.
        CCommon.currentContext = this;
        registerReceiver(TGMTonline.connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Settings may have changed while another screen was in front
        btnCheckIn.setVisibility(CData.showCheckinButton ? View.VISIBLE : View.GONE);
        btnPatrol.setVisibility(CData.showPatrolButton ? View.VISIBLE : View.GONE);
        // Recounted on every resume rather than once in onCreate.
        lblUnsent.setText("Dữ liệu chưa gửi: " + TGMTonline.UnsentRequest());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(TGMTonline.connectionListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.left_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // R ids are not constants here, so no switch
        int id = item.getItemId();
        // Each branch either assigns screen or returns, so screen is always set before
        // startActivity.
        Class<?> screen;
        if (id == R.id.nav2_AddCard) screen = Screen02_AddCardActivity.class;
        else if (id == R.id.nav3_changePassword) screen = Screen03_ChangePasswordActivity.class;
        else if (id == R.id.nav6_appears) screen = Screen06_AppearsActivity.class;
        else if (id == R.id.nav7_person) screen = Screen07_PersonsActivity.class;
        else if (id == R.id.nav8_routes) screen = Screen08_RoutesActivity.class;
        else if (id == R.id.nav11_patrols) screen = Screen11_PatrolsActivity.class;
        else if (id == R.id.nav_settings) screen = Screen13_SettingsActivity.class;
        else if (id == R.id.nav14_checkNetwork) screen = Screen14_CheckNetworkActivity.class;
        else if (id == R.id.nav_logout) screen = Screen16_LogoutActivity.class;
        else return super.onOptionsItemSelected(item);
        startActivity(new Intent(this, screen));
        // Returning true marks the item as handled so the framework does no more with it.
        return true;
    }

    public void btnCheckIn_onclick(View view) {
        startActivity(new Intent(this, Screen05_CheckInActivity.class));
    }

    public void btnPatrol_onclick(View view) {
        startActivity(new Intent(this, Screen09_SelectRouteActivity.class));
    }

    public void lblUnsent_onclick(View view) {
        startActivity(new Intent(this, Screen15_UnsentActivity.class));
    }
}
