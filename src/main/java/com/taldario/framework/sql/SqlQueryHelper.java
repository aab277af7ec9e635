/*
 * Gives one lazily created object for reaching the "ddLife.db" database through DDSQLiteOpenHelper
 * at version 6. Most methods open a writable handle, run one statement and close it again. The
 * static db field holds the last handle opened by any method, and closeDb closes that one.
 * executeQuery and selectAll copy their rows into an in-memory cursor, so callers can read the
 * rows without the database cursor.
 */
package com.taldario.framework.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SqlQueryHelper {
	/**
	 * Shared by all methods; each call overwrites it, so closeDb acts on whichever handle was
	 * stored last.
	 */
	private static SQLiteDatabase db; 
	private static SqlQueryHelper instance;
	private static DDSQLiteOpenHelper dbhelper;
	
	/**
	 * Only the context from the first call is kept; later contexts are ignored.
	 */
	public static SqlQueryHelper getinstance(Context context){
		if(instance == null){
			instance = new SqlQueryHelper();
			// Raising this version number makes DDSQLiteOpenHelper.onUpgrade drop and recreate
			// every table.
			dbhelper = new DDSQLiteOpenHelper(context, "ddLife.db", null, 6);
		}
		return instance;
	}
	private SqlQueryHelper(){
		
	}
	public void execute(String sql){
		db = dbhelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	
	public void insert(String table ,ContentValues v){
		db = dbhelper.getWritableDatabase();
		db.insert(table, null, v);
		db.close();
	}
	public void update(String table, ContentValues v) {
		// A null where clause updates every row of the table.
		update(table, v, null, null);
	}
	public void update(String table, ContentValues v, String whereClause,
			String[] whereArgs) {
		db = dbhelper.getWritableDatabase();
		db.update(table, v, whereClause, whereArgs);
		db.close();
	}
	/**
	 * sql查询出条数
	 * @param sql
	 * @return	条数
	 */
	public int  selectCount(String sql){

		// Stays 0 if opening the database or running the query throws.
		int count=0;
		try {
			db = dbhelper.getWritableDatabase();
			Cursor c=db.rawQuery(sql, null);
			count= c.getCount();
			
			c.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Closing sits outside the try, so it also runs after a failed query.
		db.close();
		return  count;
		
	}
	
	
	public Cursor executeQuery(String sql){
		db = dbhelper.getWritableDatabase();
		// copyCursor reads every row and closes the raw cursor, but the database handle is left
		// open here, unlike in selectAll.
		return copyCursor(db.rawQuery(sql, null));
	}
	
	public Cursor selectAll(String tableName){
		db = dbhelper.getWritableDatabase();
		
		// Rows come newest first by _id; they are copied before the close below, which would
		// otherwise leave the cursor unreadable.
		Cursor c = copyCursor(db.query(tableName, null, null, null, null, null, "_id desc"));
		
		db.close();
		return c;
	}
	/**
	 * Copies each row into a MatrixCursor by column type: INTEGER as Long, FLOAT as Double, BLOB
	 * as byte[], NULL as null, anything else as String. For example, a row (_id 3, value "x")
	 * becomes {3L, "x"}. The source cursor is closed in finally, even if reading fails.
	 */
	private static Cursor copyCursor(Cursor c) {
		String[] names = c.getColumnNames();
		MatrixCursor copy = new MatrixCursor(names, c.getCount());
		try {
			while (c.moveToNext()) {
				Object[] row = new Object[names.length];
				for (int i = 0; i < names.length; i++) {
					switch (c.getType(i)) {
					case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
					case Cursor.FIELD_TYPE_INTEGER: row[i] = c.getLong(i); break;
					case Cursor.FIELD_TYPE_FLOAT: row[i] = c.getDouble(i); break;
					case Cursor.FIELD_TYPE_BLOB: row[i] = c.getBlob(i); break;
					default: row[i] = c.getString(i);
					}
				}
				copy.addRow(row);
			}
		} finally {
			c.close();
		}
		return copy;
	}
	public void deleteAll(String tableName){
		db = dbhelper.getWritableDatabase();
		// A null where clause removes every row but keeps the table.
		db.delete(tableName, null, null);
		
		db.close();
	}
	/**
	 * 
	 * @param sql
	 * @return  1
	 */
	public int execDate(String sql){
		db = dbhelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
		return 1;
		
	}
	/**
	 *	反射插入数据 
	 * @param obj
	 */
	
	public void insertDate(Object obj){
		db = dbhelper.getWritableDatabase();
		Field[] fields=obj.getClass().getFields();
		for (Field field : fields) {
			field.getName();
		}
		
		db.close();
	}
	/**
	 *  执行插入语句
	 * 
	 * @param sql
	 */
	public void insertDate(String sql){
		db = dbhelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	/**
	 * id is passed as the null-column hack, which lets SQLite insert a row when cv is empty.
	 */
	public void insertDate(String tablename,String id ,ContentValues cv ){
		// This local handle shadows the static db, so closeDb does not reach it.
		SQLiteDatabase db= dbhelper.getWritableDatabase();
		db.insert(tablename, id, cv);
		db.close();
	}
	
	/**
	 * 删除表数据
	 * @param tablename
	 * @param whereArgs
	 */
	public int deleteTableDate(String tablename,String whereclause,String[] whereArgs){
		// The handle is not closed here; it stays in db until closeDb or another call replaces it.
		// The 1 does not depend on how many rows were deleted.
		db = dbhelper.getWritableDatabase();
		db.delete(tablename, whereclause, whereArgs);
		return 1;
	}
	public int updateTableDate(String tableName,ContentValues colum,String whereclause,String[] whereArgs){
		// Uses a local handle that this method does not close; the 1 does not depend on how many
		// rows changed.
		SQLiteDatabase db= dbhelper.getWritableDatabase();
		db.update(tableName, colum, whereclause, whereArgs);
		return 1;
		
	
	}
	
	
	/**
	 * 查询数据
	 * @param tablename
	 * @param colums
	 * @return
	 */
	public Map<String, Object> queryData(String tablename,String[] colums){
		int i=0;
		String sql="";
		db= dbhelper.getReadableDatabase();
		Cursor c=db.query(tablename, null, null, null, null, null, "id asc");
		int columname[]= new int[colums.length];
		Map<String, Object> hs= new HashMap<String, Object>();
		for (i = 0; i < colums.length; i++) {
			columname[i]= c.getColumnIndex(colums[i]);
		}
	
		c.moveToFirst();
		for (;!c.isAfterLast();) {
			i = 0;
			hs.put("columname[i]", sql);
			i++;
			c.moveToNext();
		}
		c.close();
		return hs;
	}
	
	
	//关闭数据库
	public int closeDb() {
		// Some other method must have run first, or db is still null.
		db.close();
		return 1;
	}
	/**
	 * Same effect as deleteAll, but with a local handle that is closed here.
	 */
	public int deleteTableName(String tableName) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		db.delete(tableName, null, null);
		db.close();
		return 1;
	}
 
}
