/*
 * Covers the education service screens: the media accounts popup, public phones and FAQ, the
 * question list with asking, and solicited opinions, all against the stub server. Tests move from
 * a list to its detail through the intent a tap started, and they check popups and dialogs through
 * Robolectric's latest PopupWindow and AlertDialog. The question tests log in as a parent or a
 * teacher first, because what is listed and who is stored as the asker depend on the login. A new
 * question reaches the list only after its result is fed back by hand with receiveResult.
 */
package cn.com.minovio.child.module.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.advice.AdviceActivity;
import cn.com.minovio.child.module.education.advice.AdviceDetailActivity;
import cn.com.minovio.child.module.education.media.MediaActivity;
import cn.com.minovio.child.module.education.media.MediaDetailActivity;
import cn.com.minovio.child.module.education.news.guidence.FaqAdapter;
import cn.com.minovio.child.module.education.news.guidence.GuidenceDetailActivity;
import cn.com.minovio.child.module.education.news.guidence.NewsGuidenceActivity;
import cn.com.minovio.child.module.education.question.QuestionActivity;
import cn.com.minovio.child.module.education.question.QuestionAddActivity;
import cn.com.minovio.child.module.education.question.QuestionDetailActivity;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14 media, J15 public phone and FAQ, J16 questions (list, ask, detail), J17 solicited opinions. */
public class EducationServiceTest extends EduTest {

	@Test
	public void media() {
		MediaActivity media = open(MediaActivity.class, "title", "微教育");
		View list = media.findViewById(R.id.list);
		assertEquals(Arrays.asList("成都教育发布", "成都市教育局网站"), rows(list, R.id.name, 2));
		// the website has no weibo or weixin to offer
		tap(list, 1);
		View choices = popup();
		assertEquals(View.GONE, choices.findViewById(R.id.weibo).getVisibility());
		assertEquals(View.GONE, choices.findViewById(R.id.weixin).getVisibility());
		assertEquals(View.VISIBLE, choices.findViewById(R.id.url).getVisibility());
		tap(list, 0);
		choices = popup();
		// The weibo choice opens the media detail with the account name as its header and the
		// account's weibo address loaded in the WebView.
		choices.findViewById(R.id.weibo).performClick();
		MediaDetailActivity weibo = open(started(MediaDetailActivity.class));
		assertEquals("成都教育发布", text(weibo, R.id.head_title));
		assertEquals("http://weibo.example/cdjy", shadowOf((WebView) weibo.findViewById(R.id.web)).getLastLoadedUrl());
		// weixin asks before copying the account
		choices.findViewById(R.id.weixin).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The copy runs only after the dialog's positive button is pressed, and the confirming
		// toast arrives asynchronously.
		waitFor(() -> "已复制到剪贴板".equals(toast()));
		ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("cdjyfb", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * Returns the content of the most recently shown PopupWindow, so it must be called right after
	 * the tap that opens one.
	 */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void publicPhoneAndFaq() {
		final NewsGuidenceActivity guide = open(NewsGuidenceActivity.class, "title", "公开电话");
		assertEquals("公开电话", text(guide, R.id.head_title));
		View phones = guide.findViewById(R.id.list);
		assertEquals(Arrays.asList("市教育局办公室", "招生考试咨询"), rows(phones, R.id.name, 2));
		// A phone row must start ACTION_DIAL, which only fills the dialler, with the row's number
		// as a tel: URI.
		tap(phones, 1);
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:028-86000002", dial.getData().toString());
		guide.findViewById(R.id.guidence_faq).performClick();
		// The FAQ button swaps the adapter of the same list view, so the test waits until the
		// adapter is a FaqAdapter before reading rows.
		waitFor(() -> adapter(guide.findViewById(R.id.list)) instanceof FaqAdapter);
		View faq = guide.findViewById(R.id.list);
		assertEquals(Arrays.asList("如何查询学校划片范围？", "学籍转接如何办理？"), rows(faq, R.id.title, 2));
		tap(faq, 0);
		GuidenceDetailActivity answer = open(started(GuidenceDetailActivity.class));
		assertEquals("如何查询学校划片范围？", loaded(answer, R.id.title));
		// The answer is inlined as HTML exactly as stored.
		assertEquals("<p>可在区（市）县教育局网站查询。</p>",
				shadowOf((WebView) answer.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void questionsLoggedOut() {
		QuestionActivity questions = open(QuestionActivity.class, "title", "教育咨询");
		// answered questions only, and no "my questions"
		View open = questions.findViewById(R.id.open_list);
		assertEquals(Arrays.asList("孩子转学需要哪些材料？", "教师资格证定期注册在哪里办理？"), rows(open, R.id.title, 2));
		// The own-question section is hidden while logged out.
		assertEquals(View.GONE, questions.findViewById(R.id.my_question).getVisibility());
		tap(open, 0);
		QuestionDetailActivity detail = open(started(QuestionDetailActivity.class));
		assertEquals("孩子转学需要哪些材料？", loaded(detail, R.id.title));
		assertEquals("请携带户口簿、学籍信息卡到转入学校办理。", text(detail, R.id.answer));
		// asking needs a login
		questions.findViewById(R.id.tv_add).performClick();
		started(LoginActivity.class);
	}

	@Test
	public void askQuestion() {
		login(PARENT);
		QuestionActivity questions = open(QuestionActivity.class, "title", "教育咨询");
		final View mine = questions.findViewById(R.id.self_list);
		// the parent's own questions, answered or not, apart from the others' answered ones
		assertEquals(Arrays.asList("小学入学年龄如何计算？", "孩子转学需要哪些材料？"), rows(mine, R.id.title, 2));
		// The parent's own answered question moves from the open list to their own list, leaving
		// only one question in the open list.
		assertEquals(Collections.singletonList("教师资格证定期注册在哪里办理？"), rows(questions.findViewById(R.id.open_list), R.id.title, 1));
		questions.findViewById(R.id.tv_add).performClick();
		Intent ask = started(QuestionAddActivity.class);
		final QuestionAddActivity add = open(ask);
		// an empty question is refused
		add.findViewById(R.id.submit).performClick();
		// An empty title is refused with an error on the field, and nothing is sent.
		assertNotNull(((EditText) add.findViewById(R.id.title)).getError());
		((EditText) add.findViewById(R.id.title)).setText("幼升小需要体检吗？");
		((EditText) add.findViewById(R.id.description)).setText("孩子明年上小学。");
		add.findViewById(R.id.submit).performClick();
		// The screen finishes once the server has taken the question; the stored record must carry
		// the asker's user id, the education id and the description.
		waitFor(() -> add.isFinishing());
		JsonObject stored = server.store.first("educationQuestion", "title", "幼升小需要体检吗？");
		assertEquals(31, stored.get("userId").getAsInt());
		assertEquals(1176, stored.get("educationId").getAsInt());
		assertEquals("孩子明年上小学。", stored.get("description").getAsString());
		// back on the list, the new question is among the parent's own
		assertEquals(4, shadowOf(add).getResultCode());
		shadowOf(questions).receiveResult(ask, 4, null);
		// The list reloads asynchronously, and the new question is expected first among the three.
		waitFor(() -> adapter(mine).getCount() == 3);
		assertEquals("幼升小需要体检吗？", rows(mine, R.id.title, 3).get(0));
	}

	@Test
	public void teacherAsksAsTeacher() {
		login(TEACHER);
		// The flag extra 1 is the only difference from the parent's path; only the title is
		// filled, so a description is not required.
		final QuestionAddActivity add = open(QuestionAddActivity.class, "flag", 1);
		((EditText) add.findViewById(R.id.title)).setText("班主任培训何时报名？");
		add.findViewById(R.id.submit).performClick();
		waitFor(() -> add.isFinishing());
		// The question is stored under the logged-in teacher's user id, 21.
		assertEquals(21, server.store.first("educationQuestion", "title", "班主任培训何时报名？").get("userId").getAsInt());
	}

	@Test
	public void advice() {
		AdviceActivity advice = open(AdviceActivity.class, "title", "征求意见");
		View list = advice.findViewById(R.id.list);
		assertEquals(Arrays.asList("关于《成都市中小学课后服务管理办法》征求意见", "关于学前教育收费标准调整征求意见"), rows(list, R.id.title, 2));
		tap(list, 0);
		AdviceDetailActivity detail = open(started(AdviceDetailActivity.class));
		assertEquals("关于《成都市中小学课后服务管理办法》征求意见", loaded(detail, R.id.title));
		assertEquals("征求意见", text(detail, R.id.head_title));
		// The opinion body is inlined as HTML, checked only for one phrase.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data.contains("请于本月底前反馈意见"));
		// an opinion poll that has been withdrawn
		final AdviceDetailActivity gone = open(AdviceDetailActivity.class, "id", 259L);
		waitFor(() -> gone.isFinishing());
		assertEquals("内容获取失败(消息是否已被删除？)", toast());
	}
}
