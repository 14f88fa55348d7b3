/*
 * Lists template topics by first showing what TopicsDataBase already holds, then asking the server
 * for "getTemplateTopics" updates. The saved "topicsLastUpdateTime" is sent only when local rows
 * exist. doStuffWithResult writes each returned topic into the database and reads the table back.
 * It rebuilds the adapter list only when the stored topics differ from what is on screen, then
 * stores the server's update time. The right icon on the bottom bar opens DiyActivity.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.TemplateTopicsAdapter;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.TemplateTopic;
import com.belvalor.xiangla.api.beans.TemplateTopics;
import com.belvalor.xiangla.api.beans.UpdatesRequest;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.db.TopicsDataBase;
import com.belvalor.xiangla.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The template topics.
 */
@NavigationConfig("卡片选择")
public class TemplateTopicsActivity extends NetworkActivity {

	private TemplateTopicsAdapter topicsAdapter;
	private List<TemplateTopic> topics;
	private ListView topicsLv;
	private TopicsDataBase topicsDataBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_topics);

		topicsLv = (ListView) findViewById(R.id.template_topics_lv);
		topicsAdapter = new TemplateTopicsAdapter(this);
		topicsLv.setAdapter(topicsAdapter);
		topicsAdapter.setAdapterView(topicsLv);

		UpdatesRequest request = new UpdatesRequest();
		request.setMethodName("getTemplateTopics");

		topicsDataBase = DBUtil.getTopicsDataBase();
		// The cached rows are shown before the request goes out, so the list is filled even when
		// the server is slow or unreachable.
		topics = topicsDataBase.query();
		topicsAdapter.setList(topics);

		getBottomNavigationBar().setRightIcon(R.drawable.ic_edit_card_diy);


		// With an empty cache no time is sent, which asks for a full list instead of only the
		// changes.
		boolean hasLocal = (topics != null && topics.size() > 0);
		if (hasLocal) {
			request.setLastUpdatedTime(Utils.getSharedPreferences(this,
					"topicsLastUpdateTime", null));
		}

		// The third argument is !hasLocal, so it is true only on a first load with nothing cached.
		asynRequest(request, true, !hasLocal);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.nav_bottom_right_iv){
			Intent intent = new Intent(this , DiyActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		ResultResponse<TemplateTopics> response = (ResultResponse<TemplateTopics>) result;
		if (response != null && response.getResult() != null) {


			List<TemplateTopic> list = response.getResult().getTemplateTopics();


			for (TemplateTopic topic : list) {
				// Each returned topic is written one at a time; the table is then read back whole,
				// so the result holds both the old rows and the new ones.
				topicsDataBase.update(topic);
			}

			List<TemplateTopic> templateTopics = topicsDataBase.query();
			List<TemplateTopic> currentList = topicsAdapter.getList();
			List<TemplateTopic> returndList = new ArrayList<TemplateTopic>();

			// List.equals compares element by element and in order using TemplateTopic.equals. On
			// a match the method returns here, so the update time is not saved on this path.
			if(currentList.equals(templateTopics)){
				logE("equeal..........................................");
				return;
			} else {

				for(int i=0;i<templateTopics.size();i++){
					TemplateTopic templateTopic = templateTopics.get(i);
					// indexOf also relies on equals. Items already on screen keep their current
					// instance, so 5 stored rows with 3 already shown give 3 reused objects and 2
					// new ones.
					int index = currentList.indexOf(templateTopic);
					if(index >= 0){
						logE("has the same..........................................");
						returndList.add(currentList.get(index));
					} else {
						returndList.add(templateTopic);
					}
				}
				// Sorting uses TemplateTopic's own ordering, because the merge loop keeps the
				// database's order.
				Collections.sort(returndList);
				topicsAdapter.setList(returndList);
				topicsAdapter.notifyDataSetChanged();
			}

			// The server's time is saved only after the list has been rebuilt. The next launch
			// sends it, if rows exist, to fetch only later changes.
			Utils.sharedPreferences(this, "topicsLastUpdateTime",
					response.getResult().getLastUpdatedTime());

		}
	}

	@Override
	public void doStuffWithNoResult(ApiRequest request) {

	}

	@Override
	public void doStuffWithResponseError(ApiRequest request, String resultDesc) {

	}
}
