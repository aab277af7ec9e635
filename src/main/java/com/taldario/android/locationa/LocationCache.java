/*
 * Keeps received locations grouped by task id in a SparseArray and serves the newest one while it
 * is still fresh. isFirstLocation and cacheLocation both register a location under its task id,
 * raise maxTaskId and stamp lastLocationDate. getLastestLocation then reads only the list of the
 * highest task id seen, and only while that stamp is recent enough.
 */
package com.taldario.android.locationa;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * @Description: 缓存locaiton信息
 */
public class LocationCache {

    private Integer currentMaxTaskId = 0; // 缓存在最大的定位ID

    private Integer keepTask = 5; // 为客户设置缓存数量，最大缓存N次的地址

    /**
     * Highest task id passed to either registering method; getLastestLocation looks up only this
     * id's list.
     */
    private Integer maxTaskId = 0;

    /**
     * Stays null until the first registration, so getLastestLocation returns null before then.
     */
    private Date lastLocationDate = null; // 最近的一次缓存时间

    /**
     * 保存location信息
     */
    private SparseArray<List<MyLocation>> taskLocation = new SparseArray<List<MyLocation>>();

    /**
     * 判断是否初次获取位置
     *
     * @param location 数据
     * @return true表示初次获取
     */
    public boolean isFirstLocation(MyLocation location) {
        boolean flag = true;
        List<MyLocation> locationList = taskLocation.get(location.getTaskId());
        // Returns true only when the task id has no list yet; the location then becomes that
        // list's first entry.
        if (locationList == null) {
            List<MyLocation> innerLocationList = new ArrayList<MyLocation>();
            innerLocationList.add(location);
            taskLocation.put(location.getTaskId(), innerLocationList);
            flag = true;
        } else {
            flag = false;
            // An existing list is stored back unchanged, so a repeated id does not add this
            // location, unlike cacheLocation.
            taskLocation.put(location.getTaskId(), locationList);
        }
        // 缓存最大的ID
        synchronized (maxTaskId) {
            if (maxTaskId < location.getTaskId()) {
                maxTaskId = location.getTaskId();
            }
        }

        lastLocationDate = new Date();

        return flag;
    }

    /**
     * 缓存定位数据
     *
     * @param location
     */
    public void cacheLocation(MyLocation location) {
        List<MyLocation> locationList = taskLocation
                .get(location.getTaskId());
        if (locationList == null) {
            List<MyLocation> innerLocationList = new ArrayList<MyLocation>();
            innerLocationList.add(location);
            taskLocation.put(location.getTaskId(), innerLocationList);
        } else {
            // Locations under one task id accumulate in arrival order.
            locationList.add(location);
            taskLocation.put(location.getTaskId(), locationList);
        }
        // 缓存最大的ID
        synchronized (maxTaskId) {
            if (maxTaskId < location.getTaskId()) {
                maxTaskId = location.getTaskId();
            }
        }

        lastLocationDate = new Date();
    }

    /**
     * 获取最近一次缓存数据
     *
     * @return
     */
    public MyLocation getLastestLocation(int second) {
        MyLocation location = null;
        if (lastLocationDate != null) {
            Date d = new Date();
            long dd = d.getTime() - lastLocationDate.getTime();
            System.out.println(dd);
            // 如果设置的时间比较早，那么就返回不使用缓存
            long time = (d.getTime() - lastLocationDate.getTime()) / 1000;
            if (time <= second) {
                List<MyLocation> locationList = taskLocation.get(maxTaskId);
                if (locationList != null && locationList.size() > 0) {
                    for (int i = 0; i < locationList.size(); i++) {
                        // Prefers the first entry whose device name is "gps", else the list's
                        // first entry; every scanned entry needs a non-null device name.
                        if (locationList.get(i).getDeviceName().equals("gps")) {
                            return locationList.get(i);
                        }
                    }
                    return locationList.get(0);
                }
            }

        }
        // Null when nothing was cached, the last cache is older than second seconds, or the newest
        // task id has no list.
        return location;
    }

}
