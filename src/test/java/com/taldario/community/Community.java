package com.taldario.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.user.Users;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper for the community screens: starts the app in Beijing (so that its config, with the
 * community's groups, is fetched) and logs xiaoming in; picks a picture as the gallery would; reads
 * a list's rows.
 */
public class Community {

	/**
	 * Starts from LogoActivity twice (the second time in Beijing) and logs xiaoming (10001) in. The
	 * device has its SD card in, where the app keeps the pictures it uploads.
	 */
	public static void start() {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Activity first = launch();
		first.getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", 10).commit();
		launch();
		Users.login("xiaoming", "123456");
	}

	private static Activity launch() {
		Activity logo = Screens.open(LogoActivity.class, new Intent());
		Screens.wait(Duration.ofSeconds(1));
		return Screens.follow(logo);
	}

	/** Chooses item which of the list dialog shown last, as a finger would. */
	public static void choose(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(which);
		Screens.settle();
	}

	/**
	 * The gallery's part: the screen asked for a picture (ACTION_GET_CONTENT); a PNG file is handed
	 * back as the picked one.
	 */
	public static void pickPicture(Activity from) throws IOException {
		Intent asked = shadowOf(from).getNextStartedActivity();
		if (asked == null || !Intent.ACTION_GET_CONTENT.equals(asked.getAction())) {
			throw new AssertionError("no picture asked for: " + asked);
		}
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(png);
		out.write(com.taldario.stubserver.Png.draw("picked_64x48.png"));
		out.close();
		shadowOf(from).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Screens.settle();
	}

	/** Hands the result a screen finished with back to the screen that opened it. */
	public static void back(Activity from, Activity opened) {
		Intent asked = new Intent(from, opened.getClass());
		shadowOf(from).receiveResult(asked, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		Screens.settle();
	}

	/** The texts of each row of a list (header and footer left out), as its adapter draws them. */
	public static List<String> rows(Activity activity, int list) {
		ListView view = (ListView) activity.findViewById(list);
		List<String> rows = new ArrayList<String>();
		for (int i = view.getHeaderViewsCount(); i < view.getAdapter().getCount() - view.getFooterViewsCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			List<String> texts = new ArrayList<String>();
			collect(row, texts);
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Taps the view of the screen that shows text. */
	public static void clickText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + Screens.text(activity));
		}
		view.performClick();
		Screens.settle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
