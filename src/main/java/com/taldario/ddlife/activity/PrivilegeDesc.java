/*
 * Shows the outlets (网点) where a coupon or discount applies, as a paged list of name, address,
 * phone and distance. onCreate builds the request url from the launch extras, binds a ListAdapter
 * over the inherited list, and opens an action dialog when an outlet is tapped. Each JSON page
 * reaches OnGetJson, which turns the server records into rows, appends them to list and refreshes
 * the adapter; a load error closes the screen. The item listener and the dialog callbacks share
 * the tapped outlet's number through the phone field. Map requests go through LoadMapAsyncTask,
 * either by coordinates or by address lookup.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.CityManager;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.map.LoadMapAsyncTask;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class PrivilegeDesc extends PageingListViewActivity {

    /**
     * from picks the endpoint: "coupon" or anything else.
     */
    String from;
    String cityno;
    String id;
    /**
     * Set from the last tapped row; the dialog callbacks read it after the item listener has
     * written it.
     */
    String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.privilege_site_v1);
        DdUtil.setTitle(mthis, "全部网点", null);
        Intent it = getIntent();
        String[] xy = DdUtil.getXy(mthis);
        // A missing from extra becomes empty and so takes the discount branch.
        from = it.getStringExtra("from") == null ? "" : it.getStringExtra("from").toString();
        cityno = it.getStringExtra("cityno");
        id = it.getStringExtra("id");
        // For coupon, the coupon's outlet list is requested by cid; every other source requests
        // the discount's outlets by pid. Both send cityno and the current x and y from
        // DdUtil.getXy.
        if (from.equals("coupon")) {

            url = UrlUtil.getServiceUrl(mthis, R.string.get_poi_list) + "?cid=" + id + "&j&g_mapid=" + cityno + "&x="
                    + xy[0] + "&y=" + xy[1];
        } else {
            url = UrlUtil.getServiceUrl(mthis, R.string.get_discnt_poi) + "?pid=" + id + "&g_mapid=" + cityno + "&x="
                    + xy[0] + "&y=" + xy[1];
        }
        try {
            Log.w("PrivilegeDesc", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // listView and url are inherited fields; both are assigned before super.onCreate, and the
        // adapter is built after it over the inherited list.
        listView = (PullToRefreshListView) findViewById(R.id.list1);
        listView.setDivider(null);
        super.onCreate(savedInstanceState);
        adapter = new ListAdapter(mthis, list, R.layout.privilege_site_item_v1,
                new String[]{"pname", "address", "tel", "left"}, new int[]{R.id.pname, R.id.address, R.id.tel,
                R.id.left});
        listView.setAdapter(adapter);
        // The inherited loadingLayout footer is taken off this list.
        listView.removeFooterView(loadingLayout);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Positions are shifted by one before indexing list, so tap position 1 reads list
                // index 0.
                final HashMap poi = (HashMap) list.get(position - 1);
                // A tel that is null or contains 无 gives an empty phone; otherwise it is trimmed.
                // This decides the options: without a phone, index 0 is the map and 1 the details;
                // with one, 0 calls, 1 is the map and 2 the details.
                phone = poi.get("tel") != null && !(poi.get("tel") + "").contains("无") ? poi.get("tel").toString()
                        .trim() : "";
                String[] ops;
                if (phone.length() == 0 || phone.contains("无")) {
                    ops = new String[]{"查看地图", "交通，营业时间等"};
                } else {
                    ops = new String[]{"拨打电话", "查看地图", "交通，营业时间等"};
                }
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(PrivilegeDesc.this)
                        .setTitle("网点")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setItems(ops, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int op) {
                                // 拨打电话,查地图,网点详情
                                if (phone.length() == 0) {
                                    switch (op) {
                                        case 0: {// 地图
                                            String currAddress = poi.get("address").toString();
                                            // Without coordinates, the map is found from the
                                            // address: the task runs with the city name for
                                            // cityno, and flag is false when the location city
                                            // differs from the current city. With coordinates, the
                                            // task gets x and y directly.
                                            if (poi.get("x") == null) {
                                                boolean flag = true;
                                                if (!DdUtil.getLocationCityId(mthis).equals(
                                                        DdUtil.getCurrentCityId(mthis))) {
                                                    flag = false;
                                                }
                                                LoadMapAsyncTask task = new LoadMapAsyncTask(mthis, false, "["
                                                        + currAddress + "]", flag);
                                                CityManager cm = new CityManager(mthis);
                                                // cityno must be a numeric string; parseInt throws
                                                // otherwise.
                                                String name = cm.getCityNameByNO(Integer.parseInt(cityno));
                                                task.execute(new String[]{name, currAddress, cityno,
                                                        poi.get("pid").toString(), null});

                                            } else {
                                                new LoadMapAsyncTask(mthis, "[" + currAddress + "]", poi.get("x")
                                                        .toString(), poi.get("y").toString());
                                            }
                                        }
                                        break;
                                        case 1: {
                                            // 跳转到网点详情
                                            Intent poiinfo = new Intent(mthis, PoiInfoActivity.class);
                                            // The details screen gets the city number and the
                                            // outlet's pid.
                                            poiinfo.putExtra("cityno", cityno);
                                            poiinfo.putExtra("id", poi.get("pid").toString());
                                            startActivity(poiinfo);
                                        }
                                        break;
                                    }
                                } else {
                                    switch (op) {
                                        case 0:// 电话,可能拨打两个电话
                                            if (!phone.equals("")) {
                                                // A phone with spaces offers its first two parts as
                                                // choices, and the chosen one is dialled; for "1111
                                                // 2222" the choices are 1111 and 2222. A single
                                                // number is dialled directly.
                                                if (phone.split(" ").length > 1) {
                                                    AlertDialog d = new AlertDialog.Builder(PrivilegeDesc.this)
                                                            .setSingleChoiceItems(
                                                                    new String[]{phone.split(" ")[0],
                                                                            phone.split(" ")[1]}, -1,
                                                                    new DialogInterface.OnClickListener() {

                                                                        public void onClick(DialogInterface dialog,
                                                                                            int which) {
                                                                            dialog.dismiss();
                                                                            if (which == 0) {
                                                                                DdUtil.call(mthis, phone.split(" ")[0]);
                                                                            } else if (which == 1) {
                                                                                DdUtil.call(mthis, phone.split(" ")[1]);
                                                                            } else if (which == 2) {
                                                                                DdUtil.call(mthis, phone.split(" ")[2]);
                                                                            }
                                                                        }
                                                                    }).create();
                                                    d.show();
                                                } else {
                                                    DdUtil.call(mthis, phone);
                                                }

                                            }
                                            break;
                                        case 1: {// 地图
                                            String currAddress = poi.get("address").toString();
                                            if (poi.get("x") == null) {
                                                boolean flag = true;
                                                if (!DdUtil.getLocationCityId(mthis).equals(
                                                        DdUtil.getCurrentCityId(mthis))) {
                                                    flag = false;
                                                }
                                                LoadMapAsyncTask task = new LoadMapAsyncTask(mthis, false, "["
                                                        + currAddress + "]", flag);
                                                CityManager cm = new CityManager(mthis);
                                                // Same address lookup as the no-phone map option,
                                                // one option index higher.
                                                String name = cm.getCityNameByNO(Integer.parseInt(cityno));
                                                task.execute(new String[]{name, currAddress, cityno,
                                                        poi.get("pid").toString(), null});

                                            } else {
                                                new LoadMapAsyncTask(mthis, "[" + currAddress + "]", poi.get("x")
                                                        .toString(), poi.get("y").toString());
                                            }
                                        }
                                        break;
                                        case 2:
                                        {
                                            // 跳转到网点详情
                                            Intent poiinfo = new Intent(mthis, PoiInfoActivity.class);
                                            poiinfo.putExtra("cityno", cityno);
                                            poiinfo.putExtra("id", poi.get("pid").toString());
                                            startActivity(poiinfo);
                                        }
                                        break;
                                    }
                                }
                            }
                        });
                localBuilder.create().show();
            }
        });
    }

    @Override
    public void OnGetJson() {
        // rs and json are inherited. Each record becomes a row whose pname comes from name, else
        // from pname, else empty; distance is stored as dis, and gps_x and gps_y as x and y.
        rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
        });

        if (rs != null && rs.getResultList() != null && rs.getResultList().size() > 0) {
            List poiList = rs.getResultList();
            if (poiList.size() > 0) {
                for (int i = 0; i < poiList.size(); i++) {
                    HashMap poi = (HashMap) poiList.get(i);
                    HashMap data = new HashMap();
                    if (poi.get("name") != null) {
                        data.put("pname", poi.get("name"));
                    } else if (poi.get("pname") != null) {
                        data.put("pname", poi.get("pname").toString());
                    } else {
                        data.put("pname", "");
                    }
                    data.put("dis", poi.get("distance"));
                    data.put("pid", poi.get("pid"));
                    data.put("address", poi.get("address"));
                    data.put("tel", poi.get("tel"));
                    data.put("x", poi.get("gps_x"));
                    data.put("y", poi.get("gps_y"));
                    // Rows are appended, so each page adds to the rows that earlier pages loaded.
                    list.add(data);
                }
            }
        }
        // The adapter is refreshed even when the page held no records, and then the parent's
        // handling runs.
        adapter.notifyDataSetChanged();
        super.OnGetJson();
    }

    @Override
    public void OnGetJsonError() {
        // A failed load shows a tip and closes the activity before the parent handler runs.
        DdUtil.showTip(mthis, "网络连接失败,请稍后再试");
        finish();
        super.OnGetJsonError();
    }

    /**
     * Binds rows itself through a ViewHolder instead of SimpleAdapter's column mapping, reading
     * each row from the activity's list by position.
     */
    public class ListAdapter extends SimpleAdapter {

        Context context;

        public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                           int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The holder is stored as the view's tag, so recycled views skip the findViewById
                // lookups.
                convertView = LayoutInflater.from(mthis).inflate(R.layout.privilege_site_item_v1, null);
                holder.poiname = (TextView) convertView.findViewById(R.id.pname);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                // The holder field distance shows tel, and callword shows the formatted distance.
                holder.distance = (TextView) convertView.findViewById(R.id.tel);
                holder.callword = (TextView) convertView.findViewById(R.id.left);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Odd positions get the beiji color and even ones white, giving alternating rows.
            convertView.setBackgroundResource(position % 2 == 1 ? R.color.beiji : R.color.white);

            HashMap<String, Object> listmap = (HashMap<String, Object>) list.get(position);

            // OnGetJson always puts a non-null pname, so it is read without the null checks used
            // for address and tel.
            holder.poiname.setText(listmap.get("pname").toString());
            holder.address.setText(listmap.get("address") == null ? "" : listmap.get("address").toString());
            holder.distance.setText(listmap.get("tel") == null ? "" : listmap.get("tel").toString());
            // The distance text is cut at the decimal point before parsing, so 1234.7 becomes
            // 1234. A missing distance counts as 0 and shows as 0m.
            String dis = (listmap.get("dis") == null ? "0" : listmap.get("dis").toString());
            int i = 0;
            if (dis.contains(".")) {
                dis = dis.substring(0, dis.indexOf("."));
                i = Integer.valueOf(dis);
            } else {
                i = Integer.valueOf(dis);
            }
            holder.callword.setText(getDistance(i));
            // The distance is hidden when DdUtil.equalCity returns false.
            if (!DdUtil.equalCity(mthis)) {
                holder.callword.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Formats meters: up to 1000 as whole meters, so 1000 gives 1000m. Above that it gives
     * kilometres rounded half-up to one decimal: 1250 becomes 1.250, rounds to 1.3 and shows
     * 1.3km, while 2000 shows 2.0km.
     */
    private String getDistance(int distances) {
        String s;
        if (distances <= 1000) {
            s = distances + "m";
        } else {
            BigDecimal b2 = new BigDecimal(distances).movePointLeft(3);
            double f1 = b2.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            s = f1 + "km";
        }
        return s;
    }

    /**
     * Holds the four text views of one row so getView can reuse them.
     */
    private class ViewHolder {
        TextView poiname;
        TextView address;
        TextView callword;
        TextView distance;
    }
}
