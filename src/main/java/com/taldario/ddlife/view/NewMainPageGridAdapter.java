/*
 * Feeds a four-cell GridView, giving each cell a title, an icon and either a server tip or a
 * built-in subtitle. The constructor sizes cells from half the display width, fixes the grid's own
 * height to two rows plus a separator, and posts to handler to start requesting tips. Each reply
 * reaches OnGetJson, which fills tipsMap, redraws on the UI thread and queues the next request
 * after a minute. getView reads tipsMap by 1-based cell position.
 */
package com.taldario.ddlife.view;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.util.DdUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @说明:首页功能入口网格（两行布局）
 */
public class NewMainPageGridAdapter extends BaseAdapter implements ICommonAsyCallBack, Runnable {

    /**
     * Cell size in pixels; getView resizes a cell only when both values are non-zero.
     */
    int width = 0, height = 0;
    /**
     * Tips keyed by 1-based cell position as a string, written in OnGetJson and read in getView.
     */
    HashMap<String, String> tipsMap = new HashMap<String, String>();
    private LayoutInflater inflater;
    private Activity mthis;
    /**
     * The same tag string as MainPageGridAdapter, so log lines from both adapters look alike.
     */
    private String TAG = "MainPageGridAdapter";
    // 这里要显示的数量
    int count = 4;
    private GridView gridView;

    public NewMainPageGridAdapter(GridView gridView, Activity mthis, int height) {
        this.mthis = mthis;
        inflater = LayoutInflater.from(mthis);
        this.gridView = gridView;
        // On a 1080 px wide display this gives (1080 - 1) / 2 = 539.
        this.width = (mthis.getWindowManager().getDefaultDisplay().getWidth() - 1) / 2; //（ 该参数指的是手机分辩宽度/2）-分隔符所占的空间
        // Integer half of width, so 539 gives 269, and the grid set below becomes 2 * 269 + 1 =
        // 539 px tall.
        this.height = width * 1 / 2;
        // 网格高度为两行加分隔线
        gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2 * this.height + 1));
        // handler is a field initializer, so it already exists when this first request is queued.
        handler.sendEmptyMessage(0);
    }

    /**
     * Bound to the looper of the thread that builds the adapter; every message triggers one
     * request.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            requestTipsData();
        }
    };

    /**
     * The city id is read on each call, so every poll uses the current value.
     */
    public void requestTipsData() {
        String url = "http://mapi.citytips.example/rest/tipsconfig/getMainPageTips.do?x=31&y=31&g_mapid="
                + DdUtil.getCurrentCityId(mthis);
        new DdUtil.DdutilAsyncTask(url, false, this, mthis).execute();
    }

    @Override
    public int getCount() {
        // Four cells, one for each switch case 0 to 3.
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    // 显示的View
    public View getView(int pos, View v, final ViewGroup p) {
        // A new view is inflated per call, and the passed-in view v is not reused.
        View view = inflater.inflate(R.layout.maingrid_item, null);

        RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.rel);

        if (width != 0 && height != 0) {
            // Every cell gets the same width and height taken from the constructor; the grid's
            // measured height is not consulted.
            ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(width, height);
            rel.setLayoutParams(layoutParams);
        }
        ImageView img = (ImageView) view.findViewById(R.id.mainfunx_img);
        TextView title_tx = (TextView) view.findViewById(R.id.title_tx);
        TextView content_tx = (TextView) view.findViewById(R.id.content_tx);
        // Position 0 reads key "1"; a null or empty tip leaves tipsnodata true, so the case below
        // fills in the default subtitle.
        String tips = tipsMap.get(String.valueOf(pos + 1));
        boolean tipsnodata = true;
        if (tips != null && !tips.equals("")) {
            content_tx.setText(tips);
            tipsnodata = false;
        }
        switch (pos) {
            case 0:
                title_tx.setText("查路线");
                if (tipsnodata)
                    content_tx.setText("出行前查一下路");
                img.setImageResource(R.drawable.grid1);

                break;
            case 1:
                title_tx.setText("公交站");
                if (tipsnodata)
                    content_tx.setText("走几步就到了");
                img.setImageResource(R.drawable.grid2);
                break;
            case 2:

                title_tx.setText("地铁指南");
                if (tipsnodata)
                    content_tx.setText("地铁公交大全");
                img.setImageResource(R.drawable.grid3);
                break;
            case 3:
                title_tx.setText("优惠折扣");
                if (tipsnodata)
                    content_tx.setText("哪里便宜去哪里");
                img.setImageResource(R.drawable.grid4);
                break;

        }
        // 视图优化处理
        ViewOptimizeUtil.optimizeView(view);
        return view;
    }

    @Override
    public void OnGetJson(String jsonbk, CommonBeanResult rs) {
        // A null result skips parsing and goes straight to rescheduling.
        if (rs != null) {
            try {
                List list = rs.getResultList();
                for (Object obj : list) {
                    // An entry that is not a HashMap throws, and the empty catch then drops the
                    // rest of the list and the redraw while keeping tips stored so far.
                    HashMap fatherMap = (HashMap) obj;
                    String pageIdx = getJsonData(fatherMap, "pageidx");
                    String tips = getJsonData(fatherMap, "tips");
                    String type = getJsonData(fatherMap, "type");
                    // Each server type goes to the 1-based key of its cell, for example "PathQuery"
                    // to key "1" at position 0 (查路线). Other types are dropped, and a later entry of
                    // the same type overwrites an earlier one.
                    if (type.equals("Coupon"))
                        tipsMap.put("4", tips);
                    if (type.equals("PathQuery"))
                        tipsMap.put("1", tips);
                    // No type writes key "2", so the 公交站 cell at position 1 always shows its
                    // default subtitle.
                    if (type.equals("Busline"))
                        tipsMap.put("3", tips);

                }

                // The redraw is posted to the UI thread and runs only while the activity is not
                // finishing.
                if (!mthis.isFinishing())
                    mthis.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // 刷新
                            notifyDataSetChanged();
                        }
                    });
            } catch (Exception e) {
            }

        }

        // The next request is scheduled even when rs is null or parsing failed. Only a finishing
        // or destroyed activity ends the 60 000 ms loop.
        if (!mthis.isFinishing()
                && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mthis.isDestroyed()))
            handler.sendEmptyMessageDelayed(0, 1 * 60 * 1000);
        else
            Log.w(TAG, "首页请求数据循环不再执行.");

    }

    /**
     * Returns the trimmed string form of the value, or an empty string for a missing or null
     * value, so the equals checks above never see null.
     */
    public String getJsonData(Map rowdata, String key) {
        return rowdata.get(key) != null ? rowdata.get(key).toString().trim()
                : "";
    }

    @Override
    public void run() {
        // Gives the running thread a looper before the request, then blocks in Looper.loop
        // handling that thread's messages until the looper quits.
        Looper.prepare();
        requestTipsData();
        Looper.loop();
    }
}
