/*
 * Shows a full-width choice popup with up to three options, each bound to one constructor string
 * and hidden when that string is null, plus a cancel entry. The weibo and url options open
 * MediaDetailActivity with their link as the "url" extra and the name as "title". The weixin
 * option asks for confirmation and then copies its text through setClipBoard. The listeners read
 * only the captured constructor arguments, so the popup keeps no other state.
 */
package cn.com.minovio.child.module.education.media;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.R;

public class MediaPopupWindow extends PopupWindow {

	private View view;
	private TextView title;

	public MediaPopupWindow(final Context context, final String weibo, final String weixin, final String url, final String name) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_media, null);
		title = (TextView) view.findViewById(R.id.title);
		title.setText("请选择：");
		setContentView(view);
		TextView Weibo = (TextView) view.findViewById(R.id.weibo);
		TextView Weixin = (TextView) view.findViewById(R.id.weixin);
		TextView Url = (TextView) view.findViewById(R.id.url);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		// A null argument removes its option from the layout (GONE, not INVISIBLE), so its click
		// listener below can only fire for a non-null value.
		Weibo.setVisibility(weibo == null ? View.GONE : View.VISIBLE);
		Weixin.setVisibility(weixin == null ? View.GONE : View.VISIBLE);
		Url.setVisibility(url == null ? View.GONE : View.VISIBLE);
		Weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(context, MediaDetailActivity.class);
				i.putExtra("url", weibo);
				i.putExtra("title", name);
				context.startActivity(i);
			}
		});
		Weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built from the clicked view's context. Copying happens only on the
				// positive button; the negative button just closes the dialog.
				new AlertDialog.Builder(v.getContext()).setTitle("是否复制内容？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						setClipBoard(context, weixin);
						Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		Url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(context, MediaDetailActivity.class);
				i.putExtra("url", url);
				i.putExtra("title", name);
				context.startActivity(i);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup receive key events such as back.
		setFocusable(true);
		setAnimationStyle(android.R.style.Animation);
	}

	/**
	 * Chooses the clipboard API by platform level. From Honeycomb on, the content goes in as
	 * plain-text ClipData; on older devices the text clipboard takes the string directly.
	 */
	@SuppressLint("NewApi")
	public void setClipBoard(Context ctx, String content) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", content);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
		}
	}
}
