/*
 * Inserts eight copies of weibo post 433 so the parent's class feed spans two pages. It then opens
 * WeiboClassesActivity and checks three things: the first page shows 10 rows, a pull-up appends
 * the one remaining post, and a further pull-up adds nothing and shows a toast. Pull-up is
 * simulated by calling the PullToRefreshBase listener directly.
 */
package cn.com.minovio.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.com.minovio.child.module.classes.weibo.WeiboClassesActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job: a list screen shows its first page, appends the next on pull-up, and tells when none is left. */
public class ListPagingTest extends CoreTest {

	/** What the list's own pull-up gesture ends in: its pull-up listener runs. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void pullUp(PullToRefreshBase view) throws Exception {
		// The listener sits in the library's private field, reached by this exact name through
		// reflection.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) listener.get(view)).onPullUpToRefresh(view);
	}

	private static int count(ListView list) {
		// The adapter count includes header and footer views; subtracting them leaves only the
		// data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void classFeedPagesOnPullUp() throws Exception {
		for (int i = 1; i <= 8; i++) {
			// deepCopy, so each inserted post is its own JsonObject and changing its description
			// leaves post 433 unchanged.
			JsonObject post = server.store.get("weibo", 433).deepCopy();
			post.addProperty("description", "班级动态第" + i + "条");
			server.store.insert("weibo", post);
		}
		login(PARENT);
		WeiboClassesActivity activity = Robolectric.buildActivity(WeiboClassesActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.weibo_list);
		final ListView list = pull.getRefreshableView();
		waitFor(() -> rows(list).contains("班级动态第8条"));
		// A page holds 10 rows here: the eight copies plus two more, while the original post's
		// text is still absent.
		assertEquals(10, count(list));
		assertFalse(rows(list).contains("参观了科技馆"));

		pullUp(pull);
		waitFor(() -> rows(list).contains("参观了科技馆"));
		assertEquals(11, count(list));
		assertTrue(rows(list).contains("班级动态第8条"));

		pullUp(pull);
		// Nothing is left to load, so the count stays at 11 and only the toast signals the end.
		waitFor(() -> "已经是最后一条消息".equals(toast()));
		assertEquals(11, count(list));
	}
}
