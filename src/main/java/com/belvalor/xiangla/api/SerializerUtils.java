/*
 * Wraps one shared Gson instance for both directions. Gson may be shared across threads, and the
 * date pattern applies to writing and reading Date fields alike.
 */
package com.belvalor.xiangla.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * JSON of the API packets. Keys are the field names; static and transient fields are left out,
 * and so are null values. Dates travel as "yyyy-MM-dd HH:mm:ss".
 */
public class SerializerUtils {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * @throws com.google.gson.JsonParseException when the text is no JSON of that type
	 */
	public static <T> T fromJson(String json, Type type) {
		// Empty input gives null rather than an exception.
		return gson.fromJson(json, type);
	}
}
