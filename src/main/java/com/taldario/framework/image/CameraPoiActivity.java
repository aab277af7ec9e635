/*
 * Turns the CameraActivity flow into pick-and-upload. Each pick points imgpath at the camera
 * directory and remembers which path started it, and selPicCallback uploads at once. An upload
 * whose getResult is non-null reaches CameraCallback with that request code; any other outcome
 * shows a failure tip.
 */
package com.taldario.framework.image;

import android.app.ProgressDialog;

import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;

/**
 * 商户图片上传的基类：拍照或选图后立即上传，上传成功后回调 CameraCallback，
 * getResult 取得服务端保存的图片名。
 */
public class CameraPoiActivity extends CameraActivity {

	public ProgressDialog progressDialog;
	public boolean near;// 附近poi
	public boolean isFav;// 是否收藏
	public ArrayList<String> array;// 商户信息

	/**
	 * Set by cameraCustom or albumCustom and passed through doSubmit, so CameraCallback learns
	 * whether the image came from the camera or the gallery.
	 */
	private int pickRequest;

	/**
	 * 拍照并上传
	 */
	public void cameraCustom() {
		pickRequest = CAMERA_REQUEST;
		imgpath = DdUtil.SIGNUPFILEPATH_CAMERA + "upload.jpg";
		cameraGet();
	}

	/**
	 * 从相册选图并上传
	 */
	public void albumCustom() {
		pickRequest = ALBUM_REQUEST;
		imgpath = DdUtil.SIGNUPFILEPATH_CAMERA + "upload.jpg";
		albumGet();
	}

	@Override
	public void selPicCallback() {
		doSubmit(pickRequest, null);
	}

	@Override
	public void submitFinishCallback(int requestCode) {
		if (getResult() != null) {
			CameraCallback(requestCode);
		} else {
			DdUtil.showTip(this, "图片上传失败");
		}
	}

	/**
	 * 图片上传完成的回调，给子类重写
	 */
	public void CameraCallback(int requestCode) {
	}
}
