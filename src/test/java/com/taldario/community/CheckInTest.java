package com.taldario.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.CheckInListActivity;
import com.taldario.ddlife.activity.CheckInPoiListActivity;
import com.taldario.ddlife.activity.CommentListActivity;
import com.taldario.ddlife.activity.SignDetailActivity;
import com.taldario.ddlife.activity.SignInfoActivity;
import com.taldario.ddlife.activity.SignSearchActivity;
import com.taldario.ddlife.activity.SignUpActivity;
import com.taldario.framework.util.UrlUtil;
import com.taldario.user.Users;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Check-ins: the places near the fix (as the web page's check-in opens them), a place's check-ins
 * with its landlord, checking in there with words and a photo, and the nearby feed.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	@Test
	public void checkInAtANearbyPlaceAndSeeItThereAndInTheFeed() throws Exception {
		Community.start();
		Intent bridge = new Intent().putExtra("url", (String) null).putExtra("actid", 0).putExtra("activity", "signup");
		CheckInPoiListActivity places = Screens.print(Screens.open(CheckInPoiListActivity.class, bridge));
		List<String> rows = Community.rows(places, R.id.list1);
		assertTrue(rows.toString(), rows.get(0).startsWith("天安门广场"));

		Screens.clickItem((ListView) places.findViewById(R.id.list1), 1);
		CheckInListActivity place = (CheckInListActivity) Screens.follow(places);
		assertTrue(Screens.text(place), Screens.texts(place).containsAll(List.of("天安门广场", "签到3次就可当地主!", "我要签到")));
		rows = Community.rows(place, R.id.singup_list);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("lily | 又来涮肉了"));

		Screens.click(place, R.id.txt_checkin);
		SignUpActivity signUp = (SignUpActivity) Screens.follow(place);
		Screens.click(signUp, R.id.g_head_top_but);
		assertEquals("随便写点什么吧。", Users.toast());
		Screens.type(signUp, R.id.comment_text, "来看升旗");
		Screens.click(signUp, R.id.photo);
		Community.choose(0);
		Community.pickPicture(signUp);
		assertEquals(View.VISIBLE, signUp.findViewById(R.id.crphotoclose).getVisibility());
		Screens.click(signUp, R.id.g_head_top_but);
		assertEquals("签到成功", Users.toast());
		assertTrue(signUp.isFinishing());

		Community.back(place, signUp);
		rows = Community.rows(place, R.id.singup_list);
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("xiaoming | 来看升旗"));
		View mine = ((ListView) place.findViewById(R.id.singup_list)).getAdapter().getView(1, null, null);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.sing_kind_pic1).getVisibility());

		// the nearby feed, from the places' tab
		Activity again = Screens.open(CheckInPoiListActivity.class, new Intent());
		Screens.click(again, R.id.tab1);
		CheckInListActivity feed = (CheckInListActivity) Screens.follow(again);
		rows = Community.rows(feed, R.id.singup_list);
		assertTrue(rows.toString(), rows.get(0).startsWith("xiaoming | @天安门广场 | 来看升旗"));
	}

	@Test
	public void commentOnACheckInThenItsAuthorReadsTheComment() {
		Community.start();
		// a place's check-ins, as the place's page opens them
		Intent fromPlace = new Intent().putExtra("pid", "p1002").putExtra("type", "this").putExtra("pname", "王府井百货大楼");
		fromPlace.putExtra("url", UrlUtil.getServiceUrl(org.robolectric.RuntimeEnvironment.getApplication(),
				R.string.get_commom_poi_signup_list) + "?pid=p1002");
		CheckInListActivity place = Screens.open(CheckInListActivity.class, fromPlace);
		Screens.clickItem((ListView) place.findViewById(R.id.singup_list), 1);
		SignDetailActivity detail = (SignDetailActivity) Screens.follow(place);
		assertTrue(Screens.text(detail), Screens.texts(detail).containsAll(List.of("lily@", "王府井百货大楼", "逛街累了，歇会儿", "关注", "暂无数据")));
		Screens.click(detail, R.id.send);
		assertEquals("请输入点评内容", Users.toast());
		Screens.type(detail, R.id.point_edit, "楼上新开了书店");
		Screens.click(detail, R.id.send);
		assertEquals("评论成功", Users.toast());
		List<String> said = Community.rows(detail, R.id.near_sign_up_view);
		assertEquals(1, said.size());
		assertTrue(said.get(0), said.get(0).startsWith("xiaoming | ") && said.get(0).endsWith(" | 楼上新开了书店"));

		// lily: the comments on her check-ins, and the check-in from there (opened with its id alone)
		Users.login("lily", "123456");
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
	public void placesToCheckInAtFilteredByDistrict() {
		Community.start();
		SignSearchActivity search = Screens.print(Screens.open(SignSearchActivity.class, new Intent()));
		assertTrue(Community.rows(search, R.id.list1).get(0), Community.rows(search, R.id.list1).get(0).startsWith("天安门广场"));
		Screens.click(search, R.id.g_head_top_but);
		AlertDialog districts = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		int chaoyang = -1;
		for (int i = 0; i < districts.getListView().getAdapter().getCount(); i++) {
			if ("朝阳区".equals(districts.getListView().getAdapter().getItem(i))) {
				chaoyang = i;
			}
		}
		Community.choose(chaoyang);
		if (ShadowAlertDialog.getLatestDialog() != districts) {
			Community.choose(0); // the whole district
		}
		List<String> rows = Community.rows(search, R.id.list1);
		assertTrue(rows.toString(), rows.size() > 0);
		for (String row : rows) {
			assertTrue(row, row.contains("朝阳区"));
		}
		Screens.clickItem((ListView) search.findViewById(R.id.list1), 1);
		assertEquals(CheckInListActivity.class, Screens.follow(search).getClass());
	}

	@Test
	public void afterAnEventsCheckInLeaveTheContactToTakePart() {
		Community.start();
		// as SignUpActivity opens it after a check-in for event 3
		Intent it = new Intent().putExtra("activity", "signup").putExtra("actid", 3);
		SignInfoActivity form = Screens.print(Screens.open(SignInfoActivity.class, it));
		assertTrue(Screens.text(form), Screens.texts(form).contains("成功签到\\(^o^)/"));
		Screens.click(form, R.id.btnOk);
		assertEquals("姓名不能为空", message());
		Screens.type(form, R.id.etName, "王小明");
		Screens.type(form, R.id.ettel, "1381234");
		Screens.type(form, R.id.etaddress, "北京市东城区东长安街1号");
		Screens.click(form, R.id.btnOk);
		assertEquals("手机号格式不正确", message());
		Screens.type(form, R.id.ettel, "13812345678");
		Screens.click(form, R.id.btnOk);
		assertEquals("您已成功参加活动!", message());
		Users.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(101, org.robolectric.Shadows.shadowOf(form).getResultCode());

		// next time the form is filled from the last
		SignInfoActivity again = Screens.open(SignInfoActivity.class, it);
		assertEquals("13812345678", ((android.widget.TextView) again.findViewById(R.id.ettel)).getText().toString());
	}

	private static String message() {
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
