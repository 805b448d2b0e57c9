/*
 * Lists schools from /school, filtered by the keyword, region, years and global values that
 * refresh() reads from the starting intent. A search box starts this same activity again with a
 * new keyword and the same region. For type "city" the new search also carries a global value of
 * "false"; otherwise it carries the current years. The current screen then closes, so the new
 * results replace it.
 */
package cn.com.minovio.child.module.education.school;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.util.URLUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SchoolActivity extends RefreshableListActivity {

	private SchoolAdapter adapter;
	private String years;
	private String regionCode;
	private String keyword;
	private String global;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout search = (LinearLayout) findViewById(R.id.search);
		final EditText textEdit = (EditText) findViewById(R.id.searchText);

		search.setVisibility(View.VISIBLE);
		final Button submit = (Button) findViewById(R.id.submitSearch);
		textEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The listener is attached after every edit, so submitting needs at least one
				// change to the field; the text is read at tap time.
				submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						String text = textEdit.getText().toString();

						try {
							// The keyword is URL-encoded here, as in RegionActivity, before it
							// reaches url().
							String encoded = URLEncoder.encode(text, "UTF-8");
							i.putExtra("keyword", encoded);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// type is "" when the extra was absent, which takes the years branch.
						if (type.equals("city")) {
							i.putExtra("global", "false");
						} else {
							i.putExtra("years", years);
						}
						i.putExtra("regionCode", regionCode);
						i.setClass(SchoolActivity.this, SchoolActivity.class);
						startActivity(i);
						// Finishing here keeps only one results screen on the back stack per
						// search chain.
						finish();
					}
				});
			}
		});

	}

	@Override
	public void refresh() {
		// Each absent extra becomes "", so url() and the search listener never see null in these
		// fields. They are filled before super.refresh() runs.
		if (getIntent().getStringExtra("years") != null) {
			years = getIntent().getStringExtra("years");
		} else {
			years = "";
		}
		if (getIntent().getStringExtra("regionCode") != null) {
			regionCode = getIntent().getStringExtra("regionCode");
		} else {
			regionCode = "";
		}
		if (getIntent().getStringExtra("keyword") != null) {
			keyword = getIntent().getStringExtra("keyword");
		} else {
			keyword = "";
		}
		if (getIntent().getStringExtra("global") != null) {
			global = getIntent().getStringExtra("global");
		} else {
			global = "";
		}
		if (getIntent().getStringExtra("type") != null) {
			type = getIntent().getStringExtra("type");
		} else {
			type = "";
		}
		super.refresh();
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("name");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.region_school_activity;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			adapter = new SchoolAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected long row() {
		return 1000;
	}

	@Override
	protected String url() {
		// Every filter is passed even when it is "", and the keyword keeps the encoding given by
		// the activity that started this one.
		return URLUtils.url("/school", "keyword",keyword, "region", regionCode, "years", years,"global",global);

	}
}
