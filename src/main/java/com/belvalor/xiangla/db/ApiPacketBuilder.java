/*
 * Maps any bean class to and from table rows by reflection. The constructor walks the class and
 * its superclasses once and sorts each stored field into a number list or a text list, with
 * parallel lists of column names. build() fills a new instance from a cursor row and deconstruct()
 * turns an instance back into ContentValues, both using these lists, so the field name is the
 * column name in both directions.
 */
package com.belvalor.xiangla.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalor.xiangla.util.TextUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a bean class to table columns by reflection: every instance field of the class and its
 * superclasses that is a number, boolean, char or string becomes the column of the same name.
 * Numbers and booleans are INTEGER columns (a boolean is stored as 1 or 0), the rest VARCHAR.
 * Static and transient fields, lists and other objects are not stored.
 */
public class ApiPacketBuilder<T> extends DatabaseBuilder<T> {

	private Class<T> klass;
	/**
	 * The field lists and the name lists are filled together, so the same position refers to the
	 * same field in each.
	 */
	private List<Field> numberFields = new ArrayList<Field>();
	private List<Field> charSequenceFields = new ArrayList<Field>();
	private List<String> numberColumns = new ArrayList<String>();
	private List<String> charSequenceColumns = new ArrayList<String>();

	public ApiPacketBuilder(Class<T> klass) {
		this.klass = klass;
		// Starts at the class itself and climbs, so a subclass's own fields come before its
		// superclass's; Object is never examined.
		for (Class<?> c = klass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
						|| field.isSynthetic() || !TextUtil.isTextType(field.getType())) {
					continue;
				}
				// Needed because the bean fields are private; without it get and set throw
				// IllegalAccessException.
				field.setAccessible(true);
				if (isNumber(field.getType())) {
					numberFields.add(field);
					numberColumns.add(field.getName());
				} else {
					charSequenceFields.add(field);
					charSequenceColumns.add(field.getName());
				}
			}
		}
	}

	/**
	 * Booleans count as numbers here so they go to INTEGER columns as 1 or 0; char and Character
	 * are not included and fall into the text list.
	 */
	private static boolean isNumber(Class<?> type) {
		return type == int.class || type == long.class || type == short.class
				|| type == byte.class || type == float.class || type == double.class
				|| type == boolean.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class;
	}

	public List<String> getNumberTypeColumns() {
		return numberColumns;
	}

	public List<String> getCharSequenceTypeColumns() {
		return charSequenceColumns;
	}

	/**
	 * A new array, number columns first and then text columns, each in the order the constructor
	 * found them.
	 */
	public String[] getColumnsNames() {
		List<String> names = new ArrayList<String>(numberColumns);
		names.addAll(charSequenceColumns);
		return names.toArray(new String[names.size()]);
	}

	/**
	 * A new bean filled from the cursor's current row; columns the cursor lacks or holds NULL in
	 * keep the field's default.
	 */
	@Override
	public T build(Cursor cursor) {
		try {
			// Needs an accessible no-argument constructor; InstantiationException is turned into
			// IllegalStateException below.
			T t = klass.newInstance();
			for (Field field : numberFields) {
				int index = cursor.getColumnIndex(field.getName());
				// Skipping leaves the field at what the constructor gave it, so a missing column
				// and a stored NULL read the same.
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == int.class || type == Integer.class) {
					field.set(t, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(t, cursor.getLong(index));
				} else if (type == short.class || type == Short.class) {
					field.set(t, cursor.getShort(index));
				} else if (type == byte.class || type == Byte.class) {
					// SQLite has no byte read, so the int is narrowed: a stored 300 comes back as
					// 44.
					field.set(t, (byte) cursor.getInt(index));
				} else if (type == float.class || type == Float.class) {
					field.set(t, cursor.getFloat(index));
				} else if (type == double.class || type == Double.class) {
					field.set(t, cursor.getDouble(index));
				} else if (type == boolean.class || type == Boolean.class) {
					// Any non-zero value reads as true, not only the 1 that deconstruct writes.
					field.set(t, cursor.getInt(index) != 0);
				}
			}
			for (Field field : charSequenceFields) {
				int index = cursor.getColumnIndex(field.getName());
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				String value = cursor.getString(index);
				Class<?> type = field.getType();
				if (type == char.class || type == Character.class) {
					// An empty string leaves a char field at its default; a longer one keeps only
					// its first character.
					if (value.length() > 0) {
						field.set(t, value.charAt(0));
					}
				} else {
					field.set(t, value);
				}
			}
			return t;
		} catch (InstantiationException e) {
			throw new IllegalStateException(klass + " needs a public no-argument constructor", e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The bean's column values; null fields are stored as NULL. */
	@Override
	public ContentValues deconstruct(T t) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : numberFields) {
				Object value = field.get(t);
				// A null boxed number or string is written as NULL, which build then skips.
				if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof Boolean) {
					values.put(field.getName(), ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Float || value instanceof Double) {
					// Float and Double go as double; every other Number is narrowed to long, so a
					// BigDecimal loses its fraction.
					values.put(field.getName(), ((Number) value).doubleValue());
				} else {
					values.put(field.getName(), ((Number) value).longValue());
				}
			}
			for (Field field : charSequenceFields) {
				Object value = field.get(t);
				if (value == null) {
					values.putNull(field.getName());
				} else {
					// Text and char fields both go through toString, so a char is stored as a
					// one-character string.
					values.put(field.getName(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}
}
