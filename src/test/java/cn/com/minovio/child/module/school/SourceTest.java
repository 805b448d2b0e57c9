package cn.com.minovio.child.module.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.school.source.CourceResDetailActivity;
import cn.com.minovio.child.module.school.source.DownLoadedActivity;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Jobs J12-J14: a course's resources, their download and the downloaded list. */
public class SourceTest extends SchoolUserTest {
	private CourceResDetailActivity resources;
	private ListAdapter list;

	@Before
	public void noFilters() {
		ResSearchWords.getInstance().destroy();
		DownLoadList.getInstance().destroy();
	}

	/** The school tab's resources of the course 语文, all four of them. */
	private void chinese() {
		school(TEACHER);
		ListAdapter courses = adapter(module(3), R.id.grid);
		expectRows(courses, "英语", "数学", "语文");
		row(courses, 2).performClick();
		resources = open(CourceResDetailActivity.class);
		assertEquals("语文", ((TextView) resources.findViewById(R.id.head_title)).getText().toString());
		list = adapter(resources.getWindow().getDecorView(), R.id.list);
		expectRows(list, "识字儿歌.mp3", "拼音练习题.doc", "《小蝌蚪找妈妈》教案.pdf", "古诗《春晓》课件.ppt");
	}

	/** Taps a resource not yet downloaded, which is then counted (from 3 to 4) and kept. */
	private File download(int position, String name, final long id) {
		row(list, position).performClick();
		waitFor(() -> server.store.get("resourceAttachment", id).get("downloadCount").getAsInt() == 4);
		waitToast("下载成功");
		File file = new File(Environment.getExternalStorageDirectory(), "child/1/download/" + name);
		assertTrue(file.exists());
		return file;
	}

	@Test
	public void j12FilterByTypeAndTag() {
		chinese();
		final ViewGroup tags = (ViewGroup) resources.findViewById(R.id.tags_layout);
		waitFor(() -> tags.getChildCount() == 4);
		assertEquals("全部 课件 教案 习题 ", text(tags));
		((ViewGroup) ((ViewGroup) resources.findViewById(R.id.lin_title)).getChildAt(1)).getChildAt(0).performClick();
		resources.findViewById(R.id.mask).performClick();
		expectRows(list, "拼音练习题.doc", "《小蝌蚪找妈妈》教案.pdf");
		resources.findViewById(R.id.lin_type).performClick();
		tags.getChildAt(3).performClick();
		resources.findViewById(R.id.mask).performClick();
		expectRows(list, "拼音练习题.doc");
		assertEquals("习题", ((TextView) resources.findViewById(R.id.tv_type)).getText().toString());
		// the grades come from the school's kind and the number of grades; the content type stays
		resources.findViewById(R.id.lin_type).performClick();
		tags.getChildAt(0).performClick();
		resources.findViewById(R.id.lin_grade).performClick();
		ListAdapter grades = adapter(resources.getWindow().getDecorView(), R.id.lv_search);
		expectRows(grades, "全部", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级");
		row(grades, 2).performClick();
		expectRows(list, "拼音练习题.doc");
		assertEquals("二年级", ((TextView) resources.findViewById(R.id.tv_grade)).getText().toString());
	}

	@Test
	public void j13DownloadThenOpen() {
		chinese();
		File file = download(1, "拼音练习题.doc", 452);
		assertEquals(2048 + 452, file.length());
		waitFor(() -> rows(list).get(1).contains("王老师 4 "));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_iscomplete).getVisibility());
		row(list, 1).performClick();
		Intent view = next(null);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/msword", view.getType());
	}

	@Test
	public void j14DownloadedListAndDelete() {
		chinese();
		File doc = download(1, "拼音练习题.doc", 452);
		File pdf = download(2, "《小蝌蚪找妈妈》教案.pdf", 451);
		resources.findViewById(R.id.add).performClick();
		DownLoadedActivity downloaded = open(DownLoadedActivity.class);
		ListAdapter done = adapter(downloaded.getWindow().getDecorView(), R.id.list);
		expectRows(done, "拼音练习题.doc", "《小蝌蚪找妈妈》教案.pdf");
		row(done, 0).performLongClick();
		confirm();
		waitToast("删除成功");
		assertFalse(doc.exists());
		assertTrue(pdf.exists());
		expectRows(done, "《小蝌蚪找妈妈》教案.pdf");
	}
}
