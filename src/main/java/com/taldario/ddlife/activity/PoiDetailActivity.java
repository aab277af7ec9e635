/*
 * Shows the detail screen for one merchant, identified by the "docID" extra and a city id.
 * onCreate reads the extras, letting saved state override them, and builds the detail request URL
 * in sburl. It then fills the header and promotion rows from the extras and from
 * DDService.lablelist. onResume fetches the URL through the base class while the static needRef
 * flag is set, and the base class answers in OnGetJson. OnGetJson parses the response into poiInfo
 * and the other fields, fills the screen, wires the bottom tab bar and syncs the favorite icon.
 * Row taps go through the shared onClick. Photo upload either opens another screen from upPic, or
 * runs the camera path CameraCallback, then picUploadView, then UploadPicAsyncTask.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.FavoriteAsyncTask;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.ddlife.util.Tip;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.image.CameraPoiActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.map.LoadMapAsyncTask;
import com.taldario.framework.net.JsonHelper;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

/**
 * 商户详情
 */
@SuppressWarnings("rawtypes")
public class PoiDetailActivity extends CameraPoiActivity implements OnClickListener {
    /**
     * The one upload task for this screen. Its status is read on the UI thread to ignore a second
     * submit while it runs, and both result dialogs call cancel on it before closing.
     */
    UploadPicAsyncTask task;
    /**
     * Written only in onClick, when the room-list row opens HotelListActivity. Being static, it
     * keeps the value from whichever detail page last opened a room list.
     */
    public static String hotelid;// 酒店ID
    String poihotelid;// 本页的酒店ID
    /**
     * onResume fetches only while this is true and clears it first. onCreate sets it back, and
     * because it is public static, other code can set it so that the next onResume fetches again.
     */
    public static boolean needRef = true;
    Button picup, carmeraup;
    View mview;
    boolean isElongHotel = false;// 是否为Elong酒店
    boolean isGasStation = false;// 是否加油站
    ImageButton button;// 上传图片
    /**
     * Holds the "poiInfo" map from the last response. It stays null until OnGetJson runs or when
     * the response lacks it. The tab1 and tab2 handlers read it at tap time.
     */
    private LinkedHashMap poiInfo;// 存放商户信息
    StringBuilder sburl;
    SparseArray<ImageView> poiStarMap;
    SparseArray<ImageView> commentStarMap;
    SparseArray<ImageView> picMap;
    ImageDownloader imageSDownloader;
    SharedPreferences preferences;
    EditText edit;
    FavoriteAsyncTask favoriteTask;// 收藏
    /**
     * Set from the "isFromFav" extra. When true, OnGetJson replaces score and price with the
     * server values instead of keeping those passed in the intent.
     */
    boolean isFav = false;
    View submitView;
    String poiname = "";
    String address;// 获取地址
    String desc = "";// 商户介绍
    String tel;// 获取电话
    String bankurl;
    ProgressBar loadingBar;
    public String score;// 平均得分
    public String price;// 平均花费
    String strpoiImg = "";// 图片
    String cpID;// cpid
    boolean fromFav = false;// 是否从收藏列表跳转
    /**
     * Set in onCreate from the local favorites table. The favorite icon does not read this value;
     * checkFav queries the table again.
     */
    int flag = 0;// 是否收藏
    String gps_x, gps_y;
    String mapid;
    /**
     * x and y feed the map task and the navigation URI in onClick. They keep "0.0" until OnGetJson
     * reads gps_x and gps_y.
     */
    String x = "0.0";
    String y = "0.0";
    boolean near;// 附近poi
    LinearLayout ll_tab;
    /**
     * Filled from "typecode" in OnGetJson and passed as the "type" extra to the comment screens.
     */
    String type;// 商户类型
    int tempNum = 0;
    /**
     * Kept as a field so that the check-in row's listener can test it again when tapped.
     */
    String signUpCount;
    Dialog dialog;
    public String isVouch;
    LayoutInflater inflater;
    TextView tvTel, tvPoinetnum, tvPoiadver2, tvPoicall, tvCheck, tvAdress, tvPoiintro;
    /**
     * Static, so the value parsed from the last response stays readable after this screen is gone.
     */
    public static int commentCount;// 评论数
    TextView tvQiandaotitle, tvQiandaotime, tvQiandaocall, tvQiandaoname;
    TextView tvDianpingtitle, tvDianpingcall, tvDianpingname, tvDianpingtime;
    TextView hotelname, sprice, hotelprice, tvPoiadver, tvPoiname;
    TextView nondianping, nonqiandao;
    TextView tvtit_title;
    TextView loadtext;
    TextView tvloaderror;
    Button btnReload, btnOk;
    Button hotelorder;
    RelativeLayout rlDianping, rlQiaodao;
    LinearLayout rlpoipic;
    RelativeLayout poipicc, rlPoipic;
    LinearLayout llHotel, llThree, llFour, llFive, llSix;
    RelativeLayout poiHotel;
    RelativeLayout rlroomlist, ratingBardianping;
    ImageView nonpicarrow;
    TextView xiangcetitle;
    RelativeLayout rlAddress, rlTel, rlAllNet, rlShopIntro, rlCheck;// 地址
    String imgurl;
    ImageView tab5;
    ImageView hotelone;
    ImageView poiImg, poiStar1, poiStar2, poiStar3, poiStar4, poiStar5, dianpingstar1, dianpingstar2, dianpingstar3,
            dianpingstar4, dianpingstar5;

    RelativeLayout rlpoiad;
    String[] mainS;// 城市功能
    String getMainCon;
    boolean hasfunction = false;
    ImageView ivimg, couponline, zheline, qianline, reline;
    RelativeLayout rlZhe;

    RelativeLayout rlYouhui;

    RelativeLayout rlQian;

    RelativeLayout rlRe;

    RelativeLayout poibusitime;

    RelativeLayout poifujin;
    TextView tvCoupon, tvZhe, tvqian, tvre;

    String pid;
    /**
     * An empty list when the picture path ends in "/", otherwise a one-element list holding the
     * path. onClick uses its size to choose between the photo album and the upload dialog.
     */
    List picList;
    String imgurll;

    /**
     * The same list object as DDService.lablelist. Each entry is a map with "type", "title",
     * "image" and "data", and onCreate may rewrite a type-3 entry's "title" in place.
     */
    List lablelist;
    RadioButton radio_send, radio_change, radio_sign, radio_talk;
    ImageView poiPic1, poiPic2, poiPic3, poiPic4;// 图片
    String userid;
    /**
     * The "roominfo" map from the response. It is null when the merchant has no special room,
     * which hides the hotel card.
     */
    HashMap specialRoom;// 特价房

    ImageView image;// 你所拍摄的照片的Image
    ImageView showlineTxtUp, showlinePicUp, showlineallnet;
    String tejiaurl;// 特价房图片url

    String couponid;
    ArrayList<Map> couponList;
    ArrayList<Map> zheList;
    String zheid;
    ArrayList<Map> qianList;
    ArrayList<Map> reList;
    ImageView adline;
    ImageView icon_1, icon_2, icon_3, icon_4;
    /**
     * Set from the URL of the label in position 2.
     */
    String activity_link;// 活动url
    TextView tvad;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base-class settings: reload on error, no cache, a cache period of 60*60*24*500 =
        // 43,200,000 seconds (500 days), and the key names the cache would use.
        setNeedErrorReload(true);
        setNeedcache(false);
        setCache_period(60 * 60 * 24 * 500);
        setCacheKey("poi");
        setCacheCheckkey("poiInfo");
        // Set before the first onResume so that a new screen always fetches once.
        needRef = true;
        lablelist = DDService.lablelist;
        // 为上传图片的URL赋值
        this.setUploadUrl("http://api.poiupload.example/rest/v1/image/uploadpoi");
        // The layout must be set before initAllcontrols can find any view in it.
        setContentView(R.layout.newpoidetail);

        preferences = getSharedPreferences("taldario_life", MODE_PRIVATE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        poiStarMap = new SparseArray<ImageView>();
        commentStarMap = new SparseArray<ImageView>();
        picMap = new SparseArray<ImageView>();
        // Images for this screen are cached under the given directory on external storage.
        imageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignupnearsignuplist/images/");
        // 获取上个页面传过来的参数
        Intent intent = getIntent();
        // Each value is read from the intent first and then replaced by the saved-state copy if
        // the activity is being recreated. onSaveInstanceState writes the matching keys.
        pid = intent.getStringExtra("docID");// 商户ID
        if (savedInstanceState != null) {
            pid = savedInstanceState.getString("pid");
        }
        Log.w("商户ID", pid);
        mapid = intent.getStringExtra("mapid");
        if (savedInstanceState != null) {
            mapid = savedInstanceState.getString("mapid");
        }
        // 命令带过来的数据是错误的,商户ID为空则返回商户上一页:)
        if (pid.equals("")) {
            finish();
        } else {
            // db is a base-class field, created here only if the base class has not set it
            // already.
            if (db == null) {
                db = DBService.getInstance(mthis);
            }
            // The favorite lookup is skipped only for ids of at least 7 characters that start with
            // "hotelid". For example, "hotelid9" skips it, while "12345" and "abcdefg1" both query
            // the table.
            if (pid.length() >= 7) {
                if (!"hotelid".equals(pid.substring(0, 7))) {
                    flag = db.getPoiHistory(pid, mapid);// 是否收藏
                }
            } else {
                flag = db.getPoiHistory(pid, mapid);
            }
            // when the page is create ,do operation to init .
            String root = UrlUtil.getServiceUrl(mthis, R.string.poi_detail);
            sburl = new StringBuilder();
            sburl.toString();
            // get strings
            poiname = intent.getStringExtra("pname") == null ? "" : intent.getStringExtra("pname");// 传过来的商户名字
            if (savedInstanceState != null) {
                poiname = savedInstanceState.getString("poiname");
            }
            score = intent.getStringExtra("score") == null ? "0" : intent.getStringExtra("score");// 传过来的平均得分
            if (savedInstanceState != null) {
                score = savedInstanceState.getString("score");
            }
            // Score must parse as an int for the star loop below, so an empty value becomes "0".
            if (score.equals("")) {
                score = "0";
            }
            price = intent.getStringExtra("price") == null ? "0" : intent.getStringExtra("price");// 传过来的人均消费
            if (savedInstanceState != null) {
                price = savedInstanceState.getString("price");
            }
            isFav = intent.getBooleanExtra("isFromFav", false);// 是否收藏
            if (savedInstanceState != null) {
                isFav = savedInstanceState.getBoolean("isFav");
            }
            isGasStation = intent.getBooleanExtra("isGasStation", false);// 是否加油站
            // Values are appended without encoding. For pid "P1" and mapid "10", the URL becomes
            // root?pid=P1&g_mapid=10, and a missing mapid appends the text "null".
            sburl.append(root);
            sburl.append("?pid=").append(pid);
            sburl.append("&g_mapid=").append(mapid);
            cpID = intent.getStringExtra("cpID");
            if (savedInstanceState != null) {
                cpID = savedInstanceState.getString("cpID");
            }
            Log.w("cpID", "********" + cpID);
            imgurl = intent.getStringExtra("imgurl");// 商户图片地址
            if (savedInstanceState != null) {
                imgurl = savedInstanceState.getString("imgurl");
            }
            // Defaults to true when the extra is absent, both from the intent and from saved
            // state.
            near = intent.getBooleanExtra("near", true);// 是否附近POI
            if (savedInstanceState != null) {
                near = savedInstanceState.getBoolean("near", true);
            }
            // There is one upload task at a time; picUploadView replaces it once it has finished.
            task = new UploadPicAsyncTask();
            // 设置页面标题 以及右侧菜单显示方式
            DdUtil.setTitle(mthis, "商户详情", "纠错", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent checkerror = new Intent(mthis, CheckErrorActivity.class);
                    startActivity(checkerror);
                }
            });
            // 初始化全部控件
            initAllcontrols();
            // Lights stars 1 to min(score, 5), using the 1-based keys of poiStarMap. For example,
            // "7" lights 5 and "0" lights none. A score that does not parse as an int, such as
            // "4.5", throws and is caught after the picture and name are already set, so every
            // star stays off.
            try {
                // 设置图片/标题/评论/星级/平均花费/地址/电话
                imageSDownloader.downloadAsync(imgurl, poiImg);
                tvPoiname.setText(poiname);
                tvPoiadver.setText("人均 : ");
                tvPoiadver2.setText("¥" + price);
                int flag = Integer.valueOf(score);
                if (flag > 5) {
                    flag = 5;
                }
                for (int i = 1; i <= flag; i++) {
                    poiStarMap.get(i).setImageResource(R.drawable.start_1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hidden until OnGetJson has a parsed response, which then shows it unless the
            // merchant is an isElongHotel hotel.
            ll_tab.setVisibility(View.GONE);
            // The list position chooses the row, not the type: entry 0 goes to rlZhe, 1 to
            // rlYouhui, 2 to rlpoiad and 3 to rlQian. Entries past the fourth are ignored. The
            // type chooses what a tap does in doFunction.
            if (lablelist != null && lablelist.size() > 0) {
                int labSize = lablelist.size();
                for (int i = 0; i < labSize; i++) {
                    // Each entry has its own try, so a bad entry, such as a non-Integer "type" or
                    // a missing "data" map, skips only that row.
                    try {
                        HashMap<String, Object> labMap = (HashMap<String, Object>) lablelist.get(i);// 获取循环的type,title,data
                        final int type = (Integer) labMap.get("type");
                        String img = labMap.get("image") == null ? "" : labMap.get("image").toString();
                        // Type 1 hides the llThree container, but the switch below still fills the
                        // row for this position.
                        if (type == 1) {
                            llThree.setVisibility(View.GONE);
                        } else if (type == 3) {
                            // For type 3, any prefix up to and including the first "]" is cut from
                            // the title. For example, "[A]Deal" becomes "Deal". The entry in the
                            // shared list is changed as well.
                            Object tit = labMap.get("title");
                            if (tit != null && tit.toString().contains("[") && tit.toString().contains("]")) {
                                try {
                                    labMap.put("title", tit.toString().substring(tit.toString().indexOf("]") + 1));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        switch (i) {
                            case 0:
                                // A missing "data" map throws here, so the row keeps its layout
                                // default and its listener from initAllcontrols.
                                HashMap datamap = (HashMap) labMap.get("data");
                                String labTitle = labMap.get("title") == null ? "" : labMap.get("title").toString();
                                final String wapurl = datamap.get("url") == null ? "" : datamap.get("url").toString();
                                final String tempid = datamap.get("id") == null ? "" : datamap.get("id").toString();
                                tvZhe.setText(labTitle);
                                imageSDownloader.downloadAsync(img, icon_1);
                                rlZhe.setVisibility(View.VISIBLE);
                                // Replaces the shared listener set in initAllcontrols. onClick has
                                // no case for this row's id, so without this a tap would do
                                // nothing.
                                rlZhe.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doFunction(type, wapurl, tempid);
                                    }
                                });
                                break;
                            case 1:
                                HashMap datamap1 = (HashMap) labMap.get("data");
                                String labTitle1 = labMap.get("title") == null ? "" : labMap.get("title").toString();
                                final String wapurl1 = datamap1.get("url") == null ? "" : datamap1.get("url")
                                        .toString();
                                final String tempid1 = datamap1.get("id") == null ? "" : datamap1.get("id").toString();
                                tvCoupon.setText(labTitle1);
                                rlYouhui.setVisibility(View.VISIBLE);
                                imageSDownloader.downloadAsync(img, icon_2);
                                // The divider above the second row shows only
                                // if the first row is showing.
                                if (rlZhe.getVisibility() == View.VISIBLE)
                                    zheline.setVisibility(View.VISIBLE);
                                rlYouhui.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doFunction(type, wapurl1, tempid1);
                                    }
                                });
                                break;
                            case 2:
                                HashMap datamap2 = (HashMap) labMap.get("data");
                                String labTitle2 = labMap.get("title") == null ? "" : labMap.get("title").toString();
                                activity_link = datamap2.get("url") == null ? "" : datamap2.get("url").toString();
                                final String wapurl2 = datamap2.get("url") == null ? "" : datamap2.get("url")
                                        .toString();
                                final String tempid2 = datamap2.get("id") == null ? "" : datamap2.get("id").toString();
                                tvad.setText(labTitle2);
                                rlpoiad.setVisibility(View.VISIBLE);
                                imageSDownloader.downloadAsync(img, icon_3);
                                // rlpoiad was made visible just above, so this condition holds and
                                // adline shows whenever a label fills position 2.
                                if (rlYouhui.getVisibility() == View.VISIBLE || rlZhe.getVisibility() == View.VISIBLE || rlpoiad.getVisibility() == View.VISIBLE)
                                    adline.setVisibility(View.VISIBLE);
                                rlpoiad.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doFunction(type, wapurl2, tempid2);
                                    }
                                });
                                break;
                            case 3:
                                HashMap datamap3 = (HashMap) labMap.get("data");
                                String labTitle3 = labMap.get("title") == null ? "" : labMap.get("title").toString();
                                final String wapurl3 = datamap3.get("url") == null ? "" : datamap3.get("url")
                                        .toString();
                                final String tempid3 = datamap3.get("id") == null ? "" : datamap3.get("id").toString();
                                tvqian.setText(labTitle3);
                                rlQian.setVisibility(View.VISIBLE);
                                imageSDownloader.downloadAsync(img, icon_4);
                                // rlQian was made visible just above, so qianline shows whenever a
                                // label fills position 3.
                                if (rlYouhui.getVisibility() == View.VISIBLE || rlZhe.getVisibility() == View.VISIBLE || rlQian.getVisibility() == View.VISIBLE || rlpoiad.getVisibility() == View.VISIBLE)
                                    qianline.setVisibility(View.VISIBLE);
                                rlQian.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doFunction(type, wapurl3, tempid3);
                                    }
                                });
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // With no labels at all, the whole promotion container is hidden.
                llThree.setVisibility(View.GONE);
            }
            if (savedInstanceState != null && sburl.length() <= 0)
                sburl.append(savedInstanceState.getString("sburl"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so the fetch below never uses the base-class cache.
        needcache = false;
        // The flag is cleared before the request, so a failed or slow fetch is not repeated by
        // later resumes unless needRef is set again. The response arrives in OnGetJson.
        if (needRef) {
            needRef = false;
            String mysburl = sburl.toString();
            Log.w("onResume", mysburl);
            getJson(mysburl, true);
        }
        // Page statistics are reported on each resume.
        MobclickAgent.onPageStart("ddlife"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read back in onCreate. isGasStation is not saved, so after
        // recreation it comes from the intent again.
        outState.putString("pid", pid);
        outState.putString("mapid", mapid);
        outState.putString("poiname", poiname);
        outState.putString("score", score);
        outState.putString("price", price);
        outState.putBoolean("isFav", isFav);
        outState.putString("cpID", cpID);
        outState.putString("imgurl", imgurl);
        outState.putBoolean("near", near);
        outState.putString("sburl", sburl.toString());
    }

    /**
     * Routes a promotion-row tap by label type. Type 3 opens the coupon detail when an id is
     * given, otherwise the coupon list. Type 2 opens the discount detail when an id is given,
     * otherwise the list in "zhe" mode. Any other type opens the web view, but only when wapurl is
     * non-empty. Any exception is printed and the tap does nothing.
     */
    private void doFunction(int type, String wapurl, String tempid) {
        try {
            if (type == 3) {
                if (!"".equals(tempid)) {
                    String d = tempid;
                    Intent it = new Intent(mthis, NewCouponDetailActvity.class);
                    it.putExtra("needBuy", false);
                    it.putExtra("id", d.toString());
                    it.putExtra("cityno", mapid);
                    startActivity(it);
                } else {
                    Intent poicoupon = new Intent(mthis, CouponsListActivity.class);
                    // json is the base-class field holding the raw text of the last detail
                    // response, passed on whole.
                    poicoupon.putExtra("cou", json);
                    poicoupon.putExtra("type", "coupon");
                    poicoupon.putExtra("cityno", mapid);
                    startActivity(poicoupon);
                }
            } else if (type == 2) {
                if (!"".equals(tempid)) {
                    String tempurl = UrlUtil.getServiceUrl(mthis, R.string.discnt_detail);
                    // For example, id "42" and mapid "10" give root?dis_id=42&type=1&g_mapid=10.
                    tempurl = new StringBuilder(String.valueOf(tempurl)).append("?dis_id=").append(tempid).append("&type=1").append("&g_mapid=").append(mapid).toString();
                    Intent it = new Intent(this, DisntDetailActivity.class);
                    it.putExtra("url", tempurl);
                    it.putExtra("id", tempid);
                    startActivity(it);
                } else {
                    Intent poizhe = new Intent(mthis, CouponsListActivity.class);
                    poizhe.putExtra("cou", json);
                    poizhe.putExtra("id", tempid);
                    poizhe.putExtra("type", "zhe");
                    poizhe.putExtra("cityno", mapid);
                    startActivity(poizhe);
                }
            } else {
                // The intent is built in any case but started only when wapurl is non-empty, so an
                // empty URL makes the tap do nothing.
                Intent it = new Intent(mthis, WebViewActivty.class);
                if (!"".equals(wapurl)) {
                    it.putExtra("url", wapurl);
                    startActivity(it);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Binds the layout's views to fields and registers this activity as the click listener for
     * most rows. Only the ids handled in onClick act on a tap. The promotion, review and check-in
     * rows get their own listeners later in onCreate and OnGetJson.
     */
    private void initAllcontrols() {
        tab5 = (ImageView) findViewById(R.id.tab5);
        poiImg = (ImageView) findViewById(R.id.poiimg);
        poiStar1 = (ImageView) findViewById(R.id.star1);
        poiStar2 = (ImageView) findViewById(R.id.star2);
        poiStar3 = (ImageView) findViewById(R.id.star3);
        poiStar4 = (ImageView) findViewById(R.id.star4);
        poiStar5 = (ImageView) findViewById(R.id.star5);
        // The keys start at 1, so a loop from 1 to n lights exactly n stars.
        poiStarMap.put(1, poiStar1);
        poiStarMap.put(2, poiStar2);
        poiStarMap.put(3, poiStar3);
        poiStarMap.put(4, poiStar4);
        poiStarMap.put(5, poiStar5);
        dianpingstar1 = (ImageView) findViewById(R.id.dianpingstar1);
        dianpingstar2 = (ImageView) findViewById(R.id.dianpingstar2);
        dianpingstar3 = (ImageView) findViewById(R.id.dianpingstar3);
        dianpingstar4 = (ImageView) findViewById(R.id.dianpingstar4);
        dianpingstar5 = (ImageView) findViewById(R.id.dianpingstar5);
        commentStarMap.put(1, dianpingstar1);
        commentStarMap.put(2, dianpingstar2);
        commentStarMap.put(3, dianpingstar3);
        commentStarMap.put(4, dianpingstar4);
        commentStarMap.put(5, dianpingstar5);
        poiPic1 = (ImageView) findViewById(R.id.poipic1);
        poiPic2 = (ImageView) findViewById(R.id.poipic2);
        poiPic3 = (ImageView) findViewById(R.id.poipic3);
        poiPic4 = (ImageView) findViewById(R.id.poipic4);
        // Pictures use the same 1-based keys as the stars.
        picMap.put(1, poiPic1);
        picMap.put(2, poiPic2);
        picMap.put(3, poiPic3);
        picMap.put(4, poiPic4);
        this.ivimg = (ImageView) findViewById(R.id.ivimg);
        couponline = (ImageView) findViewById(R.id.couponline);
        zheline = (ImageView) findViewById(R.id.zheline);
        qianline = (ImageView) findViewById(R.id.qianline);
        reline = (ImageView) findViewById(R.id.reline);
        nonpicarrow = (ImageView) findViewById(R.id.nonpicarrow);
        showlineTxtUp = (ImageView) findViewById(R.id.showlineTxtUp);
        showlinePicUp = (ImageView) findViewById(R.id.showlinePicUp);
        showlineallnet = (ImageView) findViewById(R.id.showlineallnet);
        adline = (ImageView) findViewById(R.id.adline);
        tvad = (TextView) findViewById(R.id.tvad);
        // 商户信息
        tvPoiname = (TextView) findViewById(R.id.poiname);
        tvPoiadver = (TextView) findViewById(R.id.poiadver);
        tvPoiadver2 = (TextView) findViewById(R.id.poiadver2);
        tvPoicall = (TextView) findViewById(R.id.poicall);
        tvAdress = (TextView) findViewById(R.id.tvadress);
        tvTel = (TextView) findViewById(R.id.tvtel);
        tvCoupon = (TextView) findViewById(R.id.tvcoupon);
        tvZhe = (TextView) findViewById(R.id.tvzhe);
        tvqian = (TextView) findViewById(R.id.tvqian);
        tvre = (TextView) findViewById(R.id.tvre);
        tvDianpingtitle = (TextView) findViewById(R.id.dianpingtitle);
        tvDianpingname = (TextView) findViewById(R.id.dianpingname);
        tvDianpingtime = (TextView) findViewById(R.id.dianpingtime);
        tvDianpingcall = (TextView) findViewById(R.id.dianpingcall);
        tvQiandaotitle = (TextView) findViewById(R.id.qiandaotitle);
        tvQiandaoname = (TextView) findViewById(R.id.qiandaoname);
        tvQiandaotime = (TextView) findViewById(R.id.qiandaotime);
        tvQiandaocall = (TextView) findViewById(R.id.qiandaocall);
        tvPoinetnum = (TextView) findViewById(R.id.tvpoinetnum);
        tvPoiintro = (TextView) findViewById(R.id.tvpoiintro);
        tvCheck = (TextView) findViewById(R.id.tvcheck);
        nondianping = (TextView) findViewById(R.id.nondianping);
        nonqiandao = (TextView) findViewById(R.id.nonqiandao);
        xiangcetitle = (TextView) findViewById(R.id.xiangcetitle);
        hotelname = (TextView) findViewById(R.id.hotelname);
        sprice = (TextView) findViewById(R.id.sprice);
        hotelprice = (TextView) findViewById(R.id.hotelprice);
        hotelone = (ImageView) findViewById(R.id.hotelone);
        // 控件
        rlpoiad = (RelativeLayout) findViewById(R.id.poiad);
        rlpoiad.setOnClickListener(this);
        rlPoipic = (RelativeLayout) findViewById(R.id.poipic);
        rlPoipic.setOnClickListener(this);
        rlAddress = (RelativeLayout) findViewById(R.id.poiadress);
        rlAddress.setOnClickListener(this);
        rlTel = (RelativeLayout) findViewById(R.id.poitel);
        rlTel.setOnClickListener(this);
        rlYouhui = (RelativeLayout) findViewById(R.id.poicoupon);
        rlYouhui.setOnClickListener(this);
        rlZhe = (RelativeLayout) findViewById(R.id.poizhe);
        rlZhe.setOnClickListener(this);
        rlDianping = (RelativeLayout) findViewById(R.id.dianping);
        rlDianping.setOnClickListener(this);
        rlQiaodao = (RelativeLayout) findViewById(R.id.qiandao);
        rlQiaodao.setOnClickListener(this);
        rlAllNet = (RelativeLayout) findViewById(R.id.poinet);
        rlAllNet.setOnClickListener(this);
        rlShopIntro = (RelativeLayout) findViewById(R.id.poiintro);
        rlShopIntro.setOnClickListener(this);
        rlCheck = (RelativeLayout) findViewById(R.id.poicheck);
        rlCheck.setOnClickListener(this);
        rlQian = (RelativeLayout) findViewById(R.id.poiqian);
        rlQian.setOnClickListener(this);
        rlRe = (RelativeLayout) findViewById(R.id.poire);
        rlRe.setOnClickListener(this);
        poiHotel = (RelativeLayout) findViewById(R.id.poihotel);
        rlroomlist = (RelativeLayout) findViewById(R.id.poihotel2);
        rlroomlist.setOnClickListener(this);
        poibusitime = (RelativeLayout) findViewById(R.id.poibusitime);
        poibusitime.setOnClickListener(this);
        poifujin = (RelativeLayout) findViewById(R.id.poifujin);
        poifujin.setOnClickListener(this);
        ratingBardianping = (RelativeLayout) findViewById(R.id.ratingBardianping);
        rlpoipic = (LinearLayout) findViewById(R.id.poipiclayout);
        poipicc = (RelativeLayout) findViewById(R.id.poipicc);
        poipicc.setOnClickListener(this);
        hotelorder = (Button) findViewById(R.id.hotelorder);
        hotelorder.setOnClickListener(this);
        llHotel = (LinearLayout) findViewById(R.id.rltwo);
        llThree = (LinearLayout) findViewById(R.id.rlthree);
        llFour = (LinearLayout) findViewById(R.id.rlfour);
        llFive = (LinearLayout) findViewById(R.id.rlfive);
        llSix = (LinearLayout) findViewById(R.id.rlsix);
        ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
        icon_1 = (ImageView) findViewById(R.id.icon_1);
        icon_2 = (ImageView) findViewById(R.id.icon_2);
        icon_3 = (ImageView) findViewById(R.id.icon_3);
        icon_4 = (ImageView) findViewById(R.id.icon_4);
    }

    /**
     * With true, it only refreshes the tab5 icon from the favorites table: tab6_a when the row's
     * value is 1, tab5_a otherwise. With false, it toggles the favorite: it deletes the entry if
     * saved, or stores it if not, then sets the icon and shows a tip.
     */
    private void checkFav(boolean flag) {
        DBService dbpoi = DBService.getInstance(mthis);
        if (flag) {

            if (dbpoi.getPoiHistory(pid, mapid) == 1) {
                tab5.setBackgroundResource(R.drawable.tab6_a);
            } else {
                tab5.setBackgroundResource(R.drawable.tab5_a);
            }

        } else {
            if (dbpoi.getPoiHistory(pid, mapid) == 1) {
                tab5.setBackgroundResource(R.drawable.tab5_a);
                // The delete passes only pid, while the lookup above uses both pid and mapid.
                dbpoi.delPoiHistory(pid);
                DdUtil.showTip(mthis, "取消成功");
            } else {
                tab5.setBackgroundResource(R.drawable.tab6_a);
                // The saved summary joins address, score and the label text with colons, e.g.
                // "Main St:4:Cafe". If no response has arrived yet, address is null and is written
                // as "null".
                String str = address + ":" + score + ":" + tvPoicall.getText();
                dbpoi.setPoiHistory(DdUtil.getUserId(mthis), pid, poiname, str, mapid, strpoiImg);
                DdUtil.showTip(mthis, "收藏成功");
            }
        }
    }

    @Override
    public void OnGetJson() {
        // Logging is guarded so that a failure at this point cannot stop the rest of the callback.
        try {
            Log.i("json", json);
        } catch (Exception e1) {
        }
        rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
        });
        if (rs != null) {
            // 数据显示容器
            ll_tab.setVisibility(View.VISIBLE);
            // ret is the "info" map of the result. The response fields hotelId, roominfo,
            // comment_nums, signup_nums and other_poi_nums are all read from it.
            HashMap ret = rs.getInfoMap() == null ? null : (HashMap) rs.getInfoMap();
            if (ret != null) {
                // Without "poiInfo" the screen shows a tip and calls finish. finish only schedules
                // the close, so the code below still runs and takes its poiInfo == null branches.
                poiInfo = (LinkedHashMap) ret.get("poiInfo");
                if (poiInfo != null) {
                    poiname = poiInfo.get("name") == null ? "" : poiInfo.get("name").toString();// 设置poi名称
                    tvPoiname.setText(poiname);
                    if (poiInfo.get("elong_tel") != null) {
                        // The booking phone number is kept both in a static and in preferences.
                        // The hotelorder dialog in onClick dials the static value.
                        DDService.elongtel = poiInfo.get("elong_tel").toString();
                        DdUtil.writePreferences(mthis, "elongtel", DDService.elongtel);
                    }
                } else {
                    DdUtil.showTip(mthis, "商户信息有误！");
                    finish();
                }
                // For an isElongHotel merchant, the tab bar and sections three to six are hidden.
                // Later, the tap handler on the merchant picture is also left unset.
                if (ret.get("isElongHotel") != null && "yes".equals(ret.get("isElongHotel").toString())) {
                    isElongHotel = true;
                    ll_tab.setVisibility(View.GONE);
                    llThree.setVisibility(View.GONE);
                    llFour.setVisibility(View.GONE);
                    llFive.setVisibility(View.GONE);
                    llSix.setVisibility(View.GONE);
                }
                specialRoom = (HashMap) ret.get("roominfo");
                if (specialRoom == null) {
                    poiHotel.setVisibility(View.GONE);
                    hotelone.setVisibility(View.GONE);
                } else {
                    isVouch = specialRoom.get("isVouch") == null ? "true" : specialRoom.get("isVouch").toString();
                    String roomname = specialRoom.get("RoomTypeName") == null ? "" : specialRoom.get("RoomTypeName").toString();
                    // Names longer than 9 characters keep their first 8 characters plus "...". A
                    // 10-character name therefore shows 8 characters, while a 9-character name is
                    // kept whole.
                    if (roomname.length() > 9)
                        roomname = roomname.substring(0, 8) + "...";
                    hotelname.setText("特价房: " + roomname);
                    tejiaurl = specialRoom.get("image") == null ? "" : specialRoom.get("image").toString();
                    // An empty image URL hides the image view instead of leaving a blank space.
                    if (!tejiaurl.equals(""))
                        imageSDownloader.downloadAsync(tejiaurl, ivimg);
                    else
                        ivimg.setVisibility(View.GONE);
                    String strsprice = specialRoom.get("FirstDayPrice") == null ? "" : specialRoom.get("FirstDayPrice").toString();
                    sprice.setText(strsprice);
                    String s = specialRoom.get("OriginalPrice") == null ? "" : specialRoom.get("OriginalPrice").toString();
                    hotelprice.setText("原价: " + s);
                }
                // An empty value hides the hotel block. The static hotelid, which the order page
                // reads, is set from this page's value when it opens the room list.
                poihotelid = ret.get("hotelId") == null ? "" : ret.get("hotelId").toString();
                if (!"".equals(poihotelid))
                    llHotel.setVisibility(View.VISIBLE);
                else
                    llHotel.setVisibility(View.GONE);
            }
            if (ret != null) {
                if (ret.get("comment_nums") != null) {
                    // The value must parse as an int. Anything else, such as "" or "12a", leaves
                    // commentCount at 0, which shows the "no reviews" placeholder.
                    String commentNUM = ret.get("comment_nums") == "" ? "0" : ret.get("comment_nums").toString();
                    try {
                        commentCount = Integer.parseInt(commentNUM);
                    } catch (NumberFormatException e1) {
                        commentCount = 0;// 评论数
                    }
                    Map firstComment = (HashMap) ret.get("first_comment");
                    try {
                        // Any non-zero count, negative included, shows the first review. A missing
                        // first_comment, time or username throws, and the catch leaves the review
                        // rows visible but only partly filled.
                        if (commentCount != 0) {
                            nondianping.setVisibility(View.GONE);
                            ratingBardianping.setVisibility(View.VISIBLE);
                            tvDianpingtitle.setVisibility(View.VISIBLE);
                            tvDianpingname.setVisibility(View.VISIBLE);
                            tvDianpingtime.setVisibility(View.VISIBLE);
                            tvDianpingcall.setVisibility(View.VISIBLE);
                            tvDianpingtitle.setText("点评 (" + commentCount + "封)");
                            String ptime = firstComment.get("time").toString();
                            SimpleDateFormat fmtrq = new SimpleDateFormat("yyyy-MM-dd");
                            // The time is read as epoch milliseconds and formatted in the device
                            // time zone. For example, 86400000 gives 1970-01-02 where the zone is
                            // UTC.
                            String usetime = fmtrq.format(Long.valueOf(ptime));
                            tvDianpingtime.setText(usetime);
                            String s = firstComment.get("content") == null ? "" : firstComment.get("content").toString();
                            // The user name and the colon are rendered in red and the content in
                            // grey, through inline font tags parsed by Html.fromHtml.
                            tvDianpingname.setText(Html.fromHtml("<font color='#cc0000'>" + firstComment.get("username").toString() + "</font>" + "<font color='#cc0000'>" + ": " + "</font>" + "<font color='#888888'>" + s + "</font>"));
                            // Replaces the shared listener on the review row. Taps open the full
                            // review list for this pid, with the merchant type code.
                            rlDianping.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent comment = new Intent(mthis, DianPingListActivity.class);
                                    comment.putExtra("pid", pid);
                                    comment.putExtra("near", near);// 是否附近POI
                                    comment.putExtra("type", type);
                                    comment.putExtra("pname", poiname);
                                    startActivity(comment);
                                }
                            });
                        } else {
                            ratingBardianping.setVisibility(View.GONE);
                            tvDianpingtitle.setVisibility(View.GONE);
                            tvDianpingname.setVisibility(View.GONE);
                            tvDianpingtime.setVisibility(View.GONE);
                            tvDianpingcall.setVisibility(View.GONE);
                            nondianping.setVisibility(View.VISIBLE);
                            // With no reviews, tapping the placeholder asks for login first and
                            // then opens the review form directly.
                            nondianping.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    DdUtil.userLogin(mthis, new ILoginCallBack() {
                                        @Override
                                        public void OnLogin() {
                                            try {
                                                Intent it = new Intent(mthis, PoiCommentActivity.class);
                                                String pid = PoiDetailActivity.this.pid;
                                                it.putExtra("pid", PoiDetailActivity.this.pid);
                                                it.putExtra("pname", poiname);
                                                it.putExtra("type", type);
                                                startActivity(it);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }
                            });
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
                if (ret.get("signup_nums") != null) {
                    signUpCount = "".equals(ret.get("signup_nums")) ? "0" : ret.get("signup_nums").toString();
                    Map firstSign = (HashMap) ret.get("first_signup");
                    // A missing first_signup or a date that does not parse throws here, and the
                    // catch leaves the check-in rows visible but only partly filled.
                    try {
                        // The comparison is on the text, so only exactly "0" counts as "no
                        // check-ins".
                        if (!signUpCount.equals("0")) {
                            tvQiandaotitle.setVisibility(View.VISIBLE);
                            tvQiandaoname.setVisibility(View.VISIBLE);
                            tvQiandaotime.setVisibility(View.VISIBLE);
                            tvQiandaocall.setVisibility(View.VISIBLE);
                            nonqiandao.setVisibility(View.GONE);
                            tvQiandaotitle.setText("签到 (" + signUpCount + "次)");
                            String signname = firstSign.get("username") == null ? "" : firstSign.get("username").toString();
                            String ptime = firstSign.get("signdate").toString();
                            SimpleDateFormat fmtrq = new SimpleDateFormat("yyyy-MM-dd");
                            // Same conversion as the review time: epoch milliseconds, formatted as
                            // a day.
                            String usetime = fmtrq.format(Long.valueOf(ptime));
                            tvQiandaotime.setText(usetime);
                            String s = firstSign.get("signcontent") == null ? "" : firstSign.get("signcontent").toString();
                            tvQiandaoname.setText(Html.fromHtml("<font color='#cc0000'>" + signname + "</font>" + "<font color='#cc0000'>" + ": " + "</font>" + "<font color='#888888'>" + s + "</font>"));
                            rlQiaodao.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    if (!"0".equals(signUpCount)) {
                                        Intent qiandao = new Intent(mthis, CheckInListActivity.class);
                                        qiandao.putExtra("pid", pid);
                                        qiandao.putExtra("url", UrlUtil.getServiceUrl(mthis, R.string.get_commom_poi_signup_list) + "?pid=" + pid);
                                        qiandao.putExtra("type", "this");
                                        qiandao.putExtra("pname", poiname);
                                        startActivity(qiandao);
                                    }
                                }
                            });
                        } else {
                            tvQiandaotitle.setVisibility(View.GONE);
                            tvQiandaoname.setVisibility(View.GONE);
                            tvQiandaotime.setVisibility(View.GONE);
                            tvQiandaocall.setVisibility(View.GONE);
                            nonqiandao.setVisibility(View.VISIBLE);
                            // With no check-ins, a row tap asks for login and then opens the
                            // check-in screen for this merchant.
                            rlQiaodao.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    DdUtil.userLogin(mthis, new ILoginCallBack() {
                                        @Override
                                        public void OnLogin() {
                                            Intent qiandao = new Intent(mthis, SignUpActivity.class);
                                            qiandao.putExtra("type", "this");
                                            qiandao.putExtra("pid", pid);
                                            qiandao.putExtra("poiname", poiname);
                                            startActivity(qiandao);
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
                // Only the exact text "0" hides the "all outlets" row and its divider. Any other
                // value is shown as the count.
                if (ret.get("other_poi_nums") != null) {
                    String allPoiNet = ret.get("other_poi_nums").toString();
                    if (!allPoiNet.equals("0")) {
                        tvPoinetnum.setText("全部网点 (" + allPoiNet + "家)");
                    } else {
                        rlAllNet.setVisibility(View.GONE);
                        showlineallnet.setVisibility(View.GONE);
                    }
                }

                if (poiInfo != null) {
                    // gps_x and gps_y default to "0" and go to the surrounding-search screen. x
                    // and y below read the same keys with a "0.0" default and feed the map and
                    // navigation calls.
                    gps_x = poiInfo.get("gps_x") == null ? "0" : poiInfo.get("gps_x").toString();
                    gps_y = poiInfo.get("gps_y") == null ? "0" : poiInfo.get("gps_y").toString();
                    // Only when opened from favorites is the score replaced by the server's value;
                    // an empty value becomes "0".
                    if (isFav) {
                        if (poiInfo.get("score") != null)
                            score = "".equals(poiInfo.get("score")) ? "0" : poiInfo.get("score").toString();
                    }
                    // This is the same cap as in onCreate: only lit stars are set here, up to 5. As
                    // there, a score that does not parse leaves every star off.
                    try {
                        int flag = Integer.valueOf(score);
                        if (flag > 5) {
                            flag = 5;
                        }
                        for (int i = 1; i <= flag; i++) {
                            poiStarMap.get(i).setImageResource(R.drawable.start_1);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    x = poiInfo.get("gps_x") == null ? "0.0" : poiInfo.get("gps_x").toString();
                    y = poiInfo.get("gps_y") == null ? "0.0" : poiInfo.get("gps_y").toString();
                    type = poiInfo.get("typecode") == null ? "" : poiInfo.get("typecode").toString();// 商户类型
                    desc = poiInfo.get("desc") == null ? "" : poiInfo.get("desc").toString();
                    if (poiname.equals(""))
                        poiname = poiInfo.get("name") == null ? "" : poiInfo.get("name").toString();// 设置poi名称
                    tvPoiname.setText(poiname);
                    tvPoiadver.setText("人均 : ");// 设置poi平均花费
                    if (isFav) {
                        if (poiInfo.get("price") != null)
                            price = poiInfo.get("price").equals("") ? "0" : poiInfo.get("price").toString();
                    }
                    tvPoiadver2.setText("¥" + price);
                    // This label text also goes into the favorite summary saved by checkFav.
                    tvPoicall.setText(poiInfo.get("label") == null ? "" : poiInfo.get("label").toString());
                    Object tempaddress = poiInfo.get("address");
                    if (tempaddress == null) {
                        tvAdress.setText("无联系地址");
                    } else {
                        // A missing value, "" and the literal "NULL" all become the no-address
                        // placeholder. onClick treats that placeholder as a request to open the
                        // error report screen.
                        address = tempaddress.toString().equals("") ? "无联系地址" : tempaddress.toString();
                        if ("NULL".equals(address)) {
                            address = "无联系地址";
                        }
                        tvAdress.setText(address);
                    }
                    // Only the first space-separated part is shown, e.g. "123 456" shows "123".
                    // onClick dials from the full value after turning "/" into spaces.
                    tel = poiInfo.get("tel") == null || "".equals(poiInfo.get("tel")) ? "无联系方式" : poiInfo.get("tel").toString();
                    tvTel.setText(tel.split(" ")[0]);
                    // 设置商户图片
                    strpoiImg = poiInfo.get("pic") == null ? "" : poiInfo.get("pic").toString().replaceAll(" ", "");
                    picList = strpoiImg.lastIndexOf("/") == strpoiImg.length() - 1 ? new ArrayList() : java.util.Arrays.asList(strpoiImg);
                    try {
                        // The downloaded bitmap is shown with rounded corners. A null bitmap
                        // leaves the view as it was.
                        imageSDownloader.downloadAsync(strpoiImg, poiImg, new IdownloadAsyncCallBack() {
                            @Override
                            public void getCallBackImage(Bitmap bitmap, ImageView imageView) {
                                if (bitmap != null) {
                                    Bitmap bb = DdUtil.getRoundedCornerBitmap(bitmap);
                                    imageView.setImageBitmap(bb);
                                }
                            }
                        });
                        //非酒店类型
                        if (!isElongHotel) {
                            // Tapping the picture opens the upload-choice dialog when there is no
                            // picture, and the photo album otherwise.
                            if (strpoiImg.lastIndexOf("/") == strpoiImg.length() - 1) {
                                poiImg.setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        upPic();
                                    }
                                });
                            } else {
                                poiImg.setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        Intent poipic = new Intent(mthis, UploadPictureActivty.class);
                                        poipic.putExtra("docID", pid);
                                        poipic.putExtra("poiname", poiname);
                                        startActivity(poipic);
                                    }
                                });
                            }
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    address = "无联系地址";
                    tvAdress.setText("无联系地址");// 设置poi的地址
                    tvPoiname.setText(poiname);// 设置poi的名称
                    desc = "";// 设置poi的介绍
                    tel = "无联系方式";
                    tvTel.setText("无联系方式");
                }

                // These views are looked up again on each response, and each tab gets a fresh
                // touch listener that replaces the previous one.
                ImageView tab1 = (ImageView) findViewById(R.id.tab1);
                ImageView tab2 = (ImageView) findViewById(R.id.tab2);
                ImageView tab3 = (ImageView) findViewById(R.id.tab3);
                ImageView tab4 = (ImageView) findViewById(R.id.tab4);
                ImageView tab5 = (ImageView) findViewById(R.id.tab5);
                // Each tab swaps to its pressed image on DOWN and back to the normal image on UP
                // or CANCEL, and acts on UP. Returning true consumes the touch, so no click
                // listener on the tab runs.
                tab1.setOnTouchListener(new OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            tab1.setBackgroundResource(R.drawable.tab1_b);
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            tab1.setBackgroundResource(R.drawable.tab1_a);
                            // Route search needs both a response with poiInfo and the route
                            // function being enabled for the current city. Without poiInfo the tap
                            // does nothing. Without the function it shows a dialog.
                            if (poiInfo != null) {
                                if (getIsOpenfunction()) {
                                    Intent intent = new Intent(mthis, RouteSearchAct.class);
                                    intent.putExtra("poiaddress", poiInfo.get("address") == null ? "" : poiInfo.get("address").toString());
                                    intent.putExtra("neednotback", true);
                                    startActivity(intent);
                                } else {
                                    showDialogTip(mthis);
                                }
                            }
                        }
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            tab1.setBackgroundResource(R.drawable.tab1_a);
                            return false;
                        }
                        return true;
                    }
                });
                tab2.setOnTouchListener(new OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            tab2.setBackgroundResource(R.drawable.tab2_b);
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            tab2.setBackgroundResource(R.drawable.tab2_a);
                            // The review form opens after login. If poiInfo is null or has no
                            // name, the exception is caught and nothing opens.
                            DdUtil.userLogin(mthis, new ILoginCallBack() {

                                @Override
                                public void OnLogin() {
                                    try {
                                        Intent it = new Intent(mthis, PoiCommentActivity.class);
                                        String pid = PoiDetailActivity.this.pid;
                                        it.putExtra("pid", PoiDetailActivity.this.pid);
                                        it.putExtra("pname", poiInfo.get("name").toString());
                                        it.putExtra("type", type);
                                        startActivity(it);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            tab2.setBackgroundResource(R.drawable.tab2_a);
                            return true;
                        }
                        return true;
                    }
                });
                tab3.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            tab3.setBackgroundResource(R.drawable.tab3_b);
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            tab3.setBackgroundResource(R.drawable.tab3_a);
                            upPic();
                        }
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            tab3.setBackgroundResource(R.drawable.tab3_a);
                            return true;
                        }
                        return true;
                    }
                });
                tab4.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            tab4.setBackgroundResource(R.drawable.tab4_b);
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            tab4.setBackgroundResource(R.drawable.tab4_a);
                            DdUtil.userLogin(mthis, new ILoginCallBack() {
                                @Override
                                public void OnLogin() {
                                    Intent qiandao = new Intent(mthis, SignUpActivity.class);
                                    qiandao.putExtra("type", "this");
                                    qiandao.putExtra("pid", pid);
                                    // The name is taken from the on-screen text, so it matches
                                    // whatever OnGetJson last displayed.
                                    qiandao.putExtra("poiname", tvPoiname.getText());
                                    startActivity(qiandao);
                                }
                            });
                        }
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            tab4.setBackgroundResource(R.drawable.tab4_a);
                            return true;
                        }
                        return true;
                    }
                });
                tab5.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            tab5.setBackgroundResource(R.drawable.tab5_b);
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The normal icon is set first, then checkFav(false) toggles the
                            // stored favorite and sets the icon for the new state.
                            tab5.setBackgroundResource(R.drawable.tab5_a);
                            checkFav(false);
                        }
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            tab5.setBackgroundResource(R.drawable.tab5_a);
                            return true;
                        }
                        return true;
                    }
                });

                // Uses the same no-picture test as above to choose which first-time tip to show.
                // Each tip shows while its preference still reads "0", which is also the default
                // when the key is absent. This method never writes either key.
                if (strpoiImg.lastIndexOf("/") == strpoiImg.length() - 1) {
                    if (preferences.getString("isFirstDetailNopic", "0").equals("0")) {
                        try {
                            new Tip(this, 0).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (preferences.getString("isFirstDetail", "0").equals("0")) {
                    try {
                        new Tip(this).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs on every callback, even when the response did not parse, so the favorite icon
        // always reflects the local table.
        checkFav(true);
        super.OnGetJson();
    }

    /**
     * Opens a dialog with two choices: pick an existing photo or take a new one. Each choice
     * leads, after login, to UploadPictureActivty with "from" set to "photo" or "camera". The
     * dialog is stored in the dialog field so that the button handlers can close it.
     */
    public void upPic() {
        View uploadView = inflater.inflate(R.layout.upload_pic_choose, null);
        picup = (Button) uploadView.findViewById(R.id.up_load_pic_id);
        // The list order is fixed: 0 pid, 1 poiname, 2 mapid, 3 cpID, 4 imgurl. It is captured
        // when the dialog is built, so later changes to these fields are not included.
        final ArrayList<String> arrayString = new ArrayList<String>();
        arrayString.add(pid);
        arrayString.add(poiname);
        arrayString.add(mapid);
        arrayString.add(cpID);
        arrayString.add(imgurl);
        picup.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // When userLogin returns false, the dialog is cancelled here. When login
                // completes, OnLogin also cancels the dialog before opening the upload screen.
                if (!DdUtil.userLogin(mthis, new ILoginCallBack() {

                    @Override
                    public void OnLogin() {
                        dialog.cancel();
                        Intent i = new Intent(PoiDetailActivity.this, UploadPictureActivty.class);
                        i.putExtra("from", "photo");
                        i.putExtra("docID", pid);
                        i.putExtra("near", near);// 是否附近POI
                        i.putExtra("isFav", isFav);
                        i.putStringArrayListExtra("detail", arrayString);
                        startActivity(i);

                    }
                })) {
                    dialog.cancel();
                }
            }
        });
        carmeraup = (Button) uploadView.findViewById(R.id.carmeraup);
        carmeraup.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Taking a photo requires an SD card. Without one, only a tip is shown and the
                // dialog stays open.
                if (DdUtil.hasSdCard()) {
                    if (!DdUtil.userLogin(mthis, new ILoginCallBack() {

                        @Override
                        public void OnLogin() {
                            dialog.cancel();
                            Intent i = new Intent(PoiDetailActivity.this, UploadPictureActivty.class);
                            i.putExtra("from", "camera");
                            i.putExtra("docID", pid);
                            i.putExtra("near", near);// 是否附近POI
                            i.putExtra("isFav", isFav);
                            i.putStringArrayListExtra("detail", arrayString);
                            startActivity(i);
                        }
                    })) {
                        dialog.cancel();
                    }
                } else {
                    DdUtil.showTip(mthis, "您没有SD卡，无法拍摄");
                }

            }
        });
        // Each call builds a new dialog and overwrites the field, so the button handlers close the
        // most recently shown one.
        dialog = new AlertDialog.Builder(this).setTitle("图片上传").setView(uploadView).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.poiadress:
                    // With no usable address, the error report screen is opened instead of a map.
                    if (address == null || address.equals("无联系地址")) {
                        intent = new Intent(mthis, CheckErrorActivity.class);
                    } else {
                        // Gas stations first try an external navigation app's action, with y
                        // before x in the "navi:" URI. If no app handles it, the exception is
                        // caught and the code falls through to the in-app map.
                        if (isGasStation) {
                            try {
                                Intent gaode = new Intent("com.autonavi.minimap.ACTION", Uri.parse("navi:" + y + "," + x + ",1,2," + "dingding"));
                                startActivity(gaode);
                                return;
                            } catch (ActivityNotFoundException afe) {
                                afe.printStackTrace();
                            }
                        }
                        if (!mapid.equals(DdUtil.getLocationCityId(mthis))) {
                        }
                        // The address is wrapped in square brackets, e.g. "[Main St 1]", and
                        // passed with the string coordinates.
                        new LoadMapAsyncTask(mthis, "[" + address + "]", x, y);
                    }
                    break;
                case R.id.poitel:
                    // tel is null until a response has been handled, so an early tap does nothing.
                    if (tel == null) {
                        return;
                    }
                    if ("无联系方式".equals(tvTel.getText().toString())) {
                        intent = new Intent(mthis, CheckErrorActivity.class);
                    } else {
                        try {
                            // "/" is treated like a space, so "123/456" dials "123".
                            tel = tel.replace("/", " ");
                            DdUtil.call(mthis, tel.split(" ")[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.hotelorder:
                    // A single-choice dialog. Only index 0 dials the booking number stored in
                    // OnGetJson.
                    String[] strs = {"拨打" + DDService.elongtel};
                    DdUtil.showOp(mthis, strs, "电话预订", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    DdUtil.call(mthis, DDService.elongtel);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    break;
                case R.id.poihotel2:// 跳转到酒店房型列表页面
                    Intent hotel = new Intent(mthis, HotelListActivity.class);
                    hotel.putExtra("hotelName", poiname);
                    // This assignment also sets the static hotelid to this page's hotel id.
                    hotel.putExtra("hotelId", hotelid = poihotelid);
                    hotel.putExtra("hotelAddress", address);
                    startActivity(hotel);
                    break;
                case R.id.poipicc:
                case R.id.poipic:// 跳转到照片详情
                    // An album exists when picList has an entry. Otherwise the upload dialog
                    // opens. Before the first response picList is null, and the exception is
                    // caught by the handler's catch.
                    if (picList.size() != 0) {
                        Intent poipic = new Intent(mthis, UploadPictureActivty.class);
                        poipic.putExtra("docID", pid);
                        poipic.putExtra("poiname", poiname);
                        startActivity(poipic);
                    } else {
                        upPic();
                    }

                    break;
                case R.id.poibusitime:
                    Intent poiinfo = new Intent(mthis, PoiInfoActivity.class);
                    poiinfo.putExtra("cityno", mapid);
                    poiinfo.putExtra("id", pid);
                    startActivity(poiinfo);
                    break;

                case R.id.poinet:// 全部网点
                    Intent allnet = new Intent(mthis, PrivilegeDesc.class);
                    allnet.putExtra("cityno", mapid);
                    allnet.putExtra("id", pid);
                    startActivity(allnet);
                    break;
                case R.id.poiintro:// 商户介绍
                    intent = new Intent(mthis, PoiIntroActivity.class);
                    // An empty or "NULL" description is replaced with a placeholder, and the field
                    // keeps the replacement.
                    if (desc.equals("") || "NULL".equals(desc))
                        desc = "暂无商户信息！";
                    intent.putExtra("desc", desc);
                    break;
                case R.id.poifujin:
                    intent = new Intent(this, SurroundPoiActivity.class);
                    intent.putExtra("gpx", gps_x);
                    intent.putExtra("gpy", gps_y);
                    intent.putExtra("near", near);// 是否附近POI
                    intent.putExtra("mapid", mapid);
                    break;
                case R.id.poicheck:
                    Intent checkerror = new Intent(mthis, CheckErrorActivity.class);
                    startActivity(checkerror);
                    break;
            }
            if (intent != null) {
                startActivityForResult(intent, 100);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                DdUtil.showTip(mthis, "系统异常");
            } catch (Exception e2) {

            }
        }

    }

    @Override
    public void CameraCallback(int requestCode) {
        // Called by the camera base class after a capture. Whatever getResult returns is stored
        // and later sent as the imgpath parameter.
        imgurll = this.getResult();
        picUploadView();
    }

    public void picUploadView() {
        submitView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.upload_pic_submit, null);
        // Replaces the whole content view of this activity with the submit form. The detail views
        // from initAllcontrols are no longer on screen until the base class reloads.
        setContentView(submitView);
        DdUtil.setTitle(mthis, "上传照片", null);
        image = (ImageView) submitView.findViewById(R.id.image);
        image.setImageBitmap(this.getB());
        edit = (EditText) submitView.findViewById(R.id.imageedit);
        button = (ImageButton) submitView.findViewById(R.id.submitpic);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("submit", "submit");
                // A tap while the upload runs starts nothing and opens no second dialog.
                if (task.getStatus() == UploadPicAsyncTask.Status.RUNNING)
                    return;
                // progressDialog is a base-class field. onPostExecute dismisses it on the UI
                // thread.
                progressDialog = new ProgressDialog(PoiDetailActivity.this);
                progressDialog.setProgress(0);
                progressDialog.setMessage("正在进行查找....");
                progressDialog.show();
                // An AsyncTask instance can run only once, so a finished task (a failed upload) is
                // replaced by a fresh one, which lets the user submit again.
                if (task.getStatus() == UploadPicAsyncTask.Status.FINISHED)
                    task = new UploadPicAsyncTask();
                task.execute();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private boolean getIsOpenfunction() {
        // The config string for the current city is split into mainS. The function counts as
        // enabled when the raw string contains "4" anywhere.
        getMainCon = DateConfigure.getMainCon(DdUtil.getCurrentCityId(mthis), mthis);
        mainS = getMainCon.split(",");
        if (getMainCon.contains("4"))
            hasfunction = true;
        else
            hasfunction = false;
        return hasfunction;
    }

    public void showDialogTip(Context context) {
        // Both buttons only close the dialog. A route search is not started from here.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("该城市不支持交通查询");
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Timer(true);
                new TimerTask() {
                    int countTime = 10;

                    @Override
                    public void run() {
                        if (countTime > 0) {
                            countTime--;
                        }
                    }
                };
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Sends the photo metadata on a background thread and reports the result in a dialog.
     * doInBackground returns 1 for success and 2 for failure. An instance runs only once, which is
     * why picUploadView replaces a finished one.
     */
    class UploadPicAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, so it can close the progress dialog and show the result.
            progressDialog.dismiss();
            if (result == 1) {
                Dialog dialog = new AlertDialog.Builder(PoiDetailActivity.this).setTitle("图片上传").setMessage("上传成功,请等待审核").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (task != null) {
                            task.cancel(true);
                        }
                        // On success, the OK button hands over to the base class's reloadandInti.
                        // On failure, the form stays so the user can submit again.
                        reloadandInti();
                    }
                }).create();
                dialog.show();
            } else {
                Dialog dialog = new AlertDialog.Builder(PoiDetailActivity.this).setTitle("图片上传").setMessage("上传失败").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (task != null) {
                            task.cancel(true);
                        }
                        dialog.cancel();
                    }
                }).create();
                dialog.show();
            }
        }

        @SuppressWarnings("rawtypes")
        @Override
        protected Integer doInBackground(Void... params) {
            int tempint = 0;
            try {
                String jsoon = getPicJson();
                JsonHelper<CommonBeanResult> jsonHelper = new JsonHelper<CommonBeanResult>();
                TypeReference<CommonBeanResult> tr = new TypeReference<CommonBeanResult>() {
                };
                CommonBeanResult dd = jsonHelper.fromJsonByJskonType(jsoon, tr);
                List<Map> resultMap = dd.getResultMap();
                // The upload counts as failed when the first entry of the result list carries
                // "errorcode". It succeeds when the list is empty or the first entry has no
                // errorcode. A network error, a parse failure or a null result throws and also
                // counts as failed.
                if (resultMap.size() > 0 && resultMap.get(0).get("errorcode") != null) {
                    tempint = 2;
                } else {
                    tempint = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                tempint = 2;
            }
            return tempint;
        }

        /**
         * Builds ...setpoiimageinfo.do?poiid=..&userid=..&username=..&desc=..&imgpath=.. with the
         * values appended as they are, except the caption, which is encoded. The caption is read
         * from the edit box on the background thread.
         */
        private String getPicJson() throws ConnectException {
            // The base URL comes from the defaulturl string resource. The request is a plain GET,
            // and the server's JSON text is returned unparsed.
            String root = getResources().getString(R.string.defaulturl) + "setpoiimageinfo.do?";
            StringBuilder sb = new StringBuilder();
            sb.append(root).append("poiid=" + pid);
            sb.append("&userid=" + DdUtil.getUserId(mthis));
            sb.append("&username=" + DdUtil.getUserName(mthis));
            sb.append("&desc=" + Uri.encode(edit.getText().toString()));
            sb.append("&imgpath=" + imgurll);
            Log.e("Url", sb.toString());
            String json = NetUtil.getSourceByGET(mthis, sb.toString());
            return json;
        }

    }

}
