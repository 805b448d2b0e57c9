/*
 * Lets a teacher compose a growth record for a class and post it to "/grow". A record holds a
 * description, up to nine images, tags loaded from the server, a time picked in a dialog and a
 * share toggle. onCreate wires the views, reads the shown time into the `time` field, sets the
 * listeners and then requests the tag list. The tag response fills the static list that the tag
 * grid, its click handler and getCode all share. Images come back from CaptureImageActivity
 * through onActivityResult and build up in the adapter's file list, which submit sends along with
 * `time`, `index` and the selected tag codes.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.HttpAsyncTask.Callback;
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

public class GrowTeacherAddActivity extends FormActivity {
	/**
	 * REFRESH is the result passed to setResult after a successful post; CAPTURE_IMAGE is the
	 * request code that onActivityResult matches.
	 */
	private static final int REFRESH = 0;
	private static final int CAPTURE_IMAGE = 1;
	/**
	 * Sent to CaptureImageActivity as the "w" and "h" extras.
	 */
	private static final int IMAGE_W = 800, IMAGE_H = 800;
	/**
	 * Image cap per record: the add button refuses at this count and otherwise asks for only the
	 * slots left.
	 */
	private static final int IMAGE_NUM = 9;
	private ImageFileAdapter fileAdapter;
	private ImageView addGridImages;
	GrowTimePicker timePicker;
	View view;
	/**
	 * Epoch milliseconds parsed from timeText by getTime; submit sends this field, not a fresh
	 * read of the text.
	 */
	long time;
	private TextView timeText;
	private Date curDate; 
	private TextView share;
	private TextView submit;
	private EditText description;
	private GridView gridImages, addTags;
	final String DATEPICKER_TAG = "datepicker";
	/**
	 * Share toggle, flipped between 0 and 1 by the share button and sent as "weibo".
	 */
	int index = 0;
	/**
	 * Static, so every instance shares it; each tag from the server sits here with its checked
	 * flag.
	 */
	private static List<GrowTagsInfo> tagsSelectedlist=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// Runs after init, because getTime parses timeText, which init has just filled with the
		// current time.
		getTime();
		setListeners();
		getTagsList(); // 网络请求所有标签
	}

	private void init() {
		addGridImages = (ImageView) findViewById(R.id.pic_add);
		addTags = (GridView) findViewById(R.id.add_tags);
		addTags.setSelector(new ColorDrawable(0));
		description = (EditText) findViewById(R.id.description);
		description.setHint(R.string.grow_class_add_hint);
		gridImages = (GridView) findViewById(R.id.grid_images);
		share = (TextView) findViewById(R.id.share);
		timeText = (TextView) findViewById(R.id.time);
		// The list must exist before the tag request's callback appends to it.
		tagsSelectedlist=new ArrayList<GrowTagsInfo>();
		gridImages.setAdapter(fileAdapter = new ImageFileAdapter(this,
				R.layout.weibo_pic_list));
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		 
		String data = getTimeNow();
		timeText.setText(data);
	}
	
	//标签请求
		private void getTagsList()
		{
		HttpAsyncTask	task = new HttpAsyncTask(this);
		task.setPath("/value/list");
		// schoolId "0" and keyword "grow,label" pick the value list; each element must carry
		// "code" and "name".
		task.addParameter("schoolId", "0");
		task.addParameter("keyword", "grow,label");
			
			task.get(new Callback() {
				
				@Override
				public void success(int statusCode, byte[] response) {
					// Every element becomes an unchecked tag, with code as id and name as title,
					// appended to the shared list.
					List<JSONullableObject> list = JSONUtils.nullableList(response);
					for (int i = 0; i < list.size(); i++) {
						JSONullableObject item  = list.get(i);
						GrowTagsInfo tagsinfo = new GrowTagsInfo();
						tagsinfo.setId(item.getString("code"));
						tagsinfo.setTitle(item.getString("name"));
						tagsinfo.setIsched(false);
						tagsSelectedlist.add(tagsinfo);
					}
					// The tag grid gets its adapter only here, so it stays empty until the request
					// succeeds.
					showTags() ;
				}
				
				@Override
				public void failure(int statusCode, byte[] response) {
					submit.setClickable(true);
					Toast.makeText(GrowTeacherAddActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		 
	 
	private void setListeners() {
		submit.setOnClickListener(this);
		addGridImages.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 7 images already added, "num" is 9 - 7 = 2, so capture offers at most two
				// more.
				if (fileAdapter.getFileList().size() >= IMAGE_NUM) {
					Toast.makeText(GrowTeacherAddActivity.this,
							"最多能上传" + IMAGE_NUM + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(GrowTeacherAddActivity.this,
							CaptureImageActivity.class);
					intent.putExtra("w", IMAGE_W);
					intent.putExtra("h", IMAGE_H);
					intent.putExtra("custom", false);
					intent.putExtra("module", "grow");
					intent.putExtra("num", IMAGE_NUM - fileAdapter.getFileList().size());
					startActivityForResult(intent, CAPTURE_IMAGE);
				}
			}
		});
		
		//选择时间
		timeText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTime();
			}
		});
//		分享
		
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the state and swaps the background to match it.
				if(index == 0){
					index = 1;
					share.setBackgroundResource(R.drawable.textview_break_true);
				}else{
					index = 0;
					share.setBackgroundResource(R.drawable.textview_break);
				}
				 
			}
		});
		
	}
	private void showTags() {
		final GrowAddTagsAddAdapter adapter=new GrowAddTagsAddAdapter(this, tagsSelectedlist);	
		addTags.setAdapter(adapter);
		addTags.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the tapped tag's flag in the shared list; notifyDataSetChanged redraws the
				// grid.
				tagsSelectedlist.get(position).setIsched(!tagsSelectedlist.get(position).isIsched());
				adapter.notifyDataSetChanged();
			}
		});
		
	}
	
	/**
	 * Joins the ids of checked tags, each followed by a comma: with "a" and "c" checked it returns
	 * "a,c,", and with none checked it returns "".
	 */
	private String getCode()
	{
		String lable = "";
		for (int i = 0; i < tagsSelectedlist.size(); i++) {
			if (tagsSelectedlist.get(i).isIsched()) {
				lable = lable + tagsSelectedlist.get(i).getId()+",";
			}	
		}
		return lable;
		
	}

			
	
	/**
	 * Parses timeText as "yyyy-MM-dd HH:mm" into `time`; on a parse failure `time` keeps its
	 * previous value. A time later than now resets the text to the current time, shows a toast,
	 * calls itself again to store that time and returns 0; otherwise it returns `time`. The
	 * callers here ignore the return value.
	 */
	public long getTime()
	{
		// 将获取的时间转为数据
 	       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
 	       String str = timeText.getText().toString(); 
 	       Date date = new Date(); 
 	      sdf.format(date); 
 	     try { 
 	      date = sdf.parse(str);  
 	      time = date.getTime(); 
 	    } catch (ParseException e) { 
 	      e.printStackTrace(); 
 	    }
 	    
 	    if (time>System.currentTimeMillis()) {
 	    	String data = getTimeNow();
 	    	timeText.setText(data);
 	    	Toast.makeText(GrowTeacherAddActivity.this, "日期超出可选范围，已自动设置为当前日期", Toast.LENGTH_SHORT).show();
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
		task.addParameter("studentId", "");
		task.addParameter("studentName", ""); 
		// The record is posted for the class given by the caller's "classesId" extra, with empty
		// student fields and summary "0".
		task.addParameter("classesId", getIntent().getStringExtra("classesId"));
		task.addParameter("image",fileAdapter.getFileList());
		task.addParameter("summary", "0");
		task.addParameter("label",getCode());
		task.addParameter("time", time+"");
		task.addParameter("weibo",index+"");
		// An empty description stops the post and puts an error on the field instead; validate
		// makes the same check.
		if (!description.getText().toString().equals("")) {
			task.addParameter("description",description.getText().toString());
			task.post(new Callback() {

				@Override
				public void success(int statusCode, byte[] response) {
					setResult(REFRESH);
					finish();
				}

				@Override
				public void failure(int statusCode, byte[] response) {
					Toast.makeText(GrowTeacherAddActivity.this, "发送失败",
							Toast.LENGTH_SHORT).show();
				}
			});
		}else {
			description.setError(getString(R.string.error_field_required));
		}
	}

	@Override
	protected int getTitleId() {
		return R.string.grow_class_add;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.grow_add_activity;
	}


	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAPTURE_IMAGE:
			// Only a CAPTURED result is taken; any other code leaves the
			// image list unchanged.
			if (resultCode == CaptureImageActivity.CAPTURED) {
				// CaptureImageActivity returns the chosen files as the serializable "fileList"
				// extra; a null list leaves the images unchanged.
				List<File> list = (List<File>) data
						.getSerializableExtra("fileList");
				if (list != null) {
					fileAdapter.getFileList().addAll(list);
					fileAdapter.notifyDataSetChanged();
					// The grid height is computed again after new files arrive, passing 3.
					UIUtils.setGridViewHeightBasedOnChildren(gridImages, 3);
				}
			}
			break;
		}
	}
	 /**
	  * Formats the current moment as date plus hour and minute, and also stores it in curDate.
	  */
	 private String getTimeNow() { 
		 
		  SimpleDateFormat formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd  HH:mm");     
		  curDate   = new   Date(System.currentTimeMillis());//获取当前时间     
		  
		  String  str   =   formatter.format(curDate); 
		  return str;     
		  } 
	 
	@Override
	protected boolean validate() {
		// Fails only when the description is null or empty, and marks the field with an error.
		boolean passed = true;
		String des = description.getText().toString();
		if (TextUtils.isEmpty(des)) {
			description.setError(getString(R.string.error_field_required));
			passed = false;
		} 
		return passed;
	}
//	日期时间选择器
	
	public void showTime() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview=inflater.inflate(R.layout.date_time_picker, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 final DatePicker datePicker = (DatePicker) timepickerview.findViewById(R.id.date_picker);
		 final TimePicker timePicker=(TimePicker)timepickerview.findViewById(R.id.time_picker);
	        
		 builder.setView(timepickerview);
	        Calendar cal = Calendar.getInstance(Locale.CHINA);
	        cal.setTimeInMillis(System.currentTimeMillis());
	        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
	                .get(Calendar.DAY_OF_MONTH), null);
	        timePicker.setIs24HourView(true);
	        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
	        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

	        builder.setTitle("选取时间");
	        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int minute = timePicker.getCurrentMinute();
					String time="";
					// Pads single-digit minutes: 5 becomes "05", while 12 stays "12".
					if (minute<10) {
						time="0"+timePicker.getCurrentMinute();
					}
					else {
						time=""+timePicker.getCurrentMinute();
					}
					
			 		 StringBuffer sb = new StringBuffer();  
			            // DatePicker months count from 0, hence the + 1.
			            sb.append(String.format("%d-%02d-%02d",  
			            		datePicker.getYear(),  
			                    datePicker.getMonth() + 1,  
			                    datePicker.getDayOfMonth()));  
			            sb.append(" ");  
			            sb.append(timePicker.getCurrentHour())  
			            .append(":").append(time);  
			            
					
				 	timeText.setText(sb);
					// Re-parses the new text into `time`; a future pick is reset to the current
					// time here.
					getTime();
					dialog.cancel();
				}	
			 });
	        builder.setNegativeButton("取  消", null);
	        Dialog dialog = builder.create();
            dialog.show();	    
	}
}
