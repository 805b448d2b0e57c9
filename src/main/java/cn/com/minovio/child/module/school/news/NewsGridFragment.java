package cn.com.minovio.child.module.school.news;

import android.os.Bundle;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableGridFragment;
import cn.com.minovio.child.util.URLUtils;

public class NewsGridFragment extends RefreshableGridFragment {
    private NewsGridAdapter adapter;
    private String module;
    private int    type;
    private int titleId;

    /**
     * module picks what NewsGridAdapter shows. newsType becomes the "type" query value of "/news",
     * and titleId is returned as the title. The three are also kept in the arguments, so that a
     * fragment the framework restores gets them back.
     */
    public NewsGridFragment(String module, int newsType, int titleId) {
        this.module = module;
        this.type   = newsType;
        this.titleId = titleId;
        Bundle args = new Bundle();
        args.putString("module", module);
        args.putInt("type", newsType);
        args.putInt("titleId", titleId);
        setArguments(args);
    }

    /**
     * The framework restores the fragment with this constructor; onCreate takes module, type and
     * titleId back from the arguments.
     */
    public NewsGridFragment() {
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

    public NewsGridAdapter getAdapter() {
        if (this.adapter == null) {
        	this.adapter = new NewsGridAdapter(context, module);
        }

        return this.adapter;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.news_grid;
    }

    @Override
    protected int getGridId() {
        return R.id.grid;
    }

    @Override
    protected String url() {
        // A type of 2 adds type=2 to the relative "/news" path. Unlike the list fragments, no REST
        // root is prefixed.
        return URLUtils.url("/news", "type", Integer.toString(type));
    }
	
}
