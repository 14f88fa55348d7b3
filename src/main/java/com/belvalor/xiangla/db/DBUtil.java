/*
 * Hands out one instance of each local table class, built lazily with the application context.
 * Every getter first calls appContext, which drops all cached instances when XianglaApplication
 * returns a different context, so tables never outlive their application. getDB differs: it builds
 * a new ApiPackageDatabase on every call.
 */
package com.belvalor.xiangla.db;

import android.content.Context;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.api.beans.ApiPacket;

/**
 * The app's local tables, one shared instance each, built on first use with the application
 * context.
 */
public class DBUtil {

	private static TemplatesDatabase templatesDatabase;
	private static TopicsDataBase topicsDataBase;
	private static XianglaCardDataBase xianglaCardDataBase;
	private static SendCardRequestDatabase sendCardRequestDatabase;
	private static AccessoriesDatabase accessoriesDatabase;
	private static TemplateBgPicDatabase imageDB;
	/** The application the tables above were built for. */
	private static Context context;

	private DBUtil() {
	}

	/** The tables belong to the running application; a new one gets new tables. */
	private static Context appContext() {
		// Compared by reference: only a different context object counts as a new application.
		Context current = XianglaApplication.getContext();
		if (current != context) {
			context = current;
			// All instances are cleared together so none keeps the old context.
			templatesDatabase = null;
			topicsDataBase = null;
			xianglaCardDataBase = null;
			sendCardRequestDatabase = null;
			accessoriesDatabase = null;
			imageDB = null;
		}
		return context;
	}

	/**
	 * The getters are synchronized on DBUtil, so two threads cannot both build the same table.
	 */
	public static synchronized TemplatesDatabase getTemplatesDatabase() {
		// Called before the null check, so a cached table for an old context is dropped and
		// rebuilt here.
		Context c = appContext();
		if (templatesDatabase == null) {
			templatesDatabase = new TemplatesDatabase(c);
		}
		return templatesDatabase;
	}

	public static synchronized TopicsDataBase getTopicsDataBase() {
		Context c = appContext();
		if (topicsDataBase == null) {
			topicsDataBase = new TopicsDataBase(c);
		}
		return topicsDataBase;
	}

	public static synchronized XianglaCardDataBase getXianglaCardDataBase() {
		Context c = appContext();
		if (xianglaCardDataBase == null) {
			xianglaCardDataBase = new XianglaCardDataBase(c);
		}
		return xianglaCardDataBase;
	}

	public static synchronized SendCardRequestDatabase getSendCardRequestDatabase() {
		Context c = appContext();
		if (sendCardRequestDatabase == null) {
			sendCardRequestDatabase = new SendCardRequestDatabase(c);
		}
		return sendCardRequestDatabase;
	}

	public static synchronized AccessoriesDatabase getAccessoriesDatabase() {
		Context c = appContext();
		if (accessoriesDatabase == null) {
			accessoriesDatabase = new AccessoriesDatabase(c);
		}
		return accessoriesDatabase;
	}

	/** The background pictures chosen on the DIY screen. */
	public static synchronized TemplateBgPicDatabase getImageDB() {
		Context c = appContext();
		if (imageDB == null) {
			imageDB = new TemplateBgPicDatabase(c);
		}
		return imageDB;
	}

	/**
	 * A new table handle per call for one API bean class, keyed by the given field. Every call
	 * builds a new instance, which reruns the upgrade check and CREATE TABLE.
	 */
	public static <T extends ApiPacket> ApiPackageDatabase<T> getDB(Class<T> klass, String column) {
		// Not cached and not synchronized; appContext is not called, so the cached tables are left
		// alone.
		return new ApiPackageDatabase<T>(XianglaApplication.getContext(), klass, column);
	}
}
