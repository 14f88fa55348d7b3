/*
 * Converts in both directions between one table row and an object: build reads the cursor's
 * current row, deconstruct gives the values for insert or update. Both must use the same column
 * names for a stored object to read back.
 */
package com.belvalor.xiangla.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Turns one row of a table into an object and an object back into the row's values.
 */
public abstract class DatabaseBuilder<T> {

	public abstract T build(Cursor cursor);

	public abstract ContentValues deconstruct(T t);
}
