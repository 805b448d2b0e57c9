/*
 * Binds each JSON item in the adapter's list to a notice_item row, filling in its title, a
 * category label with a colour, and a click action that opens the detail screen for the item's
 * module. getView reads "title", "moduleName", "type" and "moduleId" from the item. It picks the
 * label from the module-name suffix or, for news, from the type, and picks the label colour from
 * the type. Views are reused through a ViewHolder kept in each row's tag.
 */
package cn.com.minovio.child.module.education.homepage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.advice.AdviceDetailActivity;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;

/**
 * Same row layout as NewEducaionListAdapter but with no date grouping. The colour strip is always
 * notice0 and the divider is never shown.
 */
public class EducationUpListAdapter extends AbstractAdapter {

	public EducationUpListAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A fresh row is inflated and its six TextViews are looked up once into a ViewHolder
		// stored as the tag; recycled rows get the holder back from the tag instead.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.notice_item, null);
			holder = new ViewHolder();
			holder.colorText = (TextView) convertView.findViewById(R.id.color);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			holder.educationText = (TextView) convertView.findViewById(R.id.education);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.lineText = (TextView) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every list entry must be a JSONullableObject for this cast; it is final so the click
		// listeners below can capture it.
		final JSONullableObject object = (JSONullableObject) getList().get(position);

		holder.titleText.setText(object.getString("title"));

		holder.colorText.setBackgroundResource(R.color.notice0);
		// A titleId of 0 means no label, which the setText near the end turns into an empty
		// string.
		int titleId = 0;
		final String module = object.getString("moduleName");
		int newsType = object.getInt("type");
		// At most one of the three suffix checks can match, since no string ends in two of advice,
		// notice and news.
		if (module.endsWith("advice")) {
			titleId = R.string.education_advice;
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getContext(), AdviceDetailActivity.class);
					// The id is read from the captured item when the row is tapped, not when it is
					// bound.
					intent.putExtra("id", object.getLong("moduleId"));
					getContext().startActivity(intent);
				}
			});
		}

		if (module.endsWith("notice")) {
			titleId = R.string.education_notice;
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getContext(), EducationNoticeDetailActivity.class);
					intent.putExtra("id", object.getLong("moduleId"));
					// Unlike the advice branch, notice and news rows also pass a "module" extra
					// naming the list they belong to.
					intent.putExtra("module", "notice_education");
					getContext().startActivity(intent);
				}
			});
		}

		if (module.endsWith("news")) {
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getContext(), NewsDetailActivity.class);
					intent.putExtra("id", object.getLong("moduleId"));
					intent.putExtra("module", "news_education");
					getContext().startActivity(intent);
				}
			});

			boolean isTeacher;
			// This range is narrower than in NewEducaionListAdapter (20..40). Type 35, for example,
			// keeps its own value here and matches no title.
			isTeacher = newsType - 20 >= 0 && newsType - 20 <= 10;
			// types 20..30 are all shown as teacher news
			if (isTeacher) {
				// Collapsing to 26 sends the row to the teacher case below and, through 26 % 4 =
				// 2, to the notice2 colour.
				newsType = 26;
			}

			// As in NewEducaionListAdapter, only news rows take a title from their type; advice and
			// notice rows keep their module title.
			switch (newsType) {
			// News types with no case, such as 3 or 4, leave titleId at 0 and show an empty label.
			case 0: {
				titleId = R.string.education_chengdu;
				break;
			}

			case 1: {
				titleId = R.string.education_news;
				break;
			}

			case 2: {
				titleId = R.string.education_policy;
				break;
			}

			case 5: {
				titleId = R.string.education_report;
				break;
			}

			case 26: {
				titleId = R.string.education_teacher;
				break;
			}

			default:
				break;
			}
		}

		int resColor = R.color.notice0;
		// Same type-to-colour rule as NewEducaionListAdapter: 26 gives notice2, and a negative type
		// falls to default and keeps notice0.
		int n = newsType % 4;
		switch (n) {
		case 0: {
			resColor = R.color.notice0;
			break;
		}

		case 1: {
			resColor = R.color.notice1;
			break;
		}

		case 2: {
			resColor = R.color.notice2;
			break;
		}

		case 3: {
			resColor = R.color.notice3;
			break;
		}

		default:
			break;
		}
		holder.educationText.setTextColor(getContext().getResources().getColor(resColor));

		holder.educationText.setText(titleId == 0 ? "" : getContext().getString(titleId));

		// Every row but the first hides its date view; this method never sets the date text.
		if (position != 0) {
			holder.dateText.setVisibility(View.GONE);

		}
		// The divider is hidden on every row, the first included.
		holder.lineText.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Caches the views found in an inflated row so that a recycled row skips findViewById.
	 */
	class ViewHolder {
		public TextView dateText;
		public TextView timeText;
		public TextView educationText;
		public TextView titleText;
		public TextView colorText;
		public TextView lineText;
	}
}
