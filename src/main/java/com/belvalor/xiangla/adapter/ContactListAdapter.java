/*
 * BaseAdapter over a caller-supplied CardItem list for a contact view; each row shows the card
 * name and the binding number beside a stripe that alternates orange and green by position. Rows
 * reuse convertView but look up their child views with findViewById on every call.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.CardItem;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    private List<CardItem> cardsList;
    private Context context;

    public ContactListAdapter(Context context, List<CardItem> cardsList) {
        super();
        this.context = context;
        this.cardsList = cardsList;
    }

    public int getCount() {
        // Reads the list passed to the constructor directly, so that list must not be null.
        return cardsList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.contactlist_item, null);
        }
        TextView tv_cardname = (TextView) convertView.findViewById(R.id.contact_tv_cardname);
        TextView tv_cardtel = (TextView) convertView.findViewById(R.id.contact_tv_cardtel);
        ImageView iv_line = (ImageView) convertView.findViewById(R.id.contact_iv_line);

        String cardName = cardsList.get(position).getCardName();	
        String bindingNumber = cardsList.get(position).getBindingNumber();
        
        // A seven-character name keeps its first six characters followed by "..."; a name of
        // exactly six characters is shown as it is.
        if (cardName.length() > 6) {
            tv_cardname.setText(cardName.substring(0, 6) + "...");
        } else {
            tv_cardname.setText(cardName);
        }

        tv_cardtel.setText(bindingNumber);

        // 设置每条card的背景突出的竖线
        if (position % 2 == 1) {
            // Same parity rule as the card list: position 1 is orange and position 0 is green.
            iv_line.setBackgroundResource(R.drawable.iv_vertical_line_orange);
        } else {
            iv_line.setBackgroundResource(R.drawable.iv_vertical_line_green);
        }

        return convertView;
    }

}
