/*
 * Lets an admin register NFC cards by tapping them while this screen is open, shows the shared
 * card list in CData, lets a listed card be reported lost, and uploads newly added cards to the
 * server. onResume enables foreground NFC dispatch with a pending intent that reopens this same
 * activity as single-top, so each tap arrives in onNewIntent and goes to resolveIntent, which
 * appends a card numbered one above m_cardNumber. GetAndFillCardList seeds m_cardNumber from the
 * highest existing number, and btnCog_onclick can override it. Adding a card enables btnFinish,
 * which also makes leaving the screen ask for confirmation.
 */
package com.vellania.facehub;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.vellania.facehub.internal.CCard;
import com.vellania.facehub.internal.CCardAdapter;
import com.vellania.facehub.internal.CData;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CNFC;
import com.vellania.facehub.util.TGMTnotify;
import com.vellania.facehub.util.TGMTonline;

import java.util.concurrent.ExecutionException;

public class Screen02_AddCardActivity extends AppCompatActivity {
    TextView lblCount;
    ListView lvCard;
    /**
     * Highest card number seen so far; the next tapped card gets this plus one, e.g. 17 gives card
     * 18.
     */
    int m_cardNumber = 0;
    /**
     * True while the lost-card dialog is open; either of its buttons clears it.
     */
    boolean m_isPopupShowing = false;
    CCardAdapter m_adaptCard;
    private PendingIntent mPendingIntent;
    private NfcAdapter m_NfcAdapter;//für nfc
    Button btnFinish;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen02_add_card);
        setTitle("Quản lý thẻ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
        lblCount = findViewById(R.id.lblCount);
        m_NfcAdapter = NfcAdapter.getDefaultAdapter(this);
        btnFinish = findViewById(R.id.btnFinish);
        // The single-top flag sends a tag tap to this existing instance through onNewIntent
        // instead of stacking a new one, and FLAG_MUTABLE lets the system add the tag extras to
        // the intent.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        lvCard = findViewById(R.id.lvCard);
        m_adaptCard = new CCardAdapter(this,CData.cardList);
        lvCard.setAdapter(m_adaptCard);
        //load ListView
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                GetAndFillCardList();
            }
        });
        InitHandler();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow goes through the same unsaved-data check as Back.
        ShowAlert();
        return true;
    }
    @Override
    public void onBackPressed() {
        ShowAlert();
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest tag intent.
        setIntent(intent);
        resolveIntent(intent);
    }
    private void resolveIntent(Intent intent)
    {
        // For non-admins the tapped card is ignored after a short notice.
        if(!CData.IsAdmin()) {
            TGMTnotify.ShowDialog(this,"","Chỉ có Admin được quyền add thẻ",2000);
            return;
        }
        String cardId = CNFC.GetCardID(intent);
        // Nothing is added when CNFC yields no card id for this intent.
        if(cardId.isEmpty())
            return;
        // Cards are matched by exact cardID, so a second tap of the same card adds nothing.
        if(IsCardExisted(cardId))
        {
            TGMTnotify.ShowDialog(this,"","Thẻ đã tồn tại",2000);
            return;
        }
        // Pre-increment: if m_cardNumber is 17 the card is numbered 18 and m_cardNumber becomes
        // 18; true marks it as new, the flag btnFinish_onclick filters on.
        CCard card = new CCard(cardId,String.valueOf(++m_cardNumber),true);
        CData.cardList.add(card);
        lvCard.setAdapter(m_adaptCard);
        m_adaptCard.notifyDataSetChanged();

        lblCount.setText("Tổng số thẻ: " + CData.cardList.size());
        ScrollListViewToEnd();
        // An enabled finish button marks unsaved cards, and ShowAlert relies on it.
        btnFinish.setEnabled(true);
    }
    @Override
    public void onResume() {
        super.onResume();
        CCommon.currentContext = this;
        if(m_NfcAdapter != null){
            if(!m_NfcAdapter.isEnabled())
                CNFC.ShowWirelessSettingsDialog(this);
            // Null filters and tech lists route every discovered tag to this activity while it is
            // in the foreground.
            m_NfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
        // Registered here and unregistered in onPause, so the two calls stay paired across each
        // resume and pause.
        registerReceiver(TGMTonline.connectionListener,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (m_NfcAdapter != null) m_NfcAdapter.disableForegroundDispatch(this);
        unregisterReceiver(TGMTonline.connectionListener);
    }
    void ShowAlert()
    {
        // An enabled button means added cards have not been uploaded, so leaving asks first;
        // otherwise the screen closes at once.
        if(btnFinish.isEnabled())
        {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Cảnh báo!")
                    .setMessage("Dữ liệu sẽ bị mất khi thoát ra!")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            finish();
                        }

                    })
                    .setNegativeButton("No", null)
                    .show();
        }
        else finish();
    }
    public void btnFinish_onclick(View view)
    {
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        String newCardList = "";
        String link,parameter;
        // Joins ToString of each new card with '|' and then drops the trailing separator, e.g. two
        // new cards give "a|b" rather than "a|b|".
        for(int i =0; i < CData.cardList.size();i++)
        {
            CCard card = CData.cardList.get(i);
            if(card.isNew)
                newCardList += card.ToString() + "|";
        }
        if(newCardList.length() > 0)
            newCardList = newCardList.substring(0,newCardList.length() - 1);
        link = CCommon.serverAddress + "api/parkingCard/updateList";
        // With no new cards the parameter is sent with an empty value.
        parameter = "&newCardList=" + newCardList;
        try
        {
            // get() waits for the task result before continuing; the screen closes only when
            // ParseResponse reports success, otherwise it stays open with the cards still listed.
            String data = runner.execute(link,parameter,"POST").get();
            if(CCommon.ParseResponse(data) == true)//Đăng ký thành công
                finish();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }
    }
    void GetAndFillCardList()
    {
        // Refreshes the shared list first, then rebinds a new adapter so the ListView reflects it.
        CData.GetCardList();
        lblCount.setText("Tổng số thẻ: " + CData.cardList.size());
        m_adaptCard = new CCardAdapter(this, CData.cardList);
        lvCard.setAdapter(m_adaptCard);//load ListView
        m_adaptCard.notifyDataSetChanged();
        // Scans every card number for the maximum; m_cardNumber is only ever raised here, so a
        // higher value set through the cog dialog survives a refresh.
        for(int i = 0; i< CData.cardList.size();i++)
        {
            int currentNumber = Integer.parseInt(CData.cardList.get(i).cardNumber);
            if(m_cardNumber < currentNumber)
                m_cardNumber = currentNumber;
        }
    }
    boolean IsCardExisted(String cardID)
    {
        for(int i=0; i < CData.cardList.size();i++)
        {
            if(CData.cardList.get(i).cardID.equals(cardID))
                return true;
        }
        return false;
    }
    void ReportCardLost(int position)
    {
        // The click position doubles as the index into CData.cardList because the adapter is built
        // directly on that list.
        CCard card = CData.cardList.get(position);
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
        alert.setTitle("Báo mất thẻ " + card.cardNumber);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("Nhập lý do mất thẻ");
        alert.setView(input);
        // Showing the keyboard is posted so it runs after the dialog's input view has been
        // attached and laid out.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            input.post(new Runnable() {
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            }
        });
        m_isPopupShowing = true;
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String link = CCommon.serverAddress + "api/parkingCard/update";
                // The reason is free text, so it is Uri-encoded before joining the form-style
                // parameter string.
                String parameter = "&cardID=" + card.cardID + "&status=lock"
                        + "&reason=" + Uri.encode(input.getText().toString());
                String data;
                TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
                try
                {
                    data = runner.execute(link,parameter, "POST").get();
                    if(CCommon.ParseResponse(data) == true)
                    {
                        TGMTnotify.ShowDialog(Screen02_AddCardActivity.this,"","Báo mất thẻ thành công",2000);
                        // The card leaves the local list only after the server confirms the lock,
                        // using the position captured when the dialog opened.
                        CData.cardList.remove(position);
                        m_adaptCard.notifyDataSetChanged();
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                catch (ExecutionException e)
                {
                    e.printStackTrace();
                }
                m_isPopupShowing = false;
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                m_isPopupShowing = false;
            }
        });

        alert.show();
        // Requesting focus after show fires the focus listener, which opens the soft keyboard.
        input.requestFocus();
    }

    public void btnRefresh_onclick(View view) {
        GetAndFillCardList();
    }


    void InitHandler()
    {
        lvCard.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView <?> parent, View v, int position, long id)
            {
                ReportCardLost(position);
            }
        });
    }
    private void ScrollListViewToEnd() {
        lvCard.post(new Runnable() {
            @Override
            public void run() {
                // Posting lets the adapter change apply before selecting; getCount() - 1 is the
                // last row, the card just added.
                lvCard.setSelection(lvCard.getCount() - 1);
            }
        });
    }
    public void btnCog_onclick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText edittext = new EditText(this);
        edittext.setText(String.valueOf(m_cardNumber));
        builder.setTitle("Nhập số thẻ lớn nhất hiện tại");
        builder.setMessage("Số thẻ tiếp theo bằng số thẻ hiện tại + 1");

        builder.setView(edittext);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try{
                    // Valid input replaces the counter, e.g. 25 makes the next tapped card 26;
                    // unparsable input keeps the old value and shows a notice.
                    m_cardNumber = Integer.parseInt(edittext.getText().toString());
                }
                catch (Exception e)
                { TGMTnotify.ShowDialog(Screen02_AddCardActivity.this,"","Nhập sai số thẻ",2000); }
            }
        });

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }
}
