/*
 * Helpers for text that the rest of the app uses. Dates are formatted and parsed with two fixed
 * patterns held in shared static formatters. Integers are parsed with a fallback value. ID lists
 * are joined with commas and split again, URL query parameters become a map, and simple checks
 * test for emptiness, an http: prefix, Chinese characters and a marker string.
 */
package com.belvalor.xiangla.util;

import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 字符串工具类
 */
public class StringUtils {
	
	/** 精简格式 */
	public static final int SIMPLE_FORAMT = 0;
	
	/** 完整格式 */
	public static final int FULL_FORAMT   = 1;
	
	/**
	 * One formatter per pattern, shared by every caller of the date methods.
	 */
	private static SimpleDateFormat simpleFormat 
		 = new SimpleDateFormat("yyyy-MM-dd");
	
	private static SimpleDateFormat fullFormat 
		= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 
	 * 日期转字符串
	 *
	 * @param date
	 * @param type StringUtils.SIMPLE_FORAMT 或   StringUtils.FULL_FORAMT
	 * @return
	 */
	public static String date2str(Date date,int type) {
		String retStr = "";
		// Any type other than SIMPLE_FORAMT, not just FULL_FORAMT, uses the full pattern.
		if (type == SIMPLE_FORAMT) {
			retStr = simpleFormat.format(date);
		} else {
			retStr = fullFormat.format(date);
		}
		return retStr;
	}
	
	/**
	 * 按照指定格式)字符串转日期
	 *
	 * @param str
	 * @return
	 */
	public static Date str2date(String str,int type) {
		// Returns null when the text does not match the chosen pattern; the failure is only
		// logged.
		Date date = null;
		try {
			if (type == SIMPLE_FORAMT) {
				date = simpleFormat.parse(str);
			} else {
				date = fullFormat.parse(str);
			}
		} catch (ParseException e) {
			Log.e("StringUtils # str2date", "Date conversion failure.");
		}
		return date;
	}
	
	/**
	 * 日期转字符串
	 */
	public static String date2str(Date date) {
		return date2str(date,FULL_FORAMT);
	}
	
	/**
	 * 字符串转日期(按照默认格式:yyyy-MM-dd HH:mm:ss)
	 */
	public static Date str2date(String str) {
		return str2date(str, FULL_FORAMT);
	}
	
	/**
	 * 编码格式
	 */
	private static final String ENCODING = "UTF-8";
	
	/**
	 * 验证正则表达式
	 */
	private static final String PATTERN_NUMBER = "[0-9]+";
	
	/**
	 * 字符串转整型
	 */
	public static int str2int(String str , int defValue) {
		int returnValue = defValue;
		// The digit-only pattern rejects signs, so "-5" and "+5" return defValue.
		if (TextUtils.isEmpty(str)
				|| !str.matches(PATTERN_NUMBER)) {
			return returnValue;
		}
		
		// Digit strings too large for int, such as "99999999999", pass the pattern but fail here
		// and also return defValue.
		try {
			returnValue = Integer.parseInt(str);
			return returnValue;
		} catch (NumberFormatException e) {
			Logger.e("[str2int]转换整型失败.");
			return defValue;
		}
	}
	
	/**
	 * 字符串转整型
	 */
	public static int str2int(String str) {
		return str2int(str, 0);
	}
	
	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0 ;
	}
	
	/**
	 * 判断字符串是否不为空
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
	
	/**
	 * 判断字符串是否是http:开头的URL网址
	 *
	 * @param url
	 * @return
	 */
	public static boolean isHttpURL(String url) {
		return !isEmpty(url) && url.trim().startsWith("http:");
	}
	
	/**
	 * 用逗号拼接ID字符串
	 */
	public static String joint(ArrayList<String> ids) {
		// ["a", "b"] becomes "a,b"; a null or empty list gives "".
		if (ids == null || ids.size() == 0) {
			return "";
		}
		StringBuffer strBuffers = new StringBuffer();
		for(int i = 0 ; i < ids.size() ; i++) {
			if (i > 0) {
				strBuffers.append(",");
			}
			strBuffers.append(ids.get(i));
		}
		return strBuffers.toString();
	}
	
	/**
	 * 分割ID字符串
	 */
	public static ArrayList<String> split(String ids) {
		ArrayList<String> arrayList = null;
		// Null or empty input returns null, not an empty list.
		if (StringUtils.isEmpty(ids)) {
			return arrayList;
		}
		
		// String.split drops trailing empty parts, so "a,,b," yields ["a", "", "b"].
		String[] idArray = ids.split(",");
		arrayList =  new ArrayList<String>(idArray.length);
		
		for(int i = 0 ; i < idArray.length ; i++ ) {
			arrayList.add(idArray[i]);
		}
		
		return arrayList;
	}
	
	/**
	 * 截取URL中的参数(工具类)
	 * @param strUri
	 * @return
	 */
	public static Map<String, String> parseParamForUrl(String strUri) {
		// URI.create throws IllegalArgumentException on text that is not a valid URI.
		List<NameValuePair> parse = URLEncodedUtils.parse(URI.create(strUri), ENCODING);
		Map<String, String> returnMap = new HashMap<String, String>();
		// When a name repeats, the last value wins, so "?a=1&a=2" maps a to "2".
		for(NameValuePair nv : parse){
		    returnMap.put(nv.getName(), nv.getValue());
		}
		return returnMap;
	}
	
	/**
	 * 判断一个字符串中是否有中文字符
	 *
	 * @param chineseStr
	 * @return
	 */
	public static final boolean isChineseCharacter(String chineseStr) {
		
		// A null argument throws NullPointerException here.
		char[] charArray = chineseStr.toCharArray();
		
		// Returns true at the first char in the range 0x4E00 to 0x9FBB.
		for (int i = 0; i < charArray.length; i++) {
			if ((charArray[i] >= 0x4e00) && (charArray[i] <= 0x9fbb)) {
				return true;
			}
		}
			
		return false;
	}
	
	/**
	 * 判断字符串是否包含非法字符
	 *
	 * @param value
	 * @return
	 */
	public static final boolean isSpecialCharacter(String value) {
		// Looks for the literal sequence of three question marks anywhere in the value.
		return value.contains("???");
	}
	
	/**
	 * 字符串首字母大写，并返回处理后的字符串（不改变源字符串）
	 * @param propertyName
	 * @return
	 */
	public static String capitalize(String propertyName) {
		// "name" becomes "Name"; null and "" are returned unchanged.
		return isEmpty(propertyName) ? propertyName : propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
	}
}
