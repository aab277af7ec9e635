/*
 * Runs create, update, query and delete calls through ORMLite for whatever entity class each call
 * passes in. Every operation builds its Dao from connectionSource and that class, so T only
 * constrains argument and result types at compile time. The constructor also opens a separate
 * AndroidDatabaseConnection on the writable database; only isAutoCommit and commit go through it.
 * closeIgnoreAllException closes that connection and releases the shared helper obtained in the
 * constructor. Methods taking a map turn each entry into a column = value test joined with AND.
 */
package com.taldario.framework.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CURDHelper<T> {
	private DBOrmHelper helper;
	private ConnectionSource connectionSource;
	private AndroidDatabaseConnection connection;
	private boolean autoCommit = true;
	String TAG = "CURDHelper";

	public CURDHelper(Context context) {
		// OpenHelperManager counts each getHelper call; the matching releaseHelper is in
		// closeIgnoreAllException.
		helper = OpenHelperManager.getHelper(context.getApplicationContext(),
				DBOrmHelper.class);
		connectionSource = helper.getConnectionSource();
		// The second argument marks the connection read-write, as commit needs.
		connection = new AndroidDatabaseConnection(
				helper.getWritableDatabase(), true);
	}

	public void setAutoCommit(boolean autocommit) {
	}

	public boolean isAutoCommit() throws SQLException {
		return connection.isAutoCommit();
	}

	public void commit() throws SQLException {
		if (connection.isAutoCommit()) {// 在autoCommit为true的情况下，调用commit会抛出异常。
			Log.w(TAG, "Double commit!!!Helper has given up this operation.");
		} else {
			// Passing null commits without naming a savepoint.
			connection.commit(null);
			Log.w(TAG, "Congratulations!!Commit successfully!!!");
		}
	}

	public void closeIgnoreAllException() {
		// closeQuietly swallows any error from closing the connection.
		connection.closeQuietly();
		// Clearing helper makes a second call skip releaseHelper, so this instance lowers the
		// manager's count at most once.
		if (helper != null) {
			helper = null;
			OpenHelperManager.releaseHelper();
		}
	}

	public void create(T t, Class<T> ct) throws SQLException {
		// DaoManager caches DAOs per connection source and class, so repeated calls reuse one Dao
		// rather than rebuilding it.
		Dao<T, Void> dao = DaoManager.createDao(connectionSource, ct);
		dao.create(t);
	}

	public void createList(List<T> list, Class<T> ct) throws SQLException {
		Dao<T, Void> dao = DaoManager.createDao(connectionSource, ct);
		// Each row is a separate insert with no surrounding transaction, so an exception partway
		// leaves the earlier rows stored.
		for (T t : list) {
			dao.create(t);
		}
	}

	public void update(T t, Class<T> ct) throws SQLException {
		Dao<T, Void> dao = DaoManager.createDao(connectionSource, ct);
		dao.update(t);
	}

	public void updateList(List<T> list, Class<T> ct) throws SQLException {
		Dao<T, Void> dao = DaoManager.createDao(connectionSource, ct);
		for (T t : list) {
			dao.update(t);
		}
	}

	public List<T> queryForAll(Class<T> ct) throws SQLException {
		Dao<T, Void> dao = DaoManager.createDao(connectionSource, ct);
		return dao.queryForAll();
	}

	public void test() {
	}

	public List<T> queryWhere(Class<T> ct, HashMap<String, String> whereList)
			throws SQLException {
		Dao<T, Void> dao = DaoManager.createDao(connectionSource, ct);
		QueryBuilder<T, Void> qb = dao.queryBuilder();
		// 创建Where语句对象
		Where<T, Void> where = qb.where();
		// Example: {"name":"a","type":"b"} becomes name = 'a' AND type = 'b'; the order follows
		// HashMap iteration.
		Iterator<Map.Entry<String, String>> iter = whereList.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			where.eq(entry.getKey(), entry.getValue());
			// and() goes only between entries, so the last test is not followed by a dangling AND.
			if (iter.hasNext())
				where.and();
		}
		// Logs the WHERE clause text at warn level before the query runs.
		Log.w(TAG, where.getStatement());
		return qb.query();
	}

	public void delete(T t, Class<T> ct) throws SQLException {
		Dao<T, Void> dao = DaoManager.createDao(connectionSource, ct);
		dao.delete(t);
	}

	public void clearTable(Class<T> ct) throws SQLException {
		Dao<T, Void> dao = DaoManager.createDao(connectionSource, ct);
		// With no where clause the builder deletes every row; the table itself remains.
		DeleteBuilder<T, Void> deleteBuilder = dao.deleteBuilder();
		Log.w(TAG, deleteBuilder.prepareStatementString());
		deleteBuilder.delete();
	}

	public int deleteWhere(Class<T> ct, HashMap<String, String> whereList)
			throws SQLException {
		Dao<T, Void> dao = DaoManager.createDao(connectionSource, ct);
		DeleteBuilder<T, Void> deleteBuilder = dao.deleteBuilder();
		// 创建Where语句对象
		Where<T, Void> where = deleteBuilder.where();
		Iterator<Map.Entry<String, String>> iter = whereList.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			where.eq(entry.getKey(), entry.getValue());
			if (iter.hasNext())
				where.and();
		}
		Log.w(TAG, where.getStatement());
		// Returns the number of rows the statement deleted.
		return deleteBuilder.delete();
	}

	public void deleteList(Collection<T> list, Class<T> ct)
			throws SQLException {
		Dao<T, Void> dao = DaoManager.createDao(connectionSource, ct);
		dao.delete(list);
	}

	public ConnectionSource getConnectionSource() {
		return connectionSource;
	}

	public void setConnectionSource(ConnectionSource connectionSource) {
		// DAOs built after this call use the new source; commit still uses the separate connection
		// field.
		this.connectionSource = connectionSource;
	}

	public AndroidDatabaseConnection getConnection() {
		return connection;
	}

	public void setConnection(AndroidDatabaseConnection connection) {
		this.connection = connection;
	}

	public List<T> queryWhereOrderBy(Class<T> ct,
			HashMap<String, String> whereList, String columnName, boolean asc)
			throws SQLException {
		Dao<T, Void> dao = DaoManager.createDao(connectionSource, ct);
		QueryBuilder<T, Void> qb = dao.queryBuilder();
		// 创建Where语句对象
		Where<T, Void> where = qb.where();
		Iterator<Map.Entry<String, String>> iter = whereList.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			where.eq(entry.getKey(), entry.getValue());
			if (iter.hasNext())
				where.and();
		}
		Log.w(TAG, where.getStatement());
		// Ordering is applied after the where clause; asc true sorts ascending.
		qb.orderBy(columnName, asc);
		return qb.query();
	}
	
	public List<T> 	queryAllDistinctValueOrderBy(Class<T> ct, String select_columnName, String order_columnName,  boolean asc) throws SQLException{
		Dao<T, Void> dao = DaoManager.createDao(connectionSource, ct);
		QueryBuilder<T, Void> qb = dao.queryBuilder();
        // Only the selected column is filled in the returned objects, and distinct removes
        // duplicates over that column alone, e.g. rows with type a, a, b give two objects.
        qb.selectColumns(select_columnName);
        qb.distinct();
        qb.orderBy(order_columnName, asc);
        return qb.query();
	}
}
