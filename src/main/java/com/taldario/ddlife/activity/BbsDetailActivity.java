/*
 * Shows one community post with its author, date, text and images, and lets the user like,
 * dislike, share, comment on it or start a new topic. onCreate reads the post id from the
 * launching intent and starts a request to the server. The callback fills in the header and the
 * post body and stores the group id, thread id and counts in fields. The click handlers and the
 * title bar use those fields later. The comment count lives in the shared Preferences.pinlunsum.
 * onResume, the load callback and onActivityResult each redraw the title from it, so it stays the
 * same here and on the comment screen.
 */
package com.taldario.ddlife.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.Tools;
import com.taldario.framework.util.UrlUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Builds the body at run time: addTxt and addpic append views to ll_content in the order the
 * server lists the content parts.
 */
public class BbsDetailActivity extends TaldarioActivity implements OnClickListener{
    
    TextView txt_zan,txt_cai;
    LinearLayout ll_content;
    ImageDownloader imageSDDownloader;
    /**
     * mgmId comes from the intent; groupid, tid and mTitle stay null until the load callback sets
     * them; url_weibo and weibo_cont are rebuilt on each share tap.
     */
    String mgmId,name,groupid,firstgroupid,tid,mTitle,url_weibo,weibo_cont,firstname,groupid_from;
    
    /**
     * Like and dislike counts: set from the server response, raised by one locally after each
     * successful vote, and drawn by setZanCai.
     */
    int znum,cnum;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        setContentView(R.layout.bbsdetail);
        imageSDDownloader=DdUtil.getImageDownloader(mthis,"/taldario/cache/pic/");
        super.onCreate(savedInstanceState);
        
        
        
        ll_content=(LinearLayout)findViewById(R.id.ll_content);
        Intent it=getIntent();
        mgmId=it.getStringExtra("mgmId");
        name=it.getStringExtra("name");
        groupid_from=it.getStringExtra("groupid");
        // The extra values below are read only when the incoming name is exactly "热门".
        if("热门".equals(name)){
            firstgroupid=it.getStringExtra("firstgroupid");
            firstname=it.getStringExtra("firstname");
        }
        
        txt_zan=(TextView)findViewById(R.id.txt_zan);
        txt_cai=(TextView)findViewById(R.id.txt_cai);
        
        
        
        // pinlunsum is shared across screens, so it is reset first. The title drawn in onResume
        // before the response arrives then shows 0 instead of a count left over from a previously
        // opened post.
        Preferences.pinlunsum="0";
        // The query carries the post id and the current city id. The callback runs later, so the
        // listeners registered at the end of onCreate are live before the content appears.
        DdUtil.userCommonAsyncTask(UrlUtil.getServiceUrl(mthis, R.string.getPostById)+"?id=" + mgmId + "&g_mapid="+DdUtil.getCurrentCityId(mthis),
                true,
                new ICommonAsyCallBack(){
                    @Override
                    public void OnGetJson(String jsonbk, CommonBeanResult rs){
                        try{
                            // A null result leaves the screen blank with the reset count; no error
                            // is shown.
                            if(rs != null){
                                // Each required key is read with toString, so one missing key
                                // throws. The outer catch then stops all rendering after that
                                // point.
                                HashMap rmap=(HashMap)rs.getInfoMap();
                                groupid=rmap.get("groupId").toString();
                                tid=rmap.get("fkmgid").toString();
                                String userName=rmap.get("userName").toString();
                                mTitle=rmap.get("mTitle").toString();
                                // cdate is taken as milliseconds since the epoch, since it goes
                                // straight into new Date(long).
                                Long cdate=Long.parseLong(rmap.get("cdate").toString());
                                String uhead="http://timg.images.example/user/bbshead/small/"+rmap.get("uhead").toString();
                                final String fkUser=rmap.get("fkUser").toString();
                                
                                // Storing the server total in the shared field lets the comment
                                // screen and onActivityResult start from it.
                                Preferences.pinlunsum=rmap.get("sum").toString();
                                
                                // Its own try block, so counts that are not integers only leave
                                // the vote labels unchanged and the post still renders.
                                try{
                                    znum=Integer.parseInt(rmap.get("znum").toString());
                                    cnum=Integer.parseInt(rmap.get("cnum").toString());
                                    setZanCai();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                
                                
                                // The same title and listener that setTit builds, redrawn now that
                                // the real comment count is known.
                                DdUtil.setTitle(mthis, name ,Preferences.pinlunsum+"条评论",new OnClickListener(){
                                    @Override
                                    public void onClick(View arg0){
                                        Intent it=new Intent(mthis,CommunityCommentActivity.class);
                                        it.putExtra("sum", Preferences.pinlunsum);
                                        it.putExtra("groupid", groupid);
                                        it.putExtra("mgmid", mgmId);
                                        it.putExtra("tid", tid);
                                        startActivity(it);
                                    }});
                                
                                ((TextView)findViewById(R.id.communityname)).setText(userName);
                                ((TextView)findViewById(R.id.communityintro)).setText(mTitle);
                                ((TextView)findViewById(R.id.communitytime)).setText(DateFormat.format("yyyy-MM-dd", new Date(cdate)));
                                
                                final ImageView head=(ImageView)findViewById(R.id.communityheadimg);
                                imageSDDownloader.downloadAsync(uhead, head,null);
                                
                                head.setOnClickListener(new OnClickListener(){
                                    @Override
                                    public void onClick(View arg0){
                                        Intent intent = new Intent(mthis, TAInfoActivity.class);
                                        intent.putExtra("fuid", fkUser);
                                        startActivity(intent);
                                    }});
                                
                                // i counts only the images actually added, so the first rendered
                                // image gets index 0 even if text parts come before it.
                                ArrayList<HashMap> mobilecont=(ArrayList)rmap.get("mobilecont");
                                int i=0;
                                for(HashMap cont:mobilecont){
                                    String type=cont.get("type").toString();
                                    if("text".equals(type)){
                                        String content=cont.get("content").toString();
                                        addTxt(content);
                                    }else if("img".equals(type)){
                                        HashMap content=(HashMap)cont.get("content");
                                        // An image part without a thumbnail is skipped and does
                                        // not advance i.
                                        if(content.get("thumbnail")!=null){
                                            addpic(content.get("thumbnail").toString(),content.get("normal").toString(),i);
                                            i++;
                                        }
                                    }
                                    
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        
                    }}, mthis);
        
        // The same activity handles all five clicks; onClick tells them apart by view id.
        findViewById(R.id.ll_newtopic).setOnClickListener(this);
        findViewById(R.id.ll_comment).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.txt_zan).setOnClickListener(this);
        findViewById(R.id.txt_cai).setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.ll_newtopic:
                // userLogin is given the follow-up action, so opening the editor goes through a
                // login step first.
                DdUtil.userLogin(mthis,new ILoginCallBack(){
                    @Override
                    public void OnLogin(){
                        Intent it=new Intent(mthis,PublishWordActivity.class);
                        // For "热门" the name sent is replaced and no groupid is passed; the other
                        // branch forwards both values.
                        if("热门".equals(name)){
                            it.putExtra("name", "街拍");
                        }else{
                            it.putExtra("name", name);
                            it.putExtra("groupid", groupid);
                        }
                        it.putExtra("tid", tid);
                        startActivity(it);
                    }});
                break;
            case R.id.ll_comment:
                DdUtil.userLogin(mthis,new ILoginCallBack(){
                    @Override
                    public void OnLogin(){
                        Intent it1=new Intent(mthis,PublishCommentActivity.class);
                        it1.putExtra("mgmId", mgmId);
                        it1.putExtra("groupid", groupid);
                        it1.putExtra("tid", tid);
                        // Started with request code 100, but onActivityResult tests only the
                        // result code.
                        startActivityForResult(it1, 100);
                    }});
                break;
            case R.id.ll_share:
                url_weibo="http://c.portal.example/gf_"+DdUtil.getCurrentCityId(mthis)+"_"+groupid+"_"+tid;
                weibo_cont=mTitle;
                
                // Share text worked example: a 150-character title becomes its first 100
                // characters, then "... " and the link; a 20-character title becomes the title, a
                // space and the link; a null title becomes a space and the link.
                if(weibo_cont!=null && weibo_cont.length()>100){
                    weibo_cont=weibo_cont.substring(0, 100)+"... "+url_weibo;
                }else{
                    weibo_cont=(weibo_cont==null ? "" : weibo_cont)+" "+url_weibo;
                }
                DdUtil.share(mthis, weibo_cont);
                break;
            case R.id.txt_zan:
                // sign=1 records a like; the dislike branch sends sign=0 to the same service.
                DdUtil.getjson(UrlUtil.getServiceUrl(mthis, R.string.updateGroupMainZC)+"?mgmid=" + mgmId + "&sign=1" + "&g_mapid=" + DdUtil.getCurrentCityId(mthis), mthis, 2, new ICommonAsyCallBack(){
                    @Override
                    public void OnGetJson(String jsonbk, CommonBeanResult rs){
                        // Only a flag of exactly "1" counts as success and bumps the local count;
                        // the count is not fetched again. A null result shows no dialog.
                        if(rs!=null){
                            Object flag=rs.getInfoMap().get("flag");
                            if(flag!=null){
                                if("1".equals(flag.toString())){
                                    znum++;
                                    setZanCai();
                                }else{
                                    DdUtil.systemDialog(mthis, "赞一下失败!");
                                }
                            }else{
                                DdUtil.systemDialog(mthis, "赞一下失败!");
                            }
                        }
                    }});
                
                break;
            case R.id.txt_cai:
                
                // Mirrors the like branch with sign=0, cnum and its own failure text.
                DdUtil.getjson(UrlUtil.getServiceUrl(mthis, R.string.updateGroupMainZC) + "?mgmid=" + mgmId + "&sign=0" + "&g_mapid=" + DdUtil.getCurrentCityId(mthis), mthis, 2, new ICommonAsyCallBack(){
                    @Override
                    public void OnGetJson(String jsonbk, CommonBeanResult rs){
                        if(rs!=null){
                            Object flag=rs.getInfoMap().get("flag");
                            if(flag!=null){
                                if("1".equals(flag.toString())){
                                    cnum++;
                                    setZanCai();
                                }else{
                                    DdUtil.systemDialog(mthis, "踩一下失败!");
                                }
                            }else{
                                DdUtil.systemDialog(mthis, "踩一下失败!");
                            }
                        }
                    }});
                break;
            default:
                break;
        }
    }
    
    /**
     * The title is redrawn on every resume, so a count changed while another screen was in front
     * shows up on return.
     */
    protected void onResume(){
        setTit();
        super.onResume();
        MobclickAgent.onPageStart("ddlife");
        MobclickAgent.onResume(this);
        
    }
    
    protected void onActivityResult(int requestCode,int responseCode,Intent data){
        if(responseCode==100){
            // This checks the result code, not the request code, so a count is added only when the
            // called screen returns 100. A count that is not a decimal integer, for example a
            // server "sum" that was not numeric, is left as it is.
            try {
                Preferences.pinlunsum = String.valueOf(Integer.parseInt(Preferences.pinlunsum) + 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            setTit();
        }
        super.onActivityResult(requestCode, responseCode, data);
    }
    
    /**
     * Rebuilds the title bar. The listener reads pinlunsum and the ids when tapped, not when
     * built, so it passes the values current at that moment.
     */
    private void setTit(){
        DdUtil.setTitle(mthis, name ,Preferences.pinlunsum+"条评论",new OnClickListener(){
            @Override
            public void onClick(View arg0){
                Intent it=new Intent(mthis,CommunityCommentActivity.class);
                it.putExtra("sum", Preferences.pinlunsum);
                it.putExtra("groupid", groupid);
                it.putExtra("mgmid", mgmId);
                it.putExtra("tid", tid);
                startActivity(it);
            }});
    }
    
    /**
     * Each text part becomes a full-width black 16sp TextView with 10px padding and side margins,
     * appended below the earlier parts.
     */
    private void addTxt(String str){
        TextView txt=new TextView(mthis);
        txt.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams pi=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pi.setMargins(10, 0, 10, 0);
        txt.setText(str);
        txt.setTextColor(Color.BLACK);
        txt.setTextSize(16);
        ll_content.addView(txt,pi);
    }
    
    // The first image and already cached ones load at once; the rest load on tap.
    private void addpic(final String pic,final String bigPic,int i){
        final ImageView img=new ImageView(mthis);
        // Opens the full-size image viewer with the large image URL and the same cache folder the
        // downloader was created with in onCreate.
        final OnClickListener ol=new OnClickListener(){
            @Override
            public void onClick(View arg0){
                Intent intent = new Intent(mthis, DrawSaveActivity.class);
                intent.putExtra("signupimag", bigPic);
                intent.putExtra("path", "/taldario/cache/pic/");
                startActivity(intent);
            }};
            LinearLayout.LayoutParams pi=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pi.setMargins(10, 10, 10, 10);
            
            // Index 0 is the first image actually added, as counted in the load callback.
            if(i==0){
                imageSDDownloader.downloadAsync(pic,img);
                img.setOnClickListener(ol);
            }else{
                String imgName=Tools.getFileName(pic);
                // The cache check uses the file name that Tools.getFileName takes from the
                // thumbnail URL, looked up in the downloader's name set.
                if(imageSDDownloader.mFileNameSet.contains(imgName)){
                    imageSDDownloader.downloadAsync(pic,img);
                    img.setOnClickListener(ol);
                }else{
                    // Shows a placeholder. The first tap swaps in the background image, starts the
                    // download and replaces this listener with ol, so the second tap opens the
                    // viewer.
                    img.setImageResource(R.drawable.click);
                    img.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View arg0){
                            img.setImageResource(R.drawable.bg_img);
                            imageSDDownloader.downloadAsync(pic,img);
                            img.setOnClickListener(ol);
                        }
                    });
                    
                }
            }
            // Lets the view take the image's aspect ratio once the download finishes.
            img.setAdjustViewBounds(true);
            ll_content.addView(img,pi);
    }
    /**
     * Caps each label above 999: a count of 1000 shows "赞(999+)", while 999 shows "赞(999)".
     */
    private void setZanCai(){
        if(znum>999){
            txt_zan.setText("赞(999+)");
        }else{
            txt_zan.setText("赞("+znum+")");
        }
        if(cnum>999){
            txt_cai.setText("踩(999+)");
        }else{
            txt_cai.setText("踩("+cnum+")");
        }
    }
}
