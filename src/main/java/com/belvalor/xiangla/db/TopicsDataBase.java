/*
 * Keeps topic records in a SQLite table named topics, looked up and replaced by topicId. Each
 * public method opens its own connection with getDB and closes it before returning; the
 * constructor only creates the table. TopicBuilder converts rows to TemplateTopic objects and
 * back. update applies a topic as a delete when it is disabled, or otherwise as an update followed
 * by an insert when no row exists.
 */
package com.belvalor.xiangla.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvalor.xiangla.api.beans.TemplateTopic;

import java.util.ArrayList;
import java.util.List;

public class TopicsDataBase extends DBBase {
    private static final String TABLE_NAME = "topics";
    private TopicBuilder topicBuilder = new TopicBuilder();

    public TopicsDataBase(Context context) {
        super(context);
        SQLiteDatabase db = getDB();
        // index1 holds the topic's index property and is the sort key of the list query.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "topicId VARCHAR, "
                + "topicName VARCHAR, "
                + "topicPicture VARCHAR, "
                + "disable INTEGER,"
                + "updatedTime VARCHAR, "
                + "index1 INTEGER, "
                + "label VARCHAR, "
                + "labelId VARCHAR, "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ");");
        db.close();
    }

    /**
     * Returns 0 when a disabled topic's rows were deleted, 1 when a new row was inserted, 2 when
     * existing rows were updated, and -1 otherwise: a disabled topic with no stored row, a failed
     * insert, or any Throwable, which is swallowed without logging. Example: an enabled topic not
     * yet stored updates 0 rows, is inserted, and 1 is returned.
     */
    public int update(TemplateTopic topic) {
        String whereStr = "topicId=? ";
        String[] args = new String[]{
                topic.getTopicId()
        };
        int result = -1;
        SQLiteDatabase db = null;
        try {
            db = getDB();
            if (topic.isDisable()) {
                int cnt = db.delete(TABLE_NAME, "topicId = ?", args);
                if (cnt <= 0) {
                    result = -1;// 删除失败
                } else {
                    result = 0;// 删除成功
                }
            } else {
                ContentValues cv = topicBuilder.deconstruct(topic);
                // The update applies to every row with this topicId; only when it touches none is
                // a new row inserted.
                int n = db.update(TABLE_NAME, cv, whereStr, args);
                if (n == 0) { // insert
                    long id = db.insert(TABLE_NAME, null, cv);
                    if (id != -1) {
                        result = 1; // 新插入
                    }
                } else {
                    result = 2; // 更新
                }
            }
        } catch (Throwable e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }


    /**
     * Returns every stored topic ordered by index1 ascending; an empty table gives an empty list.
     * The cursor is closed before the connection.
     */
    public List<TemplateTopic> query() {
        SQLiteDatabase db = getDB(true);
        ArrayList<TemplateTopic> topics = new ArrayList<TemplateTopic>();
        String[] support_columns = new String[]{"topicId", "topicName",
                "topicPicture", "disable", "updatedTime", "index1",
                "label", "labelId"};
        Cursor cr = db.query(TABLE_NAME, support_columns, null,
                null, null, null, "index1 asc");
        if (cr != null) {
            for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
                TemplateTopic topic = topicBuilder.build(cr);
                topics.add(topic);
            }
        }
        if (cr != null) {
            cr.close();
        }
        db.close();
        return topics;
    }

    /**
     * Returns the first row matching topicId, or null when none matches. The loop breaks after one
     * row, so with duplicate rows the first one the query yields wins.
     */
    public TemplateTopic query(String topicId) {
        TemplateTopic topic = null;
        SQLiteDatabase db = getDB();
        String whereStr = "topicId = ?";
        String[] whereArgs = new String[]{topicId};
        String[] support_columns = new String[]{"topicId", "topicName",
                "topicPicture", "disable", "updatedTime", "index1",
                "label", "labelId"};
        Cursor cr = db.query(TABLE_NAME, support_columns, whereStr,
                whereArgs, null, null, null);
        if (cr != null) {
            for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
                topic = topicBuilder.build(cr);
                break;
            }
        }
        if (cr != null) {
            cr.close();
        }
        db.close();
        return topic;
    }

    /**
     * Column names here must match the CREATE TABLE statement and the query column lists, since
     * build looks each column up by name; the index property is stored in index1.
     */
    public class TopicBuilder extends DatabaseBuilder<TemplateTopic> {

        @Override
        public TemplateTopic build(Cursor cr) {
            String topicId = cr.getString(cr.getColumnIndex("topicId"));
            String topicName = cr.getString(cr.getColumnIndex("topicName"));
            String topicPicture = cr.getString(cr.getColumnIndex("topicPicture"));
            int disable = cr.getInt(cr.getColumnIndex("disable"));
            String updatedTime = cr.getString(cr.getColumnIndex("updatedTime"));
            int index = cr.getInt(cr.getColumnIndex("index1"));
            String label = cr.getString(cr.getColumnIndex("label"));
            String labelId = cr.getString(cr.getColumnIndex("labelId"));
            TemplateTopic topic = new TemplateTopic();
            topic.setTopicId(topicId);
            topic.setTopicName(topicName);
            topic.setTopicPicture(topicPicture);
            topic.setDisable(disable);
            topic.setUpdatedTime(updatedTime);
            topic.setIndex(index);
            topic.setLabel(label);
            topic.setLabelId(labelId);
            return topic;
        }

        @Override
        public ContentValues deconstruct(TemplateTopic topic) {
            ContentValues cv = new ContentValues();
            cv.put("topicId", topic.getTopicId());
            cv.put("topicName", topic.getTopicName());
            cv.put("topicPicture", topic.getTopicPicture());
            cv.put("disable", topic.getDisable());
            cv.put("updatedTime", topic.getUpdatedTime());
            cv.put("index1", topic.getIndex());
            cv.put("label", topic.getLabel());
            cv.put("labelId", topic.getLabelId());
            return cv;
        }

    }


}
