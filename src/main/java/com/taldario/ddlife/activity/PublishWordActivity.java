/*
 * Lets a user write a post of up to 140 counted characters, attach up to three photos and send it
 * either as a topic to a chosen group or, under the default group name, as a photo post that needs
 * at least one picture. onCreate reads the launch intent, builds the group picker from the current
 * city's group list and presets the share checkboxes. onClick routes taps to the picker, to
 * dealPhoto for adding or removing a slot's picture, or to login checks for sharing. Chosen
 * pictures come back through selPicCallback, which copies them into fixed per-slot files whose
 * existence later decides what gets attached when sharing. doSubmit fills the inherited values map
 * and defers to the superclass; submitFinishCallback then parses the reply and, on success, runs
 * WeiboTask to repost the text, delete the slot files and leave the screen.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.image.CameraActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;
import com.taldario.framework.weibo.OAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class PublishWordActivity extends CameraActivity implements
        View.OnClickListener {

    /**
     * Group id sent as fkGroupId in topic mode; it starts from the intent extra and is replaced
     * whenever a group is picked from dlg_typd.
     */
    String groupid;
    /**
     * selPic is the slot last tapped; selPicCallback compares it by reference with the three slots
     * to choose the upload file, so dealPhoto must set it before any picker result arrives.
     */
    ImageView publishPic1, publishPic2, publishPic3, selPic;
    CheckBox cb_shareSina, cb_shareTencent, cb_shareRenren;
    EditText mtitle;
    EditText comment_text;
    TextView wordcount;
    /**
     * Group picker, built only when actid is 0; onClick shows it only under the same check, so it
     * is never used while null.
     */
    AlertDialog dlg_typd;
    /**
     * Ids parallel to the picker items: dialog index i maps to groupidlist.get(i), so this list
     * and typeslist must be filled, and skipped, in the same loop.
     */
    ArrayList<String> groupidlist;
    /**
     * Activity id from the intent, 0 when absent; a nonzero value locks the group, adds actid to
     * the request and sends the user to SignInfoActivity after success.
     */
    int actid;
    private String activity;

    /**
     * Group name shown on rb_1; the default value set in onCreate also selects photo-post mode in
     * doSubmit, submitFinishCallback and WeiboTask.
     */
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.publishword);
        DdUtil.hideInput(mthis);
        // Set to the number of photo slots, matching publishPic1 to publishPic3 and upload1.jpg to
        // upload3.jpg.
        setPicnum(3);
        DdUtil.setTitle(mthis, "发布话题", "发表", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title-bar button submits with request code 1 and type "1".
                doSubmit(1, "1");
            }
        });

        super.onCreate(savedInstanceState);
        Intent it = getIntent();

        name = it.getStringExtra("name");
        // A missing or empty name falls back to the default, which puts the screen in photo-post
        // mode.
        if (name == null || name.length() == 0) {
            name = "街拍";
        }

        groupid = it.getStringExtra("groupid");
        boolean quickpic = it.getBooleanExtra("quickpic", false);
        actid = it.getIntExtra("actid", 0);
        activity = it.getStringExtra("activity");

        // The code expects the city configuration to hold a groups list of maps, each with name
        // and groupid; a missing list or name throws here.
        HashMap map = DateConfigure.getAllBss(mthis,
                DdUtil.getCurrentCityId(mthis));
        ArrayList<HashMap> list_type = (ArrayList<HashMap>) map.get("groups");

        final TextView rb_type = (TextView) findViewById(R.id.rb_1);

        final ArrayList<String> typeslist = new ArrayList<String>();
        groupidlist = new ArrayList<String>();
        for (int i = 0; i < list_type.size(); i++) {
            // Two group names are left out of the picker; both lists skip them together, so
            // indexes stay aligned. E.g. groups A, an excluded one, then B give items [A, B] and
            // ids [idA, idB].
            if ("活动".equals(list_type.get(i).get("name").toString())
                    || "热门".equals(list_type.get(i).get("name").toString())) {
                continue;
            }

            typeslist.add(list_type.get(i).get("name").toString());
            groupidlist.add(DdUtil.getNoNullString(
                    list_type.get(i).get("groupid")));

        }
        rb_type.setText(name);

        publishPic1 = (ImageView) findViewById(R.id.publishPic1);
        publishPic2 = (ImageView) findViewById(R.id.publishPic2);
        publishPic3 = (ImageView) findViewById(R.id.publishPic3);

        publishPic1.setOnClickListener(this);
        publishPic2.setOnClickListener(this);
        publishPic3.setOnClickListener(this);

        findViewById(R.id.xphoto1).setOnClickListener(this);
        findViewById(R.id.xphoto2).setOnClickListener(this);
        findViewById(R.id.xphoto3).setOnClickListener(this);

        mtitle = (EditText) findViewById(R.id.edt_mtitle);
        if ("街拍".equals(name)) {
            mtitle.setVisibility(View.GONE);
        } else {
            mtitle.setVisibility(View.GONE);
        }

        // With quickpic the first slot's tap is simulated at once, so dealPhoto runs as if the
        // user tapped it.
        if (quickpic) {
            publishPic1.performClick();
        }

        comment_text = (EditText) findViewById(R.id.comment_text);
        wordcount = (TextView) findViewById(R.id.wordcount);
        // Every edit reruns the character count through the watcher defined below.
        comment_text.addTextChangedListener(watcher);

        // Only posts without an activity may change group; for activity posts the intent's msg
        // extra becomes the input hint instead.
        if (actid == 0) {
            final String[] types = new String[typeslist.size()];
            for (int i = 0; i < typeslist.size(); i++) {
                types[i] = typeslist.get(i);
            }
            dlg_typd = new AlertDialog.Builder(mthis).setTitle("选择群组")
                    .setItems(types, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes both types and groupidlist, keeping name and groupid
                            // in step.
                            name = types[which];
                            groupid = groupidlist.get(which);
                            rb_type.setText(name);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

        } else {
            comment_text.setHint(it.getStringExtra("msg"));
        }

        findViewById(R.id.changeGroupfix).setOnClickListener(this);
        findViewById(R.id.dropdownimg).setOnClickListener(this);
        rb_type.setOnClickListener(this);

        cb_shareSina = (CheckBox) findViewById(R.id.cb_sina_sync);
        cb_shareTencent = (CheckBox) findViewById(R.id.cb_tenect_sync);
        SharedPreferences preferences = getSharedPreferences("taldario_life",
                Context.MODE_PRIVATE);
        // Each share box starts checked only when both the token and the secret for that service
        // are saved and non-empty in the private preferences file.
        cb_shareSina.setChecked(!preferences.getString("sina_accessToken", "")
                .equals("")
                && !preferences.getString("sina_accessTokenSecret", "").equals(
                        ""));
        cb_shareTencent.setChecked(!preferences.getString(
                "tencent_accessToken", "").equals("")
                && !preferences.getString("tencent_accessTokenSecret", "")
                        .equals(""));
        cb_shareSina.setOnClickListener(this);
        cb_shareTencent.setOnClickListener(this);

        cb_shareRenren = (CheckBox) findViewById(R.id.cb_renren_sync);
        cb_shareRenren.setOnClickListener(this);
        if (DdUtil.renrenIsLogin(mthis)) {
            cb_shareRenren.setChecked(true);
        }

    }

    @Override
    protected void doSubmit(int requestCode, String type) {
        // Topic mode requires text; photo mode instead requires at least one photo and allows
        // empty text.
        if (!"街拍".equals(name)) {
            if (comment_text.getText() == null
                    || comment_text.getText().length() == 0) {
                DdUtil.systemDialog(mthis, "请输入内容");
                return;
            }

            // Fields go into the inherited values map before the superclass doSubmit runs, so they
            // must be set first; actid is added only for activity posts.
            setUploadUrl(UrlUtil.getServiceUrl(mthis, R.string.insertReleaseTopic));
            values.put("fkUser", DdUtil.getUserId(mthis));
            values.put("userName", DdUtil.getUserName(mthis));
            values.put("fkGroupId", groupid);
            values.put("g_mapid", DdUtil.getCurrentCityId(mthis));
            values.put("mobileCont", comment_text.getText().toString());
            values.put("groupName", name);

            values.put("uhead", DdUtil.getBbshead(mthis));
            if (actid != 0) {
                values.put("actid", String.valueOf(actid));
            }

            super.doSubmit(requestCode, type);

        } else {
            // A slot counts as filled when its xphoto marker is visible; selPicCallback shows it
            // and dealPhoto hides it, so three invisible markers mean no photo.
            if (findViewById(R.id.xphoto1).getVisibility() == View.INVISIBLE
                    && findViewById(R.id.xphoto2).getVisibility() == View.INVISIBLE
                    && findViewById(R.id.xphoto3).getVisibility() == View.INVISIBLE) {
                DdUtil.systemDialog(mthis, "请至少上传一张图片");
                return;
            }
            setUploadUrl(UrlUtil.getServiceUrl(mthis, R.string.create_snapeshot));
            values.put("userid", DdUtil.getUserId(mthis));
            values.put("content", comment_text.getText().toString());
            values.put("g_mapid", DdUtil.getCurrentCityId(mthis));
            if (actid != 0) {
                values.put("actid", String.valueOf(actid));
            }

            super.doSubmit(requestCode, type);
        }
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // checkWordNum gets the limit of 140 plus the field and the counter view; its return
            // value becomes the counter text.
            wordcount.setText(DdUtil.checkWordNum(mthis, comment_text, s, 140,
                    wordcount));

        }
    };

    /**
     * Set once the first-slot network tip has been shown, so that tip appears at most once per
     * screen instance.
     */
    boolean istip = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The three group controls behave alike and do nothing for activity posts, when dlg_typd
        // was never built.
        case R.id.rb_1: // 选择话题
            if (actid == 0) {
                dlg_typd.show();
            }
            break;
        case R.id.changeGroupfix: // 选择话题
            if (actid == 0) {
                dlg_typd.show();
            }
            break;
        case R.id.dropdownimg: // 选择话题
            if (actid == 0) {
                dlg_typd.show();
            }
            break;
        case R.id.publishPic1:
            dealPhoto(v);
            break;
        // Each xphoto marker acts on its slot's image, so tapping it takes the same path as
        // tapping the photo: with a picture present, dealPhoto removes it.
        case R.id.xphoto1:
            dealPhoto(findViewById(R.id.publishPic1));
            break;
        case R.id.publishPic2:
            dealPhoto(v);
            break;
        case R.id.xphoto2:
            dealPhoto(findViewById(R.id.publishPic2));
            break;
        case R.id.publishPic3:
            dealPhoto(v);
            break;
        case R.id.xphoto3:
            dealPhoto(findViewById(R.id.publishPic3));
            break;
        case R.id.cb_sina_sync:
            // A ticked box stays ticked only when the DdUtil login check returns true; otherwise
            // it is unticked again.
            if (((CheckBox) v).isChecked() && !DdUtil.sinaLogin(mthis)) {
                ((CheckBox) v).setChecked(false);
            }
            break;
        case R.id.cb_tenect_sync:
            if (((CheckBox) v).isChecked() && !DdUtil.tencentLogin(mthis)) {
                ((CheckBox) v).setChecked(false);
            }

            break;
        case R.id.cb_renren_sync:
            // Here a failed check also calls renrenLogin, but the box stays unticked, so the user
            // must tick it again after logging in.
            if (((CheckBox) v).isChecked() && !DdUtil.renrenIsLogin(mthis)) {
                ((CheckBox) v).setChecked(false);
                DdUtil.renrenLogin(mthis);
            }
            break;
        }

    }

    /**
     * Toggles a slot: with its marker visible it deletes the slot file, restores the placeholder
     * and hides the marker; otherwise isblank stays true and the album or camera menu opens. E.g.
     * tapping publishPic2 with xphoto2 visible deletes upload2.jpg and shows no menu.
     */
    private void dealPhoto(View v) {
        selPic = (ImageView) v;
        boolean isblank = true;
        if (selPic == publishPic1) {
            if (findViewById(R.id.xphoto1).getVisibility() == View.VISIBLE) {
                DdUtil.deleteFile(DdUtil.SIGNUPFILEPATH_CAMERA + "upload1.jpg");
                selPic.setImageResource(R.drawable.addphoto);
                findViewById(R.id.xphoto1).setVisibility(View.INVISIBLE);
                isblank = false;
            } else {
                // Only the first slot shows the network tip, and only when it is being filled
                // rather than cleared.
                if (!istip) {
                    istip = true;
                    DdUtil.showTip(mthis,
                            "请确定您的网络环境，如网络不佳，建议您一次只上传一张图片");
                }

            }
        }

        if (selPic == publishPic2
                && findViewById(R.id.xphoto2).getVisibility() == View.VISIBLE) {
            DdUtil.deleteFile(DdUtil.SIGNUPFILEPATH_CAMERA + "upload2.jpg");
            selPic.setImageResource(R.drawable.addphoto);
            findViewById(R.id.xphoto2).setVisibility(View.INVISIBLE);
            isblank = false;
        }

        if (selPic == publishPic3
                && findViewById(R.id.xphoto3).getVisibility() == View.VISIBLE) {
            DdUtil.deleteFile(DdUtil.SIGNUPFILEPATH_CAMERA + "upload3.jpg");
            selPic.setImageResource(R.drawable.addphoto);
            findViewById(R.id.xphoto3).setVisibility(View.INVISIBLE);
            isblank = false;
        }

        if (isblank) {
            String[] menu = { "从相册选择", "拍照上传" };
            new AlertDialog.Builder(mthis).setTitle("请选择上传方式")
                    .setItems(menu, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // Without an SD card nothing is picked and imgpath is left unchanged.
                            if (DdUtil.hasSdCard()) {
                                // imgpath points at the shared upload.jpg before either picker
                                // starts; selPicCallback copies from imgpath into the slot's own
                                // file.
                                imgpath = DdUtil.SIGNUPFILEPATH_CAMERA
                                        + "upload.jpg";
                                if (which == 0) {
                                    albumGet();
                                } else {
                                    if (which == 1) {
                                        cameraGet();
                                    }
                                }
                            } else {
                                DdUtil.systemDialog(mthis, "请插入SD卡");
                            }

                        }
                    }).create().show();
        }

    }

    @Override
    public void selPicCallback() {
        // getB supplies the preview; the copied file and the visible marker together make the slot
        // count as filled for doSubmit and WeiboTask.
        selPic.setImageBitmap(getB());
        if (selPic == publishPic1) {
            DdUtil.copyFile(imgpath, DdUtil.SIGNUPFILEPATH_CAMERA,
                    "upload1.jpg");
            findViewById(R.id.xphoto1).setVisibility(View.VISIBLE);
        }

        if (selPic == publishPic2) {
            DdUtil.copyFile(imgpath, DdUtil.SIGNUPFILEPATH_CAMERA,
                    "upload2.jpg");
            findViewById(R.id.xphoto2).setVisibility(View.VISIBLE);
        }

        if (selPic == publishPic3) {
            DdUtil.copyFile(imgpath, DdUtil.SIGNUPFILEPATH_CAMERA,
                    "upload3.jpg");
            findViewById(R.id.xphoto3).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void submitFinishCallback(int requestCode) {
        // The reply is read from the inherited result; a null parse is reported as a timeout.
        json = result;
        CommonBeanResult<HashMap> rst = DdUtil
                .fromJson(json,
                        new TypeReference<CommonBeanResult<HashMap>>() {
                        });
        if (rst != null) {
            try {
                String resultstring = "";
                HashMap signupresult = (HashMap) rst.getInfoMap();
                // The success field differs by mode: result for photo posts, flag for topics. Only
                // -1 counts as failure; a missing field throws inside the try and is only logged.
                if ("街拍".equals(name)) {
                    resultstring = signupresult.get("result").toString();
                } else {
                    resultstring = signupresult.get("flag").toString();
                }

                if (!"-1".equals(resultstring)) {
                    WeiboTask task = new WeiboTask();
                    task.execute();
                } else {
                    String s1;
                    // A server-supplied reason is shown when present, otherwise a generic message.
                    if (rst.getInfoMap().get("reason") == null) {
                        s1 = "发布出错了";
                    } else {
                        s1 = (String) rst.getInfoMap().get("reason");
                    }

                    DdUtil.showTip(mthis, s1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            DdUtil.showTip(mthis, "网络连接超时,请重试");
        }
    }

    /**
     * Runs after a successful post: reposts a summary to each checked service in the background,
     * then removes the slot files and leaves the screen.
     */
    class WeiboTask extends AsyncTask<String, Void, String> {

        ProgressDialog mProgressDialog;

        public WeiboTask() {
            // The progress dialog exists only when at least one share box is ticked, so the null
            // checks below skip it otherwise.
            if ((cb_shareSina.isChecked() || cb_shareTencent.isChecked() || cb_shareRenren
                    .isChecked())) {
                mProgressDialog = new ProgressDialog(mthis);
                mProgressDialog.setMessage("同步到微博中...");
            }

        }

        @Override
        protected void onPreExecute() {
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }

        }

        @Override
        protected void onPostExecute(String wbresult) {
            // Only an exception in doInBackground yields error; cleanup and navigation still
            // happen after it.
            if ("error".equals(wbresult)) {
                DdUtil.showTip(mthis, "同步失败，可能网络超时或发布内容重复");
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // Slot files are deleted whatever the share outcome, so their pictures are not reused
            // by a later post.
            DdUtil.deleteFile(DdUtil.SIGNUPFILEPATH_CAMERA + "upload1.jpg");
            DdUtil.deleteFile(DdUtil.SIGNUPFILEPATH_CAMERA + "upload2.jpg");
            DdUtil.deleteFile(DdUtil.SIGNUPFILEPATH_CAMERA + "upload3.jpg");

            // Plain posts return result code 100 with action set to finish; activity posts open
            // SignInfoActivity with activity and actid instead. This screen closes in both cases.
            if (actid == 0) {
                DdUtil.showTip(mthis, "恭喜,发表成功!");
                Intent it = new Intent();
                it.putExtra("action", "finish");
                ClassIndex.getIndex(DdUtil.getClassName(mthis));
                setResult(100, it);
                finish();
            } else {

                Intent it = new Intent(mthis, SignInfoActivity.class);
                it.putExtra("activity", activity);
                it.putExtra("actid", actid);
                startActivityForResult(it, 1);
                finish();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                String wbresult = "";
                String sinaContent = null;
                String tencentContent = null;
                String cont = "";
                // Photo posts prefix the text with the current time as yyyy-MM-dd HH:mm:ss; topic
                // text is capped at 100 characters including its 10-character prefix. E.g. 120
                // characters of input give 130, cut to the prefix plus 90 characters and a
                // trailing ellipsis.
                if ("街拍".equals(name)) {
                    cont = "我在"
                            + DdUtil.getDateFormat("yyyy-MM-dd HH:mm:ss",
                                    String.valueOf(new Date().getTime()))
                            + "新发表了一个街拍:" + comment_text.getText();
                } else {
                    cont = "我新发表了一个帖子:" + comment_text.getText();
                    if (cont != null && cont.length() > 100) {
                        cont = cont.toString().substring(0, 100) + "... ";
                    } else {
                        cont = cont.toString();
                    }

                }

                // These two services also need a saved token at send time; an unticked or
                // token-less service keeps null content and is skipped below.
                if (cb_shareSina.isChecked()
                        && !"".equals(DdUtil.readPreferences(mthis,
                                "sina_accessToken", ""))) {
                    sinaContent = cont;
                }
                if (cb_shareTencent.isChecked()
                        && !"".equals(DdUtil.readPreferences(mthis,
                                "tencent_accessToken", ""))) {
                    tencentContent = cont;
                }

                // attach the first picture that still exists, if any
                String path = DdUtil.SIGNUPFILEPATH_CAMERA + "upload1.jpg";
                // fl stays null when no slot file exists, and the same picture goes to every
                // service. E.g. with only slot 3 filled, upload3.jpg is attached.
                File fl;
                fl = new File(path);
                if (!fl.exists()) {
                    path = DdUtil.SIGNUPFILEPATH_CAMERA + "upload2.jpg";
                    fl = new File(path);
                    if (!fl.exists()) {
                        path = DdUtil.SIGNUPFILEPATH_CAMERA + "upload3.jpg";
                        fl = new File(path);
                        if (!fl.exists()) {
                            fl = null;
                        }
                    }
                }

                if (sinaContent != null) {
                    OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.SINA,
                            sinaContent, fl, null);
                }

                if (tencentContent != null) {
                    OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.TENCENT,
                            tencentContent, fl, null);
                }
                // This service uses cont directly and checks its login again at send time.
                if (cb_shareRenren.isChecked()
                        && DdUtil.renrenIsLogin(mthis)) {
                    OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.RENREN, cont,
                            fl, null);
                }

                // wbresult stays empty on success, so onPostExecute shows no failure tip.
                return wbresult;
            } catch (Exception e) {
                // An exception from any service stops the ones after it and reports error.
                e.printStackTrace();
                try {
                    return "error";
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return "error";

            }

        }
    }

}
