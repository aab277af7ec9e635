/*
 * Drives the check-in screens under Robolectric. A list of nearby places leads to one place's
 * check-ins, and from there to the sign-up screen, which posts words and a picture. The test then
 * returns to the place, whose list now holds the new check-in. The same check-in is then looked
 * for in the nearby feed and on the place's detail screen, so all three screens must read what the
 * sign-up stored.
 */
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
import com.taldario.ddlife.activity.PoiDetailActivity;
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
 * Checking in: the places near the fix (as the web page's check-in opens them), a place's check-ins
 * with its landlord, checking in there with words and a photo, the nearby feed, and the place's
 * detail with its check-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
	@Test
	public void checkInAtANearbyPlaceAndSeeItThereAndInTheFeed() throws Exception {
		Community.start();
		// The cast makes the String overload of putExtra apply, so "url" is present in the Intent
		// but holds null.
		Intent bridge = new Intent().putExtra("url", (String) null).putExtra("actid", 0).putExtra("activity", "signup");
		CheckInPoiListActivity places = Screens.print(Screens.open(CheckInPoiListActivity.class, bridge));
		List<String> rows = Community.rows(places, R.id.list1);
		assertTrue(rows.toString(), rows.get(0).startsWith("天安门广场"));

		// clickItem takes an adapter position, while rows() starts counting after the header
		// views; the screen that follows shows 天安门广场, the first row read above.
		Screens.clickItem((ListView) places.findViewById(R.id.list1), 1);
		CheckInListActivity place = (CheckInListActivity) Screens.follow(places);
		assertTrue(Screens.text(place), Screens.texts(place).containsAll(List.of("天安门广场", "签到3次就可当地主!", "我要签到")));
		rows = Community.rows(place, R.id.singup_list);
		// There are two check-ins before ours; after it there are three, which is also the count
		// the detail screen shows at the end.
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("lily | 又来涮肉了"));

		Screens.click(place, R.id.txt_checkin);
		SignUpActivity signUp = (SignUpActivity) Screens.follow(place);
		// Sending with no words is refused with a toast, and the list later grows by only one.
		Screens.click(signUp, R.id.g_head_top_but);
		assertEquals("随便写点什么吧。", Users.toast());
		Screens.type(signUp, R.id.comment_text, "来看升旗");
		Screens.click(signUp, R.id.photo);
		Community.choose(0);
		// choose(0) takes the first item of the photo dialog, which must lead to an
		// ACTION_GET_CONTENT request, or pickPicture throws.
		Community.pickPicture(signUp);
		assertEquals(View.VISIBLE, signUp.findViewById(R.id.crphotoclose).getVisibility());
		Screens.click(signUp, R.id.g_head_top_but);
		assertEquals("签到成功", Users.toast());
		assertTrue(signUp.isFinishing());

		// The finished sign-up's result is handed back by hand; only after this does the place
		// list show the new check-in, newest first.
		Community.back(place, signUp);
		rows = Community.rows(place, R.id.singup_list);
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("xiaoming | 来看升旗"));
		// Adapter position 1, as in the click above, is the new check-in; its picture view is
		// shown because a photo went with it.
		View mine = ((ListView) place.findViewById(R.id.singup_list)).getAdapter().getView(1, null, null);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.sing_kind_pic1).getVisibility());

		// the nearby feed, from the places' tab
		Activity again = Screens.open(CheckInPoiListActivity.class, new Intent());
		Screens.click(again, R.id.tab1);
		CheckInListActivity feed = (CheckInListActivity) Screens.follow(again);
		rows = Community.rows(feed, R.id.singup_list);
		assertTrue(rows.toString(), rows.get(0).startsWith("xiaoming | @天安门广场 | 来看升旗"));

		// the place's detail, as a place list opens it: its check-ins, the latest one, and the row to them all
		Intent poi = new Intent().putExtra("docID", "p1001").putExtra("cpID", "").putExtra("pname", "天安门广场")
				.putExtra("near", true).putExtra("imgurl", "").putExtra("mapid", "10").putExtra("isGasStation", false)
				.putExtra("score", "5").putExtra("price", "0");
		Activity detail = Screens.open(PoiDetailActivity.class, poi);
		// The count of 3 and the latest line both include the check-in just made.
		assertTrue(Screens.text(detail), Screens.texts(detail).containsAll(List.of("签到 (3次)", "xiaoming: 来看升旗")));
		Screens.click(detail, R.id.qiandao);
		CheckInListActivity all = (CheckInListActivity) Screens.follow(detail);
		assertTrue(Community.rows(all, R.id.singup_list).get(0).startsWith("xiaoming | 来看升旗"));
	}
}
