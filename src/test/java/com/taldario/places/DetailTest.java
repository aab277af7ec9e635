/*
 * Walks from the home's search tab through the food category to a place detail, signs a user in,
 * writes a review and reopens the detail to see it counted and listed. The Intent the list started
 * is peeked rather than taken, so Screens.follow still finds it and the same Intent can reopen the
 * detail afterwards. A second test reuses PhotoTest.detail with a score of 3.5.
 */
package com.taldario.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.DianPingListActivity;
import com.taldario.ddlife.activity.LifePoiActivity;
import com.taldario.ddlife.activity.PoiCommentActivity;
import com.taldario.ddlife.activity.PoiDetailActivity;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A place's detail from the city-wide list: its address, phone and offers; a review written there
 * (after an empty one is refused) shows on the detail and in the review list; the favourite button
 * keeps the place in the local favourites; a score passed in that is no whole number still lets the
 * detail show.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Test
	public void detailShowsThePlaceAndTakesAReview() {
		Activity home = Places.home(10);
		Screens.click(home, R.id.tab3);
		Activity search = Screens.follow(home);
		// Index 3 is the food row, after the list header, the category header and the offers row.
		Screens.clickItem((ListView) search.findViewById(R.id.newpoisearchlist), 3);
		Activity list = Screens.follow(search);
		assertEquals(LifePoiActivity.class, list.getClass());
		Screens.clickItem((ListView) list.findViewById(R.id.lifeListView), 1);
		Intent opened = shadowOf(list).peekNextStartedActivity();
		Activity detail = Screens.follow(list);
		assertEquals(PoiDetailActivity.class, detail.getClass());
		String shown = Screens.text(detail);
		assertTrue(shown, shown.contains("京味烤鸭(前门店)") && shown.contains("北京市东城区前门大街30号")
				&& shown.contains("010-65120003") && shown.contains("京味烤鸭 50元代金券"));
		// A place with no reviews shows this prompt instead of a count.
		assertTrue(shown, shown.contains("还没有点评，来写第一条点评吧"));

		// signed in as the users area stores it
		UserManager.getInstance(detail).initialUserByJson(
				"{\"infoMap\":{\"userinfo\":{\"userid\":\"u7\",\"username\":\"小丁\"}},\"resultList\":[],\"resultMap\":[]}");
		// The user set just above is the one the review list later shows as 小丁.
		Screens.click(detail, R.id.nondianping);
		Activity write = Screens.follow(detail);
		assertEquals(PoiCommentActivity.class, write.getClass());
		Screens.click(write, R.id.g_head_top_but);
		// Sending an empty review raises a dialog and leaves the comment screen open.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!write.isFinishing());

		Screens.type(write, R.id.comment_text, "烤鸭皮脆，服务周到");
		((RatingBar) write.findViewById(R.id.rb_1)).setRating(5);
		Screens.click(write, R.id.g_head_top_but);
		assertTrue(write.isFinishing());

		// The detail is reopened with the Intent peeked earlier, so it loads again and shows the
		// new review.
		Activity again = Screens.print(Screens.open(PoiDetailActivity.class, opened));
		shown = Screens.text(again);
		// The count now reads one review, and its text is shown on the detail.
		assertTrue(shown, shown.contains("点评 (1封)") && shown.contains("烤鸭皮脆，服务周到"));
		Screens.click(again, R.id.dianping);
		Activity reviews = Screens.follow(again);
		assertEquals(DianPingListActivity.class, reviews.getClass());
		assertTrue(Screens.text(reviews), Screens.texts(reviews).contains("小丁") && Screens.texts(reviews).contains("烤鸭皮脆，服务周到"));

		long now = SystemClock.uptimeMillis();
		// The favourite tab acts on raw touch events, so the test sends a down and then an up at
		// the same point and time.
		again.findViewById(R.id.tab5).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		again.findViewById(R.id.tab5).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		// p1004, the place opened from the list, is now stored once for city 10.
		assertEquals(1, DBService.getInstance(again).getPoiHistory("p1004", "10"));
	}

	@Test
	public void aDecimalScoreStillShowsThePlace() {
		Places.home(10);
		// putExtra replaces the detail Intent's score of 4 with 3.5, which is not a whole number.
		Activity detail = Screens.open(PoiDetailActivity.class, PhotoTest.detail().putExtra("score", "3.5")
				.setClass(RuntimeEnvironment.getApplication(), PoiDetailActivity.class));
		// Seeing the address shows that the detail drew in spite of the fractional score.
		assertTrue(Screens.text(detail), Screens.text(detail).contains("北京市东城区王府井大街198号"));
	}
}
