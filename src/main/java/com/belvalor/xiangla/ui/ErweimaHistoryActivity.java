/*
 * Lists stored scan results from the erweima_result table, newest FTime first, and lets the user
 * open one, delete one or delete all of them. The list field is both the adapter's data and the
 * lookup for item positions. After each delete the table is queried again and a new adapter is
 * built around the new list, so positions and rows stay in step.
 */
package com.belvalor.xiangla.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.ScanCodeHistorydapter;
import com.belvalor.xiangla.util.DBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@NavigationConfig("扫码历史")
public class ErweimaHistoryActivity extends NetworkActivity implements View.OnClickListener{
	private ListView              lv_erweima_history;
	private DBService             db;
	private ScanCodeHistorydapter adapter;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erweima_history);
		init_view();
	}
	
	
	private void init_view(){
		
		getBottomNavigationBar().setMiddleText("清除全部");
		
		lv_erweima_history = (ListView)findViewById(R.id.lv_erweima_history);
		db = new DBService(this);
		
		// Each row is a map from column name to value; FContent and FID are the columns read
		// later.
		list = db.query("select * from erweima_result order by FTime desc");
		adapter = new ScanCodeHistorydapter(this, list);
		lv_erweima_history.setAdapter(adapter);
		
		lv_erweima_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes list directly, which matches what is shown because the adapter
				// was built from that same list.
				String result = list.get(position).get("FContent");
				Intent intent = new Intent(ErweimaHistoryActivity.this,ErweimaSearchResultActivity.class);
				intent.putExtra("result", result);
				intent.putExtra("flag_db", false);
				startActivity(intent);

			}
		});
		
		lv_erweima_history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final String FID = list.get(position).get("FID");
				AlertDialog.Builder builder = new AlertDialog.Builder(ErweimaHistoryActivity.this);
				builder.setMessage("确定要删除此条记录吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								String sql = "delete from erweima_result where FID = '"+FID+"'";
								db.update(sql);
								// The old list is cleared before list is pointed at the fresh
								// query result, and a new adapter replaces the old one instead of
								// refreshing it.
								list.clear();
								list = db.query("select * from erweima_result order by FTime desc");
								adapter = new ScanCodeHistorydapter(ErweimaHistoryActivity.this, list);
								lv_erweima_history.setAdapter(adapter);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				
				
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		
	}

	
	public void onClick(View v) {
		if(v.getId() == R.id.nav_bottom_middle_tv) {
			// list.size() reflects the last query, so a table emptied through either delete path
			// shows the toast.
			if(list.size()==0){
				Toast.makeText(this, "现在还没有扫码记录", Toast.LENGTH_SHORT).show();
			}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(ErweimaHistoryActivity.this);
			builder.setMessage("确定要清空全部数据吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// Deletes every row with no WHERE clause, then the list and adapter
							// are rebuilt the same way as after a single delete.
							String sql = "delete from erweima_result";
							db.update(sql);
							list.clear();
							list = db.query("select * from erweima_result;");
							adapter = new ScanCodeHistorydapter(ErweimaHistoryActivity.this, list);
							lv_erweima_history.setAdapter(adapter);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		}
	}

}
