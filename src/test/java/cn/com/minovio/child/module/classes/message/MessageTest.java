/*
 * Robolectric tests of the messaging screens, each signed in as a teacher or a parent and checked
 * against rows seeded in the server store. Most tests start from sessions(), which opens the
 * messages screen the way a teacher reaches it from the class tab. contacts() then switches that
 * screen to its contact page and waits until the whole class is listed. Lists are compared as the
 * text rows() joins: one line per row, each field followed by a bar. A changed order or layout
 * therefore shows up as a changed string.
 */
package cn.com.minovio.child.module.classes.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.fragment.ClassesFragment;
import cn.com.minovio.child.module.classes.ClassesOtherTest;
import cn.com.minovio.child.module.classes.classmate.ClassesMessageActivity;
import cn.com.minovio.child.module.classes.message.contact.SchoolDirectoryActivity;
import cn.com.minovio.child.module.user.SetActivity;
import cn.com.minovio.child.widget.listview.stickylistheaders.StickyListHeadersListView;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 12-16: chat sessions, a one-to-one chat, class contacts, the school directory, message settings. */
public class MessageTest extends ClassesOtherTest {
	/**
	 * Expected student rows of the contact list. Only the first row of each letter group carries
	 * its letter, so C has one student, and L and Z have two each. One test compares against it as
	 * the whole student part of the list, and another as the list's tail after a cleared search.
	 */
	private static final String STUDENTS = "C|陈小雨|\nL|刘小刚|\n刘小红|\nZ|赵小军|\n张小明|\n";

	/** The messages screen as a teacher opens it: the message icon of the class tab. */
	private static MessageSessionActivity sessions() {
		login(TEACHER);
		FragmentActivity tab = host(new ClassesFragment());
		View icon = tab.findViewById(R.id.home_message);
		// The click is made only once the fragment has made the icon visible; started(tab) then
		// gives back the screen that click launched.
		waitFor(() -> icon.getVisibility() == View.VISIBLE);
		icon.performClick();
		return started(tab);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The contacts page, once it lists the class. */
	private static StickyListHeadersListView contacts(MessageSessionActivity messages) {
		messages.findViewById(R.id.message_contact_tab).performClick();
		// The wait keys on a student name, so the list is already complete, teachers and students,
		// when a test reads or searches it.
		waitFor(() -> rows(messages.findViewById(R.id.classmate_list)).contains("张小明"));
		return (StickyListHeadersListView) messages.findViewById(R.id.classmate_list);
	}

	@Test
	public void chatSessions() {
		MessageSessionActivity messages = sessions();
		View list = messages.findViewById(R.id.message_session_list);
		// The class group is the first session and the two one-to-one chats follow it, each with
		// the number shown after its name.
		waitFor(() -> rows(list).equals("一年级一班|\n李老师|2|\n张爸爸|1|\n"));
		// A one-to-one row must open MessageActivity with user type 0, user id 22 and the name:
		// the same extras the next two tests build by hand.
		row(list, 1).performClick();
		Intent chat = shadowOf(messages).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(0, chat.getIntExtra("userType", -1));
		assertEquals(22, chat.getLongExtra("userId", 0));
		assertEquals("李老师", chat.getStringExtra("userName"));
		row(list, 0).performClick();
		assertEquals(ClassesMessageActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneToOneChatSendsTextButNoEmptyMessage() {
		login(TEACHER);
		// The chat is built directly with the extras a session row sends, so these tests do not go
		// through the session list.
		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, new Intent(context(), MessageActivity.class)
				.putExtra("userType", 0).putExtra("userId", 22L).putExtra("userName", "李老师")).setup().get();
		assertEquals("李老师", text(chat, R.id.head_title));
		View list = chat.findViewById(R.id.message_list);
		waitFor(() -> rows(list).contains("明天的数学课调到下午第一节。"));
		String[] rows = rows(list).split("\n");
		// Row 0 is the voice message, showing its length after the sender's name; row 1 is the
		// text message.
		assertTrue(rows[0], rows[0].endsWith("|李老师|5\"|"));
		assertEquals("李老师|明天的数学课调到下午第一节。|", rows[1]);

		EditText edit = (EditText) chat.findViewById(R.id.message_edit);
		// Two spaces count as empty: the send is refused with a toast, and the store count below
		// proves nothing was sent.
		edit.setText("  ");
		chat.findViewById(R.id.message_send).performClick();
		assertEquals("内容不能为空", toast());
		edit.setText("好的，收到。");
		chat.findViewById(R.id.message_send).performClick();
		// The sent text becomes the last row, and the input is cleared afterwards.
		waitFor(() -> rows(list).endsWith("|王老师|好的，收到。|\n"));
		assertEquals("", edit.getText().toString());
		assertEquals(1, server.store.find("message", "toType", "0", "toId", "22").size());
	}

	@Test
	public void aVoiceMessagePlaysAndItsPlayerIsReleasedAtItsEnd() throws Exception {
		login(TEACHER);
		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, new Intent(context(), MessageActivity.class)
				.putExtra("userType", 0).putExtra("userId", 22L).putExtra("userName", "李老师")).setup().get();
		View list = chat.findViewById(R.id.message_list);
		waitFor(() -> rows(list).contains("5\""));
		// the voice was fetched before: it plays from its file
		File voice = new File(Helper.getPath("message", "1063.amr"));
		// The folders are made first, because createNewFile throws when the parent directory is
		// missing.
		voice.getParentFile().mkdirs();
		voice.createNewFile();
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every player the app creates is collected in order, so players.get(1) is the one made by
		// the second tap.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// a file the player cannot open is not played
		row(list, 0).findViewById(R.id.message_description).performClick();
		// The file is registered only after the first tap, as a 500 ms track with no preparation
		// delay, so only the second tap's player can open it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.fromFile(voice)), new ShadowMediaPlayer.MediaInfo(500, 0));
		row(list, 0).findViewById(R.id.message_description).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		// END is the state a player reaches once released, here after the 500 ms track has
		// finished.
		waitFor(() -> players.get(1).getState() == ShadowMediaPlayer.State.END);
	}

	/** Touches the top of the letter bar, its A. */
	private static void letter(View bar) {
		long now = SystemClock.uptimeMillis();
		// obtain takes x before y, so this is a lone ACTION_DOWN at x 1, y 0, the very top of the
		// bar, with no UP after it.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 0, 0));
	}

	@Test
	public void contactsAndTheDirectoryAreSearchedAndTouchedBeforeTheyLoad() {
		MessageSessionActivity messages = sessions();
		messages.findViewById(R.id.message_contact_tab).performClick();
		// Pending transactions are run so the contact page's views exist while its list is still
		// empty, the state this test exercises.
		messages.getSupportFragmentManager().executePendingTransactions();
		EditText search = (EditText) messages.findViewById(R.id.search_edit_txt);
		search.setText("小红");
		letter(messages.findViewById(R.id.sidrbar));
		StickyListHeadersListView contacts = contacts(messages);
		// The search is typed again once the class is listed; the single match keeps its letter,
		// as the first row of its group.
		search.setText("小红");
		assertEquals("L|刘小红|\n", rows(contacts));

		messages.findViewById(R.id.school_contact).performClick();
		SchoolDirectoryActivity directory = started(messages);
		((EditText) directory.findViewById(R.id.search_edit_txt)).setText("王");
		letter(directory.findViewById(R.id.sidrbar));
		View list = directory.findViewById(R.id.classmate_list);
		waitFor(() -> rows(list).contains("王老师"));
	}

	@Test
	public void classContactsWithTheLetterBar() {
		MessageSessionActivity messages = sessions();
		StickyListHeadersListView contacts = contacts(messages);
		assertEquals("一年级一班", text(messages, R.id.class_name));
		// Teachers come first under one header, each with the course they teach, and the students
		// follow by letter.
		assertEquals("教师|李老师 - 数学|\n王老师 - 语文|\n" + STUDENTS, rows(contacts));
		View bar = messages.findViewById(R.id.sidrbar);
		long now = SystemClock.uptimeMillis();
		// With the bar split into 26 equal letter slots, y = height × 25.5 / 26 lands in the
		// middle of slot 25, the last one.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 25.5f / 26, 0));
		// Z: 赵小军, after the list's header and five rows
		assertEquals(6, contacts.getSelectedItemPosition());
	}

	@Test
	public void parentContactsHaveNoDirectoryNorCallsAndAreSearched() {
		login(PARENT);
		MessageSessionActivity messages = open(MessageSessionActivity.class);
		StickyListHeadersListView contacts = contacts(messages);
		assertEquals(View.GONE, messages.findViewById(R.id.school_contact).getVisibility());
		assertEquals(View.GONE, row(contacts, 2).findViewById(R.id.contact_call).getVisibility());
		// A parent can call the teacher in row 0, but not the student in row 2.
		assertEquals(View.VISIBLE, row(contacts, 0).findViewById(R.id.contact_call).getVisibility());
		EditText search = (EditText) messages.findViewById(R.id.search_edit_txt);
		// Leading and trailing spaces are ignored: the padded search finds the same single match
		// as an unpadded one.
		search.setText(" 小红 ");
		assertEquals("L|刘小红|\n", rows(contacts));
		search.setText("");
		assertTrue(rows(contacts).endsWith(STUDENTS));
	}

	@Test
	public void schoolDirectory() {
		MessageSessionActivity messages = sessions();
		contacts(messages);
		messages.findViewById(R.id.school_contact).performClick();
		SchoolDirectoryActivity directory = started(messages);
		assertEquals("全校通讯录", text(directory, R.id.head_title));
		View list = directory.findViewById(R.id.classmate_list);
		// Every directory row carries its letter, since each teacher here begins a letter group
		// alone.
		waitFor(() -> rows(list).equals("L|李老师 - 数学|\nW|王老师 - 语文|\n"));
		// The call button opens the dialer, through ACTION_DIAL, with a tel: URI of that teacher's
		// number.
		row(list, 0).findViewById(R.id.contact_call).performClick();
		Intent dial = shadowOf(directory).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000022", dial.getDataString());
		// a reload (the "refresh" broadcast) lists each one once
		JsonObject teacher = new JsonObject();
		teacher.addProperty("name", "陈老师");
		teacher.addProperty("schoolId", 1);
		teacher.addProperty("courseName", "英语");
		server.store.insert("teacher", teacher);
		// The broadcast makes the open directory reload; the exact string proves the new teacher
		// is added under C and the others are not repeated.
		context().sendBroadcast(new Intent("refresh"));
		waitFor(() -> rows(list).equals("C|陈老师 - 英语|\nL|李老师 - 数学|\nW|王老师 - 语文|\n"));
	}

	@Test
	public void messageSettingsAreAppliedAndKept() {
		login(PARENT);
		SetActivity set = open(SetActivity.class);
		set.findViewById(R.id.message_config_btn).performClick();
		MessageConfigActivity config = started(set);
		AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		config.findViewById(R.id.btn_sounds).performClick();
		assertEquals("声音已打开", toast());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// Turning sound on sets the ringer to normal and the ring stream volume to 5.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		config.findViewById(R.id.btn_sounds).performClick();
		assertEquals("声音已关闭", toast());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// push is on from the app's start
		config.findViewById(R.id.push_btn).performClick();
		assertEquals("通知栏已关闭", toast());
		config.findViewById(R.id.btn_shake).performClick();
		assertEquals("震动已打开", toast());
		SharedPreferences prefs = Helper.getSharedPreferences(context());
		// The flag is true while push itself is now off, so it does not mirror the push toggle.
		assertTrue(prefs.getBoolean("is_set_push", false));

		// A fresh screen reads the stored settings back: push and sound off, shake on, as last
		// set.
		MessageConfigActivity again = open(MessageConfigActivity.class);
		assertFalse(((ToggleButton) again.findViewById(R.id.push_btn)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.btn_sounds)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.btn_shake)).isChecked());
	}
}
