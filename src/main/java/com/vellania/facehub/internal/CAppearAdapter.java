/*
 * Builds one row per appearance, showing a running number with the full name, the date, the person
 * id and the state. Numbering counts up from 1 when order_by is "asc" and down from the list size
 * otherwise, so in the descending case the top row carries the largest number.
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

/**
 * Rows of appear_item, numbered as CPersonAdapter numbers its rows.
 */
public class CAppearAdapter extends ArrayAdapter<CAppearItem> {
    private final Context context;

    /**
     * getItem and getView read this list, not the one handed to the constructor.
     */
    public ArrayList<CAppearItem> items = new ArrayList<CAppearItem>();
    /**
     * Any value other than "asc" numbers the rows downward.
     */
    public String order_by = "desc";

    public CAppearAdapter(Context context, ArrayList<CAppearItem> items) {
        // The superclass holds the constructor's list and counts rows from it, while rows are
        // drawn from the items field.
        super(context, R.layout.appear_item, items);
        this.context = context;
    }

    @Override
    public CAppearItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.appear_item, parent, false);
        // Covers a row count taken from the constructor's list that exceeds items, returning a
        // blank row instead of throwing.
        if (position >= items.size()) {
            return itemView;
        }

        CAppearItem item = items.get(position);
        TextView lblTitle = itemView.findViewById(R.id.txtTitle);
        if (order_by.equals("asc")) {
            // Position 0 shows "1."; the int sum is computed before the string join.
            lblTitle.setText(position + 1 + ". " + item.m_fullName);
        } else {
            // With 5 items, position 0 shows "5." and position 4 shows "1.".
            lblTitle.setText(items.size() - position + ". " + item.m_fullName);
        }
        ((TextView) itemView.findViewById(R.id.lblDate)).setText(item.getTime());
        ((TextView) itemView.findViewById(R.id.lblPersonID)).setText(item.m_person_id);
        ((TextView) itemView.findViewById(R.id.lblStatus)).setText(item.m_state);
        return itemView;
    }
}
