package com.taldario.framework.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.FirstChangeCityActivty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The city picker's search: what the user searched for comes back from the suggestions provider
 * when the search box opens again and as its start is typed; before any search it offers a "no
 * search records" line.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentSearchTest {

	/** The suggestions the search box asks for while it holds typed, as SearchManager asks. */
	private static List<String> suggestions(String typed) {
		Uri uri = Uri.parse("content://" + CommonRecentSuggestionsProvider.AUTHORITY + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY + "?limit=50");
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(uri, null, " ? ", new String[] { typed }, null);
		List<String> words = new ArrayList<String>();
		while (c.moveToNext()) {
			words.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		}
		c.close();
		return words;
	}

	@Test
	public void citySearchComesBackAsARecentSearch() {
		Screens.open(LogoActivity.class, new Intent());
		ActivityController<FirstChangeCityActivty> picker = Robolectric.buildActivity(FirstChangeCityActivty.class,
				new Intent(RuntimeEnvironment.getApplication(), FirstChangeCityActivty.class)).setup();
		Screens.settle();
		assertEquals("[没有搜索记录]", suggestions("").toString());
		// the title's 搜索城市 button opens the search box, as the device's search key does
		SearchManager box = (SearchManager) picker.get().getSystemService(Context.SEARCH_SERVICE);
		assertNull(ReflectionHelpers.getField(box, "mSearchDialog"));
		Screens.click(picker.get(), R.id.search_icon);
		assertNotNull(ReflectionHelpers.getField(box, "mSearchDialog"));

		Intent search = new Intent(Intent.ACTION_SEARCH);
		search.putExtra(SearchManager.QUERY, "上海");
		picker.newIntent(search);
		Screens.settle();
		assertTrue(suggestions("").toString(), suggestions("").contains("上海"));
		// typing the start of it offers it too
		assertTrue(suggestions("上").toString(), suggestions("上").contains("上海"));
	}
}
