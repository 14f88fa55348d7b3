/*
 * Shows a card picture, lets the user choose a receiver, and sends the picture and an optional
 * recording as a blessing. onCreate either builds a new SendCardRequest from intent extras or
 * restores a saved one. onActivityResult fills in the receiver, and the send button checks the
 * input before running SendCardTask. That task uploads the files in the background, then makes an
 * "uploadBlessing" API call through DialogTaskExcutor; on success it sets the shared isSent flag
 * and deletes the saved copy, and on failure it offers to save the request for a later resend. A
 * bottom panel that slides up and down holds share buttons for Sina Weibo, Tencent Weibo and
 * WeChat, and a touch outside that panel closes it.
 */
package com.belvalor.xiangla.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.DialogTaskExcutor;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.SendCardRequest;
import com.belvalor.xiangla.api.beans.SendCardResult;
import com.belvalor.xiangla.api.beans.Template;
import com.belvalor.xiangla.binding.SinaWeibo;
import com.belvalor.xiangla.binding.TencentWeibo;
import com.belvalor.xiangla.binding.WeiXin;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.media.Mp3FilePathGenerator;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.DialogBuilder;
import com.belvalor.xiangla.util.FileUtils;
import com.belvalor.xiangla.util.NetworkUtils;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.LoadingDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

@NavigationConfig("赠送卡片")
public class SendCardActivity extends NetworkActivity {

	private ImageView sendcardPivIv;
	private EditText titleEt;
	private TextView receiverTv;
	private Button sinaBtn, tencentBtn, weixinBtn, weixinFriendBtn, receiverBtn,
			sendBtn;
	private RelativeLayout bottomLl;
	private Bitmap bitmap;

	private IWXAPI api;
	private SinaWeibo sinaWeibo;
	private TencentWeibo tencentWeibo;
	private WeiXin weixin;

	/**
	 * True until the bitmap has been inserted into the gallery once; after that, later taps on
	 * save only show a toast.
	 */
	private boolean isSaved = true;

	/**
	 * Path of the picture that is shown and shared; it comes from the screenshot extra, or from
	 * the first file of a restored request.
	 */
	private String picPath = null;
	/**
	 * The pending send; its sign is the key used to update the saved-request database on failure
	 * and to delete the entry on success.
	 */
	SendCardRequest request;

	/**
	 * Static, so it is shared by every instance; it becomes true once the upload API call succeeds
	 * and is reset when leaving for home or going back. While it is true, the send button opens
	 * the blessing history instead.
	 */
	public static boolean isSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sending_card);

		sendcardPivIv = (ImageView) findViewById(R.id.iv_pic_sendcard);
		bottomLl = (RelativeLayout) findViewById(R.id.ll_bottom);
		sinaBtn = (Button) findViewById(R.id.btn_share_sina);
		tencentBtn = (Button) findViewById(R.id.btn_share_tencent);
		weixinBtn = (Button) findViewById(R.id.btn_share_weixin);
		weixinFriendBtn = (Button) findViewById(R.id.btn_share_weixin_pengyouquan);
		titleEt = (EditText) findViewById(R.id.et_title);
		receiverTv = (TextView) findViewById(R.id.tv_receiver);
		receiverBtn = (Button) findViewById(R.id.btn_receiver);
		sendBtn = (Button) findViewById(R.id.btn_send);

		sinaBtn.setOnClickListener(this);
		tencentBtn.setOnClickListener(this);
		weixinBtn.setOnClickListener(this);
		weixinFriendBtn.setOnClickListener(this);
		receiverBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);

		// A request under "extraSendRequest" is one saved earlier and now being resent; without
		// it, a fresh request is built from the other extras.
		request = getIntent().getParcelableExtra("extraSendRequest");
		if (request == null) {
			request = new SendCardRequest();
			// The current time in milliseconds becomes the sign, which later serves as the
			// database key and as the prefix of temp file names.
			request.setSign(String.valueOf(System.currentTimeMillis()));
			Template template = getIntent().getParcelableExtra("template");
			picPath = getIntent().getStringExtra(Constants.SCREENSHOT_PATH);
			String recordPath = getIntent().getStringExtra("record_path");
			String templateId = getIntent().getStringExtra("templateId");
			titleEt.setText(getIntent().getStringExtra("title"));
			// The template id is chosen in order: the Template object, then the "templateId"
			// string extra, then "12".
			if (template != null) {
				request.setTemplateId(template.getTemplateId());
			}else if (templateId != null) {
				request.setTemplateId(templateId);
			}else{
				request.setTemplateId("12");
			}
			// Picture first, recording second, and only files that exist are added; doInBackground
			// treats a two-entry list as picture plus recording.
			ArrayList<File> files = new ArrayList<File>();
			if (picPath != null) {
				File picfile = new File(picPath);
				if (picfile.exists()) {
					files.add(picfile);
				}
			}
			if (recordPath != null) {
				File recordfile = new File(recordPath);
				if (recordfile.exists()) {
					files.add(recordfile);
				}
			}
			request.setFiles(files);
		} else {
			System.out.println(request.getFiles());
			titleEt.setText(request.getBlessingName());
			receiverTv.setText(request.getCardName());
			// A restored request's first file is taken as the picture; any exception here is
			// ignored, leaving picPath null so the screen closes below.
			try{
				picPath = request.getFiles().get(0).toString();
			}catch(Exception e){
			}
		}

		// finish() only schedules closing, so when decoding fails the WeChat setup after it still
		// runs.
		if (picPath == null) {
			ToastMaster.popToast(this, "图片加载失败");
			finish();
		} else {
			bitmap = BitmapFactory.decodeFile(picPath);
			if (bitmap == null) {
				ToastMaster.popToast(this, "图片加载失败");
				finish();
			} else {
				sendcardPivIv.setImageBitmap(bitmap);
			}
			// The WeChat API is registered once here; both WeChat share buttons check
			// isWXAppInstalled through it.
			api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
			api.registerApp("YOUR_WEIXIN_APP_ID");
			weixin = new WeiXin(this);
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		// Only while the share panel is visible: a touch inside it passes through (false), and a
		// touch elsewhere hides the panel and is consumed (true).
		if (bottomLl.getVisibility() == View.VISIBLE) {
			int left = bottomLl.getLeft();
			int right = bottomLl.getRight();
			int top = bottomLl.getTop();
			int bottom = bottomLl.getBottom();
			RectF layoutRectF = new RectF(left, top, right, bottom);
			// The touch y is shifted into the panel's parent coordinates by subtracting the
			// parent's top and the top navigation height; for example, y 900, parent top 100 and
			// navigation 80 gives 720, which is tested against the panel rectangle.
			if (layoutRectF.contains(ev.getX(), ev.getY()
					- ((View) bottomLl.getParent()).getTop()
					- getTopNavigationHeight())) {
				return false;
			} else {
				shareDialogGone();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The share icon toggles the panel by its current visibility.
		if (v.getId() == R.id.send_card_share_iv) {
			if (bottomLl.isShown())
				shareDialogGone();
			else
				shareDialogShow();

		} else if (v.getId() == R.id.send_card_save_iv) {
			if (isSaved) {
				try {
					UUID uuid = UUID.randomUUID();
					// The image is saved under a random UUID title, then a media scan of the
					// external storage root is broadcast. Any failure is only printed and isSaved
					// stays true, so the user can tap again.
					MediaStore.Images.Media.insertImage(getContentResolver(),
							bitmap, uuid.toString(), "save card image");
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse("file://"
									+ Environment.getExternalStorageDirectory())));
					isSaved = false;
					ToastMaster.popToast(this, "成功保存到相册");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				ToastMaster.popToast(this, "图片已保存到相册");
			}

		} else if (v.getId() == R.id.send_card_to_home_iv) {
			// Once sent, the app goes straight to MainActivity, clearing activities above it;
			// otherwise the user must confirm leaving an unsent card.
			if (isSent) {

				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				isSent = false;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您还没有赠送此卡片，是否返回主页?");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(SendCardActivity.this,
								MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						isSent = false;
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}

		} else if (v.getId() == R.id.btn_share_sina) {
			// The panel slides down 600 px over 500 ms and is hidden at once. Weibo binding starts
			// only when the animation ends, and only if the network is available.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 600);
			animation.setDuration(500);
			bottomLl.startAnimation(animation);
			bottomLl.setVisibility(View.GONE);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (isNetworkAvailable()) {
						sinaWeibo = new SinaWeibo(SendCardActivity.this,
								picPath);
						sinaWeibo.binding();
					} else {
						ToastMaster.popToast(SendCardActivity.this,
								R.string.no_net);
					}
				}
			});
		} else if (v.getId() == R.id.btn_share_tencent) {
			TranslateAnimation animation_qq = new TranslateAnimation(0, 0, 0,
					600);
			animation_qq.setDuration(500);
			bottomLl.startAnimation(animation_qq);
			bottomLl.setVisibility(View.GONE);
			animation_qq.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (isNetworkAvailable()) {
						tencentWeibo = new TencentWeibo(SendCardActivity.this,
								picPath);
						tencentWeibo.binding();

					} else {
						ToastMaster.popToast(SendCardActivity.this,
								"当前网络不可用，请查看您的网络~");
					}
				}
			});

		} else if (v.getId() == R.id.btn_share_weixin) {
			// The WeChat shares act immediately after hiding the panel, without waiting for the
			// animation.
			shareDialogGone();
			if (api.isWXAppInstalled()) {
				weixin.shareToFriend(bitmap);
			} else
				ToastMaster.popToast(this, "您还没有安装微信，请您先安装微信~");
		} else if (v.getId() == R.id.btn_share_weixin_pengyouquan) {
			shareDialogGone();
			if (api.isWXAppInstalled()) {
				weixin.shareToFriendCircle(bitmap);
			} else
				ToastMaster.popToast(this, "您还没有安装微信，请您先安装微信~");
		} else if (v.getId() == R.id.btn_receiver) {
			Intent intent_receiver = new Intent(this,
					ChooseRecevierActivity.class);
			// Request code 0 marks the receiver picker, whose result onActivityResult copies into
			// the request.
			startActivityForResult(intent_receiver, 0);
		} else if (v.getId() == R.id.btn_send) {
			// Sending needs a non-empty receiver text and a binding number accepted by
			// Utils.isMobilePhoneCorrect. The title is trimmed into the blessing name, and the
			// send time is formatted by the session.
			if (!isSent) {
				String blessingName = titleEt.getEditableText().toString()
						.trim();
				if (receiverTv.getText().equals("")) {
					ToastMaster.popToast(this, "请选择接收人~");
				} else if (Utils.isMobilePhoneCorrect(this,
						request.getBindingNumber())) {
					request.setBlessingName(blessingName);
					request.setSendTime(getSession().formartDate(new Date()));
					new SendCardTask(this, request).execute((Void) null);

				} else
					ToastMaster.popToast(this, "您赠送人的手机号不合法~");
			} else {
				Intent intentBlessHistory = new Intent(this,
						BlessingHistoryActivity.class);
				startActivity(intentBlessHistory);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 1 go to the Tencent Weibo binding, but only when resultCode is
		// 1.
		if (requestCode == 1) {
			if (resultCode == 1) {
				tencentWeibo.tencent_reponse(data);
			}
		} else if (requestCode == 0 && data != null) {
			// The picked receiver's id, type, name and trimmed number are copied into the request;
			// the name is also shown on screen.
			String cardId = data.getExtras().getString("cardId");
			String cardType = data.getExtras().getString("cardType");
			String bindingNumber = data.getExtras().getString("bindingNumber")
					.trim();
			String cardName = data.getExtras().getString("cardName");
			receiverTv.setText(cardName);
			request.setCardId(cardId);
			request.setCardName(cardName);
			request.setCardType(cardType);
			request.setBindingNumber(bindingNumber);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the panel if it is shown; otherwise it finishes and resets isSent. Every key
		// returns true, so all key presses are consumed here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (bottomLl.isShown()) {
				shareDialogGone();
			} else {
				finish();
				isSent = false;
			}
		}
		return true;
	}

	/**
	 * Visibility is set before the animation finishes, so the slide is only visual; the panel
	 * stops taking touches at once.
	 */
	private void shareDialogGone() {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 600);
		animation.setDuration(500);
		bottomLl.startAnimation(animation);
		bottomLl.setVisibility(View.GONE);
	}

	private void shareDialogShow() {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 600, 0);
		animation.setDuration(500);
		bottomLl.startAnimation(animation);
		bottomLl.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends in two stages: the files are uploaded in doInBackground, then the returned file
	 * references go into an API call made from onPostExecute.
	 */
	private class SendCardTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private LoadingDialog progressDialog;
		private SendCardRequest request;

		public SendCardTask(Context context, SendCardRequest request) {
			this.context = context;
			this.request = request;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no network, the failure dialog is shown and the task is cancelled before it
			// starts; a cancelled AsyncTask gets no onPostExecute, so only one dialog appears.
			if (!Session.getInstance().isNetworkAvailable()) {
				doWithSendFailed();
				cancel(true);
			} else {
				progressDialog = new LoadingDialog(context);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// Cancelling the loading dialog cancels the task, so onPostExecute is skipped and
				// no API call is made.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// A two-entry list is picture plus recording. A WAV recording is swapped for the
				// encoded MP3; others (the DIY recorder's 3GP) are uploaded as they are.
				if (request.getFiles() != null && request.getFiles().size() == 2) {
					List<File> files = new ArrayList<File>();
					files.add(request.getFiles().get(0));
					File recordFile = request.getFiles().get(1);
					String recordFilePath = recordFile.toString();
					if (recordFilePath.endsWith(".wav")) {
						String mp3Path = XianglaApplication.getInstance()
								.getBlockedMp3Path();
						// When the encoded path is not this recording's own MP3 (none is ready, or
						// it is another take's), this recording is encoded and the path read
						// again. If it is still null, the recording is dropped and only the
						// picture is uploaded.
						if (mp3Path == null || !mp3Path.equals(
								new Mp3FilePathGenerator().generateNewPath(recordFilePath))) {
							XianglaApplication.getInstance().encodeMp3Asyn(
									recordFilePath);
							mp3Path = XianglaApplication.getInstance().getBlockedMp3Path();
						}
						if (mp3Path != null) {
							System.out.println("speex path :" + mp3Path);
							files.add(new File(mp3Path));
						}
					} else {
						files.add(recordFile);
					}
					request.setFiles(files);
				}
				// Posts the file list to server_url plus "apiupload2"; the response string, or
				// null after any throwable, becomes the result passed to onPostExecute.
				return NetworkUtils.upload(getString(R.string.server_url) + "apiupload2",
						request.getFiles());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (result != null) {
					// The JSON must contain blessingPicture, blessingAudio and blessingVideo;
					// getString throws when one is missing, which the catch below turns into the
					// failure dialog.
					JSONObject json = new JSONObject(result);
					String blessingPicture = json
							.getString("blessingPicture");
					String blessingAudio = json.getString("blessingAudio");
					String blessingVideo = json.getString("blessingVideo");
					// The same request object is reused as the "uploadBlessing" call, carrying the
					// uploaded references and an empty blessing message.
					request.setMethodName("uploadBlessing");
					request.setBlessingMessage("");
					request.setBlessingPicture(blessingPicture);
					request.setBlessingVideo(blessingVideo);
					request.setBlessingAudio(blessingAudio);

					DialogTaskExcutor.executeTask(context, request,
							new DialogTaskExcutor.TaskResultPicker() {

								@SuppressWarnings("unchecked")
								@Override
								public void doStuffWithResult(
										ApiRequest request, ApiResponse result) {
									if ("uploadBlessing".equals(request
											.getMethodName())) {
										// On success the title and receiver are locked and the
										// send button gets the history look; together with isSent,
										// a later tap on it opens the history.
										isSent = true;
										titleEt.setEnabled(false);
										receiverBtn.setClickable(false);
										sendBtn.setBackgroundResource(R.drawable.sendhistory_selector);
										final ResultResponse<SendCardResult> response = (ResultResponse<SendCardResult>) result;
										AlertDialog.Builder builder = new AlertDialog.Builder(
												context);
										builder.setMessage("亲！上传成功喽！给TA一个短信提醒吧！");
										builder.setTitle("提示");
										builder.setPositiveButton(
												"确认",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														String blessingUrl = response
																.getResult()
																.getBlessingUrl();
														// Opens the messaging app addressed to the
														// receiver's number, with the blessing URL appended
														// to the body text; the user still sends it.
														Uri uri = Uri.parse("smsto:"
																+ SendCardTask.this.request
																		.getBindingNumber());
														Intent it = new Intent(
																Intent.ACTION_SENDTO,
																uri);
														it.putExtra(
																"sms_body",

																"亲！我给您送了一份["
																		+ "想啦".trim()
																		+ "]的祝福，赶快来倾听吧"
																		+ blessingUrl);
														context.startActivity(it);
													}
												});
										builder.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										builder.create().show();
										// The saved copy under this sign is removed, since a
										// resend is no longer needed.
										DBUtil.getSendCardRequestDatabase()
												.delete(request.getSign());
									}
								}

								@Override
								public void doStuffWithResponseError(
										ApiRequest request, String resultDesc) {
									doWithSendFailed();
								}

								@Override
								public void onPrepareExecute(ApiRequest request) {

								}

								@Override
								public void doStuffWithNoResult(
										ApiRequest request) {
									doWithSendFailed();
								}
							});
				} else {
					doWithSendFailed();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				doWithSendFailed();
			}
		}

		/**
		 * On confirm, each file is copied into TEMP_DIR as sign + "_" + its name (sign 123 and
		 * card.png gives 123_card.png). The request is then stored with those copies. A file that
		 * cannot be opened is skipped and left out of the saved list.
		 */
		private void doWithSendFailed() {
			DialogBuilder.buildDialog(this.context,
					"发送失败，是否把内容保存到发送记录，在网络流畅的时候重发？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							File dir = new File(Constants.TEMP_DIR);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							List<File> files = request.getFiles();
							List<File> tempFiles = new ArrayList<File>();
							for (File file : files) {
								FileInputStream fin = null;
								try {
									File tempFile = new File(dir,
											request.getSign() + "_"
													+ file.getName());

									fin = new FileInputStream(file);

									FileUtils.saveToLocal(
											tempFile.toString(), fin);
									tempFiles.add(tempFile);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} finally {
									if (fin != null) {
										try {
											fin.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
							request.setFiles(tempFiles);
							// The request is stored with its temp copies; the record is keyed by
							// its sign, which a successful resend later deletes.
							DBUtil.getSendCardRequestDatabase().update(request);
							ToastMaster.popToast(context, "保存成功~");
						}
					}).show();

		}
	}

}
