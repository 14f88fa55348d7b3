/*
 * Reads and writes the user's preferences through a write-back layer: setters put values into
 * pending, and read() answers from pending first and then from the file, so this object already
 * sees a value that is not yet committed. commit() writes pending, removing keys whose value is
 * null, and also writes the vote lists and click counts if they were loaded. commitWithAppend()
 * writes only the non-null pending values, and loginOut() drops pending and deletes the login
 * keys. Vote lists and click counts are read lazily and cached in this object, so each load()
 * gives a new, independent view.
 */
package com.belvalor.xiangla;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalor.xiangla.api.beans.UserCenterResult;
import com.belvalor.xiangla.util.CalendarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local user's state, kept in the same preferences file and under the same keys that the
 * login, profile and logout screens write through Utils. The login keys are read live, so a login
 * made on another screen shows here at once. Setters only take effect in the file on commit().
 */
public class UserSession {

	private static final String PREFS_NAME = "com.belvalor.xiangla";

	private static final String KEY_OCCASIONAL_CARD_SWITCH = "occasionalCardSwitch";
	private static final String KEY_OCCASIONAL_CARD_TIME = "occasionalCardTime";
	private static final String KEY_SEND_CARD_TIME = "sendCardTime";
	private static final String KEY_TAKE_CARD_TIME = "takeCardTime";
	private static final String KEY_VOTE_UP_RECORDS = "voteUpRecords";
	private static final String KEY_VOTE_DOWN_RECORDS = "voteDownRecords";
	private static final String KEY_VOTE_DAY = "voteRecordsDay";
	private static final String KEY_FUNCTION_CLICK_TIMES = "functionClickTimes";

	/** The keys the logout of the user centre deletes; loginOut deletes the same ones. */
	private static final String[] LOGIN_KEYS = { "nickname", "vipName", "vipType", "vipLevel",
			"expiryDate", "remainingTime", "account", "gender", "birthday", "photourl",
			"provinceId", "cityId", "districtId", "state", "firstlogin", "username", "password",
			"loginType", "sessionId", "CardList_LastUpdateTime", "CardList_LastUpdateTime2",
			"recentCard", "showList", "cardId", "not_notification" };

	private static final String SEPARATOR = ",";

	private SharedPreferences prefs;

	/** Values set but not yet committed, by preference key. */
	private Map<String, String> pending = new LinkedHashMap<String, String>();

	private List<String> voteUpRecords;
	private List<String> voteDownRecords;
	private Map<String, Integer> functionClickTimes;

	private UserSession(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static UserSession load() {
		return new UserSession(XianglaApplication.getContext());
	}

	/**
	 * A key set to null in pending returns null here, not def, because containsKey is tested
	 * rather than the value.
	 */
	private String read(String key, String def) {
		if (pending.containsKey(key)) {
			return pending.get(key);
		}
		return prefs.getString(key, def);
	}

	public String getUsername() {
		return read("username", "");
	}

	public String getNickname() {
		return read("nickname", "");
	}

	public String getAccount() {
		return read("account", "");
	}

	/** The avatar URL, stored as "photourl" by the profile screens. */
	public String getAvatar() {
		return read("photourl", "");
	}

	/**
	 * Takes the profile the server returned; commitWithAppend writes it under the keys the
	 * profile screens use.
	 */
	public void setFrom(UserCenterResult result) {
		// Server fields may be null and stay in pending as null. commitWithAppend skips them, so
		// the stored value survives, while commit would delete that key.
		pending.put("nickname", result.getNickname());
		pending.put("vipName", result.getVipName());
		pending.put("vipType", result.getVipType());
		pending.put("vipLevel", result.getVipLevel());
		pending.put("expiryDate", result.getExpiryDate());
		pending.put("remainingTime", result.getRemainingTime());
		pending.put("account", result.getAccount());
		pending.put("gender", result.getGender());
		pending.put("birthday", result.getBirthday());
		pending.put("photourl", result.getAvatar());
		pending.put("provinceId", result.getProvinceId());
		pending.put("cityId", result.getCityId());
		pending.put("districtId", result.getDistrictId());
		pending.put("state", result.getState());
	}

	// ---- occasional cards ----

	/** "0" until the share bonus of the day has been taken, then "1". */
	public String getOccasionalCardSwitch() {
		return read(KEY_OCCASIONAL_CARD_SWITCH, "0");
	}

	public void setOccasionalCardSwitch(String value) {
		pending.put(KEY_OCCASIONAL_CARD_SWITCH, value);
	}

	/** The day the counters belong to, or null before the first day. */
	public String getOccasionalCardTime() {
		return read(KEY_OCCASIONAL_CARD_TIME, null);
	}

	public void setOccasionalCardTime(String value) {
		pending.put(KEY_OCCASIONAL_CARD_TIME, value);
	}

	/** Cards left to send today, as a number string. */
	public String getSendCardTime() {
		return read(KEY_SEND_CARD_TIME, "0");
	}

	public void setSendCardTime(String value) {
		pending.put(KEY_SEND_CARD_TIME, value);
	}

	/** Cards left to draw today, as a number string. */
	public String getTakeCardTime() {
		return read(KEY_TAKE_CARD_TIME, "0");
	}

	public void setTakeCardTime(String value) {
		pending.put(KEY_TAKE_CARD_TIME, value);
	}

	// ---- votes and clicks ----

	/**
	 * The item ids voted up today. The list is live: callers add to it and commit.
	 */
	public List<String> getVoteUpRecords() {
		loadVoteRecords();
		return voteUpRecords;
	}

	/**
	 * The item ids voted down today. The list is live: callers add to it and commit.
	 */
	public List<String> getVoteDownRecords() {
		loadVoteRecords();
		return voteDownRecords;
	}

	/**
	 * Votes count once a day, so records stored on another day start empty.
	 */
	private void loadVoteRecords() {
		// Loaded once per object; later calls return the same list objects, so votes the caller
		// adds appear in the next get and are written by commit.
		if (voteUpRecords == null) {
			// Today's date and the stored day are compared as CalendarUtils strings. With no
			// stored day (null), the file's records count as another day's and both lists start
			// empty.
			boolean sameDay = CalendarUtils.getStringDateShort().equals(prefs.getString(KEY_VOTE_DAY, null));
			voteUpRecords = split(sameDay ? prefs.getString(KEY_VOTE_UP_RECORDS, null) : null);
			voteDownRecords = split(sameDay ? prefs.getString(KEY_VOTE_DOWN_RECORDS, null) : null);
		}
	}

	public void increaseFunctionClickTimes(String functionId) {
		loadFunctionClickTimes();
		Integer times = functionClickTimes.get(functionId);
		functionClickTimes.put(functionId, times == null ? 1 : times + 1);
	}

	private void loadFunctionClickTimes() {
		if (functionClickTimes == null) {
			functionClickTimes = new HashMap<String, Integer>();
			// Stored as "id:count" pairs joined by commas, e.g. "a:2,b:5" loads as a=2 and b=5.
			for (String entry : split(prefs.getString(KEY_FUNCTION_CLICK_TIMES, null))) {
				// lastIndexOf splits at the last colon, so "x:y:3" gives id "x:y" with count 3. i
				// > 0 skips an entry with no colon or with an empty id.
				int i = entry.lastIndexOf(':');
				if (i > 0) {
					functionClickTimes.put(entry.substring(0, i),
							Integer.valueOf(entry.substring(i + 1)));
				}
			}
		}
	}

	private static List<String> split(String value) {
		List<String> list = new ArrayList<String>();
		// A null or empty string gives an empty list, so an empty list saved by join as "" reads
		// back empty rather than as one empty entry. A value holding a comma reads back as several
		// entries.
		if (!TextUtils.isEmpty(value)) {
			for (String s : value.split(SEPARATOR)) {
				list.add(s);
			}
		}
		return list;
	}

	private static String join(List<String> list) {
		return TextUtils.join(SEPARATOR, list);
	}

	// ---- saving ----

	/**
	 * Writes every value set since the last commit (a null removes the key), the vote records and
	 * the function click counts.
	 */
	public void commit() {
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, String> e : pending.entrySet()) {
			if (e.getValue() == null) {
				editor.remove(e.getKey());
			} else {
				editor.putString(e.getKey(), e.getValue());
			}
		}
		pending.clear();
		if (voteUpRecords != null) {
			// The day is stamped only when the vote lists were loaded in this object; loading then
			// uses it to decide whether the lists still count.
			editor.putString(KEY_VOTE_DAY, CalendarUtils.getStringDateShort());
			editor.putString(KEY_VOTE_UP_RECORDS, join(voteUpRecords));
			editor.putString(KEY_VOTE_DOWN_RECORDS, join(voteDownRecords));
		}
		if (functionClickTimes != null) {
			List<String> entries = new ArrayList<String>();
			for (Map.Entry<String, Integer> e : functionClickTimes.entrySet()) {
				// The pairs come out in HashMap order, which is not fixed; loading does not depend
				// on it.
				entries.add(e.getKey() + ":" + e.getValue());
			}
			editor.putString(KEY_FUNCTION_CLICK_TIMES, join(entries));
		}
		// Editor.commit() writes before returning, so a later load() on any screen reads these
		// values.
		editor.commit();
	}

	/**
	 * Adds the values set since the last commit to what is stored: a value the server left out
	 * (null) keeps the stored one.
	 */
	public void commitWithAppend() {
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, String> e : pending.entrySet()) {
			if (e.getValue() != null) {
				editor.putString(e.getKey(), e.getValue());
			}
		}
		pending.clear();
		editor.commit();
	}

	/**
	 * Deletes the stored login and profile, the same keys the user centre's logout deletes.
	 */
	public void loginOut() {
		// Pending values are dropped first, so a later commit() on this object cannot write the
		// profile back; cached vote lists and click counts are left as they are.
		pending.clear();
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : LOGIN_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}
}
