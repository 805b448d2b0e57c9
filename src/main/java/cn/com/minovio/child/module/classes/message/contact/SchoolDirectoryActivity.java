/*
 * Shows the school-wide directory: one request fetches up to 1000 entries, and each entry gets a
 * letter key from the first character of its CharacterParser spelling. The whole list is then
 * sorted and shown in a sticky-header list. The side bar jumps to the first row of a letter and
 * the search box filters the loaded entries by name. Both listeners return early until ok has
 * built the adapter.
 */
package cn.com.minovio.child.module.classes.message.contact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.contacts.utils.CharacterParser;
import cn.com.minovio.child.widget.contacts.wight.SideBar;
import cn.com.minovio.child.widget.listview.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchoolDirectoryActivity extends RefreshableActivity {

	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/** 右侧的side导航条条 */
	private SideBar sideBar;
	private MyComparator myComparator;
	private SchoolDirectoryAdapter adapter;
	private EditText searchEdit;
	private List<JSONullableObject> list;
	private StickyListHeadersListView classmate_list;
	private List<JSONullableObject> searchList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title and the two helpers used by ok are set before super.onCreate, so they exist
		// even if the base class's onCreate leads straight to ok.
		setTitleTxt("全校通讯录");
		myComparator = new MyComparator();
		characterParser = CharacterParser.getInstance();
		super.onCreate(savedInstanceState);
		classmate_list = (StickyListHeadersListView) findViewById(R.id.classmate_list);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				// Maps the touched letter to its char code, e.g. "K" to 75, and scrolls to the
				// first row with that letter. -1, meaning no such row or nothing loaded yet,
				// leaves the list where it is.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					classmate_list.setSelection(position);
				}

			}
		});
		searchEdit = (EditText) findViewById(R.id.search_edit_txt);
		searchEdit.addTextChangedListener(new TextWatcher() {

			private String temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (adapter == null) {
					// Nothing has loaded yet, so there is nothing to search.
					return;
				}
				// Case-sensitive substring match on the trimmed text; an empty query matches every
				// entry. The adapter then shows searchList itself, which is cleared and refilled
				// on the next edit.
				temp = searchEdit.getText().toString();
				searchList.clear();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getString("name").contains(temp.trim())) {
						searchList.add(list.get(i));
					}
				}
				adapter.setList(searchList);
				adapter.notifyDataSetChanged();
			}
		});
		searchList = new ArrayList<JSONullableObject>();
	}

	@Override
	protected String getPath() {
		// Page 0 with up to 1000 rows, with no class filter.
		String path = URLUtils.url("/address", "page", "0", "rows", "1000");
		return path;
	}

	@Override
	protected void ok(byte[] bytes, boolean more) {
		// The base class handles the response first; the directory is then built from the same
		// bytes.
		super.ok(bytes, more);
		List<JSONullableObject> listBean = JSONUtils.nullableList(bytes);
		for (int j = 0; j < listBean.size(); j++) {
			// An upper-cased A–Z first character becomes the letter; any other character puts the
			// entry under the fixed label instead.
			String pinyin = characterParser.getSelling(listBean.get(j).getString("name")).substring(0, 1)
					.toUpperCase();
			if (pinyin.matches("[A-Z]")) {
				listBean.get(j).putString("letter", pinyin);
			} else {
				listBean.get(j).putString("letter", "教师");
			}
		}
		// Each response replaces the list. It is then sorted and a new adapter replaces the old
		// one.
		list = listBean;
		Collections.sort(list, myComparator);
		adapter = new SchoolDirectoryAdapter(SchoolDirectoryActivity.this);
		adapter.setList(list);
		classmate_list.setAdapter(adapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_contact_directory;
	}

}
