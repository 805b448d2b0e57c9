/*
 * Binds each JSON news object to a short row of title and formatted creation time, keeping a view
 * holder in the row's tag. A tap starts NewsDetailActivity with the row's id and the module chosen
 * at construction.
 */
package cn.com.minovio.child.module.education.news;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.DateUtils;

/**
 * Short news rows (title and time). A tap opens the news detail with the row's id and the module
 * given here, which decides whether the detail offers a favorite toggle.
 */
public class NewsListSAdapter extends NewsAdapter {
	/**
	 * The module is set once in the constructor and put unchanged into every detail intent;
	 * subclasses fix it to news_education.
	 */
	private String module;

	public NewsListSAdapter(Context context, String module) {
		super(context);
		this.module = module;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A new row finds its two views once and tags itself with them; a recycled row reuses the
		// tagged holder.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.news_list_s_item, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		holder.titleText.setText(object.getString("title"));
		holder.timeText.setText(DateUtils.format(object.getLong("createTime")));
		// The listener is replaced on each bind, so a recycled row opens the news it now shows,
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), NewsDetailActivity.class);
				intent.putExtra("id", object.getLong("id"));
				intent.putExtra("module", module);
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView titleText;
		public TextView timeText;
	}
}
