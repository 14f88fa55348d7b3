/*
 * Builds the hall screen: a pull-to-refresh list of functions under a header pager of
 * recommendations, both cached in local databases. onActivityCreated first fills the list from the
 * cache, then asks the server for changes since each table's stored update time, showing a dialog
 * only when no time is stored. Replies in doStuffWithResult save the new rows and time, then
 * rebuild the pager or the list; a pull resends only the function request. A tap counts the click
 * in the user session and opens a screen picked by function type.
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

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.UserSession;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.MainFunctionsAdapter;
import com.belvalor.xiangla.adapter.SimplePageAdapter;
import com.belvalor.xiangla.adapter.ViewBlessingsPageAdapter;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.MainFunctionInfo;
import com.belvalor.xiangla.api.beans.MainFunctionResponse;
import com.belvalor.xiangla.api.beans.MainRecommendInfo;
import com.belvalor.xiangla.api.beans.MainRecommendResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.UpdatesRequest;
import com.belvalor.xiangla.db.ApiPackageDatabase;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.ui.BucketListActivity;
import com.belvalor.xiangla.ui.CardListActivity;
import com.belvalor.xiangla.ui.DiyActivity;
import com.belvalor.xiangla.ui.KnowMeBestActivity;
import com.belvalor.xiangla.ui.OccasionalCardActivity;
import com.belvalor.xiangla.ui.TemplateTopicsActivity;
import com.belvalor.xiangla.ui.TextCardActivity;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.CirclePagerIndicator;
import com.belvalor.xiangla.widget.IndicatableViewPager;
import com.belvalor.xiangla.widget.PullToRefreshListView;

import java.util.List;

/**
 * 大厅
 */
public class HallFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener{

	private CirclePagerIndicator circlePagerIndicator;// 发现页滚动下面的点
	private IndicatableViewPager indicatableViewPager;// 发现页的滚动ViewPager

	private PullToRefreshListView categoryLv; // 下拉显示的总列表listview
	private MainFunctionsAdapter fucAdapter;

	/**
	 * Both databases store a last updated time that is sent with the next request.
	 */
	private ApiPackageDatabase<MainRecommendInfo> recommendDb;
	private ApiPackageDatabase<MainFunctionInfo> functionDb;
	/**
	 * Kept as a field so onRefresh resends this same object; while it is still pending,
	 * BaseFragment skips the resend.
	 */
	private UpdatesRequest fucRequest;
	/**
	 * Holds the per-function click counts that onItemClick raises.
	 */
	private UserSession user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hall_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// The user session is read before any view is built.
		user = XianglaApplication.getInstance().getUserSession();
		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.hall_header, null);
		indicatableViewPager = (IndicatableViewPager) header
				.findViewById(R.id.fall_viewpager);
		circlePagerIndicator = (CirclePagerIndicator) header
				.findViewById(R.id.fall_viewpager_indic);
		indicatableViewPager.setIndicator(circlePagerIndicator);

		categoryLv = (PullToRefreshListView) getView()
				.findViewById(R.id.hall_lv);
		// The header holds the recommend pager and scrolls with the function list. It is no list
		// item: a tap on it reaches its pages, not onItemClick.
		categoryLv.addHeaderView(header, null, false);
		categoryLv.setOnRefreshListener(this);
		categoryLv.setOnItemClickListener(this);
		fucAdapter = new MainFunctionsAdapter(getActivity());
		categoryLv.setAdapter(fucAdapter);
		categoryLv.setOnScrollListener(fucAdapter);

		recommendDb = DBUtil.getDB(MainRecommendInfo.class, "ID");
		functionDb = DBUtil.getDB(MainFunctionInfo.class, "ID");

		// The list shows cached rows sorted by orderIndex ascending before any reply; it is empty
		// on first run.
		fucAdapter.setList(functionDb.query(null, null, "orderIndex asc"));

		// request recommend list
		UpdatesRequest recRequest = new UpdatesRequest();
		recRequest.setMethodName("mainRecommendList");
		String lastUpdateTime = recommendDb.getLastUpdatedTime();
		recRequest.setLastUpdatedTime(lastUpdateTime);
		// isEmpty is true for null or "", so with nothing stored yet a dialog is shown; later runs
		// update quietly.
		asynRequest(recRequest, TextUtils.isEmpty(lastUpdateTime));

		fucRequest = new UpdatesRequest();
		fucRequest.setMethodName("mainFunctionList");
		lastUpdateTime = functionDb.getLastUpdatedTime();
		fucRequest.setLastUpdatedTime(lastUpdateTime);
		// Same rule as the recommend request: a dialog only when no time is stored.
		asynRequest(fucRequest, TextUtils.isEmpty(lastUpdateTime)?true:false);

		// Shows the cached recommendations at once; a reply swaps in a SimplePageAdapter.
		ViewBlessingsPageAdapter adapter = new ViewBlessingsPageAdapter(
				this.getActivity(), functionDb, recommendDb.query());
		indicatableViewPager.setAdapter(adapter);

	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {

		// Called first so the request leaves the pending list even when the fragment has been
		// detached.
		super.doStuffWithResult(request, result);
		// After detach getActivity is null and the reply is dropped without touching views or
		// databases.
		if (getActivity() != null) {
			if ("mainRecommendList".equals(request.getMethodName())) {
				// recommend list
				ResultResponse<MainRecommendResponse> response = (ResultResponse<MainRecommendResponse>) result;
				MainRecommendResponse resp = response.getResult();
				System.err
						.println("setLastUpdate time:" + resp.getLastUpdatedTime());

				// update database
				recommendDb.setLastUpdatedTime(resp.getLastUpdatedTime());
				recommendDb.update(resp.getList());
				// refresh views
				List<View> views = Utils.createMainRecommendViews(functionDb,
						recommendDb.query(), getActivity());
				SimplePageAdapter simplePageAdapter = new SimplePageAdapter(
						views);
				indicatableViewPager.setAdapter(simplePageAdapter);

			} else if ("mainFunctionList".equals(request.getMethodName())) {
				// Unchecked cast: the reply for this method name is taken to wrap a
				// MainFunctionResponse.
				ResultResponse<MainFunctionResponse> response = (ResultResponse<MainFunctionResponse>) result;
				MainFunctionResponse resp = response.getResult();
				functionDb.setLastUpdatedTime(resp.getLastUpdatedTime());
				functionDb.update(resp.getList());
				// refresh
				fucAdapter.setList(functionDb
						.query(null, null, "orderIndex asc"));
				// Only the function reply (or its failure, in onRequestFailed) ends the
				// pull-to-refresh, since onRefresh re-sends only fucRequest.
				categoryLv.onRefreshComplete();
			}

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Lifecycle logging only.
		System.out.println("attach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("detach");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has two header rows before the first function entry
		MainFunctionInfo fuc = fucAdapter.getList().get(position - 2);
		// Clicks are counted only for functions with an ID, and commit saves the count.
		if (fuc.getID() != null) {
			user.increaseFunctionClickTimes(fuc.getID());
			user.commit();
		}
		// function types 1 and 2 open the card list
		if (fuc.getFunctionType() == 1
				|| fuc.getFunctionType() == 2) {
			Intent intent = new Intent(getActivity(), CardListActivity.class);
			// The extra keys are spelled as they stand; the target activity must read the same
			// keys.
			intent.putExtra("fuctionType", fuc.getFunctionType());
			intent.putExtra("title", fuc.getTitle());
			intent.putExtra("fuctinId", fuc.getID());
			getActivity().startActivity(intent);
		} else if (fuc.getFunctionType() == 0) {
			Intent intent = new Intent(getActivity(),
					TemplateTopicsActivity.class);
			getActivity().startActivity(intent);
		} else if (fuc.getFunctionType() == 3) {
			Intent intent = new Intent(getActivity(),
					OccasionalCardActivity.class);
			getActivity().startActivity(intent);

		} else if (fuc.getFunctionType() == 7) {
			Intent intent = new Intent(getActivity(), DiyActivity.class);
			getActivity().startActivity(intent);

		} else if (fuc.getFunctionType() == 8) {
			Intent intent = new Intent(getActivity(), BucketListActivity.class);
			getActivity().startActivity(intent);

		} else if (fuc.getFunctionType() == 6) {
			Intent intent = new Intent(getActivity(), KnowMeBestActivity.class);
			getActivity().startActivity(intent);

		} else if (fuc.getFunctionType() == 9) {
			Intent intent = new Intent(getActivity(), TextCardActivity.class);
			intent.putExtra("fuctionType", fuc.getFunctionType());
			intent.putExtra("title", fuc.getTitle());
			intent.putExtra("fuctinId", fuc.getID());
			intent.putExtra("introduce", fuc.getIntroduce());
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		System.out.println("on refresh");
		// No dialog here, as the pull header already shows progress.
		asynRequest(fucRequest, false);
		// Offline nothing is sent and no reply comes, so the header goes back to rest.
		if (!Session.getInstance().isNetworkAvailable()) {
			categoryLv.reset();
		}
	}

	/**
	 * A failed function request ends the pull-to-refresh too, without noting an update.
	 */
	@Override
	public void onRequestFailed(ApiRequest request, String responseDesc, Exception ex) {
		// Called first so the failed request leaves the pending list.
		super.onRequestFailed(request, responseDesc, ex);
		if ("mainFunctionList".equals(request.getMethodName())) {
			// A failed recommend request leaves the list header as it is.
			categoryLv.reset();
		}
	}

}
