/*
 * Lists failed send requests. The adapter is built once in onCreate and refilled from the
 * send-card request database in every onStart, so returning to this screen shows the current rows.
 */
package com.belvalor.xiangla.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.FailedBlessingsAdapter;
import com.belvalor.xiangla.db.DBUtil;

@NavigationConfig("赠送失败历史")
public class FailedBlessingsHistory extends NetworkActivity {
	
	private ListView failedBlessingLv;
	private FailedBlessingsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.failed_blessings);
		failedBlessingLv=(ListView) findViewById(R.id.failed_blessings_lv);
		adapter=new FailedBlessingsAdapter(this);
		failedBlessingLv.setAdapter(adapter);
		setBottomNavigationVisible(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-queries on each start, so rows changed elsewhere show up.
		adapter.setList(DBUtil.getSendCardRequestDatabase().query());
	}
}
