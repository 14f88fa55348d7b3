/*
 * Grid adapter that shows each Material as a remote image, preferring the thumbnail URL over the
 * full picture. Row views are recycled through a ViewHolder stored as the view's tag.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.Material;
import com.belvalor.xiangla.widget.RemoteImageView;

public class AccessoriesAdapter extends ListAdapter<Material> {

    public AccessoriesAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Material mg = mList.get(position);
        ViewHolder vh;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.accessories_grid_item, null);
            vh = new ViewHolder();
            vh.iv = (RemoteImageView) convertView
                    .findViewById(R.id.accessories_item_iv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        RemoteImageView iv = vh.iv;
        // Runs on every bind, for fresh and recycled views alike, so each image view is registered
        // with the adapter's scroll-state handling.
        addOnScrllStateChangeLinstener(iv);
        iv.setDefaultImageResource(R.drawable.defaultimage);
        iv.setPersistent(true);
        // A null or empty thumbnail falls back to the full picture; for example, thumbnail "" with
        // picture "a.jpg" loads "a.jpg".
        String imageUrl = TextUtils.isEmpty(mg.getThumbPicture()) ? mg
                .getPicture() : mg.getThumbPicture();
        iv.setInSampleSize(2);
        iv.setImageUrl(imageUrl);

        return convertView;
    }

    /**
     * Holds the image view found once at inflation, so recycled views skip findViewById.
     */
    public class ViewHolder {
        RemoteImageView iv;
    }
}
