/*
 * Compound view that inflates component_capture_image and exposes its image. Once
 * setOnCaptureListener has been called, tapping that image starts CaptureImageActivity with the
 * listener passed as the Serializable extra "listener". All three constructors go through init, so
 * imageView exists before any listener is attached.
 */
package cn.com.minovio.child.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.minovio.child.R;

import java.io.Serializable;

public class CaptureImageView extends RelativeLayout implements Serializable {

	private ImageView imageView;
	
	private Context context;
	
	
	public CaptureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public CaptureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CaptureImageView(Context context) {
		super(context);
		init(context);
	}
	
	public void setOnCaptureListener(OnCaptureListener onCaptureListener) {
		// Each call replaces the previous click handler. Until this is first called, a tap does
		// nothing.
		imageView.setOnClickListener(new OnClickListener(onCaptureListener));
	}
	
	private void init(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.component_capture_image, null);
		imageView = (ImageView)view.findViewById(R.id.component_capture_image_image);
		
		addView(view);
	}
	
	public ImageView getImageView() {
		return imageView;
	}
	
	class OnClickListener implements View.OnClickListener {
		
		OnCaptureListener onCaptureListener;

		OnClickListener(OnCaptureListener onCaptureListener) {
			this.onCaptureListener = onCaptureListener;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CaptureImageActivity.class);
			// The listener travels as a Serializable extra, so an implementation must hold only
			// serializable fields.
			intent.putExtra("listener", onCaptureListener);
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * Extends Serializable so an instance can be put into an Intent.
	 */
	public interface OnCaptureListener extends Serializable {
		public void onCapture(String path);
	}
}
