/*
 * Loads every favourite from /favorite in one page of up to 1000 rows, with paging off, and
 * filters them into the section named by buttonId before handing them to a NewsAdapter. The
 * section index both picks the filter word and picks the title from the parallel arrays below. Any
 * return from a detail screen triggers a new load.
 */
package cn.com.minovio.child.module.user.favorite;

import android.content.Intent;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All favourites of one section, chosen by extra "buttonId": 0 news, 1 weibo, 2 notice. As in
 * FavoriteActivity, a favourite belongs to a section when its moduleName contains the section's
 * word. Coming back from a detail reloads the list.
 */
public class FavoriateListActivity extends RefreshableListActivity {
	private static final String[] WORDS = { "news", "weibo", "notice" };
	private static final int[] TITLES = { R.string.favorite_news, R.string.favorite_weibo, R.string.favorite_notice };
	private NewsAdapter adapter;

	private int buttonId() {
		int buttonId = getIntent().getIntExtra("buttonId", 0);
		// Any value outside 0 to 2 falls back to 0, so buttonId 5 shows news.
		return buttonId >= 0 && buttonId < WORDS.length ? buttonId : 0;
	}

	@Override
	protected void ok(byte[] msg, boolean more) {
		// This replaces the base handling of a loaded page. The more flag is ignored, entries
		// without moduleName are dropped, and the adapter always gets a whole new list, which is
		// empty when parsing gives null.
		List<JSONullableObject> list = JSONUtils.nullableList(msg);
		List<JSONullableObject> section = new ArrayList<JSONullableObject>();
		if (list != null) {
			for (JSONullableObject object : list) {
				if (object != null && object.getString("moduleName") != null
						&& object.getString("moduleName").contains(WORDS[buttonId()])) {
					section.add(object);
				}
			}
		}
		if (listView != null) {
			listView.onRefreshComplete();
		}
		getAdapter().setList(section);
		getAdapter().notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on every result code, including a back press from the detail screen.
		refresh();
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			// Max 0 shows all filtered rows, and passing this activity makes a tap start the
			// detail for a result.
			adapter = new NewsAdapter(this, 0, this);
		}
		return adapter;
	}

	@Override
	public boolean ifRefreshMore() {
		return false;
	}

	/**
	 * One page holds every favourite, since the section is picked on this side.
	 */
	@Override
	protected long row() {
		return 1000;
	}

	@Override
	protected String url() {
		return "/favorite";
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.favorite_list;
	}

	@Override
	protected int getTitleId() {
		return TITLES[buttonId()];
	}
}
