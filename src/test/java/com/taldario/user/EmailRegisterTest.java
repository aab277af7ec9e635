/*
 * Walks RegisterActivity through its checks in the order the form makes them: a malformed email,
 * then a missing nickname, then a registration that logs the user in and finishes the form. It
 * then checks the new profile and logs out. A second registration of the same email must be
 * refused, and a login with the first password must succeed. DdUtil.getUserName is read after each
 * success to show the login took.
 */
package com.taldario.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.MyInfoActivity;
import com.taldario.ddlife.activity.RegisterActivity;
import com.taldario.ddlife.activity.UserLoginActivity;
import com.taldario.ddlife.user.UserManager;
import com.taldario.framework.util.DdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The older register form (email, nickname, sex, birthday; nothing starts it): it registers,
 * logs in and closes; the mistakes it checks for, and an email already taken.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailRegisterTest {

	@Test
	public void registeringByEmailLogsIn() {
		Activity form = Screens.open(RegisterActivity.class, new Intent());
		Screens.type(form, R.id.unameEdit, "fan");
		Screens.click(form, R.id.registerBtn);
		// The email is checked before the nickname, so with a bad address and no nickname only the
		// email message shows.
		assertEquals("请输入正确的邮箱", Users.toast());
		Screens.type(form, R.id.unameEdit, "fan@example.com");
		// The & here is what the login at the end checks.
		Screens.type(form, R.id.passwdEdit, "secret&1");
		Screens.click(form, R.id.registerBtn);
		assertEquals("请填写昵称", Users.toast());
		Screens.type(form, R.id.nickNameEdit, "小粉");
		Screens.click(form, R.id.registerBtn);
		assertEquals("注册成功", Users.toast());
		assertTrue(form.isFinishing());
		assertEquals("fan@example.com", DdUtil.getUserName(form));
		Activity profile = Screens.open(MyInfoActivity.class, new Intent());
		assertTrue(Screens.text(profile), Screens.texts(profile).contains("小粉"));
		assertTrue(Screens.text(profile), Screens.text(profile).contains("岁 | "));

		// Logging out comes before the second form; the other password does not matter, since the
		// email alone is refused.
		UserManager.getInstance(form).userQuit(form);
		Activity again = Screens.open(RegisterActivity.class, new Intent());
		Screens.type(again, R.id.unameEdit, "fan@example.com");
		Screens.type(again, R.id.passwdEdit, "secret1");
		Screens.type(again, R.id.nickNameEdit, "小粉");
		Screens.click(again, R.id.registerBtn);
		assertEquals("该邮箱已被注册", Users.toast());

		// the password, "&" and all, logs in
		Activity login = Screens.open(UserLoginActivity.class, new Intent());
		Screens.type(login, R.id.loginuseraccount, "fan@example.com");
		Screens.type(login, R.id.loginPassword, "secret&1");
		Screens.click(login, R.id.login_new);
		assertEquals("fan@example.com", DdUtil.getUserName(login));
	}
}
