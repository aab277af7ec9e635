/*
 * Creates the app's SQLite schema of seven tables: search text, points of interest, a JSON cache,
 * URL history, line data, backups and push messages. onCreate builds them on a fresh database.
 * onUpgrade drops each table and builds the schema again, so any change of version number discards
 * every stored row.
 */
package com.taldario.framework.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DDSQLiteOpenHelper extends SQLiteOpenHelper{

	/**
	 * The version passed here is compared with the one stored in the file; a higher value makes
	 * the framework call onUpgrade.
	 */
	public DDSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
/**
 * 
 * 创建表
 */
	public void creatTable(SQLiteDatabase db){

		//搜索的文本和结果列表
		db.execSQL("create table search_list(_id integer primary key autoincrement,"
				+"type nvarchar(50), address nvarchar(50), value text, text nvarchar(50),remark nvarchar(300))");
		//搜索兴趣点表
		db.execSQL("create table search_poi(_id integer primary key autoincrement,"
				+"userid nvarchar(50), poiid nvarchar(50), poicity nvarchar(50), poiname nvarchar(50), text nvarchar(100), remark text)");
		//json缓存数据表
		db.execSQL("create table json_caches(_id integer primary key autoincrement,"
				+"type nvarchar(50),key TEXT NOT NULL UNIQUE,value TEXT,validity_duration DOUBLE,saved_time DOUBLE," +
		      "readed_count INTEGER DEFAULT 0,status int DEFAULT 0,remark nvarchar(100))");
		//保存url历史数据
		db.execSQL("create table url_save(_id integer primary key autoincrement,"
		 +"type nvarchar(10),usetime nvarchar(30),url nvarchar(500))");
		/*数据表*/
		db.execSQL("create table bus_line(_id integer primary key autoincrement,"
				+"type  nvarchar(50),text1 nvarchar(100),text2 nvarchar(100),text3 nvarchar(100),text4 text)");
		/*数据备份表*/
		db.execSQL("create table backup(_id integer primary key autoincrement,"
				+"text1 nvarchar(100),text2 nvarchar(100),text3 nvarchar(100),text4 text,text5 text)");
		/*推送消息表*/
		db.execSQL("create table push_message(_id integer primary key autoincrement,"
				+"message_id nvarchar(50),message_content text,date integer)");
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		creatTable(db);
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		// Old tables must be dropped first, because the plain create table statements fail if a
		// table already exists.
		db.execSQL("DROP TABLE IF EXISTS search_list");
		db.execSQL("DROP TABLE IF EXISTS search_poi");
		// busline is not made by creatTable; IF EXISTS makes this drop do nothing when the table
		// is absent.
		db.execSQL("DROP TABLE IF EXISTS busline");
		db.execSQL("DROP TABLE IF EXISTS json_caches");
		db.execSQL("DROP TABLE IF EXISTS url_save");
		db.execSQL("DROP TABLE IF EXISTS bus_line");
		db.execSQL("DROP TABLE IF EXISTS backup");
		db.execSQL("DROP TABLE IF EXISTS push_message");
		// Rebuilds the full schema empty; no rows are carried over from the old version.
		creatTable(db);
	}

}
