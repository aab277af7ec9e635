/*
 * Registers a new account through the real screens, starting from the login screen's register
 * link, and checks three outcomes in order. A mismatched confirmation is refused by the form, a
 * matching one registers and opens the profile, and the same name submitted again is refused by
 * the server. The steps depend on that order, since the last registration fails only because the
 * earlier one succeeded.
 */
package com.taldario.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.MyInfoActivity;
import com.taldario.ddlife.activity.UserLoginActivity;
import com.taldario.ddlife.activity.UserRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Register from the login screen, which logs the new user in and opens the profile; the mistakes the
 * form and the server check for.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registeringFromTheLoginScreenLogsInAndOpensTheProfile() {
		UserLoginActivity login = Screens.open(UserLoginActivity.class, new Intent());
		Screens.click(login, R.id.change_register);
		Activity register = Screens.follow(login);
		assertEquals(UserRegisterActivity.class, register.getClass());

		Screens.type(register, R.id.loginuseraccount, "newbie");
		Screens.type(register, R.id.loginPassword, "secret1");
		// secret2 differs from secret1, so the form itself must reject the submit and leave the
		// screen open for the retry below.
		Screens.type(register, R.id.loginPassword_sure, "secret2");
		Screens.click(register, R.id.register_new);
		assertEquals("两次密码输入不一样", Users.toast());

		Screens.type(register, R.id.loginPassword_sure, "secret1");
		Screens.click(register, R.id.register_new);
		// Registering shows a dialog, and tapping its negative button still leads on to the
		// profile.
		Users.answer(AlertDialog.BUTTON_NEGATIVE);
		Activity profile = Screens.follow(register);
		assertEquals(MyInfoActivity.class, profile.getClass());
		// Screens.text is the failure message, so a miss prints everything the profile shows.
		assertTrue(Screens.text(profile), Screens.texts(profile).contains("newbie"));
		assertTrue(Screens.text(profile), Screens.texts(profile).contains("粉丝(0人)"));
		assertTrue(register.isFinishing());

		// the name is taken now: the server's reason is shown
		Activity again = Screens.open(UserRegisterActivity.class, new Intent());
		Screens.type(again, R.id.loginuseraccount, "newbie");
		Screens.type(again, R.id.loginPassword, "secret1");
		Screens.type(again, R.id.loginPassword_sure, "secret1");
		Screens.click(again, R.id.register_new);
		assertEquals("用户名已被注册", Users.toast());
	}
}
