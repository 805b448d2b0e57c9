/*
 * Bottom popup that asks which kind of image upload to use and passes the choice to an
 * AddExerciseBookActivity. The normal option calls submit(false), the cut option calls
 * submit(true), and cancel only closes the popup.
 */
package cn.com.minovio.child.module.classes.weibo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.course.exercisebook.AddExerciseBookActivity;

public class ResizeImagePopupWindow extends PopupWindow {
	private TextView title;
	private View view;

	/**
	 * The activity is needed because the buttons call its submit(boolean) directly.
	 */
	public ResizeImagePopupWindow(Context context, final AddExerciseBookActivity activity) {
		super(context);
		// 渲染视图
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.weibo_resize_image_popupwindow, null);
		title = (TextView) view.findViewById(R.id.title);
		title.setText("请选择要上传的图片类型：");
		setContentView(view);
		TextView normal = (TextView) view.findViewById(R.id.normal);
		TextView cut = (TextView) view.findViewById(R.id.cut);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		normal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice dismisses the popup before it calls submit, so the window is already
				// closed whatever submit then does.
				dismiss();
				activity.submit(false);
			}
		});
		cut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.submit(true);
			}
		});
		// 设置弹出窗体的宽和高
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup spans the full width, and its height fits the inflated layout.
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置焦点
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(android.R.style.Animation);
	}
}
