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

/**
 * The filter bar's test screen (MyHeadTest), opened by its Intent (nothing in the app starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class FilterBarTest {
	@Test
	public void theFilterBarTestScreenOpens() {
		Community.start();
		MyHeadTest bar = Screens.print(Screens.open(MyHeadTest.class, new Intent()));
		assertTrue(Screens.text(bar), Screens.texts(bar).contains("测试"));
		assertEquals(View.VISIBLE, bar.findViewById(R.id.newtitlebar).getVisibility());
	}
}
