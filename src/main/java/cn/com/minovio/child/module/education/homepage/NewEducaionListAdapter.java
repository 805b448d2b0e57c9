/*
 * Binds a timeline of education items. Each row shows its time, title, a category label and a
 * coloured strip, and the first row of each day carries a date header. getView takes the strip
 * colour from the start of the row's day via findGroupPosition, the label and its colour from
 * moduleName and type, and the header visibility from a comparison with the row above. A tap opens
 * the advice, notice or news detail screen chosen by moduleName, passing moduleId.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adds no state to AbstractAdapter; everything a row shows is computed from its own object and the
 * rows above it.
 */
public class NewEducaionListAdapter extends AbstractAdapter {
	public NewEducaionListAdapter(Context context) {
		super(context);
	}

	/**
	 * Returns the index of the first row in the run of same-day rows ending at position. The list
	 * must keep rows of one day adjacent. Example with days A,A,B,B and position 3: the loop stops
	 * at i=1 and returns 2. If the run reaches the top of the list, it returns 1.
	 */
	private int findGroupPosition(int position, String dateString) {

		// Must use the same pattern as df in getView, or rows of one day would not compare equal
		// here.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE);// 设置日期格式
		// Starts at position itself, which always matches because dateString was made from this
		// row. So the earliest return is position, which happens when the row above is on another
		// day.
		for (int i = position; i >= 0; i--) {
			JSONullableObject object = (JSONullableObject) getList().get(i);
			String dateString_ = df.format(new Date(object.getLong("createTime")));
			if (!dateString.equals(dateString_)) {
				return i + 1;
			}
		}

		// So a day that starts at row 0 and one that starts at row 1 both get 1: with days A,A the
		// call for position 1 returns 1, and it does the same for days B,A.
		return 1;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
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
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		int newsType = object.getInt("type");
		// df1 gives the row's clock time; df gives the day used for grouping, the header and the
		// today test.
		SimpleDateFormat df1 = new SimpleDateFormat("HH:mm", Locale.CHINESE);// 设置日期格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE);// 设置日期格式
		String dateString = df.format(new Date(object.getLong("createTime")));
		holder.timeText.setText(df1.format(new Date(object.getLong("createTime"))));
		holder.titleText.setText(object.getString("title"));
		// Dates are compared as yyyy/MM/dd in the device's default time zone. Today's rows always
		// get notice1 and the "today" label, whatever group they fall in.
		if (dateString.equals(df.format(new Date(System.currentTimeMillis())))) {
			holder.dateText.setText(R.string.today);
			holder.colorText.setBackgroundResource(R.color.notice1);
		} else {
			holder.dateText.setText(dateString);

			// Example: with days A,A,B,B,B and A not today, rows 0 and 1 get index 1, giving
			// notice3, and rows 2 to 4 get index 2, giving notice0.
			int index = findGroupPosition(position, dateString);
			int resColor = R.color.notice2;
			// Rotates the strip colour by date group. Every row of one day gets the same index, so
			// the whole day shares a colour: 0→notice2, 1→notice3, 2→notice0, 3→notice1.
			index = index % 4;
			switch (index) {
			case 0: {
				resColor = R.color.notice2;
				break;
			}

			case 1: {
				resColor = R.color.notice3;
				break;
			}

			case 2: {
				resColor = R.color.notice0;
				break;
			}

			case 3: {
				resColor = R.color.notice1;
				break;
			}

			// findGroupPosition never returns less than 1, so index % 4 is always 0 to 3 and
			// default never runs here.
			default:
				break;
			}
			holder.colorText.setBackgroundResource(resColor);
		}
		// Stays 0 for news types the switch does not know and for modules matching none of the
		// suffixes; a 0 blanks the label below.
		int titleId = 0;
		final String module = object.getString("moduleName");

		// The listener is set again on every bind because convertView is recycled between rows.
		// The three suffixes cannot overlap, so at most one branch runs.
		if (module.endsWith("advice")) {
			titleId = R.string.education_advice;
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getContext(), AdviceDetailActivity.class);
					// The detail screens receive moduleId, not id.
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
					// Notice and news rows pass a module extra; advice rows pass only the id.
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
			// A range test: 20 - 20 = 0 and 40 - 20 = 20 both pass, while 19 and 41 fail.
			isTeacher = newsType - 20 >= 0 && newsType - 20 <= 20;
			// types 20..40 are all shown as teacher news
			if (isTeacher) {
				// 26 is the one case the switch knows for teacher news. The colour below then
				// comes out as 26 % 4 = 2 → notice2.
				newsType = 26;
			}
			// Types 3, 4 and 6 to 19, and any type above 40 or below 0, match no case and leave
			// titleId at 0, so the label is blank.
			switch (newsType) {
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

		// Colour comes from the raw type for advice and notice rows, and from the mapped type for
		// news rows. A negative type gives a negative remainder, hits default and keeps notice0.
		int resColor = R.color.notice0;
		// Example: an advice row with type 7 gives 7 % 4 = 3, which is notice3.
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
		// The label's text colour and the strip colour are chosen separately, so they can differ
		// on the same row.
		holder.educationText.setTextColor(getContext().getResources().getColor(resColor));

		holder.educationText.setText(titleId == 0 ? "" : getContext().getString(titleId));

		// The date header and divider are shown only on the first row of each day. At position 0
		// prevDate stays null, so the header shows there.
		String prevDate = null;

		if (position > 0) {
			final JSONullableObject prev = (JSONullableObject) getList().get(position - 1);
			prevDate = df.format(new Date(prev.getLong("createTime")));

		}
		// Compares only with the row above, so with days A,B,A the second A shows a header again.
		if (dateString.equals(prevDate)) {
			holder.dateText.setVisibility(View.GONE);
			holder.lineText.setVisibility(View.GONE);
		} else {
			holder.dateText.setVisibility(View.VISIBLE);
			holder.lineText.setVisibility(View.VISIBLE);
		}

		// The top row never draws a divider above itself, even though it starts a day.
		if (position == 0) {
			holder.lineText.setVisibility(View.GONE);

		}
		return convertView;
	}

	class ViewHolder {
		public TextView dateText;
		public TextView timeText;
		public TextView educationText;
		public TextView titleText;
		public TextView colorText;
		public TextView lineText;
	}
}
