/*
 * Models one parking session, created at check-in with plate, card and image, later checked out
 * with a fee. CData supplies the card's order number and the staff email. Sync posts the check-in
 * data and records whether the server accepted it. Both checkout methods clear that flag, so the
 * session counts as unsynced again. CancelSession is a separate static call that cancels a session
 * by id.
 */
package com.vellania.facehub.internal;

import android.graphics.Bitmap;
import android.net.Uri;

import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CImage;
import com.vellania.facehub.util.TGMTonline;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class CSession {

    private boolean isCheckedOut = false;
    private boolean isException = false;
    private boolean isSynced = false;

    public int money = 0;

    public String plate;
    public String card_id;
    public String card_order;

    public Bitmap checkinImage;
    public Date checkinTime;
    public String staffCheckin;

    public Bitmap checkoutImage;
    public Date checkoutTime;
    public String staffCheckout;

    public List<String> imagePaths;

    public CSession(JSONObject session) {

    }
    /**
     * The check-in time comes from the device clock at construction.
     */
    public CSession(String _plate, String _card_id, Bitmap _image){
        this.plate = _plate;
        this.card_id = _card_id;
        this.card_order = CData.GetCardNumber(_card_id);
        this.checkinImage = _image;
        this.checkinTime = Calendar.getInstance().getTime();
        this.staffCheckin = CData.email;
    }

    void Sync(){
        // Blocks until the POST completes and sends only check-in fields. The Base64 image is
        // URL-encoded because it can contain +, / and =.
        String image = CImage.bitmap2base64(this.checkinImage);
        String postData = "plate=" + Uri.encode(this.plate) + "&card_id=" + Uri.encode(this.card_id)
                + "&image=" + Uri.encode(image);
        String dataURL = CCommon.serverAddress + "api/parkingSession/create";
        TGMTonline.AsyncTaskRunner task = new TGMTonline.AsyncTaskRunner();

        try {
            String result = task.execute(new String[]{dataURL, postData, "POST"}).get();
            // If the task throws, this line is skipped and isSynced keeps its previous value.
            this.isSynced = CCommon.ParseResponse(result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    void Checkout(Bitmap image, int _money){
        this.isSynced = false;
        this.staffCheckout = CData.email;
        this.checkoutImage = image;
        this.money = _money;
        this.checkoutTime = Calendar.getInstance().getTime();
    }

    /**
     * Same as Checkout but also sets isException, which nothing in this class clears.
     */
    void CheckoutException(Bitmap image, int _money){
        this.isSynced = false;
        this.isException = true;
        this.staffCheckout = CData.email;
        this.checkoutImage = image;
        this.money = _money;
        this.checkoutTime = Calendar.getInstance().getTime();
    }

    public static void CancelSession(String id, String reason){
        TGMTonline.AsyncTaskRunner task = new TGMTonline.AsyncTaskRunner();

        String postData = "pk=" + id + "&reason=" + Uri.encode(reason);
        String dataURL = CCommon.serverAddress + "api/parkingSession/cancel";

        try {
            // The server reply is discarded, so callers get no sign of success.
            task.execute(new String[]{dataURL, postData, "POST"}).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    boolean IsSynced(){
        return isSynced;
    }
}
