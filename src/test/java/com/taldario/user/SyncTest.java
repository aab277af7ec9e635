package com.taldario.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.weibo.LoginWeiboActivity;
import com.taldario.framework.weibo.PostRenrenAsyncTask;
import com.taldario.framework.weibo.PostSinaAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The sync settings (from MoreActivity): turning the Sina and Renren switches on signs in, and a
 * post then goes out with them, as the publishing screens send it.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Test
	public void turningSyncOnSignsInAndPostsGoOut() {
		LoginWeiboActivity sync = Screens.open(LoginWeiboActivity.class, new Intent());
		CheckBox sina = (CheckBox) sync.findViewById(R.id.cb_sina_sync);
		assertFalse(sina.isChecked());

		// Sina: the switch asks for the account; an empty password is refused and asked again
		Screens.click(sync, R.id.cb_sina_sync);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.username)).setText("weibo_fan");
		Users.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("请输入用户名和密码", Users.toast());
		assertFalse(sina.isChecked());
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("weibo_fan", ((EditText) dialog.findViewById(R.id.username)).getText().toString());
		((EditText) dialog.findViewById(R.id.password)).setText("pw123456");
		Users.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("登录成功!", Users.toast());
		assertTrue(sina.isChecked());
		assertTrue(DdUtil.sinaLogin(sync));
		// the account's password is not kept on the phone
		assertEquals("", DdUtil.readPreferences(sync, "sina_password"));

		new PostSinaAsyncTask("在丁丁生活发现一家好店", sync).execute();
		Screens.settle();
		assertEquals("已成功分享到新浪微博!!", message());
		new PostSinaAsyncTask("", sync).execute();
		Screens.settle();
		assertEquals("内容为空", message());

		// Renren: the switch signs in at once; a post goes out
		Screens.click(sync, R.id.cb_renren_sync);
		assertEquals("人人网验证成功!", Users.toast());
		assertTrue(((CheckBox) sync.findViewById(R.id.cb_renren_sync)).isChecked());
		new PostRenrenAsyncTask("在丁丁生活发现一家好店", sync).execute();
		Screens.settle();
		assertEquals("已成功分享到人人网", message());

		// the switches stay on when the screen opens again; turning one off signs out
		LoginWeiboActivity again = Screens.open(LoginWeiboActivity.class, new Intent());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_sina_sync)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_renren_sync)).isChecked());
		Screens.click(again, R.id.cb_renren_sync);
		assertFalse(DdUtil.renrenIsLogin(again));
	}

	private static String message() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
