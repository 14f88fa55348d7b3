/*
 * Caches card items in a SQLite table named xianglacard, keyed by cardId and filtered by cardType.
 * Every public method opens its own connection with getDB and closes it before returning. update
 * stores an item unless its disable string is "1", in which case it removes it. query reads one
 * type and sorts the result, and the two delete overloads remove one card or all of them.
 * XianglaCardBuilder maps rows to CardItem objects and back.
 */
package com.belvalor.xiangla.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvalor.xiangla.api.beans.CardItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XianglaCardDataBase extends DBBase {
    private static final String TABLE_NAME = "xianglacard";
    private XianglaCardBuilder cardBuilder = new XianglaCardBuilder();
    //卡片类型1---名片，2---联系人
    public final static String TYPE_CARD = "1";
    /**
     * These are the values compared against the cardType column in query.
     */
    public final static String TYPE_CONTACT = "2";

    public XianglaCardDataBase(Context context) {
        super(context);
        SQLiteDatabase db = getDB();
        // disable is stored as text here and compared with the string "1" in update.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "cardId VARCHAR, "
                + "cardUrl VARCHAR, "
                + "cardType VARCHAR,"
                + "cardName VARCHAR, "
                + "bindingNumber VARCHAR,"
                + "disable VARCHAR,"
                + "updatedTime VARCHAR, "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ");");
        db.close();
    }

    /**
     * Returns 0 after deleting a disabled card's rows, 1 after inserting a new row, 2 after
     * updating existing rows, and -1 for a disabled card with no stored row, a failed insert, or
     * any Throwable, which is swallowed. A null disable value throws inside the try and so also
     * yields -1.
     */
    public int update(CardItem pojo) {
        String whereStr = "cardId=? ";
        String[] args = new String[]{
                pojo.getCardId()
        };
        int result = -1;
        SQLiteDatabase db = null;
        try {
            db = getDB();
            if (pojo.getDisable().equals("1")) {
                int cnt = db.delete(TABLE_NAME, "cardId = ?", args);
                if (cnt <= 0) {
                    result = -1;// 删除失败
                } else {
                    result = 0;// 删除成功
                }
            } else {
                ContentValues cv = cardBuilder.deconstruct(pojo);
                // Update first; only a zero row count leads to an insert with the same values.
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
     * Returns the cards of one type, for example TYPE_CARD or TYPE_CONTACT, ordered by CardItem's
     * natural ordering through Collections.sort; no match gives an empty list.
     */
    public List<CardItem> query(String cardType) {

        SQLiteDatabase db = getDB(true);
        ArrayList<CardItem> pojos = new ArrayList<CardItem>();
        String whereStr = "cardType=?";
        String[] selectStr = new String[]{
                cardType
        };
        String[] support_columns = new String[]{
                "cardId",
                "cardUrl",
                "cardType",
                "cardName",
                "bindingNumber",
                "disable",
                "updatedTime"
        };
        Cursor cr = db.query(TABLE_NAME, support_columns, whereStr,
                selectStr, null, null, null);
        if (cr != null) {
            for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
                CardItem pojo = cardBuilder.build(cr);
                pojos.add(pojo);
            }
        }
        if (cr != null) {
            cr.close();
        }
        db.close();
        Collections.sort(pojos);
        return pojos;
    }


    /**
     * Removes every row with this cardId, whatever its disable value; the deleted count is not
     * returned.
     */
    public void delete(String cardId) {
        SQLiteDatabase db = getDB();
        String[] whereStr = {
                cardId
        };
        db.delete(TABLE_NAME, "cardId = ?", whereStr);
        db.close();
    }

    /**
     * A null where clause deletes all rows of the table.
     */
    public void delete(){
        SQLiteDatabase db = getDB();
        db.delete(TABLE_NAME,null,null);
        db.close();
    }


    /**
     * Column names must match the CREATE TABLE statement and query's column list; the updatedTime
     * column maps to the item's updateTime property.
     */
    public class XianglaCardBuilder extends DatabaseBuilder<CardItem> {

        @Override
        public CardItem build(Cursor cr) {
            String cardId = cr.getString(cr.getColumnIndex("cardId"));
            String cardUrl = cr.getString(cr.getColumnIndex("cardUrl"));
            String cardType = cr.getString(cr.getColumnIndex("cardType"));
            String disable = cr.getString(cr.getColumnIndex("disable"));
            String cardName = cr.getString(cr.getColumnIndex("cardName"));
            String bindingNumber = cr.getString(cr.getColumnIndex("bindingNumber"));
            String updateTime = cr.getString(cr.getColumnIndex("updatedTime"));
            CardItem pojo = new CardItem();
            pojo.setCardId(cardId);
            pojo.setCardUrl(cardUrl);
            pojo.setCardType(cardType);
            pojo.setDisable(disable);
            pojo.setCardName(cardName);
            pojo.setBindingNumber(bindingNumber);
            pojo.setUpdateTime(updateTime);
            return pojo;
        }

        @Override
        public ContentValues deconstruct(CardItem pojo) {
            ContentValues cv = new ContentValues();
            cv.put("cardId", pojo.getCardId());
            cv.put("cardUrl", pojo.getCardUrl());
            cv.put("cardType", pojo.getCardType());
            cv.put("disable", pojo.getDisable());
            cv.put("bindingNumber", pojo.getBindingNumber());
            cv.put("cardName", pojo.getCardName());
            cv.put("updatedTime", pojo.getUpdateTime());
            return cv;
        }
    }

}
