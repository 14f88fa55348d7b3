/*
 * BaseAdapter over a caller-supplied list of CardItem objects that shows each card's name, id and
 * binding number beside a vertical stripe whose colour alternates by row. The list is held by
 * reference, so changes the caller makes to it show up once the adapter is refreshed.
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

public class CardListAdapter extends BaseAdapter {
    private List<CardItem> cardsList;
    private Context context;

    public CardListAdapter(Context context, List<CardItem> cardsList) {
        super();
        this.context = context;
        this.cardsList = cardsList;
    }

    public int getCount() {
        // The list passed to the constructor must be non-null, because its size is read directly.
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
                    R.layout.cardlist_item, null);
        }
        TextView tv_cardname = (TextView) convertView.findViewById(R.id.tv_cardname);
        TextView tv_cardnum = (TextView) convertView.findViewById(R.id.tv_cardnum);
        TextView tv_cardtel = (TextView) convertView.findViewById(R.id.tv_cardtel);
        ImageView iv_line = (ImageView) convertView.findViewById(R.id.iv_line);

        String cardId = cardsList.get(position).getCardId();
        String cardName = cardsList.get(position).getCardName();
        String bindingNumber = cardsList.get(position).getBindingNumber();

        // Names longer than six characters are cut, so "ABCDEFGH" shows as "ABCDEF..."; a null
        // name throws here.
        if (cardName.length() > 6) {
            tv_cardname.setText(cardName.substring(0, 6) + "...");
        } else {
            tv_cardname.setText(cardName);
        }

        tv_cardnum.setText(cardId);

        tv_cardtel.setText(bindingNumber);

        // 设置每条card的背景突出的竖线
        if (position % 2 == 1) {
            // Odd positions (1, 3, 5, ...) get the orange stripe and even ones (0, 2, 4, ...) get
            // green.
            iv_line.setBackgroundResource(R.drawable.iv_vertical_line_orange);
        } else {
            iv_line.setBackgroundResource(R.drawable.iv_vertical_line_green);
        }

        return convertView;
    }

}
