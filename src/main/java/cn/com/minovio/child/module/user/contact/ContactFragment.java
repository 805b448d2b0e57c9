/*
 * Shows a contact card (name, phone, email, address and logo) loaded from the /contact path. The
 * phone and email views act as links that open the dialler or a mail composer. onCreateView must
 * run before ok, because ok writes into the view fields it sets.
 */
package cn.com.minovio.child.module.user.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ContactFragment extends RefreshableFragment {
	private TextView nameView;
	private TextView phoneView;
	private TextView emailView;
	private TextView addressView;
	private ImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		nameView = (TextView) view.findViewById(R.id.contact_name);
		phoneView = (TextView) view.findViewById(R.id.contact_phone);
		emailView = (TextView) view.findViewById(R.id.contact_email);
		addressView = (TextView) view.findViewById(R.id.contact_address);
		imageView = (ImageView) view.findViewById(R.id.contact_image);
		
		phoneView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the text the phone view currently shows, so before a load succeeds it dials
				// the layout's default text.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phoneView.getText()));
				startActivity(intent);
			}
		});
		
		emailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto: URI targets mail apps only.
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("mailto:" + emailView.getText()));
				startActivity(intent);
			}
		});
		
		return view;
	}

	@Override
	public int getTitleId() {
		return R.string.contact;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_contact;
	}

	@Override
	public String getPath() {
		return "/contact";
	}

	@Override
	protected void ok(byte[] array, boolean isMore) {
		JSONullableObject object = new JSONullableObject(array);
		nameView.setText(object.getString("name"));
		phoneView.setText(object.getString("phone"));
		emailView.setText(object.getString("email"));
		addressView.setText(object.getString("address"));
		
		// The time parameter carries updateTime, so the URL changes whenever updateTime does. For
		// example, id 7 and updateTime 1500 give ".../7/logo.jpg?time=1500".
		ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/"
				+ object.getLong("id") + "/logo.jpg?time=" + object.getLong("updateTime"), imageView);
	}
}
