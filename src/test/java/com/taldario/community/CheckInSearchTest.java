/*
 * Opens the place search with an empty Intent and checks its unfiltered first row. It then filters
 * by 朝阳区 through the title-bar dialog. Every row must then name the district and open a place's
 * check-ins.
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
 * Places to check in at, filtered by district (the filter in the title bar).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInSearchTest {
	@Test
	public void placesToCheckInAtFilteredByDistrict() {
		Community.start();
		SignSearchActivity search = Screens.print(Screens.open(SignSearchActivity.class, new Intent()));
		assertTrue(Community.rows(search, R.id.list1).get(0), Community.rows(search, R.id.list1).get(0).startsWith("天安门广场"));
		Screens.click(search, R.id.g_head_top_but);
		AlertDialog districts = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		int chaoyang = -1;
		// Scans the dialog's items for 朝阳区. The last match wins, and -1 stays if it is absent.
		for (int i = 0; i < districts.getListView().getAdapter().getCount(); i++) {
			if ("朝阳区".equals(districts.getListView().getAdapter().getItem(i))) {
				chaoyang = i;
			}
		}
		Community.choose(chaoyang);
		// A different latest dialog means the choice opened another list, which is answered with
		// its first item.
		if (ShadowAlertDialog.getLatestDialog() != districts) {
			Community.choose(0); // the whole district
		}
		List<String> rows = Community.rows(search, R.id.list1);
		// The size check keeps the loop below from passing on an empty list.
		assertTrue(rows.toString(), rows.size() > 0);
		for (String row : rows) {
			assertTrue(row, row.contains("朝阳区"));
		}
		// Position 1 counts header rows, as Screens.clickItem does. Following must land on the
		// place's check-in list.
		Screens.clickItem((ListView) search.findViewById(R.id.list1), 1);
		assertEquals(CheckInListActivity.class, Screens.follow(search).getClass());
	}
}
