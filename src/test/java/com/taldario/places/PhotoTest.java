/*
 * Opens the 老街涮肉 detail, signs a user in and follows its photo row to the gallery, then uploads a
 * generated PNG through the album chooser and checks that the gallery lists it under that user.
 * detail() builds the extras a place list would send and is reused by other tests, which set the
 * class themselves. The upload screen is opened by hand from the Intent the detail started, and
 * its album request is answered with a temporary file.
 */
package com.taldario.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.ImageGllayActivity;
import com.taldario.ddlife.activity.PoiDetailActivity;
import com.taldario.ddlife.activity.UploadPictureActivty;
import com.taldario.ddlife.user.UserManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A place's photos: the photo row opens the gallery; a photo picked from the album is uploaded
 * with its caption and then shows in the gallery; a photo opens full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	/** The Intent a place list builds for 老街涮肉 */
	static Intent detail() {
		// The Intent has no component, so callers must call setClass before opening it, and they
		// may replace any extra, such as score.
		Intent it = new Intent();
		it.putExtra("docID", "p1003");
		it.putExtra("cpID", "");
		it.putExtra("pname", "老街涮肉(王府井店)");
		it.putExtra("near", false);
		it.putExtra("imgurl", "");
		it.putExtra("mapid", "10");
		it.putExtra("isGasStation", false);
		it.putExtra("score", "4");
		it.putExtra("price", "95");
		return it;
	}

	@Test
	public void photoPickedFromTheAlbumShowsInTheGallery() throws Exception {
		Activity detail = Screens.open(PoiDetailActivity.class, detail().setClass(org.robolectric.RuntimeEnvironment.getApplication(), PoiDetailActivity.class));
		// Signing in first makes the uploaded photo carry 小丁 as its uploader.
		UserManager.getInstance(detail).initialUserByJson(
				"{\"infoMap\":{\"userinfo\":{\"userid\":\"u7\",\"username\":\"小丁\"}},\"resultList\":[],\"resultMap\":[]}");
		Screens.click(detail, R.id.poipic);
		Activity gallery = Screens.follow(detail);
		assertEquals(UploadPictureActivty.class, gallery.getClass());
		// Before the upload, the gallery shows 丁丁生活 as an uploader.
		assertTrue(Screens.text(gallery), Screens.texts(gallery).contains("上传者：丁丁生活"));

		// the toolbar's photo button: pick from the album
		detail.findViewById(R.id.tab3).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		// A lone ACTION_UP on the toolbar's tab is enough to open the chooser dialog.
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.up_load_pic_id).performClick();
		Intent asked = shadowOf(detail).getNextStartedActivity();
		Activity upload = Screens.open(UploadPictureActivty.class, asked);
		// As soon as it opens, the upload screen asks the system for content from the album.
		Intent album = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());

		File picked = File.createTempFile("picked", ".png");
		FileOutputStream out = new FileOutputStream(picked);
		// A real 40×30 PNG is written, so the returned Uri points at a file that decodes as an
		// image.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// settle runs the work queued by the result before the caption is typed.
		Screens.settle();
		Screens.type(upload, R.id.imageedit, "门口的招牌");
		Screens.click(upload, R.id.submitpic);
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(done).getMessage().toString(), shadowOf(done).getMessage().toString().contains("上传成功"));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog closes the upload screen.
		assertTrue(upload.isFinishing());

		Screens.click(detail, R.id.poipic);
		gallery = Screens.follow(detail);
		assertTrue(Screens.text(gallery), Screens.texts(gallery).contains("门口的招牌") && Screens.texts(gallery).contains("上传者：小丁"));
		GridView grid = (GridView) gallery.findViewById(R.id.gridpic);
		Screens.clickItem(grid, 1);
		Activity full = Screens.follow(gallery);
		assertEquals(ImageGllayActivity.class, full.getClass());
		// After the upload, the full-screen viewer's counter shows a total of 2.
		assertTrue(Screens.text(full), Screens.texts(full).contains("1/2"));
	}
}
