/*
 * Fragment version of the cook list: the same "/cook" request, layout, list view and title, with
 * the adapter built on first request from the fragment's context.
 */
package cn.com.minovio.child.module.school.cook;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;

public class CookFragment extends RefreshableListFragment {
    private AbstractAdapter adapter;

    @Override
    protected AbstractAdapter getAdapter() {
        if (adapter == null) {
            // getContext() is read only when the adapter is first built, so the first call must
            // come while the fragment is attached.
            adapter = new CookAdapter(getContext());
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

    @Override
    protected String url() {
        return "/cook";
    }
}
