/*
 * Reuses the school NoticeAdapter's row drawing, then replaces the click listener on the returned
 * view. A tap starts EducationNoticeDetailActivity with the notice id and the module
 * notice_education.
 */
package cn.com.minovio.child.module.education.notice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.minovio.child.JSONullableObject;

/**
 * Bureau notice rows. They are drawn like the school's notice rows (grouped by day); a tap opens
 * the bureau notice detail instead of the school one.
 */
public class NoticeAdapter extends cn.com.minovio.child.module.school.notice.NoticeAdapter {

	public NoticeAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// The parent binds the row first; the listener set afterwards overrides any listener the
		// parent attached.
		View view = super.getView(position, convertView, viewGroup);
		// This reads the same list position the parent just drew, so the tap matches the row
		// shown.
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), EducationNoticeDetailActivity.class);
				intent.putExtra("id", object.getLong("id"));
				intent.putExtra("module", "notice_education");
				getContext().startActivity(intent);
			}
		});
		return view;
	}
}
