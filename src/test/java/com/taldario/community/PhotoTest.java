package com.taldario.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.ImageGllayActivity;
import com.taldario.ddlife.activity.UploadPicActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Photos: picking one to upload for a web page (the page's "uploadpic"), and a place's photos one
 * at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Test
	public void pickAPictureAndUploadItForTheWebPage() throws Exception {
		Community.start();
		UploadPicActivity upload = Screens.open(UploadPicActivity.class, new Intent());
		Community.choose(0);
		Community.pickPicture(upload);
		assertTrue(upload.isFinishing());
		assertEquals(1, shadowOf(upload).getResultCode());
		String img = shadowOf(upload).getResultIntent().getStringExtra("img");
		// the page gets the address of the picture just uploaded
		assertTrue(img, img.startsWith("http://") && img.contains("/upload_"));
	}

	@Test
	public void aPlacesPhotosOneAtATime() throws Exception {
		Community.start();
		// the place's photos, as the photo grid has them and hands them on
		InputStream in = new URL("http://127.0.0.1:8765/aface/getpicurl.do?poiid=p1001").openStream();
		String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		ImageGllayActivity gallery = Screens.print(Screens.open(ImageGllayActivity.class,
				new Intent().putExtra("json", json).putExtra("poiid", "p1001")));
		assertEquals("1/1", ((TextView) gallery.findViewById(R.id.num_text)).getText().toString());
		assertEquals(1, ((Gallery) gallery.findViewById(R.id.gllayer)).getAdapter().getCount());
	}
}
