/*
 * Shows a list of merchants for the current city, with three filter labels (area, type, sort) and
 * a search button. onCreate loads district and type names, then calls init (layout, preferences,
 * adapter, row clicks), initAllControls (label views) and getUrlandRequest (applies intent extras
 * to the labels and to the life list), in that order, since each step reads views or fields the
 * one before it set. A myheadshaixuan instance gets the four lists; its callback stores a new url
 * and triggers a reload. Each JSON page is turned into row maps in OnGetJson, and
 * ListAdapter.getView draws each map.
 */
package com.taldario.ddlife.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.MyUrlCallBack;
import com.taldario.ddlife.util.Tip;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.ddlife.util.myheadshaixuan;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

@SuppressWarnings({"rawtypes", "unchecked", "unused"})
public class LifePoiActivity extends PageingListViewActivity implements
        View.OnClickListener {

    // Title bar container. It is looked up in initAllControls and made visible by handle.
    LinearLayout ll;
    /**
     * 三个选择框的text
     */
    TextView tvSpinnerBusiness;
    TextView tvSpinnerType;
    TextView tvSpinnerSort;

    /**
     * Spinner 右下箭头
     */
    ImageView ivSpinnerBusiness;
    ImageView ivSpinnerType;
    ImageView ivSpinnerSort;
    ImageView ivLifeRightImg;

    // Filled in order by getUrlandRequest with a marker ("1", "2" or "3") and a keyword per intent
    // extra found, then by onCreate with isHotel and isGasStation, and handed to myheadshaixuan.
    ArrayList life;

    // District names for the current city, from DateConfigure.getAllDistrict.
    ArrayList lifeArea;

    // Type names from DateConfigure.getPoiTypeName for the current city and category "5".
    ArrayList lifeKind;

    // The two sort labels. The first one, "按人气排行", is also the initial text of tvSpinnerSort.
    ArrayList lifeThree;

    ImageDownloader imageSDownloader;

    myheadshaixuan lifeShai;

    // Read from preferences in init (default 21), and used as g_mapid in the search URL built by
    // onActivityResult.
    int mCurrentCityID;

    public SharedPreferences preferences;

    // Read in init with default "". OnGetJson and getView read the preference again with default
    // "1", so the display choice does not use this field.
    public String isShowPic;

    ProgressDialog mProgressDialog;

    Bundle savedInstanceState;

    TextView tvFooterbar;

    // Once getUrlandRequest has applied the intent extras it sets this to true, so later calls
    // skip them.
    boolean localsearch = false;
    // Set to "2" when an area or "more" extra is applied, and to "1" for a type extra.
    String centertype = "1";
    // Area keyword from the intent, or "" for all areas.
    String strShaixuan1 = "";
    // Type keyword, "美食" unless a poitype extra replaces it.
    String strShaixuan2 = "美食";
    int saveDistance = 1;
    int saveType = 0;
    int saveSort = 0;

    private final static String TAG = "LifePoiActivity";

    // True only when the intent keyword is exactly "酒店". Set in init and appended to life.
    boolean isHotel = false;
    // Starts true when the keyword is "加油站". The filter callback overwrites it from each new url,
    // and it is passed on to PoiDetailActivity.
    public boolean isGasStation = false; // 判断列表来自加油站

    // Any message makes the title bar ll visible. Neither what nor obj is read.
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ll.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 99 is handled here. It returns early without calling super, and every
        // other code falls through to the base class.
        switch (resultCode) {
            case 99:
                Bundle b = data.getExtras();
                String stext = b.getString("stext");
                // An empty or missing "stext" leaves the screen as it is. For "tea" with city 21,
                // the URL is the searchlife service URL plus
                // "?g_mapid=21&keyname=tea&center=全部区域&order=1&centerType=1", with the keyword
                // Uri-encoded.
                if (stext != null && !"".equals(stext)) {
                    String url = UrlUtil
                            .getServiceUrl(
                                    mthis,
                                    R.string.searchlife)
                            + "?g_mapid="
                            + mCurrentCityID
                            + "&keyname="
                            + Uri.encode(stext)
                            + "&center=全部区域&order="
                            + 1 + "&centerType=" + 1;
                    Intent it = new Intent(mthis, ResultPoiActivity.class);
                    System.out.print("LifePoiActivity: url->" + url);
                    it.putExtra("url", url);
                    it.putExtra("near", false);
                    it.putExtra("keyname", stext);
                    startActivity(it);
                }
                return;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The flag is cleared before init reaches super.onCreate, and set again only by the filter
        // callback once it has a url.
        setNeedurl(false);
        this.savedInstanceState = savedInstanceState;

        setNeedsearch("SEARCH_POI_CODE");
        DdUtil.hideInput(mthis);

        lifeArea = new ArrayList();
        lifeKind = new ArrayList();
        life = new ArrayList();
        lifeThree = new ArrayList();
        // The order of these two labels is the order passed to myheadshaixuan.
        lifeThree.add("按人气排行");
        lifeThree.add("按优惠排行");

        // These replace the empty lists created above. The lookups use DdUtil.getCurrentCityId,
        // not the preference value later read into mCurrentCityID.
        lifeArea = DateConfigure.getAllDistrict(DdUtil.getCurrentCityId(mthis),
                mthis);
        lifeKind = DateConfigure.getPoiTypeName(DdUtil.getCurrentCityId(mthis)
                + "", "5", mthis);
        // init must come first because it calls setContentView, and both initAllControls and
        // getUrlandRequest look up views in that layout.
        init();
        initAllControls();
        getUrlandRequest();

        // These two flags go in after the entries getUrlandRequest added, so they follow any
        // marker and keyword pairs.
        life.add(isHotel);
        life.add(isGasStation);
        /**
         * 筛选
         */
        lifeShai = new myheadshaixuan(life, lifeArea, lifeKind, lifeThree,
                this, 2, new MyUrlCallBack() {
            @Override
            public void geturl(String myurl) {
                try {
                    // Hides the no-data tip before reloading, so a tip from an empty earlier
                    // result does not stay on screen.
                    findViewById(R.id.tip_nodata1).setVisibility(View.GONE);

                    System.out.print("my: " + myurl);
                    url = myurl;
                    // The gas station mode follows the endpoint in the url. Any url without
                    // "get_gasstation_List.do" turns it off.
                    if (url.contains("get_gasstation_List.do")) {
                        isGasStation = true;
                    } else {
                        isGasStation = false;
                    }

                    setNeedurl(true);
                    // setNeedurl(true) comes first so the reload uses the url just stored.
                    reloadandInti(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 找到所有控件
     */
    private void initAllControls() {
        // The three TextViews and three arrows match the area, type and sort filters, in that
        // order.
        tvSpinnerBusiness = (TextView) findViewById(R.id.newspinnertext1);
        tvSpinnerType = (TextView) findViewById(R.id.newspinnertext2);
        tvSpinnerSort = (TextView) findViewById(R.id.newspinnertext3);

        ivSpinnerBusiness = (ImageView) findViewById(R.id.newspinner1);
        ivSpinnerType = (ImageView) findViewById(R.id.newspinner2);
        ivSpinnerSort = (ImageView) findViewById(R.id.newspinner3);

        ivLifeRightImg = (ImageView) findViewById(R.id.usu_search);

        ll = (LinearLayout) findViewById(R.id.newtitlebar);

        ivLifeRightImg.setOnClickListener(this);
        // Default labels shown before getUrlandRequest applies any intent extras.
        tvSpinnerBusiness.setText("全部区域");
        tvSpinnerType.setText("美食");

    }

    // Turns the intent's "area", "poitype" and "more" extras into filter labels, runs only while
    // localsearch is false, and hides the no-data tip.
    public void getUrlandRequest() {
        findViewById(R.id.tip_nodata1).setVisibility(View.GONE);

        if (!localsearch) {
            Intent intent = getIntent();
            String disa = "";
            // A missing extra becomes "", so the equals checks below never see null.
            if (intent.getStringExtra("area") == null) {
                disa = "";
            } else {
                disa = intent.getStringExtra("area");
            }
            String poitype = "";
            if (intent.getStringExtra("poitype") == null) {
                poitype = "";
            } else {
                poitype = intent.getStringExtra("poitype");
            }
            String more = "";
            if (intent.getStringExtra("more") == null) {
                more = "";
            } else {
                more = intent.getStringExtra("more");
            }
            Log.w(TAG, disa + "|" + poitype + "|" + more);
            // The three checks are independent. If several extras are present, each one appends
            // its own marker to life, and the later check overwrites the labels and keywords. All
            // three read the same "keyword" extra.
            if (!disa.equals("")) {
                life.add("1");
                strShaixuan1 = intent.getStringExtra("keyword").toString();
                life.add(strShaixuan1);
                // Labels are cut to four characters. A six-character keyword "ABCDEF" shows as
                // "ABCD", and a keyword of four or fewer characters shows unchanged.
                tvSpinnerBusiness
                        .setText(strShaixuan1.length() > 4 ? strShaixuan1
                                .subSequence(0, 4) : strShaixuan1);

                strShaixuan2 = "美食";
                tvSpinnerType.setText("美食");
                centertype = "2";
            }
            // A type extra resets the area to all areas (label "全部区域", keyword "") and puts the
            // keyword on the type label.
            if (!poitype.equals("")) {
                life.add("2");
                tvSpinnerBusiness.setText("全部区域");
                strShaixuan1 = "";
                strShaixuan2 = intent.getStringExtra("keyword").toString();
                life.add(strShaixuan2);
                tvSpinnerType
                        .setText(strShaixuan2.length() > 4 ? strShaixuan2
                                .subSequence(0, 4) : strShaixuan2);

                centertype = "1";

            }
            // Handled like an area extra, with marker "3" instead of "1".
            if (!more.equals("")) {
                life.add("3");
                strShaixuan1 = intent.getStringExtra("keyword").toString();
                life.add(strShaixuan1);
                tvSpinnerBusiness
                        .setText(strShaixuan1.length() > 4 ? strShaixuan1
                                .subSequence(0, 4) : strShaixuan1);
                tvSpinnerType.setText("美食");
                strShaixuan2 = "美食";
                centertype = "2";
            }
            // The sort label always starts at the first lifeThree entry, whatever extras were
            // applied.
            tvSpinnerSort.setText("按人气排行");

            localsearch = true;
            Log.w(TAG, tvSpinnerBusiness.getText().toString() + "|"
                    + strShaixuan1 + "|" + strShaixuan2 + "|"
                    + tvSpinnerType.getText().toString());
        }
    }

    /**
     * 初始化布局、列表并注册监听
     */
    public void init() {
        // Sets the layout, the hotel and gas station flags, the list view and image cache, then
        // calls super.onCreate with the saved state that onCreate stored in the field earlier.
        preferences = getSharedPreferences("taldario_life",
                Context.MODE_PRIVATE);
        mCurrentCityID = preferences.getInt("currentcityid", 21);
        setContentView(R.layout.life_poi_list);
        DdUtil.initUsuTitleBar(this, "商户列表");
        DdUtil.enableRightSearchBtn(this);
        // Both keyword checks read the "keyword" extra, which getUrlandRequest also reads.
        if (getIntent().getStringExtra("keyword").toString().equals("酒店")) {
            isHotel = true;
        }

        if (getIntent().getStringExtra("keyword").toString().equals("加油站")) {
            isGasStation = true;
        }

        isShowPic = preferences.getString("isshowadpic", "");

        listView = (PullToRefreshListView) findViewById(R.id.lifeListView);
        imageSDownloader = DdUtil.getImageDownloader(
                mthis,
                "/taldario/cache/ddsignupnearsignuplist/images/");
        // listView and the image downloader are assigned, and clearing of bitmaps is turned off,
        // before super.onCreate runs.
        setNeedclearbmp(false);
        super.onCreate(savedInstanceState);
        // getView below inflates and fills each row by hand, so these key and view ID arrays are
        // only the SimpleAdapter constructor arguments.
        adapter = new ListAdapter(this, list, R.layout.poilist_item,
                new String[]{"poiname", "address", "distance", "callword",
                        "price"}, new int[]{R.id.itempoiname,
                R.id.itemaddress, R.id.distance, R.id.itemcallword,
                R.id.itemadverage});

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View convertView,
                                    int position, long id) {
                try {
                    // Click positions are one ahead of list indexes, so the row at position 1
                    // opens list index 0.
                    List<Map<String, Object>> data = list;
                    Map<String, Object> map = data.get(position - 1);
                    Intent intent = new Intent(mthis, PoiDetailActivity.class);

                    // docID holds the "pid" copied in OnGetJson. A missing docID, cpId or imgurl
                    // is sent as "", and a missing score or price as "0".
                    String docID = map.get("docID") == null ? "" : (map.get(
                            "docID").toString());
                    String cpID = map.get("cpId") == null ? "" : (map.get(
                            "cpId").toString());
                    String imgurl = map.get("imgurl") == null ? "" : (map.get(
                            "imgurl").toString());
                    intent.putExtra("docID", docID);
                    intent.putExtra("cpID", cpID);
                    intent.putExtra("pname", map.get("poiname") == null ? ""
                            : map.get("poiname").toString());
                    intent.putExtra("near", false);
                    intent.putExtra("imgurl", imgurl);
                    intent.putExtra("mapid",
                            DdUtil.getCurrentCityId(mthis));
                    intent.putExtra("isGasStation", isGasStation);
                    intent.putExtra("score", map.get("score") == null ? "0"
                            : map.get("score").toString());
                    intent.putExtra("price", map.get("price") == null ? "0"
                            : map.get("price").toString());
                    ArrayList<HashMap> labels = (ArrayList<HashMap>) (map
                            .get("lablelist") == null ? null : map
                            .get("lablelist"));
                    // The label list goes through the static DDService.lablelist rather than as an
                    // intent extra. A row without labels sets it to null and replaces the previous
                    // row's list.
                    DDService.lablelist = labels;
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // Parses json into rs, adds one display map per result item to list, then calls
    // super.OnGetJson. Any exception is printed and the rest of the method is skipped.
    public void OnGetJson() {
        try {
            rs = (CommonBeanResult<HashMap>) DdUtil.fromJson(json,
                    new TypeReference<CommonBeanResult<HashMap>>() {
                    });
            if (rs != null) {
                if (rs.getResultList() != null) {
                    // An empty result list shows the no-data tip. The null check on findViewById
                    // makes this step do nothing if the layout lacks the tip.
                    if (rs.getResultList().size() == 0) {
                        if (findViewById(R.id.tip_nodata1) != null) {
                            findViewById(R.id.tip_nodata1).setVisibility(
                                    View.VISIBLE);
                        }
                    }
                }

                for (Object obj : rs.getResultList()) {
                    HashMap item = (HashMap) obj;
                    Map<String, Object> map = new HashMap<String, Object>();
                    String poiname = item.get("pname").toString();
                    ArrayList<HashMap> labels = new ArrayList<HashMap>();
                    int numTip = 0;
                    if (item.get("lablelist") != null) {
                        labels = (ArrayList<HashMap>) item.get("lablelist");
                        // Labels beyond four are kept in the map, but numTip, which is passed to
                        // getPoiText, is capped at 4. getView also draws at most four. For
                        // example, 6 labels give numTip 4.
                        numTip = labels.size();
                        map.put("lablelist", labels);
                        if (numTip > 4) {
                            numTip = 4;
                        }
                    }

                    // The address is set only when both circle and lables are present, joined by a
                    // space, for example "Downtown Noodles".
                    if (item.get("circle") != null && item.get("lables") != null) {
                        map.put("address",
                                item.get("circle") + " " + item.get("lables"));
                    }

                    if (item.get("distance") != null) {
                        // The distance gets "米" appended, so 350 becomes "350米". getView hides the
                        // distance view anyway.
                        map.put("distance", item.get("distance").toString()
                                + "米");
                    }

                    // The server's "pid" is stored under "docID", the key the row click handler
                    // reads.
                    map.put("docID", item.get("pid"));
                    map.put("cpId", item.get("cpId") == null ? "" : item
                            .get("cpId"));
                    map.put("price", item.get("price"));

                    // Always "", so getView always takes the branch that sets callword text.
                    map.put("callword", "");
                    // Two image keys: imgsrc (poiRealImg) is used when real images are shown, and
                    // imgsrcno (poimg) otherwise. imgurl repeats poiRealImg for the detail screen.
                    map.put("imgsrc", item.get("poiRealImg"));
                    map.put("imgsrcno", item.get("poimg"));
                    map.put("imgurl", item.get("poiRealImg"));
                    // A missing score becomes "1", so such rows light one star in getView.
                    map.put("score", item.get("score") == null ? "1" : item
                            .get("score"));

                    // The coupon, activity, hot, sale and discount fields are copied with "" for
                    // missing values. getView does not read them.
                    map.put("coupAdd", item.get("diAddr") == null ? "" : item
                            .get("diAddr"));
                    map.put("coupname", item.get("diPlace") == null ? "" : item
                            .get("diPlace"));
                    map.put("couptitle", item.get("diTitle") == null ? "" : item
                            .get("diTitle"));
                    map.put("coupimg", item.get("diShowpic") == null ? ""
                            : item.get("diShowpic"));
                    map.put("activity_id", item.get("activity_id") == null ? ""
                            : item.get("activity_id"));
                    map.put("hotid", item.get("hotid") == null ? "" : item
                            .get("hotid"));
                    map.put("sale", item.get("sale") == null ? "" : item
                            .get("sale"));
                    map.put("discount", item.get("discount") == null ? ""
                            : item.get("discount"));

                    // With no stored "isshowadpic", this reads "1" (real image), as getView does;
                    // init reads "".
                    if (preferences.getString("isshowadpic", "1").equals("1")) {

                        // The name is rebuilt by DdUtil.getPoiText using the label count. The
                        // boolean follows the image preference, so the text matches which image
                        // view getView shows.
                        poiname = DdUtil.getPoiText(mthis, poiname, 1, true,
                                numTip);
                    } else {
                        poiname = DdUtil.getPoiText(mthis, poiname, 1, false,
                                numTip);
                    }
                    map.put("poiname", poiname);
                    list.add(map);
                }

                // This checks list, which holds every map added so far, so the tip shows only when
                // nothing is there at all.
                if (list.size() == 0) {
                    findViewById(R.id.tip_nodata1).setVisibility(View.VISIBLE);
                }

                // The "isshowad" int preference defaults to 0, and at 0 newShowPic runs after each
                // page.
                int show = DdUtil.readPreferencesInt(mthis, "isshowad", 0);
                if (show == 0) {
                    newShowPic();
                }
            }
            // Called whether or not rs parsed, after the new maps are already in list.
            super.OnGetJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.usu_search:
                toSearch();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without key repeat finishes the activity. Every key is still passed to super, and
        // true is returned whatever super returns.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }

        super.onKeyDown(keyCode, event);
        return true;
    }

    public void newShowPic() {
        // The Tip appears only when at least one row has been loaded.
        if (list.size() != 0) {
            Tip tip = new Tip(this);
            tip.show();
        }
    }

    // SimpleAdapter whose getView ignores the from and to binding and draws every row from the
    // list field by hand.
    public class ListAdapter extends SimpleAdapter {
        Context context;

        public ListAdapter(Context context,
                           List<? extends Map<String, ?>> data, int resource,
                           String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
        }

        /**
         * Inflates a new row on every call without reusing convertView, so the tag holder is never
         * read back. Any exception is printed, and the row is returned as far as it was filled.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                // Stars are keyed 1 to 5, so a score n lights keys 1..n.
                SparseArray<ImageView> poiStar = new SparseArray<ImageView>();

                holder = new ViewHolder();
                // 用来导入布局
                LayoutInflater factory = LayoutInflater
                        .from(LifePoiActivity.this.mthis);
                convertView = factory.inflate(R.layout.poilist_item, null);
                // 初始化对象
                holder.imageViewLeft = (ImageView) convertView
                        .findViewById(R.id.image1);
                holder.imageViewRight = (ImageView) convertView
                        .findViewById(R.id.image2);
                holder.imageViewLeft2 = (ImageView) convertView
                        .findViewById(R.id.image3);
                holder.poiname = (TextView) convertView
                        .findViewById(R.id.itempoiname);
                holder.address = (TextView) convertView
                        .findViewById(R.id.itemaddress);
                holder.distance = (TextView) convertView
                        .findViewById(R.id.distance);
                holder.callword = (TextView) convertView
                        .findViewById(R.id.itemcallword);
                holder.adverage = (TextView) convertView
                        .findViewById(R.id.itemadverage);

                // poi列表星级图片渲染
                holder.star1 = (ImageView) convertView.findViewById(R.id.star1);
                holder.star2 = (ImageView) convertView.findViewById(R.id.star2);
                holder.star3 = (ImageView) convertView.findViewById(R.id.star3);
                holder.star4 = (ImageView) convertView.findViewById(R.id.star4);
                holder.star5 = (ImageView) convertView.findViewById(R.id.star5);
                holder.imgQian = (ImageView) convertView
                        .findViewById(R.id.imageqian);
                holder.imgTe = (ImageView) convertView
                        .findViewById(R.id.imagete);
                holder.imgRe = (ImageView) convertView
                        .findViewById(R.id.imagere);
                holder.imgZhe = (ImageView) convertView
                        .findViewById(R.id.imagezhe);

                convertView.setTag(holder);
                poiStar.put(1, holder.star1);
                poiStar.put(2, holder.star2);
                poiStar.put(3, holder.star3);
                poiStar.put(4, holder.star4);
                poiStar.put(5, holder.star5);

                // 取出map对象
                HashMap<String, Object> listmap = (HashMap<String, Object>) list
                        .get(position);
                Object imgpath = listmap.get("imgsrc");
                Object imgpath2 = listmap.get("imgsrcno");

                try {
                    // An empty score counts as 0, and scores above 5 are clamped. For "3", star1
                    // to star3 get start_1. A non-numeric score throws here, is caught, and leaves
                    // every star as laid out. Zero or negative lights none.
                    int score = Integer
                            .valueOf("".equals(listmap.get("score").toString()) ? "0"
                                    : listmap.get("score").toString());
                    if (score > 5) {
                        score = 5;
                    }
                    // 根据遍历好的score渲染图片
                    for (int i = 1; i <= score; i++) {
                        poiStar.get(i).setImageResource(R.drawable.start_1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String imgpathStr = (String) imgpath;
                String imgUrl = imgpath == null ? null : imgpath.toString();

                // With the preference at "1" (also the default), the real image goes to image1 and
                // image3 is hidden. Otherwise image3 shows imgsrcno.
                if (preferences.getString("isshowadpic", "1").equals("1")) {
                    holder.imageViewLeft.setVisibility(View.VISIBLE);
                    holder.imageViewLeft2.setVisibility(View.GONE);
                    // A path ending in "/" is skipped. A path starting with "http:" or "https:" is downloaded
                    // as is; anything else gets the small-image host prefixed.
                    if (imgpathStr != null
                            && imgpathStr.lastIndexOf("/") != imgpathStr
                            .length() - 1) {
                        if (imgpathStr.indexOf("http:") == 0 || imgpathStr.indexOf("https:") == 0) {
                            // 完整地址直接下载
                            imageSDownloader.downloadAsync(imgUrl,
                                    holder.imageViewLeft, null);
                        } else {
                            imageSDownloader.downloadAsync(
                                    "http://img.cdn.example/poi/small/" + imgUrl,
                                    holder.imageViewLeft, null);
                        }
                    }
                } else {
                    holder.imageViewLeft.setVisibility(View.GONE);
                    holder.imageViewLeft2.setVisibility(View.VISIBLE);
                    // imgpath2 is skipped when it is empty or the literal text "null". Full http
                    // or https addresses are downloaded as they are, and anything else is fetched
                    // from the small-image host.
                    if (imgpath2 != null
                            && ((String) imgpath2).length() > 0
                            && !"null".equals((String) imgpath2)) {
                        if (((String) imgpath2).indexOf("http:") == 0 || ((String) imgpath2).indexOf("https:") == 0) {
                            // 完整地址直接下载
                            String imgno = imgpath2.toString();
                            imageSDownloader.downloadAsync(imgno,
                                    holder.imageViewLeft2, null);
                        } else {
                            imageSDownloader.downloadAsync(
                                    "http://img.cdn.example/poi/small/"
                                            + imgpath2, holder.imageViewLeft2,
                                    null);
                        }
                    }
                }

                // Each of the first four labels has a fixed slot by index: 0 to imgTe, 1 to
                // imageViewRight, 2 to imgZhe, 3 to imgQian. Their image URLs are downloaded
                // directly.
                if (listmap.get("lablelist") != null) {
                    ArrayList<HashMap> labletip = (ArrayList<HashMap>) listmap
                            .get("lablelist");
                    int tipSize = labletip.size();

                    for (int i = 0; i < tipSize; i++) {
                        if (i == 4) {
                            break;
                        }

                        Map temp = labletip.get(i);
                        String imgtip = temp.get("image") == null ? "" : temp
                                .get("image").toString();
                        String type = temp.get("type") == null ? "" : temp
                                .get("type").toString();
                        // A type "1" label whose data has no "sale" is skipped, and its slot stays
                        // as inflated. With labels [type 1 without sale, X], X still goes to slot
                        // 1, imageViewRight.
                        if ("1".equals(type)) {
                            HashMap hotelMap = (HashMap) temp.get("data");
                            String hotelSale = hotelMap.get("sale") == null ? ""
                                    : hotelMap.get("sale").toString();
                            if ("".equals(hotelSale)) {
                                continue;
                            }
                        }

                        switch (i) {
                            case 0:
                                holder.imgTe.setVisibility(View.VISIBLE);
                                imageSDownloader.downloadAsync(imgtip,
                                        holder.imgTe, null);
                                break;
                            case 1:
                                holder.imageViewRight.setVisibility(View.VISIBLE);
                                imageSDownloader.downloadAsync(imgtip,
                                        holder.imageViewRight, null);
                                break;
                            case 2:
                                holder.imgZhe.setVisibility(View.VISIBLE);
                                imageSDownloader.downloadAsync(imgtip,
                                        holder.imgZhe, null);
                                break;
                            case 3:
                                holder.imgQian.setVisibility(View.VISIBLE);
                                imageSDownloader.downloadAsync(imgtip,
                                        holder.imgQian, null);
                                break;
                        }
                    }
                } else {
                    // With no label list, all four slot views are hidden.
                    holder.imgTe.setVisibility(View.GONE);
                    holder.imageViewRight.setVisibility(View.GONE);
                    holder.imgZhe.setVisibility(View.GONE);
                    holder.imgQian.setVisibility(View.GONE);
                }

                // The text comes from the maps built in OnGetJson. A map without "address" throws
                // here and is caught, so that row keeps the text it was inflated with.
                String poiname = listmap.get("poiname").toString();
                holder.poiname.setText(poiname);
                holder.address.setText(listmap.get("address").toString());
                // Distance is always hidden, even though OnGetJson stores it.
                holder.distance.setVisibility(View.GONE);

                if (listmap.get("callword") != null) {
                    String callwords;
                    callwords = listmap.get("callword").toString();
                    holder.callword.setText(listmap.get("callword").toString());
                } else {
                    holder.callword.setVisibility(View.GONE);
                }

                // Shows the price value as text. A null price throws here and is caught by the
                // outer catch.
                holder.adverage.setText(listmap.get("price").toString());
                ViewOptimizeUtil.optimizeView(convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }


    // Holds the views of one row. A new holder is built for every getView call and set as the
    // row's tag. Only imgRe is looked up without being used afterwards.
    private class ViewHolder {
        ImageView imageViewLeft;
        ImageView imageViewRight;
        ImageView imageViewLeft2;
        TextView poiname;
        TextView address;
        TextView distance;
        TextView callword;
        TextView adverage;

        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;

        ImageView imgQian;
        ImageView imgTe;
        ImageView imgRe;
        ImageView imgZhe;
    }
}
