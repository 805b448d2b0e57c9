/*
 * Tests of the classmate features: the popup that lists a student's parents for calling or
 * messaging, the list of one person's posts chosen by the type and id extras, and the class group
 * chat with voice playback. Each test logs in first, since the role decides what the screens load.
 * The chat tests also set the Education511826 profile, whose module list openModule searches for
 * the classmate cell. Server data arrives asynchronously, so checks wait on list contents.
 */
package cn.com.minovio.child.module.classes.classmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.impl.Education511826;
import cn.com.minovio.child.module.classes.ClassesSocialTest;
import cn.com.minovio.child.module.classes.message.MessageActivity;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Classmates: calling or messaging a student's parents, one person's posts, the class group chat. */
public class ClassmateTest extends ClassesSocialTest {

	@Test
	public void callOrMessageAStudentsParentsFromTheContacts() {
		login(TEACHER);
		// A bare activity stands in for the contacts screen; the popup is built on it, so it
		// records what the popup's rows start.
		Activity contacts = Robolectric.buildActivity(Activity.class).setup().get();
		// In "call" mode for student 41 the popup lists each parent with a phone number, loading
		// them itself, hence the wait below.
		final View call = new ClassesClickPopupWindow(contacts, "call", 41, "张小明").getContentView().findViewById(R.id.list);
		waitFor(() -> rows(call).contains("张妈妈 : 13900000131"));
		row(call, "张妈妈").performClick();
		Intent dial = shadowOf(contacts).getNextStartedActivity();
		// Tapping a parent in call mode opens the dialer with a tel: URI instead of placing the
		// call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000131", dial.getDataString());

		final View message = new ClassesClickPopupWindow(contacts, "message", 41, "张小明").getContentView().findViewById(R.id.list);
		waitFor(() -> rows(message).contains("张爸爸"));
		row(message, "张爸爸").performClick();
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen gets the parent's user id as a long, userType 1, and a display name
		// built from the student's name.
		assertEquals(31L, chat.getLongExtra("userId", 0));
		assertEquals(1, chat.getIntExtra("userType", 0));
		assertEquals("张小明的家长", chat.getStringExtra("userName"));
	}

	@Test
	public void onePersonsPostsAreThoseOfTheStudentOrTheTeacherTapped() {
		login(PARENT);
		// type 1 with student id 41 lists the posts about that student; the second screen uses
		// type 0 with a teacher's user id 22.
		final WeiboListActivity student = Robolectric.buildActivity(WeiboListActivity.class, new Intent(context(), WeiboListActivity.class)
				.putExtra("type", 1).putExtra("id", 41L).putExtra("title", "张小明")).setup().get();
		waitFor(() -> rows(student, R.id.weibo_list).contains("孩子回家说今天的手工课特别有意思。"));
		assertEquals("张小明", text(student, R.id.head_title));
		// Posts by others are left out of this student's list.
		assertFalse(rows(student, R.id.weibo_list).contains("数学小测验"));

		final WeiboListActivity teacher = Robolectric.buildActivity(WeiboListActivity.class, new Intent(context(), WeiboListActivity.class)
				.putExtra("type", 0).putExtra("id", 22L).putExtra("title", "李老师")).setup().get();
		waitFor(() -> rows(teacher, R.id.weibo_list).contains("数学小测验成绩已发到家长群，请家长查收。"));
		assertFalse(rows(teacher, R.id.weibo_list).contains("科技馆"));
	}

	@Test
	public void classGroupChatShowsTheClassMessagesOldestFirstAndSendsOne() {
		login(TEACHER);
		// The profile is set after login, before openModule reads its module list.
		ChildApplication.education = new Education511826();
		final ClassesMessageActivity chat = openModule(R.string.classes_classmate);
		waitFor(() -> rows(chat, R.id.message_list).contains("好的，谢谢李老师！"));
		String rows = rows(chat, R.id.message_list);
		// Oldest first: the earlier message's text comes before the later one in the rows string.
		assertTrue(rows.indexOf("明天美术课请带水彩笔。") < rows.indexOf("好的，谢谢李老师！"));
		// A message of another class is left out.
		assertFalse(rows.contains("二班明天升旗仪式穿校服。"));

		// This first tap sends with the box still empty; the store count below shows whether it
		// posted anything.
		chat.findViewById(R.id.message_send).performClick();
		type(chat, R.id.message_text, "收到，明天我来检查。");
		chat.findViewById(R.id.message_send).performClick();
		waitFor(() -> rows(chat, R.id.message_list).contains("收到，明天我来检查。"));
		assertEquals(3, server.store.find("chat", "classesId", "11").size());
		// The sender's name is stored with the message from the logged-in account, not typed.
		assertEquals("王老师", server.store.first("chat", "description", "收到，明天我来检查。").get("userName").getAsString());
	}

	@Test
	public void aVoiceInTheGroupChatPlaysAndItsPlayerIsReleasedAtItsEnd() throws Exception {
		JsonObject chat = new JsonObject();
		chat.addProperty("schoolId", 1);
		chat.addProperty("classesId", 11);
		// Type 2 is a voice message with a length of 3; it is inserted before login so the chat
		// loads it, and the id the store assigns names the voice file below.
		chat.addProperty("type", 2);
		chat.addProperty("voiceLength", 3);
		chat.addProperty("userId", 22);
		chat.addProperty("userType", 0);
		chat.addProperty("userName", "李老师");
		chat.addProperty("time", 1772624400000L);
		long id = server.store.insert("chat", chat).get("id").getAsLong();
		login(TEACHER);
		ChildApplication.education = new Education511826();
		final ClassesMessageActivity screen = openModule(R.string.classes_classmate);
		// A voice row shows its length followed by a double quote, so 3 reads 3".
		waitFor(() -> rows(screen, R.id.message_list).contains("3\""));
		// the voice was fetched before: it plays from its file
		File voice = new File(Helper.getPath("chat", id + ".amr"));
		voice.getParentFile().mkdirs();
		// An empty file is enough for the screen to find it in place.
		voice.createNewFile();
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every MediaPlayer created from here on has its shadow recorded in order, so index 1 is
		// the second tap's player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// a file the player cannot open is not played
		row(screen.findViewById(R.id.message_list), "3\"").findViewById(R.id.message_description).performClick();
		// Registers that file as playable, 500 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.fromFile(voice)), new ShadowMediaPlayer.MediaInfo(500, 0));
		row(screen.findViewById(R.id.message_list), "3\"").findViewById(R.id.message_description).performClick();
		// The second player starts as soon as the tap is handled.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		// END is the state a player reaches once it is released, so waiting for it shows the
		// player is let go after playback ends.
		waitFor(() -> players.get(1).getState() == ShadowMediaPlayer.State.END);
	}
}
