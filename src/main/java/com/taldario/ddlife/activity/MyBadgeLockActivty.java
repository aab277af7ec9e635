/*
 * Shows a badge the user does not own. It first shows the name passed in the intent, then requests
 * the badge details for the given user and badge id and replaces the name and description with the
 * server's values. A reply without badgeInfo shows a network error tip instead.
 */
package com.taldario.ddlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;

public class MyBadgeLockActivty extends TaldarioActivity {

    private String showUrl;
    private TextView text1;
    private TextView text2;

    /**
     * The name extra fills both the heading and the title at once, so the screen is not blank
     * while the request runs; the content extra is read, but the description waits for the server.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybadge_lock);
        Intent it = getIntent();
        String intentName = it.getStringExtra("name");
        String badgeConent = it.getStringExtra("content");
        text1 = (TextView) findViewById(R.id.mybadge_lock_tv1);
        text2 = (TextView) findViewById(R.id.mybadge_lock_tv2);
        TextView title = (TextView) findViewById(R.id.top_title);
        text1.setText(intentName);

        title.setText(intentName);
        String userId = getIntent().getStringExtra("userid");
        String badgeId = getIntent().getStringExtra("badgeid");


        // Same detail endpoint MyBadgeUseActivty queries, but keyed by the user id passed in
        // rather than the signed-in one.
        showUrl = UrlUtil.getServiceUrl(mthis, R.string.my_badge_detail) + "?userid=" + userId + "&badgeid=" + badgeId;

        showBadge();
    }


    private void showBadge() {
        DdUtil.userCommonAsyncTask(showUrl, true, new ICommonAsyCallBack() {
            @Override
            public void OnGetJson(String jsonbk, CommonBeanResult rs) {
                // Each field is set only when present, and trimmed, so a missing field keeps the
                // text taken from the intent.
                if (rs.getInfoMap().get("badgeInfo") != null) {

                    HashMap badgeInfo = (HashMap) rs.getInfoMap().get("badgeInfo");
                    if (badgeInfo.get("badgename") != null) {
                        text1.setText(badgeInfo.get("badgename").toString().trim());
                    }
                    if (badgeInfo.get("badgecontent") != null) {
                        text2.setText(badgeInfo.get("badgecontent").toString().trim());
                    }
                } else {
                    DdUtil.showTip(mthis, "网络错误");
                }
            }


        }, mthis);
    }
}
