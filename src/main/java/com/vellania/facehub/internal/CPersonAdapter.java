/*
 * Renders CPersonItem rows with the person_item layout: numbered name, last-seen time, person ID,
 * type, card ID and a thumbnail, on a background chosen from the item's status flags. The
 * thumbnail comes from the item's cached bitmap, else a stored file named after the avatar, else
 * an async download into the row's ImageView.
 */
package com.vellania.facehub.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vellania.facehub.R;
import com.vellania.facehub.util.CImage;
import com.vellania.facehub.util.TGMTfile;
import com.vellania.facehub.util.TGMTonline;

import java.util.ArrayList;

public class CPersonAdapter extends ArrayAdapter<CPersonItem> {
    private final Context context;

    /**
     * getItem and getView read this list rather than the constructor's, so callers fill it.
     */
    public ArrayList<CPersonItem> items = new ArrayList<CPersonItem>();
    public String order_by = "desc";

    public CPersonAdapter(Context context, ArrayList<CPersonItem> items) {
        super(context, R.layout.appear_item, items);
        this.context = context;
    }
    @Override
    public CPersonItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.person_item, parent, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        TextView lblTitle = itemView.findViewById(R.id.txtTitle);
        TextView lblDate = itemView.findViewById(R.id.lblDate);
        TextView lblPersonID = itemView.findViewById(R.id.lblPersonID);
        TextView lblState = itemView.findViewById(R.id.lblStatus);
        TextView lblCardID = itemView.findViewById(R.id.lblCardID);

        if (position >= items.size()){
            return itemView;
        }

        CPersonItem item = items.get(position);
        // Only "asc" counts up; the default "desc" counts down, so with 3 items the top row shows
        // "3.".
        if (order_by.equals("asc")){
            lblTitle.setText(position + 1 + ". " + item.m_fullName);
        }
        else {
            lblTitle.setText(items.size() - position + ". " + item.m_fullName);
        }
        lblDate.setText(item.getTime());
        lblPersonID.setText(item.m_personID);

        if (item.thumbnail != null){
            imageView.setImageBitmap(item.thumbnail);
        }
        else {
            // A bitmap found here is kept on the item so later redraws skip the lookup. The
            // download path stores nothing on the item, so that row downloads again on each
            // redraw.
            item.thumbnail = CImage.Load("facehub", TGMTfile.GetFileName(item.m_avatar));
            if (item.thumbnail != null){
                imageView.setImageBitmap(item.thumbnail);
            }
            else {
                new TGMTonline.DownloadImageTask(imageView).execute(item.m_avatar);
            }
        }

        // Precedence is done, then overdue alert, then wrong time. Green wins over red, red over
        // gray, and with none set the layout's own background stays.
        if (item.m_isDone){
            itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_item_green));
        }
        else {
           if (item.m_needAlertOverTime){
                itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_item_red));
            }
            else {
                if (!item.m_isRightTime)
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_item_gray));
            }
        }

        lblState.setText(item.m_personType);
        // The card label is set only for a non-empty ID and keeps its layout text otherwise.
        if (!item.m_cardID.isEmpty()){
            lblCardID.setText("Mã thẻ: " + item.m_cardID);
        }
        return itemView;
    }
}
