/*
 * Runs the community screen and serves as the base class of BbsActActivity. With no "json" extra,
 * it loads the city's groups and puts 活动, 热门 and 街拍 tabs in front of them, as block_conf enables
 * and when they are not already present. It then builds a scrollable row of text tabs, with arrow
 * buttons and scroll handling. Choosing a tab goes through changeKind, which stores the bar's
 * scroll offset in Preferences.bbstabpos, starts the matching activity and finishes this one.
 * setSelTab records currentName, which getCurrentNum uses to drive the arrows. With a json extra,
 * the title becomes "消息列表" and the bar is hidden.
 */
package com.taldario.ddlife.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 社区主页面
 */
public class BbsActivity extends PageingListViewActivity {
    /**
     * Assigned in onCreate after the parent's onCreate. Its scroll offset drives the arrow
     * visibility and the stored tab position.
     */
    HorizontalScrollView communitychange;
    RelativeLayout toleft, toright;
    /**
     * Holds one TextView per entry of list_type, added in the same order, so child i corresponds
     * to list_type.get(i).
     */
    LinearLayout typeicons;
    // 分组类型列表
    ArrayList<HashMap> list_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setLoadingType(1);
        // 设置缓存时间
        this.setCache_period(0);

        // 左右滑动按钮
        toleft = (RelativeLayout) findViewById(R.id.toleft);
        // These lookups happen before super.onCreate. They work because subclasses such as
        // BbsActActivity call setContentView before this method runs.
        toright = (RelativeLayout) findViewById(R.id.toright);

        super.onCreate(savedInstanceState);

        // 页面之间传递的json数据
        String json_ = getIntent().getStringExtra("json");

        // 顶部可横向滚动的分类栏
        communitychange = (HorizontalScrollView) findViewById(R.id.hscl_top);

        // 没有传入json时显示分类栏
        if (null == json_ || json_.length() <= 0) {
            // 设置动态添加view
            communitychange.setVisibility(View.VISIBLE);

            // 设置分类容器的显示。
            findViewById(R.id.kindbar).setVisibility(View.VISIBLE);
            DdUtil.setTitle(mthis, "社区", null);

            // 动态添加Linearlayout
            typeicons = (LinearLayout) findViewById(R.id.typeicons);

            // 取回当前城市的分组信息
            HashMap dmap = DateConfigure.getAllBss(mthis, DdUtil.getCurrentCityId(mthis));
            // This list is changed in place: the fixed tabs below are inserted at its front.
            list_type = (ArrayList<HashMap>) dmap.get("groups");
            // 根据block_conf判断是否存在活动，热门和街拍
            String block_conf = (String) dmap.get("block_conf");
            boolean has_activity = false;
            boolean has_hot = false;
            boolean has_snapshot = false;
            if (block_conf != null && block_conf.length() > 0) {
                // Entries are trimmed and matched exactly, so "hot, activity" enables both, while
                // "HOT" enables nothing.
                String[] block_confs = block_conf.split(",");
                for (String bc : block_confs) {
                    // 是否有活动这个状态
                    if ("activity".equals(bc.trim())) {
                        has_activity = true;
                    }
                    // 是否具有热点
                    if ("hot".equals(bc.trim())) {
                        has_hot = true;
                    }
                    // 是否街拍
                    if ("snapshot".equals(bc.trim())) {
                        has_snapshot = true;
                    }
                }

                // 如果有街拍，不在list中保存节拍，就保存进去；
                if (has_snapshot) {
                    HashMap map = new HashMap();
                    map.put("name", "街拍");
                    // Only the trimmed name is compared, so a group with the same name plus other
                    // keys counts as already present.
                    if (!hasGroupName("街拍")) {
                        list_type.add(0, map);//加在最前面
                    }
                }
                // 如果有热点，不在list中保存热点，就保存进去；
                if (has_hot) {
                    HashMap map = new HashMap();
                    map.put("name", "热门");
                    if (!hasGroupName("热门")) {
                        list_type.add(0, map);// 加在最前面
                    }
                }
                // 如果有活动，而且不在list中保存活动，就保存进去；
                if (has_activity) {
                    // Each fixed tab is inserted at index 0, in the order 街拍, 热门, 活动, so the final
                    // order is 活动, 热门, 街拍, then the city's groups.
                    HashMap map = new HashMap();
                    map.put("name", "活动");
                    if (!hasGroupName("活动")) {
                        list_type.add(0, map);// 加在最前面
                    }
                }
            }

            // 遍历所有的分组信息
            for (int i = 0; i < list_type.size(); i++) {
                addTypeIcon(i);
            }
            // 获取显示屏宽度的方法
            WindowManager manage = getWindowManager();
            final Display display = manage.getDefaultDisplay();
            // 添加左右2个箭头按钮的响应
            toleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getCurrentNum returns the tab count when no tab matches currentName. With 6
                    // tabs that gives 6, so the left arrow jumps to the last tab (index 5).
                    int i = getCurrentNum();
                    if (i >= 1) {
                        int pos = 0;
                        // The offset depends on the current index, not the target. From index 3 or
                        // higher it is half the display width, otherwise 0.
                        if (i + 1 > 3) {
                            pos = display.getWidth() / 2;
                        }
                        changeKind(list_type.get(i - 1), typeicons.getChildAt(i - 1), pos);
                    }
                }
            });
            toright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getCurrentNum();
                    // The right arrow acts only when a next tab exists. An unmatched current name
                    // (equal to the count) does nothing.
                    if (i <= list_type.size() - 2) {
                        int pos = 0;
                        if (i + 1 > 3) {
                            pos = display.getWidth() / 2;
                        }
                        changeKind(list_type.get(i + 1), typeicons.getChildAt(i + 1), pos);
                    }
                }
            });
            // 设置滚动事件，return后应该是能够继续滚动的，只是在这个位置进行了处理
            communitychange.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each move event starts its own thread. That thread waits 500 ms so the
                    // scroll can settle, then updates the arrows on the UI thread.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        Thread t = new Thread() {
                            public void run() {
                                try {
                                    // 设置动画等待时间，为了让setleftright有效
                                    Thread.sleep(500);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // 滚动后更新左右按钮的显示
                                            setleftright();
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        t.start(); // 启动线程 
                    }
                    // Returning false leaves the touch unconsumed, so the scroll view still
                    // scrolls.
                    return false;
                }
            });
        } else {
            DdUtil.setTitle(mthis, "消息列表", null);
            communitychange.setVisibility(View.GONE);
            findViewById(R.id.kindbar).setVisibility(View.GONE);
        }
    }

    // 动态设置标签用的
    String currentName = "";
    String currentGroupId = "";

    /* 根据滚动位置显示或隐藏左右按钮 */
    private void setleftright() {
        // 如果滚动条长度小于30的，表示在最左侧，这个时候，左滑动条应该隐藏；然后右滑动之应该显示
        if (communitychange.getScrollX() <= 30) {
            toleft.setVisibility(View.INVISIBLE);
            toright.setVisibility(View.VISIBLE);
        }
        // 如果滚动到距最大滚动距离50以内，右侧应该隐藏，左要显示
        else if (communitychange.getScrollX() >= communitychange.getMaxScrollAmount() - 50) {
            toright.setVisibility(View.INVISIBLE);
            toleft.setVisibility(View.VISIBLE);
        }
        // 都显示
        else {
            toleft.setVisibility(View.VISIBLE);
            toright.setVisibility(View.VISIBLE);
        }
    }

    // 返回当前选中分类的序号，未找到时返回分类总数
    private int getCurrentNum() {
        // Counts entries until the trimmed name equals currentName. With tabs 活动, 热门, 街拍 and
        // currentName 热门, it returns 1.
        int i = 0;

        // 遍历所有的按钮
        for (HashMap map : list_type) {
            String nameNew = map.get("name").toString().trim();
            // 找到当前选中的分类
            if (currentName.equals(nameNew)) {
                break;
            }
            i++;
        }
        return i;
    }

    // 分组列表中是否已有该名称
    private boolean hasGroupName(String name) {
        for (HashMap map : list_type) {
            if (name.equals(map.get("name").toString().trim())) {
                return true;
            }
        }
        return false;
    }

    // 添加分类
    private void addTypeIcon(int i) {
        // 获取一个分组的信息，包括name等
        final HashMap typemap = list_type.get(i);
        // 分组名称的文本
        TextView txt = new TextView(mthis);
        LinearLayout.LayoutParams pi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Names are padded with two spaces on each side, which is why setSelTab compares trimmed
        // text.
        txt.setText("  " + typemap.get("name").toString() + "  ");
        txt.setTextColor(Color.WHITE);
        txt.setTextSize(17);
        // 设置点击事件。点击更换点击分类颜色
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeKind(typemap, v);// 改变类型
            }
        });
        typeicons.addView(txt, pi);
    }

    /**
     * Records str as currentName even when nothing matches. It highlights the first tab whose
     * trimmed text equals str and returns it, or returns null. It is called from the no-json path
     * of BbsActActivity, where typeicons has been assigned.
     */
    public TextView setSelTab(String str) {
        currentName = str;
        TextView txt;
        for (int j = 0; j < typeicons.getChildCount(); j++) {
            txt = (TextView) typeicons.getChildAt(j);
            if (str.equals(txt.getText().toString().trim())) {
                // A matching first or last tab hides the arrow that would point past it.
                if (j == 0) {
                    // 隐藏左侧滚动图标
                    toleft.setVisibility(View.INVISIBLE);
                } else if (j == typeicons.getChildCount() - 1) {
                    // 隐藏右侧滚动图标
                    toright.setVisibility(View.INVISIBLE);
                }
                txt.setBackgroundResource(R.drawable.red_bg);
                return txt;
            }
        }
        return null;
    }

    // 使用当前滚动位置切换分类
    private void changeKind(HashMap typemap, View view) {
        // -1 tells the three-argument form to store the bar's live scroll offset instead of a
        // given one.
        changeKind(typemap, view, -1);
    }

    // 切换分类并记录分类栏的滚动位置
    private void changeKind(HashMap typemap, View view, int bbstabpos) {
        if (bbstabpos == -1) {
            // 记录当前的滚动距离
            Preferences.bbstabpos = communitychange.getScrollX();
        } else {
            Preferences.bbstabpos = bbstabpos;
        }
        // 清除所有分类的背景
        for (int j = 0; j < typeicons.getChildCount(); j++) {
            // Every tab is cleared first, so only the chosen view ends up with red_bg.
            typeicons.getChildAt(j).setBackgroundColor(this.getResources().getColor(R.color.transparent));
        }

        // 获取当前是哪一个模块被选上的
        String nameNew = typemap.get("name").toString().trim();
        // 将当前分类的背景设置为red_bg
        view.setBackgroundResource(R.drawable.red_bg);

        // 如果是活动
        if ("活动".equals(nameNew)) {
            // Each fixed name opens its own activity and finishes this one, so the highlight set
            // above lasts only until then.
            Intent it = new Intent(mthis, BbsActActivity.class);
            startActivity(it);
            // 关闭自身的界面
            finish();

        } else if ("热门".equals(nameNew)) {
            // 热门
            Intent it = new Intent(mthis, MainCommunityActivity.class);
            startActivity(it);
            finish();
        } else if ("街拍".equals(nameNew)) {
            // 街拍
            Intent it = new Intent(mthis, BbsStreetActivity.class);
            startActivity(it);
            finish();
        } else {
            // 圈子
            // 遍历所有数据
            for (HashMap type : list_type) {
                // 获取当前的分组名称
                String name = type.get("name").toString().trim();
                // An activity is started for every group whose trimmed name matches, so groups
                // that share a name each start one.
                if (name.equals(nameNew)) {
                    Intent it = new Intent(mthis, MainCommunityActivity.class);

                    // The untrimmed name is passed on, together with the group's groupid as text.
                    it.putExtra("name", type.get("name").toString());
                    it.putExtra("groupid", type.get("groupid").toString());
                    startActivity(it);
                    finish();
                }
            }
        }
    }


    Button btnOk;
}
