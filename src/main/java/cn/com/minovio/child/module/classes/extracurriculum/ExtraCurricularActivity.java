/*
 * Configures RefreshableListActivity with the homework endpoint, the layout, the title and the
 * list id. onCreate adds a teacher-only add button after the base setup. The role held in Session
 * decides both whether the button shows and which query url() builds.
 */
package cn.com.minovio.child.module.classes.extracurriculum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

/**
 * The class's extracurricular activities (homework of type 1). Teachers get an add button that
 * publishes a new one; the list reloads on the "refresh" broadcast that the add, detail and delete
 * actions send.
 */
public class ExtraCurricularActivity extends RefreshableListActivity {
	private ExtraCurricularListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up after super.onCreate, so the layout from getLayoutId is in place.
		TextView addText = (TextView) findViewById(R.id.add);
		// The button's default visibility comes from the layout; only teachers are switched to
		// VISIBLE here, while the click listener is attached for every role.
		if (Session.getInstance().isTeacher()) {
			addText.setVisibility(View.VISIBLE);
		}
		addText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(view.getContext(), AddExtraCurricularActivity.class));
			}
		});
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// Created once, so the base class keeps working with the same adapter.
		if (adapter == null) {
			adapter = new ExtraCurricularListAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.extra_curricular_list;
	}

	@Override
	protected String url() {
		// Teachers get every activity of the class; parents also pass their student, so the
		// server can tell which ones they completed.
		return Session.getInstance().isTeacher() ? URLUtils.url("/homework/v2", "type", "1", "classesId", Session.getInstance().getClassesId())
				: URLUtils.url("/homework/v2", "type", "1", "classesId", Session.getInstance().getClassesId(), "studentId", Session.getInstance().getStudentId());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.extra_curricular;
	}

	@Override
	protected int getTitleId() {
		return R.string.extra_curricular_title;
	}
}
