/*
 * Opens the named database at schema version 1 and, on first creation, makes four tables. These
 * form two pairs with identical layouts: a grade and banner table and a picture-detail table, each
 * repeated under a url_ name. Every column except the integer primary key is text not null.
 * onUpgrade does nothing, so raising the version would leave the schema unchanged.
 */
package org.cocos2dx.cpp.mysqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @function:sqlite帮助类
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private final static String tbName = "local_tb";//获取服务器数据缓存表
    private final static String tbName2 = "local_content_tb";//已选图片信息缓存表

    private final static String urlTb1 = "url_tb";//图片地址表
    private final static String urlTb2 = "url_content_tb";//已选图片图片地址表


    public SQLiteHelper(Context context, String name) {

        // A null factory means the default cursor is used; version 1 is what decides whether
        // onUpgrade runs.
        super(context, name, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" makes re-running the statement harmless when the table is already there.
        String sql = "create table if not exists " + tbName + " (id integer primary key,"
                + "grade text not null," + "BInfo text not null,"
                + "topBGImg text not null,"
                + "BGColor text not null,"
                + "isWhetherOne text not null,"
                + "content text not null,"
                + "iscomplete text not null)";

        // Times and sizes are stored as text, so callers convert them to and from numbers.
        String sql2 = "create table if not exists " + tbName2 + " (id integer primary key,"
                + "preview text not null,"
                + "oldpreview text not null,"
                + "origin text not null,"
                + "price text not null,"
                + "content text not null,"
                + "iscomplete text not null,"
                + "completetime text not null,"
                + "oldcompletetime text not null,"
                + "latticesize text not null)";

        String urlSql1 = "create table if not exists " + urlTb1 + " (id integer primary key,"
                + "grade text not null," + "BInfo text not null,"
                + "topBGImg text not null,"
                + "BGColor text not null,"
                + "isWhetherOne text not null,"
                + "content text not null,"
                + "iscomplete text not null)";

        String urlSql2 = "create table if not exists " + urlTb2 + " (id integer primary key,"
                + "preview text not null,"
                + "oldpreview text not null,"
                + "origin text not null,"
                + "price text not null,"
                + "content text not null,"
                + "iscomplete text not null,"
                + "completetime text not null,"
                + "oldcompletetime text not null,"
                + "latticesize text not null)";

        db.execSQL(sql);
        db.execSQL(sql2);
        db.execSQL(urlSql1);
        db.execSQL(urlSql2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
