/*
 * Paged grid on top of RefreshableActivity. url() gives a relative path, and getUrl appends page
 * and rows parameters taken from num and row(). Pull-down resets num to 0 and replaces the
 * adapter's list; pull-up increments num and appends the next page. Both kinds of pull end in ok,
 * which stops the pull indicator and updates the adapter.
 */
package cn.com.minovio.child;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.GridView;

import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.util.JSONUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public abstract class RefreshableGridActivity extends RefreshableActivity{
    protected abstract int getGridId();
    
    protected abstract String url();
    
    protected abstract AbstractAdapter getAdapter();
    
    /**
     * num is the zero-based page index sent as the page parameter.
     */
    protected long num = 0, all = 0;
    
    protected PullToRefreshGridView gridView;
        
    protected String getUrl(String url){
    	// With url "a/list", num 2 and rows 10 this gives base + "a/list?page=2&rows=10"; if url
    	// already contains '?', "&page=2&rows=10" is appended instead. A null url gives null, so
    	// no request is sent.
    	return url == null ? null : ChildApplication.education.getRestUrl() + (url.indexOf('?') == -1 ? (url + "?page=" + num + "&rows=" + row()) : (url + "&page=" + num + "&rows=" + row()));
    }
    
    @Override
    protected String getUrl() {
    	return getUrl(url());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// A grid id of 0 means the layout has no pull-to-refresh grid; gridView then stays null
    	// and ok only updates the adapter.
    	if(getGridId() != 0){
        	final PullToRefreshGridView gridView = (PullToRefreshGridView) findViewById(getGridId());
        	gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setAdapter(getAdapter());
            
            this.gridView = gridView;
        	
            gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                @Override
                public void onPullDownToRefresh(
                        final PullToRefreshBase<GridView> refreshView) {
                	String label = DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(),
                    		DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                    		DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    RefreshableGridActivity.this.refresh();
                }

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					String label = DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(),
	                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
	                                DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	                RefreshableGridActivity.this.refreshMore();
				}
            });
        }
    }

    @Override
    public void refresh(AuthorizedCallback auth) {
        // num is reset before the request because getUrl reads num at the moment it builds the
        // URL.
        num = 0;
        super.refresh(auth);
    }

    @Override
    public void refresh() {
        num = 0;
        super.refresh();
    }
    
    protected long row(){
        return 10l;
    }
    
    public void refreshMore(){
        // num is raised before getUrl so that the request asks for the next page; this request
        // shows no loading message.
        num ++;
        if(getUrl() != null){
	        HttpAsyncTask task = new HttpAsyncTask(this);
	        task.setUrl(getUrl());
	        task.get(new AuthorizedCallback(this, gridView) {
				@Override
				public void logined(byte[] bs) {
					RefreshableGridActivity.this.ok(bs, true);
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
            // If the adapter has no list yet it takes the parsed one; a more-page is appended to
            // the existing list in place; a fresh load replaces it. notifyDataSetChanged then
            // redraws the grid.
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
