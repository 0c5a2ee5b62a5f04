/*
 * Lists routes fetched from the server by name and opens SubScreen08_add_route to create one (mode
 * 1) or to edit a tapped one (mode 2, with that route's JSON). m_routes and m_routeNames are
 * parallel: item n of the names shown in the ListView is item n of the JSON array, which is how a
 * tap finds its route. The list loads once after the first layout pass and again whenever the sub
 * screen returns; onResume only sets the current context and registers the connectivity receiver.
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

public class Screen08_RoutesActivity extends AppCompatActivity {
    
    /**
     * Full route objects in display order; GetAndFillRoutes replaces it with a new array on each
     * load.
     */
    JSONArray m_routes = new JSONArray();
    /**
     * Backing list for m_adapter, so it has to be changed in place, not replaced.
     */
    ArrayList m_routeNames = new ArrayList();
    
    ArrayAdapter<String> m_adapter;
    
    ListView lstRoute;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.screen08_routes);
        
        setTitle("Quản lý tuyến tuần tra");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
        
        lstRoute = findViewById(R.id.lstRoute);
        
        // The adapter, click handler and first load run in a posted Runnable after onCreate
        // returns; m_adapter stays null until then, so GetAndFillRoutes must not run before it.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                m_adapter = new ArrayAdapter<>(Screen08_RoutesActivity.this,
                        android.R.layout.simple_list_item_1,
                        android.R.id.text1, m_routeNames);
                lstRoute.setAdapter(m_adapter);
                
                lstRoute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(Screen08_RoutesActivity.this, SubScreen08_add_route.class);
                        intent.putExtra("mode", 2);
                        try {
                            // If the route cannot be serialised the sub screen still starts, only
                            // without the route extra.
                            intent.putExtra("route", m_routes.getJSONObject(position).toString());
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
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
        
        // Reloads after any return, whatever the request or result code, so added and edited
        // routes both appear.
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
        
        registerReceiver(TGMTonline.connectionListener, new
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        unregisterReceiver(TGMTonline.connectionListener);
    }
    
    public void btnAddRoute_onclick(View view) {
        Intent intent = new Intent(this, SubScreen08_add_route.class);
        intent.putExtra("mode", 1);
        
        startActivityForResult(intent, 0);
    }
    
    protected void GetAndFillRoutes() {
        // A new array is created here, while the names list is cleared in place because the
        // adapter still holds it. The adapter is told on every path, an early return or an error
        // too.
        m_routes = new JSONArray();
        
        m_routeNames.clear();
        
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        runner.allowDuplicate = true;
        
        String url = CCommon.serverAddress + "api/route/gets";
        
        try {
            // The route endpoint takes no parameters; an empty body is the only reply treated as
            // no connection.
            String ret = runner.execute(url, "", "POST").get();
            
            if (ret != null && ret.isEmpty()) {
                // The return still runs the finally block, so the list is redrawn empty behind the
                // dialog.
                TGMTnotify.ShowDialog(this, getResources().getText(R.string.error_server_not_response).toString(),
                        "Menu này bắt buộc phải có internet", 0);
                
                return;
            }

            // The reply must be a top-level JSON array whose objects each carry a name; a missing
            // name throws and keeps the routes read before it.
            JSONArray array = new JSONArray(ret);

            for (int n = 0; n < array.length(); n++) {
                JSONObject attrs = array.getJSONObject(n);
                m_routes.put(attrs);
                m_routeNames.add(attrs.getString("name"));
            }

            m_adapter.notifyDataSetChanged();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (ExecutionException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            m_adapter.notifyDataSetChanged();
        }
    }
}
