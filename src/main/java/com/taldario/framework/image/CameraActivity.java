/*
 * Activity base class that gets one picture from the gallery or the camera, rewrites it as a
 * scaled JPEG at imgpath, can pass it through the system crop screen, and then posts it with the
 * text fields in values to uploadUrl. Selection runs albumGet or cameraGet, then onActivityResult,
 * then picked, then selPicCallback, either directly or after the crop result. Upload runs doSubmit
 * on a background task, stores the raw response in result and calls submitFinishCallback on the
 * main thread. Subclasses drive the flow by overriding the two callbacks and then reading
 * getResult or getB.
 */
package com.taldario.framework.image;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.util.DdUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 拍照/相册选图并上传的基类。子类在 doSubmit 中填好 values 后调用 super.doSubmit，
 * 上传结果放在 result 中，再回调 submitFinishCallback。
 */
public class CameraActivity extends TaldarioActivity {

	/**
	 * Request codes routed by onActivityResult; CameraPoiActivity also reuses them to remember
	 * which pick path was started.
	 */
	static final int ALBUM_REQUEST = 3021;// 相册
	static final int CAMERA_REQUEST = 3022;// 拍照
	static final int CUT_REQUEST = 3023;// 裁剪

	/** 选中图片保存的路径 */
	protected String imgpath = DdUtil.SIGNUPFILEPATH + "upload.jpg";
	/** 上传的文字参数 */
	protected Map<String, String> values = new HashMap<String, String>();
	/** 上传后服务端的返回 */
	protected String result;
	/** 选图后是否裁剪 */
	protected boolean isNeedCut = false;

	/**
	 * Must be set before doSubmit, because it is read on the background thread.
	 */
	private String uploadUrl;
	/** 多图时的图片数，图片为 SIGNUPFILEPATH_CAMERA + "upload1.jpg" 至 "upload{picnum}.jpg" */
	private int picnum = 0;

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public void setPicnum(int picnum) {
		this.picnum = picnum;
	}

	/**
	 * 从相册选图
	 */
	public void albumGet() {
		Intent it = new Intent(Intent.ACTION_GET_CONTENT);
		it.setType("image/*");
		startActivityForResult(it, ALBUM_REQUEST);
	}

	/**
	 * 拍照，照片存到 imgpath
	 */
	public void cameraGet() {
		// The camera app writes straight into this file, so its directory is created first.
		File f = new File(imgpath);
		f.getParentFile().mkdirs();
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(it, CAMERA_REQUEST);
	}

	/**
	 * 选中的图片
	 */
	public Bitmap getB() {
		return BitmapDecoder.decodeFile(imgpath);
	}

	/**
	 * 上传返回的图片名（infoMap 的 imgpath），上传失败为 null
	 */
	public String getResult() {
		// Any missing layer gives null: unparsable JSON, no infoMap, or no imgpath key.
		// CameraPoiActivity treats that null as a failed upload.
		CommonBeanResult rs = DdUtil.parseToCommonBean(result);
		if (rs == null || rs.getInfoMap() == null || rs.getInfoMap().get("imgpath") == null) {
			return null;
		}
		return rs.getInfoMap().get("imgpath").toString();
	}

	/**
	 * 把图片以jpg存到 path，成功时返回 true
	 */
	public boolean SaveStream(Bitmap bmp, String path) {
		// After a successful close, out is set to null so finally does not close it again. On an
		// exception, finally closes the stream that was left open.
		FileOutputStream out = null;
		try {
			File f = new File(path);
			f.getParentFile().mkdirs();
			out = new FileOutputStream(f);
			// Quality 90. The result of compress is returned, so a false from compress is reported
			// even though nothing was thrown.
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			out = null;
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick fires no callback. The camera branch
		// ignores data because the photo was already written to imgpath through EXTRA_OUTPUT.
		if (resultCode == RESULT_OK) {
			if (requestCode == ALBUM_REQUEST && data != null && data.getData() != null) {
				picked(data.getData());
			} else if (requestCode == CAMERA_REQUEST) {
				picked(Uri.fromFile(new File(imgpath)));
			} else if (requestCode == CUT_REQUEST) {
				// The crop screen writes back into imgpath, so the callback can read the file
				// without another decode step.
				selPicCallback();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 压缩后存到 imgpath，需要时先裁剪，再回调 selPicCallback
	 */
	private void picked(Uri uri) {
		Bitmap bmp = null;
		try {
			// A thrown exception and a null result both end in the read-failed tip, with no
			// callback.
			bmp = BitmapDecoder.decodeUriScaled(this, uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bmp == null) {
			DdUtil.showTip(this, "读取图片失败");
			return;
		}
		// On the camera path imgpath is both source and destination, so the photo file is replaced
		// by the re-encoded, scaled JPEG.
		boolean saved = SaveStream(bmp, imgpath);
		// Recycled whether or not saving worked. Later readers decode the file again through getB.
		bmp.recycle();
		if (!saved) {
			DdUtil.showTip(this, "保存图片失败");
			return;
		}
		if (isNeedCut) {
			Uri out = Uri.fromFile(new File(imgpath));
			// The crop input and output are the same file, with a 1:1 aspect ratio and a 200x200
			// output.
			Intent it = new Intent("com.android.camera.action.CROP");
			it.setDataAndType(out, "image/*");
			it.putExtra("crop", "true");
			it.putExtra("aspectX", 1);
			it.putExtra("aspectY", 1);
			it.putExtra("outputX", 200);
			it.putExtra("outputY", 200);
			it.putExtra(MediaStore.EXTRA_OUTPUT, out);
			try {
				startActivityForResult(it, CUT_REQUEST);
				return;
			} catch (ActivityNotFoundException e) {
				// When no activity handles the crop action, the flow falls through to
				// selPicCallback with the uncropped image.
				e.printStackTrace();// 没有裁剪程序则不裁剪
			}
		}
		selPicCallback();
	}

	/**
	 * 后台把 values 和图片上传到 uploadUrl，完成后在主线程回调 submitFinishCallback
	 */
	protected void doSubmit(final int requestCode, String type) {
		// mProgressDialog comes from the parent class through initProgressDialog. It is dismissed
		// in onPostExecute, which runs on the main thread.
		initProgressDialog();
		mProgressDialog.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Map<String, File> files = new HashMap<String, File>();
				// With picnum set, upload1.jpg to upload{picnum}.jpg under the camera directory
				// are sent instead of imgpath. For example, picnum 2 sends upload1.jpg and
				// upload2.jpg, each only if it exists.
				if (picnum > 0) {
					for (int i = 1; i <= picnum; i++) {
						addFile(files, DdUtil.SIGNUPFILEPATH_CAMERA + "upload" + i + ".jpg");
					}
				} else {
					addFile(files, imgpath);
				}
				// postMultiParams returns null on any failure, so result can be null and getResult
				// then returns null.
				return NetUtil.postMultiParams(CameraActivity.this, uploadUrl, values, files, "file");
			}

			@Override
			protected void onPostExecute(String s) {
				mProgressDialog.dismiss();
				// result is stored before the callback, so getResult called inside
				// submitFinishCallback sees this response.
				result = s;
				submitFinishCallback(requestCode);
			}
		}.execute();
	}

	private static void addFile(Map<String, File> files, String path) {
		// Missing files are skipped without notice. The map is keyed by file name, so two paths
		// ending in the same name keep only the last one.
		File f = new File(path);
		if (f.exists()) {
			files.put(f.getName(), f);
		}
	}

	/**
	 * 选图完成的回调，给子类重写
	 */
	public void selPicCallback() {
	}

	/**
	 * 上传完成的回调，给子类重写
	 */
	public void submitFinishCallback(int requestCode) {
	}
}
