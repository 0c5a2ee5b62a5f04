/*
 * Edits a patrol route made of a name, a building chosen in a spinner and an ordered list of NFC
 * checkpoints collected by scanning tags. The mode extra picks add or update; in update mode the
 * route is fetched and fills the form. While the activity is resumed, foreground dispatch sends
 * each scanned tag to onNewIntent and then resolveIntent, which rejects known IDs and asks for a
 * name; OK appends to nfcList and nfcNameList together. Saving checks the form with
 * CheckCondition, builds the body with GetParams and posts it, while Back and Up both ask before
 * leaving.
 */
package com.vellania.facehub;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.vellania.facehub.internal.CData;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CNFC;
import com.vellania.facehub.util.TGMTnotify;
import com.vellania.facehub.util.TGMTonline;
import com.vellania.facehub.util.TGMTutil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubScreen08_add_route extends AppCompatActivity {
    /**
     * These values are read from the mode extra. Any other value, including a missing extra, which
     * getInt reads as 0, leaves all buttons visible and loads no route.
     */
    public static final int MODE_ADD_ROUTE = 1;
    public static final int MODE_UPDATE_ROUTE = 2;
    public static final int MODE_UNDEFINED = 0;

    Button btnAddRoute, btnUpdateRoute, btnDeleteRoute;
    TextView txtName;
    Spinner cbBuilding;
    /**
     * Spinner position p shows element p - 1 of this array, because position 0 holds a
     * placeholder.
     */
    JSONArray m_buildings;
    JSONObject m_route;
    /**
     * Primary key of the edited route, assigned only in update mode; GetParams and DeleteRoute
     * send it.
     */
    String m_route_pk;

    ListView lvCheckPoint;
    /**
     * True while the naming dialog is open. resolveIntent ignores scans then, so one tag is named
     * at a time.
     */
    boolean m_isPopupShowing = false;
    /**
     * nfcList holds tag IDs and nfcNameList holds their names at the same index. Every add and
     * remove touches both lists, so the pairs stay aligned.
     */
    ArrayList nfcList = new ArrayList();
    ArrayList nfcNameList = new ArrayList();
    ArrayList timeList = new ArrayList();
    ArrayList m_roleList = new ArrayList();
    ArrayAdapter adaptNfcName;
    int m_mode = MODE_UNDEFINED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscreen08_add_route);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));

        txtName = findViewById(R.id.txtName);
        cbBuilding = findViewById(R.id.cbBuilding);

        btnAddRoute = findViewById(R.id.btnAddRoute);
        btnUpdateRoute = findViewById(R.id.btnUpdateRoute);
        btnDeleteRoute = findViewById(R.id.btnDeleteRoute);

        Bundle bundle = getIntent().getExtras();
        // Without extras, setup stops here, before the checkpoint list, NFC, buildings and mode
        // are set up.
        if (bundle == null)
            return;
        lvCheckPoint = findViewById(R.id.lvCheckPoint);
        adaptNfcName = new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, nfcNameList);
        lvCheckPoint.setAdapter(adaptNfcName);

        //init NFC services
        m_NfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // If the adapter is null, then NFC is not supported
        if (m_NfcAdapter == null) {
            // Without NFC hardware the form is hidden and setup ends, so no tap listener,
            // buildings or route are loaded.
            TGMTnotify.ShowDialog(this, "","Thiết bị không hỗ trợ NFC", 0);
            findViewById(R.id.subscreen_07).setVisibility(View.INVISIBLE);
            return;
        }

        //PendingIntent that delivers scanned tags back to this activity
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

        lvCheckPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a checkpoint asks for confirmation. Delete then removes the entry at
                // that position from both lists.
                AlertDialog.Builder builder = new AlertDialog.Builder(SubScreen08_add_route.this);
                builder.setTitle("Bạn có chắc chắn xóa?");
                // Set up the buttons
                builder.setCancelable(true);
                builder.setPositiveButton("Xóa", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both lists drop the same index, which keeps each ID paired with its
                        // name.
                        nfcList.remove(position);
                        nfcNameList.remove(position);
                        adaptNfcName.notifyDataSetChanged();

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        // The spinner is filled before the mode is read, because GetAndFillRoute selects the
        // route's building by matching spinner entries.
        GetAndFillBuilding();

        m_mode = bundle.getInt("mode");
        if (m_mode == MODE_ADD_ROUTE) {
            setTitle("Thêm tuyến mới");
            btnUpdateRoute.setVisibility(View.GONE);
            btnDeleteRoute.setVisibility(View.GONE);
        } else if (m_mode == MODE_UPDATE_ROUTE) {
            btnAddRoute.setVisibility(View.GONE);
            setTitle("Cập nhật tuyến tuần tra");
            try {
                m_route = new JSONObject(bundle.getString("route"));
                // The pk of the passed route is kept for GetParams and DeleteRoute, then used to
                // fetch the route's full data.
                m_route_pk = CCommon.GetPk(m_route);
                GetAndFillRoute(m_route_pk);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        ShowAlert();
        return true;
    }

    private NfcAdapter m_NfcAdapter;
    private PendingIntent mPendingIntent;
    @Override
    protected void onResume() {
        super.onResume();
        // The context and the connectivity receiver are set on each resume. onPause unregisters
        // the receiver, so registrations stay paired.
        CCommon.currentContext = this;
        registerReceiver(TGMTonline.connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Foreground dispatch works only while the activity is resumed, so it is enabled here and
        // disabled in onPause. The mutable SINGLE_TOP PendingIntent from onCreate lets the system
        // add the tag extras and deliver them to onNewIntent of this instance.
        if (m_NfcAdapter != null) {
            // A disabled NFC radio only opens the settings dialog; dispatch is still enabled
            // below.
            if (!m_NfcAdapter.isEnabled()) {
                CNFC.ShowWirelessSettingsDialog(this);
            }

            //Foreground mode gives the current active application priority for reading scanned tags
            //enableForegroundDispatch(Activity, PendingIntent, IntentFilter[], String[][])
            m_NfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_NfcAdapter != null) m_NfcAdapter.disableForegroundDispatch(this);
        unregisterReceiver(TGMTonline.connectionListener);
    }

    @Override
    public void onBackPressed() {
        ShowAlert();
    }

    /**
     * Disabling the button blocks a second tap while the request waits on get(). A reply that
     * ParseResponse accepts closes the screen.
     */
    public void btnAddRoute_onclick(View view) {
        if(CheckCondition() == false)
            return;
        btnAddRoute.setEnabled(false);
        String url = CCommon.serverAddress + "api/route/update";
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        try {
            String response = runner.execute(url, GetParams(), "POST").get();
            btnAddRoute.setEnabled(true);
            if(CCommon.ParseResponse(response))
                finish();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order and stop at the first failure, each with its own message. For an
     * ArrayAdapter the item id equals the position, so id 0 means the placeholder building is
     * still selected.
     */
    boolean CheckCondition() {
        if(txtName.getText().toString().isEmpty()) {
            TGMTnotify.ShowDialog(this, "","Chưa nhập tên tuyến", 2000);
            return false;
        }
        if(cbBuilding.getSelectedItemId() == 0) {
            TGMTnotify.ShowDialog(this, "","Chưa chọn cửa hàng", 2000);
            return false;
        }
        if(adaptNfcName.getCount() == 0) {
            TGMTnotify.ShowDialog(this, "","Chưa chọn checkpoint", 2000);
            return false;
        }

        return true;
    }

    /**
     * Builds the form body shared by add and update. The building index is the spinner id minus
     * one: with buildings [A, B], choosing B at position 2 reads m_buildings[1]. IDs and names are
     * joined with commas, and only the name fields pass through Uri.encode. A JSONException
     * returns an empty body.
     */
    String GetParams() {
        String params = "";
        try {
            JSONObject building = m_buildings.getJSONObject((int)cbBuilding.getSelectedItemId() - 1);
            // Add and update post the same fields. Because m_route_pk is assigned only in update
            // mode, string concatenation writes null for route_pk in add mode.
            params = "route_pk=" + m_route_pk
                    + "&name=" + Uri.encode(txtName.getText().toString())
                    + "&nfcList=" + TGMTutil.JoinString(nfcList, ",")
                    + "&nfcNameList=" + Uri.encode(TGMTutil.JoinString(nfcNameList, ","))
                    + "&building_pk=" + CCommon.GetPk(building);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent() pointing at the latest scan, since onNewIntent does not
        // replace it by itself.
        setIntent(intent);
        resolveIntent(intent);
    }

    private void resolveIntent(Intent intent)
    {
        // A scan that arrives while the naming dialog is open is dropped, not queued.
        if (m_isPopupShowing) {
            return;
        }
        String nfcID = CNFC.GetCardID(intent);
        // A tag already in the route is refused, so a scan adds each ID to nfcList at most once.
        if (nfcList.contains(nfcID))
            TGMTnotify.ShowDialog(this, "","Đã có checkpoint này", 2000);
        else
            ShowDialogToAddName(nfcID);
    }

    public void ShowDialogToAddName(final String nfcID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Nhập tên checkpoint");

        // Set up the input
        final EditText input = new EditText(this);
        // Plain text input for the checkpoint name
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting defers showSoftInput until after the current UI pass, once the dialog
                // has put the input on screen.
                input.post(new Runnable() {
                    @Override public void run() {
                        //show keyboard also
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        // Closing the dialog in any way, by its buttons, Back or a tap outside, clears this flag.
        m_isPopupShowing = true;
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                m_isPopupShowing = false;
            }
        });
        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name and the ID are appended together, keeping the lists aligned by index.
                // The list height is then recomputed for the new row.
                nfcNameList.add(input.getText().toString());
                nfcList.add(nfcID);
                adaptNfcName.notifyDataSetChanged();
                CCommon.setListViewHeightBasedOnChildren(lvCheckPoint);
                m_isPopupShowing = false;
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                m_isPopupShowing = false;
            }
        });

        builder.show();
        input.requestFocus();
    }

    /**
     * Only Yes in this confirmation calls DeleteRoute; No just closes the dialog.
     */
    public void btnDelete_onclick(View v) {
        new AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_warning)
            .setTitle("Hủy tuyến")
            .setMessage("Bạn có chắc chắn muốn hủy tuyến: " + txtName.getText())
            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    DeleteRoute();
                }
            })
            .setNegativeButton("No", null)
            .show();
    }

    public void btnUpdate_onclick(View v) {
        UpdateRoute();
    }

    void UpdateRoute() {
        if(CheckCondition() == false)
            return;
        btnUpdateRoute.setEnabled(false);
        String url = CCommon.serverAddress + "api/route/update";
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        try {
            String response = runner.execute(url, GetParams(), "POST").get();
            btnUpdateRoute.setEnabled(true);
            if(CCommon.ParseResponse(response))
                finish();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    void DeleteRoute() {
        String url = CCommon.serverAddress + "api/route/delete";
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        runner.allowSendLater = true;
        // Delete sends only the route pk. A reply that ParseResponse accepts closes the screen.
        String params = "pk=" + m_route_pk;
        try {
            String response = runner.execute(url, params, "POST").get();
            if(CCommon.ParseResponse(response))
                finish();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the name, the checkpoint lists and the building for pk. A reply that ParseResponse
     * rejects closes the screen before anything is filled.
     */
    void GetAndFillRoute(String pk) {
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        String url = CCommon.serverAddress + "api/route/get";
        String params = "route_pk=" + pk;

        try {
            String response = runner.execute(url, params, "POST").get();
            if(CCommon.ParseResponse(response) == false) {
                finish();
                return;
            }
            JSONObject res = new JSONObject(response);
            txtName.setText(res.getString("name"));

            // "".split(",", -1) gives one empty element, so a route with no checkpoints loads as a
            // single blank entry. The -1 keeps a trailing empty name, so both lists stay aligned.
            nfcList = new ArrayList<String>(Arrays.asList(res.getString("NFClist").split(",", -1)));
            nfcNameList = new ArrayList<String>(Arrays.asList(res.getString("NFCnames").split(",", -1)));

            String buildingName = res.getString("buildingName");
            // Picks the spinner entry whose text equals the route's building name. With no match
            // the spinner stays on the placeholder at 0, and CheckCondition blocks saving until a
            // building is chosen.
            for(int i = 0; i < cbBuilding.getCount(); i++) {
                if (cbBuilding.getItemAtPosition(i).toString().equals(buildingName)) {
                    cbBuilding.setSelection(i);
                    break;
                }
            }

            // nfcNameList now refers to a new list, while the adapter from onCreate still shows
            // the old one, so a new adapter is built and bound. The tap and dialog handlers read
            // the fields, so they use the new lists and the new adapter.
            adaptNfcName = new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, nfcNameList);
            lvCheckPoint.setAdapter(adaptNfcName);
            CCommon.setListViewHeightBasedOnChildren(lvCheckPoint);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the spinner with a placeholder at position 0 and then each building name, so entry i
     * of m_buildings sits at position i + 1. With no data only the placeholder appears, and
     * CheckCondition then refuses any save.
     */
    void GetAndFillBuilding() {
        try {
            m_buildings = CData.GetBuildingJsonArray();
            ArrayList buildingNames = new ArrayList();
            if (m_buildings == null || m_buildings.length() == 0)
                buildingNames.add("Không đọc được dữ liệu");
            else
                buildingNames.add("Chọn cửa hàng*");

            // The null check in the loop condition lets this run when there are no buildings; it
            // then adds nothing.
            for (int i = 0; m_buildings != null && i < m_buildings.length(); i++) {
                buildingNames.add(m_buildings.getJSONObject(i).getString("name"));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, android.R.id.text1, buildingNames);

            cbBuilding.setAdapter(dataAdapter);
            dataAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // A building without a name field aborts the fill before setAdapter, and the error
            // text is shown briefly.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back and Up both land here. Only Yes finishes the screen, and nothing entered is saved.
     */
    void ShowAlert() {
        new android.app.AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_warning)
                .setTitle("Cảnh báo!")
                .setMessage("Dữ liệu sẽ bị mất khi thoát ra!")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SubScreen08_add_route.this.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
