/*
 * Builds one patrol record from a server JSON object and formats its received time for display.
 */
package com.vellania.facehub.internal;

import com.vellania.facehub.util.TGMTdate;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CPatrolItem {
    public String pk;
    public String buildingName;
    private Date receivedTime;
    public String email;
    public String routeName;

    public String[] NFClist;
    public String[] timeList;
    public double duration;

    public String personType;


    public CPatrolItem(JSONObject object) {
        // All fields share one try, so a missing key stops parsing there. For example, no "email"
        // also leaves routeName, both lists and duration unset.
        try {
            this.pk = object.getJSONObject("_id").getString("$oid");

            this.buildingName = object.getString("buildingName");
            this.receivedTime = TGMTdate.ConvertUnixTime(object,"receivedTime");

            this.email = object.getString("email");
            this.routeName = object.getString("routeName");

            // NFClist and timeList arrive as comma-joined strings and are split into arrays.
            NFClist = object.getString("NFClist").split(",");
            timeList = object.getString("timeList").split(",");
            duration = object.getDouble("duration");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTime(){
        return TGMTdate.ConvertDateToString(this.receivedTime,"dd/MM/yyyy HH:mm:ss");
    }
}
