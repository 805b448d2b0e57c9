/*
 * Shows one class's contacts in a sticky-header list with a letter side bar and a name search box:
 * teachers come first under a fixed label, then students grouped by an upper-cased leading letter.
 * getPath builds the teacher request for the current class. ok parses the teachers, then requests
 * the students of the same class, sorts them and appends them, and only then builds the adapter.
 * The side bar and search listeners read that adapter and the merged list, so they do nothing
 * until the student response has arrived. A header row links to the class message screen and, for
 * non-parents, to the school directory.
 */
package cn.com.minovio.child.module.classes.message.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.classmate.ClassesMessageActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.contacts.utils.CharacterParser;
import cn.com.minovio.child.widget.contacts.wight.SideBar;
import cn.com.minovio.child.widget.listview.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageContactFragment extends RefreshableFragment {
	private View view;
	private StickyListHeadersListView classmateList;
	private MyComparator myComparator;
	private MessageContactFragmentAdapter adapter;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/** 右侧的side导航条条 */
	private SideBar sideBar;
	/**
	 * Teachers followed by students, in display order; filled by ok and read by the search filter.
	 */
	private List<JSONullableObject> list;
	private TextView schoolTextView;
	private TextView classesTxt;
	private EditText searchEdit;
	/**
	 * Holds the current search matches. It is cleared and refilled on each edit and handed to the
	 * adapter, so the adapter shows this same list object.
	 */
	private List<JSONullableObject> searchList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);
		this.classmateList = (StickyListHeadersListView) view.findViewById(R.id.classmate_list);
		myComparator = new MyComparator();
		characterParser = CharacterParser.getInstance();
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		// Inflated without a parent and added as a list header, so it scrolls with the rows.
		View headerView = inflater.inflate(R.layout.layout_head_message_contact_person, null);
		classesTxt = (TextView) headerView.findViewById(R.id.class_name);
		classesTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageContactFragment.this.startActivity(new Intent(MessageContactFragment.this.getActivity(),
						ClassesMessageActivity.class));
			}
		});
		schoolTextView = (TextView) headerView.findViewById(R.id.school_contact);
		schoolTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageContactFragment.this.startActivity(new Intent(MessageContactFragment.this.getActivity(),
						SchoolDirectoryActivity.class));

			}
		});
		// Parents do not see the school-wide directory link.
		if (Session.getInstance().isParents()) {
			schoolTextView.setVisibility(View.GONE);
		} else {
			schoolTextView.setVisibility(View.VISIBLE);
		}
		classesTxt.setText(Session.getInstance().getClassesName());
		classmateList.addHeaderView(headerView);
		searchList = new ArrayList<JSONullableObject>();
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter's char code is the section, e.g. "C" gives 67. The adapter
				// returns the first row whose letter starts with C, or -1 when none does; before
				// loading the adapter is null, which also gives -1. Either way -1 leaves the
				// scroll position alone.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					classmateList.setSelection(position);
				}

			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		searchEdit = (EditText) view.findViewById(R.id.search_edit_txt);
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
				// Case-sensitive substring match on the trimmed text; an empty or blank query
				// matches every row and so shows the full list again.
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

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_message_contact;
	}

	@Override
	protected String getPath() {
		// Asks for up to 100 teachers (page 0) of the session's current class.
		return URLUtils.url("/teacher", "page", "0", "rows", "100", "classesId", Session.getInstance().getClassesId());
	}

	@Override
	protected void ok(byte[] bytes, boolean more) {
		list = JSONUtils.nullableList(bytes);
		// Every teacher gets the same fixed label as its letter, so all teachers share one sticky
		// header; they keep the server's order and are not sorted.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).putString("letter", "教师");
		}
		// 加载学生
		final HttpAsyncTask task = new HttpAsyncTask(this.context);
		task.setPath("/student");
		task.addParameter("page", "0");
		task.addParameter("rows", "100");
		task.addParameter("classesId", Session.getInstance().getClassesId());
		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] bytes) {
				List<JSONullableObject> listStudent = JSONUtils.nullableList(bytes);

				for (int j = 0; j < listStudent.size(); j++) {
					// The first character of getSelling's result, upper-cased, becomes the
					// student's letter when it is A–Z; anything else falls back to the teacher
					// label and joins that header group.
					String pinyin = characterParser.getSelling(listStudent.get(j).getString("name")).substring(0, 1)
							.toUpperCase();
					if (pinyin.matches("[A-Z]")) {
						listStudent.get(j).putString("letter", pinyin);
					} else {
						listStudent.get(j).putString("letter", "教师");
					}
				}
				// Only the students are sorted, with MyComparator, before being appended after the
				// teachers.
				Collections.sort(listStudent, myComparator);
				list.addAll(listStudent);
				// If the fragment is detached when the response arrives, no adapter is built; the
				// list stays empty and search and side bar keep returning early.
				if (getActivity() != null) {
					adapter = new MessageContactFragmentAdapter(MessageContactFragment.this.getActivity());
					adapter.setList(list);
					classmateList.setAdapter(adapter);
				}
			}

			// A failed student request leaves the adapter unbuilt, so the teachers already parsed
			// are not shown either.
			@Override
			public void failure(int statusCode, byte[] bytes) {

			}
		});
	}

	@Override
	protected int getTitleId() {
		return R.string.classmate;
	}
}
