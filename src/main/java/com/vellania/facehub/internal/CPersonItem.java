/*
 * Parses one person record from server JSON into the fields and status flags that CPersonAdapter
 * reads, and formats the last-seen time.
 */
package com.vellania.facehub.internal;

import android.graphics.Bitmap;

import com.vellania.facehub.util.CImage;
import com.vellania.facehub.util.TGMTdate;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CPersonItem {

    public static final int INCOMPLETE_TASK = 1;
    public static final int UNRESOLVED_CASE = 2;


    public String m_pk;
    public String m_personID;
    private Date m_lastTimeAppear;
    public String m_avatar;
    public String m_status;
    public String m_fullName = "";
    public String m_personType;
    public Bitmap thumbnail = null;

    /**
     * These flags are not read from JSON here and keep their defaults until other code sets them.
     */
    public boolean m_needAlertOverTime = false;
    public boolean m_isRightTime = true;
    public boolean m_isDone = false;
    public String m_cardID = "";

    public CPersonItem(JSONObject object) {
        // One try covers all keys, so a missing one leaves the rest at defaults: without "cardID",
        // m_cardID stays "" and no thumbnail is loaded.
        try {
            this.m_pk = object.getJSONObject("_id").getString("$oid");
            this.m_personID = object.getString("personID");
            this.m_lastTimeAppear = TGMTdate.ConvertUnixTime(object,"lastTimeAppear");
            this.m_avatar = object.getString("avatar");

            // Backslashes become forward slashes before the path is used here and by the adapter.
            m_avatar = m_avatar.replace("\\","/");

            this.m_status = object.getString("state");

            this.m_fullName = object.getString("fullName");

            this.m_personType = object.getString("personType");
            this.m_cardID = object.getString("cardID");

            this.thumbnail = CImage.Load("facehub", m_avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTime(){
        // Parsing that stopped at _id leaves this null, giving an empty label.
        if (this.m_lastTimeAppear == null) return "";
        return TGMTdate.ConvertDateToString(this.m_lastTimeAppear,"dd/MM/yyyy HH:mm:ss");
    }
}
