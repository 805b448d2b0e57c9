/*
 * Lists cook entries loaded from "/cook" in a refreshable list screen, using the cook_fragment
 * layout, its menu_list view and the school_cook title.
 */
package cn.com.minovio.child.module.school.cook;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;

public class CookActivity extends RefreshableListActivity {
    private AbstractAdapter adapter;

    @Override
    protected String url() {
        return "/cook";
    }

    @Override
    protected AbstractAdapter getAdapter() {
        // Built on the first request and reused afterwards, so the base class always gets the same
        // CookAdapter.
        if (adapter == null) {
            adapter = new CookAdapter(this);
        }

        return adapter;
    }

    @Override
    protected int getTitleId() {
        return R.string.school_cook;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cook_fragment;
    }

    @Override
    protected int getListId() {
        return R.id.menu_list;
    }
}
