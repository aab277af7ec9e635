/*
 * Shows the metro lines of the current city in a first list and, after a keyword search, replaces
 * it with a second list of matching bus lines fetched as JSON. onCreate finds the views, binds the
 * search button and fills list one from DateConfigure. The button calls getSearchLine, and the
 * reply comes back through the OnGetJson override, which fills mData and swaps list two in.
 * needInnerBack records which list is showing, so onKeyBack either goes back to the metro list or
 * finishes the activity. Tapping a row in either list opens BusLineDetailActivity with a line name
 * under "searchStr".
 */
package com.taldario.ddlife.activity.line;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class NewBusLineSearchActivityOne extends BusLineSearchBaseActivity{
    /**
     * Rows from the last non-empty search reply. OnGetJson clears and refills this list, and
     * mAdapter is built on it, so it changes only when a reply has at least one row.
     */
    private ArrayList mData;                         //数据容器
    /**
     * Trimmed input text from the last search click. OnGetJson puts it in the result title, so it
     * has to be set before getSearchLine sends the request.
     */
    protected String mSearchStr;
    private ListView mList1;
    private ListView mList2;
    private View linear_head_title;
    /**
     * Metro rows for the current city. The row click handler and ListAdapter.getView both index
     * this list by position, so it must be the same list the adapter was built on.
     */
    private ArrayList metroLine;
    private SimpleAdapter mAdapter;
    /**
     * Loader for line icons, using the given pic cache directory. ListAdapter.getView starts its
     * downloads.
     */
    private ImageDownloader mImageSDownloader;

    private EditText mEditText;                      //输入框对象
    /**
     * The most recently created instance, returned by getInstance and set back to null in
     * onDestroy.
     */
    private static NewBusLineSearchActivityOne instance;
    /**
     * True only while the search results (mList2) are showing. onKeyBack then goes back to the
     * metro list instead of finishing.
     */
    private boolean needInnerBack = false;
    private String TAG = "NewBusLineSearchActivityOne";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Set before initTabBar runs in the base class, so the tab bar setup sees this page's
        // index.
        selectTab = 1;

        mImageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/pic/");
        mImageSDownloader.readBitMapFromLocal(true);

        setContentView(R.layout.newbuslinesearchpage1);
        initTabBar();
        DdUtil.initOnlyTitle(this, "线路大全");
        // Created before any request is sent, because OnGetJson clears it without a null check.
        mData = new ArrayList();

        //所有控制器的初始化及其事件绑定
        initCommonCtrler();

        // Must run after initCommonCtrler, since it uses mList1, mList2 and linear_head_title,
        // which are found there.
        refreshMetroLine();
    }
    private void initCommonCtrler() {
        //输入框控制器 及其初始化
        linear_head_title = findViewById(R.id.linear_head_title);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mList1 = (ListView) findViewById(R.id.busline_search_list1);
        mList2 = (ListView) findViewById(R.id.busline_search_list2);
        mEditText = (EditText) findViewById(R.id.edit_head_search);
        // Only city id "21" gets the hint that also names metro lines. Every other city gets the
        // bus-only hint.
        if ("21".equals(DdUtil.getCurrentCityId(mthis))){
            mEditText.setHint("公交线、地铁线");
        }else{
            mEditText.setHint("公交线");
        }
        // Prefills the box from the "search" extra. With no extra, search is null and the
        // exception is swallowed, so the box stays empty.
        try {
            String search = getIntent().getStringExtra("search");
            if (search.length() > 0)
                mEditText.setText(search);
        } catch (Exception ex) {
        }

        //搜索按钮事件绑定
        Button butSearch = (Button) findViewById(R.id.but_head_search);
        butSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text that is empty after trimming shows a tip and sends no request.
                mSearchStr = mEditText.getText().toString().trim();
                if ("".equals(mSearchStr))
                    DdUtil.showTip(mthis, "请输入线路名");
                else {
                    // Sends the request first. Its reply is handled later in OnGetJson or
                    // OnGetJsonError.
                    getSearchLine(mSearchStr);
                    if(mSearchStr == null){
                        mSearchStr="01".toString().trim();
                    }
                    // Calls delsiglebusline and then setBuseLineHistory with the same trimmed term
                    // under "bus_line". Any exception from either call is ignored, and the
                    // keyboard is still hidden.
                    try{
                        DBService.getInstance(mthis).delsiglebusline( mSearchStr.toString().trim());
                        DBService.getInstance(mthis).setBuseLineHistory("bus_line", mSearchStr.toString().trim());
                    }catch(Exception ex){}
                    //隐藏键盘
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
            }
        });
    }
    public static NewBusLineSearchActivityOne getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Puts the metro view back: hides the result list and its header, shows mList1, reloads
     * metroLine and rebinds the adapter and click handler. Because it rebuilds everything,
     * onKeyBack can call it again.
     */
    private void refreshMetroLine() {
        needInnerBack = false;
        mList2.setVisibility(View.GONE);
        linear_head_title.setVisibility(View.GONE);
        mList1.setVisibility(View.VISIBLE);
        metroLine = DateConfigure.getAllMetro(DdUtil.getCurrentCityId(mthis), mthis);
        // ListAdapter gets metroLine as its data, with "lineName" mapped to the row text view.
        BaseAdapter adapter = new ListAdapter(this, metroLine, R.layout.busline_metro_item, new String[]{"lineName"}, new int[]{R.id.busline_metro_item_tv1});
        mList1.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the row position. It indexes metroLine directly because the adapter
                // shows that list in the same order.
                HashMap tmp = (HashMap) metroLine.get(arg2);
                Intent intent = new Intent(mthis, BusLineDetailActivity.class);
                intent.putExtra("searchStr", tmp.get("lineName").toString().trim());
                startActivity(intent);
            }

        });
    }

    /**
     * 查询路线
     * @param keyname
     */
    private void getSearchLine(String keyname) {
        // Uri.encode escapes the term before it goes into the query. For example, the term "5路" is
        // sent as keyname=5%E8%B7%AF.
        StringBuffer url = new StringBuffer();
        url.append(UrlUtil.getServiceUrl(mthis, R.string.search_line_list));
        url.append("?keyname=");
        url.append(Uri.encode(keyname));
        url.append("&g_mapid=");
        url.append(DdUtil.getCurrentCityId(mthis));
        Log.w("查询路线", url.toString());
        // The reply is handled by the OnGetJson and OnGetJsonError overrides below.
        getJson(url.toString(),true);
    }

    @Override
    public void OnGetJson() {
        try {
            // Parses the base-class field json into a result whose list holds one map per bus
            // line.
            CommonBeanResult<HashMap> rs = DdUtil.fromJson(json,
                    new TypeReference<CommonBeanResult<HashMap>>() {
                    });
            if (rs != null) {
                // An empty list, like a null result, only shows the "no line found" tip and leaves
                // whichever list is showing as it was.
                if (rs.getResultList().size() > 0) {
                    mData.clear();
                    int lineCount = 0;
                    for (HashMap<String, String> hashMap : rs.getResultList()) {
                        mData.add(hashMap);
                    }
                    // lineCount ends up equal to mData.size(). For example, three rows give a
                    // title ending in 3 followed by 条.
                    lineCount = lineCount + mData.size();
                    DDService.setTitle(mthis,  "关于线路"
                            + mSearchStr + "相近的信息共有"
                            + lineCount + "条");

                    // Binds "blname" to text1 and "lineinfo" to text2. The click handler below
                    // reads text1 back, so the detail page receives the blname value.
                    mAdapter = new SimpleAdapter(this, mData,
                            R.layout.g_search_station_item,
                            new String[]{"blname", "lineinfo"},
                            new int[]{R.id.text1, R.id.text2});

                    //显示二级列表数据
                    mList1.setVisibility(View.GONE);
                    linear_head_title.setVisibility(View.VISIBLE);
                    mList2.setVisibility(View.VISIBLE);
                    mList2.setAdapter(mAdapter);
                    // Set only after list two is visible, so a back press now returns to the metro
                    // list.
                    needInnerBack = true;

                    mList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
                            TextView text1 = (TextView) view.findViewById(R.id.text1);
                            Intent intent = new Intent(mthis,BusLineDetailActivity.class);
                            intent.putExtra("searchStr", text1.getText());
                            startActivity(intent);
                        }
                    });
                } else {
                    DdUtil.showTip(mthis, "没有查询到相关线路");
                }

            } else {
                DdUtil.showTip(mthis, "没有查询到相关线路");
            }
            // Runs only after the lists have been updated. An exception during parsing or the
            // update skips this call, and the exception is only printed.
            super.OnGetJson();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void OnGetJsonError() {
        // Shows the failure tip and leaves both lists and needInnerBack as they were.
        DdUtil.showTip(mthis, "对不起,网络连接失败,请稍后重试!");
        super.OnGetJsonError();
    }
    @Override
    public void onKeyBack() {
        // super.onKeyBack runs first in both branches.
        super.onKeyBack();
        if(needInnerBack)
        {
            mList1.setVisibility(View.VISIBLE);
            mList2.setVisibility(View.GONE);
            linear_head_title.setVisibility(View.GONE);
            // Reloads metroLine and rebinds list one with a new adapter and click handler.
            refreshMetroLine();
            needInnerBack = false;
        }else{
            Log.w(TAG, "finish!");
            this.finish();
        }
    }
    /**
     * Draws metro rows from busline_metro_item with the line name and an optional icon. Row views
     * are reused through a ViewHolder kept in the view's tag.
     */
    public class ListAdapter extends SimpleAdapter {
        Context context;
        List<? extends Map<String, ?>> data;
        private LayoutInflater mInflater;

        private class ViewHolder {
            TextView text1;
            ImageView img;
        }

        /**
         * Constructor
         *
         * @param context  The context where the View associated with this
         *                 SimpleAdapter is running
         * @param data     A List of Maps. Each entry in the List corresponds to one
         *                 row in the list. The Maps contain the data for each row, and should
         *                 include all the entries specified in "from"
         * @param resource Resource identifier of a view layout that defines the
         *                 views for this list item. The layout file should include at least
         *                 those named views defined in "to"
         * @param from     A list of column names that will be added to the Map
         *                 associated with each item.
         * @param to       The views that should display column in the "from" parameter.
         *                 These should all be TextViews. The first N views in this list
         *                 are given the values of the first N columns in the from
         *                 parameter.
         */
        public ListAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
            this.data = data;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled convertView already carries its ViewHolder as its tag, because every call
            // sets the tag before returning.
            View resultView = null;
            if (convertView == null) {
                resultView = mInflater.inflate(R.layout.busline_metro_item, null);
                holder = new ViewHolder();
                holder.text1 = (TextView) resultView.findViewById(R.id.busline_metro_item_tv1);
                holder.img = (ImageView)resultView.findViewById(R.id.busline_metro_ico);
            } else {
                resultView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            // Reads from metroLine, which is the same list passed in as data, indexed by position.
            Map tmp1 = (Map)metroLine.get(position);
            if(tmp1.get("lineName") != null)
                holder.text1.setText(tmp1.get("lineName").toString().trim());

            // An icon is loaded only if linePic is non-null, non-empty, does not start with "null"
            // and is longer than 4 characters. For example, "null" and "abc" both leave the row
            // without an icon.
            String imgUrl = "";
            if(tmp1.get("linePic")!=null
                    && !"".equals(tmp1.get("linePic"))
                    && !tmp1.get("linePic").toString().startsWith("null"))
                imgUrl = tmp1.get("linePic").toString();

            if(imgUrl!=null && !"".equals(imgUrl)&& imgUrl.length()>4 && !imgUrl.startsWith("null") ){
                mImageSDownloader.downloadAsync(imgUrl, holder.img, null);
            } else {
                // Clearing the drawable stops a recycled row from still showing the previous row's
                // icon.
                holder.img.setImageDrawable(null);
            }


            resultView.setTag(holder);
            ViewOptimizeUtil.optimizeView(resultView);

            return resultView;
        }
    }

}
