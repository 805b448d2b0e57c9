/*
 * Builds a growth record for one student from a description, up to nine captured images,
 * toggleable tags fetched from "/value/list", a chosen date and time, and a share flag, then posts
 * it to "/grow". onCreate sets up the views in init before getTime reads the time text. It then
 * attaches the listeners and starts the tag request, whose reply fills the tag list and binds it
 * to the tag grid. The student id, name and class id come from the launching intent. A successful
 * post sets the REFRESH result and closes the screen.
 */
package cn.com.minovio.child.module.classes.grow.add;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.ImageFileAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GrowAddActivity extends FormActivity {
	/**
	 * REFRESH is the result code returned to the caller after a successful post; CAPTURE_IMAGE is
	 * the request code matched in onActivityResult.
	 */
	private final static int REFRESH=0;
	private final static int CAPTURE_IMAGE = 1;
	private final static int IMAGE_W = 800;
	private final static int IMAGE_H = 800;
	/**
	 * This is the upper bound on images per record; both the add-button check and the count passed
	 * to the capture screen are derived from it.
	 */
	private final static int IMAGE_NUM = 9;
	private ImageView addGridImages;
	private TextView submit;
	private TextView share;
	private EditText description;
	private GridView gridImages;
	private ImageFileAdapter fileAdapter;
	private TextView timeText;
	private Date curDate;
	private GridView addTags;
	GrowTimePicker timePicker;
	View view;
	final String DATEPICKER_TAG = "datepicker";
	/**
	 * Holds every tag loaded from the server with its checked flag. The same list object is handed
	 * to the tag adapter, so flipping a flag here and then notifying the adapter is enough to
	 * repaint. init recreates it empty.
	 */
	private static List<GrowTagsInfo> tagsSelectedlist = null;
	/**
	 * Epoch milliseconds of the chosen time. getTime writes it, and submit sends it as the "time"
	 * parameter.
	 */
	long time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		getTime();
		setListeners();
		getTagsList();
	}
	/**
	 * Share toggle with value 0 or 1. The share button flips it, and submit sends it as "weibo".
	 */
	int index=0;
	private void init(){
		addGridImages = (ImageView)findViewById(R.id.pic_add);//点击添加图片
		addTags=(GridView)findViewById(R.id.add_tags);
		addTags.setSelector(new ColorDrawable(0));
		description = (EditText)findViewById(R.id.description);//文字描述
		description.setHint(R.string.grow_add_hint);
		gridImages = (GridView)findViewById(R.id.grid_images);//添加图片展示
		share =(TextView) findViewById(R.id.share);//是否同步到微博
		timeText = (TextView)findViewById(R.id.time);//时间
		tagsSelectedlist=new ArrayList<GrowTagsInfo>();
		gridImages.setAdapter(fileAdapter=new ImageFileAdapter(this, R.layout.weibo_pic_list));
		submit = (TextView)findViewById(R.id.submit);//提交
		submit.setVisibility(View.VISIBLE);
		String data = getTimeNow();
		timeText.setText(data);//设置当前时间点
	}
	private void getTagsList(){
		HttpAsyncTask task =new HttpAsyncTask(this);
		task.setPath("/value/list");
		task.addParameter("schoolId", "0");
		task.addParameter("keyword", "grow,label");
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] response) {
				// Each item's "code" becomes the tag id and its "name" becomes the label; every
				// tag starts unchecked.
				List<JSONullableObject> list = JSONUtils.nullableList(response);
				for(int i = 0;i<list.size();i++){
					JSONullableObject obj = list.get(i);
					GrowTagsInfo tagsinfo = new GrowTagsInfo();
					tagsinfo.setId(obj.getString("code"));
					tagsinfo.setTitle(obj.getString("name"));
					tagsinfo.setIsched(false);
					tagsSelectedlist.add(tagsinfo);
				}
				showTags();
			}
			@Override
			public void failure(int statusCode, byte[] response) {
				submit.setClickable(true);
				Toast.makeText(GrowAddActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void setListeners() {
		submit.setOnClickListener(this);
		addGridImages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 9 images already attached, further picking is refused; with 4 attached, the
				// capture screen is told it may return 9 - 4 = 5 more.
				if(fileAdapter.getFileList().size() >= IMAGE_NUM){
					Toast.makeText(GrowAddActivity.this, "最多能上传" + IMAGE_NUM + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}else{
				Intent intent = new Intent(GrowAddActivity.this, CaptureImageActivity.class);
				intent.putExtra("w", IMAGE_W);
				intent.putExtra("h", IMAGE_H);
				intent.putExtra("custom", false);
				intent.putExtra("module", "grow");
				intent.putExtra("num", IMAGE_NUM - fileAdapter.getFileList().size());
				startActivityForResult(intent, CAPTURE_IMAGE);
			}
			}
		});
		timeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTime();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(index==0){
					index=1;
					share.setBackgroundResource(R.drawable.textview_break_true);
				}else{
					index=0;
					share.setBackgroundResource(R.drawable.textview_break);
				}
			}
		});
	}
	private void showTags(){
		GrowAddTagsAddAdapter adapter=new GrowAddTagsAddAdapter(this,tagsSelectedlist);
		addTags.setAdapter(adapter);
		addTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Toggles the flag in the shared list, then notifies the adapter so that item's
				// background switches.
				tagsSelectedlist.get(position).setIsched(!tagsSelectedlist.get(position).isIsched());
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Joins the ids of the checked tags, each followed by a comma: checked ids "a" and "c" give
	 * "a,c,". With nothing checked, the result is "".
	 */
	private String getCode(){
		String lable = "";
		for(int i = 0 ;i<tagsSelectedlist.size();i++){
			if(tagsSelectedlist.get(i).isIsched()){
				lable += tagsSelectedlist.get(i).getId()+",";
			}
		}
		return lable;
	}
	/**
	 * Parses the time text with the pattern "yyyy-MM-dd HH:mm" into the time field; on a
	 * ParseException the field keeps its previous value. If the time is later than now, it resets
	 * the text to the current time, calls itself again to re-parse that text, and returns 0.
	 * Otherwise it returns the parsed milliseconds.
	 */
	public long getTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String str = timeText.getText().toString();
		Date date = new Date();
		sdf.format(date);
		try {
			date = sdf.parse(str);
			time=date.getTime();
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		if(time >System.currentTimeMillis()){
			String data = getTimeNow();
			timeText.setText(data);
			Toast.makeText(GrowAddActivity.this, "日期超出可选范围，已自动设置为当前日期", Toast.LENGTH_SHORT).show();
			getTime();
			return 0;
		}else{
			return time;
		}
	}
	@Override
	public void submit() {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/grow");
		task.addParameter("studentId", getIntent().getStringExtra("id"));
		task.addParameter("studentName", getIntent().getStringExtra("name"));
		task.addParameter("classesId", getIntent().getStringExtra("classesId"));
		// The image parameter is the adapter's own file list, holding every image picked so far.
		task.addParameter("image", fileAdapter.getFileList());
		task.addParameter("summary", 0+"");
		task.addParameter("label", getCode());
		task.addParameter("time", time+"");
		task.addParameter("weibo", index+"");
		if(!description.getText().toString().equals("")){
			task.addParameter("description", description.getText().toString());
			task.post(new HttpAsyncTask.Callback() {
				@Override
				public void success(int statusCode, byte[] response) {
					setResult(REFRESH);
					finish();
				}
				@Override
				public void failure(int statusCode, byte[] response) {
					Toast.makeText(GrowAddActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			description.setError(getString(R.string.error_field_required));
		}
	}
	@Override
	protected int getTitleId() {
		return R.string.grow_add;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.grow_add_activity;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the CAPTURED result is treated as returning picked images.
		if(requestCode == CAPTURE_IMAGE && resultCode == CaptureImageActivity.CAPTURED){
			@SuppressWarnings("unchecked")
			List<File> list = (List<File>)data.getSerializableExtra("fileList");
			// Returned files are appended to those already shown, and the grid height is then
			// recomputed from its children through UIUtils.
			if(list != null){
				fileAdapter.getFileList().addAll(list);
				fileAdapter.notifyDataSetChanged();
				UIUtils.setGridViewHeightBasedOnChildren(gridImages, 3);
			}
		}
	}
	/**
	 * Formats the current moment for the time text and also stores that moment in curDate.
	 */
	private String getTimeNow(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}
	@Override
	protected boolean validate() {
		boolean result=true;
		String descr=description.getText().toString();
		if (TextUtils.isEmpty(descr)) {
			description.setError(getString(R.string.error_field_required));
			result=false;
		}
		return result;
	}
	public void showTime(){
        View timepickerview =LayoutInflater.from(GrowAddActivity.this).inflate(R.layout.date_time_picker, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(GrowAddActivity.this);
        final DatePicker datePicker=(DatePicker) timepickerview.findViewById(R.id.date_picker);
        final TimePicker timePicker=  (TimePicker) timepickerview.findViewById(R.id.time_picker);
        builder.setView(timepickerview);
        // Both pickers open at the current date and time, whatever the time text currently shows.
        Calendar cal=Calendar.getInstance(Locale.CHINA);
        cal.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		// 显示时和分
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        builder.setTitle("选取时间");
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                       String minute = "";
                       // Minutes below 10 get a leading zero, so 7 becomes "07"; the hour is
                       // appended unpadded, so hour 9 and minute 7 give "9:07".
                       if(timePicker.getCurrentMinute() < 10){
                    	   minute = 0 + "" + timePicker.getCurrentMinute(); 
                       }else{
                    	   minute = timePicker.getCurrentMinute() + "";
                       }
                       StringBuffer sb = new StringBuffer();
                       // DatePicker months are zero-based, hence the +1.
                       sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                               datePicker.getMonth() + 1,
                               datePicker.getDayOfMonth()));
                       sb.append(" ");
                       sb.append(timePicker.getCurrentHour())
                       .append(":").append(minute);
                       timeText.setText(sb);
                       // Re-parses the new text so that a future choice is reset to now and the
                       // time field stays in step with the text.
                       getTime();
                       dialog.cancel();
                }
        });builder.setNegativeButton("取  消",null);
      Dialog dialog = builder.create();
      dialog.show();
	}
}
