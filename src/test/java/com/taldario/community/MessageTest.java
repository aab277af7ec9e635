/*
 * Two users exchange private messages. xiaoming writes to lily from her profile; the test then
 * logs lily in, and she finds the message in her inbox, answers in the same conversation and
 * deletes it with a long press. A second test makes lily a place's landlord through her third
 * check-in there, then follows the system message that announces it back to the place.
 */
package com.taldario.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.CheckInListActivity;
import com.taldario.ddlife.activity.MessageTabAcitivity;
import com.taldario.ddlife.activity.SignUpActivity;
import com.taldario.ddlife.activity.SystemListActivity;
import com.taldario.ddlife.activity.TAInfoActivity;
import com.taldario.ddlife.activity.TalkListActivity;
import com.taldario.ddlife.activity.my.MessageListActivity;
import com.taldario.user.Users;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Private messages: from a user's profile to the conversation, sending one; the other reads it in
 * her messages, answers from the conversation, and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Test
	public void sendAPrivateMessageAndReadTheConversation() {
		Community.start();
		// fuid 10002 is lily's profile, and its second-line button opens the conversation with
		// her.
		TAInfoActivity lily = Screens.open(TAInfoActivity.class, new Intent().putExtra("fuid", "10002"));
		Screens.click(lily, R.id.myinfo_but_2Line);
		TalkListActivity talk = (TalkListActivity) Screens.follow(lily);
		// An empty message is refused with a toast.
		Screens.click(talk, R.id.chatlist_input_but);
		assertEquals("请输入消息内容", Users.toast());
		Screens.type(talk, R.id.sendText, "周六一起去簋街吗？");
		Screens.click(talk, R.id.chatlist_input_but);
		assertEquals("发送成功", Users.toast());
		List<String> rows = Community.rows(talk, R.id.talkListView);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("周六一起去簋街吗？"));

		// lily reads it and answers
		Users.login("lily", "123456");
		// After the switch to lily, the inbox holds one row, from xiaoming.
		MessageListActivity inbox = Screens.print(Screens.open(MessageListActivity.class, new Intent()));
		assertEquals(List.of("xiaoming | 周六一起去簋街吗？"), Community.rows(inbox, R.id.messageList));
		// Position 1 opens the sender's profile, from which lily answers in the same conversation.
		Screens.clickItem((ListView) inbox.findViewById(R.id.messageList), 1);
		TAInfoActivity him = (TAInfoActivity) Screens.follow(inbox);
		Screens.click(him, R.id.myinfo_but_2Line);
		TalkListActivity answer = (TalkListActivity) Screens.follow(him);
		Screens.type(answer, R.id.sendText, "好呀，晚上七点");
		Screens.click(answer, R.id.chatlist_input_but);
		// Both messages appear in the order sent, whoever wrote them.
		assertEquals(List.of("周六一起去簋街吗？", "好呀，晚上七点"), contents(answer));

		// read now, then deleted with a long press
		inbox = Screens.open(MessageListActivity.class, new Intent());
		ListView list = (ListView) inbox.findViewById(R.id.messageList);
		// The long-press listener is called directly with position 1 and a null view; the
		// confirming dialog is then answered with its positive button.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		Users.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of(), Community.rows(inbox, R.id.messageList));
		// A freshly opened inbox is empty too, so the deletion outlasts the screen that made it.
		assertEquals(List.of(), Community.rows(Screens.open(MessageListActivity.class, new Intent()), R.id.messageList));
	}

	/** The texts of the conversation, mine and the other's, first to last. */
	private static List<String> contents(TalkListActivity talk) {
		List<String> texts = new java.util.ArrayList<String>();
		for (String row : Community.rows(talk, R.id.talkListView)) {
			// String.split takes a regex, so the bar is escaped; the first part is the message's
			// text.
			texts.add(row.split(" \\| ")[0]);
		}
		return texts;
	}

	@Test
	public void becomingAPlacesLandlordComesAsASystemMessageThatOpensThePlace() {
		Community.start();
		// The check-in is lily's; place p1002 gets her third one, which makes her its landlord.
		Users.login("lily", "123456");
		// lily's third check-in at 王府井百货大楼, as a place's check-ins open the sign-up
		SignUpActivity signUp = Screens.open(SignUpActivity.class, new Intent().putExtra("type", "this")
				.putExtra("pid", "p1002").putExtra("poiname", "王府井百货大楼").putExtra("actid", 0));
		Screens.type(signUp, R.id.comment_text, "第三次来了");
		Screens.click(signUp, R.id.g_head_top_but);
		assertEquals("签到成功", Users.toast());

		MessageTabAcitivity tabs = Screens.print(Screens.open(MessageTabAcitivity.class, new Intent()));
		assertTrue(Screens.text(tabs), Screens.texts(tabs).containsAll(List.of("消息", "系统", "私信", "评论")));
		// the first tab's screen, with the Intent the tab holds
		SystemListActivity system = Screens.open(SystemListActivity.class, new Intent(tabs, SystemListActivity.class));
		List<String> rows = Community.rows(system, R.id.messageList);
		// Messages run newest first: the landlord notice, then the welcome message.
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("你成为了王府井百货大楼的地主"));
		assertTrue(rows.get(1), rows.get(1).startsWith("欢迎来到社区"));
		// Position 1 opens the place named in the notice.
		Screens.clickItem((ListView) system.findViewById(R.id.messageList), 1);
		CheckInListActivity place = (CheckInListActivity) Screens.follow(system);
		assertTrue(Screens.text(place), Screens.texts(place).containsAll(List.of("王府井百货大楼", "lily", "是这里的地主,共签到3次")));
	}
}
