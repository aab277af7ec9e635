/*
 * Follows a user end to end from a logged-in profile: the follow list, then finding a user and
 * following her after a confirm dialog. The follow list must reload on return, and her profile,
 * her fans, a fan's profile and her places are checked before she is unfollowed. clickText reaches
 * screens by a TextView's exact text, climbing to a clickable parent. row and names read lists by
 * asking the adapter to draw each row. The expected names and their order come from the logged-in
 * user's seeded follows.
 */
package com.taldario.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.FindFriendsActivity;
import com.taldario.ddlife.activity.FocusListActivity;
import com.taldario.ddlife.activity.FunsActivity;
import com.taldario.ddlife.activity.MyAreaListActivity;
import com.taldario.ddlife.activity.MyInfoActivity;
import com.taldario.ddlife.activity.TAInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Follows and fans, from my profile: my follows, finding a user and following him, his profile,
 * his fans (a fan's profile) and his places; unfollowing.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

	@Test
	public void findAndFollowAUserThenSeeHimInMyFollowsAndMeInHisFans() {
		// xiaoming has one follow, xiaohong, which is what the 关注(1人) entry leads to.
		Users.login("xiaoming", "123456");
		MyInfoActivity profile = Screens.open(MyInfoActivity.class, new Intent());
		clickText(profile, "关注(1人)");
		FocusListActivity follows = (FocusListActivity) Screens.follow(profile);
		assertEquals(List.of("xiaohong"), names(follows, R.id.focusList));

		// "+关注" in the title bar finds friends
		Screens.click(follows, R.id.g_head_top_but);
		FindFriendsActivity find = (FindFriendsActivity) Screens.follow(follows);
		Screens.click(find, R.id.find_friends_butSearch);
		// An empty query gives only this toast.
		assertEquals("查询内容不能为空", Users.toast());
		Screens.type(find, R.id.find_friends_search, "莉");
		Screens.click(find, R.id.find_friends_butSearch);
		assertEquals(List.of("lily"), names(find, R.id.focusList));
		// row counts header rows, unlike names, so the single match is drawn at position 1.
		View lily = row(find, R.id.focusList, 1);
		android.widget.Button follow = lily.findViewById(R.id.focus_list_but);
		assertEquals("+关注", follow.getText().toString());
		follow.performClick();
		// Following asks for confirmation; once the positive button is pressed, the redrawn row's
		// button reads 取消关注.
		Users.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("关注成功", Users.toast());
		assertEquals("取消关注", ((TextView) row(find, R.id.focusList, 1).findViewById(R.id.focus_list_but)).getText().toString());

		// back: my follows reload
		find.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The find screen's result Intent is handed to follows by hand under request code 1, and
		// settle lets the reload run; lily then comes first.
		shadowOf(follows).receiveResult(new Intent(follows, FindFriendsActivity.class), 1, shadowOf(find).getResultIntent());
		Screens.settle();
		assertEquals(List.of("lily", "xiaohong"), names(follows, R.id.focusList));

		// her profile: followed; her fans include me; her places
		Screens.clickItem((ListView) follows.findViewById(R.id.focusList), 1);
		Activity her = Screens.follow(follows);
		assertEquals(TAInfoActivity.class, her.getClass());
		assertTrue(Screens.text(her), Screens.texts(her).contains("莉莉"));
		assertEquals("取消关注", ((TextView) her.findViewById(R.id.titBtn)).getText().toString());
		clickText(her, "TA的粉丝");
		Activity fans = Screens.follow(her);
		assertEquals(FunsActivity.class, fans.getClass());
		// Fan names are cut to five characters plus "...", so xiaoming shows as xiaom... and
		// xiaohong as xiaoh....
		assertTrue(Screens.text(fans), Screens.texts(fans).containsAll(List.of("xiaom...", "xiaoh...")));
		// tapping a fan opens the fan's profile
		row(fans, R.id.list1, 1).findViewById(R.id.rl1).performClick();
		Activity fan = Screens.follow(fans);
		assertEquals(TAInfoActivity.class, fan.getClass());
		assertEquals("10001", fan.getIntent().getStringExtra("fuid"));
		assertTrue(Screens.text(fan), Screens.texts(fan).contains("小明"));
		// Her profile is still open behind the fan's, so myinfo_rl_dp is clicked on it directly.
		Screens.click(her, R.id.myinfo_rl_dp);
		Activity places = Screens.follow(her);
		assertEquals(MyAreaListActivity.class, places.getClass());
		assertTrue(Screens.text(places), Screens.texts(places).containsAll(List.of("TA的地盘", "我已成为1个地方的地主", "王府井百货大楼")));

		// unfollow from her profile
		Screens.click(her, R.id.titBtn);
		Users.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("已取消关注", Users.toast());
		assertEquals("+关注", ((TextView) her.findViewById(R.id.titBtn)).getText().toString());
		FocusListActivity after = Screens.open(FocusListActivity.class, new Intent());
		assertEquals(List.of("xiaohong"), names(after, R.id.focusList));
	}

	/** Taps the entry (of a list built with createListItem) that shows text. */
	static void clickText(Activity activity, String text) {
		// Searches the whole window; null means no TextView holds exactly this text, and the error
		// prints the screen's text.
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + Screens.text(activity));
		}
		// The view or one of its ancestors must be clickable, since the text sits inside the
		// entry's layout.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		// settle lets the work the click queued run before the caller reads the next screen.
		Screens.settle();
	}

	/**
	 * Depth first, children in index order, so the first exact, whole-text match in layout order
	 * wins.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row at position (the header counts) of a list, as its adapter draws it. */
	static View row(Activity activity, int list, int position) {
		ListView listView = (ListView) activity.findViewById(list);
		// A null convertView makes the adapter build a fresh row from its current data, detached
		// from the list.
		return listView.getAdapter().getView(position, null, listView);
	}

	/** The user names of a list's rows. */
	static List<String> names(Activity activity, int list) {
		ListView listView = (ListView) activity.findViewById(list);
		List<String> names = new ArrayList<String>();
		// Skips header rows at the front and footer rows at the end; with 1 header, 2 users and no
		// footer, getCount is 3 and i runs from 1 to 2.
		for (int i = listView.getHeaderViewsCount(); i < listView.getAdapter().getCount() - listView.getFooterViewsCount(); i++) {
			names.add(((TextView) row(activity, list, i).findViewById(R.id.uname)).getText().toString());
		}
		return names;
	}
}
