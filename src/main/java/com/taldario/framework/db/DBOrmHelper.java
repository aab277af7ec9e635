/*
 * Names the SQLite file and schema version for the ORMLite layer and creates the LineCollection
 * table. onCreate runs for a new database; onUpgrade runs when the stored version is below VERSION
 * and only adds the table if it is missing, keeping existing data. Both methods catch every
 * exception, so a failed table creation does not stop the open.
 */
package com.taldario.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.taldario.ddlife.activity.line.bean.LineCollection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DBOrmHelper extends OrmLiteSqliteOpenHelper {
	private final static String DBNAME = "DDLifeSimple.db";
	/**
	 * Raising this number makes existing databases run onUpgrade on their next open.
	 */
	private final static int VERSION = 2;
	Context context;
	String TAG = "DBOrmHelper";

	public DBOrmHelper(Context context) {
		super(context, DBNAME, null, VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		try {

			Log.w(TAG, "数据库onCreate");

			TableUtils.createTable(cs, LineCollection.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs,
			int oldVersion, int newVersion) {
		try {
			Log.w(TAG, "数据库onUpgrade");
			TableUtils.createTableIfNotExists(cs, LineCollection.class);
		} catch (Exception e) {
		}
	}

}
