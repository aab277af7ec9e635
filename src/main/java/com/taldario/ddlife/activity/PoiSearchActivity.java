/*
 * Builds the life-search screen: a list of POI categories for the current city with a header, plus
 * a block of hot-area shortcuts, and sends taps and search results on to other activities.
 * onCreate works in order: it reads the preference city ID, sets up both list views and the
 * header, and lets initHotArea decide which of list, list2 and the hotArea block to show. It then
 * loads the category data into mData and binds one PoiSearchAdpater to both lists. A tap on a
 * category is mapped back into mData by its list position. A tap on the search field calls the
 * inherited toSearch, and a keyword returned with result code 99 becomes a search URL in
 * onActivityResult.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiSearchActivity extends TaldarioActivity {

    LayoutInflater inflater;
    ListView list;
    ListView list2;
    static ArrayList<Map<String, Object>> groupDataList;
    final ArrayList<Map<String, String>> mGroupData = new ArrayList<Map<String, String>>();
    final ArrayList<List<Map<String, String>>> mChildData = new ArrayList<List<Map<String, String>>>();
    /**
     * Read from the "taldario_life" preferences, defaulting to 21. It is used only for the
     * keyword-search URL, while the category list uses DdUtil.getCurrentCityId.
     */
    private static int mCurrentCityID;
    private int expandpos = -1;
    ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
    String title = "title";
    TextView topTitle;
    EditText seacrch;
    View header;
    LinearLayout hotLinear1, hotLinear2, hotArea, hotBusi;
    TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8;
    ImageView imgView1, hotline;
    String realName;

    ImageDownloader imageSDDownloader;
    private String TAG = "PoiSearchActivity";

    public void onCreate(Bundle savedInstanceState) {
        setNeedsearch("SEARCH_POI_CODE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newpoisearch);
        DdUtil.hideInput(this.mthis);
        this.needDefalutMenu();
        topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText("生活搜索");

        hotArea = (LinearLayout) findViewById(R.id.top22);

        imageSDDownloader = DdUtil.getImageDownloader(this.mthis,
                "/taldario/cache/ddsignupnearsignuplist/images/");
        imageSDDownloader.readBitMapFromLocal(true);
        mCurrentCityID = this.getSharedPreferences("taldario_life", 0).getInt("currentcityid", 21);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = (ListView) findViewById(R.id.newpoisearchlist);
        list2 = (ListView) findViewById(R.id.newpoisearchlist2);
        header = inflater.inflate(R.layout.newpoisearchheader, null);

        // The header is added as not selectable, so it takes up a list position but does not fire
        // item clicks; the click listener below subtracts an offset before indexing mData.
        list.addHeaderView(header, null, false);
        list.setHeaderDividersEnabled(true);

        // initHotArea runs before the categories load and makes either list2 with the hotArea
        // block visible, or list with the hot-area names.
        initHotArea();

        mData = DateConfigure.getPoiType(DdUtil.getCurrentCityId(this.mthis), this.mthis);

        // 去掉“商圈”分类
        if (mData != null && mData.size() > 0) {
            // Only the first entry titled 商圈 is removed; the break stops the loop right after the
            // removal shifts later entries down. An entry without a title throws inside toString,
            // and the catch keeps the list as it was at that point.
            try {
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).get("title").toString().equals("商圈")) {
                        mData.remove(i);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One adapter instance feeds both list and list2, so both show the same rows from mData.
        PoiSearchAdpater adatper = new PoiSearchAdpater(this, mData, R.layout.poinearsearch_item,
                new String[]{"title"}, new int[]{R.id.text1});

        list.setAdapter(adatper);
        list2.setAdapter(adatper);
        if (mData != null && mData.size() > 0) {
            AdapterView.OnItemClickListener otcl = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions in list are reduced by two and in list2 by one before indexing
                    // mData; for example, position 3 in list maps to index 1, and in list2 to
                    // index 2.
                    int currentPosition = position - 2;
                    if (parent.getId() == list2.getId()) {
                        currentPosition = position - 1;
                    }
                    // Only type 5 (open LifePoiActivity with the category title as keyword) and
                    // type 2 (open the discount coupon list) react; other types do nothing. The
                    // type value must be present, or toString throws here.
                    String type = mData.get(currentPosition).get("type").toString();
                    String keyword = (String) mData.get(currentPosition).get(title);
                    if (type.equals("5")) {
                        Intent it = new Intent(PoiSearchActivity.this, LifePoiActivity.class);
                        it.putExtra("keyword", keyword);
                        it.putExtra("poitype", "poitype");
                        startActivity(it);
                    }
                    if (type.equals("2")) {
                        String[] xy = DdUtil.getXy(mthis);
                        // The coupon URL uses the device's location city ID and the coordinates
                        // from DdUtil.getXy, with a fixed keyword and area filter, not the tapped
                        // category.
                        String tempurl = UrlUtil.getServiceUrl(mthis, R.string.firstcoupon)
                                + "?g_mapid=" + DdUtil.getLocationCityId(mthis) + "&x=" + xy[0] + "&y=" + xy[1]
                                + "&searchtype=discount" + "&keyname=" + "美食" + "&center=" + "全部区域";
                        Intent it = new Intent(mthis, CouponDiscntActivity.class);
                        it.putExtra("from", "discnt");
                        it.putExtra("url", tempurl);
                        startActivity(it);
                        DdUtil.log("tempurl:" + tempurl);
                    }
                }
            };
            list.setOnItemClickListener(otcl);
            list2.setOnItemClickListener(otcl);
        }
        EditText searchBtn = (EditText) this.findViewById(R.id.newserch_near_but_id);
        // Tapping the search field shows a hint and hands off to the inherited toSearch; a keyword
        // returned with result code 99 is handled in onActivityResult.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DdUtil.showTip(mthis, "请输入查询的商户名、品牌等条件！");
                toSearch();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on resultCode, not requestCode, so any activity that finishes with code 99
        // and an stext extra starts a keyword search.
        switch (resultCode) {
            case 99:
                String stext = data.getExtras().getString("stext");
                // An empty or missing keyword starts nothing. The URL uses mCurrentCityID, encodes
                // only the keyword with Uri.encode, and sets order and centerType to 1.
                if (stext != null && !"".equals(stext)) {
                    String url = UrlUtil.getServiceUrl(mthis, R.string.searchlife) + "?g_mapid=" + mCurrentCityID
                            + "&keyname=" + Uri.encode(stext) + "&center=全部区域&order=" + 1 + "&centerType="
                            + 1;
                    Intent it = new Intent(mthis, ResultPoiActivity.class);
                    it.putExtra("url", url);

                    it.putExtra("keyname", stext);
                    Log.w(TAG, "查询地址：" + url);
                    startActivity(it);
                }
                // Returning here skips super.onActivityResult for code 99; every other code falls
                // through to it.
                return;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Extends SimpleAdapter's binding of the title column by also loading a row icon into image1.
     */
    public class PoiSearchAdpater extends SimpleAdapter {

        public PoiSearchAdpater(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                                int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ImageView imageView = (ImageView) view.findViewById(R.id.image1);

            // The image path is read from the activity's mData at the same position, the same list
            // the adapter was built on. Empty paths and the literal text "null" are skipped, so
            // the row keeps whatever image its view already shows.
            Object imgpath = mData.get(position).get("img");

            if (imgpath != null && ((String) imgpath).length() > 0) {
                if (!"null".equals((String) imgpath) && imageView != null) {
                    imageSDDownloader.downloadAsync(imgpath.toString(), imageView);
                }
            }
            return view;
        }
    }

    /**
     * Fills the hot-area shortcuts from DateConfigure.getAllArea for the current city. When the
     * first area name is empty, list2 and hotArea are shown and nothing else is set. Otherwise
     * hotArea is hidden, list is shown, up to seven names go into txthot1 to txthot7, and txthot8
     * becomes a More link. Any exception is caught and printed, and visibility stays as set up to
     * that point; this includes get(0) on an empty result.
     */
    private void initHotArea() {
        try {
            List hotList = DateConfigure.getAllArea(DdUtil.getCurrentCityId(this.mthis), this.mthis);
            if (hotList != null && hotList.get(0).toString().equals("") && list != null && header != null) {
                list2.setVisibility(View.VISIBLE);
                hotArea.setVisibility(View.VISIBLE);
                return;
            } else {
                hotArea.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                // Maps the names textView1 to textView8 to their views so the loop can pick a view
                // by building the key from the index.
                Map<String, TextView> hotView = new HashMap<String, TextView>();
                textView1 = (TextView) findViewById(R.id.txthot1);
                textView2 = (TextView) findViewById(R.id.txthot2);
                textView3 = (TextView) findViewById(R.id.txthot3);
                textView4 = (TextView) findViewById(R.id.txthot4);
                textView5 = (TextView) findViewById(R.id.txthot5);
                textView6 = (TextView) findViewById(R.id.txthot6);
                textView7 = (TextView) findViewById(R.id.txthot7);
                textView8 = (TextView) findViewById(R.id.txthot8);
                imgView1 = (ImageView) findViewById(R.id.hotline);
                hotView.put("textView1", textView1);
                hotView.put("textView2", textView2);
                hotView.put("textView3", textView3);
                hotView.put("textView4", textView4);
                hotView.put("textView5", textView5);
                hotView.put("textView6", textView6);
                hotView.put("textView7", textView7);
                hotView.put("textView8", textView8);
                hotLinear1 = (LinearLayout) findViewById(R.id.hot1);
                hotLinear2 = (LinearLayout) findViewById(R.id.hot2);
                hotline = (ImageView) findViewById(R.id.hotline);

                if (hotList != null && hotList.size() > 0) {
                    int sum = hotList.size();
                    String realView;
                    String strName;
                    int strSize;
                    int count = 0;
                    boolean flagCount = false;
                    String tempView = "textView";
                    // 最多显示 7 个热门区域，第 8 个位置显示“更多...”
                    for (int i = 0; i < sum; i++) {
                        // Indexes 0 to 6 each fill one view. Index 7 turns textView8 into a More
                        // link that opens MoreArea, whatever the eighth name is. Indexes past 7
                        // are ignored, so ten areas show seven names plus More.
                        if (i <= 7) {
                            if (i == 7) {
                                flagCount = true;
                            }
                            if (flagCount) {
                                textView8.setText("更多...");
                                textView8.setVisibility(View.VISIBLE);
                                textView8.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mthis, MoreArea.class);
                                        intent.putExtra("source", "More");
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                realName = hotList.get(i).toString();
                                final String keyword = realName;
                                strName = realName;
                                strSize = strName.length();
                                realView = tempView + String.valueOf(i + 1);

                                // Names of five or more characters are cut to their first four for
                                // display; the click still uses the full name kept in keyword.
                                if (strSize >= 5) {
                                    realName = strName.substring(0, 4);
                                }
                                try {
                                    hotView.get(realView).setText(realName);
                                    hotView.get(realView).setVisibility(View.VISIBLE);
                                    hotView.get(realView).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mthis, LifePoiActivity.class);
                                            intent.putExtra("area", "Area");
                                            intent.putExtra("keyword", keyword);
                                            startActivity(intent);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // count ends as the number of names written, at most 7.
                                count++;
                                if (count > 4) {
                                    imgView1.setVisibility(1);
                                }
                            }
                        }

                    }
                    // After the loop, fewer than four names hide the second row hot2, and more
                    // than four show it. Exactly four, or exactly seven, leaves hot2 as the layout
                    // set it.
                    if (count > 0) {
                        if (!(count == 7)) {
                            if (count < 4) {
                                hotLinear2.setVisibility(View.GONE);
                            }
                            if (count > 4) {
                                imgView1.setVisibility(1);
                                hotLinear2.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
