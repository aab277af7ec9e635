/*
 * Drives the check-in screens under Robolectric through Screens. Each test calls
 * Community.start(), opens a screen with the extras its real caller would send, then taps and
 * types. It then checks the shown texts, toasts, dialogs or result code. Tests that stop the
 * server restart it in finally, so later tests still reach it.
 */
package com.taldario.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.CheckInListActivity;
import com.taldario.ddlife.activity.CheckInPoiListActivity;
import com.taldario.ddlife.activity.CommentListActivity;
import com.taldario.ddlife.activity.SignDetailActivity;
import com.taldario.ddlife.activity.SignInfoActivity;
import com.taldario.ddlife.activity.SignSearchActivity;
import com.taldario.ddlife.activity.SignUpActivity;
import com.taldario.framework.util.UrlUtil;
import com.taldario.stubserver.StubServer;
import com.taldario.user.Users;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A check-in's comments, read by its author from her messages; an event's sign-up form after a
 * check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInDetailTest {
	@Test
	public void commentOnACheckInThenItsAuthorReadsTheComment() {
		Community.start();
		// a place's check-ins, as the place's page opens them
		Intent fromPlace = new Intent().putExtra("pid", "p1002").putExtra("type", "this").putExtra("pname", "王府井百货大楼");
		// The list URL is the service address resource with the place id as its query.
		fromPlace.putExtra("url", UrlUtil.getServiceUrl(org.robolectric.RuntimeEnvironment.getApplication(),
				R.string.get_commom_poi_signup_list) + "?pid=p1002");
		CheckInListActivity place = Screens.open(CheckInListActivity.class, fromPlace);
		// Position 1 because Screens.clickItem passes positions straight to the list, where header
		// rows take positions too.
		Screens.clickItem((ListView) place.findViewById(R.id.singup_list), 1);
		SignDetailActivity detail = (SignDetailActivity) Screens.follow(place);
		assertTrue(Screens.text(detail), Screens.texts(detail).containsAll(List.of("lily@", "王府井百货大楼", "逛街累了，歇会儿", "关注", "暂无数据")));
		// Sending with an empty box must be refused with a toast.
		Screens.click(detail, R.id.send);
		assertEquals("请输入点评内容", Users.toast());
		Screens.type(detail, R.id.point_edit, "楼上新开了书店");
		Screens.click(detail, R.id.send);
		assertEquals("评论成功", Users.toast());
		// Exactly one comment row must appear, starting with "xiaoming" and ending with the typed
		// text; the part between is not checked.
		List<String> said = Community.rows(detail, R.id.near_sign_up_view);
		assertEquals(1, said.size());
		assertTrue(said.get(0), said.get(0).startsWith("xiaoming | ") && said.get(0).endsWith(" | 楼上新开了书店"));

		// lily: the comments on her check-ins, and the check-in from there (opened with its id alone)
		Users.login("lily", "123456");
		// Opened with an empty Intent, so the list must come from lily's login alone.
		CommentListActivity comments = Screens.print(Screens.open(CommentListActivity.class, new Intent()));
		List<String> rows = Community.rows(comments, R.id.messageList);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("xiaoming | @王府井百货大楼 | 楼上新开了书店"));
		Screens.clickItem((ListView) comments.findViewById(R.id.messageList), 1);
		SignDetailActivity mine = (SignDetailActivity) Screens.follow(comments);
		assertTrue(Screens.text(mine), Screens.texts(mine).containsAll(List.of("lily@", "王府井百货大楼", "逛街累了，歇会儿")));
		assertEquals(View.GONE, mine.findViewById(R.id.image).getVisibility());
	}

	@Test
	public void aGraffitiCheckInOpenedByItsIdAloneShowsTheGraffiti() {
		Community.start();
		// a graffiti check-in, as the drawing screen hands its picture to the check-in screen
		Preferences.drawBitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		SignUpActivity signUp = Screens.open(SignUpActivity.class, new Intent().putExtra("type", "fp")
				.putExtra("pid", "p1003").putExtra("poiname", "老街涮肉(王府井店)"));
		Screens.type(signUp, R.id.comment_text, "画了一锅涮肉");
		Screens.click(signUp, R.id.g_head_top_but);
		Intent fromPlace = new Intent().putExtra("pid", "p1003").putExtra("type", "this").putExtra("url",
				UrlUtil.getServiceUrl(signUp, R.string.get_commom_poi_signup_list) + "?pid=p1003");
		CheckInListActivity place = Screens.open(CheckInListActivity.class, fromPlace);
		Screens.clickItem((ListView) place.findViewById(R.id.singup_list), 1);
		// Only the signId extra is read from the started Intent. The detail screen is then opened
		// with that id alone rather than through follow.
		String id = org.robolectric.Shadows.shadowOf(place).getNextStartedActivity().getStringExtra("signId");
		// as the comments on my check-ins open it
		SignDetailActivity detail = Screens.open(SignDetailActivity.class, new Intent().putExtra("signId", id));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tuyaimg).getVisibility());
	}

	@Test
	public void anEventsCheckInWithoutSharingOpensItsSignUpForm() {
		Community.start();
		// as a place's check-ins open it for event 1002; no share box is ticked
		SignUpActivity signUp = Screens.open(SignUpActivity.class, new Intent().putExtra("type", "this")
				.putExtra("pid", "p1004").putExtra("poiname", "京味烤鸭(前门店)").putExtra("actid", 1002)
				.putExtra("activity", "signup"));
		Screens.type(signUp, R.id.comment_text, "来参加美食节");
		Screens.click(signUp, R.id.g_head_top_but);
		// With actid and activity=signup in the Intent, posting must lead straight to the sign-up
		// form.
		assertTrue(Screens.follow(signUp) instanceof SignInfoActivity);
	}

	@Test
	public void aCommentThatCannotBeSentStaysToSendAgain() {
		Community.start();
		SignDetailActivity detail = Screens.open(SignDetailActivity.class, new Intent().putExtra("signId", "801"));
		Screens.type(detail, R.id.point_edit, "羊肉哪家的？");
		// Stopping the server makes the send fail, and it is restarted in finally even if the
		// click throws.
		StubServer.start().stop();
		try {
			Screens.click(detail, R.id.send);
		} finally {
			StubServer.start();
		}
		// The typed comment must still be in the box after the failed send.
		assertEquals("羊肉哪家的？", ((android.widget.TextView) detail.findViewById(R.id.point_edit)).getText().toString());
	}

	@Test
	public void afterAnEventsCheckInLeaveTheContactToTakePart() {
		Community.start();
		// as SignUpActivity opens it after a check-in for event 1002
		Intent it = new Intent().putExtra("activity", "signup").putExtra("actid", 1002);
		SignInfoActivity form = Screens.print(Screens.open(SignInfoActivity.class, it));
		// The doubled backslash in the literal is one backslash in the shown text.
		assertTrue(Screens.text(form), Screens.texts(form).contains("成功签到\\(^o^)/"));
		Screens.click(form, R.id.btnOk);
		// The name is checked first. Then a 7-digit number fails the phone check and 11 digits
		// pass.
		assertEquals("姓名不能为空", message());
		Screens.type(form, R.id.etName, "王小明");
		Screens.type(form, R.id.ettel, "1381234");
		Screens.type(form, R.id.etaddress, "北京市东城区东长安街1号");
		Screens.click(form, R.id.btnOk);
		assertEquals("手机号格式不正确", message());
		Screens.type(form, R.id.ettel, "13812345678");
		Screens.click(form, R.id.btnOk);
		assertEquals("您已成功参加活动!", message());
		// Answering the success dialog with its positive button must set result code 101.
		Users.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(101, org.robolectric.Shadows.shadowOf(form).getResultCode());

		// next time the form is filled from the last
		SignInfoActivity again = Screens.open(SignInfoActivity.class, it);
		assertEquals("13812345678", ((android.widget.TextView) again.findViewById(R.id.ettel)).getText().toString());
	}

	private static String message() {
		// Message of the most recent AlertDialog, read through its Robolectric shadow. It throws
		// if no dialog was shown.
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
