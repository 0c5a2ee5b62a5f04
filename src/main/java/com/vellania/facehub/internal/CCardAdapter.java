/*
 * Draws one row per card with its number and id. Cards are read through ArrayAdapter.getItem from
 * the list given to the constructor, so changes to that list appear after notifyDataSetChanged.
 */
package com.vellania.facehub.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vellania.facehub.R;

import java.util.ArrayList;

/**
 * Rows of list_item_card, backed by the list it is given. Cards not yet uploaded are green.
 */
public class CCardAdapter extends ArrayAdapter<CCard> {
    private final Context context;

    public CCardAdapter(Context context, ArrayList<CCard> items) {
        super(context, R.layout.list_item_card, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so a green background never carries over to an
        // uploaded card's row and needs no reset.
        View itemView = inflater.inflate(R.layout.list_item_card, parent, false);
        CCard card = getItem(position);
        ((TextView) itemView.findViewById(R.id.txtCardNumber)).setText(card.cardNumber);
        ((TextView) itemView.findViewById(R.id.txtCardID)).setText(card.cardID);
        if (card.isNew)
            itemView.setBackgroundColor(Color.rgb(200, 235, 205));
        return itemView;
    }
}
