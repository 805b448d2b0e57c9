/*
 * Paged list activity built on RefreshableActivity. url() may be relative or a full "http:"
 * address; getUrl adds page and rows parameters from num and row(). Pull-down reloads page 0 and
 * replaces the adapter's list; pull-up, when ifRefreshMore allows it, increments num and appends
 * the next page. ok stops the pull indicator and shows a short toast when a first load or an extra
 * page comes back empty.
 */
package cn.com.minovio.child;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.util.JSONUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 主要实现如下功能
 * 1 刷新进度条
 * 2 拉动刷新
 * 3 刷新信息
 */
public abstract class RefreshableListActivity extends RefreshableActivity{
    protected abstract int getListId();
    
    protected abstract String url();
    
    protected abstract AbstractAdapter getAdapter();
    
    protected long num = 0, all = 0;
    
    /**
     * Held as the base pull-to-refresh type so that the more-page callback and ok can end the pull
     * state.
     */
    protected PullToRefreshBase listView;
    
    protected String getUrl(String url){
    	String res;
    	// A url starting with "http:" is used as it is, and anything else is prefixed with the
    	// REST base. For example "a/list" with num 0 and rows 10 gives base +
    	// "a/list?page=0&rows=10".
    	if(url != null && url.startsWith("http:")){
    		res = url;
    	} else {
    		res =ChildApplication.education.getRestUrl() + url;
    	}
    	return url.indexOf('?') == -1 ? (res + "?page=" + num + "&rows=" + row())
    		: (res + "&page=" + num + "&rows=" + row());
    }
    
    @Override
    protected String getUrl() {
    	// A null url, or the literal text "null", yields no URL, so refresh sends no request.
    	return url() == null || "null".equals(url()) ? null :  getUrl(url());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	if(getListId() != 0){
            PullToRefreshListView listView = (PullToRefreshListView) findViewById(getListId());
            this.listView = listView;
            // When ifRefreshMore returns false only pull-down is enabled, so the user cannot
            // trigger refreshMore.
            if(ifRefreshMore()){
            	listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
            	listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            }
            listView.setAdapter(getAdapter());
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(
                        final PullToRefreshBase<ListView> refreshView) {
                	String label = DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(),
                    		DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                    		DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    RefreshableListActivity.this.refresh();
                }

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(),
					                   DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
					                   DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Pull-up switches the loading labels to load-more wording; the labels are set
					// on each pull-up.
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
	                RefreshableListActivity.this.refreshMore();
				}
            });
        }
    }
    
    @Override
    public void refresh(AuthorizedCallback auth){
    	num = 0;
    	super.refresh(auth);
    }
    
    @Override
    public void refresh(){
    	num = 0;
    	super.refresh();
    }
    
    protected long row(){
        return 10l;
    }
    
    public void refreshMore(){
        // num is raised before getUrl so that the request asks for the next page; unlike the grid
        // classes this load shows the "Loading..." message.
        num ++;
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setMessage("Loading...");
        task.setUrl(getUrl());
        task.get(new AuthorizedCallback(this, listView) {
			@Override
			public void logined(byte[] bs) {
				RefreshableListActivity.this.ok(bs, true);
			}
		});
    }
    
    public boolean ifRefreshMore(){
    	return true;
    }
    
    @Override
    protected void ok(byte[] msg, boolean more){
        if(listView != null)listView.onRefreshComplete();
    	
        try {
        	List<JSONullableObject> lst = JSONUtils.nullableList(msg);
            List<JSONullableObject> alst = getAdapter().getList();
            // A first load that returns nothing shows a "no data" toast but still installs the
            // empty list.
            if(alst == null){
            	if(lst.size() == 0){
        			Toast.makeText(getContext(), "没有数据", Toast.LENGTH_SHORT).show();
            	}
                getAdapter().setList(lst);
            }else{
                if(more){
                   // An empty extra page shows a "last message" toast and leaves the current list
                   // untouched; otherwise the page is appended in place.
                   if(lst.size() == 0){
                	    Toast.makeText(getContext(), "已经是最后一条消息", Toast.LENGTH_SHORT).show();
                   }else{
                	   alst.addAll(lst);
                   }
                }else{
                	// A fresh load (more false) replaces the whole list, dropping pages added
                	// earlier.
                	getAdapter().setList(lst);
                }
            }
            getAdapter().notifyDataSetChanged();
        } catch (Exception e) {

        }
    }
}
