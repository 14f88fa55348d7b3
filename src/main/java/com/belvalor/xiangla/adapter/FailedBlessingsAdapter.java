/*
 * Lists stored SendCardRequest entries by blessing name and send time, with two actions per row.
 * Resend opens SendCardActivity carrying the request. Delete removes the request from the adapter
 * list and from the send-request database, then refreshes the list.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.SendCardRequest;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.ui.SendCardActivity;

public class FailedBlessingsAdapter extends ListAdapter<SendCardRequest> {

    public FailedBlessingsAdapter(Context context) {
        super(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.failed_blessings_item, null);
        }
        // Final so that the two click listeners below capture this row's request; they are set
        // again on each bind, so a recycled row acts on its new item.
        final SendCardRequest request = mList.get(position);
        TextView titleTv = (TextView) convertView
                .findViewById(R.id.failed_blessing_item_card_title_tv);
        TextView dateTv = (TextView) convertView
                .findViewById(R.id.failed_blessing_item_card_date_tv);
        TextView reSendTv = (TextView) convertView
                .findViewById(R.id.failed_blessing_item_resend_tv);
        ImageView deleteIv = (ImageView) convertView
                .findViewById(R.id.failed_blessing_item_delete_iv);
        titleTv.setText(request.getBlessingName());
        dateTv.setText(request.getSendTime());

        reSendTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SendCardActivity.class);
                // putExtra accepts the request under the key "extraSendRequest" only because
                // SendCardRequest is Serializable or Parcelable.
                intent.putExtra("extraSendRequest", request);
                mContext.startActivity(intent);
            }
        });
        deleteIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The in-memory removal and the database delete, keyed by getSign, both happen
                // before notifyDataSetChanged, so the redrawn list no longer contains this row.
                mList.remove(request);
                DBUtil.getSendCardRequestDatabase().delete(request.getSign());
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

}
