/*
 * Renders notice rows grouped by day. Each row shows its time and title, plus a date header (or
 * "today") only where its day differs from the row above, and a colored marker picked from four
 * notice colors using findGroupPosition. Rows reuse their views through ViewHolder. Tapping a row
 * opens SchoolNoticeDetailActivity through the owning fragment.
 */
package cn.com.minovio.child.module.school.notice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.module.education.news.NewsAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NoticeAdapter extends NewsAdapter {
    private ProgressDialog progressDialog;
    /**
     * The fragment that starts the detail screen, so the fragment's onActivityResult receives
     * request code 0.
     */
    private RefreshableListFragment frag;
    
    public NoticeAdapter(Context context, RefreshableListFragment frag) {
        super(context);
        this.frag = frag;
    }

    /**
     * Walks back from position and returns the index of the nearest earlier row whose yyyy/MM/dd
     * date differs from date, or 0 if none does. When date comes from the row at position, that
     * row always matches, so the search really begins at position - 1. Example: for rows dated day
     * A, day A, day B, position 2 returns 1, and positions 0 and 1 return 0.
     */
    private int findGroupPosition(int position, String date) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE);

        for (int x = position; x >= 0; x--) {
            if (!date.equals(dateFormat.format(new Date(((JSONullableObject) getList().get(x)).getLong("createTime"))))) {
                return x;
            }
        }

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
		
        // Each row view is inflated once, and its children are cached in a ViewHolder on the tag
        // so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.notice_item, null);
            holder = new ViewHolder();
            holder.headImgView= (TextView) convertView.findViewById(R.id.color);
            holder.dateView   = (TextView) convertView.findViewById(R.id.date);
            holder.titleView  = (TextView) convertView.findViewById(R.id.title);
            holder.timeView   = (TextView) convertView.findViewById(R.id.time);
            holder.imageView  = (ImageView)convertView.findViewById(R.id.image);
            holder.line		  = (TextView) convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        progressDialog= new ProgressDialog(super.getContext());
        progressDialog.setMessage("操作中...");
        
        final JSONullableObject object = (JSONullableObject) getList().get(position);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE);
        String date = dateFormat.format(new Date(object.getLong("createTime")));
        String time = new SimpleDateFormat("HH:mm").format(new Date(object.getLong("createTime")));
        String date_now = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis()));
        String date_current = new SimpleDateFormat("yyyy/MM/dd")
        							.format(new Date(((JSONullableObject) getList().get(position)).getLong("createTime")));
        
        // Reset here because views are recycled. The divider is shown again only for a row that
        // starts a new day below another row.
        holder.line.setVisibility(View.GONE);
        holder.dateView.setText(date_current);
        holder.timeView.setText(time);
        holder.titleView.setText(object.getString("title"));
        
        // Each row compares only with the row directly above it, so same-day rows must be next to
        // each other to share one header. Rows from today show the today string instead of the
        // date.
        if(date_current.equals(date_now)){//今天
        	holder.dateView.setText(R.string.today);
			if((position-1) >= 0 ){
				String date_pre = new SimpleDateFormat("yyyy/MM/dd")
											.format(new Date(((JSONullableObject) getList().get(position-1)).getLong("createTime")));
				if(date_current.equals(date_pre)){
					holder.dateView.setVisibility(View.GONE);
				}else{
					holder.dateView.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);
				}
			}else{
				// The first row always shows its header but never the divider line.
				holder.dateView.setVisibility(View.VISIBLE);
			}
        }else{
        	if((position-1) >= 0 ){
				String date_pre = new SimpleDateFormat("yyyy/MM/dd")
											.format(new Date(((JSONullableObject) getList().get(position-1)).getLong("createTime")));
				if(date_current.equals(date_pre)){
					holder.dateView.setVisibility(View.GONE);
				}else{
					holder.dateView.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);
				}
			}else{
				holder.dateView.setVisibility(View.VISIBLE);
			}
        }
        
        int colors = R.color.notice0;
        // The color index is the group index mod 4. In the example above, the day-B row gets 1 % 4
        // = 1 and notice1, and the day-A rows get notice0. The index counts rows, not days, so
        // neighbouring days need not get consecutive colors.
        switch(findGroupPosition(position, date) % 4) {
        case 1: colors = R.color.notice1; break;
        case 2: colors = R.color.notice2; break;
        case 3: colors = R.color.notice3; break;
        case 0:
        default: break;
        }
        holder.headImgView.setBackgroundResource(colors);
        
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getContext(), SchoolNoticeDetailActivity.class);
                intent.putExtra("id", object.getLong("id"));
                intent.putExtra("module", "notice_child");
                // Starting the activity through frag sends the result to the fragment rather than
                // to the hosting activity.
                frag.startActivityForResult(intent, 0);
            }
        });

        return convertView;
    }
	
	/**
	 * Holds a row's child views so getView does not look them up again.
	 */
	class ViewHolder {
		public TextView headImgView;
		public ImageView imageView;
        public TextView dateView;
        public TextView titleView;
        public TextView timeView;
        public TextView line;
    }    
}
