/*
 * Stores template records in a local SQLite table keyed by templateId and keeps each template's
 * elements in step through an owned ElementsDatabase. Public methods open a connection with getDB,
 * pass it to package-level helpers that share it with the element store, and close it in finally.
 * The constructor creates the table and builds the element store before closing its own
 * connection. TemplateBuilder converts between cursor rows and Template objects in both
 * directions. A disabled template is removed rather than stored, and removing a topic's templates
 * deletes their elements first.
 */
package com.belvalor.xiangla.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvalor.xiangla.api.beans.Template;

import java.util.ArrayList;
import java.util.List;

public class TemplatesDatabase extends DBBase {

    private static final String TABLE_NAME = "templates";
    /**
     * Element store built in the constructor; every template write or read here also writes or
     * reads its elements through it, passing along the caller's open connection.
     */
    private ElementsDatabase elementsDatabase;
    private TemplateBuilder templateBuilder = new TemplateBuilder();

    public TemplatesDatabase(Context context) {
        super(context);
        SQLiteDatabase db = getDB();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + "templateId VARCHAR, "
                + "templateName VARCHAR, " + "previewPicture VARCHAR,"
                + "detailedPicture VARCHAR, " + "disable INTEGER,"
                + "updatedTime VARCHAR,"
                + "topicId VARCHAR, "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ");");
        // Built while db is still open, before the close below.
        elementsDatabase = new ElementsDatabase(context, db);
        if (db.isOpen()) {
            db.close();
        }

    }

    public ElementsDatabase getElementsDatabase() {
        return elementsDatabase;
    }

    /**
     * Works on a caller-owned connection and does not close it. Returns 0 after a disabled
     * template's rows were deleted, -1 when a disabled template matched no row, and 2 after an
     * update or insert; the insert result is not checked. Example: an enabled template whose id is
     * not stored yet updates 0 rows, so it is inserted and 2 is returned.
     */
    public int update(SQLiteDatabase db, Template template) {
        int result = 0;// 删除
        String[] args = new String[]{template.getTemplateId()};
        if (template.isDisable()) {
            int cnt = db.delete(TABLE_NAME, "templateId = ?", args);
            if (cnt <= 0) {
                result = -1;
            }
        } else {
            ContentValues cv = templateBuilder.deconstruct(template);
            // Update by templateId first; a zero count means no row exists, so the same values are
            // inserted instead.
            int n = db.update(TABLE_NAME, cv, "templateId=? ", args);
            if (n == 0) { // insert
                db.insert(TABLE_NAME, null, cv);
            }
            result = 2;
        }

        // Only a successful delete leaves result at 0, so the template's elements are removed too.
        // For -1 or 2, each element is stamped with the template id and written through the
        // element store. A null element list throws here, which the public overloads catch.
        if (result == 0) {
            elementsDatabase.delete(db, template.getTemplateId());
        } else {
            List<Template.Element> elements = template.getElements();
            for (Template.Element element : elements) {
                element.setTemplateId(template.getTemplateId());
                elementsDatabase.update(db, element);
            }
        }
        return result;

    }


    /**
     * Opens and closes its own connection; any exception is printed and turns into -1, so -1 can
     * mean either a delete that matched nothing or an error.
     */
    public int update(Template template) {

        SQLiteDatabase db = null;
        try {

            db = getDB();
            return update(db, template);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return -1;
    }


    /**
     * All templates share one connection. An exception on one template stops the loop, so later
     * templates are not written, and the connection is still closed.
     */
    public void update(List<Template> templates) {
        SQLiteDatabase db = null;
        try {
            db = getDB();
            for (int i = 0; i < templates.size(); i++) {
                Template template = templates.get(i);
                update(db, template);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }



    /**
     * Maps between Template and the templates table. The column names here must match the CREATE
     * TABLE statement and the column list in query, since build looks each column up by name.
     */
    public class TemplateBuilder extends DatabaseBuilder<Template> {

        @Override
        public Template build(Cursor cr) {
            String topicId = cr.getString(cr.getColumnIndex("topicId"));
            String templateId = cr.getString(cr.getColumnIndex("templateId"));
            String templateName = cr.getString(cr.getColumnIndex("templateName"));
            String previewPicture = cr.getString(cr.getColumnIndex("previewPicture"));
            int disable = cr.getInt(cr.getColumnIndex("disable"));
            String updatedTime = cr.getString(cr.getColumnIndex("updatedTime"));
            String detailedPicture = cr.getString(cr.getColumnIndex("detailedPicture"));
            Template t = new Template();
            t.setTopicId(topicId);
            t.setTemplateId(templateId);
            t.setTemplateName(templateName);
            t.setPreviewPicture(previewPicture);
            t.setDisable(disable);
            t.setUpdatedTime(updatedTime);
            t.setDetailedPicture(detailedPicture);
            return t;
        }

        @Override
        public ContentValues deconstruct(Template t) {
            ContentValues cv = new ContentValues();
            cv.put("topicId", t.getTopicId());
            cv.put("templateId", t.getTemplateId());
            cv.put("templateName", t.getTemplateName());
            cv.put("previewPicture", t.getPreviewPicture());
            // disable is stored as an integer from getDisable, while update decides on isDisable.
            cv.put("disable", t.getDisable());
            cv.put("updatedTime", t.getUpdatedTime());
            cv.put("detailedPicture", t.getDetailedPicture());
            return cv;
        }

    }

    /**
     * Returns null, not an empty list, when opening or reading fails, since t is only assigned on
     * success.
     */
    public List<Template> query(String topicId) {
        List<Template> t = null;
        SQLiteDatabase db = null;
        try {
            db = getDB(true);
            t=query(db,topicId);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return t;
    }

    /**
     * Loads every template of the topic together with its elements, reading the elements on the
     * same connection; the caller owns and closes db. No match gives an empty list.
     */
    List<Template> query(SQLiteDatabase db, String topicId) {
        String whereStr = "topicId=?";
        String[] whereArgs = new String[]{topicId};
        ArrayList<Template> templates = new ArrayList<Template>();
        String[] support_columns = new String[]{"topicId", "templateId",
                "templateName", "previewPicture", "disable", "updatedTime",
                "detailedPicture"};
        Cursor cr = db.query(TABLE_NAME, support_columns, whereStr, whereArgs,
                null, null, null);
        if (cr != null) {
            for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
                Template t = templateBuilder.build(cr);
                t.setElements(elementsDatabase.query(db, t.getTemplateId()));
                templates.add(t);
            }
        }
        return templates;
    }

    /**
     * Elements are deleted before the template rows because the template ids come from querying
     * those rows. Returns -1 when no template row matched the topic, else 0.
     */
    public int delete(String topicId) {
        String whereStr = "topicId = ?";
        String[] whereArgs = new String[]{topicId};
        SQLiteDatabase db = getDB();
        List<Template> tmps = query(db, topicId);
        if (tmps != null) {
            for (Template t : tmps) {
                elementsDatabase.delete(db, t.getTemplateId());
            }
        }

        int cnt = db.delete(TABLE_NAME, whereStr, whereArgs);
        db.close();
        if (cnt <= 0)
            return -1;
        return 0;
    }


}
