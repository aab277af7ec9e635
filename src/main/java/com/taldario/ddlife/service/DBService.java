/*
 * Lazily created singleton that keeps app history and caches in local SQLite tables through one
 * shared SqlQueryHelper: search_list holds typed address searches and routes, bus_line holds line
 * names and route endpoints, search_poi holds viewed POIs, json_caches holds API responses with an
 * expiry, and url_save records requests that failed to resend. Writers build SQL text with values
 * escaped by quote, and most inserts go through insertDB or insertBusline, which count matching
 * rows with searchRepeat before inserting. getInstance must run first so that sqlhelper is set.
 * The read methods close the helper's database after use. getJsonCache returns a still-valid
 * cached response and starts a background thread running syncUrl, which on failure stores a
 * pipe-joined request record in url_save through cacheErrToDb.
 */
package com.taldario.ddlife.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.util.AndroidUtil;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.sql.SqlQueryHelper;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 地点收藏
 * 
 */
public class DBService {

    /**
     * The single instance, created on the first getInstance call and shared by every caller
     * afterwards.
     */
    private static DBService db;
    /**
     * 低缓存时间
     */
    public static final double lowcachetime = 0;

    // 用户的查询过的poi
    public static final String POI = "poi";
    /**
     * Static and set only once, from the Context of the first getInstance caller; every method in
     * this class runs its SQL through it.
     */
    private static SqlQueryHelper sqlhelper;
    public static final String POIL = "poil";
    int i = 0;

    /**
     * The instance and the helper are built only while db is null, so the Context passed on any
     * later call is not used.
     */
    public static DBService getInstance(Context c) {
        if (db == null) {
            db = new DBService();
            sqlhelper = SqlQueryHelper.getinstance(c);
        }
        return db;
    }

    private DBService() {

    }

    /*
     * 将值转为带引号的SQL字符串常量
     */
    private static String quote(Object value) {
        // String.valueOf turns null into the text null before escaping, and sqlEscapeString wraps
        // the value in single quotes and doubles inner quotes, so O'Hare becomes 'O''Hare'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /*
     * 通过经纬度查询地址,取第一条地址不为空的记录；若存在地址，返回地址，否则返回空
     */
    public HashMap<String, String> getAddr(Double x, Double y) {
        // The coordinates are compared as quoted text in the form Double.toString produces, so
        // 39.9 is matched as '39.9' and only rows stored in that same form are found.
        String sql = "select addr,cityid from locationcache where x='" + x + "' and y='" + y + "'";

        Cursor cs = sqlhelper.executeQuery(sql);
        HashMap<String, String> item = new HashMap<String, String>();
        try {
            // Stops at the first row whose addr is not null; cityid is added only when that same
            // row has one, and with no matching row the returned map is empty.
            while (cs.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                if (cs.getString(cs.getColumnIndex("addr")) != null) {
                    item.put("addr", cs.getString(cs.getColumnIndex("addr")).toString());
                    if (cs.getString(cs.getColumnIndex("cityid")) != null) {
                        item.put("cityid", cs.getString(cs.getColumnIndex("cityid")).toString());
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sqlhelper.closeDb();

        cs.close();
        return item;
    }

    /*
     * 进行入库操作,先查询是否存在，不存在insert,存在者不操作
     */
    private void insertDB(String table, String key, String value, String sql) {
        // An empty table, key or value, or SQL of three characters or fewer, skips both the check
        // and the insert; closeDb below still runs either way.
        if (table.length() > 0 && key.length() > 0 && value.length() > 0 && sql.length() > 3) {
            // Statements containing Preferences.SEARCH_LINE_COLL are executed here before, and
            // regardless of, the duplicate check that follows.
            if (sql.contains(Preferences.SEARCH_LINE_COLL)) {
                sqlhelper.execute(sql);
            }
            // 执行插入前查询是否已经存在该条数据
            // 1.查询
            int count = searchRepeat(table, key, value);
            // 2.无数据进行插入
            if (count < 1) {
                sqlhelper.execute(sql);
            }
        }
        sqlhelper.closeDb();
    }

    /*
     * 插入前查询语句，若不存在，返回0
     */
    public int searchRepeat(String table, String key, String value, int type) {
        // Same count as the three-argument form but also filtered on the type text from
        // DDService.getLineType, and any exception is printed and reported as 0 rather than
        // thrown.
        int count = 0;
        try {
            // 1.查询
            String sql = "select count(*) from " + table + " where " + key + "=" + quote(value) + " and type = "
                    + quote(DDService.getLineType(type));
            Cursor cs = sqlhelper.executeQuery(sql);
            while (cs.moveToNext()) {
                count = cs.getInt(0);
            }
            cs.close();
            sqlhelper.closeDb();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /*
     * 插入前查询语句，若不存在，返回0
     */
    public int searchRepeat(String table, String key, String value) {
        int count = 0;
        // 1.查询
        String sql = "select count(*) from " + table + " where " + key + "=" + quote(value);

        Cursor cs = sqlhelper.executeQuery(sql);
        while (cs.moveToNext()) {
            count = cs.getInt(0);
        }
        cs.close();
        sqlhelper.closeDb();
        return count;
    }

    /*
     * 清除table下，key对应的值，
     */
    public void delKey(String table, String key, String value) {
        // Only an empty value is skipped, so value must not be null; this method does not call
        // closeDb.
        if (value.length() > 0) {
            String sql = "delete from " + table + " where " + key + "=" + quote(value);
            sqlhelper.execute(sql);
        }
    }

    /*
     * 清除 table 下全部数据
     */
    private void delAll(String table) {
        // Removes every row of the table with no condition; callers pass fixed table names.
        if (table.length() > 0) {
            String sql = "delete from " + table;
            sqlhelper.execute(sql);
        }
    }

    // 输入地点的查询历史操作
    /**
     * 保存地点查询记录,格式是字符
     * 
     * @param type
     *            查询类型
     * @param str
     *            查询内容
     */
    public void setSearchHistory(String type, String str) {
        // The text column gets SQLite's datetime('now'), a UTC yyyy-MM-dd HH:mm:ss string; the
        // duplicate check in insertDB compares address only, so an address already saved under
        // another type is not stored again.
        if (type.length() > 0 && str.length() > 0) {
            String sql = "insert into search_list(type,address,text) values (" + quote(type) + "," + quote(str)
                    + ",datetime('now'))";
            insertDB("search_list", "address", str, sql);
        }
    }

    /**
     * 获取查询记录,格式是字符,最多10条
     * 
     * @param type
     *            查询类型,可为null
     * @param key
     *            地址关键字,可为null
     * @return 查询记录列表
     */
    public ArrayList<Map<String, String>> getSearchHistory(String type, String key) {
        // Results are ordered by the text timestamp descending, which gives newest first because
        // that format sorts as plain text, and capped at 10 rows.
        String addSql = " limit 10 ";
        String sql = "";
        if (type == null && key != null) {
            sql = "select * from search_list " + "where address like " + quote("%" + key + "%") + " "
                    + "order by text desc" + addSql;
        } else if (type != null && key == null) {
            sql = "select * from search_list " + "where type=" + quote(type) + " " + "order by text desc" + addSql;
        } else {
            sql = "select * from search_list " + "where type=" + quote(type) + " " + "and address like "
                    + quote("%" + key + "%") + " order by text desc" + addSql;
        }
        DdUtil.log(sql);
        Cursor cs = sqlhelper.executeQuery(sql);
        ArrayList<Map<String, String>> startList = new ArrayList<Map<String, String>>();
        while (cs.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            // _id, address and text must all be non-null in every returned row, since each value
            // is read with toString.
            map.put("id", cs.getString(cs.getColumnIndex("_id")).toString());
            map.put("str", cs.getString(cs.getColumnIndex("address")).toString().trim());
            map.put("time", cs.getString(cs.getColumnIndex("text")).toString().trim());
            startList.add(map);
        }
        sqlhelper.closeDb();
        cs.close();
        return startList;
    }

    /**
     * 删除一条查询记录
     * 
     * @param value
     *            记录的_id
     */
    public void delSearchHistory(String value) {
        // Removes the one search_list row whose _id equals value; an empty value deletes nothing.
        delKey("search_list", "_id", value);
    }

    /**
     * 删除某一类型的全部查询记录,格式是字符
     * 
     * @param type
     *            查询类型
     */
    public void delAllSearchHistory(String type) {
        delKey("search_list", "type", type);
    }

    // 路线查询历史操作

    /**
     * 保存路线查询记录,key为startstr;endstr,value为json数据,
     * 同时将起止点保存到bus_line表
     * 
     * @param type
     * @param startStr
     * @param endStr
     * @param json
     * @param remark
     */
    public void setRouteHistory(String type, String startStr, String endStr, String json, String remark) {
        // The route key joins the trimmed ends with a semicolon, so " A " and "B" become "A;B";
        // type, json and remark are not checked and a null one is stored as the text null.
        if (startStr.length() > 0 && endStr.length() > 0) {
            String address = startStr.trim() + ";" + endStr.trim();
            String sql = "insert into search_list(type,address,value,remark,text) values (" + quote(type) + ","
                    + quote(address) + "," + quote(json) + "," + quote(remark) + ",datetime('now'))";
            insertDB("search_list", "address", address, sql);
            // Also records the same key in bus_line under Preferences.SEARCH_LINE_NAME, with its
            // own duplicate check on text1, so getRouteName can offer the endpoints later.
            sql = "insert into bus_line(type,text1) values (" + quote(Preferences.SEARCH_LINE_NAME) + ","
                    + quote(address) + ")";
            insertDB("bus_line", "text1", address, sql);
        }
    }

    /**
     * 删除表中的路线名
     */
    public void delRouteName() {
        // Clears all of bus_line, so line names saved by setBuseLineHistory are removed together
        // with route endpoints.
        delAll("bus_line");
    }

    /**
     * 添加线路名
     * 
     * @param linename
     */
    public void setBuseLineHistory(String type, String linename) {
        // The type argument is not used: every row is stored with type 'bus_line', and
        // insertBusline skips the insert when that line name is already present under any type.
        String sqlString = "insert into bus_line(type,text1) values ('bus_line'," + quote(linename) + ")";
        insertBusline("bus_line", "text1", linename, sqlString);
    }

    /**
     * 获取线路名
     * 
     * @param type
     * @return 线路名列表
     */
    public ArrayList<String> getBusLineHistory(String type) {
        // Newest first by _id; each text1 must be non-null because it is read with toString.
        String sql = "select text1 from bus_line where type =" + quote(type) + " " + "order by _id desc";

        Cursor cs = sqlhelper.executeQuery(sql);
        ArrayList<String> buslist = new ArrayList<String>();
        while (cs.moveToNext()) {
            String text1 = cs.getString(cs.getColumnIndex("text1")).toString().trim();
            buslist.add(text1);
        }
        sqlhelper.closeDb();
        cs.close();
        return buslist;
    }

    /*
     * 清除线路name记录
     */
    public void delsiglebusline(String text1) {
        delKey("bus_line", "text1", text1);
    }

    /*
     * 清除线路type记录
     */
    public void delAllbuslineHistory(String type) {
        delKey("bus_line", "type", type);
    }

    // 插入数据,已存在则不插入
    public void insertBusline(String table, String key, String value, String sql) {
        // Like insertDB but only needs non-empty SQL, gives no special handling to
        // SEARCH_LINE_COLL statements and does not call closeDb itself; searchRepeat closes it
        // after the count.
        if (table.length() > 0 && key.length() > 0 && value.length() > 0 && sql.length() > 0) {
            // 执行插入前查询是否已经存在该条数据
            // 1.查询
            int count = searchRepeat(table, key, value);
            // 2.无数据进行插入
            if (count < 1) {
                sqlhelper.execute(sql);
            }
        }
    }

    /**
     * 保存一条路线查询记录
     * 
     * @param type
     * @param startStr
     * @param endStr
     * @param json
     * @param remark
     */
    public void delRouteHistory(String type, String startStr, String endStr, String json, String remark) {
        // Inserts, not deletes: it writes the same search_list route row as setRouteHistory, with
        // the same semicolon key and duplicate check, but no bus_line row.
        if (startStr.length() > 0 && endStr.length() > 0) {
            String address = startStr.trim() + ";" + endStr.trim();
            String sql = "insert into search_list(type,address,value,remark,text) values (" + quote(type) + ","
                    + quote(address) + "," + quote(json) + "," + quote(remark) + ",datetime('now'))";
            insertDB("search_list", "address", address, sql);
        }
    }

    /**
     * 更新路线查询记录的备注,key为startstr;endstr
     * 
     * @param type
     * @param startStr
     * @param endStr
     * @param remark
     */
    public void updateRouteHistory(String type, String startStr, String endStr, String remark) {
        // Only a row whose type and full "start;end" key both match is changed; with no such row
        // the statement updates nothing.
        if (type.length() > 0 && startStr.length() > 0 && endStr.length() > 0) {
            String address = startStr.trim() + ";" + endStr.trim();
            String sql = "update search_list set remark=" + quote(remark) + " where type=" + quote(type) + " and "
                    + "address=" + quote(address);
            sqlhelper.execute(sql);
            sqlhelper.closeDb();
        }
    }

    /**
     * 通过起止点获取路线记录的备注
     * 
     * @param type
     *            类型
     * @param startStr
     *            起始位置
     * @param endStr
     *            终点位置
     * @return 起止点对应的备注,没有则为空串
     */
    public String getRouteNote(String type, String startStr, String endStr) {
        // The key is built exactly as in setRouteHistory; only the first matching row's remark is
        // read, trimmed, and "" is returned when there is none.
        String address = startStr.trim() + ";" + endStr.trim();
        String sql = "select remark from search_list where type=" + quote(type) + " and " + "address=" + quote(address);
        Cursor cs = sqlhelper.executeQuery(sql);
        String startList = "";
        if (cs.moveToNext()) {
            startList = cs.getString(cs.getColumnIndex("remark")).toString().trim();
        }
        sqlhelper.closeDb();
        cs.close();
        return startList;
    }

    /**
     * 获取路线查询记录,key为startstr;endstr,value为json数据
     * 
     * @param type
     *            类型前缀
     * @param collect
     * @return 路线查询记录列表
     */
    public ArrayList<Map<String, String>> getRouteHistory(String type, String collect) {
        // type is a LIKE prefix, so "bus" matches types "bus" and "bus_walk"; rows come newest
        // first by _id.
        String sql = "select * from search_list " + "where type like  " + quote(type + "%") + " " + "order by _id desc";
        Cursor cs = sqlhelper.executeQuery(sql);

        ArrayList<Map<String, String>> startList = new ArrayList<Map<String, String>>();
        while (cs.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", cs.getString(cs.getColumnIndex("_id")).toString());
            // Every semicolon in the stored key is shown as " - ", so "A;B" is returned as "A -
            // B"; remark is returned untrimmed, unlike the other fields.
            map.put("address", cs.getString(cs.getColumnIndex("address")).toString().trim().replaceAll(";", " - "));
            map.put("json", cs.getString(cs.getColumnIndex("value")).toString().trim());
            map.put("remark", cs.getString(cs.getColumnIndex("remark")).toString());
            startList.add(map);
        }
        sqlhelper.closeDb();
        cs.close();
        return startList;
    }

    /**
     * 获取路线名称
     * 
     * @param type
     * @return 起点和终点名称列表
     */
    public ArrayList<Map<String, String>> getRouteName(String type) {
        String sql = "select text1 from bus_line where type =" + quote(type) + " " + "order by _id desc";

        Cursor cs = sqlhelper.executeQuery(sql);
        ArrayList<Map<String, String>> startList = new ArrayList<Map<String, String>>();
        while (cs.moveToNext()) {
            // Each row yields one entry per endpoint: "A;B" gives A and B, a line name without a
            // semicolon gives one entry, and "A;" gives only A because split drops trailing empty
            // strings.
            String[] add = cs.getString(cs.getColumnIndex("text1")).toString().trim().split(";");
            if (add[0] != null) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("address", add[0]);
                startList.add(map);
            }
            if (add.length > 1 && add[1] != null) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("address", add[1]);
                startList.add(map);

            }

        }
        sqlhelper.closeDb();
        cs.close();
        return startList;
    }

    /**
     * 删除一条路线查询记录
     * 
     * @param value
     *            记录的_id
     */
    public void delRouteHistory(String value) {
        delKey("search_list", "_id", value);
    }

    // 浏览过的poi
    /**
     * 
     * 保存用户浏览的poi，含userid，poiid，poiname,poiaddr,city,picture
     * 
     * @param userid
     * @param poiid
     * @param poiname
     * @param poiaddr
     * @param city
     * @param picture
     */
    public void setPoiHistory(String userid, String poiid, String poiname, String poiaddr, String city, String picture) {
        // userid, poiid and poiname must be non-empty; the address goes into the text column and
        // the picture into remark, and the duplicate check is on poiid alone, so the same poiid in
        // another city is not added again.
        if (userid.length() > 0 && poiid.length() > 0 && poiname.length() > 0) {
            String sql = "insert into search_poi(userid,poiid,poicity,poiname,text,remark) values (" + quote(userid)
                    + "," + quote(poiid) + "," + quote(city) + "," + quote(poiname) + "," + quote(poiaddr) + ","
                    + quote(picture) + ")";
            insertDB("search_poi", "poiid", poiid, sql);
        }
    }

    /**
     * 获取最近查看的poi
     * 
     * @return ArrayList<Map<String, String>>
     */
    public ArrayList<Map<String, String>> getPoiHistory() {

        String sql = "select * from search_poi order by _id desc";
        Cursor cs = sqlhelper.executeQuery(sql);
        ArrayList<Map<String, String>> startList = new ArrayList<Map<String, String>>();

        // Only android.database.SQLException is caught per row, so a row failing that way is left
        // out of the list while any other exception reaches the caller.
        while (cs.moveToNext()) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", cs.getString(cs.getColumnIndex("_id")).toString());
                map.put("userid", cs.getString(cs.getColumnIndex("userid")).toString().trim());
                map.put("poiid", cs.getString(cs.getColumnIndex("poiid")).toString().trim());
                map.put("poiname", cs.getString(cs.getColumnIndex("poiname")).toString().trim());
                map.put("poiaddr", cs.getString(cs.getColumnIndex("text")).toString().trim());
                map.put("poicity", cs.getString(cs.getColumnIndex("poicity")).toString().trim());
                map.put("picture", cs.getString(cs.getColumnIndex("remark")).toString().trim());
                startList.add(map);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        sqlhelper.closeDb();
        cs.close();
        return startList;
    }

    /**
     * 判断此poi是否被添加过
     * 
     * @param pid
     * @param cityno
     * @return 0 表示没有此项，1表示已经添加过
     */
    public int getPoiHistory(String pid, String cityno) {
        // Returns 1 when at least one row matches both poiid and poicity, and 0 when none match or
        // when the query throws.
        int flag = 0;
        try {
            String sql = "select * from search_poi where poiid=" + quote(pid) + " and poicity=" + quote(cityno);
            Cursor cs = sqlhelper.executeQuery(sql);
            if (cs.getCount() != 0) {
                flag = 1;
            }
            sqlhelper.closeDb();
            cs.close();
        } catch (Exception e) {
            flag = 0;
        }
        return flag;
    }

    /**
     * 删除指定poiid的浏览记录
     * 
     * @param value
     *            poiid
     */
    public void delPoiHistory(String value) {
        // Deletes every row with this poiid whatever its city or user.
        delKey("search_poi", "poiid", value);
    }

    /**
     * 删除所有poi浏览记录
     * 
     */
    public void delPoiHistory() {

        delAll("search_poi");
    }

    /**
     * 删除某一类型的全部查询记录
     * 
     * @param value
     *            类型
     */
    public void delAllHistory(String value) {
        delKey("search_list", "type", value);
    }

    /**
     * 将接口的json返回值进行缓存，缓存格式为：(type,key,value,validity_duration,saved_time)
     * 
     * @param type
     * @param key
     * @param json
     * @param cache_period
     *            缓存有效时长
     */
    public void saveJsonCache(String type, String key, String json, double cache_period) {
        try {
            DdUtil.log("缓存时间:" + cache_period + " key:" + key + ",type:" + type);
            // Nothing is cached for an empty type or key, for JSON of three characters or fewer,
            // or for text containing errorMessage.
            if (type.length() > 0 && key.length() > 0 && json.length() > 3 && !json.contains("errorMessage")) {
                // Existence is checked on key alone but the update below matches key and type, so
                // a key already cached under a different type is neither inserted again nor
                // updated.
                if (searchRepeat("json_caches", "key", key) < 1) {
                    ContentValues values = new ContentValues();
                    values.put("type", type);
                    values.put("key", key);
                    values.put("value", json);
                    values.put("validity_duration", cache_period);
                    // saved_time is epoch milliseconds and getJsonCache adds validity_duration to
                    // it, so the period is in milliseconds: saved at 1,000,000 with 60,000 stays
                    // valid until just before 1,060,000.
                    values.put("saved_time", new Date().getTime());
                    sqlhelper.insert("json_caches", values);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("value", json);
                    values.put("saved_time", new Date().getTime());
                    values.put("validity_duration", cache_period);
                    sqlhelper.update("json_caches", values, "key=? and type=?", new String[] { key, type });
                }
            }
            sqlhelper.closeDb();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将接口的缓存值取出
     * 
     * @param type
     * @param key
     * @return 有缓存返回json串，没有返回null
     */
    public String getJsonCache(final BaseActivity mthis, String type, String key) {
        String jsonStr = null;
        Cursor cs = null;
        try {
            try {
                long nowtime = new Date().getTime();
                String sql = "";
                // The debug query adds the remaining lifetime in milliseconds as a third column,
                // read only by the debug logging below.
                if (Preferences.DEBUG) {
                    sql = "select value,validity_duration,(saved_time + validity_duration-" + nowtime
                            + ") from json_caches where type=" + quote(type) + " and key=" + quote(key) + " and "
                            + "(saved_time + validity_duration) > " + nowtime;
                } else {
                    sql = "select value from json_caches where type=" + quote(type) + " and key=" + quote(key) + " and "
                            + "(saved_time + validity_duration) > " + nowtime;
                }
                cs = sqlhelper.executeQuery(sql);
                // Only the first unexpired row is used; every cache hit also starts a background
                // resend of the key URL.
                if (cs.moveToNext()) {
                    jsonStr = cs.getString(0);
                    // 在后台线程中请求该url,失败时记录到url_save表
                    sendUrltoService(mthis, key, nowtime);
                    if (Preferences.DEBUG) {
                        DdUtil.log("缓存url:" + key);
                        DdUtil.log("数据库中取出的缓存时间:" + cs.getString(1));
                        DdUtil.log("数据库中取出的剩余缓存时间:" + cs.getString(2));
                    }
                }
                cs.close();
                sqlhelper.closeDb();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Runs on both paths; after a normal read the cursor is closed a second time, and
            // after an exception this is the only close.
            if (cs != null) {
                try {
                    cs.close();
                    sqlhelper.closeDb();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonStr;
    }

    /**
     * 在新线程中请求url，失败时将请求信息保存到url_save表
     * 
     * @param key
     */
    private void sendUrltoService(final BaseActivity mthis, final String key, final long time) {
        // A new thread is started on every call; its outcome is not returned and only shows up as
        // rows in url_save.
        new Thread() {
            public void run() {
                syncUrl(mthis, key, time);
            }
        }.start();
    }

    /**
     * 删除所有json的缓存
     */
    public void delJsonCache() {
        delAll("json_caches");
    }

    /*
     * 获取表数据总和
     */
    public int getCount(String tablename) {
        // Counts by loading every row of the table into a cursor rather than with count(*).
        String sql = "select * from " + tablename;
        Cursor cs = sqlhelper.executeQuery(sql);
        int count = cs.getCount();
        cs.close();
        sqlhelper.closeDb();
        return count;
    }

    /**
     * 通过类型取出分页后的url_save表数据
     * 
     * @param isSynch
     *            是否已经被同步
     * @param start
     *            数据库记录起始位置
     * @param end
     *            取出的记录条数
     * @return 记录列表,出错返回null
     */
    public ArrayList<Map<String, String>> getSearchInfo(String isSynch, int start, int end) {
        Cursor cs = null;
        try {
            // The type column is used as the sync flag and cacheErrToDb writes "0"; SQLite reads
            // limit a,b as offset a and count b, so start 20 and end 10 return the 21st to 30th
            // newest rows.
            String sql = "select * from url_save " + "where type = " + quote(isSynch) + " " + "order by _id desc";
            sql += " limit ";
            sql += start + ",";
            sql += end;
            cs = sqlhelper.executeQuery(sql);
            cs.getCount();
            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
            while (cs.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("_id", cs.getString(cs.getColumnIndex("_id")).trim());
                map.put("type", cs.getString(cs.getColumnIndex("type")).trim());
                map.put("url", cs.getString(cs.getColumnIndex("url")).trim());
                list.add(map);
            }
            sqlhelper.closeDb();
            cs.close();
            return list;
        } catch (Exception e) {
            if (cs != null) {
                cs.close();
            }
            sqlhelper.closeDb();
            return null;
        }
    }

    public void syncUrl(BaseActivity mthis, String key, long time) {
        // The record is built before the request so it already exists if the request fails; when
        // called from sendUrltoService this runs on the background thread.
        String postdata = getPostData(key, time, mthis);
        try {
            String jsondataState = "";
            // Only keys beginning with http: are fetched; any other key leaves the state as "",
            // which is not "1" and is therefore recorded as a failure.
            if (key.indexOf("http:") == 0) {
                jsondataState = NetUtil.getSourceByGET(mthis, key, 1, true);
            }
            if (jsondataState == null) {
                cacheErrToDb(time, postdata);
                return;
            }
            // Anything but the trimmed text "1", including null, is treated as failure and stored;
            // an exception is only printed and records nothing.
            if (!jsondataState.trim().equals("1")) {
                cacheErrToDb(time, postdata);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the pipe-joined record with type "0", which getSearchInfo can filter on, and the
     * request time as a decimal millisecond string; it does not call closeDb.
     */
    private void cacheErrToDb(long time, String postdata) {
        ContentValues values = new ContentValues();
        values.put("url", postdata);
        values.put("type", "0");
        values.put("usetime", String.valueOf(time));
        sqlhelper.insert("url_save", values);
    }

    /**
     * Builds one record of thirteen fields joined by '|' in a fixed order: version, app id,
     * primary key, latitude, longitude, city id, user id, MAC, API call index, page reference,
     * request time, URL and IP; a null field appears as the text null.
     */
    private String getPostData(String key, long time, BaseActivity mthis) {
        String version = DdUtil.appversionStr;
        String appId = AndroidUtil.getAppId();
        String primarykey = String.valueOf(Preferences.PRIMARYKEY);
        String lat = DdUtil.getXy(mthis)[0];
        String lon = DdUtil.getXy(mthis)[1];
        String userid = DdUtil.getUserId(mthis);
        String macaddr = DdUtil.getLocalMacAddress(mthis);
        String apicallindex = String.valueOf(NetUtil.httpcount);
        String pageref = ClassIndex.getCurrent_last_index();
        String requesttime = String.valueOf(time);
        String requesturl = key;
        String ip = DdUtil.getLocalIpAddress();
        String temp = version + '|' + appId + '|' + primarykey + '|' + lat + '|' + lon + '|'
                + DdUtil.getLocationCityId(mthis) + '|' + userid + '|' + macaddr + '|' + apicallindex + '|' + pageref
                + '|' + requesttime + '|' + requesturl + '|' + ip;
        return temp;
    }
}
