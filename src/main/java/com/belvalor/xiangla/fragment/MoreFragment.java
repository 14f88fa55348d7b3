/*
 * The account tab: shows the signed-in user's profile or a not-logged-in label, and opens account
 * and app screens from its rows. On each resume it draws from the cached UserSession, then
 * requests "userCenter"; the reply is merged into the session and the same drawing runs again.
 * Logging out, after a confirm dialog, ends the session, deletes the local card database and hides
 * the account-only rows. Views are found in onActivityCreated, which runs before onResume, so both
 * the drawing and the clicks can use them.
 */
package com.belvalor.xiangla.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalor.xiangla.UserSession;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.UserCenterRequest;
import com.belvalor.xiangla.api.beans.UserCenterResult;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.db.XianglaCardDataBase;
import com.belvalor.xiangla.ui.AboutActivity;
import com.belvalor.xiangla.ui.BlessingHistoryActivity;
import com.belvalor.xiangla.ui.CommentActivity;
import com.belvalor.xiangla.ui.ErweimaHistoryActivity;
import com.belvalor.xiangla.ui.OriginalShareActivity;
import com.belvalor.xiangla.ui.SettingActivity;
import com.belvalor.xiangla.ui.StatementActivity;
import com.belvalor.xiangla.ui.UserCenterCardManagerActivity;
import com.belvalor.xiangla.ui.UserCenterLoginActivity;
import com.belvalor.xiangla.ui.UserCenterModifyPasswordActivity;
import com.belvalor.xiangla.ui.UserCenterMyInfoActivity;
import com.belvalor.xiangla.widget.RemoteImageView;

/**
 * 我的
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Tapping it opens login or the profile page, depending on whether a user is signed in.
	 */
	private RelativeLayout userInfo;// 用户个人信息

	private RelativeLayout yetLogin;// 已登陆时的布局
	private RemoteImageView userPhoto;// 用户头像
	private TextView userNameText;// 用户昵称
	private TextView userNum;// 用户账号

	private TextView notLogin;// 你没有登陆时的布局

	private RelativeLayout myCard;// 我的卡卷

	private RelativeLayout passwdChange;// 修改密码

	private RelativeLayout sendRecord;// 发送记录

	private RelativeLayout scanRecord;// 扫描记录

	private RelativeLayout assistFunction;// 辅助功能

	private RelativeLayout commentFeedback;// 评价反馈

	private RelativeLayout aboutApp;// 关于

	private RelativeLayout quitLogin;// 退出登陆

	private RelativeLayout originalShare;// 原创上传

	private RelativeLayout impunityStatement;// 免责声明

	/**
	 * Deleted on logout so the next user sees no cards left behind.
	 */
	private XianglaCardDataBase xianglaCardDataBase;

	/**
	 * Read once here; onClick reads the session again before its check.
	 */
	private UserSession user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.more_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		user = XianglaApplication.getInstance().getUserSession();
		xianglaCardDataBase = DBUtil.getXianglaCardDataBase();
		// Clickable rows get this fragment as listener; the photo, name, number and not-login
		// label are only shown or hidden.
		userInfo = (RelativeLayout) getView().findViewById(R.id.user_info);
		userInfo.setOnClickListener(this);
		yetLogin = (RelativeLayout) getView().findViewById(R.id.user_yet_login);
		userPhoto = (RemoteImageView) getView().findViewById(R.id.user_photo);
		userNameText = (TextView) getView().findViewById(R.id.user_name);
		userNum = (TextView) getView().findViewById(R.id.user_num);

		notLogin = (TextView) getView().findViewById(R.id.not_login);

		myCard = (RelativeLayout) getView().findViewById(R.id.my_card);
		myCard.setOnClickListener(this);

		passwdChange = (RelativeLayout) getView()
				.findViewById(R.id.passwd_change);
		passwdChange.setOnClickListener(this);

		sendRecord = (RelativeLayout) getView().findViewById(R.id.send_record);
		sendRecord.setOnClickListener(this);

		scanRecord = (RelativeLayout) getView().findViewById(R.id.scan_record);
		scanRecord.setOnClickListener(this);

		assistFunction = (RelativeLayout) getView().findViewById(
				R.id.assist_function);
		assistFunction.setOnClickListener(this);

		commentFeedback = (RelativeLayout) getView().findViewById(
				R.id.comment_feedback);
		commentFeedback.setOnClickListener(this);

		aboutApp = (RelativeLayout) getView().findViewById(R.id.about_app);
		aboutApp.setOnClickListener(this);

		quitLogin = (RelativeLayout) getView().findViewById(R.id.quit_login);
		quitLogin.setOnClickListener(this);

		originalShare = (RelativeLayout) getView().findViewById(
				R.id.original_content_upload);
		originalShare.setOnClickListener(this);

		impunityStatement = (RelativeLayout) getView().findViewById(
				R.id.impunity_statement);
		impunityStatement.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the tab comes back, so a login or profile change made in another screen
		// shows up, and a new userCenter request goes out.
		checkUserInfomation();
	}

	private void requestUserInfo() {
		UserCenterRequest request = new UserCenterRequest();
		request.setMethodName("userCenter");
		// No dialog, so the refresh runs in the background and offline it does nothing.
		asynRequest(request, false);
	}

	private void checkUserInfomation() {
		// Signed in means a non-null, non-empty username; doStuffWithResult and onClick use the
		// same test.
		if (user.getUsername() != null
				&& !user.getUsername().equals("")) {
			quitLogin.setVisibility(View.VISIBLE);
			passwdChange.setVisibility(View.VISIBLE);
			yetLogin.setVisibility(View.VISIBLE);
			notLogin.setVisibility(View.GONE);
			userNameText.setText(user.getNickname());
			userNum.setText(user.getAccount());
			userPhoto.setImageUrl(user.getAvatar());
			user.commit();
		} else {
			// Only the profile block and photo change here; the logout and password rows keep
			// their current visibility.
			yetLogin.setVisibility(View.GONE);
			notLogin.setVisibility(View.VISIBLE);
			userPhoto.setImageResource(R.drawable.iv_user_default);
		}
		// Sent whether or not a user is signed in, after the cached values are already on screen.
		requestUserInfo();
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		// Called first so the request leaves the pending list.
		super.doStuffWithResult(request, result);
		// Every reply is taken as a userCenter result, since this is the only request the fragment
		// sends.
		ResultResponse<UserCenterResult> response = (ResultResponse<UserCenterResult>) result;
		// The server result is copied into the application's session, then saved.
		XianglaApplication.getInstance().getUserSession().setFrom(response.getResult());
		XianglaApplication.getInstance().getUserSession().commitWithAppend();
		// Redraws with the same rules as checkUserInfomation, but sends no further request, so
		// replies do not loop.
		if (user.getUsername() != null
				&& !user.getUsername().equals("")) {
			quitLogin.setVisibility(View.VISIBLE);
			passwdChange.setVisibility(View.VISIBLE);
			yetLogin.setVisibility(View.VISIBLE);
			notLogin.setVisibility(View.GONE);
			userNameText.setText(user.getNickname());
			userNum.setText(user.getAccount());
			userPhoto.setImageUrl(user.getAvatar());
			user.commit();
		} else {
			yetLogin.setVisibility(View.GONE);
			notLogin.setVisibility(View.VISIBLE);
			userPhoto.setImageResource(R.drawable.iv_user_default);
		}
	}

	// 一个类实现了ONClickListent就要重写这个方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info:
			// Read again so a login made since onActivityCreated is seen.
			user = XianglaApplication.getInstance().getUserSession();
			if (user.getUsername() == null
					|| user.getUsername().equals("")) {
				Intent intentLogin = new Intent(getActivity(),
						UserCenterLoginActivity.class);
				startActivity(intentLogin);
			} else {
				Intent intentUserInfo = new Intent(getActivity(),
						UserCenterMyInfoActivity.class);
				// Started with request code 1; on return, onResume redraws the profile.
				startActivityForResult(intentUserInfo, 1);
			}

			break;

		case R.id.original_content_upload:
			Intent intentOriginal = new Intent(getActivity(),
					OriginalShareActivity.class);
			startActivity(intentOriginal);
			break;
		case R.id.my_card:
			Intent cardManager = new Intent(getActivity(),
					UserCenterCardManagerActivity.class);
			startActivity(cardManager);
			break;
		case R.id.passwd_change:
			Intent intentPasswdChange = new Intent(getActivity(),
					UserCenterModifyPasswordActivity.class);
			startActivity(intentPasswdChange);
			break;
		case R.id.send_record:
			Intent intentBlessHistory = new Intent(getActivity(),
					BlessingHistoryActivity.class);
			startActivity(intentBlessHistory);
			break;
		case R.id.scan_record:
			Intent erweimaHistory = new Intent(getActivity(),
					ErweimaHistoryActivity.class);
			startActivity(erweimaHistory);
			break;
		case R.id.assist_function:
			Intent intentSetting = new Intent(getActivity(),
					SettingActivity.class);
			startActivity(intentSetting);
			break;
		case R.id.about_app:
			Intent intentAbout = new Intent(getActivity(), AboutActivity.class);
			startActivity(intentAbout);
			break;
		case R.id.impunity_statement:
			Intent intentStatement = new Intent(getActivity(),
					StatementActivity.class);
			startActivity(intentStatement);
			break;
		case R.id.comment_feedback:
			Intent intentComment = new Intent(getActivity(),
					CommentActivity.class);
			startActivity(intentComment);
			break;
		case R.id.quit_login:
			// Logout waits for the user to confirm in a dialog.
			showLogoutDialog(getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * Only the confirm button changes state; cancel just closes the dialog.
	 */
	public void showLogoutDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("你确定要退出登录吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The session is ended before the card database is deleted and the views
						// are reset.
						XianglaApplication.getInstance().getUserSession().loginOut();
						xianglaCardDataBase.delete();
						// Views are reset directly here; no userCenter request is sent until the
						// next resume.
						yetLogin.setVisibility(View.GONE);
						notLogin.setVisibility(View.VISIBLE);
						quitLogin.setVisibility(View.GONE);
						passwdChange.setVisibility(View.GONE);
						userPhoto.setImageResource(R.drawable.iv_user_default);
					}
				});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
