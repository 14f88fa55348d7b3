/*
 * Shows a list of text cards in one of two modes, chosen by the "showFavorite" intent extra. In
 * normal mode, cached rows for the current type appear from the local database first. A server
 * request then refreshes them, and the response is merged into the database before the list is
 * queried again. The title menu switches type, the footer button pages, and pull-to-refresh
 * reloads. Favorite mode lists only favorited rows from the database and makes no requests. Votes
 * and favorites go through the adapter's bar callbacks, and vote records are kept in the user
 * session, which is committed when the activity is destroyed.
 */
package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvalor.xiangla.ui.NavigationConfig;
import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.TextInfoAdapter;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.CommitUserOpinionRequest;
import com.belvalor.xiangla.api.beans.GetTextItemInfo;
import com.belvalor.xiangla.api.beans.GetTextItemRequest;
import com.belvalor.xiangla.api.beans.GetTextItemResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.db.ApiPackageDatabase;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.util.DiskLruCache;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.ActionBarItem;
import com.belvalor.xiangla.widget.MenuDialog;
import com.belvalor.xiangla.widget.PullToRefreshListView;

import java.util.List;

@NavigationConfig("文字卡")
public class TextCardActivity extends ShareActivity implements PullToRefreshListView.OnRefreshListener,
		TextInfoAdapter.BarsClickListener {

	private TextInfoAdapter itemAdapter;
	private PullToRefreshListView itemsLv;
	/**
	 * IDs already voted up or down, read from the user session; onVote checks them, a successful
	 * vote response appends to them, and onDestroy commits the session.
	 */
	private List<String> voteUpRecords;
	private List<String> voteDownRecords;
	private Button viewMoreBtn;
	private TextView cardTitleTv;
	private TextView cardDespTv;

	/**
	 * One request reused for every list load in normal mode: type switches change its type, paging
	 * sets its reference date, and refresh clears it. It stays null in favorite mode, so only
	 * normal-mode paths use it.
	 */
	private GetTextItemRequest request;
	/**
	 * Rows are keyed by the "ID" column, and the same table holds every type plus the favorite
	 * flag.
	 */
	private ApiPackageDatabase<GetTextItemInfo> txtItemsDb;

	private MenuDialog menuDialog;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_card_list);
		voteUpRecords = XianglaApplication.getInstance().getUserSession().getVoteUpRecords();
		voteDownRecords = XianglaApplication.getInstance().getUserSession().getVoteDownRecords();
		final View header = LayoutInflater.from(this).inflate(R.layout.card_list_header, null);
		String title;
		String despt;
		viewMoreBtn = (Button) LayoutInflater.from(this).inflate(R.layout.white_button, null);
		cardTitleTv = (TextView) header.findViewById(R.id.card_author_tv);
		cardDespTv = (TextView) header.findViewById(R.id.card_desp_tv);
		itemsLv = (PullToRefreshListView) findViewById(R.id.card_items_lv);
		final String fuctionId = getIntent().getStringExtra("fuctinId");
		showFavorite = getIntent().getBooleanExtra("showFavorite", false);
		txtItemsDb = DBUtil.getDB(GetTextItemInfo.class, "ID");
		itemAdapter = new TextInfoAdapter(this);
		itemsLv.setAdapter(itemAdapter);
		itemAdapter.setBarsClickListener(this);
		if (!showFavorite) {
			title = getIntent().getStringExtra("title");
			despt = getIntent().getStringExtra("introduce");
			cardTitleTv.setText(title);
			cardDespTv.setText(despt);
			itemsLv.addHeaderView(header);
			itemsLv.addFooterView(viewMoreBtn);

			viewMoreBtn.setOnClickListener(this);

			// setCompoundDrawables draws a drawable within its own bounds, so they must be set
			// first or the arrow will not appear.
			final Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow);
			titleTv = getSupportedActionBar().getTitleView();
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			titleTv.setCompoundDrawables(null, null, drawable, null);

			titleTv.setOnClickListener(this);

			addNormalActionBarItem("收藏");

			menuDialog = new MenuDialog(this);
			menuDialog.getMenu1().setOnClickListener(this);
			menuDialog.getMenu2().setOnClickListener(this);
			// Clears the title's selected state however the dialog closes, such as by an outside
			// tap; otherwise the next title tap would read as "selected → dismiss" instead of
			// opening the menu.
			menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(final DialogInterface dialog) {
					titleTv.setSelected(false);
				}
			});
			// The starting type is 0, matching request.setType(0) below; the menu hides that type
			// and the title shows it.
			setTitle(menuDialog.getHidden());
			type = String.valueOf(0);
			// Cached rows are shown at once; the request's third argument is true only when the
			// cache for this type was empty.
			List<GetTextItemInfo> subjectInfos = txtItemsDb.query("type", type);
			final boolean hasData = hasData(subjectInfos);
			itemAdapter.setList(subjectInfos);

			request = new GetTextItemRequest();
			request.setMethodName("getTextItemList");
			request.setSubjectID("1");
			request.setType(0);
			asynRequest(request, true, !hasData);
			itemsLv.setOnRefreshListener(this);
		} else {
			// Favorite rows are queried across all types, and no header, footer, menu or request
			// is set up.
			List<GetTextItemInfo> subjectInfos = txtItemsDb.query("favorite", String.valueOf(1));
			itemAdapter.setList(subjectInfos);
			setTitle("收藏");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (type != null) {
			List<GetTextItemInfo> itemsInfo = txtItemsDb.query("type", type);
			itemAdapter.setList(itemsInfo);
			itemAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void doStuffWithResult(final ApiRequest request, final ApiResponse result) {
		super.doStuffWithResult(request, result);
		if ("getTextItemList".equals(request.getMethodName())) {
			ResultResponse<GetTextItemResponse> response = (ResultResponse<GetTextItemResponse>) result;
			GetTextItemResponse resp = response.getResult();
			// A reachEnd of 1 sets the end label; the tag copies the text so onClick can stop
			// paging when it equals that label.
			if (resp.getReachEnd() == 1) {
				viewMoreBtn.setText("加载完成");
			} else {
				viewMoreBtn.setText("查看更多");
			}
			viewMoreBtn.setTag(viewMoreBtn.getText());
			GetTextItemRequest itemRequest = (GetTextItemRequest) request;
			List<GetTextItemInfo> itemInfos = resp.getList();
			// All cached rows, not just this type, so a favorite is kept even if the item was
			// cached under another type.
			List<GetTextItemInfo> dbInfos = txtItemsDb.query();
			// Server items arrive without local state, so each one takes the request's type and
			// keeps the favorite flag of the cached row with the same ID, whatever its type. Without
			// this, the update below would clear favorites on every refresh.
			for (GetTextItemInfo info : itemInfos) {
				info.setType(itemRequest.getType());

				for (GetTextItemInfo dbInfo : dbInfos) {
					if (info.getID().equals(dbInfo.getID()))
						info.setFavorite(dbInfo.isFavorite());
				}
			}
			txtItemsDb.update(itemInfos);
			// The last-updated time is keyed by the subject ID, which is always "1" here.
			txtItemsDb.setLastUpdatedTime(itemRequest.getSubjectID(), resp.getLastUpdatedTime());
			// The list is rebuilt from the database for this type, so it shows cached rows plus
			// the merged page, not just the page returned.
			List<GetTextItemInfo> infos = txtItemsDb.query("type", String.valueOf(itemRequest.getType()));
			itemAdapter.setList(infos);
			itemsLv.onRefreshComplete();
		} else if ("commitUserOpinion".equals(request.getMethodName())) {
			// Guards a vote response arriving when no item was picked in onVote.
			if (votingItem == null)
				return;
			CommitUserOpinionRequest req = (CommitUserOpinionRequest) request;
			int attr = req.getAttitude();
			// Attitude 0 means up and anything else means down, matching onVote's up ? 0 : 1.
			if (attr == 0) {
				votingItem.setRaiseNumber(votingItem.getRaiseNumber() + 1);
				voteUpRecords.add(req.getItemID());
			} else {
				votingItem.setTreadNumber(votingItem.getTreadNumber() + 1);
				voteDownRecords.add(req.getItemID());
			}
			txtItemsDb.update(votingItem);
			itemAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onActionBarItemClick(ActionBarItem item, int position) {
		super.onActionBarItemClick(item, position);
		// Opens this activity in favorite mode with request code 1, but only if at least one
		// favorite exists.
		if (item.getItemId() == R.id.action_bar_right) {
			List<GetTextItemInfo> subjectInfos = txtItemsDb.query("favorite", String.valueOf(1));
			if (subjectInfos.size() > 0) {
				final Intent intent = new Intent(this, TextCardActivity.class);
				intent.putExtra("showFavorite", true);
				startActivityForResult(intent, 1);
			} else {
				ToastMaster.popToast(this, "你目前没有收藏文字卡!");
			}
		}
	}

	private String type;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(final View v) {
		super.onClick(v);
		// Favorite mode has no title menu, paging button or request.
		if (showFavorite)
			return;
		// Each tap toggles the title's selected state, showing the menu 10dp above the title's
		// bottom edge or dismissing it.
		if (v.getId() == titleTv.getId()) {
			titleTv.setSelected(!titleTv.isSelected());
			if (titleTv.isSelected()) {
				menuDialog.setPosition(0, v.getBottom() - Session.getInstance().dip2px(10));
				menuDialog.show();
			} else {
				menuDialog.dismiss();
			}
		} else if (v.getId() == menuDialog.getMenu1().getId()) {
			type = String.valueOf(menuDialog.getMenu1Type());
			List<GetTextItemInfo> itemsInfo = txtItemsDb.query("type", type);
			final boolean hasData = hasData(itemsInfo);
			itemAdapter.setList(itemsInfo);
			request.setType(menuDialog.getMenu1Type());
			menuDialog.dismiss();
			menuDialog.hide(menuDialog.getMenu1Type());
			setTitle(menuDialog.getHidden());
			asynRequest(request, true, !hasData);
		} else if (v.getId() == menuDialog.getMenu2().getId()) {
			type = String.valueOf(menuDialog.getMenu2Type());
			List<GetTextItemInfo> itemsInfo = txtItemsDb.query("type", type);
			final boolean hasData = hasData(itemsInfo);
			itemAdapter.setList(itemsInfo);
			request.setType(menuDialog.getMenu2Type());
			menuDialog.dismiss();
			menuDialog.hide(menuDialog.getMenu2Type());
			setTitle(menuDialog.getHidden());
			asynRequest(request, true, !hasData);
		} else if (v.getId() == viewMoreBtn.getId()) {
			// Paging uses the last shown item's release date as the cursor; with an empty list the
			// previous cursor is kept.
			if (!"加载完成".equals(v.getTag())) {
				List<GetTextItemInfo> items = itemAdapter.getList();
				if (hasData(items))
					request.setReferenceDate((items.get(items.size() - 1)).getReleseDate());
				asynRequest(request);
			}
		}
	}

	/**
	 * False for both null and empty lists.
	 */
	private boolean hasData(List<GetTextItemInfo> itemsInfo) {
		return itemsInfo != null && itemsInfo.size() > 0;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh passes false for both flags, unlike the type switches, and asks for the
		// newest items, not the page after the paging cursor.
		request.setReferenceDate(null);
		asynRequest(request, false, false);
	}

	private GetTextItemInfo votingItem;
	private boolean showFavorite = false;

	@Override
	public void onVote(final int position, final boolean up) {
		if (showFavorite)
			return;
		// Positions at or past the list size are ignored.
		if (itemAdapter.getList().size() > position) {
			votingItem = itemAdapter.getList().get(position);
			if (up && voteUpRecords.contains(votingItem.getID())) {
				ToastMaster.popToast(this, "你今天已经赞过了!");
			} else if (!up && voteDownRecords.contains(votingItem.getID())) {
				ToastMaster.popToast(this, "你今天已经踩过了!");
			} else {
				CommitUserOpinionRequest req = new CommitUserOpinionRequest();
				req.setMethodName("commitUserOpinion");
				req.setFunctionType(votingItem.getFunctionType());
				req.setItemID(votingItem.getID());
				req.setAttitude(up ? 0 : 1);
				asynRequest(req);
			}
		}

	}

	@Override
	public void onShare(final String url) {
	}

	@Override
	public void onFavorite(final int position) {
		if (itemAdapter.getList().size() > position) {
			GetTextItemInfo info = itemAdapter.getList().get(position);
			if (!info.isFavorite()) {
				info.setFavorite(true);
			} else {
				info.setFavorite(false);
			}
			txtItemsDb.update(info);
			if (showFavorite)
				itemAdapter.getList().remove(position);
			itemAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onShare(final String url, final int position) {
		// shareInfo is filled only for a valid position; the image step below runs either way.
		if (itemAdapter.getList().size() > position) {
			GetTextItemInfo info = itemAdapter.getList().get(position);
			shareInfo.setShareUrl(info.getWebURL());
			shareInfo.setTitle("爆笑大咖");
			if (TextUtils.isEmpty(info.getContent())) {
				shareInfo.setContent("最新搞笑图文贺卡，内涵图、冷笑话、内涵段子、色系漫画、搞笑糗事等，让你笑破肚皮。");
			} else {
				shareInfo.setContent(info.getContent());
			}
		}
		// A non-empty url shares the cached bitmap and its local path, or only shows a toast if
		// the bitmap is not loaded yet. An empty url writes the app logo to "temp.jpg" in the disk
		// cache and shares that file.
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = XianglaApplication.getInstance().getImageCache().get(url);
			if (bitmap != null) {
				String picPath = XianglaApplication.getInstance().getImageCache().getLocalPath(url);
				showShareDialog(bitmap, picPath);
			} else {
				ToastMaster.popToast(this, "图片正在加载！");
			}
		} else {
			Bitmap logo = ImageUtils.decodeFromResources(this, R.drawable.logo);
			String path = DiskLruCache.getDiskCache(this, "temp.jpg").toString();
			ImageUtils.saveToLocal(path, logo);
			showShareDialog(logo, path);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XianglaApplication.getInstance().getUserSession().commit();
	}

	@Override
	public void onBackPressed() {
		// The opening instance requeries in onActivityResult whatever the result code is.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

}
