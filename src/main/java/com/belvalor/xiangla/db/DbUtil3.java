package com.belvalor.xiangla.db;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.api.beans.ApiPacket;

public class DbUtil3 {
	public DbUtil3() {

	}

	/**
	 * Every call builds a new instance, which reruns the upgrade check and CREATE TABLE.
	 */
	public static <T extends ApiPacket> ApiPackageDatabase<T> getDB(Class<T> klass, String column) {
		ApiPackageDatabase<T> data = new ApiPackageDatabase<T>(XianglaApplication.getContext(), klass, column);
		return data;
	}
}
