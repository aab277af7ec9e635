/*
 * Tests the settings screen (MoreActivity) and the feedback, about-us and recommended-apps
 * screens, in Robolectric, after AppStart's start. The helpers open MoreActivity as the home does
 * and act on whichever AlertDialog was shown last, so each dialog check must follow the click that
 * shows it. The main test checks these in order: the first-time hint, the picture switch, the rows
 * that open screens, the login question, the version check, clearing the cache, and logging out a
 * stored user. The feedback test checks the empty and too-long refusals, then a valid post that
 * reaches the stub server.
 */
package com.taldario.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.AboutUsActivity;
import com.taldario.ddlife.activity.FeedBackActivity;
import com.taldario.ddlife.activity.FirstChangeCityActivty;
import com.taldario.ddlife.activity.MoreActivity;
import com.taldario.ddlife.activity.SoftActivity;
import com.taldario.ddlife.activity.UserLoginActivity;
import com.taldario.ddlife.activity.my.MyCollectionActivity;
import com.taldario.ddlife.activity.newedition.NewMainActivity;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.user.UserManager;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.weibo.LoginWeiboActivity;
import com.taldario.stubserver.StubServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings (MoreActivity, as the homes' settings button opens it) and the screens it leads to:
 * feedback, about us and the recommended apps.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void start() {
		AppStart.shanghai();
	}

	static Intent more() {
		// The string "true" is put in the frommain extra, the same extra the home's title Intent
		// carries.
		return new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class).putExtra("frommain", "true");
	}

	static AlertDialog dialog() {
		// Returns only the most recent dialog, so a check made after a second dialog opens no
		// longer sees the first one.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void press(int button) {
		// Clicks the given button of the latest dialog, then settles so the click's work is done
		// before the next check.
		dialog().getButton(button).performClick();
		Screens.settle();
	}

	@Test
	public void settingsRowsDoTheirJobs() {
		Activity more = Screens.open(MoreActivity.class, more());
		// the one-time hint
		assertEquals("无网络时,可使用我的收藏\n更多功能连接网络后使用", shadowOf(dialog()).getMessage().toString());
		// The negative button closes the hint and stores tipflag as true, which the next line
		// reads with false as its default.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(DdUtil.readPreferencesBoolean(more, "tipflag", false));
		List<String> texts = Screens.texts(more);
		assertTrue(Screens.text(more), texts.contains("上海") && texts.contains("商户图片（显示）"));
		// The edit-profile row is not shown while nobody is logged in.
		assertFalse(texts.contains("修改资料"));

		// the picture switch
		Screens.click(more, R.id.morePicButton);
		// isshowadpic is read with "1" as its default; a single click stores "0", and the row's
		// label changes to hidden.
		assertEquals("0", DdUtil.getPreferences(more).getString("isshowadpic", "1"));
		assertTrue(Screens.texts(more).contains("商户图片（隐藏）"));

		// rows that open screens
		int[] rows = { R.id.moreChangeCity, R.id.moreTongBu, R.id.myfav, R.id.moreMyFeed, R.id.moreAboutUs, R.id.moretuijian };
		Class<?>[] screens = { FirstChangeCityActivty.class, LoginWeiboActivity.class, MyCollectionActivity.class,
				FeedBackActivity.class, AboutUsActivity.class, SoftActivity.class };
		for (int i = 0; i < rows.length; i++) {
			Screens.click(more, rows[i]);
			Intent it = shadowOf(more).getNextStartedActivity();
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
		}

		// log in, when nobody is
		Screens.click(more, R.id.moreChangeUser);
		assertEquals("您还未登录，是否登录？", shadowOf(dialog()).getMessage().toString());
		// Confirming the login question starts the login screen.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(UserLoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		// the version check finds the stand-in's newer version
		Screens.click(more, R.id.moreNewVersion);
		assertEquals("发现新版本 V4.2.8", shadowOf(dialog()).getTitle().toString());
		dialog().dismiss();

		// clear the cache
		DBService.getInstance(more).saveJsonCache("poil", "http://127.0.0.1:8765/aface/x.do?topage=1",
				"{\"infoMap\":{},\"resultList\":[{}],\"resultMap\":[]}", 8.64E07);
		Screens.click(more, R.id.moreGoPing);
		assertEquals("确定要清空缓存吗？", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// A second settle lets the clearing finish before the cache is read.
		Screens.settle();
		assertNull(DBService.getInstance(more).getJsonCache((MoreActivity) more, "poil", "http://127.0.0.1:8765/aface/x.do?topage=1"));

		// a logged-in user sees the profile row and logs out
		UserManager.getInstance(RuntimeEnvironment.getApplication()).setUserLoginJson(
				"{\"infoMap\":{\"userinfo\":{\"userid\":\"7\",\"username\":\"xiaoming\"}},\"resultList\":[],\"resultMap\":[]}");
		// The screen is opened again after the user is stored, because the rows' visibility is
		// checked on a new screen: the profile row is shown and the login row hidden.
		more = Screens.open(MoreActivity.class, more());
		assertEquals(View.VISIBLE, more.findViewById(R.id.moreChangeProfile).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.moreChangeUser).getVisibility());
		Screens.click(more, R.id.titBtn);
		assertEquals("确定要注销吗？", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// After logout confirmation the user id reads "-1", the home is started and settings
		// finishes.
		assertEquals("-1", DdUtil.getUserId(more));
		assertEquals(NewMainActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertTrue(more.isFinishing());
	}

	@Test
	public void feedbackIsPostedAndAnEmptyOneIsRefused() {
		Activity feedback = Screens.open(FeedBackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
		assertTrue(Screens.texts(feedback).contains("我有意见"));
		Screens.click(feedback, R.id.image2);
		// Posting with nothing typed is refused with a dialog.
		assertEquals("请填写一下意见", shadowOf(dialog()).getMessage().toString());

		Screens.type(feedback, R.id.edittext1, new String(new char[140]).replace('\0', '好'));
		// 140 characters leave 0 in the counter (140 − 140), and posting them is still refused as
		// too long.
		assertEquals("还可以输入0字", ((TextView) feedback.findViewById(R.id.wordcount)).getText().toString());
		Screens.click(feedback, R.id.image2);
		assertEquals("你的意见过长，请输入在140字以内", shadowOf(dialog()).getMessage().toString());
		// The server's count is read only now, so the two refused posts are shown to add nothing.
		int before = StubServer.start().home.feedbacks.size();

		Screens.type(feedback, R.id.edittext1, "公交线路 能再多一些吗");
		// The text is 11 characters long, counting the space, so the counter shows 140 − 11 = 129.
		assertEquals("还可以输入129字", ((TextView) feedback.findViewById(R.id.wordcount)).getText().toString());
		Screens.type(feedback, R.id.edittext2, "小明");
		Screens.click(feedback, R.id.image2);
		assertEquals("发表成功！感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		List<Map<String, Object>> stored = StubServer.start().home.feedbacks;
		assertEquals(before + 1, stored.size());
		// The newest stored feedback holds the typed content and name.
		assertEquals("公交线路 能再多一些吗", stored.get(stored.size() - 1).get("content"));
		assertEquals("小明", stored.get(stored.size() - 1).get("name"));
	}

	@Test
	public void aboutUsAndRecommendedApps() {
		Activity about = Screens.open(AboutUsActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class));
		assertTrue(Screens.text(about), Screens.texts(about).contains("关于我们"));
		assertTrue(Screens.text(about), Screens.text(about).contains("软件版本："));

		Activity soft = Screens.open(SoftActivity.class, new Intent(RuntimeEnvironment.getApplication(), SoftActivity.class));
		List<String> texts = Screens.texts(soft);
		assertTrue(Screens.text(soft), texts.contains("软件推荐") && texts.contains("丁丁地图") && texts.contains("丁丁优惠"));
		// The app's own name, as the shortcut in OldMainTest uses it, is not among the recommended
		// apps.
		assertFalse(texts.contains("丁丁生活"));
		ListView list = (ListView) soft.findViewById(R.id.about_us_list);
		// The icon is list child 1, then the first child three levels down; the list's layout must
		// keep that nesting for this path to work.
		View icon = ((android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(1)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		icon.performClick();
		Intent market = shadowOf(soft).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Clicking the icon sends an ACTION_VIEW Intent to a market details address.
		assertTrue(market.getDataString(), market.getDataString().startsWith("market://details?id="));
	}
}
