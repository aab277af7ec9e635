/*
 * Shows a left guide list from TableRowListAdapter next to a right detail list, and adds a keyword
 * search that can replace the whole main area with a result list. Guide button clicks and search
 * clicks both go through getSearchLine to the same line search service, and the one OnGetJson
 * handles replies to both. butSearchClick is the state shared by the search button, both callbacks
 * and onKeyBack. Because of it, a back press while search results are showing rebuilds the guide
 * view instead of finishing.
 */
package com.taldario.ddlife.activity.line;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.line.view.TableRowListAdapter;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class NewBusLineSearchActivityThree extends BusLineSearchBaseActivity implements TableRowListAdapter.OnGuideItemClickListener {
    /**
     * Every result adapter made here is built on this same list, so clearing or refilling it
     * changes whichever list is bound to it.
     */
    private ArrayList mData;                         //数据容器
    protected String mSearchStr;
    private EditText mEditText;                      //输入框对象

    private ListView mList2;
    private View linear_head_title;

    private SimpleAdapter mAdapter;

    /**
     * The most recently created instance, returned by getInstance and set back to null in
     * onDestroy.
     */
    private static NewBusLineSearchActivityThree instance;
    private TableRowListAdapter table_adapter;
    private View main_ll;
    private ListView right_detail_list;
    /**
     * State moves 0→1 on a search click, then 1→2 when a non-empty result is shown in mList2. A
     * null or empty result, or a network error, resets 1→0, and back at 2 resets to 0.
     */
    private int butSearchClick = 0;//0 初始状态 1 已点击查询按钮 2 正在显示查询结果列表
    private String TAG = "NewBusLineSearchActivityThree";
    private int inMainMenu = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Set before initTabBar runs in the base class, so the tab bar setup sees this page's
        // index.
        selectTab = 3;
        setContentView(R.layout.newbuslinesearchpage3);
        initTabBar();
        DdUtil.initOnlyTitle(this, "线路大全");
        mData = new ArrayList();

        //所有控制器的初始化及其事件绑定
        initCommonCtrler();

        refreshMainContents();
    }
    private void initCommonCtrler() {
        // These views must be found before refreshMainContents runs in onCreate, because it uses
        // all of them.
        main_ll = findViewById(R.id.main_ll);
        right_detail_list=(ListView) findViewById(R.id.right_detail_list);
        linear_head_title = findViewById(R.id.linear_head_title);
        mList2 = (ListView) findViewById(R.id.busline_search_list2);

        //输入框控制器 及其初始化
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mEditText = (EditText) findViewById(R.id.edit_head_search);
        // Only city id "21" gets the hint that also names metro lines.
        if ("21".equals(DdUtil.getCurrentCityId(mthis))){
            mEditText.setHint("公交线、地铁线");
        }else{
            mEditText.setHint("公交线");
        }
        // With no "search" extra, search is null and the exception is swallowed, so the box stays
        // empty.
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
                // Only state 0 moves to 1. A click while results are showing leaves the state at
                // 2, so OnGetJson sends that reply to right_detail_list and shows main_ll again.
                if(butSearchClick == 0)
                    butSearchClick = 1;

                mSearchStr = mEditText.getText().toString().trim();
                if ("".equals(mSearchStr))
                    DdUtil.showTip(mthis, "请输入线路名");
                else {
                    // Sends the request with the loading flag set. The reply arrives in OnGetJson
                    // or OnGetJsonError.
                    getSearchLine(mSearchStr,true);
                    if(mSearchStr == null){
                        mSearchStr="01".toString().trim();
                    }
                    // Calls delsiglebusline and then setBuseLineHistory with the same trimmed term
                    // under "bus_line". Exceptions are ignored.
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
    /**
     * Called from onCreate and from onKeyBack at state 2. It empties mData, detaches the detail
     * adapter and shows main_ll. It also builds a new TableRowListAdapter each time, with this
     * activity registered as its guide click listener.
     */
    public void refreshMainContents(){
        mData.clear();
        right_detail_list.setAdapter(null);
        main_ll.setVisibility(View.VISIBLE);
        mList2.setVisibility(View.GONE);
        linear_head_title.setVisibility(View.GONE);
        // Found here instead of in initCommonCtrler, so the field is set before the adapter is
        // attached to it.
        left_guide_list= (ListView) findViewById(R.id.left_guide_list);
        table_adapter=new TableRowListAdapter(this);
        table_adapter.setOnGuideItemClickListener(this);
        left_guide_list.setAdapter(table_adapter);
        table_adapter.requestData();
    }
    public static NewBusLineSearchActivityThree getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }


    /**
     * 查询路线
     * @param keyname
     */
    private void getSearchLine(String keyname,boolean showLoading) {
        // Builds "<service url>?keyname=<encoded term>&g_mapid=<current city id>", with showLoading passed
        // through to getJson.
        StringBuffer url = new StringBuffer();
        url.append(UrlUtil.getServiceUrl(mthis, R.string.search_line_list));
        url.append("?keyname=");
        url.append(Uri.encode(keyname));
        url.append("&g_mapid=");
        url.append(DdUtil.getCurrentCityId(mthis));
        Log.w("查询路线", url.toString());
        getJson(url.toString(),showLoading);
    }

    /**
     * A non-empty result fills mList2 only in state 1. In states 0 and 2 it fills
     * right_detail_list. A null or empty result shows a tip and resets state 1 to 0.
     */
    @Override
    public void OnGetJson() {
        try {
            // Parses the base-class field json into a result whose list holds one map per line.
            CommonBeanResult<HashMap> rs = DdUtil.fromJson(json,
                    new TypeReference<CommonBeanResult<HashMap>>() {
                    });
            if (rs != null) {
                if (rs.getResultList().size() > 0) {
                    mData.clear();
                    int lineCount = 0;
                    for (HashMap<String, String> hashMap : rs.getResultList()) {
                        mData.add(hashMap);
                    }
                    // lineCount ends up equal to mData.size(), and the title below uses it.
                    lineCount = lineCount + mData.size();
                    if(butSearchClick == 1){
                        // Search replies use the g_search_station_item row layout and hide
                        // main_ll, guide list included.
                        SimpleAdapter tAdapter = new SimpleAdapter(this, mData,
                                R.layout.g_search_station_item,
                                new String[]{"blname", "lineinfo"},
                                new int[]{R.id.text1, R.id.text2});

                        //显示二级列表数据
                        main_ll.setVisibility(View.GONE);
                        mList2.setVisibility(View.VISIBLE);
                        linear_head_title.setVisibility(View.VISIBLE);
                        mList2.setAdapter(tAdapter);

                        DDService.setTitle(mthis,  "关于线路"
                                + mSearchStr + "相近的信息共有"
                                + lineCount + "条");

                        mList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
                                TextView text1 = (TextView) view.findViewById(R.id.text1);
                                Intent intent = new Intent(mthis,BusLineDetailActivity.class);
                                intent.putExtra("searchStr", text1.getText());
                                startActivity(intent);
                            }
                        });
                        // Moving to state 2 is what makes onKeyBack rebuild the guide view instead
                        // of finishing.
                        butSearchClick=2;
                    }else{
                        // Replies that are not from a search use the nodetail3 row layout and keep
                        // main_ll visible, so the guide list stays beside the results.
                        SimpleAdapter tAdapter = new SimpleAdapter(this, mData,
                                R.layout.g_searchstat_item_nodetail3,
                                new String[]{"blname", "lineinfo"},
                                new int[]{R.id.text1, R.id.text2});
                        main_ll.setVisibility(View.VISIBLE);
                        mList2.setVisibility(View.GONE);
                        linear_head_title.setVisibility(View.GONE);
                        right_detail_list.setAdapter(tAdapter);
                        table_adapter.notifyDataSetChanged();
                        right_detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
                                // text1 holds the row's "blname" value, and that value is sent as
                                // "searchStr".
                                TextView text1 = (TextView) view.findViewById(R.id.text1);
                                Intent intent = new Intent(mthis,BusLineDetailActivity.class);
                                intent.putExtra("searchStr", text1.getText());
                                startActivity(intent);
                            }
                        });
                    }

                } else {
                    // An empty reply leaves both lists as they were. Only a pending search (state
                    // 1) is reset.
                    DdUtil.showTip(mthis, "没有查询到相关线路");
                    if(butSearchClick == 1)
                    {
                        butSearchClick = 0;
                    }
                }

            } else {
                DdUtil.showTip(mthis, "没有查询到相关线路");
                if(butSearchClick == 1)
                {
                    butSearchClick = 0;
                }
                if(inMainMenu==1){
                    inMainMenu = 0;
                }
            }
            // Skipped if parsing or the update throws. The exception is only printed.
            super.OnGetJson();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties mData and binds a new empty adapter to the list that matches the state: mList2 in
     * state 1, right_detail_list otherwise. It uses the same row layouts as OnGetJson.
     */
    public void resetList(){
        mData.clear();
        if(butSearchClick == 1)
        {
            SimpleAdapter tAdapter = new SimpleAdapter(this, mData,
                    R.layout.g_search_station_item,
                    new String[]{"blname", "lineinfo"},
                    new int[]{R.id.text1, R.id.text2});
            mList2.setAdapter(tAdapter);
        }else{
            SimpleAdapter tAdapter = new SimpleAdapter(this, mData,
                    R.layout.g_searchstat_item_nodetail3,
                    new String[]{"blname", "lineinfo"},
                    new int[]{R.id.text1, R.id.text2});
            right_detail_list.setAdapter(tAdapter);        }
    }

    @Override
    public void OnGetJsonError() {
        // Resets only a pending search. At state 2 the result list stays up, so back still returns
        // to the guide view.
        DdUtil.showTip(mthis, "对不起,网络连接失败,请稍后重试!");
        if(butSearchClick == 1)
        {
            butSearchClick = 0;
        }
        super.OnGetJsonError();
    }

    /**
     * Assigned in refreshMainContents each time the guide view is rebuilt.
     */
    private ListView left_guide_list;

    @Override
    public void onKeyBack() {
        // super.onKeyBack runs first. Only state 2 stays in the activity; states 0 and 1 both
        // finish it.
        super.onKeyBack();
        if(butSearchClick == 2)
        {
            main_ll.setVisibility(View.VISIBLE);
            mList2.setVisibility(View.GONE);
            linear_head_title.setVisibility(View.GONE);
            refreshMainContents();
            butSearchClick = 0;
        }
        else{
            Log.w(TAG, "finish!");
            this.finish();
        }
    }

    @Override
    public void onGuideItemClick(View v) {
        Button guide = (Button) v;
        // Uses the tapped button's text as the search term. This neither saves history nor updates
        // mSearchStr or butSearchClick, so in state 0 the result fills right_detail_list.
        getSearchLine(""+ guide.getText(), true);
    }
}
