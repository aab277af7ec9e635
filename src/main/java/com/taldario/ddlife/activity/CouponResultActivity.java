/*
 * Lists coupon or discount search results from a URL in the launching intent, with pull to refresh
 * and paging from the base class. The type extra, 5 by default, steers three places at once: how
 * OnGetJson turns each result into a row map, which text getView shows, and which screen a tap
 * opens. onCreate builds the layout and adapter in init, then switches setNeedurl on and fetches.
 * OnGetJson appends rows to the shared list, which getView reads by position and the click handler
 * reads with a one-row offset for the header. getDistance formats the raw distance text for each
 * row.
 */
package com.taldario.ddlife.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class CouponResultActivity extends PageingListViewActivity implements
        View.OnClickListener {
    /**
     * Value 0 means titles carry a bracketed name and a tag line and taps open coupon or brand
     * screens; 5 means plain titles and taps open the discount detail.
     */
    int type;
    SharedPreferences preferences;
    int mCurrentCityID;
    Bundle savedInstanceState;
    String keyname;
    ProgressDialog mProgressDialog;
    ImageDownloader imageSDownloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.savedInstanceState = savedInstanceState;
        DdUtil.hideInput(mthis);
        url = this.getIntent().getStringExtra("url");
        keyname = this.getIntent().getStringExtra("keyname");
        // Defaults to 5 when the extra is absent.
        type = this.getIntent().getIntExtra("type", 5);
        // init runs with setNeedurl off; it is switched on only after the layout, list view and
        // adapter exist, right before the first fetch.
        this.init();
        System.out.println(url);
        this.setNeedurl(true);
        super.getJson(url, true);
    }

    public void init() {
        this.setNeedurl(false);

        preferences = this.getSharedPreferences("taldario_life",
                Context.MODE_PRIVATE);
        mCurrentCityID = preferences.getInt("currentcityid", 21);

        StringBuffer buff = new StringBuffer();

        setContentView(R.layout.coupon_result_list);

        DdUtil.initUsuBackBtn(this);
        TextView tvtitle = (TextView) findViewById(R.id.usu_titletx);
        tvtitle.setText(keyname);

        listView = (PullToRefreshListView) findViewById(R.id.couponListView);
        listView.setDivider(null);
        imageSDownloader = DdUtil.getImageDownloader(mthis,
                "/taldario/cache/ddsignupnearsignuplist/images/");
        // The base onCreate runs after the layout is set and listView is assigned.
        super.onCreate(savedInstanceState);
        // Binds pname, address, distance and callword; getView fills these views itself and also
        // handles images and the branch count.
        adapter = new ListAdapter(this, list,
                R.layout.coupon_list_item, new String[] {
                        "pname", "address", "distance", "callword" }, new int[] {
                        R.id.itempoiname, R.id.itemaddress, R.id.distance,
                        R.id.itemcallword });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View convertView,
                    int position, long id) {
                // position 0 is the pull-to-refresh header
                if (position < 1) {

                } else {
                    // Position 0 is the header, so the row for position 1 is list index 0.
                    HashMap<String, String> map = (HashMap<String, String>) list
                            .get(position - 1);
                    Intent object = null;
                    // With type 0, sortType picks the target: 1 opens the coupon detail without
                    // buying, -1 opens the brand's coupon list, and anything else opens nothing.
                    if (type == 0) {
                        if (map.get("sortType") != null
                                && map.get("sortType").toString().equals("1")) {
                            object = new Intent(mthis,
                                    NewCouponDetailActvity.class);
                            object.putExtra("needBuy", false);
                            object.putExtra("id", map.get("id"));
                            object.putExtra("cityno", DdUtil.getCurrentCityId(mthis));
                        } else if (map.get("sortType") != null
                                && map.get("sortType").toString().equals("-1")) {

                            String poiname = map.get("pname");
                            String brand = map.get("brand");
                            // Passing FROM_DDCOUPON2_4_6 makes that list prefix relative image
                            // names with the same host this screen uses; the brand is URI-encoded
                            // and the city comes from the location city, not the current city.
                            object = new Intent(mthis,
                                    CouponPoiListActivity.class);

                            object.putExtra("from",
                                    CouponPoiListActivity.FROM_DDCOUPON2_4_6);
                            object.putExtra("tit", poiname);
                            object.putExtra("isbrand", true);
                            object.putExtra("url", UrlUtil.getServiceUrl(
                                    mthis, R.string.search_coupon_by_brand_2_4_6)
                                    + "?g_mapid="
                                    + DdUtil.getLocationCityId(mthis)
                                    + "&j&brand=" + android.net.Uri.encode(brand));

                        }
                        if (object != null) {
                            startActivity(object);
                        }
                    } else {
                        // Any other type opens the discount detail with a URL built from the row
                        // id, type 1 and the current city.
                        String tempurl = UrlUtil.getServiceUrl(mthis, R.string.discnt_detail);
                        tempurl += "?dis_id=" + map.get("id") + "&type=" + "1";
                        tempurl += "&g_mapid="
                                + DdUtil.getCurrentCityId(mthis);

                        object = new Intent(CouponResultActivity.this,
                                DisntDetailActivity.class);
                        object.putExtra("url", tempurl);
                        object.putExtra("id", map.get("id"));
                        startActivity(object);
                    }

                }
            }
        });
    }

    @Override
    public void OnGetJson() {
        // Hides the loading indicator only if the layout has one.
        if (findViewById(R.id.loading_net) != null) {
            findViewById(R.id.loading_net).setVisibility(View.GONE);
        }
        rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>(){});

        if (rs != null) {
            // Any type other than 0 or 5 adds no rows.
            if (type == 0) {
                for (Object obj : rs.getResultList()) {

                    HashMap hash = (HashMap) obj;
                    String title = hash.get("title").toString();
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Type 0 titles are expected as one opening character, a name, a closing
                    // bracket and a tag line: "[Cafe]10% off" gives pname Cafe and callword 10%
                    // off, so every such title must contain a closing bracket.
                    map.put("pname", title.substring(1, title.lastIndexOf("]")));
                    map.put("address", hash.get("address"));
                    // Type 0 reads sort_type while type 5 reads sortType; both end up under
                    // sortType for the click handler.
                    map.put("sortType", hash.get("sort_type"));
                    // Brand falls back to brandid when brand is missing or empty; the click
                    // handler sends this value as the brand search term.
                    if (hash.get("brand") != null
                            && !"".equals(hash.get("brand"))) {
                        map.put("brand", hash.get("brand"));
                    } else {
                        map.put("brand", hash.get("brandid"));
                    }
                    map.put("id", hash.get("id"));
                    map.put("distance", hash.get("distance"));
                    map.put("callword",
                            title.substring(title.lastIndexOf("]") + 1));
                    map.put("img", hash.get("image_small"));
                    // A missing poinums becomes "0" so getView can always parse a count.
                    map.put("nums",
                            hash.get("poinums") == null ? "0"
                                    : hash.get("poinums"));
                    list.add(map);
                }
            }
            if (type == 5) {
                for (Object obj : rs.getResultList()) {
                    HashMap hash = (HashMap) obj;
                    String title = hash.get("title").toString();
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Type 5 keeps the whole title and stores no callword; getView hides that view
                    // for any type but 0.
                    map.put("pname", title);
                    map.put("address", hash.get("address"));
                    map.put("sortType", hash.get("sortType"));
                    map.put("id", hash.get("id"));
                    map.put("distance", hash.get("distance"));
                    map.put("img", hash.get("image_small"));
                    map.put("nums",
                            hash.get("poinums") == null ? "0"
                                    : hash.get("poinums"));
                    list.add(map);
                }
            }

        }

        // Runs after the rows are appended so the base class works with the filled list.
        super.OnGetJson();

    }

    // Formats a distance in meters as "Nm" up to 1000, otherwise as "N.Nkm"
    private String getDistance(String distances) {

        String realdistance;
        // Strips the meter sign and any decimals before parsing: "1234.5米" becomes "1234", which
        // is over 1000, so 1.234 rounds half-up to 1.2 and the result is "1.2km", while "850米"
        // gives "850m".
        if (distances.contains("米")) {
            distances = distances.replace("米", "");
        }
        if (distances.contains(".")) {
            distances = distances.substring(0, distances.indexOf("."));
        }
        try {
            int dis = Integer.parseInt(distances);
            if (dis <= 1000) {
                realdistance = distances + "m";
            } else {
                double temp = dis / 1000.0;
                BigDecimal b = BigDecimal.valueOf(temp);
                double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
                realdistance = f1 + "km";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Text that is not a whole number after stripping, such as an empty string, yields a
            // fixed unknown-distance text instead.
            realdistance = "距离未知";
        }
        return realdistance;
    }

    public class ListAdapter extends SimpleAdapter {
        Context context;

        public ListAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
        }

        public View getView(final int position, View convertView,
                ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mthis).inflate(
                        R.layout.coupon_list_item, null);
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
                holder.adverageTag = (TextView) convertView
                        .findViewById(R.id.adverage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Odd positions take the beiji color, even ones white.
            convertView.setBackgroundResource((position & 1) == 1 ? R.color.beiji

                    : R.color.white);
            HashMap<String, Object> listmap = (HashMap<String, Object>) list
                    .get(position);

            Object imgpath = listmap.get("img");
            Object imgpath2 = listmap.get("imgsrcno");

            String imgpathStr = (String) imgpath;

            // With isshowadpic at 1, its default, the img path goes to image1; otherwise image1 is
            // hidden and the imgsrcno path goes to image3.
            if (preferences.getString("isshowadpic", "1").equals("1")) {
                holder.imageViewLeft.setVisibility(View.VISIBLE);
                holder.imageViewLeft2.setVisibility(View.GONE);

                if (imgpathStr != null) {
                    holder.imageViewLeft.setImageResource(R.drawable.nopic);
                    // A path ending in a slash has no file name and keeps the placeholder.
                    if (imgpathStr.lastIndexOf("/") == imgpathStr.length() - 1) {
                        holder.imageViewLeft.setImageResource(R.drawable.nopic);
                    } else {
                        if (imgpathStr.indexOf("http:") == 0 || imgpathStr.indexOf("https:") == 0) {
                            String imgUrl = imgpath.toString();
                            // Absolute URLs load with a callback that puts the placeholder back
                            // when no bitmap arrives.
                            imageSDownloader.downloadAsync(imgUrl,
                                    holder.imageViewLeft,
                                    new IdownloadAsyncCallBack() {

                                        public void getCallBackImage(Bitmap b,
                                                ImageView imageView) {
                                            if (b == null) {
                                                imageView.setImageResource(R.drawable.nopic);
                                            } else {
                                                imageView.setImageBitmap(b);
                                            }

                                        }
                                    });
                        } else {
                            // Relative names are prefixed with the city image host.
                            imageSDownloader.downloadAsync(
                                    "http://timg.citytiles.example/city/images/small/"
                                            + imgpathStr,
                                    holder.imageViewLeft);
                        }
                    }
                } else {
                    holder.imageViewLeft.setImageResource(R.drawable.nopic);
                }

            } else {

                holder.imageViewLeft.setVisibility(View.GONE);
                holder.imageViewLeft2.setVisibility(View.VISIBLE);
                // Null, empty or the literal text null all count as no picture.
                if (imgpath2 == null || ((String) imgpath2).length() <= 0
                        || "null".equals((String) imgpath2)) {
                    holder.imageViewLeft2.setImageResource(R.drawable.nopic);
                } else {
                    if (((String) imgpath2).indexOf("http:") == 0 || ((String) imgpath2).indexOf("https:") == 0) {
                        String imgUrl = imgpath2.toString();
                        imageSDownloader.downloadAsync(imgUrl,
                                holder.imageViewLeft2);
                    } else {
                        // Relative names here use the other image host.
                        imageSDownloader.downloadAsync(
                                "http://img1.poiimages.example/poi/small/"
                                        + imgpath2, holder.imageViewLeft2);
                    }
                }
            }

            holder.poiname.setText(listmap.get("pname").toString());
            String addressStr = listmap.get("address").toString();

            // Addresses over 13 characters are cut to 12 plus an ellipsis; one of exactly 13 is
            // shown whole.
            if (addressStr.length() > 13) {
                holder.address.setText(addressStr.substring(0, 12) + "...");
            } else {
                holder.address.setText(addressStr);
            }
            // More than one branch replaces the address with a branch count, so nums 3 shows 3
            // inside that fixed text.
            int nums = Integer.valueOf(listmap.get("nums").toString());
            if (nums > 1) {
                holder.address.setText("网点(" + nums + "家)");
            }

            // Distance is hidden when missing, when it is "0米", or when it formats to "0m", as
            // "0.4米" does once the decimals are dropped.
            if (listmap.get("distance") == null
                    || listmap.get("distance").equals("0米")) {
                holder.distance.setVisibility(View.GONE);
            } else {
                holder.distance.setVisibility(View.VISIBLE);
                String realdistance = getDistance(((String) listmap
                        .get("distance")));

                holder.distance.setText(realdistance);
                if ("0m".equals(realdistance)) {
                    holder.distance.setVisibility(View.GONE);
                }

            }
            // Only type 0 rows have a callword; other types hide it.
            if (type == 0) {
                holder.callword.setText(listmap.get("callword").toString());
            } else {
                holder.callword.setVisibility(View.GONE);
            }
            // The average-price views are hidden in every row.
            holder.adverage.setVisibility(View.GONE);
            holder.adverageTag.setVisibility(View.GONE);


            return convertView;
        }

    }

    @Override
    public void onClick(View v) {

    }

    private class ViewHolder {
        ImageView imageViewLeft;
        ImageView imageViewRight;
        ImageView imageViewLeft2;

        TextView poiname;
        TextView address;
        TextView distance;
        TextView callword;
        TextView adverage;
        TextView adverageTag;
    }

}
