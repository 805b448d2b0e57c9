/*
 * Fragment version of the paged grid: url() gives a relative path, and getUrl adds page and rows
 * parameters from num and row(). The grid is looked up in the view that the parent fragment
 * inflates, so onCreateView must call super first. Pull-down and the parent's first load in
 * onViewCreated both reset num to 0 and replace the adapter's list, while pull-up increments num
 * and appends the next page through ok.
 */
package cn.com.minovio.child;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.util.JSONUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public abstract class RefreshableGridFragment extends RefreshableFragment{
    protected abstract int getGridId();
    
    protected abstract String url();
    
    protected abstract AbstractAdapter getAdapter();
    
    /**
     * num is the zero-based page index; it is reset on every refresh and raised by refreshMore.
     */
    protected long num = 0, all = 0;
    
    protected PullToRefreshGridView gridView;
        
    protected long row(){
        return 10l;
    }
    
    protected String getUrl(String url){
    	// For url "a/list", num 1 and rows 10 this gives base + "a/list?page=1&rows=10"; a url
    	// already holding '?' gets "&page=1&rows=10" instead.
    	return url.indexOf('?') == -1 ? (ChildApplication.education.getRestUrl() + url + "?page=" + num + "&rows=" + row())
    		: (ChildApplication.education.getRestUrl() + url + "&page=" + num + "&rows=" + row());
    }
    
    @Override
    protected String getUrl() {
    	return getUrl(url());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = super.onCreateView(inflater, container, savedInstanceState);
    	
    	// A grid id of 0 skips the grid setup, leaving gridView null, so ok only updates the
    	// adapter.
    	if(getGridId() != 0){
        	final PullToRefreshGridView gridView = (PullToRefreshGridView) view.findViewById(getGridId());
        	gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setAdapter(getAdapter());
            
            // The field is stored so that ok can end the pull animation once the response arrives.
            this.gridView = gridView;
        	
            gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                @Override
                public void onPullDownToRefresh(
                        final PullToRefreshBase<GridView> refreshView) {
                	String label = DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(),
                    		DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                    		DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    RefreshableGridFragment.this.refresh();
                }

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					String label = DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(),
	                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
	                                DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					RefreshableGridFragment.this.refreshMore();
				}
            });
        }
		return view;
	}

	@Override
    public void refresh(AuthorizedCallback auth) {
        // The page is set to 0 before the parent builds the URL, since getUrl reads num at that
        // moment.
        num = 0;
        super.refresh(auth);
    }

    @Override
    public void refresh() {
        num = 0;
        super.refresh();
    }
    
    public void refreshMore(){
        // num goes up first so that getUrl asks for the next page; the task is built on the host
        // activity rather than on the fragment.
        num ++;
        if(getUrl() != null){
	        HttpAsyncTask task = new HttpAsyncTask(getActivity());
	        task.setUrl(getUrl());
	        task.get(new AuthorizedCallback(this, gridView) {
				@Override
				public void logined(byte[] bs) {
					RefreshableGridFragment.this.ok(bs, true);
				}
			});
        }
    }
    
    @Override
    protected void ok(byte[] msg, boolean more){
        if(gridView != null)gridView.onRefreshComplete();
    	
        try {
            List<JSONullableObject> lst = JSONUtils.nullableList(msg);
            List<JSONullableObject> alst = getAdapter().getList();
            // No existing list means the parsed one becomes the list; a more-page is appended in
            // place; a fresh load replaces the list. notifyDataSetChanged then redraws the grid.
            if(alst == null){
                getAdapter().setList(lst);
            }else{
                if(more){
                    alst.addAll(lst);
                }else{
                	getAdapter().setList(lst);
                }
            }
            getAdapter().notifyDataSetChanged();
        } catch (Exception e) {

        }
    }
}
