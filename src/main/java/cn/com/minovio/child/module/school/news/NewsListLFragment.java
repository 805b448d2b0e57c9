package cn.com.minovio.child.module.school.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

@SuppressLint("Instantiatable")
public class NewsListLFragment extends RefreshableListFragment {
    private NewsListLAdapter adapter;
    private String module;
    private int type;
    private int titleId;

    /**
     * module is kept for NewsListLAdapter. newsType becomes the "type" query value. The
     * three are also kept in the arguments, so that a fragment the framework restores gets them
     * back.
     */
    public NewsListLFragment(String module, int newsType, int titleId) {
    	super();
    	this.module = module;
        this.type = newsType;
        this.titleId = titleId;
        Bundle args = new Bundle();
        args.putString("module", module);
        args.putInt("type", newsType);
        args.putInt("titleId", titleId);
        setArguments(args);
    }
    
    /**
     * The framework restores the fragment with this constructor; onCreate takes module, type and
     * titleId back from the arguments. Without arguments module stays null, type 0 and titleId 0.
     */
    public NewsListLFragment() {
    	super();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			module = getArguments().getString("module");
			type = getArguments().getInt("type");
			titleId = getArguments().getInt("titleId");
		}
	}

    @Override
    public int getTitleId() {
       return titleId;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Logs the "school_0" analytics event on every resume. NewsListSFragment logs the same
		// event.
		MobclickAgent.onEvent(getActivity(), "school_0");
	}   
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Delegates unchanged to the parent view setup.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    public AbstractAdapter getAdapter() {
        if (adapter == null) {
            adapter = new NewsListLAdapter(getActivity(), module);
        }

        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment;
    }

    @Override
    protected int getListId() {
        return R.id.list;
    }

    @Override
    protected String url() {
    	// The education REST root is prefixed, so type 3 requests <restUrl>/news with type=3.
    	return URLUtils.url(ChildApplication.education.getRestUrl()+"/news", "type", Integer.toString(type));
    }
	
}
