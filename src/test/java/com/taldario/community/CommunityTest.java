/*
 * Walks the community's forum screens under Robolectric, and each test begins with
 * Community.start(), so xiaoming is logged in. Group names on the hot screen are tapped by their
 * text, list items by adapter position, and the screen each action opens is taken with
 * Screens.follow. A posting screen is left by handing its result back with Community.back. After
 * that, the opening screen's list is read again to find the new post, comment or photo. Several
 * checks read dialogs and toasts rather than screens, and one reads what the StubServer's user
 * received as a weibo post.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The community: the hot posts, a group's posts from the group bar, a post with its like, share and
 * replies; publishing a topic with a picture into a group.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	/**
	 * One post is followed through its like, share, comment and reply, and the counts checked rise
	 * by one after each action.
	 */
	@Test
	public void openAGroupsPostLikeItAndReply() {
		Community.start();
		MainCommunityActivity hot = Screens.print(Screens.open(MainCommunityActivity.class, new Intent()));
		assertTrue(Screens.text(hot), Screens.texts(hot).containsAll(List.of("社区", "热门", "吃喝玩乐", "生活杂谈")));
		assertTrue(Community.rows(hot, R.id.sendListView).get(0), Community.rows(hot, R.id.sendListView).get(0).startsWith("lily"));

		// clickText taps the first TextView, searched depth first, whose trimmed text equals the
		// group name.
		Community.clickText(hot, "吃喝玩乐");
		MainCommunityActivity group = (MainCommunityActivity) Screens.follow(hot);
		List<String> posts = Community.rows(group, R.id.sendListView);
		assertEquals(2, posts.size());
		assertTrue(posts.get(0), posts.get(0).contains("涮肉还是老字号的好"));

		// Adapter position 2 opens the post whose title is shared below, not posts.get(0);
		// positions and row indexes are counted differently because rows() skips header views.
		Screens.clickItem((ListView) group.findViewById(R.id.sendListView), 2);
		BbsDetailActivity post = (BbsDetailActivity) Screens.follow(group);
		assertTrue(Screens.text(post), Screens.texts(post).containsAll(List.of("lily", "2条评论", "赞(5)", "踩(0)")));
		Screens.click(post, R.id.txt_zan);
		// One tap raises 赞(5) to 赞(6) on the same view, without reopening the post.
		assertEquals("赞(6)", ((TextView) post.findViewById(R.id.txt_zan)).getText().toString());

		// 分享: the chooser while no weibo is bound; with Tencent bound, the title and link go out to Tencent
		Screens.click(post, R.id.ll_share);
		// With no token stored, sharing falls back to the system chooser.
		assertEquals(Intent.ACTION_CHOOSER, org.robolectric.Shadows.shadowOf(post).getNextStartedActivity().getAction());
		// Storing a token and a secret under these keys in the app's shared preferences is enough
		// for the next share to post directly and report success in a dialog.
		post.getSharedPreferences("taldario_life", 0).edit().putString("tencent_accessToken", "t1")
				.putString("tencent_accessTokenSecret", "s1").commit();
		Screens.click(post, R.id.ll_share);
		assertEquals("已成功分享到腾讯微博!!", shadowOfDialogMessage());
		// The posted text is the post's title, an ideographic space, then a link ending in 1_501,
		// the group id and topic id that the replies screen receives below.
		assertEquals("周末去簋街吃小龙虾，人多但味道真不错　http://c.portal.example/gf_10_1_501",
				com.taldario.stubserver.StubServer.start().user.weiboPosts.get(0)[1]);

		// a comment: empty first, then with words
		Screens.click(post, R.id.ll_comment);
		PublishCommentActivity comment = (PublishCommentActivity) Screens.follow(post);
		// An empty comment is refused with a toast.
		Screens.click(comment, R.id.g_head_top_but);
		assertEquals("请输入内容", Users.toast());
		Screens.type(comment, R.id.comment_text, "明天就去试试");
		Screens.click(comment, R.id.g_head_top_but);
		assertEquals("恭喜,发表成功!", Users.toast());
		assertTrue(comment.isFinishing());
		// Handing the comment screen's result back makes the post show 3条评论 instead of 2条评论.
		Community.back(post, comment);
		assertTrue(Screens.text(post), Screens.texts(post).contains("3条评论"));

		// the replies, and a reply to one of them
		Screens.click(post, R.id.g_head_top_but);
		CommunityCommentActivity replies = (CommunityCommentActivity) Screens.follow(post);
		assertEquals("1_501", replies.getIntent().getStringExtra("groupid") + "_" + replies.getIntent().getStringExtra("tid"));
		List<String> rows = Community.rows(replies, R.id.pinglunListView);
		assertEquals(3, rows.size());
		// Replies run oldest first, so the comment just made is the last of three rows.
		assertTrue(rows.get(2), rows.get(2).startsWith("xiaoming") && rows.get(2).endsWith("明天就去试试"));
		// The reply sent from position 2 names laowang, so that position holds laowang's reply and
		// not the newest row; choose(0) then picks the first item of the dialog the tap shows.
		Screens.clickItem((ListView) replies.findViewById(R.id.pinglunListView), 2);
		Community.choose(0);
		PublishCommentActivity reply = (PublishCommentActivity) Screens.follow(replies);
		assertTrue(Screens.text(reply), Screens.texts(reply).contains("发表回复"));
		Screens.type(reply, R.id.comment_text, "胡大在簋街东口");
		Screens.click(reply, R.id.g_head_top_but);
		Community.back(replies, reply);
		rows = Community.rows(replies, R.id.pinglunListView);
		assertEquals(4, rows.size());
		// A reply row quotes the reply it answers before giving its own words.
		assertTrue(rows.get(3), rows.get(3).contains("回复了 laowang \"我也常去，推荐胡大\"") && rows.get(3).endsWith("胡大在簋街东口"));
	}

	@Test
	public void publishATopicWithAPictureIntoAGroup() throws Exception {
		Community.start();
		MainCommunityActivity hot = Screens.open(MainCommunityActivity.class, new Intent());
		Community.clickText(hot, "生活杂谈");
		MainCommunityActivity group = (MainCommunityActivity) Screens.follow(hot);
		assertEquals(1, Community.rows(group, R.id.sendListView).size());

		Screens.click(group, R.id.btnSend);
		PublishWordActivity publish = (PublishWordActivity) Screens.follow(group);
		// The publish screen opens with the current group, 生活杂谈, already set as its first choice.
		assertEquals("生活杂谈", ((TextView) publish.findViewById(R.id.rb_1)).getText().toString());
		Screens.click(publish, R.id.g_head_top_but);
		// Here 请输入内容 comes in a dialog, unlike the toast on the comment screen; the ternary makes
		// a missing dialog fail the comparison with null rather than throw a NullPointerException.
		assertEquals("请输入内容", ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOfDialogMessage());

		Screens.type(publish, R.id.comment_text, "小区门口新开了一家面包店");
		Screens.click(publish, R.id.publishPic1);
		Community.choose(0);
		Community.pickPicture(publish);
		// xphoto1 becomes visible once the picked picture has arrived.
		assertEquals(android.view.View.VISIBLE, publish.findViewById(R.id.xphoto1).getVisibility());
		Screens.click(publish, R.id.g_head_top_but);
		assertEquals("恭喜,发表成功!", Users.toast());
		Community.back(group, publish);
		List<String> posts = Community.rows(group, R.id.sendListView);
		assertEquals(2, posts.size());
		// The group had one post; the new one is added at the top, with xiaoming as its author.
		assertTrue(posts.get(0), posts.get(0).startsWith("xiaoming") && posts.get(0).contains("小区门口新开了一家面包店"));

		Screens.clickItem((ListView) group.findViewById(R.id.sendListView), 1);
		BbsDetailActivity post = (BbsDetailActivity) Screens.follow(group);
		LinearLayout content = (LinearLayout) post.findViewById(R.id.ll_content);
		// The detail lays the post out as its text followed by an ImageView for the picture,
		// giving exactly two children.
		assertEquals(2, content.getChildCount());
		assertEquals("小区门口新开了一家面包店", ((TextView) content.getChildAt(0)).getText().toString());
		assertTrue(content.getChildAt(1) instanceof ImageView);

		// my topics and my replies, the tabs of 帖子中心
		MyTopicTabAcitivity center = Screens.print(Screens.open(MyTopicTabAcitivity.class, new Intent()));
		assertTrue(Screens.text(center), Screens.texts(center).containsAll(List.of("返回", "话题", "我的话题", "我的回复")));
		// MyTopicActivity is opened directly with the Intent the topic center's tab would carry;
		// 10001 is xiaoming's user id.
		MyTopicActivity topics = Screens.open(MyTopicActivity.class,
				new Intent(center, MyTopicActivity.class).putExtra("userid", "10001"));
		List<String> mine = Community.rows(topics, R.id.mytalk_list);
		// Each row joins its visible texts with " | ", so a topic row starts with its kind and
		// ends with its words.
		assertTrue(mine.toString(), mine.get(0).startsWith("发布话题") && mine.get(0).endsWith("小区门口新开了一家面包店"));
		assertEquals(View.VISIBLE, ((ListView) topics.findViewById(R.id.mytalk_list)).getAdapter().getView(1, null, null)
				.findViewById(R.id.mytopic_img1).getVisibility());
		Screens.clickItem((ListView) topics.findViewById(R.id.mytalk_list), 1);
		assertEquals(BbsDetailActivity.class, Screens.follow(topics).getClass());
		MyReplyActivity replies = Screens.open(MyReplyActivity.class,
				new Intent(center, MyReplyActivity.class).putExtra("userid", "10001"));
		List<String> said = Community.rows(replies, R.id.mytalk_list);
		// The last row is xiaoming's comment on a topic of lily's, its parts joined by " | ".
		assertTrue(said.toString(), said.get(said.size() - 1).startsWith("评论了 | lily | 的话题")
				&& said.get(said.size() - 1).endsWith("哪一家？求地址"));
	}

	/**
	 * A street photo needs a picture: with neither words nor a picture the dialog asks for one,
	 * and after posting the grid grows by exactly one.
	 */
	@Test
	public void postAStreetPhotoAndSeeItLarge() throws Exception {
		Community.start();
		MainCommunityActivity hot = Screens.open(MainCommunityActivity.class, new Intent());
		Community.clickText(hot, "街拍");
		BbsStreetActivity street = (BbsStreetActivity) Screens.follow(hot);
		int before = ((ListView) street.findViewById(R.id.list1)).getAdapter().getCount();

		Screens.click(street, R.id.btnSend);
		PublishWordActivity publish = (PublishWordActivity) Screens.follow(street);
		assertEquals("街拍", ((TextView) publish.findViewById(R.id.rb_1)).getText().toString());
		Screens.click(publish, R.id.g_head_top_but);
		assertEquals("请至少上传一张图片", shadowOfDialogMessage());
		Screens.type(publish, R.id.comment_text, "银杏黄了");
		Screens.click(publish, R.id.publishPic1);
		Community.choose(0);
		Community.pickPicture(publish);
		Screens.click(publish, R.id.g_head_top_but);
		assertEquals("恭喜,发表成功!", Users.toast());
		Community.back(street, publish);
		ListView grid = (ListView) street.findViewById(R.id.list1);
		assertEquals(before + 1, grid.getAdapter().getCount());

		// The click goes to the rl1 view inside the row at position 1, here the new photo, rather
		// than to the list item itself.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.rl1).performClick();
		DrawSaveActivity large = (DrawSaveActivity) Screens.follow(street);
		assertTrue(Screens.text(large), Screens.texts(large).contains("xiaoming说:银杏黄了"));
		// On the large view the header button saves the picture and reports where in a dialog.
		Screens.click(large, R.id.g_head_top_but);
		assertEquals("图片已保存到SD卡根目录下的ddmapPic目录内", shadowOfDialogMessage());
		Screens.click(large, R.id.largerImage);
		com.taldario.framework.activity.BigImgActivity full = (com.taldario.framework.activity.BigImgActivity) Screens.follow(large);
		// The full-size screen shows the picture in a WebView loaded from a local file URL.
		assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) full.findViewById(R.id.WebView)).getLastLoadedUrl()
				.startsWith("file:///"));
	}

	/**
	 * City 21 is stored after start(), so the street screen reads it instead of Beijing's 10.
	 */
	@Test
	public void theStreetsSendOffersTheCitysActivities() {
		Community.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", 21).commit();
		MainCommunityActivity hot = Screens.open(MainCommunityActivity.class, new Intent());
		Community.clickText(hot, "街拍");
		BbsStreetActivity street = (BbsStreetActivity) Screens.follow(hot);
		Screens.click(street, R.id.btnSend);
		// For this city the send button first lists the city's activities before 发布街拍, whereas in
		// Beijing it went straight to publishing; item 1 is the second activity.
		assertEquals(List.of("本帮菜品鉴会", "外滩灯光秀", "发布街拍"),
				List.of(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		Community.choose(1);
		Intent web = org.robolectric.Shadows.shadowOf(street).getNextStartedActivity();
		assertEquals(com.taldario.framework.activity.WebViewActivty.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/page/huodong.html?id=e2101"));
	}

	@Test
	public void theCitysEventsFromTheGroupBar() {
		Community.start();
		MainCommunityActivity hot = Screens.open(MainCommunityActivity.class, new Intent());
		Community.clickText(hot, "活动");
		BbsActActivity events = (BbsActActivity) Screens.follow(hot);
		// The rows are joined into one string so that the checks and their failure message see
		// every event at once.
		String shown = String.join("\n", Community.rows(events, R.id.list1));
		assertTrue(shown, shown.contains("王府井美食节") && shown.contains("长安街夜跑") && shown.contains("周末观影季"));
		assertTrue(shown, !shown.contains("温泉一日游"));
		Screens.clickItem((ListView) events.findViewById(R.id.list1), 1);
		Intent web = org.robolectric.Shadows.shadowOf(events).getNextStartedActivity();
		assertEquals(com.taldario.framework.activity.WebViewActivty.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("/page/huodong.html?id="));
	}

	@Test
	public void theGroupsAsTabs() {
		Community.start();
		TabCommunityActivity tabs = Screens.print(Screens.open(TabCommunityActivity.class, new Intent().putExtra("tab", 1)));
		assertTrue(Screens.text(tabs), Screens.texts(tabs).containsAll(List.of("吃喝玩乐", "生活杂谈", "二手交易")));
		// The "tab" extra selects the tab index, here 1, when the screen opens.
		assertEquals(1, ((android.widget.TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	private static String shadowOfDialogMessage() {
		// Throws a NullPointerException if no AlertDialog has been shown yet.
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
