package com.vellania.facehub.internal;

import android.graphics.Bitmap;

import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CSavedData;
import com.vellania.facehub.util.TGMTonline;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide state of the logged-in user and the data the screens share.
 */
public class CData {
    public static String token = "";
    public static String email = "";
    public static String level = "";
    public static String phoneStatus = "";

    /**
     * The adapters of Screen02 hold this same list, so it is refilled in place, never replaced.
     */
    public static ArrayList<CCard> cardList = new ArrayList<CCard>();

    public static Bitmap lastImage;
    public static CAppearItem lastAppear;

    public static boolean showCheckinButton = true;
    public static boolean showPatrolButton = true;

    // Đọc lại token, email và các setting đã lưu
    public static void LoadSavedValue() {
        token = CSavedData.Load("token", "");
        email = CSavedData.Load("email", "");
        // Screen13 saves the check-in switch under this key
        showCheckinButton = CSavedData.Load("takePictureCheckout", "true").equals("true");
        showPatrolButton = CSavedData.Load("showPatrolButton", "true").equals("true");
    }

    public static void RemoveToken() {
        token = "";
        CSavedData.Save("token", "");
    }

    public static boolean IsAdmin() {
        return level.equals("admin");
    }

    /**
     * Refills cardList from api/parkingCard/gets. When nothing could be read it keeps the list.
     */
    public static void GetCardList() {
        JSONArray cards = PostForArray("api/parkingCard/gets");
        if (cards == null) return;
        cardList.clear();
        try {
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                cardList.add(new CCard(card.getString("cardID"), card.getString("cardNumber"), false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The number of the card with that id, "" when it is not in cardList.
     */
    public static String GetCardNumber(String cardID) {
        for (CCard card : cardList) {
            if (card.cardID.equals(cardID))
                return card.cardNumber;
        }
        return "";
    }

    /**
     * Null when the buildings could not be read.
     */
    public static JSONArray GetBuildingJsonArray() {
        return PostForArray("api/building/gets");
    }

    // POST tới server, trả về JSON array hoặc null
    static JSONArray PostForArray(String path) {
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        runner.allowDuplicate = true;
        try {
            String response = runner.execute(CCommon.serverAddress + path, "", "POST").get();
            if (response == null || response.isEmpty() || response.charAt(0) != '[')
                return null;
            return new JSONArray(response);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
