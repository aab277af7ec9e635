/*
 * Shows a downloaded signup image full size, with an optional text caption. When an SD card is
 * present, it also offers a save action that copies the cached big image into a picture folder.
 * onCreate picks the layout from the "cont" extra and completes a relative image name into a full
 * address. It then starts an asynchronous download whose callback closes the progress dialog and,
 * on success, lets a tap open BigImgActivity on the stored file. The downloaded bitmap is kept so
 * onDestroy can recycle it.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.BigImgActivity;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.Tools;

import java.io.File;
import java.io.IOException;

public class DrawSaveActivity extends TaldarioActivity {

	ProgressDialog mProgressDialog;

	String imgName;

	Bitmap bmp;

	String cont;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;

	ImageDownloader imageSDDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		final Intent it = getIntent();
		String signupimag = it.getStringExtra("signupimag");
		cont = DdUtil.getNoNullString(it.getStringExtra("cont"));

		// An empty or missing "cont" extra selects the image-only layout; any other text selects
		// the captioned layout and fills txt_content.
		if ("".equals(cont)) {
			setContentView(R.layout.save_draw);
		} else {
			setContentView(R.layout.save_draw_txt);
			txt_content = (TextView) findViewById(R.id.txt_content);
			txt_content.setText(cont);
		}

		// 相对地址补全为完整地址
		if (signupimag.indexOf("http:") < 0 && signupimag.indexOf("https:") < 0) {
			// Only names containing neither "http:" nor "https:" get the base prefix; for example
			// "a.jpg" becomes the prefix plus "a.jpg", while a full address is left unchanged. The
			// "signupimag" extra must be present.
			signupimag = "http://timg.example/mobile/signup/" + signupimag;
		}

		// imgName is reused by the save handler to find the cached copy of the same image.
		imgName = Tools.getFileName(signupimag);
		mProgressDialog = new ProgressDialog(mthis);
		mProgressDialog.setMessage("载入中....");
		// The dialog stays up until the download callback dismisses it, on both success and
		// failure.
		mProgressDialog.show();

		// The save button is only offered when DdUtil reports an SD card; otherwise the title bar
		// has no right-hand action.
		if (DdUtil.hasSdCard()) {
			DdUtil.setTitle(mthis, "查看大图(点击图片进行缩放)", "保存");
			DdUtil.setTitleOnClick(mthis, new View.OnClickListener() {
				public void onClick(View v) {
					// The copy source is built from the same relative directory given to
					// imageSDDownloader and the same imgName. Saving therefore depends on the
					// download having stored the big image there.
					try {
						// 先生成目录
						File mDirectory = new File(DdUtil.SIGNUPFILEPATH_CAMERA_TUYA);
						if (!mDirectory.exists()) {
							mDirectory.mkdirs();
						}
						// 复制文件利用外存
						DdUtil.doCopyFile(Environment
										.getExternalStorageDirectory().getPath()
										+ "/taldario/cache/ddsignupnearsignuplist/images/"
										+ "big/"
										+ imgName,
								Environment.getExternalStorageDirectory()
										.getPath() + "/taldarioPic/" + imgName);

					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					// The notice is shown only after the copy succeeded.
					new AlertDialog.Builder(mthis)
							.setTitle("友情提示")
							.setMessage("图片已保存到SD卡根目录下的ddmapPic目录内")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();

										}
									}).show();
				}
			});
		} else {
			DdUtil.setTitle(mthis, "查看大图(点击图片进行缩放)", null);
		}

		imageSDDownloader = new ImageDownloader(mthis,
				"/taldario/cache/ddsignupnearsignuplist/images/big/");
		imageSDDownloader.readCache = false;
		imageSDDownloader.readBitMapFromLocal(false);

		largerImage = (ImageView) findViewById(R.id.largerImage);
		

		imageSDDownloader.downloadAsync(signupimag, largerImage,
				new IdownloadAsyncCallBack() {
					@Override
					public void getCallBackImage(Bitmap bitmap, ImageView iv) {
						// On a null bitmap, the progress dialog is closed and the image gets no
						// click handler.
						if (bitmap == null) {
							mProgressDialog.dismiss();
						}
						if (bitmap != null) {
							try {
								largerImage
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {

												Intent it = new Intent(mthis,
														BigImgActivity.class);
												it.putExtra(
														"imgpath",
														"file:///"
																+ imageSDDownloader.mfile
																		.getAbsolutePath());

												DrawSaveActivity.this
														.startActivity(it);
											}
										});

								mProgressDialog.dismiss();
								// The bitmap is kept only on success, so onDestroy recycles
								// nothing when the download returned null.
								bmp = bitmap;

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		

	}

	// 注销图片
	@Override
	protected void onDestroy() {

		try {
			if (bmp != null) {
				bmp.recycle();
				System.gc();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	ImageView largerImage;

	TextView txt_content;
}
