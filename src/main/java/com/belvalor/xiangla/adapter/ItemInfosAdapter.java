/*
 * List adapter for ItemInfo rows in card_list_item. Each bind wires a share button to
 * OnShareListener with the thumbnail URL, loads the thumbnail into a RemoteImageView with a
 * cropping post-processor, and forwards image taps to an AdapterView.OnItemClickListener. Views
 * are cached in a ViewHolder on the row's tag. Listeners are replaced on every bind so that a
 * recycled row acts for its current position.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvalor.xiangla.OnShareListener;
import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ItemInfo;
import com.belvalor.xiangla.ui.BaseActivity;
import com.belvalor.xiangla.widget.RemoteImageView;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ItemInfosAdapter extends ListAdapter<ItemInfo> {

    private AdapterView.OnItemClickListener onItemClickListener;
    private OnShareListener onShareListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ItemInfosAdapter(Context mContext) {
        super(mContext);
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder mViewHolder;
        final ItemInfo mBean = mList.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.card_list_item, null);
            mViewHolder = new ViewHolder();

            mViewHolder.shareBtn = (ImageButton) convertView.findViewById(R.id.item_share_btn);
            mViewHolder.itemIv = (RemoteImageView) convertView.findViewById(R.id.item_iv);
            mViewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_title_tv);
            mViewHolder.favoritesTv = (TextView) convertView.findViewById(R.id.item_favorites_tv);
            mViewHolder.uploadByTv = (TextView) convertView.findViewById(R.id.uploade_by_tv);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final String url = mBean.getThumbPicURL();
        // The listener is checked for null at click time, so setting it after the list is shown
        // still takes effect.
        mViewHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareListener != null) {
                    onShareListener.onShare(url);
                }
            }
        });

        RemoteImageView itemIv = mViewHolder.itemIv;
        // Bitmaps with width/height under 1.5 are scaled to the screen width less 10dp and
        // center-cropped to height/1.7 source rows; wider ones pass through unchanged. For
        // example, 600x800 on a 1080-px screen where 10dp is 30px gives w 1050, h 470, scale 1.75
        // and y 165, for a result of about 1050x822. If cropping fails, the original bitmap is
        // returned.
        mViewHolder.itemIv.setPostProcessor(new BitmapProcessor() {

            @Override
            public Bitmap process(Bitmap bitmap) {
                float ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
                if (ratio < 1.5f) {
                    // The adapter's context must be a BaseActivity. This cast sits outside the
                    // try, so any other context throws ClassCastException.
                    int w = ((BaseActivity) mContext).getScreenWidth()
                            - Session.getInstance().dip2px(10);
                    int h = (int) (bitmap.getHeight() / 1.7f);
                    ratio = (float) w / bitmap.getWidth();
                    if (bitmap != null) {
                        try {

                            int y = (bitmap.getHeight() - h) / 2;
                            Matrix matrix = new Matrix();
                            matrix.postScale(ratio, ratio);
                            bitmap = Bitmap.createBitmap(bitmap, 0, y,
                                    bitmap.getWidth(), h, matrix, true);

                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                return bitmap;
            }
        });
        mViewHolder.itemIv.setImageUrl(mBean.getThumbPicURL());

        final View view = convertView;
        itemIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is also passed as the row id, and parent is cast to
                    // AdapterView.
                    onItemClickListener.onItemClick((AdapterView<?>) parent, view, position, position);
                }
            }
        });

        mViewHolder.titleTv.setText(mBean.getTitle());
        // Popularity is shown as the number followed by " 人气", e.g. "12 人气".
        mViewHolder.favoritesTv.setText(mBean.getPopularity() + " 人气");
        // The empty branch clears the text so a recycled row does not show the previous uploader.
        if (!TextUtils.isEmpty(mBean.getUserName())) {
            mViewHolder.uploadByTv.setText(mBean.getUserName());
        } else {
            mViewHolder.uploadByTv.setText("");
        }

        return convertView;
    }

    private class ViewHolder {
        RemoteImageView itemIv;
        TextView titleTv;
        TextView favoritesTv;
        TextView uploadByTv;
        ImageButton shareBtn;
    }

    public OnShareListener getOnShareListener() {
        return onShareListener;
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

}
