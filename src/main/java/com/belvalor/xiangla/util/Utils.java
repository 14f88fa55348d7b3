/*
 * Gathers static helpers used across the screens. Preference reads and writes all go to one
 * private file and commit at once. Each input check returns false after one toast naming the first
 * rule that failed. The pager builders return views whose clicks start other screens. unpackSpeex
 * copies each raw Speex track into the disk cache and decodes it to a WAV, skipping tracks already
 * decoded.
 */
package com.belvalor.xiangla.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.GoodsInfo;
import com.belvalor.xiangla.api.beans.MainFunctionInfo;
import com.belvalor.xiangla.api.beans.MainRecommendInfo;
import com.belvalor.xiangla.api.beans.Template;
import com.belvalor.xiangla.db.ApiPackageDatabase;
import com.belvalor.xiangla.media.JSpeexProcessor;
import com.belvalor.xiangla.remind.Remind;
import com.belvalor.xiangla.ui.BucketListActivity;
import com.belvalor.xiangla.ui.CardListActivity;
import com.belvalor.xiangla.ui.DiyActivity;
import com.belvalor.xiangla.ui.GoodsDetailActivity;
import com.belvalor.xiangla.ui.KnowMeBestActivity;
import com.belvalor.xiangla.ui.OccasionalCardActivity;
import com.belvalor.xiangla.ui.TemplateTopicsActivity;
import com.belvalor.xiangla.ui.ViewPicturesActivity;
import com.belvalor.xiangla.widget.RemoteImageView;
import com.belvalor.xiangla.widget.TemplateElementComponent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers: the app's preferences, input checks that tell the user what is wrong, the pager
 * pages of the home, shop and template screens, texts, and the unpacking of the background music.
 */
public class Utils {

	/** The preferences file, the same one XianglaApplication opens. */
	private static final String PREFS_NAME = "com.belvalor.xiangla";

	/**
	 * Has no stored value on a fresh install, so isFirstStart falls back to its default of true.
	 */
	private static final String KEY_FIRST_START = "firstStart";

	/** The background tracks; each ships as res/raw/<name> (Speex) and is decoded to <name>.wav. */
	private static final String[] SPEEX_TRACKS = { "shengdanjie", "huanleshijie",
			"qingkuaijiezou", "rouyagangqin" };

	/** Templates shown side by side on one gallery page. */
	private static final int TEMPLATES_PER_PAGE = 3;

	private Utils() {
	}

	// ---- preferences ----

	private static SharedPreferences prefs(Context context) {
		// Every helper below opens the file through here, so all of them share one key space; a
		// String and a boolean stored under the same key overwrite each other.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void sharedPreferences(Context context, String key, String value) {
		// commit writes synchronously and blocks the caller until the file is written, so a read
		// right after returns the new value.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void sharedPreferences(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getSharedPreferences(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean getSharedPreferences(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void delSharedPreferences(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	/** True until setFirstStart(false) has been called once. */
	public static boolean isFirstStart() {
		return prefs(XianglaApplication.getContext()).getBoolean(KEY_FIRST_START, true);
	}

	public static void setFirstStart(boolean firstStart) {
		prefs(XianglaApplication.getContext()).edit().putBoolean(KEY_FIRST_START, firstStart)
				.commit();
	}

	// ---- input checks; each one toasts the reason when it fails ----

	/** An 11 digit mainland mobile number. */
	public static boolean isMobilePhoneCorrect(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastMaster.popToast(context, "手机号码不能为空");
			return false;
		}
		// A 1, then a digit from 3 to 9, then nine more digits: 13812345678 passes; 12812345678
		// and any 10-digit number fail.
		if (!phone.matches("^1[3-9]\\d{9}$")) {
			ToastMaster.popToast(context, "请输入正确的手机号码");
			return false;
		}
		return true;
	}

	/** Both entries given, 6 to 16 characters, and equal. */
	public static boolean isPassowrdCorrect(Context context, String password, String again) {
		if (TextUtils.isEmpty(password)) {
			ToastMaster.popToast(context, "密码不能为空");
			return false;
		}
		// The length is checked before the second entry, so a too-short password is reported even
		// when the second field is also empty.
		if (password.length() < 6 || password.length() > 16) {
			ToastMaster.popToast(context, "密码长度应为6-16位");
			return false;
		}
		if (TextUtils.isEmpty(again)) {
			ToastMaster.popToast(context, "请再次输入密码");
			return false;
		}
		if (!password.equals(again)) {
			ToastMaster.popToast(context, "两次输入的密码不一致");
			return false;
		}
		return true;
	}

	/** The 6 digit verification code sent by SMS. */
	public static boolean isValidationCodeCorrect(Context context, String code) {
		if (TextUtils.isEmpty(code)) {
			ToastMaster.popToast(context, "验证码不能为空");
			return false;
		}
		if (!code.matches("^\\d{6}$")) {
			ToastMaster.popToast(context, "请输入6位数字验证码");
			return false;
		}
		return true;
	}

	/** A mobile number, or a fixed line with area code such as 010-12345678. */
	public static boolean isPhoneCorrect(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastMaster.popToast(context, "电话号码不能为空");
			return false;
		}
		// Accepted if either pattern matches. The fixed-line pattern is a 0, two or three more
		// area digits, an optional hyphen, then 7 or 8 digits, so 0755-1234567 and 02112345678
		// pass.
		if (!phone.matches("^1[3-9]\\d{9}$") && !phone.matches("^0\\d{2,3}-?\\d{7,8}$")) {
			ToastMaster.popToast(context, "请输入正确的电话号码");
			return false;
		}
		return true;
	}

	/** A 6 digit postal code. */
	public static boolean isPostalCode(Context context, String code) {
		if (TextUtils.isEmpty(code)) {
			ToastMaster.popToast(context, "邮政编码不能为空");
			return false;
		}
		if (!code.matches("^\\d{6}$")) {
			ToastMaster.popToast(context, "请输入正确的邮政编码");
			return false;
		}
		return true;
	}

	// ---- pager pages ----

	/**
	 * One page per three templates of a topic; each template opens the card editor once its
	 * detailed picture is loaded.
	 */
	public static List<View> createGalleyViews(Context context, List<Template> templates) {
		List<View> views = new ArrayList<View>();
		// A new page starts at every index divisible by three. With 7 templates, pages start at 0,
		// 3 and 6, giving three pages.
		LinearLayout page = null;
		for (int i = 0; i < templates.size(); i++) {
			if (i % TEMPLATES_PER_PAGE == 0) {
				page = new LinearLayout(context);
				page.setOrientation(LinearLayout.HORIZONTAL);
				views.add(page);
			}
			TemplateElementComponent element = new TemplateElementComponent(context);
			element.initFromTemplate(templates.get(i));
			// Zero width with weight 1 splits each page into equal columns, whatever each element
			// would measure on its own.
			page.addView(element, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// The last page keeps the same column width when it holds fewer templates.
		int rest = templates.size() % TEMPLATES_PER_PAGE;
		if (rest != 0) {
			for (int i = rest; i < TEMPLATES_PER_PAGE; i++) {
				page.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
			}
		}
		return views;
	}

	/**
	 * One page per preview picture of a goods item; a tap opens the picture viewer at that page.
	 */
	public static List<View> createGalleyViews(final Context context,
			final List<String> previewImages, final List<String> detailedImages) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < previewImages.size(); i++) {
			// The loop variable cannot be captured by the listener, so each page keeps its own
			// final copy of its position.
			final int index = i;
			RemoteImageView imageView = new RemoteImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setDefaultImageResource(R.drawable.ic_market_loading_default);
			imageView.setImageUrl(previewImages.get(i));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ViewPicturesActivity.class);
					intent.putExtra("index", index);
					// The extras need ArrayLists, so the lists are copied on every tap, whatever
					// List type the caller passed in.
					intent.putStringArrayListExtra("previewImages",
							new ArrayList<String>(previewImages));
					// Without detailed images the viewer receives only the preview list.
					if (detailedImages != null) {
						intent.putStringArrayListExtra("detailedImages",
								new ArrayList<String>(detailedImages));
					}
					context.startActivity(intent);
				}
			});
			views.add(imageView);
		}
		return views;
	}

	/**
	 * One page per home recommendation. Type 0 opens its URL in the browser; any other type opens
	 * the function whose ID is the recommendation's function type.
	 */
	public static List<View> createMainRecommendViews(
			final ApiPackageDatabase<MainFunctionInfo> functionDb,
			List<MainRecommendInfo> infos, final Context context) {
		List<View> views = new ArrayList<View>();
		for (final MainRecommendInfo info : infos) {
			RemoteImageView imageView = new RemoteImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setDefaultImageResource(R.drawable.bg_card_list_item);
			imageView.setImageUrl(info.getStandardPicURL());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (info.getType() == 0) {
						String url = info.getDetailURL();
						if (!TextUtils.isEmpty(url)) {
							if (!url.startsWith("http://") && !url.startsWith("https://")) {
								url = "http://" + url;
							}
							// startActivity throws when no activity can handle the view intent;
							// the exception is printed and the tap does nothing.
							try {
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse(url)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// The function table is keyed by the ID as text, so the number is
						// converted first. No match means the tap does nothing.
						MainFunctionInfo fuc = functionDb.query(String.valueOf(info
								.getFunctionType()));
						if (fuc != null) {
							startFunction(context, fuc);
						}
					}
				}
			});
			views.add(imageView);
		}
		return views;
	}

	/**
	 * Maps function types to screens: 0 to template topics, 1 and 2 to the card list, 3 to
	 * occasional cards, 6 to know-me-best, 7 to DIY and 8 to the bucket list. Any other type, such
	 * as 4 or 5, starts nothing.
	 */
	private static void startFunction(Context context, MainFunctionInfo fuc) {
		int fucType = fuc.getFunctionType();
		Intent intent = null;
		if (fucType == 1 || fucType == 2) {
			intent = new Intent(context, CardListActivity.class);
			// These keys are kept exactly as spelled here; the screen that reads them must use the
			// same spelling.
			intent.putExtra("fuctionType", fuc.getFunctionType());
			intent.putExtra("title", fuc.getTitle());
			intent.putExtra("fuctinId", fuc.getID());
		} else if (fucType == 0) {
			intent = new Intent(context, TemplateTopicsActivity.class);
		} else if (fucType == 3) {
			intent = new Intent(context, OccasionalCardActivity.class);
		} else if (fucType == 7) {
			intent = new Intent(context, DiyActivity.class);
		} else if (fucType == 8) {
			intent = new Intent(context, BucketListActivity.class);
		} else if (fucType == 6) {
			intent = new Intent(context, KnowMeBestActivity.class);
		}
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * One page per recommended goods item of the shop; a tap opens its detail.
	 */
	public static List<View> createReonmendsGallery(final Activity activity,
			List<GoodsInfo> goods) {
		List<View> views = new ArrayList<View>();
		for (final GoodsInfo info : goods) {
			RemoteImageView imageView = new RemoteImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setDefaultImageResource(R.drawable.ic_market_loading_default);
			imageView.setImageUrl(info.getWaterfallThumb());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, GoodsDetailActivity.class);
					intent.putExtra("goodsId", info.getGoodsId());
					// Started for a result with request code 1, so the calling activity's
					// onActivityResult must expect that code.
					activity.startActivityForResult(intent, 1);
				}
			});
			views.add(imageView);
		}
		return views;
	}

	// ---- texts ----

	/**
	 * How long ago a "yyyy-MM-dd HH:mm:ss" time was: 刚刚, N分钟前, N小时前, N天前, or the date
	 * itself after a month. Text in another format is returned as it is.
	 */
	public static String getPeriod(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		Date date;
		try {
			// A new formatter on every call, in the default time zone. parse reads from the start
			// of the text and ignores anything after a full match.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			return time;
		}
		// Whole minutes, rounded toward zero by long division. 90 minutes gives 1 hour, 119
		// minutes still gives 1 hour, and 4320 minutes gives 3 days. A time in the future gives a
		// negative count and falls into the first branch.
		long minutes = (System.currentTimeMillis() - date.getTime()) / (60 * 1000);
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return (minutes / 60) + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return (minutes / (60 * 24)) + "天前";
		}
		// From 43200 minutes, that is 30 days, only the date is shown.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** The label of a reminder's advance, as the advance dialog names it. */
	public static String getAdvanceTime(Remind remind) {
		// advanceSeconds is in seconds, and each case is written as a product to show the
		// interval. Unlisted values fall to whole minutes: 300 gives 5, and anything under 60
		// gives 0.
		switch (remind.advanceSeconds) {
		case 0:
			return "即时提醒";
		case 15 * 60:
			return "提前15分钟";
		case 30 * 60:
			return "提前30分钟";
		case 60 * 60:
			return "提前一小时";
		case 60 * 60 * 2:
			return "提前两小时";
		case 60 * 60 * 24:
			return "提前一天";
		case 60 * 60 * 24 * 2:
			return "提前两天";
		default:
			return "提前" + (remind.advanceSeconds / 60) + "分钟";
		}
	}

	/** The label of a reminder's repeat, as the repeat dialog names it. */
	public static String getRepeatType(Remind remind) {
		switch (remind.repeatType) {
		case Remind.YEARLY_REPEAT:
			return "按年重复";
		case Remind.MONTHLY_REPEAT:
			return "按月重复";
		case Remind.WEEKLY_REPEAT:
			return "按周重复";
		case Remind.DAILY_REPEAT:
			return "按日重复";
		default:
			return "不重复";
		}
	}

	/** The picture as a JPEG, Base64 encoded, as the share uploads send it. */
	public static String getViewsBase64ImageStr(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90. NO_WRAP keeps the Base64 text on one line with no line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Toasts from any thread. */
	public static void toastMessage(final Activity activity, final String message) {
		// runOnUiThread runs the toast at once when already on the UI thread, and otherwise posts
		// it there. This goes around ToastMaster, so these toasts do not replace one another.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// ---- background music ----

	/**
	 * Decodes every background track that is not there yet.
	 */
	public static void unpackSpeex(Context context) {
		// Each track has its own try, so one missing or failed track is logged and the others are
		// still decoded.
		for (String track : SPEEX_TRACKS) {
			try {
				unpackSpeex(context, track + ".spx", false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the Speex track spxName (a res/raw file) into the disk cache folder and decodes it to
	 * the WAV of the same base name there, the file the voice screen plays. Skipped when the WAV
	 * exists, unless overwrite is set. Synchronized, since the application and the voice screen
	 * both start it on their own threads.
	 */
	public static synchronized void unpackSpeex(Context context, String spxName,
			boolean overwrite) throws IOException {
		int dot = spxName.lastIndexOf('.');
		// Only the last extension is removed: shengdanjie.spx gives shengdanjie. A name whose only
		// dot is at index 0 keeps the whole name as its base.
		String base = dot > 0 ? spxName.substring(0, dot) : spxName;
		File wav = DiskLruCache.getDiskCache(context, base + ".wav");
		if (wav.exists() && !overwrite) {
			return;
		}
		// getIdentifier returns 0 when no raw resource has that base name, which is turned into an
		// IOException before any file is created.
		int resId = context.getResources().getIdentifier(base, "raw",
				context.getPackageName());
		if (resId == 0) {
			throw new IOException("no raw resource " + base);
		}
		File spx = DiskLruCache.getDiskCache(context, spxName);
		File parent = spx.getParentFile();
		// The cache folder may not exist yet; without it, FileOutputStream below would fail.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = context.getResources().openRawResource(resId);
		OutputStream out = new FileOutputStream(spx);
		// The finally closes both streams even when a read or write throws, and the IOException
		// still reaches the caller.
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
		// Decoded next to the final name and then renamed, so a player never finds half a file.
		File tmp = new File(wav.getPath() + ".tmp");
		new JSpeexProcessor().decode(spx.getPath(), tmp.getPath());
		// A missing temporary file, or a failed rename, both throw. The copied .spx stays in the
		// cache either way, and the next call tries again because the WAV is still absent.
		if (!tmp.exists() || !tmp.renameTo(wav)) {
			throw new IOException("decoding " + spxName + " failed");
		}
	}

	// ---- misc ----

	/** Little-endian 16 bit samples: len bytes give len / 2 shorts. */
	public static short[] bytes2Shorts(byte[] bytes, int len) {
		short[] shorts = new short[len / 2];
		for (int i = 0; i < shorts.length; i++) {
			// Low byte first: 0x34, 0x12 gives 0x1234. The high byte sign-extends, but the cast
			// keeps only the low 16 bits. An odd len drops its last byte.
			shorts[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
		}
		return shorts;
	}

	public static File getExternalCacheDir(Context context) {
		// getExternalCacheDir returns null when external storage is not available. The fallback
		// builds the usual per-app path from the external storage root instead.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = new File(Environment.getExternalStorageDirectory().getPath()
					+ "/Android/data/" + context.getPackageName() + "/cache/");
		}
		return dir;
	}

	public static long getUsableSpace(File path) {
		// The bytes this process may still write on that volume.
		return path.getUsableSpace();
	}
}
