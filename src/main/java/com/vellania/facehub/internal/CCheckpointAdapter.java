/*
 * Shows each checkpoint's name beside an icon chosen by its status: blank, check mark or error.
 * The adapter keeps its own reference to the list passed to ArrayAdapter, and getItem and getView
 * both index that list, so edits to it appear once the adapter is notified.
 */
package com.vellania.facehub.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellania.facehub.R;

import java.util.ArrayList;

// Rows of list_item_with_icon, the icon set by each checkpoint's status
public class CCheckpointAdapter extends ArrayAdapter<CCheckpoint>
{
    private final Context context;
    /**
     * The same list object the superclass counts rows from.
     */
    private final ArrayList<CCheckpoint> itemsArrayList;

    public CCheckpointAdapter(Context context,ArrayList<CCheckpoint> itemsArrayList) {
        super(context, R.layout.list_item_with_icon, itemsArrayList);
        this.context = context;
        this.itemsArrayList=itemsArrayList;
    }
    @Override
    public CCheckpoint getItem(int position) {
        return itemsArrayList.get(position);
    }
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row and ignores convertView. A status other than the three
        // constants leaves the icon at whatever the layout sets.
        View rowView = inflater.inflate(R.layout.list_item_with_icon, parent, false);
        ImageView imgView = rowView.findViewById(R.id.imgIcon);
        TextView textView = rowView.findViewById(R.id.txtItem);

        // Status is re-read on each draw, so a setStatus followed by notifyDataSetChanged updates
        // the icon.
        switch(itemsArrayList.get(position).getStatus()){
            case CCheckpoint.UNCHECKED:
                imgView.setImageResource(R.drawable.check_blank);
                break;
            case CCheckpoint.SUCCESS:
                imgView.setImageResource(R.drawable.check_mark);
                break;
            case CCheckpoint.FAILED:
                imgView.setImageResource(R.drawable.check_error);
                break;
        }

        textView.setText(itemsArrayList.get(position).getCheckPointName());
        return rowView;
    }
}
