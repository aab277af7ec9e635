/*
 * Builds a tab bar with one tab per entry in the current city's "groups" configuration, each tab
 * hosting BbsStreetActivity, and highlights the selected tab. onCreate fills mTvTab with the tab
 * title views in the same order as the tab ids "0", "1", and so on. onTabSelected relies on that
 * shared order to move the highlight background. Selection reaches it through the TabHost change
 * listener, and once more by a direct call after the starting tab is set.
 */
package com.taldario.ddlife.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.TaldarioTabActivity;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabCommunityActivity extends TaldarioTabActivity
{

    private TabHost   mTabHost;
    
 	private TabWidget         tabWidget;
 	/**
 	 * Title TextViews indexed by tab position; index i belongs to the tab whose id is
 	 * String.valueOf(i).
 	 */
 	private List              mTvTab;
    
    

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_route_detail);
        DDService.setHead(this, "推荐线路", null, null);
        getIntent().getIntExtra("pageCount", 6);
        // Starting tab index from the caller, 0 when absent; a value with no matching tab id
        // leaves every title without the highlight in onTabSelected.
        int position = getIntent().getIntExtra("tab", 0);
        
        ArrayList<HashMap> listType = (ArrayList) DateConfigure.getAllBss(mthis, DdUtil.getCurrentCityId(mthis))
                .get("groups");
        
        
        
        mTvTab = new ArrayList();
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        
        
        tabWidget = mTabHost.getTabWidget();

        // tab页展示数据
        Intent intent;
        for (int i = 0; i < listType.size(); i++)
        {
            intent = new Intent(this, BbsStreetActivity.class);
            
            // Inflated against tabWidget without attaching, so addTab can install it as the
            // indicator; child 1 of this layout is expected to be the title TextView.
            RelativeLayout layout=(RelativeLayout) LayoutInflater.from(this)
			.inflate(R.layout.tab_community_title, tabWidget, false);
            
            // 设置标签文字的颜色和内容
            TextView tvTab=(TextView)layout.getChildAt(1);
            tvTab.setTextColor(Color.WHITE);

            tvTab.setText(listType.get(i).get("name").toString());
            
            // Adding in loop order keeps the mTvTab index and the tab id String.valueOf(i)
            // aligned.
            mTvTab.add(tvTab);

            // 添加到tabHost
            mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i))
                    .setIndicator(layout).setContent(intent));
        }  

        mTabHost.setOnTabChangedListener(new
     			OnTabChangeListener() {

     				public void onTabChanged(String tabId) {

                      onTabSelected(tabId);

     					
     				
     			}});
        
        mTabHost.setCurrentTab(position);
        
        // Applies the highlight for the starting tab directly, because the listener is registered
        // only after the tabs were added.
        onTabSelected(String.valueOf(position));

    }
    
    /**
     * Compares tabId with each index as a string; for tabId "2" the third title gets the
     * but_head_search background and all others are cleared.
     */
    private void onTabSelected(String tabId) {
		 
		


		for (int i = 0; i < mTvTab.size(); i++)
			if (tabId.equals(String.valueOf(i)))

			{

				((TextView) mTvTab.get(i))
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.but_head_search));

			} else if (((TextView) mTvTab.get(i)) != null)

			{

				((TextView) mTvTab.get(i))
						.setBackgroundDrawable(null);;

			}

 	}

}
