/*
 * Keeps the downloaded materials in the local "materials" table. The constructor makes the table
 * if it is missing. update() applies a server list by deleting withdrawn entries and updating or
 * inserting the rest by materialId. query() reads one type back through MaterialBuilder, which
 * maps the four stored columns in both directions.
 */
package com.belvalor.xiangla.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvalor.xiangla.api.beans.Material;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the materials (accessories, text styles, cartoons, backgrounds, borders) in the
 * "materials" table, matched by materialId and read back by material type.
 */
public class AccessoriesDatabase extends DBBase {
	private static final String TABLE_NAME = "materials";
	/**
	 * One builder shared by query and update; it keeps no state between rows.
	 */
	private MaterialBuilder builder = new MaterialBuilder();

	public AccessoriesDatabase(Context context) {
		super(context);
		SQLiteDatabase db = getDB();
		// IF NOT EXISTS lets every construction run this safely and keeps the rows already stored.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ "materialId VARCHAR, "
				+ "materialTypeId VARCHAR, "
				+ "picture VARCHAR, "
				+ "thumbPicture VARCHAR, "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ");");
		// close() hands back the reference getDB took; the shared database itself stays open.
		db.close();
	}

	/**
	 * Materials of one type, in the order they were first stored.
	 */
	public List<Material> query(String materialTypeId) {
		List<Material> materials = new ArrayList<Material>();
		// Reads and writes share one connection, so the read-only flag does not change the handle.
		SQLiteDatabase db = getDB(true);
		Cursor cursor = db.query(TABLE_NAME, new String[] { "materialId", "materialTypeId",
				"picture", "thumbPicture" }, "materialTypeId=?",
				new String[] { materialTypeId }, null, null, "_id asc");
		try {
			while (cursor.moveToNext()) {
				materials.add(builder.build(cursor));
			}
		} finally {
			// Runs even when building a row throws, so neither the cursor nor the reference leaks.
			cursor.close();
			db.close();
		}
		return materials;
	}

	/**
	 * Deletes the withdrawn materials (disable 1) and updates or inserts the others, all on one
	 * handle.
	 */
	public void update(List<Material> materials) {
		SQLiteDatabase db = null;
		try {
			db = getDB();
			for (Material material : materials) {
				String[] args = new String[] { material.getMaterialId() };
				// A disabled material is deleted by id; if it was never stored, nothing happens.
				if (material.isDisable()) {
					db.delete(TABLE_NAME, "materialId=?", args);
				} else {
					ContentValues values = builder.deconstruct(material);
					// update returns the number of rows changed; 0 means the id is new, so it is
					// inserted. If an id is already in two rows, both are updated and no row is
					// added.
					if (db.update(TABLE_NAME, values, "materialId=?", args) == 0) {
						db.insert(TABLE_NAME, null, values);
					}
				}
			}
		} catch (Exception e) {
			// Each statement commits alone, so an exception part-way leaves earlier materials
			// changed and drops the rest; the caller is not told.
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public class MaterialBuilder extends DatabaseBuilder<Material> {

		@Override
		public Material build(Cursor cursor) {
			Material material = new Material();
			// getColumnIndex returns -1 for a missing column, so all four columns must be in the
			// query's projection.
			material.setMaterialId(cursor.getString(cursor.getColumnIndex("materialId")));
			material.setMaterialTypeId(cursor.getString(cursor.getColumnIndex("materialTypeId")));
			material.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
			material.setThumbPicture(cursor.getString(cursor.getColumnIndex("thumbPicture")));
			return material;
		}

		@Override
		public ContentValues deconstruct(Material material) {
			ContentValues values = new ContentValues();
			values.put("materialId", material.getMaterialId());
			values.put("materialTypeId", material.getMaterialTypeId());
			values.put("picture", material.getPicture());
			values.put("thumbPicture", material.getThumbPicture());
			return values;
		}
	}
}
