/*
 * Binds each notice JSON object to a broadcast_list row showing the creator's avatar, a month-day
 * date, the title and the description. The row's border marks notices that a parent still has to
 * sign. Rows are recycled through a ViewHolder kept as the view's tag. Each bind gives the row a
 * DetailClickListener that opens BroadcastDetailActivity for its position. Avatars load through
 * the universal image loader with rounded corners, and a default head is shown while loading, on
 * failure or for an empty URL. A static helper can also round a bitmap's corners directly on a
 * canvas.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.DetailClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.widget.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BroadcastAdapter extends AbstractAdapter {
	private LayoutInflater inflater;
	/**
	 * Shared by every row: 10-pixel rounded corners, memory and disk caching, and RGB_565
	 * decoding, which takes two bytes per pixel instead of four.
	 */
	DisplayImageOptions options;

	/**
	 * getView fills only the first five fields; adv_pager and viewGroup stay null.
	 */
	class ViewHolder {
		public TextView dateView;
		public TextView contentView;
		public TextView titleView;
		public ImageView head_image;
		public RelativeLayout context;
		public AutoScrollViewPager adv_pager;
		public LinearLayout viewGroup;
	}

	public BroadcastAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10))
				.showImageOnFail(R.drawable.default_head).showImageOnLoading(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The position is passed in, but every row inflates the same layout.
			convertView = createViewByPosition(position);
			holder.context = (RelativeLayout) convertView.findViewById(R.id.rl_context);
			holder.head_image = (ImageView) convertView.findViewById(R.id.head_image);
			holder.dateView = (TextView) convertView.findViewById(R.id.broadcast_date);
			holder.contentView = (TextView) convertView.findViewById(R.id.broadcast_content);
			holder.titleView = (TextView) convertView.findViewById(R.id.broadcast_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONullableObject object = (JSONullableObject) getList().get(position);
		// The avatar path is fileUrl/schoolId/teacher/createTeacherId.jpg; for example, school 12
		// and teacher 34 give .../12/teacher/34.jpg.
		String url = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/teacher/"
				+ object.getString("createTeacherId") + ".jpg";
		// Only a parent viewing a notice that needs signing can get the other border: signed above
		// 0 keeps the normal border, and 0 or below switches to broadcast_list_border_signed.
		if (!Session.getInstance().isParents() || !object.getBoolean("sign")) {// 不是家长,不需要签到
			holder.context.setBackgroundResource(R.drawable.broadcast_list_border);
		} else {
			if (object.getInt("signed") > 0) {// 已签到
				holder.context.setBackgroundResource(R.drawable.broadcast_list_border);// 设置有签的背景
			} else {
				holder.context.setBackgroundResource(R.drawable.broadcast_list_border_signed);// 设置没有签字的背景
			}
		}
		ImageLoader.getInstance().displayImage(url, holder.head_image, options);
		// createTime is read as epoch milliseconds and formatted in the device's time zone; the
		// year is not shown.
		holder.dateView.setText(new SimpleDateFormat("MM月dd日").format(new Date(object.getLong("createTime"))));
		holder.titleView.setText(object.getString("title"));
		holder.contentView.setText(object.getString("description"));
		// A new listener is set on every bind, so a recycled row always opens the detail for its
		// current position.
		convertView.setOnClickListener(new DetailClickListener(this, super.getContext(), position,
				BroadcastDetailActivity.class, null));

		return convertView;
	}

	@SuppressLint("InflateParams")
	private View createViewByPosition(int position) {
		// With a null parent, the layout params declared on the XML root are not applied.
		View v = inflater.inflate(R.layout.broadcast_list, null);
		return v;
	}

	/**
	 * 圆角处理
	 * 
	 * @param bitmap
	 *            原图
	 * @param pixels
	 *            圆角的弧度
	 * @return 带有圆角的图
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// The output is ARGB_8888 so the cut-off corners can be transparent, whatever config the
		// source bitmap has.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;

		paint.setAntiAlias(true);
		// The canvas starts fully transparent, so anything outside the rounded rectangle drawn
		// next stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// With SRC_IN, source pixels are kept only where the opaque rounded rectangle was drawn,
		// so the paint colour matters only through its alpha and the corners remain transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}
