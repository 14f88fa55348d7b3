/*
 * Feeds a ViewPager with one clickable image per recommendation entry and routes taps on it. The
 * list given to the constructor decides the page count. instantiateItem builds a RemoteImageView
 * that shows the entry's standard picture and adds it to the pager, and destroyItem removes it
 * again. isViewFromObject matches by identity, because the view itself is the page key. A tap
 * either opens the entry's URL or looks up a function record in the shared database to choose
 * which activity to start.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.MainFunctionInfo;
import com.belvalor.xiangla.api.beans.MainRecommendInfo;
import com.belvalor.xiangla.db.ApiPackageDatabase;
import com.belvalor.xiangla.ui.BucketListActivity;
import com.belvalor.xiangla.ui.CardListActivity;
import com.belvalor.xiangla.ui.DiyActivity;
import com.belvalor.xiangla.ui.KnowMeBestActivity;
import com.belvalor.xiangla.ui.OccasionalCardActivity;
import com.belvalor.xiangla.ui.TemplateTopicsActivity;
import com.belvalor.xiangla.widget.RemoteImageView;

import java.util.List;

/**
 * 主页滚动广告的数据适配及点击事件
 *
 */
public class ViewBlessingsPageAdapter extends PagerAdapter{
	
	/**
	 * One page per entry; a null list is reported by getCount as zero pages.
	 */
	private List<MainRecommendInfo> infos;
	/**
	 * Queried with each tapped entry's function type to pick the screen to launch.
	 */
	private ApiPackageDatabase<MainFunctionInfo> functionDb;
	/**
	 * Used to start activities from the click handlers, so it has to stay usable for as long as
	 * pages can be tapped.
	 */
	private Context context;
	
	public ViewBlessingsPageAdapter (Context context,ApiPackageDatabase<MainFunctionInfo> functionDb,List<MainRecommendInfo> infos){
		this.infos = infos;
		this.functionDb = functionDb;
		this.context = context;
	}

	@Override
	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		
		final ViewPager viewPager = (ViewPager)container;
		// The pager asks only for positions from zero to getCount minus one, so this index stays
		// inside the list.
		final MainRecommendInfo info = infos.get(position);
		
		// Built with the application context rather than the adapter's context, so the page view
		// does not keep a reference to the adapter's context.
		final RemoteImageView remoteImageView = new RemoteImageView(XianglaApplication.getContext());
		remoteImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		remoteImageView.setDefaultImageResource(R.drawable.bg_card_list_item);
		remoteImageView.setImageUrl(info.getStandardPicURL());
		remoteImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println(info);
				// type 0: open the detail URL in a browser
				if (info.getType() == 0){
					String url = info.getDetailURL();
					if (!TextUtils.isEmpty(url)){
						try{
							if(!url.startsWith("http://") && !url.startsWith("https://")){
								url = "http://" + url;
								}
							Uri uri = Uri.parse(url);
							Intent it = new Intent(Intent.ACTION_VIEW,uri);
							// The first attempt pins the stock browser activity. If that component
							// is absent, startActivity throws, and the catch below retries with an
							// unpinned ACTION_VIEW intent so the system picks a handler.
							it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
							context.startActivity(it);
						}catch(Exception e){
							e.printStackTrace();
							
							try{
								Uri uri = Uri.parse(url);
								Intent it = new Intent(Intent.ACTION_VIEW,uri);
								context.startActivity(it);
							}catch(Exception ex){
				
							}
						}
					}
					
				}else{
					// The entry's functionType becomes a string key for the database lookup; a
					// null result means there is no matching record, and the tap does nothing.
					MainFunctionInfo fuc = functionDb.query(String.valueOf(info.getFunctionType()));
					System.out.println("" + fuc);
					if (fuc != null){
						int fucType = fuc.getFunctionType();
						// Types 1 and 2 share the card list screen, which receives the type, title
						// and ID as extras. Types 0, 3, 6, 7 and 8 each open their own screen
						// without extras, and any other type does nothing.
						if(fucType == 1 || fucType == 2){
							Intent intent = new Intent(context,CardListActivity.class);
							intent.putExtra("fuctionType", fuc.getFunctionType());
							intent.putExtra("title", fuc.getTitle());
							intent.putExtra("fuctinId", fuc.getID());
							context.startActivity(intent);
						}else if(fucType == 0){
							Intent intent = new Intent(context,TemplateTopicsActivity.class);
							context.startActivity(intent);
						}else if(fucType == 3){
							Intent intent = new Intent(context,OccasionalCardActivity.class);
							context.startActivity(intent);
						}else if(fucType == 7){
							Intent intent = new Intent(context,DiyActivity.class);
							context.startActivity(intent);
						}else if(fucType == 8){
							Intent intent = new Intent(context,BucketListActivity.class);
							context.startActivity(intent);
						}else if(fucType == 6){
							Intent intent = new Intent(context,KnowMeBestActivity.class);
							context.startActivity(intent);
						}
					}
				}
			}
		});
		// The returned view is the key that isViewFromObject compares and destroyItem later
		// removes.
		viewPager.addView(remoteImageView);
		return remoteImageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		
		// The cast holds because instantiateItem only ever returns a RemoteImageView.
		final RemoteImageView view = (RemoteImageView)object;
		
		System.out.println("remove view at:" + position);
		((ViewPager)container).removeView(view);
	}
	
}
