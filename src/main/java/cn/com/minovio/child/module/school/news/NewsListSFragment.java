package cn.com.minovio.child.module.school.news;

import android.os.Bundle;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

public class NewsListSFragment extends RefreshableListFragment {
    private NewsListSAdapter adapter;
    private String module;
    private int type;
    private int titleId;

    /**
     * module is kept for NewsListSAdapter. newsType becomes the "type" query value. The
     * three are also kept in the arguments, so that a fragment the framework restores gets them
     * back.
     */
    public NewsListSFragment(String module, int newsType, int titleId) {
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
    public NewsListSFragment() {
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

    public AbstractAdapter getAdapter() {
        if (adapter == null) {
            adapter = new NewsListSAdapter(getActivity(), module);
        }

        return adapter;
    }

	@Override
	public void onResume() {
		super.onResume();
		// Same "school_0" event as NewsListLFragment, logged on every resume.
		MobclickAgent.onEvent(getActivity(), "school_0");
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
    	// Same request as NewsListLFragment; only the adapter and row layout differ.
    	return URLUtils.url(ChildApplication.education.getRestUrl()+"/news", "type", Integer.toString(type));
    }
	
}
