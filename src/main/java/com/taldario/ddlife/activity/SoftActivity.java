/*
 * Shows a grid of recommended apps, three per row, loaded from the aboutus_url service with fixed
 * query parameters through the paging list base class. onCreate sets url and listView before
 * super.onCreate and then installs its own adapter. OnGetJson appends each map of the parsed
 * result list to the shared list before letting the base class continue. The adapter builds every
 * grid row by hand, and tapping an icon opens that entry's url with ACTION_VIEW.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.ShelfPullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 软件推荐Activity
 *
 */
public class SoftActivity extends PageingListViewActivity {

	LayoutInflater inflater;
	ImageDownloader imageSDownloader;
	private DisplayMetrics dm;
	RelativeLayout autharea;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        url = UrlUtil.getServiceUrl(mthis, R.string.aboutus_url)+"?apptype=A&app=life";
        setContentView(R.layout.guanyuwomen);
        DdUtil.setTitle(mthis, "软件推荐", null);        
        autharea = (RelativeLayout) findViewById(R.id.autharea);
        autharea.setVisibility(View.GONE);	//去掉 授权区
        listView = (ShelfPullToRefreshListView) findViewById(R.id.about_us_list);
        // url and listView are assigned before this call, so they are already set while the base
        // class's onCreate runs; the adapter and inflater are set after it.
        super.onCreate(savedInstanceState);
        adapter = new ListAdapter(this, list, R.layout.guanyuwomen_item, null, new int[]{  });
        inflater = getLayoutInflater();
        imageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/aboutus/");
    }

    @Override
    public void OnGetJson() {
        // When the reply does not parse, nothing is appended and super.OnGetJson is not called.
        rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
        if (rs != null) {
            for (Object obj : rs.getResultList()) {
                HashMap map = (HashMap) obj;
                list.add(map);
            }
            super.OnGetJson();
        }        
    }
    
    /**
     * Ignores its resource, from and to arguments and reads the activity's list rather than data;
     * each adapter position is one row of up to three entries.
     */
    public class ListAdapter extends BaseAdapter {
    	
		Context context;
		List<? extends Map<String, ?>> data;
		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			this.context = context;
			this.data = data;

		}

		@Override
		public int getCount() {
			// Rows round up: 7 entries give 7/3 = 2 full rows plus 1 for the leftover, so 3; 6
			// entries give exactly 2; an empty list gives 0.
			int perRow = 3;
			int count = list.size()/perRow;
			// 不足一行的剩余项也占一行
			if (list.size() % perRow > 0) {
				count = count + 1;
			}

			return count;

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// gap is the left padding before each cell, taken from the screen width: 480 px gives
			// (480 - 240) / 4 = 60, while widths of 240 or less fall back to 15.
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int Width = dm.widthPixels;
			int gap;
			if (Width - 240 > 0) {
				gap = (Width - 240) / 4;
			} else {
				gap = 15;
			}
			System.out.println("gap---------" + gap);
			// convertView is not reused: each call inflates a new row layout and rebuilds its
			// cells.
			LinearLayout view = (LinearLayout) inflater.inflate(
					R.layout.guanyuwomen_item, null);
			int perRow = 3;
			LinearLayout rl = new LinearLayout(mthis);
			rl.setPadding(0, 30, 0, 0);
			rl.setWeightSum(1f);
			rl.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout rla;
				// Row position covers entries 3*position to 3*position+2; the bounds check leaves
				// the last row short, so with 7 entries position 2 builds only entry 6.
				for (int i = perRow*position; i < perRow*position+3; i++) {
				if (i < list.size()) {

					rla = new LinearLayout(mthis);
					rla.setOrientation(LinearLayout.VERTICAL);
					rla.setPadding(gap, 0, 0, 0);

					Object imgpath = ((Map) list.get(i)).get("image");
					ImageView imageview = new ImageView(mthis);
					
					// Each entry needs url, image and name values; the url stored in the tag is
					// read back on click.
					final String url = ((HashMap) list.get(i)).get("url").toString();
					imageview.setTag(url); 
					// 取得对应URL.将对应URL插入到Image.tag里，供后续做跳转用
					imageview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A market: URL and any other URL both open with ACTION_VIEW, so the
							// system picks the handling app.
							if(v.getTag().toString().indexOf("market:")==0){//android自家的market协议
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString())));
							}else{
								Uri uri = Uri.parse(v.getTag().toString()); // 将跳转到的urll转换为uri path
								Intent intent = new Intent(Intent.ACTION_VIEW, uri); // 打开浏览器
								startActivity(intent);

							}
						}
					});
					imageview.setLayoutParams(new ViewGroup.LayoutParams(90,90));
					synchronized (imageview) {
						imageSDownloader.downloadAsync(imgpath.toString(),
								imageview, null);
					}
					TextView tv = new TextView(mthis);
					String imgtitle = ((Map) list.get(i) != null) ? ((Map) list.get(i)).get("name").toString():"";
					tv.setText(imgtitle);
					tv.setTextColor(Color.WHITE);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
					tv.setPadding(0, 5, 0, 0);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 0, 18);
					tv.setLayoutParams(lp);
					tv.setGravity(Gravity.CENTER);

					rla.addView(imageview);
					rla.addView(tv);
					rl.addView(rla);

				}
			}
			view.addView(rl);
			return view;
		}

	}
}
