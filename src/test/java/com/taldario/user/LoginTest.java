package com.taldario.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.FindFriendsActivity;
import com.taldario.ddlife.activity.UserLoginActivity;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.framework.util.DdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Log in with a seeded user, which calls back the job that waits for a user; the mistakes the
 * form and the server check for.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loggingInChecksThePasswordAndCallsBackTheWaitingJob() {
		final boolean[] called = new boolean[1];
		// a job that needs a user asks to log in (DdUtil.userLogin), and waits for the login
		Activity host = Screens.open(FindFriendsActivity.class, new Intent());
		assertFalse(DdUtil.userLogin(host, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				called[0] = true;
			}
		}));
		Users.answer(AlertDialog.BUTTON_POSITIVE);
		UserLoginActivity login = (UserLoginActivity) Screens.follow(host);
		Screens.click(login, R.id.login_new);
		assertEquals("用户名不能为空", Users.toast());

		Screens.type(login, R.id.loginuseraccount, "xiaoming");
		Screens.type(login, R.id.loginPassword, "wrong");
		Screens.click(login, R.id.login_new);
		assertEquals("用户名密码错误", Users.toast());
		assertEquals("-1", DdUtil.getUserId(login));

		Screens.type(login, R.id.loginPassword, "123456");
		Screens.click(login, R.id.login_new);
		assertEquals("10001", DdUtil.getUserId(login));
		assertEquals("xiaoming", DdUtil.getUserName(login));
		assertTrue(called[0]);
		assertTrue(login.isFinishing());
	}
}
