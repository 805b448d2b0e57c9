/*
 * Shows one school's contact details and description fetched as JSON from /school/{id}, plus an
 * image carousel with as many pages as the "pic" field. ok() fills each contact view only when its
 * value is non-empty and calls inintMarquee() to build the pages and dot indicators.
 * vpChangeTask() then starts a single-thread timer whose ViewPagerTask advances the shared page
 * counter `what` every 6 seconds and posts to mHandler, which turns the pager on the main thread.
 * Manual swipes write the same counter through GuidePageChangeListener. Tapping the website opens
 * it with ACTION_VIEW, and tapping the phone number offers a choice of numbers to dial.
 */
package cn.com.minovio.child.module.education.school;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 学校详情activity
 */
public class SchoolDetailActivity extends RefreshableActivity {

	private TextView mAddress;
	private TextView mNumber;
	private TextView mEmail;
	private TextView mWebsite;
	private TextView mDescription;
	private RelativeLayout mRl_marquee;
	/**
	 * One dot per carousel page; its length is the count at which the timer wraps back to page 0.
	 */
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ViewPager mViewPager = null;
	private List<View> advPics;
	/**
	 * The current page index, written by both the timer thread and the main thread.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Set false while a finger is down or moving on the pager, and true on release or any other
	 * touch action.
	 */
	private boolean isContinue = true;
	private ViewGroup group = null;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * The numbers shown in the last dialog, kept so the item listener can map the chosen index
	 * back to a number.
	 */
	private String[] phone;
	private List<JSONullableObject> marqueeObjectList;

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("name");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mAddress = (TextView) findViewById(R.id.tv_address);
		this.mWebsite = (TextView) findViewById(R.id.tv_website);
		this.mNumber = (TextView) findViewById(R.id.tv_phone);
		this.mEmail = (TextView) findViewById(R.id.tv_mail);
		this.mDescription = (TextView) findViewById(R.id.tv_description);
		this.mRl_marquee = (RelativeLayout) findViewById(R.id.rl_marquee);
		this.mViewPager = (ViewPager) findViewById(R.id.adv_pager);
		this.group = (ViewGroup) findViewById(R.id.viewGroup);
		mWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(mWebsite.getText().toString());
				// a website stored without its scheme ("www.…") is a web address all the same
				if (uri.getScheme() == null) {
					uri = Uri.parse("http://" + mWebsite.getText());
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});
		mNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Numbers are separated by "、"; "123、456" gives a dialog with two items.
				String[] numbers = mNumber.getText().toString().split("、");
				phone = new String[numbers.length];
				for (int i = 0; i < numbers.length; i++) {
					phone[i] = numbers[i];
				}
				new AlertDialog.Builder(v.getContext()).setTitle("请选择拨打的电话号码：")
						.setItems(phone, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_DIAL opens the dialer with the number filled in and
								// leaves placing the call to the user.
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone[which]));
								v.getContext().startActivity(intent);
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	@Override
	protected String getUrl() {
		return ChildApplication.education.getRestUrl() + "/school/" + getIntent().getStringExtra("id");
	}

	@Override
	protected void ok(byte[] bytes, boolean top) {
		JSONullableObject obj = new JSONullableObject(bytes);
		// A null toString() is taken as the sign that the bytes did not form a JSON object.
		if (obj.toString() == null) {
			Toast.makeText(getContext(), "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Each contact view is set and made visible only for a non-null, non-empty value;
		// otherwise it keeps its layout visibility.
		if ((obj.getString("phone") != null) && (!obj.getString("phone").equals(""))) {
			this.mNumber.setVisibility(View.VISIBLE);
			this.mNumber.setText(obj.getString("phone"));
		}
		if ((obj.getString("address") != null) && (!obj.getString("address").equals(""))) {
			this.mAddress.setVisibility(View.VISIBLE);
			this.mAddress.setText(obj.getString("address"));
		}
		if ((obj.getString("email") != null) && (!obj.getString("email").equals(""))) {
			this.mEmail.setVisibility(View.VISIBLE);
			this.mEmail.setText(obj.getString("email"));
		}
		if ((obj.getString("url") != null) && (!obj.getString("url").equals(""))) {
			this.mWebsite.setVisibility(View.VISIBLE);
			this.mWebsite.setText(obj.getString("url"));
		}
		if ((obj.getString("description") != null) && (!obj.getString("description").equals("")))
			this.mDescription.setText(obj.getString("description"));
		else {
			this.mDescription.setText("暂无内容");
		}
		// "pic" is the number of carousel images; a missing or non-numeric one counts as 0, which
		// leaves the carousel hidden.
		if (obj.getInt("pic") != 0) {
			this.mRl_marquee.setVisibility(View.VISIBLE);
			inintMarquee(obj.getInt("pic"), obj.getString("id"));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_detail;
	}

	/**
	 * Rebuilds the carousel from scratch: old dots are removed and the page and dot lists are
	 * replaced before pic new pages are made.
	 */
	private void inintMarquee(int pic, String id) {
		if (this.group != null) {
			this.group.removeAllViews();
		}
		this.imageViews = null;
		this.advPics = null;
		this.advPics = new ArrayList<View>();
		if (pic > 0) {
			for (int i = 0; i < pic; i++) {
				ImageView img = new ImageView(this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Images are requested by school id and by page index as a string, "0" through
				// pic-1.
				Helper.displaySchoolMarqueeImage(img, id, String.valueOf(i));
				this.advPics.add(img);
			}

			this.imageViews = new ImageView[this.advPics.size()];
			for (int i = 0; i < this.advPics.size(); i++) {
				this.imageView = new ImageView(this);
				// The dots are 20 by 20 pixels with 4-pixel side margins, and only the first
				// starts focused.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
				lp.setMargins(4, 0, 4, 0);
				this.imageView.setLayoutParams(lp);
				this.imageView.setPadding(5, 5, 5, 5);

				this.imageViews[i] = this.imageView;
				if (i == 0)
					this.imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
				else {
					this.imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}

				this.group.addView(this.imageViews[i]);
			}

			// The adapter and page listener are set before the timer starts, so the first tick
			// finds a populated pager.
			this.mViewPager.setAdapter(new AdvAdapter(this.advPics));
			this.mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
			vpChangeTask();

			this.mViewPager.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					// Returning false lets the ViewPager still handle the swipe.
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_DOWN:
						isContinue = false;
						break;
					case MotionEvent.ACTION_UP:
						isContinue = true;
						break;
					default:
						isContinue = true;
					}
					return false;
				}
			});
		}
	}

	private void vpChangeTask() {
		// Any earlier timer is stopped first, so a repeated ok() leaves just one timer running.
		if (this.scheduledExecutorService != null)
			this.scheduledExecutorService.shutdownNow();
		this.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes 6 seconds after the start, then one every 6 seconds.
		this.scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 6L, 6L, TimeUnit.SECONDS);
	}

	@Override
	protected void onDestroy() {
		// The carousel timer ends with the screen.
		if (this.scheduledExecutorService != null)
			this.scheduledExecutorService.shutdownNow();
		super.onDestroy();
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		private GuidePageChangeListener() {
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int num) {
			// Keeping the counter in step with swipes means the timer continues from the page the
			// user chose.
			SchoolDetailActivity.this.what.getAndSet(num);
			for (int i = 0; i < SchoolDetailActivity.this.imageViews.length; i++) {
				// Focuses the selected dot and blurs every other one.
				SchoolDetailActivity.this.imageViews[num].setBackgroundResource(R.drawable.banner_dian_focus);
				if (num != i)
					SchoolDetailActivity.this.imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}
		}
	}

	private class ViewPagerTask implements Runnable {
		private ViewPagerTask() {
		}

		public void run() {
			// Advances the counter and wraps past the last page; with 3 images it runs 0, 1, 2, 0.
			SchoolDetailActivity.this.what.getAndSet(SchoolDetailActivity.this.what.get() + 1);
			if (SchoolDetailActivity.this.what.get() > SchoolDetailActivity.this.imageViews.length - 1) {
				SchoolDetailActivity.this.what.getAndSet(0);
			}
			// The timer runs off the main thread, so it only posts a message and leaves the view
			// work to the handler.
			SchoolDetailActivity.this.mHandler.obtainMessage().sendToTarget();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mViewPager.setAnimationCacheEnabled(false);
			// Moving the pager fires onPageSelected, which updates the dots.
			mViewPager.setCurrentItem(SchoolDetailActivity.this.what.get());
		}
	};
}
