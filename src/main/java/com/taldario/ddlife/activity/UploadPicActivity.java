/*
 * Lets the user choose an image from the album or take a photo, uploads it, and returns the
 * uploaded image's location to the caller. onCreate sets the upload endpoint and opens a two-item
 * chooser. The choice sets imgpath and starts albumGet or cameraGet from CameraActivity.
 * selPicCallback submits with request code 11, and submitFinishCallback finishes with result code
 * 1 and an "img" extra.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.taldario.framework.image.CameraActivity;
import com.taldario.framework.util.DdUtil;

import java.util.List;
import java.util.Map;

public class UploadPicActivity extends CameraActivity
{

	List<Map<String, String>> imageList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setUploadUrl("http://mapi.upload.example/rest/v1/image/uploadpoi");
		this.dealPhoto();
	}

	//处理图片的方法
	private void dealPhoto()
	{
		
		final String[] menu = { "从相册选择", "拍照上传"};
		AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
		builder.setTitle("请选择上传方式");
		builder.setItems(menu, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0) //从相册选择
				{
					imgpath = DdUtil.SIGNUPFILEPATH + "upload.jpg";
					albumGet();
				}
				else if (which == 1) //拍照上传
				{
					// Only the camera branch checks for an SD card; without one a system dialog is
					// shown and nothing is captured.
					if (DdUtil.hasSdCard())
					{
						imgpath = DdUtil.SIGNUPFILEPATH_CAMERA + "upload.jpg";
						cameraGet();
					}
					else
						DdUtil.systemDialog(mthis, "请插入SD卡");
				}
			}
		});
		builder.create().show();
	}

	protected void doSubmit(int requestCode, String type)
	{
		super.doSubmit(requestCode, type);
	}

	public void selPicCallback()
	{
		doSubmit(11, "this");
	}

	@Override
	public void submitFinishCallback(int requestCode)
	{
		Intent intent = new Intent();
		String uploaded = getResult();
		// When getResult returns null the inherited result field is passed back as is; otherwise
		// the returned name is appended to the small-image base path.
		intent.putExtra("img", uploaded == null ? result : "http://img.images.example/poi/small/" + uploaded);
		this.setResult(1, intent);
		this.finish();
	}
}
