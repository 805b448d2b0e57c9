/*
 * Renders each course entry in the adapter's list as a fixed-size tile with a cover image and a
 * short coloured label, both looked up by the entry's "courseName" in a static table. Names not in
 * the table get a fallback cover and colour. getView reads "courseName" and "courseId" from the
 * JSONullableObject at the position. It puts a click listener on the cover image only, which
 * passes the id and full name to the OnNewsItem given to the constructor.
 */
package cn.com.minovio.child.module.classes.course;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.bookbox.UtilMethod;

import java.util.HashMap;

public class NewCourseAdapter extends AbstractAdapter {
	private Context mContext;
	/**
	 * Static and filled once when the class loads, so every adapter instance shares the same nine
	 * entries. Keys must equal the "courseName" value exactly, since lookups use HashMap equality.
	 */
	private static HashMap<String, Lession> mCoverMap = new HashMap<String, Lession>();

	static {
		mCoverMap.put("语文", new Lession(R.color.ic_color_chi,
				R.drawable.ic_cover_chinese));
		mCoverMap.put("数学", new Lession(R.color.ic_color_mat,
				R.drawable.ic_cover_math));
		mCoverMap.put("英语", new Lession(R.color.ic_color_eng,
				R.drawable.ic_cover_english));
		mCoverMap.put("物理", new Lession(R.color.ic_color_phy,
				R.drawable.ic_cover_physical));
		mCoverMap.put("化学", new Lession(R.color.ic_color_che,
				R.drawable.ic_cover_chemistry));
		mCoverMap.put("生物", new Lession(R.color.ic_color_bio,
				R.drawable.ic_cover_biology));
		mCoverMap.put("政治", new Lession(R.color.ic_color_pol,
				R.drawable.ic_cover_politics));
		mCoverMap.put("历史", new Lession(R.color.ic_color_his,
				R.drawable.ic_cover_histroy));
		mCoverMap.put("地理", new Lession(R.color.ic_color_geo,
				R.drawable.ic_cover_geography));
	}

	/**
	 * Pairs a text colour resource with a cover drawable resource for one course name.
	 */
	static class Lession {

		private int color;
		private int cover;

		public Lession(int color, int cover) {
			this.color = color;
			this.cover = cover;
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public int getCover() {
			return cover;
		}

		public void setCover(int cover) {
			this.cover = cover;
		}
	}

	public NewCourseAdapter(Context context, OnNewsItem click) {
		super(context);
		this.mContext = context;
		this.clickListener = click;
	}

	/**
	 * Set only through the constructor; every cover click is routed here.
	 */
	private OnNewsItem clickListener;

	public interface OnNewsItem {
		void oNitemClick(long courseId, String courseName);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = null;
		// New tiles are 90 by 150 dp. The padding comes from the pixel height, so with h at 300
		// pixels the top padding is 300/10 = 30 and the bottom is 300/15 = 20.
		if (convertView == null) {
			layout = new RelativeLayout(mContext);
			int w = UtilMethod.DipToPixels(mContext, 90);
			int h = UtilMethod.DipToPixels(mContext, 150);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, h);
			layout.setLayoutParams(params);
			layout.setPadding(5, h / 10, 5, h / 15);
		} else {
			layout = (RelativeLayout) convertView;
			// recycled views get fresh children below
			layout.removeAllViews();
		}
		JSONullableObject json = (JSONullableObject) getList().get(position);
		ImageView imgView = new ImageView(layout.getContext());
		imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		TextView subject = new TextView(layout.getContext());
		subject.setGravity(Gravity.LEFT);
		subject.setTextColor(layout.getResources().getColor(R.color.blue_switch));
		subject.setTextSize(UIUtils.dp2px(getContext(), 7.0F));
		RelativeLayout.LayoutParams rparms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams rtparms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rtparms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rtparms.setMargins(UIUtils.dp2px(getContext(), 14.0F), 0, 0, UIUtils.dp2px(getContext(), 24.0F));
		String name = json.getString("courseName");
		// Names missing from the table show ic_cover_others.
		imgView.setImageResource(mCoverMap.get(name) != null ? mCoverMap.get(
				name).getCover() : R.drawable.ic_cover_others);
		layout.addView(imgView, rparms);
		// Only the first four characters are shown, so a six-character name appears as its first
		// four; the listener below still gets the full name.
		subject.setText(name.length() > 4 ? name.substring(0, 4) : name);
		// This replaces the colour set above; names missing from the table use ic_color_bio.
		subject.setTextColor(getContext().getResources().getColor(
				mCoverMap.get(name) != null ? mCoverMap.get(name).getColor()
						: R.color.ic_color_bio));
		layout.addView(subject, rtparms);
		// Only the image is clickable, not the whole tile.
		imgView.setOnClickListener(new MyOnClickListener(
				json.getLong("courseId"), name));
		return layout;
	}

	/**
	 * Holds the id and name from bind time, so a recycled tile gets a new listener carrying the
	 * current row's values.
	 */
	class MyOnClickListener implements View.OnClickListener {

		private long id;
		private String name;

		public MyOnClickListener(long id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			clickListener.oNitemClick(id, name);
		}

	}

}
