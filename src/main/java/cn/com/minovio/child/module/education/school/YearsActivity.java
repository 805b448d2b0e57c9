/*
 * Shows a pull-to-refresh list for the region passed in the "regionCode" extra, titled with the
 * "name" extra, and adds a search bar that hands a typed keyword to SchoolActivity. refresh stores
 * the region code before the base class reloads, and url builds the request path from it. A search
 * submit URL-encodes the text, passes it on with the region code, opens SchoolActivity and closes
 * this screen.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YearsActivity extends RefreshableListActivity {
    private YearsAdapter adapter;
    private String regionCode;

    @Override
	public void refresh() {
		// The field is set before super.refresh() so that url() sees the current region code when
		// the request is built.
		this.regionCode = getIntent().getStringExtra("regionCode");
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
        // Built on the first call and reused afterwards; it takes the region code straight from
        // the intent, not from the field.
        if (adapter == null) {
            adapter = new YearsAdapter(this, getIntent().getStringExtra("regionCode"));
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
        return "/school/years?region=" + regionCode;
	}	

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        PullToRefreshListView listview = (PullToRefreshListView) findViewById(R.id.list);
        // Only pull-down refresh is enabled, so the list offers no pull-up gesture.
        listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);


        LinearLayout search = (LinearLayout) findViewById(R.id.search);
        final EditText textEdit = (EditText) findViewById(R.id.searchText);
        search.setVisibility(View.VISIBLE);
        final Button submit = (Button) findViewById(R.id.submitSearch);

        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The click listener is attached only after the first text change and replaced on
                // each later change, so the submit button has no listener until the user types.
                // Each listener reads the text at click time, not at the time of the change.
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent();
                        String s = textEdit.getText().toString();

                        try {
                            // The text is percent-encoded as UTF-8, so "a b" becomes "a+b". If
                            // encoding throws, the keyword extra is left out but navigation still
                            // goes ahead. Java always supports UTF-8, so the catch is not expected
                            // to run.
                            String encoded = URLEncoder.encode(s, "UTF-8");

                            i.putExtra("keyword", encoded);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        i.putExtra("regionCode", regionCode);

                        i.setClass(YearsActivity.this, SchoolActivity.class);
                        startActivity(i);
                        // Finishing removes this screen, so Back from SchoolActivity does not
                        // return here.
                        YearsActivity.this.finish();
                    }
                });
            }
        });
    }
}
