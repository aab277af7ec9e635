/*
 * Follows a logged-in user from the app's start to the profile, then through it. It checks the
 * shown counts and text and the empty favourites, then the edit form: a job that is too long, a
 * cropped avatar from the album, and saved edits. Last come the password change and a login with
 * the new password. Results between Activities are handed over with Robolectric's receiveResult.
 * The avatar is compared byte for byte with what the server serves under the new head name. Files,
 * shared preferences and the logged-in user carry state from one step to the next.
 */
package com.taldario.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.ChangePasswordActivity;
import com.taldario.ddlife.activity.MyInfoActivity;
import com.taldario.ddlife.activity.MyInfoModifiedActivity;
import com.taldario.ddlife.activity.my.MyCollectionActivity;
import com.taldario.ddlife.activity.newedition.NewMainActivity;
import com.taldario.ddlife.user.UserManager;
import com.taldario.framework.util.DdUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A logged-in user's profile: what it shows, editing it, changing the password.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void profileShowsTheUserAndTakesEditsAndANewPassword() throws Exception {
		// from the app's start (a later run: the new home), logged in, the home's settings button opens my profile
		Activity logo = Screens.open(LogoActivity.class, new Intent());
		// Screens.wait gives the logo screen a second to start its next screen before follow reads
		// it.
		Screens.wait(Duration.ofSeconds(1));
		// Writing currentcityid 10 into taldario_life on the first run is what sends the second
		// start to NewMainActivity.
		Screens.follow(logo).getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", 10).commit();
		logo = Screens.open(LogoActivity.class, new Intent());
		Screens.wait(Duration.ofSeconds(1));
		Activity home = Screens.follow(logo);
		assertEquals(NewMainActivity.class, home.getClass());
		Users.login("xiaoming", "123456");
		Screens.click(home, R.id.setting);
		MyInfoActivity profile = (MyInfoActivity) Screens.follow(home);
		assertTrue(Screens.text(profile), Screens.texts(profile).contains("小明"));
		assertTrue(Screens.text(profile), Screens.texts(profile).contains("周末就去吃火锅"));
		assertTrue(Screens.text(profile), Screens.text(profile).contains("北京 | "));
		assertTrue(Screens.text(profile), Screens.texts(profile).contains("关注(1人)"));
		assertTrue(Screens.text(profile), Screens.texts(profile).contains("粉丝(2个)"));
		// text reads one TextView by id, for numbers that stand alone in their view.
		assertEquals("2", text(profile, R.id.myinfo_landlordnums_tv));
		assertEquals("3", text(profile, R.id.myinfo_badgenums_tv));
		assertEquals("260", text(profile, R.id.myinfo_fortune_tv));

		// my favourites (kept on the phone): places and routes, none yet
		FollowTest.clickText(profile, "我的收藏");
		Activity favourites = Screens.follow(profile);
		assertEquals(MyCollectionActivity.class, favourites.getClass());
		Screens.click(favourites, R.id.my_cllection_tv2);
		assertEquals(1, ((android.widget.ListView) favourites.findViewById(R.id.my_coll_list)).getCount());

		// edit: the summary line opens the form, filled from the stored user
		Screens.click(profile, R.id.myinfo_head_other);
		Activity edit = Screens.follow(profile);
		assertEquals(MyInfoModifiedActivity.class, edit.getClass());
		assertEquals("工程师", text(edit, R.id.job_edit));
		assertEquals("1988-05-12", text(edit, R.id.birthday));
		// The message names a 10-character limit; this text is far past it either way.
		Screens.type(edit, R.id.job_edit, "这个职业的名字实在是太长了超过了二十个字的限制");
		Screens.click(edit, R.id.button_commont);
		assertEquals("职业字数过多,请控制在10字以内", Users.toast());
		// a new avatar, from the album (cropped)
		Screens.click(edit, R.id.imgphoto);
		// Item 0 of the photo dialog picks the album, which must start ACTION_GET_CONTENT.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent album = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File picture = new File(edit.getCacheDir(), "me.png");
		// Writes a blank 40x40 PNG to the cache directory and closes it, so the file is complete
		// before its Uri becomes the album's result.
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The next started Intent is answered with RESULT_OK and no data, and the saved upload.jpg
		// is kept to compare with the server's copy.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, null);
		Screens.settle();
		byte[] avatar = Files.readAllBytes(new File(DdUtil.SIGNUPFILEPATH + "upload.jpg").toPath());
		Screens.type(edit, R.id.name, "明明");
		Screens.type(edit, R.id.job_edit, "厨师");
		Screens.type(edit, R.id.introduce_edit, "换了工作");
		Screens.click(edit, R.id.button_commont);
		assertEquals("修改成功!", Users.toast());
		assertTrue(edit.isFinishing());
		// The finished form's result Intent is handed to the profile under request code 10, and
		// settle lets the profile redraw.
		shadowOf(profile).receiveResult(new Intent(profile, MyInfoModifiedActivity.class), 10,
				shadowOf(edit).getResultIntent());
		Screens.settle();
		assertTrue(Screens.text(profile), Screens.texts(profile).contains("明明"));
		assertTrue(Screens.text(profile), Screens.text(profile).contains("| 厨师"));
		assertTrue(Screens.text(profile), Screens.texts(profile).contains("换了工作"));
		// the avatar was uploaded: the profile names it, and the server hands it out
		String head = DdUtil.getBbshead(profile);
		assertTrue(head, head.endsWith(".jpg"));
		try (InputStream in = new URL(profile.getString(R.string.user_bbs_pic) + head).openStream()) {
			assertArrayEquals(avatar, in.readAllBytes());
		}
		// read back from the server
		MyInfoActivity again = Screens.open(MyInfoActivity.class, new Intent());
		assertTrue(Screens.text(again), Screens.text(again).contains("| 厨师"));

		// change the password, from the form
		Activity form = Screens.open(MyInfoModifiedActivity.class, new Intent());
		Screens.click(form, R.id.changepwd);
		Activity password = Screens.follow(form);
		assertEquals(ChangePasswordActivity.class, password.getClass());
		// The checks run in order: old password present, new one at least 6 characters, then old
		// one correct; so abc fails on length before wrong1 is checked.
		Screens.click(password, R.id.confirmModifyBtn);
		assertEquals("请输入原密码", Users.toast());
		Screens.type(password, R.id.oldid, "wrong1");
		Screens.type(password, R.id.newid, "abc");
		Screens.type(password, R.id.repeatid, "abc");
		Screens.click(password, R.id.confirmModifyBtn);
		assertEquals("密码不能小于6位", Users.toast());
		Screens.type(password, R.id.newid, "654321");
		Screens.type(password, R.id.repeatid, "654321");
		Screens.click(password, R.id.confirmModifyBtn);
		assertEquals("原密码错误", Users.toast());
		Screens.type(password, R.id.oldid, "123456");
		Screens.click(password, R.id.confirmModifyBtn);
		assertEquals("密码修改成功", Users.toast());

		// log out (as MoreActivity does) and in with the new password
		UserManager.getInstance(profile).userQuit(profile);
		Users.login("xiaoming", "123456");
		assertEquals("用户名密码错误", Users.toast());
		Users.login("xiaoming", "654321");
		assertEquals("10001", DdUtil.getUserId(profile));
	}

	/**
	 * Reads a TextView's current text by id; a view of another type fails the cast.
	 */
	private static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}
}
