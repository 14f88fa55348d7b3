/*
 * Shows the items of one subject of a function as a pull-to-refresh list, with the current
 * subject's title and introduction in a header and the function's other subjects in a footer. Each
 * screen first fills from the local subject and item databases, then sends an asynchronous
 * request; doStuffWithResult merges the reply into the database and re-reads it. currentIndex is
 * shared by setFunction, the response handler and both click handlers, and marks which subject in
 * the sorted list is displayed. Item requests reuse two request objects chosen by functionType,
 * and onRefresh resends whichever one last received a subject id.
 */
package com.belvalor.xiangla.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalor.xiangla.OnShareListener;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.ItemInfosAdapter;
import com.belvalor.xiangla.adapter.SubjectsAdapter;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ItemInfo;
import com.belvalor.xiangla.api.beans.ItemRequest;
import com.belvalor.xiangla.api.beans.ItemResponse;
import com.belvalor.xiangla.api.beans.MainFunctionInfo;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.SubjectInfo;
import com.belvalor.xiangla.api.beans.SubjectRequest;
import com.belvalor.xiangla.api.beans.SubjectResponse;
import com.belvalor.xiangla.db.ApiPackageDatabase;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.ui.CardEditorActivity;
import com.belvalor.xiangla.ui.PhotoEditorActivity;
import com.belvalor.xiangla.util.ImageCache;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostcardFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener {

	private ApiPackageDatabase<MainFunctionInfo> functionDb;
	private ApiPackageDatabase<SubjectInfo> subjectDb;
	private ApiPackageDatabase<ItemInfo> itemDb;
	
	private MainFunctionInfo functionInfo;
	private String functionId;
	private String subjectId;
	private int functionType;

	/**
	 * Position of the displayed subject within the sorted subject list of functionId; the footer
	 * shows that list with this entry removed.
	 */
	private int currentIndex;
	/**
	 * Function ids whose subject list has already been requested by this fragment, so setFunction
	 * requests each one only once.
	 */
	private List<String> requestedIds;
	private TextView cardTitleTv;
	private TextView cardDespTv;
	private PullToRefreshListView itemsLv;
	private LinearLayout previousSubjectsLv;
	private TextView previousTitleTv;
	private Button viewMoreBtn;
	private SubjectsAdapter subjectsAdapter;
	private ItemInfosAdapter itemsAdapter;
	private LinearLayout titleLl;
	
	/**
	 * Reused item requests: itemReq1 serves function type 2 and itemReq2 every other type, so each
	 * keeps the last subject id and time set on it.
	 */
	private ItemRequest itemReq1;
	private ItemRequest itemReq2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.card_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// All three databases are keyed on the "ID" column.
		functionDb = DBUtil.getDB(MainFunctionInfo.class,"ID");
		itemReq1 = new ItemRequest();
		itemReq1.setMethodName("getItemList");
		itemReq2 = new ItemRequest();
		itemReq2.setMethodName("getItemList");
		List<MainFunctionInfo> functions = functionDb.query();
		requestedIds = new ArrayList<String>();
		// Header and footer are inflated and added here, before setFunction sets the adapter.
		View header = LayoutInflater.from(this.getActivity()).inflate(R.layout.card_list_header, null);
		titleLl = (LinearLayout)header.findViewById(R.id.title_ll);
		cardTitleTv = (TextView) header.findViewById(R.id.card_author_tv);
		cardDespTv = (TextView) header.findViewById(R.id.card_desp_tv);
		itemsLv = (PullToRefreshListView) getActivity().findViewById(
				R.id.card_items_lv);
		
		View footer = LayoutInflater.from(this.getActivity()).inflate(R.layout.card_list_footer,null);
		previousTitleTv = (TextView)footer.findViewById(R.id.previous_title_tv);
		previousSubjectsLv = (LinearLayout) footer.findViewById(R.id.previous_subjects_lv);
		viewMoreBtn = (Button) footer.findViewById(R.id.view_more_btn);
		
		itemsLv.addHeaderView(header);
		itemsLv.addFooterView(footer);
		itemsLv.setOnRefreshListener(this);
		itemsLv.setOnItemClickListener(this);
		subjectDb = DBUtil.getDB(SubjectInfo.class,"ID");
		itemDb = DBUtil.getDB(ItemInfo.class,"ID");
		// Default type 2 picks the first stored function of that type; with no stored functions,
		// or none of type 2, setFunction is not called and the list stays empty.
		this.functionType = 2;
		if (functions.size() == 0)
			return;
		for (MainFunctionInfo functionInfo : functions) {
			if (functionInfo.getFunctionType() == functionType) {
				this.functionInfo = functionInfo;
				break;
			}
		}
		
		// This reads the field set in the loop above, since the loop variable of the same name is
		// out of scope here.
		if (functionInfo != null) {
			setFunction(functionInfo);
		}
	}

	/**
	 * Resets currentIndex to 0 and builds new adapters, then shows the first sorted subject with
	 * its cached items before asking the server for updates.
	 */
	public void setFunction(MainFunctionInfo functionInfo) {
		clearRequest();
		this.functionType = functionInfo.getFunctionType();
		this.functionId = functionInfo.getID();
		currentIndex = 0;
		subjectsAdapter = new SubjectsAdapter(getActivity());
		itemsAdapter = new ItemInfosAdapter(this.getActivity());
		
		viewMoreBtn.setOnClickListener(this);
		itemsAdapter.setOnShareListener((OnShareListener)getActivity());
		itemsAdapter.setOnItemClickListener(this);
		itemsLv.setAdapter(itemsAdapter);
		itemsLv.setOnScrollListener(itemsAdapter);
		
		List<SubjectInfo> subjectInfos = subjectDb.query("functionID", functionId);
		if (subjectInfos == null || subjectInfos.size() <= 0) {
			previousSubjectsLv.setVisibility(View.GONE);
			previousTitleTv.setVisibility(View.GONE);
			viewMoreBtn.setVisibility(View.GONE);
			titleLl.setVisibility(View.GONE);
		} else {
			SubjectInfo currentSubject;
			// Sorts by SubjectInfo's natural order; removing currentIndex takes the displayed
			// subject out, so for sorted [A,B,C,D] the header shows A and the footer gets B, C and
			// D.
			Collections.sort(subjectInfos);
			if (subjectInfos.size()  > currentIndex) {
				currentSubject = subjectInfos.remove(currentIndex);
			} else {
				currentIndex = 0;
				currentSubject = subjectInfos.remove(currentIndex);
			}
			setSubjects(subjectInfos,false);

			subjectId = currentSubject.getID();
			titleLl.setVisibility(View.VISIBLE);
			cardTitleTv.setText(currentSubject.getTitle());
			cardDespTv.setText(currentSubject.getIntroduce());
			System.out.println("query item DB");
			setItems(itemDb.query("subjectID", subjectId));
		}

		// The first call for a function requests its subject list; the flag passed is true only
		// when no last-updated time is stored for that function yet.
		if (!requestedIds.contains(functionId)) {
			requestedIds.add(functionId);
			SubjectRequest subjectRequest = new SubjectRequest();
			subjectRequest.setFunctionID(functionId);
			subjectRequest.setMethodName("getSubjectList");
			String lastUpdatedTime = subjectDb.getLastUpdatedTime(functionId);
			subjectRequest.setLastUpdatedTime(lastUpdatedTime);
			asynRequest(subjectRequest,
					TextUtils.isEmpty(lastUpdatedTime) ? true : false);
		}else{
			// Later calls for the same function send no request and only reset the list's pull
			// state.
			this.itemsLv.reset();
		}
	}

	private void setItems(List<ItemInfo> items) {
		itemsAdapter.setList(items);
	}

	/**
	 * Rebuilds the footer rows from scratch. Collapsed, it shows at most three rows and shows the
	 * view-more button only when there are at least three, so five subjects give three rows and
	 * the button, while two give two rows and no button; expanded, it shows all rows and hides the
	 * button.
	 */
	private void setSubjects(List<SubjectInfo> subjects,boolean expand) {
		previousSubjectsLv.removeAllViews();
		if (subjects != null && subjects.size() != 0) {
			previousSubjectsLv.setVisibility(View.VISIBLE);
			previousTitleTv.setVisibility(View.VISIBLE);
			subjectsAdapter.setList(subjects);
			int size = subjects.size();
			if(!expand){
				size = subjects.size() > 3 ? 3 : subjects.size();
				if (size < 3) {
					viewMoreBtn.setVisibility(View.GONE);
				} else {
					viewMoreBtn.setVisibility(View.VISIBLE);
				}
			}else{
				viewMoreBtn.setVisibility(View.GONE);
			}
			for (int i = 0; i < size; i++) {
				final View childView = subjectsAdapter.getView(i, null, null);				
				
				final int index = i;
				childView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row position is also the index into subjectsAdapter's list, which
						// holds the same subjects passed to this method.
						onItemClick(previousSubjectsLv, childView, index, index);
					}
				});
				previousSubjectsLv.addView(childView);
				// A divider goes between rows but not after the last one, and is skipped while the
				// fragment is detached.
				if (i != size - 1 && getActivity()!=null) {
					ImageView iv = new ImageView(getActivity());
					iv.setBackgroundResource(R.drawable.ic_divider);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					previousSubjectsLv.addView(iv, params);
				}
			}
		} else {
			previousSubjectsLv.setVisibility(View.GONE);
			previousTitleTv.setVisibility(View.GONE);
			viewMoreBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		// Replies that arrive after the fragment has left its activity are dropped before they
		// touch any view.
		if(getActivity()==null){
			return;
		}
		if ("getSubjectList".equals(request.getMethodName())) {
			SubjectRequest req = (SubjectRequest) request;
			ResultResponse<SubjectResponse> response = (ResultResponse<SubjectResponse>)result;
			SubjectResponse resp = response.getResult();
			// New subjects are merged into the database and the function's time stamp is saved, so
			// the next request for this function sends it.
			subjectDb.update(resp.getList());
			subjectDb.setLastUpdatedTime(req.getFunctionID(),
					resp.getLastUpdatedTime());
			List<SubjectInfo> infos = subjectDb.query("functionID", req.getFunctionID());
			Collections.sort(infos);
			if (infos != null && infos.size() > 0) {
				previousSubjectsLv.setVisibility(View.VISIBLE);
				previousTitleTv.setVisibility(View.VISIBLE);
				// The view-more button is shown here, but setSubjects below decides its final
				// visibility.
				viewMoreBtn.setVisibility(View.VISIBLE);
				titleLl.setVisibility(View.VISIBLE);
				// currentIndex is clamped to 0 when the refreshed list has fewer subjects than
				// before.
				if(currentIndex>=infos.size()){
					currentIndex=0;
				}
				SubjectInfo subject = infos.remove(currentIndex);
				setSubjects(infos, false);

				subjectId = subject.getID();
				cardTitleTv.setText(subject.getTitle());
				cardDespTv.setText(subject.getIntroduce());
				// Each subject reply leads to an item request for the subject now displayed.
				requestItems(subjectId);
			}


		} else if ("getItemList".equals(request.getMethodName())) {
			ItemRequest req = (ItemRequest) request;
			ResultResponse<ItemResponse> response = (ResultResponse<ItemResponse>) result;

			ItemResponse resp = response.getResult();
			itemDb.update(resp.getList());
			// The item time stamp is stored per subject id, which is also the key requestItems
			// reads.
			itemDb.setLastUpdatedTime(req.getSubjectID(),
					resp.getLastUpdatedTime());
			System.out.println("query item DB");
			List<ItemInfo> infos = itemDb.query("subjectID", req.getSubjectID());
			setItems(infos);
			// Ends the pull-to-refresh animation, whether the request came from a refresh or a
			// subject change.
			this.itemsLv.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the view-more button uses this listener; it lists every other subject in expanded
		// mode, which also hides the button.
		List<SubjectInfo> subjects = subjectDb.query("functionID", functionId);
		System.err.println("current index?" + currentIndex);
		Collections.sort(subjects);
		SubjectInfo info = subjects.remove(currentIndex);
		System.out.println("info:" + info.getTitle());
		setSubjects(subjects,true);
	}

	/**
	 * Handles a tap on a footer row: the tapped subject becomes the displayed one, and its sorted
	 * position, found with indexOf, becomes currentIndex.
	 */
	public void onItemClick(LinearLayout parent, View view, int position,
			long id) {
		if (parent == this.previousSubjectsLv) {
			SubjectInfo subject = subjectsAdapter.getList().get(position);
			List<SubjectInfo> subjects = subjectDb.query("functionID",
					functionId);
			Collections.sort(subjects);
			currentIndex = subjects.indexOf(subject);
			System.err.println("current index?" + currentIndex);
			subjects.remove(currentIndex);
			setSubjects(subjects,false);

			subjectId = subject.getID();

			cardTitleTv.setText(subject.getTitle());
			cardDespTv.setText(subject.getIntroduce());
			// Cached items are shown at once, and requestItems then asks the server for newer
			// ones.
			List<ItemInfo> items = itemDb.query("subjectID", subjectId);
			setItems(items);
			requestItems(subjectId);
		}

	}

	/**
	 * Both branches do the same work and differ only in which reused request object gets the
	 * subject id and that subject's stored time stamp.
	 */
	private void requestItems(String subjectId) {
		
		ItemRequest itemReq;
		if (functionType == 2) {
			itemReq = itemReq1;
			itemReq.setSubjectID(subjectId);
			String lastUpdatedTime = itemDb.getLastUpdatedTime(subjectId);
			System.err.println("request item:" + lastUpdatedTime);
			itemReq.setLastUpdatedTime(lastUpdatedTime);
		} else {
			itemReq = itemReq2;
			itemReq.setSubjectID(subjectId);
			String lastUpdatedTime = itemDb.getLastUpdatedTime(subjectId);
			System.err.println("request item:" + lastUpdatedTime);
			itemReq.setLastUpdatedTime(lastUpdatedTime);
		}

		// Passes true when no time stamp is stored yet for this subject.
		asynRequest(itemReq, TextUtils.isEmpty(itemReq.getLastUpdatedTime()));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is checked against the adapter's list size before it is used as an index.
		if(itemsAdapter.getList().size()>position){
			ItemInfo info = itemsAdapter.getList().get(position);
			ImageCache cache = XianglaApplication.getInstance().getImageCache();
			// The editor opens only when the item's thumbnail or HD picture is already in the
			// image cache; otherwise a toast is shown instead.
			if(cache.isCached(info.getThumbPicURL()) || cache.isCached(info.getHDPicURL())){
				Class<?> tagClazz = CardEditorActivity.class;
				// Function type 2 opens the photo editor, every other type the card editor.
				if(functionType == 2){
					tagClazz = PhotoEditorActivity.class;
				}
				Intent intent = new Intent(getActivity(),tagClazz);
				intent.putExtra("cardItem", info);
				startActivity(intent);
			}else{
				ToastMaster.popToast(getActivity(), "图片正在加载!");
			}
		}
	}

	@Override
	public void onRefresh() {
		try{
			ItemRequest itemReq;
			if (functionType == 2) {
				itemReq = itemReq1;
			} else {
				itemReq = itemReq2;
			}
			// A refresh resends the request last used for this function type, keeping the time
			// stamp set on it; nothing is sent before any subject has been requested.
			String subjectId = itemReq.getSubjectID();
			if (subjectId != null) {
				String lastUpdatedTime = itemDb.getLastUpdatedTime(subjectId);
				System.err.println("request item:" + lastUpdatedTime);
				// The stored time stamp read above is only printed, and the flag passed is false.
				asynRequest(itemReq, false);
			}
		}catch(Exception e){
			
		}
	}

}
