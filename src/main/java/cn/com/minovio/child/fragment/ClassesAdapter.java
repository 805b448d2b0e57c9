/*
 * Feeds class-page modules to a GridView. It shows either a short resident list or the full list,
 * and switches between them when the entry labelled R.string.classes_more is tapped. getCount and
 * getItem both read the resident flag, so after it flips, notifyDataSetChanged makes the grid
 * re-read from the other list and the grid height is recomputed. getView recycles rows through
 * ViewHolder tags and wires each icon to launch its module's Activity with that module's extras. A
 * badge shows when the counter matched to the module's label is above zero.
 */
package cn.com.minovio.child.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ClosedClickListener;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.education.Module;
import cn.com.minovio.child.util.UIUtils;

import java.util.List;

/**
 * 班级适配器类，用来完成班级首页模块的加载，模块是否有新通知信息
 *
 */
public class ClassesAdapter extends AbstractAdapter {

    /**
     * Kept so the more-button handler can resize this grid after switching lists.
     */
    private GridView gridView;
    private List<Module> moduleList;
    private List<Module> residentModuleList;
    /**
     * Badge counters, all starting at 0. This class only reads them, in getView, where a value
     * above 0 makes the matching module's badge visible.
     */
    int notice = 0;
    int weibo = 0;
    int message = 0;
    int homework = 0;
    int health = 0;
    int chartmessage = 0;
    int grow = 0;

    public ClassesAdapter(Context context, GridView gridView, List<Module> moduleList, List<Module> residentModuleList) {
        super(context);
        this.gridView = gridView;
        this.moduleList = moduleList;
        this.residentModuleList = residentModuleList;
    }

    /**
     * Starts true, so the grid first shows the resident list; only the more-button click flips it.
     */
    private boolean resident = true;

    /**
     * 返回常驻模块个数或者全部模块个数
     * 默认只是返回常驻模块个数
     */
    public int getCount() {
        // For example, with 4 resident and 9 total modules this returns 4 at first and 9 after one
        // tap on more.
        int i = resident ? residentModuleList.size() : moduleList.size();
        return i;
    }

    public Object getItem(int position) {
        // position must lie within whichever list the current flag selects; getView passes
        // positions below getCount, which reads the same flag.
        Object object = resident ? residentModuleList.get(position) : moduleList.get(position);
        return object;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = super.getLayoutInflater().inflate(R.layout.classes_item, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.toggle = (TextView) convertView.findViewById(R.id.toggle);
            viewHolder.button = (RelativeLayout) convertView.findViewById(R.id.button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Module module = (Module) getItem(position);
        viewHolder.name.setText(module.getText());
        viewHolder.image.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(module.getIcon()));
        // Reset before any check below, because a recycled row may still show the previous
        // module's badge.
        viewHolder.toggle.setVisibility(View.INVISIBLE);
        // getText returns a string resource id (an int), which is reused here as the row's view
        // id.
        viewHolder.button.setId(module.getText());
        //对班级首页模块图标进行点击响应
        if (module.getActivityClass() == null) {
            // A module with no Activity is either the more button, matched by its label resource
            // id, or a placeholder handled by ClosedClickListener.
            if (module.getText() == R.string.classes_more) {
                //对更多按钮的处理：在常驻模块和全部模块之间切换
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The flag must flip before notifyDataSetChanged so that the refreshed
                        // getCount and getItem read the other list.
                        resident = !resident;
                        notifyDataSetChanged();
                        // Recomputes the grid height from its new children, passing 4 to UIUtils.
                        UIUtils.setGridViewHeightBasedOnChildren(gridView, 4);
                    }
                });
            } else {
            	//其他没有界面的模块交由ClosedClickListener处理
                viewHolder.image.setOnClickListener(new ClosedClickListener());
            }
        } else {
        	//对除了更多按钮外的其他按钮进行点击事件处理
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                // Hides this row's badge on tap, then opens the module's Activity.
                public void onClick(View v) {
                    //隐藏图标处的提示
                    if (viewHolder.toggle.getVisibility() == View.VISIBLE) {
                        viewHolder.toggle.setVisibility(View.INVISIBLE);
                    }
                    Class<? extends RefreshableActivity> activityClass = module.getActivityClass();
                    if (activityClass != null) {
                        Intent intent = new Intent(v.getContext(), activityClass);
                        String[] extras = module.getExtras();
                        if (extras != null) {
                            // Extras are read in pairs, key at even index and value after it. For
                            // example, [module, news_education, type, 1] puts
                            // module=news_education and type=1. An odd-length array throws
                            // ArrayIndexOutOfBoundsException at extras[i + 1].
                            for (int i = 0; i < extras.length; i += 2) {
                                intent.putExtra(extras[i], extras[i + 1]);
                            }
                        }
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }

        // Each label is matched to one counter; a label with no match keeps the badge invisible
        // set above.
        if (module.getText() == R.string.classes_weibo) {
            if (weibo > 0) viewHolder.toggle.setVisibility(View.VISIBLE);
        }
        if (module.getText() == R.string.classes_notice) {
            if (notice > 0) viewHolder.toggle.setVisibility(View.VISIBLE);

        }
        if (module.getText() == R.string.classes_homework) {
            if (homework > 0) viewHolder.toggle.setVisibility(View.VISIBLE);
        }
        if (module.getText() == R.string.classes_message) {
            if (message > 0) viewHolder.toggle.setVisibility(View.VISIBLE);
        }
        if (module.getText() == R.string.classes_classmate) {
            if (chartmessage > 0) viewHolder.toggle.setVisibility(View.VISIBLE);
        }
        if (module.getText() == R.string.classes_grow) {
            if (grow > 0) viewHolder.toggle.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the four views looked up once per inflated row and is stored as that row's tag for
     * reuse.
     */
    class ViewHolder {
        public RelativeLayout button;
        public ImageView image;
        public TextView name;
        public TextView toggle;

    }

}
