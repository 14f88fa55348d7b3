/*
 * List adapter for receiver addresses; each row shows the receiver, state and locality. A check
 * mark appears only when the hosting AddressManagementActivity is in address-check mode and that
 * address is marked checked.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.AddressResult;
import com.belvalor.xiangla.ui.AddressManagementActivity;

public class AddressManagerAdapter extends ListAdapter<AddressResult> {

    public AddressManagerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressResult result = mList.get(position);
        // A fresh row is inflated for every position and convertView is not reused, so no per-row
        // state carries over between addresses.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.addressmanage_item, null);
        ImageView addessCheckedIv = (ImageView) view
                .findViewById(R.id.tv_address_checked);
        TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
        TextView areaaTv = (TextView) view.findViewById(R.id.tv_area);
        TextView addressTv = (TextView) view.findViewById(R.id.tv_address);
        nameTv.setText(result.getReceiver());
        areaaTv.setText(result.getState());
        addressTv.setText(result.getLocality());
        addessCheckedIv.setVisibility(View.INVISIBLE);

        // Casts mContext, so the adapter must be built with an AddressManagementActivity; any
        // other Context throws ClassCastException here.
        if (((AddressManagementActivity) mContext).isAddressCheck()) {
            System.out.println("result is checked?" + result.isChecked());
            if (result.isChecked())
                addessCheckedIv.setVisibility(View.VISIBLE);
        }

        return view;
    }

}
