/*
 * Wraps one shared SQLite helper behind a process-wide singleton, turns server JSON arrays and
 * plain values into rows of the app's local tables, and reads them back. Batch saves run in a
 * transaction. When isFlash is true, they first delete the rows of the same group (app_status,
 * tfrom, or the whole table), so a refresh replaces a group while a later page appends to it.
 * Methods that return a Cursor hand it to the caller, who must close it. Lookups that return a
 * value close their own cursor and fall back to "", "0" or an empty User when nothing matches.
 */
package com.dralenia.qwb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.dralenia.qwb.bean.CommonAddress;
import com.dralenia.qwb.bean.Order;
import com.dralenia.qwb.bean.Striker;
import com.dralenia.qwb.bean.User;

/**
 * 数据库管理类
 */
public class DataBaseDataManager {

    /**
     * Volatile so that a thread skipping the lock in getInstance still sees a fully built
     * instance.
     */
    private static volatile DataBaseDataManager instance = null;

    private DataBaseDataManager(Context context) {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(context);
        }
    }

    /**
     * Double-checked locking means only the first call builds the manager, so only the first
     * Context passed is used to get the helper; later calls ignore their argument.
     */
    public static DataBaseDataManager getInstance(Context context) {
        if (null == instance) {
            synchronized (DataBaseDataManager.class) { // 同步代码块
                if (null == instance) {
                    instance = new DataBaseDataManager(context);
                }
            }
        }
        return instance;
    }

    private DBHelper dbHelper = null;

    /**
     * Synchronized on the manager so that UI and worker threads don't open the helper's database
     * at the same moment.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * 保存用户信息
     */
    public long saveUser(ContentValues content) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting before inserting keeps t_user at one row, the last saved user; the returned
        // value is insert's new row id, or -1 if the insert fails.
        db.delete("t_user", null, null);
        return db.insert("t_user", null, content);
    }

    /**
     * 保存订单信息
     */
    public long saveOrder(JSONArray jsonArray, String appStatus, boolean isFlash) {
        // Counts every array element walked, whatever each insert returns.
        long count = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // A refresh deletes only rows with this app_status and leaves other status lists cached;
        // for example, refreshing "1" with 10 items leaves the rows of "2" in place and returns
        // 10.
        if (isFlash) {
            db.delete("t_order_list", "app_status = ?", new String[]{appStatus});
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            db.insert("t_order_list", null, Order.json2order(jsonArray.getJSONObject(i)).toFixedContentValues());
            count++;
        }
        // Marking success before endTransaction commits the delete and all inserts together;
        // without it, endTransaction rolls every one of them back.
        db.setTransactionSuccessful();
        db.endTransaction();
        return count;
    }

    /**
     * 获得订单信息
     */
    public Cursor getOrder(String appStatus) {
        SQLiteDatabase db = getReadableDatabase();
        // The caller owns the returned cursor and must close it; null columns selects every
        // column.
        return db.query("t_order_list", null, "app_status = ?", new String[]{appStatus}, null, null, null);
    }

    /**
     * 保存我的订单
     */
    public long saveMyOrder(JSONArray jsonArray, String appStatus, boolean isFlash) {
        // Same steps as saveOrder but on t_my_order_list, so the two order lists are cached and
        // refreshed separately.
        long count = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        if (isFlash) {
            db.delete("t_my_order_list", "app_status = ?", new String[]{appStatus});
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            db.insert("t_my_order_list", null, Order.json2order(jsonArray.getJSONObject(i)).toFixedContentValues());
            count++;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return count;
    }

    /**
     * 获得我的订单信息
     */
    public Cursor getMyOrder(String appStatus) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query("t_my_order_list", null, "app_status = ?", new String[]{appStatus}, null, null, null);
    }

    public User getUser() {
        User user = new User();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("t_user", null, null, null, null, null, null);
        // Only the first row is read; with no row, the fresh empty User is returned rather than
        // null.
        if (cursor.moveToFirst()) {
            user = User.cursor2user(cursor);
        }
        cursor.close();
        return user;
    }

    /**
     * 保存常用地址
     */
    public void saveCommonAddress(JSONArray jsonArray, boolean isFlash) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // A refresh clears the whole address table, since addresses carry no group key here.
        if (isFlash) {
            db.delete("t_common_address", null, null);
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            db.insert("t_common_address", null, CommonAddress.json2commonaddress(jsonArray.getJSONObject(i)).toFixedContentValues());
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * 获得常用地址列表
     */
    public Cursor getCommonAddress() {
        SQLiteDatabase db = getReadableDatabase();
        return db.query("t_common_address", null, null, null, null, null, null);
    }

    /**
     * 保存接单人员信息
     */
    public long saveStriker(JSONArray jsonArray, String tfrom, boolean isFlash) {
        long count = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        if (isFlash) {
            // tfrom separates the striker lists, so a refresh drops only the rows of that list
            // (for example "3"); json2striker stamps each new row with the same tfrom.
            db.delete("t_striker", "tfrom = ?", new String[]{tfrom});
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            db.insert("t_striker", null, Striker.json2striker(jsonArray.getJSONObject(i), tfrom).toFixedContentValues());
            count++;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return count;
    }

    /**
     * 获得接单人员信息
     */
    public Cursor getStriker(String tfrom) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query("t_striker", null, "tfrom = ? ", new String[]{tfrom}, null, null, null);

    }

    /**
     * 保存消息列表
     */
    public void saveMsgList(String user, String fromid, String lastmsg, String time, String nickname, String url) {
        SQLiteDatabase db = getWritableDatabase();
        /** 如果存在 更新
         * 不存在 存入数据库
         */
        Cursor cursor = db.query("t_msg_list", null, "fromid = ? and user = ? ", new String[]{fromid, user}, null, null, null);
        ContentValues content = new ContentValues();
        content.put("user", user);
        content.put("fromid", fromid);
        content.put("lastmsg", lastmsg);
        content.put("time", time);
        content.put("nickname", nickname);
        content.put("url", url);
        // A match updates the matching rows in place and no match inserts, so repeated calls keep
        // one row per fromid and user pair.
        if (cursor.moveToFirst()) {
            db.update("t_msg_list", content, "fromid = ? and user = ? ", new String[]{fromid, user});
        } else {
            db.insert("t_msg_list", null, content);
        }
        cursor.close();
    }

    /**
     * 保存消息列表
     */
    public void saveMsgList(String user, String fromid, String lastmsg, String time) {
        SQLiteDatabase db = getWritableDatabase();
        /** 如果存在 更新
         * 不存在 存入数据库
         */
        Cursor cursor = db.query("t_msg_list", null, "fromid = ? and user = ? ", new String[]{fromid, user}, null, null, null);
        ContentValues content = new ContentValues();
        content.put("user", user);
        content.put("fromid", fromid);
        content.put("lastmsg", lastmsg);
        content.put("time", time);
        // Unlike the six-argument form, nickname and url are not put, so an update keeps the
        // stored ones and an insert leaves them unset.
        if (cursor.moveToFirst()) {
            db.update("t_msg_list", content, "fromid = ? and user = ? ", new String[]{fromid, user});
        } else {
            db.insert("t_msg_list", null, content);
        }
        cursor.close();
    }

    /**
     * 更新消息列表
     */
    public void updateMsgList(String user, String fromid, String url, String nickname) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("user", user);
        content.put("fromid", fromid);
        content.put("nickname", nickname);
        content.put("url", url);
        // Only updates: when no row matches fromid and user, nothing is written, so the row must
        // already exist from saveMsgList.
        db.update("t_msg_list", content, "fromid = ? and user = ? ", new String[]{fromid, user});
    }

    /**
     * 获得消息列表
     */
    public Cursor getMsgList(String user) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query("t_msg_list", null, "user = ? ", new String[]{user}, null, null, null);
    }

    /**
     * 根据fromid获得url
     */
    public String getUrlByFromID(String fromid) {
        String url = "";
        SQLiteDatabase db = getReadableDatabase();
        // Filters by fromid alone, across every user, and takes the first match; the result stays
        // "" when no row exists.
        Cursor cursor = db.query("t_msg_list", null, "fromid = ? ", new String[]{fromid}, null, null, null);
        if (cursor.moveToFirst()) {
            url = cursor.getString(cursor.getColumnIndex("url"));
        }
        cursor.close();
        return url;
    }

    //获得省
    public String getProvinceId(String name) {
        // "0" is returned when the name is not found.
        String id = "0";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("uc_area", null, "name = ? ", new String[]{name}, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    //获得市
    public String getCityId(String name) {
        String id = "0";
        SQLiteDatabase db = getReadableDatabase();
        // Same lookup as getProvinceId: by name alone, first match, "0" if none.
        Cursor cursor = db.query("uc_area", null, "name = ? ", new String[]{name}, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    //获得地区
    public String getAreaId(String cityId, String name) {
        String id = "0";
        SQLiteDatabase db = getReadableDatabase();
        // parentId narrows the match to the given city, so a name shared by several cities
        // resolves to the one under cityId.
        Cursor cursor = db.query("uc_area", null, "name = ? and parentId = ? ", new String[]{name, cityId}, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    //获得名字
    public String getArea(String provinceId, String cityId, String areaId) {
        // Each found name is appended, with city and area prefixed by "-"; all three found gives
        // "P-C-A", a missing city gives "P-A", and a missing province gives "-C-A".
        String result = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor1 = db.query("uc_area", null, "_id = ? ", new String[]{provinceId}, null, null, null);
        if (cursor1.moveToFirst()) {
            result = result + cursor1.getString(cursor1.getColumnIndex("name"));
        }
        cursor1.close();
        Cursor cursor2 = db.query("uc_area", null, "_id = ? ", new String[]{cityId}, null, null, null);
        if (cursor2.moveToFirst()) {
            result = result + "-" + cursor2.getString(cursor2.getColumnIndex("name"));
        }
        cursor2.close();
        Cursor cursor3 = db.query("uc_area", null, "_id = ? ", new String[]{areaId}, null, null, null);
        if (cursor3.moveToFirst()) {
            result = result + "-" + cursor3.getString(cursor3.getColumnIndex("name"));
        }
        cursor3.close();
        return result;
    }

    /**
     * 删除所有的数据
     */
    public void delAllData() {
        // Clears the six cached tables; the uc_area lookup table is left as is.
        SQLiteDatabase db = getWritableDatabase();
        db.delete("t_msg_list", null, null);
        db.delete("t_user", null, null);
        db.delete("t_common_address", null, null);
        db.delete("t_order_list", null, null);
        db.delete("t_my_order_list", null, null);
        db.delete("t_striker", null, null);
    }
}
