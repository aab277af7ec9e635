package com.taldario.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.BbsActActivity;
import com.taldario.ddlife.activity.BbsDetailActivity;
import com.taldario.ddlife.activity.BbsStreetActivity;
import com.taldario.ddlife.activity.DrawSaveActivity;
import com.taldario.ddlife.activity.CommunityCommentActivity;
import com.taldario.ddlife.activity.MainCommunityActivity;
import com.taldario.ddlife.activity.MyHeadTest;
import com.taldario.ddlife.activity.PublishCommentActivity;
import com.taldario.ddlife.activity.PublishWordActivity;
import com.taldario.ddlife.activity.TabCommunityActivity;
import com.taldario.ddlife.activity.my.MyReplyActivity;
import com.taldario.ddlife.activity.my.MyTopicActivity;
import com.taldario.ddlife.activity.my.MyTopicTabAcitivity;
import com.taldario.user.Users;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The filter bar's test screen (MyHeadTest), opened by its Intent (nothing in the app starts it);
 * a new sort searches with the distance and category the bar shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterBarTest {
	@Test
	public void theFilterBarTestScreenOpens() {
		Community.start();
		MyHeadTest bar = Screens.print(Screens.open(MyHeadTest.class, new Intent()));
		assertTrue(Screens.text(bar), Screens.texts(bar).contains("测试"));
		assertEquals(View.VISIBLE, bar.findViewById(R.id.newtitlebar).getVisibility());

		// a new sort keeps the shown distance (2000m) and category (美食); the screen shows the search
		Screens.click(bar, R.id.newrightspinner);
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String search = ShadowToast.getTextOfLatestToast();
		assertTrue(search, search.contains("keyname=美食") && search.contains("scope=2000"));
	}
}
