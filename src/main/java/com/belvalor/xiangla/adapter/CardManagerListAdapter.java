/*
 * List adapter that fills card_managerlist_item rows from CardItem objects with the card name,
 * card id and binding number, and alternates the divider color by row. It stores an optional
 * blessing listener through a getter and setter.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.CardItem;

public class CardManagerListAdapter extends ListAdapter<CardItem> {

	private OnSendBlessingListner onSendBlessingListner;
	public CardManagerListAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// No view holder is used, so the views are looked up again on every bind, including for a
		// recycled row.
		if (convertView==null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.card_managerlist_item, null);
		}
		final CardItem cardItem = mList.get(position);

		TextView tv_cardname = (TextView) convertView.findViewById(R.id.tv_cardname);
		TextView tv_cardnum = (TextView) convertView.findViewById(R.id.tv_cardnum);
		TextView tv_cardtel = (TextView) convertView.findViewById(R.id.tv_cardtel);
		ImageView iv_line=(ImageView) convertView.findViewById(R.id.iv_line);
		
		String cardnumber = cardItem.getCardId();
		String cardname = cardItem.getCardName();
		String cardtel = cardItem.getBindingNumber();
		// Names longer than six characters are cut, e.g. "Birthday" becomes "Birthd...". A null
		// name throws here.
		if (cardname.length()>6) {
			cardname=cardname.substring(0, 6)+"...";
		}
		tv_cardname.setText(cardname);
		tv_cardnum.setText(cardnumber);
		tv_cardtel.setText(cardtel);
		// Odd rows get orange and even rows green. Both branches set the background, so a recycled
		// row never keeps its old color.
		if (position%2==1) {
			iv_line.setBackgroundResource(R.drawable.iv_vertical_line_orange);
		}else{
			iv_line.setBackgroundResource(R.drawable.iv_vertical_line_green);
		}
	
		return convertView;

	}
	public OnSendBlessingListner getOnSendBlessingListner() {
		return onSendBlessingListner;
	}
	public void setOnSendBlessingListner(OnSendBlessingListner onSendBlessingListner) {
		this.onSendBlessingListner = onSendBlessingListner;
	}
	
	public interface OnSendBlessingListner{
		public void onSendBlessing(int position,CardItem cardItem);
	}

}
