/*
 * Market goods adapter in which each row shows a remote thumbnail, name, label, praise count,
 * price and an optional props strip. A click on a row is passed, with its GoodsInfo, to an
 * optional OnItemClickListener. Views are cached in a ViewHolder stored as the row's tag, and the
 * width of the props strip is computed from the MarketHomeActivity screen width.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.GoodsInfo;
import com.belvalor.xiangla.ui.MarketHomeActivity;
import com.belvalor.xiangla.widget.GoodsPropsLayout;
import com.belvalor.xiangla.widget.RemoteImageView;

public class GoodsListAdapter extends ListAdapter<GoodsInfo> {

    /**
     * Null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, GoodsInfo info);
    }

    public GoodsListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.market_home_goods_item, null);
            viewHolder.imgIv = (RemoteImageView) convertView
                    .findViewById(R.id.goods_item_iv);
            viewHolder.nameTv = (TextView) convertView
                    .findViewById(R.id.goods_item_name);
            viewHolder.labelTv = (TextView) convertView
                    .findViewById(R.id.goods_item_label);
            viewHolder.propsLayout = (GoodsPropsLayout) convertView
                    .findViewById(R.id.goods_item_props);
            viewHolder.goodsPropLl = (LinearLayout) convertView
                    .findViewById(R.id.market_prop_ll);
            viewHolder.loveTv = (TextView) convertView
                    .findViewById(R.id.goods_love_tv);
            viewHolder.priceTv = (TextView) convertView
                    .findViewById(R.id.goods_item_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GoodsInfo info = mList.get(position);
        viewHolder.nameTv.setText(info.getName());
        viewHolder.labelTv.setText(info.getLabel());
        viewHolder.imgIv.setDefaultImageResource(R.drawable.ic_market_loading_default);
        viewHolder.imgIv.setImageUrl(info.getListThumb());
        if (info.getProps() != null) {
            ViewGroup.LayoutParams params = viewHolder.goodsPropLl.getLayoutParams();
            // Width is the screen width minus 115dp and 70dp, each converted by Session.dip2px; if
            // those give 345 and 210, a 1080px screen yields 1080 - 345 - 210 = 525px. The cast
            // requires the context to be a MarketHomeActivity.
            params.width = ((MarketHomeActivity) mContext).getScreenWidth()
                    - XianglaApplication.getInstance().getSession().dip2px(115f) - XianglaApplication.getInstance().getSession().dip2px(70f);
            viewHolder.goodsPropLl.setLayoutParams(params);
            params.width = params.width;
            // The same LayoutParams object is applied to the strip container and to the props
            // layout, so both get the computed width.
            viewHolder.propsLayout.setLayoutParams(params);
            viewHolder.propsLayout.setGoodsProps(info.getProps());
        } else {
            // A recycled row drops the props of the item it showed before.
            viewHolder.propsLayout.removeAllViews();
        }
        viewHolder.loveTv.setText(String.valueOf(info.getPraises()));
        // Prefixes the price with the fullwidth yen sign and shows the value exactly as getPrice
        // returns it.
        viewHolder.priceTv.setText("￥" + info.getPrice());
        // A new listener is created on each bind so it holds this position's GoodsInfo rather than
        // the item the recycled view showed before.
        convertView.setOnClickListener(new MyOnClickListener(info));
        addOnScrllStateChangeLinstener(viewHolder.imgIv);
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it is filled once for each inflated row.
     */
    private static class ViewHolder {
        RemoteImageView imgIv;
        TextView nameTv;
        TextView labelTv;
        GoodsPropsLayout propsLayout;
        LinearLayout goodsPropLl;
        TextView loveTv;
        TextView priceTv;
    }

    private class MyOnClickListener implements View.OnClickListener {
        private GoodsInfo goodsInfo;

        public MyOnClickListener(GoodsInfo info) {
            this.goodsInfo = info;
        }

        @Override
        public void onClick(View v) {
            // The field is read at click time, so a listener set after the rows were bound still
            // receives clicks.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, goodsInfo);
            }

        }

    }

}
