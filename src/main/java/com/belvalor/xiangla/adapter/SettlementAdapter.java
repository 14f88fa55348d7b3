/*
 * Binds each OrderItem to a settlement row: thumbnail, name, label, quantity in two views (plain,
 * and prefixed with "X"), traded price and sum prefixed with "￥", and the item's props handed to
 * GoodsPropsLayout for display.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.OrderItem;
import com.belvalor.xiangla.widget.GoodsPropsLayout;
import com.belvalor.xiangla.widget.RemoteImageView;

/**
 * Description: Order Item Adapter. 订单列表适配器
 */
public class SettlementAdapter extends ListAdapter<OrderItem> {

    public SettlementAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Only passes through to ListAdapter's count, so the row count matches the inherited list.
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_item, null);
        }

        OrderItem orderItem = mList.get(position);

        RemoteImageView iv = (RemoteImageView) convertView.findViewById(R.id.order_item_iv);
        TextView nameTv = (TextView) convertView.findViewById(R.id.order_item_name);
        TextView lableTv = (TextView) convertView.findViewById(R.id.order_item_label);
        TextView quantityTv = (TextView) convertView.findViewById(R.id.order_item_quantity);
        // The same quantity appears in two views. Example: quantity 2 shows "2" in quantityTv and
        // "X2" in quantityTv1.
        TextView quantityTv1 = (TextView) convertView.findViewById(R.id.order_item_quantity1);
        
        // 不可编辑
        quantityTv.setEnabled(false);
        
        TextView priceTv = (TextView) convertView.findViewById(R.id.order_item_price);
        TextView sumTv = (TextView) convertView.findViewById(R.id.order_item_sum);
        GoodsPropsLayout goodsPropsLayout =
                (GoodsPropsLayout) convertView.findViewById(R.id.order_item_props);

        iv.setImageUrl(orderItem.getThumbnail());
        nameTv.setText(orderItem.getName());
        lableTv.setText(orderItem.getLabel());
        quantityTv.setText(String.valueOf(orderItem.getQuantity()));
        quantityTv1.setText("X"+orderItem.getQuantity());
        // Price and sum are shown as returned with a "￥" prefix, with no rounding or formatting
        // here.
        priceTv.setText("￥" + orderItem.getTradedPrice());
        sumTv.setText("￥" + orderItem.getSum());
        System.out.println(" orderItem:" + orderItem.getProps());
        // The props are passed as returned; laying them out is left to GoodsPropsLayout.
        goodsPropsLayout.setGoodsProps(orderItem.getProps());
        return convertView;
    }
}
