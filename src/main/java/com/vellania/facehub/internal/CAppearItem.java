package com.vellania.facehub.internal;

import com.vellania.facehub.util.TGMTdate;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One appearance (check-in, checkout or stand-in shift) parsed from server JSON.
 */
public class CAppearItem {
    public String m_pk;
    public String m_person_id;
    public String m_fullName = "";
    public String m_type;
    public String m_state = "";
    private Date m_time;

    /**
     * A missing field ends parsing there, so later fields keep their defaults.
     */
    public CAppearItem(JSONObject object) {
        try {
            this.m_pk = object.getJSONObject("_id").getString("$oid");
            this.m_person_id = object.getString("person_id");
            this.m_fullName = object.getString("fullName");
            this.m_type = object.getString("type");
            this.m_state = object.getString("state");
            this.m_time = TGMTdate.ConvertUnixTime(object, "time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTime() {
        if (this.m_time == null) return "";
        return TGMTdate.ConvertDateToString(this.m_time, "dd/MM/yyyy HH:mm:ss");
    }
}
