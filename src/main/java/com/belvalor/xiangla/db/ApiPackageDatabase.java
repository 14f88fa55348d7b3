/*
 * Stores beans of one ApiPacket subclass in a SQLite table named after the class, using
 * ApiPacketBuilder to map fields to columns, cursors to beans and beans to ContentValues. The
 * constructor creates the table, or first drops it after a database upgrade. The update methods
 * then insert, update or delete rows keyed by a chosen unique id field, and the query methods read
 * rows back. Last-updated timestamps live in shared preferences under keys built from the table
 * name and version code, and per-parameter keys are kept in a comma-joined list so all of them can
 * be cleared when the table is dropped.
 */
package com.belvalor.xiangla.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.api.beans.ApiPacket;
import com.belvalor.xiangla.util.Logger;
import com.belvalor.xiangla.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ApiPackageDatabase<T extends ApiPacket> extends DBBase {
	private Class<T> klass;
	private String tableName;
	private String idFieldName;
	private String disableMethodName = "isDisable";

	private String disableFieldName = "disable";
	private ApiPacketBuilder<T> builder;

	public ApiPackageDatabase(Context contex, Class<T> klass, String idFieldName) {
		super(contex);
		SQLiteDatabase db = getDB();
		this.idFieldName = idFieldName;
		this.klass = klass;

		this.builder = new ApiPacketBuilder<T>(klass);
		StringBuilder sql = new StringBuilder();
		this.tableName = klass.getSimpleName();
		// keys is already initialised here because field initialisers run before the constructor
		// body; getKeys must load the saved list before removeLastUpdatedTimes below walks it.
		this.keyName = this.tableName + "_KEYS";
		getKeys();

		// On a database upgrade the stored timestamps are cleared together with the table, and the
		// cached flag is then set so later instances do not drop the table again.
		if (isDBUpdated() && !isTableUpdated()) {
			try {
				removeLastUpdatedTimes();
				Logger.e(ApiPackageDatabase.class, "delete table because updated");
				db.execSQL("DROP TABLE " + tableName);
				setTableUpdated(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For columns id (number) and name (text) with idFieldName "id" this builds CREATE TABLE
		// IF NOT EXISTS User(id INTEGER NOT NULL UNIQUE,name VARCHAR,_id INTEGER PRIMARY KEY
		// AUTOINCREMENT).
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");

		List<String> numberColumns = builder.getNumberTypeColumns();
		for (String str : numberColumns) {
			if (idFieldName.equals(str)) {
				sql.append(str).append(" INTEGER NOT NULL UNIQUE").append(",");
			} else {
				sql.append(str).append(" INTEGER").append(",");
			}
		}
		List<String> charSequenceColunms = builder.getCharSequenceTypeColumns();
		for (int i = 0; i < charSequenceColunms.size(); i++) {
			String s = charSequenceColunms.get(i);
			if (idFieldName.equals(s)) {
				sql.append(s).append(" VARCHAR NOT NULL UNIQUE").append(",");
			} else {
				sql.append(s).append(" VARCHAR").append(",");
			}
		}
		// _id closes the column list, which is why every earlier column can end with a comma.
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		db.execSQL(sql.toString());
		db.close();
	}

	private Boolean isTableUpdated() {
		Object value = XianglaApplication.getInstance().get(generateKey(null));
		return value == null ? false : (Boolean) value;
	}

	private void setTableUpdated(boolean update) {
		XianglaApplication.getInstance().cache(generateKey(null), update);
	}

	// -1 更新失败 0无更新 1插入 2更新
	private int update(SQLiteDatabase db, T info) throws IllegalArgumentException, IllegalAccessException {

		int result = 0;
		// find the unique column
		Field idField = findField(idFieldName, klass);
		idField.setAccessible(true);
		// The id is matched as text, so an int id 42 becomes the argument "42".
		String[] whereArgs = new String[] { String.valueOf(idField.get(info)) };

		boolean disable = checkDisable(info);

		// A disabled bean deletes its row; a successful delete leaves result at 0, while deleting
		// a missing row gives -1.
		if (disable) {
			int count = db.delete(tableName, idFieldName + "= ?", whereArgs);
			if (count <= 0) {
				result = -1;
			}
		} else {
			ContentValues values = builder.deconstruct(info);
			// Updates by id first and inserts only when no row matched, so the UNIQUE id column
			// never gets a duplicate.
			int rowCount = db.update(tableName, values, idFieldName + "=? ", whereArgs);
			if (rowCount == 0) {
				if (db.insert(tableName, null, values) != -1) {
					result = 1;
				} else {
					result = -1;
				}
			} else {
				result = 2;
			}
		}
		return result;
	}

	public int update(T info) {
		SQLiteDatabase db = null;
		try {
			db = getDB();
			return update(db, info);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return -1;
	}

	public void update(List<T> infos) {
		SQLiteDatabase db = null;
		try {
			db = getDB();
			// All beans share one connection and their results are discarded; the first exception
			// stops the remaining beans.
			for (T info : infos) {
				update(db, info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	public List<T> query() {
		SQLiteDatabase db = getDB(true);
		ArrayList<T> value = new ArrayList<T>();
		String[] cols = builder.getColumnsNames();
		Cursor cursor = db.query(tableName, cols, null, null, null, null, null);
		if (cursor != null) {
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				T t = builder.build(cursor);
				value.add(t);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return value;
	}

	/**
	 * 查询指定列等于给定值的记录
	 */
	public List<T> query(String param, String value) {
		return query(param, value, null);
	}

	public List<T> query(String param, String value, String orderBy) {
		SQLiteDatabase db = getDB(true);
		ArrayList<T> values = new ArrayList<T>();
		String[] cols = builder.getColumnsNames();
		// A null param drops the WHERE clause and returns every row, sorted by orderBy when it is
		// given.
		Cursor cursor = db.query(tableName, cols, param != null ? param + "= ?" : null, value != null ? new String[] { value }
				: null, null, null, orderBy);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				T t = builder.build(cursor);
				values.add(t);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return values;
	}

	public T query(String userId) {
		SQLiteDatabase db = getDB();
		T value = null;
		String[] ids = new String[] { userId };
		String[] cols = builder.getColumnsNames();
		Cursor cursor = db.query(tableName, cols, idFieldName + "= ?", ids, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			// Only the first matching row is built; the result stays null when no row has this id.
			if (!cursor.isAfterLast()) {
				value = builder.build(cursor);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return value;

	}

	private Field findField(String fieldName, Class clazz) {
		Class<?> cls = clazz;
		Field field = null;
		// Walks up the superclasses so a field declared in a parent is found; returns null when no
		// class below Object declares it.
		while (cls != Object.class) {
			try {
				field = cls.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				field = null;
			}
			if (field != null) {
				break;
			}
			cls = cls.getSuperclass();
		}
		return (field == null) ? null : field;
	}

	private Method findMethod(String methodName, Class clazz, Class<?>... parameterTypes) {
		Class<?> cls = clazz;
		Method method = null;
		// Same upward search as findField, but for a method with the given parameter types.
		while (cls != Object.class) {
			try {
				method = cls.getDeclaredMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				method = null;
			}
			if (method != null) {
				break;
			}
			cls = cls.getSuperclass();
		}
		return (method == null) ? null : method;
	}

	// 先读 disable 字段，读不到时再调用 isDisable 方法
	private boolean checkDisable(T info) {
		boolean disable;
		boolean notFound = false;
		disable = false;
		Field disableField = findField(disableFieldName, klass);

		if (disableField != null) {
			disableField.setAccessible(true);
			try {
				// An int field counts as disabled only when it equals 1; for other field types
				// getInt throws and the value's text is compared with "1" instead.
				disable = disableField.getInt(info) == 1;
			} catch (Exception e) {
				notFound = true;
			}
			if (notFound) {
				try {
					disable = "1".equals(String.valueOf(disableField.get(info)));
				} catch (Exception e) {
					notFound = true;
				}
			}
		} else {
			notFound = true;
		}

		// The isDisable method is consulted only when the field is absent or could not be read.
		if (notFound) {
			try {
				Method method = findMethod(disableMethodName, klass);
				method.setAccessible(true);
				if (method != null) {
					disable = (Boolean) method.invoke(info);
				}
			} catch (Exception e) {
			}

		}
		return disable;
	}

	/**
	 * 获取最后更新时间
	 */
	public String getLastUpdatedTime() {
		return Utils.getSharedPreferences(mContext, generateKey(null), null);
	}

	private String generateKey(String key) {
		// For table User and version code 3 this gives User_3, and with key city it gives
		// city_User_3.
		String result = tableName + "_" + getVersionCode();
		if (key != null) {
			result = key + "_" + result;
		}
		return result;
	}

	public void setLastUpdatedTime(String time) {
		Utils.sharedPreferences(mContext, generateKey(null), time);
		return;
	}

	void removeLastUpdatedTimes() {
		Utils.delSharedPreferences(mContext, generateKey(null));
		// Clears the table-wide timestamp and every per-parameter timestamp recorded in keys.
		for (String key : keys) {
			Utils.delSharedPreferences(mContext, key);
		}
	}

	public void setLastUpdatedTime(String param, String time) {
		String key = generateKey(param);
		Utils.sharedPreferences(mContext, key, time);
		// Setting the same param twice appends its key to the saved list twice.
		keys.add(key);
		saveKeys();
		return;
	}

	private List<String> keys = new ArrayList<String>();
	private String keyName;
	private static final String SEPARATOR = ",";

	private void getKeys() {
		String temp = Utils.getSharedPreferences(mContext, keyName, null);
		if (!TextUtils.isEmpty(temp)) {
			// Rebuilds the list that saveKeys joined with the same separator.
			String[] my_keys = temp.split(SEPARATOR);
			for (String key : my_keys) {
				keys.add(key);
			}
		}
	}

	private void saveKeys() {
		// An empty list is never written, so the previously saved list stays as it was.
		if (keys.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < keys.size(); i++) {
				sb.append(keys.get(i));
				if (i != keys.size() - 1) {
					sb.append(SEPARATOR);
				}
			}
			Utils.sharedPreferences(mContext, keyName, sb.toString());
		}
	}

	public void removeLastUpdatedTime(String param) {
		Utils.delSharedPreferences(mContext, generateKey(param));
	}

	public String getLastUpdatedTime(String param) {
		return Utils.getSharedPreferences(mContext, generateKey(param), null);
	}
}
