package com.taldario.user;

import android.app.AlertDialog;
import android.content.Intent;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.UserLoginActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper for screens that need a user: logs in through the app's own login screen (opened
 * with the Intent that DDService.userLogin builds), as a user would. The stand-in server ships
 * users (stubs/com/taldario/stubserver/SeedUsers.java, password 123456), e.g. "xiaoming" (10001).
 */
public class Users {

	public static UserLoginActivity login(String name, String password) {
		UserLoginActivity login = Screens.open(UserLoginActivity.class, new Intent());
		Screens.type(login, R.id.loginuseraccount, name);
		Screens.type(login, R.id.loginPassword, password);
		Screens.click(login, R.id.login_new);
		return login;
	}

	/** The text of the last toast. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a button of the dialog shown last (AlertDialog.BUTTON_POSITIVE, …) and lets the screen settle. */
	public static void answer(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no dialog is shown");
		}
		dialog.getButton(which).performClick();
		Screens.settle();
	}
}
