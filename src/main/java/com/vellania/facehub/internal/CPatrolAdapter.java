/*
 * Renders CPatrolItem rows with the patrol_item layout. Each row shows a position number chosen by
 * order_by, the route, the received time, the building, the staff email and the duration rounded
 * up to minutes.
 */
package com.vellania.facehub.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vellania.facehub.R;

import java.util.ArrayList;

public class CPatrolAdapter extends ArrayAdapter<CPatrolItem>
{
    private final Context context;

    /**
     * getItem and getView read this list, not the one handed to the constructor, so rows only get
     * content once callers fill it.
     */
    public ArrayList<CPatrolItem> items = new ArrayList<CPatrolItem>();
    public String order_by = "-receivedTime";

    public CPatrolAdapter(Context context, ArrayList<CPatrolItem> items) {
        super(context, R.layout.patrol_item, items);
        this.context = context;
    }
    @Override
    public CPatrolItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; the recycled rowView is ignored.
        View itemView = inflater.inflate(R.layout.patrol_item, parent, false);

        // Positions past the end of items get the blank layout without text.
        if (position >= items.size()){
            return itemView;
        }

        TextView lblRoute = itemView.findViewById(R.id.lblRouteName);
        TextView lblBuilding = itemView.findViewById(R.id.lblBuildingName);
        TextView lblEmail = itemView.findViewById(R.id.lblEmail);
        TextView lblDate = itemView.findViewById(R.id.lblDate);
        TextView lblDuration = itemView.findViewById(R.id.lblDuration);

        CPatrolItem item = items.get(position);
        // Only the exact value "receivedTime" counts up from 1. Anything else, including the
        // default "-receivedTime", counts down: with 5 items row 0 shows "5." and row 4 shows
        // "1.".
        if (order_by.equals("receivedTime")){
            lblRoute.setText(position + 1 + ". " + item.routeName);
        }
        else {
            lblRoute.setText(items.size() - position + ". " + item.routeName);
        }
        lblDate.setText(item.getTime());
        lblBuilding.setText(item.buildingName);
        lblEmail.setText("Nhân viên: " + item.email);
        // duration is a double, so the division is fractional: 90 gives 1.5 and ceil gives "2 phút".
        // Under a minute still shows "1 phút".
        lblDuration.setText((int)Math.max(1, Math.ceil(item.duration/60)) + " phút");
        return itemView;
    }
}
