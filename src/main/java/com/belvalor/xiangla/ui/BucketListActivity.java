/*
 * onStart asks ImageManager for the folders and turns each into a string map with the keys name,
 * count and path. A SimpleAdapter binds those keys to the row's three text views. A new adapter is
 * set on each start and replaces the previous rows.
 */
package com.belvalor.xiangla.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.pintu.Bucket;
import com.belvalor.xiangla.pintu.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: the picture folders of the media store, as ImageManager groups them, each with its
 * number of pictures.
 */
@NavigationConfig("相册")
public class BucketListActivity extends NetworkActivity {

	private ListView bucketLv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bucket_list);
		setBottomNavigationVisible(false);
		bucketLv = (ListView) findViewById(R.id.bucket_list_lv);
		// Shown in place of the list when no folder is found.
		bucketLv.setEmptyView(findViewById(R.id.bucket_list_empty_tv));
	}

	/**
	 * The folders are read again on every start, so pictures taken meanwhile are counted.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		List<Bucket> buckets = ImageManager.loadAllBucketList(this);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Bucket bucket : buckets) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", bucket.getName());
			// The count is text with the unit 张, e.g. 12 pictures gives "12张".
			row.put("count", bucket.getImages().size() + "张");
			row.put("path", bucket.getPath());
			rows.add(row);
		}
		// The n-th key fills the n-th view id: name, count, path.
		bucketLv.setAdapter(new SimpleAdapter(this, rows, R.layout.bucket_list_item,
				new String[] { "name", "count", "path" }, new int[] { R.id.bucket_name_tv,
						R.id.bucket_count_tv, R.id.bucket_path_tv }));
	}
}
