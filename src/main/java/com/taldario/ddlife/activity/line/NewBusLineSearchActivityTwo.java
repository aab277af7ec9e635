/*
 * Shows a bus line browser with two modes: a catalogue list whose entries each fetch a group of
 * lines into the list beside it, and a keyword search whose results replace that panel with a
 * full-width list. Both modes send their request through getSearchLine and the inherited getJson,
 * and OnGetJson picks where the reply goes from butSearchClick. Tapping any result opens
 * BusLineDetailActivity with the line name. Back while search results are showing returns to the
 * catalogue; otherwise it closes the activity.
 */
package com.taldario.ddlife.activity.line;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class NewBusLineSearchActivityTwo extends BusLineSearchBaseActivity {
    private EditText mEditText;
    protected String mSearchStr;
    private View linear_head_title;
    private ListView mList2;
    private View main_ll;
    private ListView data_listview;
    /**
     * Rows of the latest non-empty reply, each a HashMap read through its blname and lineinfo keys
     * by both SimpleAdapters; OnGetJson replaces its contents only when a reply has entries, and
     * refreshMainMenu empties it.
     */
    private ArrayList mData;
    private ListAdapter cata_adapter;
    ListView catalogue_listView;
    /**
     * Index of the highlighted catalogue entry; set by onCatalogueItemClick and read by
     * ListAdapter.getView to choose each entry's background.
     */
    private int cata_position = 0;
    /**
     * Search state read by OnGetJson and onKeyBack: 0 while browsing the catalogue, 1 while a
     * typed search awaits its reply, 2 while its results are on screen.
     */
    private int butSearchClick = 0;
    private String TAG = "NewBusLineSearchActivityTwo";
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static NewBusLineSearchActivityTwo instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        mData = new ArrayList();
        selectTab = 2;
        setContentView(R.layout.newbuslinesearchpage2);
        initTabBar();
        DdUtil.initOnlyTitle(this, "线路大全");
        initCommonControler();
        // Must run after initCommonControler because it uses the list views and the catalogue
        // adapter set up there; it also loads the first catalogue group.
        refreshMainMenu();
    }

    private void initCommonControler() {
        this.linear_head_title = findViewById(R.id.linear_head_title);
        this.mList2 = ((ListView) findViewById(R.id.busline_search_list2));
        this.main_ll = findViewById(R.id.main_ll);
        catalogue_listView = (ListView) findViewById(R.id.catalogue_list);
        cata_adapter = new ListAdapter();
        catalogue_listView.setAdapter(cata_adapter);
        catalogue_listView.setOnItemClickListener(onCatalogueItemClick);
        data_listview = ((ListView) findViewById(R.id.data_listview));
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        this.mEditText = ((EditText) findViewById(R.id.edit_head_search));
        // City id "21" gets a hint that names metro lines as well; every other city names only bus
        // lines.
        if ("21".equals(DdUtil.getCurrentCityId(mthis)))
            mEditText.setHint("公交线、地铁线");
        else
            mEditText.setHint("公交线");

        try {
            String search = this.getIntent().getStringExtra("search");
            // getStringExtra returns null when the extra is absent, so length() throws and the
            // empty catch leaves the field blank; an empty string is skipped too.
            if (search.length() > 0) {
                mEditText.setText(search);
            }
        } catch (Exception e) {
        }
        Button butSearch = (Button) findViewById(R.id.but_head_search);
        butSearch
                .setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        // Every new search moves the state to 1, also from 2 (results already showing).
                        if (butSearchClick != 1)
                            butSearchClick = 1;
                        // The trimmed text is what gets searched, shown in the result title and
                        // stored in history.
                        mSearchStr = mEditText.getText().toString()
                                .trim();
                        if ("".equals(mSearchStr)) {
                            DdUtil.showTip(mthis, "请输入线路名");
                        } else {
                            // The request goes out before history is written, and any history
                            // failure is swallowed so it cannot stop the search.
                            getSearchLine(mSearchStr);
                            if (mSearchStr == null) {
                                mSearchStr = "01".toString().trim();
                            }
                            try {
                                // delsiglebusline gets the same string just before
                                // setBuseLineHistory stores it under "bus_line".
                                DBService.getInstance(mthis).delsiglebusline(mSearchStr.toString().trim());
                                DBService.getInstance(mthis).setBuseLineHistory("bus_line", mSearchStr.toString().trim());
                            } catch (Exception e) {
                            }
                            // Runs only for non-empty input; the edit field's window token is what
                            // hideSoftInputFromWindow needs.
                            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                        }
                    }
                });
    }

    /**
     * Returns the screen to catalogue mode: empties the side list, hides the search header and the
     * result list, then simulates a tap on the first catalogue entry, which highlights it and
     * requests its lines. Both onCreate and onKeyBack call it.
     */
    public void refreshMainMenu() {
        mData.clear();
        // data_listview has no adapter until the first catalogue reply; after that its adapter
        // wraps mData, so notifying right after the clear empties the visible list.
        if (data_listview.getAdapter() != null) {
            ((BaseAdapter) data_listview.getAdapter()).notifyDataSetChanged();
        }
        linear_head_title.setVisibility(View.GONE);
        main_ll.setVisibility(View.VISIBLE);
        mList2.setVisibility(View.GONE);
        // performItemClick needs a view, so one is built through the adapter; this also caches it
        // as entry 0 until the click's notifyDataSetChanged clears the cache.
        catalogue_listView.performItemClick(cata_adapter.getView(0, null, null), 0, cata_adapter.getItemId(0));
    }

    /**
     * Builds the request from the search_line_list service URL, the keyword URI-encoded as keyname
     * and the current city id as g_mapid; the first catalogue entry, for example, sends keyname=1.
     */
    private void getSearchLine(String keyname) {
        StringBuffer url = new StringBuffer();
        url.append(UrlUtil.getServiceUrl(mthis, R.string.search_line_list));
        url.append("?keyname=");
        url.append(Uri.encode(keyname));
        url.append("&g_mapid=");
        url.append(DdUtil.getCurrentCityId(mthis));
        Log.w("查询路线", url.toString());

        this.getJson(url.toString(), true);
    }

    /**
     * Handles replies to both catalogue and keyword requests. A null result or an empty list shows
     * a tip, leaves views as they were and drops a pending search flag (1) back to 2 when earlier
     * results are still shown, else to 0.
     */
    public void OnGetJson() {
        try {
            // Parses the inherited json field; a parse failure or a null result list throws into
            // the catch below, which also skips super.OnGetJson().
            CommonBeanResult<HashMap> rs = DdUtil.fromJson(this.json, new TypeReference<CommonBeanResult<HashMap>>() {
            });
            if (rs != null) {
                if (rs.getResultList().size() > 0) {
                    mData.clear();
                    int lineCount = 0;
                    for (HashMap hashMap : rs.getResultList()) {
                        mData.add(hashMap);
                    }
                    // lineCount is just the number of rows kept, so a reply of 3 rows gives a
                    // title ending in 3条.
                    lineCount += mData.size();
                    // State 1 means the reply answers a typed search: results go full width under
                    // the header, in a layout with details, and the state becomes 2 so back
                    // returns to the catalogue.
                    if (butSearchClick == 1) {
                        SimpleAdapter tAdapter = new SimpleAdapter(this, mData, R.layout.g_search_station_item, new String[]{"blname", "lineinfo"}, new int[]{
                                R.id.text1, R.id.text2});
                        main_ll.setVisibility(View.GONE);
                        mList2.setVisibility(View.VISIBLE);
                        linear_head_title.setVisibility(View.VISIBLE);
                        this.mList2.setAdapter(tAdapter);
                        DDService.setTitle(mthis, "关于线路" + mSearchStr + "相近的信息共有" + lineCount + "条");
                        mList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // text1 is bound to blname, so the tapped line's name is what
                                // BusLineDetailActivity receives as searchStr.
                                TextView text1 = (TextView) view.findViewById(R.id.text1);
                                Intent intent = new Intent(mthis, BusLineDetailActivity.class);
                                intent.putExtra("searchStr", text1.getText());
                                startActivity(intent);
                            }
                        });
                        butSearchClick = 2;
                    } else {
                        SimpleAdapter tAdapter = new SimpleAdapter(this, mData, R.layout.g_searchstat_item_nodetail, new String[]{"blname", "lineinfo"}, new int[]{
                                R.id.text1, R.id.text2});
                        main_ll.setVisibility(View.VISIBLE);
                        mList2.setVisibility(View.GONE);
                        linear_head_title.setVisibility(View.GONE);
                        data_listview.setAdapter(tAdapter);
                        DDService.setTitle(mthis, "关于线路" + mSearchStr + "相近的信息共有" + lineCount + "条");
                        data_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                TextView text1 = (TextView) view.findViewById(R.id.text1);
                                Intent intent = new Intent(mthis, BusLineDetailActivity.class);
                                intent.putExtra("searchStr", text1.getText());
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    DdUtil.showTip(mthis, "没有查询到相关线路");
                    if (butSearchClick == 1) {
                        butSearchClick = mList2.getVisibility() == View.VISIBLE ? 2 : 0;
                    }
                }
            } else {
                DdUtil.showTip(mthis, "没有查询到相关线路");
                if (butSearchClick == 1) {
                    butSearchClick = mList2.getVisibility() == View.VISIBLE ? 2 : 0;
                }
            }
            // Runs after this class's handling, and only when nothing above threw.
            super.OnGetJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Catalogue entries from busline_catalogue_array. getView ignores convertView and keeps one
     * view per position in viewCache; notifyDataSetChanged empties the cache so each entry is
     * rebuilt and recoloured after cata_position changes.
     */
    public class ListAdapter extends BaseAdapter {
        HashMap<Integer, View> viewCache = new HashMap();
        String[] catalogueArray = getResources().getStringArray(R.array.busline_catalogue_array);
        LayoutInflater inflater = getLayoutInflater();

        public int getCount() {
            return catalogueArray.length;
        }

        public Object getItem(int position) {
            return catalogueArray[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public void notifyDataSetChanged() {
            viewCache.clear();
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = viewCache.get(position);
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.busline_catalogue_item, null);
                holder = new ViewHolder();
                holder.catalogue = ((TextView) view.findViewById(R.id.catalogue_tx));
                holder.rela = ((RelativeLayout) view.findViewById(R.id.rela));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String catalogue_str = catalogueArray[position];
            holder.catalogue.setText(catalogue_str);
            // Only the selected entry gets the white background; the rest use catalogue_off.
            if (cata_position == position) {
                holder.rela.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                holder.rela.setBackgroundColor(getResources().getColor(R.color.catalogue_off));
            }
            ViewOptimizeUtil.optimizeView(view);
            viewCache.put(position, view);
            return view;
        }
    }

    class ViewHolder {
        TextView catalogue;
        RelativeLayout rela;

        ViewHolder() {
        }
    }

    /**
     * Handles real taps and the simulated one from refreshMainMenu: records the entry, recolours
     * the list, then requests that group. butSearchClick is not changed, so OnGetJson shows the
     * reply in the side list unless a typed search is still pending.
     */
    public AdapterView.OnItemClickListener onCatalogueItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            cata_position = position;
            cata_adapter.notifyDataSetChanged();
            // entries are searched by 1-based index, the tenth entry maps to "0"
            position = position + 1;
            if (position == 10) {
                position = 0;
            }
            getSearchLine(position + "");
        }
    };

    public static NewBusLineSearchActivityTwo getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onKeyBack() {
        super.onKeyBack();
        // super.onKeyBack() runs first in both cases; from state 2 the screen goes back to
        // catalogue mode with state 0, while in states 0 and 1 the activity finishes.
        if (butSearchClick == 2) {
            refreshMainMenu();
            butSearchClick = 0;
        } else {
            Log.w(TAG,"finish!");
            super.finish();
        }
    }
}
