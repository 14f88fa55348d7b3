/*
 * Shows template topics two per row, each with an image and name; clicking one expands a ViewPager
 * gallery of its templates in that row. At most one topic is expanded, tracked in expandTopic and
 * each topic's isExpand flag. Clicks end in notifyDataSetChanged, so getView rebuilds the rows and
 * calls showViewPager. Template lists come from the local database and are kept per topic id, and
 * built gallery adapters sit in a 12-entry LruCache. A topic's first expansion also fetches its
 * templates from the server and saves them.
 */
package com.belvalor.xiangla.adapter;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.DialogTaskExcutor;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.Template;
import com.belvalor.xiangla.api.beans.TemplateTopic;
import com.belvalor.xiangla.api.beans.Templates;
import com.belvalor.xiangla.api.beans.TemplatesRequest;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.ui.BaseActivity;
import com.belvalor.xiangla.util.LruCache;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.RemoteImageView;

import java.util.HashMap;
import java.util.List;

public class TemplateTopicsAdapter extends BaseAdapter {
	private List<TemplateTopic> mList;
	private BaseActivity mContext;
	private ListView lv;

	/**
	 * Template lists per topic id; a null database result is stored as well, but get then returns
	 * null, so the next lookup queries again.
	 */
	private HashMap<String, List<Template>> tempatesCache = new HashMap<String, List<Template>>();
	/**
	 * Gallery adapters per topic id, at most 12, so reopening a recent topic reuses its built
	 * views.
	 */
	private LruCache<String, SimplePageAdapter> viewCache = new LruCache<String, SimplePageAdapter>(
			12);

	public TemplateTopicsAdapter(BaseActivity mContext) {
		super();
		this.mContext = mContext;
	}

	public void setList(List<TemplateTopic> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Two topics per row: (size + 1) / 2 rounds up, so 5 topics give 3 rows, and the last row
		// holds only a left topic.
		return this.mList == null ? 0 : (this.mList.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<TemplateTopic> getList() {
		return mList;
	}

	private TemplateTopic expandTopic;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, ignoring convertView.
		View tView = LayoutInflater.from(mContext).inflate(
				R.layout.template_topics_item, null);
		TemplateTopic leftTopic = mList.get(position * 2);
		TemplateTopic rightTopic = null;
		TextView tv_title = (TextView) tView
				.findViewById(R.id.template_topic_item_left_tv);
		RemoteImageView iv_icon = (RemoteImageView) tView
				.findViewById(R.id.template_topic_item_left_iv);
		LinearLayout ll = (LinearLayout) tView
				.findViewById(R.id.template_topic_item_left_ll);
		ViewPager viewPager = (ViewPager) tView
				.findViewById(R.id.template_topic_item_left_view_pager);
		ViewPager viewPagerRight = (ViewPager) tView
				.findViewById(R.id.template_topic_item_right_view_pager);

		TextView tv_topic_name_right = (TextView) tView
				.findViewById(R.id.template_topic_item_right_tv);
		RemoteImageView iv_topic_pic_right = (RemoteImageView) tView
				.findViewById(R.id.template_topic_item_right_iv);
		LinearLayout ll_template_topic_right = (LinearLayout) tView
				.findViewById(R.id.template_topic_item_right_ll);

		iv_icon.setPersistent(true);
		iv_topic_pic_right.setPersistent(true);
		ll.setOnClickListener(new MyOnClickListener(leftTopic, position));
		tv_title.setText(leftTopic.getTopicName());

		iv_icon.setImageUrl(leftTopic.getTopicPicture());

		ViewGroup.LayoutParams lp = iv_icon.getLayoutParams();
		// The icon is a square of screen width / 2.5, e.g. 1080 px gives 432 px; the same params
		// object goes to the right icon, so both icons match.
		lp.width = (int) (mContext.getScreenWidth() / 2.5f);
		lp.height = lp.width;
		iv_icon.setLayoutParams(lp);
		iv_topic_pic_right.setLayoutParams(lp);

		ViewGroup.LayoutParams lpp = viewPager.getLayoutParams();
		ViewGroup.LayoutParams lppRight = viewPagerRight.getLayoutParams();

		// Gallery height is a third of the screen width scaled by 255/170, e.g. 1080 px gives 360
		// × 1.5 = 540 px.
		lpp.height = (int) (mContext.getScreenWidth() / 3f * 255 / 170);
		lppRight.height = (int) (mContext.getScreenWidth() / 3f * 255 / 170);
		viewPager.setLayoutParams(lpp);
		viewPagerRight.setLayoutParams(lppRight);

		// Row n shows topics 2n and 2n + 1, e.g. row 2 shows indices 4 and 5.
		int index = position * 2 + 1;
		if (mList.size() > index) {
			ll_template_topic_right.setVisibility(View.VISIBLE);
			rightTopic = mList.get(index);
			iv_topic_pic_right.setImageUrl(rightTopic.getTopicPicture());
			tv_topic_name_right.setText(rightTopic.getTopicName());
			ll_template_topic_right.setOnClickListener(new MyOnClickListener(rightTopic, position));
		} else {
			// INVISIBLE rather than GONE keeps the empty right half taking up its space.
			ll_template_topic_right.setVisibility(View.INVISIBLE);
		}
		// Only one gallery is shown per row, and the left topic wins if both are flagged.
		if (leftTopic != null && leftTopic.isExpand()) {
			showViewPager(viewPager, leftTopic);
		} else if (rightTopic != null && rightTopic.isExpand()) {
			showViewPager(viewPagerRight, rightTopic);
		}
		// lv must already be set by setAdapterView, or this line throws NullPointerException.
		System.out.println(lv.getTranscriptMode());
		return tView;
	}

	private void showViewPager(ViewPager viewPager,
			TemplateTopic expendTemplateTopic) {
		// Templates come from the map, with a database query on a miss.
		List<Template> templates = tempatesCache.get(expendTemplateTopic
				.getTopicId());
		if (templates == null) {
			templates = DBUtil.getTemplatesDatabase().query(
					expendTemplateTopic.getTopicId());
			tempatesCache.put(expendTemplateTopic.getTopicId(), templates);
		}

		// The gallery is shown only for an expanded topic with at least one template; otherwise a
		// visible pager is hidden.
		if (expendTemplateTopic.isExpand() && templates != null &&templates.size() > 0) {
			viewPager.setVisibility(View.VISIBLE);
			SimplePageAdapter simplePageAdapter;
			// Reuses the cached adapter for this topic; SimplePageAdapter detaches its views from
			// any earlier pager as they are added to this one.
			if (viewCache.isCached(expendTemplateTopic.getTopicId())) {
				simplePageAdapter = viewCache
						.get(expendTemplateTopic.getTopicId());
			} else {
				List<View> views = Utils.createGalleyViews(mContext, templates);
				simplePageAdapter = new SimplePageAdapter(views);
				viewCache.put(expendTemplateTopic.getTopicId(), simplePageAdapter);
			}
			viewPager.setAdapter(simplePageAdapter);
		} else {
			if (viewPager.getVisibility() == View.VISIBLE) {
				viewPager.setVisibility(View.GONE);
			}
		}
	}

	public void setAdapterView(ListView lv) {
		this.lv = lv;
	}

	/**
	 * Bound to one topic and the row index it sits in; the row index sets the list's scroll mode
	 * after the click.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private TemplateTopic topic;
		private int position;

		public MyOnClickListener(TemplateTopic topic, int position) {
			super();
			this.topic = topic;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Clicking a different topic collapses the previously expanded one and expands this
			// one.
			if (!topic.equals(expandTopic)) {
				if (expandTopic != null) {
					expandTopic.setExpand(false);
				}
				topic.setExpand(true);
				expandTopic = topic;
				List<Template> templates = tempatesCache.get(topic
						.getTopicId());
				if (templates == null) {
					templates = DBUtil.getTemplatesDatabase().query(
							topic.getTopicId());
					System.out.println("1templates:" + templates);
					tempatesCache.put(topic.getTopicId(), templates);
				}
				// hasLocal is true when the database already holds templates for this topic; its
				// negation is passed to executeTask.
				boolean hasLocal = templates == null
						|| templates.size() == 0 ? false : true;

				// updated is set before the request so repeated clicks don't send it again; error
				// and empty replies clear it, so a later click retries.
				if (!topic.isUpdated()) {
					topic.setUpdated(true);
					TemplatesRequest templatesRequest = new TemplatesRequest();
					templatesRequest.setMethodName("getTemplates");
					templatesRequest.setTopicId(topic.getTopicId());
					try {
						DialogTaskExcutor.executeTask(mContext,
								templatesRequest, new DialogTaskExcutor.TaskResultPicker() {

									@Override
									public void onPrepareExecute(
											ApiRequest request) {

									}

									@Override
									public void doStuffWithResult(
											ApiRequest request,
											ApiResponse result) {
										ResultResponse<Templates> templatesresp = (ResultResponse<Templates>) result;
										if (templatesresp != null
												&& templatesresp.getResult() != null) {
											Templates templates = templatesresp
													.getResult();
											List<Template> templatesList = templates
													.getTemplates();
											// Server templates are saved to the database and then
											// read back from it, so the map holds what the
											// database query returns rather than the raw reply.
											DBUtil.getTemplatesDatabase()
													.update(templatesList);

											tempatesCache.put(topic.getTopicId(), DBUtil.getTemplatesDatabase()
													.query(topic.getTopicId()));
											System.out.println("2templates:"+templates);
											
											// Redraws the rows so getView shows the stored
											// templates.
											notifyDataSetChanged();
										}

									}


									@Override
									public void doStuffWithResponseError(
											ApiRequest request, String resultDesc) {
										topic.setUpdated(false);
									}

									@Override
									public void doStuffWithNoResult(
											ApiRequest request) {
										topic.setUpdated(false);
									}
								}, !hasLocal);
					} catch (Throwable e) {
						// Any error thrown while starting the request is printed, and the click
						// still goes on to update the list below.
						e.printStackTrace();
					}
				}
			} else {
				// Clicking the expanded topic again toggles it: a second click collapses it and a
				// third expands it.
				if (expandTopic != null) {
					expandTopic.setExpand(!expandTopic.isExpand());
				}
			}
			// On the last row, stacking from the bottom with normal transcript mode keeps the
			// newly expanded gallery below it in view; other rows, or a collapse, turn both off.
			if(expandTopic.isExpand()){
				if (position == getCount() - 1) {
					lv.setStackFromBottom(true);
					lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);// 当前最后一行可见时，有数据加入会自动滚动
				}else{
					lv.setStackFromBottom(false);
					lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				}
			}else{
				lv.setStackFromBottom(false);
				lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			}
			// Rebuilds all rows so getView shows or hides each gallery according to the new
			// isExpand flags.
			notifyDataSetChanged();
		}
	}
}
