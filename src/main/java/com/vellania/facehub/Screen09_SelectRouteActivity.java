/*
 * Shows the patrol routes fetched from the server in a list, and opens the patrol screen for the
 * route the user taps. onCreate posts the list setup to the decor view, so the adapter and the
 * first fetch run after layout. GetAndFillRoutes refills two lists, m_routes and m_routeNames,
 * whose indexes line up, so a tapped position maps straight to its route object. Coming back from
 * the patrol screen triggers another fetch. The connectivity receiver is registered in onResume
 * and unregistered in onPause, so each resume has a matching pause.
 */
package com.vellania.facehub;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.TGMTnotify;
import com.vellania.facehub.util.TGMTonline;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen09_SelectRouteActivity extends AppCompatActivity {
    ListView lstRoute;
    /**
     * m_routes holds the full route objects and m_routeNames the displayed names, at the same
     * indexes, because both are filled in one loop.
     */
    JSONArray m_routes = new JSONArray();
    ArrayList m_routeNames = new ArrayList();
    /**
     * Created only inside the posted runnable, and GetAndFillRoutes dereferences it, so that
     * method must not run before the runnable has.
     */
    ArrayAdapter<String> m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen09_select_route);
        setTitle("Chọn tuyến đi tuần tra");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));

        lstRoute = findViewById(R.id.lstRoute);
        // set up the list once the window's view has been laid out
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // The adapter wraps m_routeNames itself, so later clear and add calls on that list
                // appear after notifyDataSetChanged without building a new adapter.
                m_adapter = new ArrayAdapter<String>(Screen09_SelectRouteActivity.this, R.layout.custom_listview,
                        android.R.id.text1, m_routeNames);
                lstRoute.setAdapter(m_adapter);

                lstRoute.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int i, long l) {
                        Intent intent = new Intent(Screen09_SelectRouteActivity.this, Screen10_GoPatrolActivity.class);
                        try {
                            // Position i is valid in m_routes because it matches the name list.
                            // The route is passed as JSON text, which the patrol screen parses
                            // back with new JSONObject.
                            intent.putExtra("route", m_routes.getJSONObject(i).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Request code 0; onActivityResult reloads the routes whatever result
                        // comes back.
                        startActivityForResult(intent, 0);
                    }
                });

                GetAndFillRoutes();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refetches whatever requestCode and resultCode are, so the list reflects the server after
        // a patrol.
        GetAndFillRoutes();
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
        // Makes this screen CCommon.currentContext for shared code while it is in front, and
        // listens for connectivity broadcasts until onPause.
        registerReceiver(TGMTonline.connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(TGMTonline.connectionListener);
    }

    public void btnSelectPatrol_onclick(View v){
        // Sends no "route" extra, so the patrol screen's extras bundle is null and it builds no
        // checkpoint list.
        Intent intent = new Intent(Screen09_SelectRouteActivity.this, Screen10_GoPatrolActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Both collections are emptied before the request. The adapter is told on every path, early
     * returns and exceptions too.
     */
    protected void GetAndFillRoutes(){
        m_routes = new JSONArray();
        m_routeNames.clear();

        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        runner.allowDuplicate = true;

        String url = CCommon.serverAddress + "api/route/gets";
        String strResponse = "";
        try {
            // get() makes the calling UI thread wait for the request, so the lists are filled
            // before this method returns. The body is empty.
            strResponse = runner.execute(url, "", "POST").get();
            if(strResponse == ""){
                // On an empty response a dialog is shown and the method returns, but the finally
                // block still notifies the adapter, so the emptied list is displayed.
                TGMTnotify.ShowDialog(Screen09_SelectRouteActivity.this,
                        getResources().getText(R.string.error_server_not_response).toString(),
                        "Menu này bắt buộc phải có internet", 0);
                return;
            }

            // The response must be a top-level JSON array. An object or malformed text throws
            // JSONException and leaves both lists empty.
            JSONArray objects = new JSONArray(strResponse);
            for (int i = 0; i < objects.length(); i++) {
                JSONObject route = objects.getJSONObject(i);
                m_routes.put(route);

                // A route without "name" throws JSONException. The routes read so far stay in the
                // lists.
                m_routeNames.add(route.getString("name"));
            }
            m_adapter.notifyDataSetChanged();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            m_adapter.notifyDataSetChanged();
        }
    }
}
