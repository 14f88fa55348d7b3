/*
 * Performs one blocking HTTP exchange. It fills in the stored session id when one is missing,
 * encodes the request's JSON as UTF-8 and POSTs it with a fixed length. It then reads the whole
 * body and parses it with SerializerUtils into the type the caller passes. Every failure surfaces
 * as IOException, and the connection is disconnected in all cases.
 */
package com.belvalor.xiangla.api;

import android.content.Context;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.util.NetworkUtils;
import com.belvalor.xiangla.util.Utils;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the server and reads its reply.
 * <p>
 * The request's JSON is POSTed to the server_url resource + "api"; the reply
 * {resultCode, resultDesc, result} is read as the given type. A request without a session id gets
 * the one stored at login ("sessionId"). A status other than 200 or a reply that is no JSON of
 * that type throws IOException.
 */
public class Requester {
	/**
	 * Milliseconds: 15 s to connect and 30 s to wait for reply data.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public static ApiResponse doRequest(ApiRequest request, Type type) throws IOException {
		Context context = XianglaApplication.getContext();
		if (request.getSessionId() == null) {
			request.setSessionId(Utils.getSharedPreferences(context, "sessionId", null));
		}
		// Encoded before connecting because setFixedLengthStreamingMode needs the exact byte
		// count, which for UTF-8 can differ from the character count.
		byte[] body = request.toJson().getBytes("UTF-8");

		URL url = new URL(context.getString(R.string.server_url) + "api");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			int status = conn.getResponseCode();
			// The body of a non-200 reply is never read.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("server answered " + status + " to " + request.getMethodName());
			}
			String json = NetworkUtils.readAll(conn.getInputStream());
			ApiResponse response;
			try {
				response = SerializerUtils.fromJson(json, type);
			} catch (JsonParseException e) {
				throw new IOException("bad reply to " + request.getMethodName() + ": " + json, e);
			}
			// Gson returns null for an empty body, so an empty 200 reply also ends as IOException.
			if (response == null) {
				throw new IOException("empty reply to " + request.getMethodName());
			}
			return response;
		} finally {
			conn.disconnect();
		}
	}
}
