/*
 * Shows an owned badge and lets its owner spend one use of it. onCreate builds a detail URL and a
 * use URL from the signed-in user id and the badge id. showBadge then fetches details, fills name,
 * description and image, and decides from the remaining use count whether tapping the image opens
 * a confirm dialog. Confirming calls useBadge, which on success opens MyBadgeUseDetailActivty for
 * a result; result code 1 from that screen marks the badge as used here.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;

public class MyBadgeUseActivty extends TaldarioActivity {
    /**
     * Status line under the image; shows remaining uses, the used state or an error message from
     * the server.
     */
    private TextView mUseText;
    private ImageView badgeImg;
    private TextView badgeUsText;
    private TextView badgeContent;
    private String useUrl;
    /**
     * User id the list was opened for; compared with mUid to decide whether this viewer may use
     * the badge.
     */
    private String userid;
    private String mSid;
    private String mTitle;
    private String mContent;
    private String mImgUrl;
    /**
     * Signed-in user id; used in both request URLs regardless of the userid extra.
     */
    private String mUid;
    private ImageDownloader mImageSDownloader;
    private String showUrl;

    /**
     * Switches on resultCode rather than requestCode; only result 1 changes the screen, setting
     * the text that says the badge has been used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
           switch (resultCode) {
               case 1:
                   mUseText.setText("此徽章已被使用");
                   break;
               default:
                   break;
           }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybadge_use);
        //标题
        mTitle = getIntent().getStringExtra("name");
        //徽章内容
        mContent = getIntent().getStringExtra("content");
        //用户uid
        mUid = DdUtil.getUserId(mthis);

        //徽章id
        String badgeId = getIntent().getStringExtra("badgeid");
        // The usecount extra is read, but the count shown comes from the server reply in
        // showBadge.
        String usecount = getIntent().getStringExtra("usecount");
        userid = getIntent().getStringExtra("userid");

        // Both URLs use the signed-in id, so the server checks use rights against that account.
        useUrl = UrlUtil.getServiceUrl(mthis, R.string.my_badge_use) + "?userid=" + mUid + "&badgeid=" + badgeId;
        showUrl = UrlUtil.getServiceUrl(mthis, R.string.my_badge_detail) + "?userid=" + mUid + "&badgeid=" + badgeId;
        // The intent name is the title until the detail reply replaces it.
        DdUtil.setTitle(mthis, mTitle, null);

        badgeUsText = (TextView) findViewById(R.id.mybadge_use_tv1);
        mUseText  = (TextView) findViewById(R.id.mybadge_use_tv2);
        badgeContent = (TextView) findViewById(R.id.mybadge_use_tv3);
        badgeImg = (ImageView) findViewById(R.id.mybadge_use_ico);

        mImageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/userhead/images/");
        showBadge();
    }


    private void showBadge() {
        DdUtil.userCommonAsyncTask(showUrl, true, new ICommonAsyCallBack() {
            @Override
            public void OnGetJson(String jsonbk, CommonBeanResult rs) {
                if (rs.getInfoMap().get("badgeInfo") != null) {

                    HashMap badgeInfo = (HashMap) rs.getInfoMap().get("badgeInfo");
                    if (badgeInfo.get("badgename") != null) {
                        badgeUsText.setText(badgeInfo.get("badgename").toString().trim());
                        DdUtil.setTitle(mthis, badgeInfo.get("badgename").toString().trim(), null);
                    }
                    if (badgeInfo.get("badgecontent") != null) {
                        badgeContent.setText(badgeInfo.get("badgecontent").toString().trim());
                    }
                    // An image value of one character or less counts as absent, leaving the image
                    // view and mImgUrl unchanged.
                    if (badgeInfo.get("badgeimage") != null && badgeInfo.get("badgeimage").toString().length() > 1) {
                        mImgUrl = badgeInfo.get("badgeimage").toString();
                        mImageSDownloader.downloadAsync(mImgUrl, badgeImg);
                    }
                    // The remaining-use value decides the status line. "0" hides it and "-1" shows
                    // the used text. Any other value, such as "3", shows a tap-to-use text with 3
                    // uses left and enables the tap, but only when the viewer is the user the list
                    // was opened for; otherwise no listener is set.
                    if (badgeInfo.get("badgerestusenum") != null) {
                        String usecount = badgeInfo.get("badgerestusenum").toString().trim();
                        if ("0".equals(usecount)) {
                            mUseText.setVisibility(View.GONE);
                        } else if ("-1".equals(usecount)) {
                            mUseText.setText("此徽章已被使用");
                        } else if (mUid.equals(userid)) {
                            mUseText.setText("点击徽章使用  还有" + usecount + "次");

                            badgeImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    useBadgeDialog();
                                }
                            });
                        }
                    }

                } else {
                    DdUtil.showTip(mthis, "网络错误");
                }
            }


        }, mthis);
    }

    /**
     * Spends one use on the server. Result "1" carries a sid that is forwarded with the badge
     * title, content and image URL to the detail screen, started with request code 1. Result "-1"
     * shows the server's error text in the status line.
     */
    private void useBadge(){

        DdUtil.userCommonAsyncTask(useUrl, true, new ICommonAsyCallBack() {
            @Override
            public void OnGetJson(String jsonbk, CommonBeanResult rs) {
                if (rs.getInfoMap().get("resultCode") != null) {

                    String reStr = rs.getInfoMap().get("resultCode").toString();

                    if ("1".equals(reStr)) {

                        mSid = rs.getInfoMap().get("sid").toString();



                        Intent it1 = new Intent(mthis, MyBadgeUseDetailActivty.class);
                        it1.putExtra("title", mTitle);
                        it1.putExtra("content", mContent);
                        it1.putExtra("sid", mSid);
                        it1.putExtra("imgurl", mImgUrl);
                        // mImgUrl is still null here if the detail reply had no usable image.
                        mthis.startActivityForResult(it1, 1);

                    }
                    if ("-1".equals(reStr)) {
                       String error = rs.getInfoMap().get("error").toString();
                        mUseText.setText(error);
                    }

                }  else{
                    DdUtil.showTip(mthis, "网络错误");
                }
            }
        },mthis);

    }

    /**
     * Confirmation before an irreversible use: the message warns that using the badge cannot be
     * undone and should be handled by staff, and only the positive button calls useBadge.
     */
    private void useBadgeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mTitle);
        builder.setMessage("点击【立即使用】徽章即被使用，此操作不可被撤销。请交由工作人员或店员操作。");
        builder.setPositiveButton("立即使用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                useBadge();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
