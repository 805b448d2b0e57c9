/*
 * Binds the merged teacher and student rows of the class contact list, and supplies the
 * sticky-header and section lookups that the fragment's side bar uses. Each row's kind is chosen
 * by its classesName: non-empty means student, empty or null means teacher. Header ids, header
 * text and sections all come from the letter field the fragment sets on each row, so rows with the
 * same leading letter form one header group.
 */
package cn.com.minovio.child.module.classes.message.contact;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.ItemClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.classmate.ClassesClickPopupWindow;
import cn.com.minovio.child.module.classes.classmate.WeiboListActivity;
import cn.com.minovio.child.widget.listview.stickylistheaders.StickyListHeadersAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageContactFragmentAdapter extends AbstractAdapter implements StickyListHeadersAdapter,
		View.OnClickListener, SectionIndexer {

	public MessageContactFragmentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View-holder reuse: a recycled row already carries its ViewHolder as its tag, so views
		// are looked up only when a row is first inflated.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.classmate_list, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.classmate_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.classmate_image);
			holder.call = (ImageView) convertView.findViewById(R.id.contact_call);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		if (!TextUtils.isEmpty(((JSONullableObject) getList().get(position)).getString("classesName"))) {
			// For parents the call icon is hidden on student rows; the teacher branch makes it
			// visible again.
			if(Session.getInstance().isParents()){
				holder.call.setVisibility(View.GONE);
			}
			// 是学生
			try {
				final JSONullableObject objectStudent = (JSONullableObject) getList().get(position);
				// The avatar URL is the file server base, then schoolId, /student/, id and .jpg,
				// with updateTime as the query string, so a changed updateTime gives a new URL;
				// e.g. school 3, student 42, time 1000 gives base/3/student/42.jpg?1000.
				ImageLoader.getInstance().displayImage(
						ChildApplication.education.getFileUrl() + "/" + objectStudent.getLong("schoolId")
								+ "/student/" + objectStudent.getLong("id") + ".jpg?"
								+ objectStudent.getLong("updateTime"), holder.imageView);
				holder.nameView.setText(objectStudent.getString("name"));
				// The call icon opens the popup in call mode and a tap on the row opens it in
				// message mode, both with this student's id and name.
				holder.call.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClassesClickPopupWindow popup = new ClassesClickPopupWindow(v.getContext(), "call",
								objectStudent.getLong("id"), objectStudent.getString("name"));
						popup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClassesClickPopupWindow popup = new ClassesClickPopupWindow(v.getContext(), "message",
								objectStudent.getLong("id"), objectStudent.getString("name"));
						popup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				});
				// Tapping the avatar opens WeiboListActivity with type 1 for a student; the
				// teacher branch passes type 0.
				holder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.putExtra("type", 1);
						i.putExtra("id", objectStudent.getLong("id"));
						i.putExtra("title", objectStudent.getString("name"));
						i.setClass(MessageContactFragmentAdapter.this.getContext(), WeiboListActivity.class);
						MessageContactFragmentAdapter.this.getContext().startActivity(i);
					}
				});

			} catch (Exception e) {
				// Any exception while binding a student is only printed; the row keeps whatever
				// was set before the failure.
				e.printStackTrace();
			}
		} else {
			// 是老师
			holder.call.setVisibility(View.VISIBLE);
			// Teachers show as "name - course". The call icon and row taps go through
			// ItemClickListener with the teacher's id.
			holder.nameView.setText(object.getString("name") + " - " + object.getString("courseName"));
			holder.call.setOnClickListener(new ItemClickListener(super.getContext(), 0, "call", object.getLong("id")));
			convertView.setOnClickListener(new ItemClickListener(super.getContext(), 0, "message", object
					.getLong("id")));
			Helper.displayImage(holder.imageView, "teacher", object.getLong("id"), object.getLong("updateTime"));
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("type", 0);
					i.putExtra("id", object.getLong("id"));
					i.putExtra("title", object.getString("name"));
					i.setClass(MessageContactFragmentAdapter.this.getContext(), WeiboListActivity.class);
					MessageContactFragmentAdapter.this.getContext().startActivity(i);
				}
			});
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		// No section objects are provided; the fragment's side bar calls getPositionForSection
		// directly.
		return null;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The section is the first char code of the row's letter, e.g. letter "B" gives 66. All
		// teacher rows share the code of the label's first character.
		return getList().get(position).getString("letter").charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Returns the first row in list order whose upper-cased letter starts with the section
		// char, or -1 if none does, including on an empty list.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getList().get(i).getString("letter");
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = super.getLayoutInflater().inflate(R.layout.item_head, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.headtxt);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The header shows the whole letter value, so the teacher group shows the full label while
		// student headers show one letter.
		String headerText = getList().get(position).getString("letter");
		holder.text.setText(headerText);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {

		// Rows with the same first char get the same id, and the sticky list groups consecutive
		// rows with equal ids under one header.
		return getList().get(position).getString("letter").charAt(0);
	}

	class HeaderViewHolder {
		TextView text;
	}

	/**
	 * Holds one row's views; stored as the row's tag for reuse.
	 */
	static class ViewHolder {
		public TextView nameView;
		public ImageView imageView;
		public ImageView call;
	}

}
