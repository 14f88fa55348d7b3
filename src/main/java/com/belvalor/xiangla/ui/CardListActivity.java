/*
 * Shows one subject of a function as a header card above its items in a pull-to-refresh list, with
 * the function's other subjects in a short footer list that can be expanded. Rows cached in
 * subjectDb and itemDb are drawn first. Then a getSubjectList request goes out with the function's
 * stored update time, and doStuffWithResult stores the reply, redraws and requests the current
 * subject's items the same way. currentIndex is a position in the function's subjects after
 * Collections.sort, so every rebuild sorts a fresh query before removing that entry from the
 * footer list. Clicking an item opens an editor for it, and clicking a footer subject makes it the
 * current one.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.ItemInfosAdapter;
import com.belvalor.xiangla.adapter.SubjectsAdapter;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ItemInfo;
import com.belvalor.xiangla.api.beans.ItemRequest;
import com.belvalor.xiangla.api.beans.ItemResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.SubjectInfo;
import com.belvalor.xiangla.api.beans.SubjectRequest;
import com.belvalor.xiangla.api.beans.SubjectResponse;
import com.belvalor.xiangla.db.ApiPackageDatabase;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.util.ImageCache;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.PullToRefreshListView;

import java.util.Collections;
import java.util.List;

public class CardListActivity extends ShareActivity implements AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener {

	/** 卡片作者 TextView **/
	private TextView cardTitleTv;
	/** 卡片描述 TextView **/
	private TextView cardDespTv;

	/** 此类功能下的 subject 的 list **/
	private LinearLayout previousSubjectsLv;

	/** 浏览更多 Button **/
	private Button viewMoreBtn;
	/** 卡片 的 item 的 list **/
	private PullToRefreshListView itemsLv;
	/**
	 * Heading above the footer subject list; it is shown and hidden together with that list.
	 */
	private TextView previousTitleTv;
	/** 当前的卡片当此类功能中的位置 **/
	private int currentIndex;
	/** 此类功能的 id **/
	private String functionId;
	/** 此类功能的 type **/
	private int functionType; 
    /**上面卡片的布局**/
	private LinearLayout titleLl;
	
	/** item 的请求bean **/
	private ItemRequest itemReq;

	/**
	 * Besides supplying rows, this adapter is the list's scroll listener and reports clicks on its
	 * own views back to onItemClick.
	 */
	private ItemInfosAdapter itemsAdapter;
	/** 卡片需要的适配器 **/
	private SubjectsAdapter subjectsAdapter;

	/**对应的 功能的 数据库**/
	private ApiPackageDatabase<SubjectInfo>subjectDb;
	/**对应的 卡片的 数据库**/
	private ApiPackageDatabase<ItemInfo>itemDb;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_list);

		View header = LayoutInflater.from(this).inflate(R.layout.card_list_header,
				null);
		titleLl=((LinearLayout)header.findViewById(R.id.title_ll));
		cardTitleTv = (TextView) header.findViewById(R.id.card_author_tv);
		cardDespTv = (TextView) header.findViewById(R.id.card_desp_tv);
		
		itemsLv = (PullToRefreshListView) findViewById(R.id.card_items_lv);
		View footer = LayoutInflater.from(this).inflate(R.layout.card_list_footer,
				null);
		previousTitleTv = ((TextView) footer.findViewById(R.id.previous_title_tv));
		previousSubjectsLv = (LinearLayout) footer.findViewById(R.id.previous_subjects_lv);
		viewMoreBtn = (Button) footer.findViewById(R.id.view_more_btn);

		// A single request object is reused for every item call: requestItems rewrites its subject
		// and update time, and onRefresh resends it unchanged.
		itemReq = new ItemRequest();
		itemReq.setMethodName("getItemList");
		
		subjectDb=DBUtil.getDB(SubjectInfo.class, "ID");
		itemDb=DBUtil.getDB(ItemInfo.class, "ID");
		
		// The index defaults to 0, and the type defaults to -1, which makes item clicks open
		// CardEditorActivity.
		functionId = getIntent().getStringExtra("fuctinId");
		functionType=getIntent().getIntExtra("fuctionType", -1);
		currentIndex=getIntent().getIntExtra("index", 0);
		String title = getIntent().getStringExtra("title");
		setTitle(title);

		subjectsAdapter = new SubjectsAdapter(this);
		itemsAdapter = new ItemInfosAdapter(this);
		itemsAdapter.setOnShareListener(this);
		viewMoreBtn.setOnClickListener(this);

		itemsLv.addHeaderView(header);
		itemsLv.addFooterView(footer);

		itemsLv.setOnRefreshListener(this);
		itemsLv.setOnItemClickListener(this);
		itemsAdapter.setOnItemClickListener(this);
		itemsLv.setAdapter(itemsAdapter);
		itemsLv.setOnScrollListener(itemsAdapter);
		
		  // Cached subjects for this function are painted at once, before any server reply.
		  List<SubjectInfo> subjectInfos=subjectDb.query("functionID", functionId);
		  if(subjectInfos!=null&&subjectInfos.size()>0){
			  Collections.sort(subjectInfos);
			  SubjectInfo currentSubject = null;
			  // An index past the cached list falls back to the first subject, e.g. index 5 with 4
			  // cached subjects shows subject 0.
			  if (subjectInfos.size() > currentIndex) {
					currentSubject = subjectInfos.remove(currentIndex);
			} else {
				currentIndex = 0;
				currentSubject = subjectInfos.remove(currentIndex);
			}
			
			setSubjects(subjectInfos, false);
			String subjectId=currentSubject.getID();
			titleLl.setVisibility(View.VISIBLE);
			cardTitleTv.setText(currentSubject.getTitle());
			cardDespTv.setText(currentSubject.getIntroduce());
			
			// Only cached items are shown here; fresh items are requested after the subject reply
			// has been stored.
			itemsAdapter.setList(itemDb.query("subjectID", subjectId));
			System.out.println("query item DB");
		  }else{
			  // With nothing cached, the header card and footer stay hidden until
			  // doStuffWithResult has subjects to show.
			  previousSubjectsLv.setVisibility(View.GONE);
			  previousTitleTv.setVisibility(View.GONE);
			  viewMoreBtn.setVisibility(View.GONE);
			  titleLl.setVisibility(View.GONE);
		  }
	
		  SubjectRequest subjectRequest=new SubjectRequest();
		  subjectRequest.setFunctionID(functionId);
		  subjectRequest.setMethodName("getSubjectList");
		  // The update time is stored per function id; the last argument is true only when none
		  // has been stored yet.
		  String lastUpdatedTime=subjectDb.getLastUpdatedTime(functionId);
		  subjectRequest.setLastUpdatedTime(lastUpdatedTime);
		  asynRequest(subjectRequest, true, TextUtils.isEmpty(lastUpdatedTime));

	}

	/**
	 * Rebuilds the footer rows from scratch each call; expand false shows at most 3 subjects, true
	 * shows them all.
	 */
	private void setSubjects(List<SubjectInfo> subjects,boolean expand) {
		previousSubjectsLv.removeAllViews();
		if (subjects == null||subjects.size()==0) {
			previousSubjectsLv.setVisibility(View.GONE);
			previousTitleTv.setVisibility(View.GONE);
			viewMoreBtn.setVisibility(View.GONE);
			return;
		}
		previousSubjectsLv.setVisibility(View.VISIBLE);
		previousTitleTv.setVisibility(View.VISIBLE);
		subjectsAdapter.setList(subjects);
		int size = subjects.size();
		if (!expand) {
			// E.g. 5 subjects collapsed gives 3 rows and shows the button, 2 subjects gives 2 rows
			// and hides it; exactly 3 also shows it.
			size = subjects.size() > 3 ? 3 : subjects.size();
			if(size<3){
				viewMoreBtn.setVisibility(View.GONE);
			}else{
				viewMoreBtn.setVisibility(View.VISIBLE);
			}
		}else{
			viewMoreBtn.setVisibility(View.GONE);
		}

		for (int i = 0; i < size; i++) {
			// Each row view comes from the adapter, whose list is this same subjects list, so row
			// i is subjects.get(i).
			final View childView = subjectsAdapter.getView(i, null, null);
			final int index=i;
			childView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row index is passed as position, which onItemClick uses to read the
					// subject back from subjectsAdapter.
					onItemClick(previousSubjectsLv, childView, index, index);
				}
			});
			previousSubjectsLv.addView(childView);
			// Dividers go only between rows, never after the last one.
			if(i!=size-1){
				ImageView iv=new ImageView(this);
				iv.setBackgroundResource(R.drawable.ic_divider);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				previousSubjectsLv.addView(iv, params);
			}
		}
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		if ("getSubjectList".equals(request.getMethodName())) {
			SubjectRequest req=(SubjectRequest)request;
			ResultResponse<SubjectResponse> response = (ResultResponse<SubjectResponse>) result;
			SubjectResponse resp = response.getResult();
			// Stored before querying, so the query below returns the merged cached and new
			// subjects; the update time is keyed by function id, the same key onCreate reads.
			subjectDb.update(resp.getList());
			subjectDb.setLastUpdatedTime(req.getFunctionID(), resp.getLastUpdatedTime());
			List<SubjectInfo> infos = subjectDb.query("functionID", req.getFunctionID());
			Collections.sort(infos);
			if(infos!=null&&infos.size()>0){
				// Keeps the index usable when the refreshed list is shorter than the one it was
				// chosen from.
				if(currentIndex>=infos.size()){
					currentIndex=0;
				}
				previousSubjectsLv.setVisibility(View.VISIBLE);
				previousTitleTv.setVisibility(View.VISIBLE);
				// The button is made visible here, but setSubjects below decides its final state
				// from the number of remaining subjects.
				viewMoreBtn.setVisibility(View.VISIBLE);
				titleLl.setVisibility(View.VISIBLE);
				SubjectInfo subject=infos.remove(currentIndex);
				setSubjects(infos, false);
				String subjectId=subject.getID();
				cardTitleTv.setText(subject.getTitle());
				cardDespTv.setText(subject.getIntroduce());
				// The items are only fetched at this point, once the subject list has been stored.
				requestItems(subjectId);
			}
				
		} else if ("getItemList".equals(request.getMethodName())) {
			ItemRequest req=(ItemRequest)request;
			ResultResponse<ItemResponse> response = (ResultResponse<ItemResponse>) result;
			ItemResponse resp = response.getResult();
			itemDb.update(resp.getList());
			// Keyed by subject id, the key requestItems reads for the next request.
			itemDb.setLastUpdatedTime(req.getSubjectID(), resp.getLastUpdatedTime());
			System.out.println("query item DB");
			List<ItemInfo>infos=itemDb.query("subjectID", req.getSubjectID());
			itemsAdapter.setList(infos);
			// Returns the pull-to-refresh header to rest for both pulled refreshes and requests
			// started by requestItems.
			itemsLv.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The bars and the reload button report here too; only "view more" lists the subjects.
		if (v.getId() != R.id.view_more_btn) {
			return;
		}
		// Rebuilds from the database in the same sorted order, drops the current subject and shows
		// every other one with the button hidden.
		List<SubjectInfo> subjects= subjectDb.query("functionID", functionId);
		System.err.println("current index?"+currentIndex);
		Collections.sort(subjects);
		SubjectInfo info = subjects.remove(currentIndex);
		System.out.println("info:"+info.getTitle());
		setSubjects(subjects, true);
	}

	public void onItemClick(LinearLayout parent, View view, int position, long id) {
		if (parent == previousSubjectsLv) {
			// subjectsAdapter holds the list last passed to setSubjects, so position picks the
			// clicked row's subject.
			SubjectInfo subject = subjectsAdapter.getList().get(position);
			List<SubjectInfo> subjects = subjectDb.query("functionID", functionId);
			Collections.sort(subjects);
			// indexOf uses SubjectInfo's equality to find the subject's place in the full sorted
			// list, which later rebuilds then leave out.
			currentIndex = subjects.indexOf(subject);
			System.err.println("current index?"+currentIndex);
			subjects.remove(currentIndex);
			setSubjects(subjects, false);
			
			String subjectId=subject.getID();
			cardTitleTv.setText(subject.getTitle());
			cardDespTv.setText(subject.getIntroduce());
			
			// Cached items are shown at once, and the request below replaces them when the reply
			// arrives.
			List<ItemInfo>items=itemDb.query("subjectID", subjectId);
			itemsAdapter.setList(items);
			requestItems(subjectId);
		}

	}
	
	/**
	 * Points the shared request at one subject and asks only for changes since that subject's
	 * stored update time; the last argument is true only when none is stored.
	 */
	private void requestItems(String subjectId){
		itemReq.setSubjectID(subjectId);
		String lastUpdatedTime=itemDb.getLastUpdatedTime(subjectId);
		System.err.println("request item:"+lastUpdatedTime);
		itemReq.setLastUpdatedTime(lastUpdatedTime);
		asynRequest(itemReq, true, TextUtils.isEmpty(lastUpdatedTime));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
			// The list counts its header rows in position; id is the item's index for both the
			// list and the adapter's image clicks (-1 for header and footer rows).
			position = (int) id;
			if(position >= 0 && itemsAdapter.getList().size()>position){
				ItemInfo info=itemsAdapter.getList().get(position);
				ImageCache cache=XianglaApplication.getInstance().getImageCache();
				// At least one of the two pictures must already be cached; otherwise a toast is
				// shown and nothing opens.
				if(!cache.isCached(info.getThumbPicURL())&&!cache.isCached(info.getHDPicURL())){
					ToastMaster.popToast(this, "图片正在加载!");
					return ;
				}

				// Every type other than 2, including the default -1, opens CardEditorActivity.
				Class<?> tagClazz=CardEditorActivity.class;
				// 类型 2 为照片编辑
				if(functionType==2){
					tagClazz=PhotoEditorActivity.class;
				}
				Intent intent = new Intent(this, tagClazz);
				// The whole item is handed to the editor as one extra.
				intent.putExtra("cardItem", info);
				startActivity(intent);
			}
			
		}catch (Exception e) {
		}
		
	}

	@Override
	public void onRefresh() {
		System.out.println("onRefresh...");
		 // Nothing is requested until requestItems has set a subject; the header then goes back to
		 // rest at once. The request keeps the update time set by requestItems.
		 String subjectId=itemReq.getSubjectID();
		 if(subjectId!=null){
			 String lastUpdatedTime=itemDb.getLastUpdatedTime(subjectId);
			System.err.println("request item:" + lastUpdatedTime);
			// A pulled refresh passes false for both flags, unlike the requests made from onCreate
			// and requestItems.
			asynRequest(itemReq, false, false);
		 }else{
			 itemsLv.reset();
		 }
	}
}
