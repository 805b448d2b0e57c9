/*
 * Lists broadcasts for the session's current class through RefreshableListFragment's hooks: url()
 * builds the query, getAdapter() supplies one lazily created BroadcastAdapter, and the layout and
 * list ids name the views. A result code of 0 from a child screen reloads the list.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

public class BroadcastFragment extends RefreshableListFragment {

    static final String NAME = "broadcast";
    private final int REFRESH = 0;
    private AbstractAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Intent newintent = new Intent();
        // Result code 0 matches BroadcastDetailActivity's REFRESH after a delete;
        // Activity.RESULT_CANCELED is also 0, so leaving a screen without setting a result
        // refreshes too. The request code is ignored.
        switch (resultCode) {
            case REFRESH:
                refresh();
                break;
            default:
                break;
        }

    }

    @Override
    protected String url() {
        // Adds classesId from the session as a query parameter, so the list follows whichever
        // class is current.
        return URLUtils.url("/broadcast", "classesId", Session.getInstance().getClassesId());
    }

    @Override
    protected AbstractAdapter getAdapter() {
        // Created on first use and returned on every later call, so the base class always works
        // with the same adapter.
        if (adapter == null) {
            adapter = new BroadcastAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected int getTitleId() {
        return R.string.broadcast;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.broadcast_fragment;
    }

    @Override
    protected int getListId() {
        return R.id.broadcast_list;
    }
}
