/*
 * Shows a pull-to-refresh list of words with counts, loaded from the URL in the string resource
 * test. onCreate sets the layout, listView and url before calling super.onCreate, then creates a
 * two-column adapter. Each loaded page is handled by OnGetJson.
 */
package com.taldario.ddlife.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class SearchActivity extends PageingListViewActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Resets the shared DdUtil.finished flag before the base class starts.
        DdUtil.finished = false;
        setContentView(R.layout.search);
        listView =  (PullToRefreshListView)findViewById(R.id.list1);
        url=getResources().getString(R.string.test);
        super.onCreate(savedInstanceState);

        adapter = new SimpleAdapter(this,list,R.layout.search_item,new String[]{"word","num"},new int[]{R.id.word,R.id.num});

        // Row clicks are received but trigger nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
              
            }
        });
    }
    
    

    @Override
    public void OnGetJson() {
        // Each result's str1 becomes the word and str2 the count; rows are appended to the
        // inherited list before super.OnGetJson runs, and a null parse adds nothing.
        rs=DdUtil.fromJson(json,new TypeReference<CommonBeanResult<HashMap>>() {});
        if(rs!=null){
            for (Object item:rs.getResultList()) {
                HashMap oj= (HashMap)item;
                Map<String, Object> map=new HashMap<String, Object>();
                map.put("word", oj.get("str1"));
                map.put("num", oj.get("str2"));
                list.add(map);
            }
        }
        super.OnGetJson();
    }

    @Override
    public void OnGetJsonError() {
        super.OnGetJsonError();
    }
}
