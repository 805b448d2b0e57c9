/*
 * Static helpers that build storage paths and remote image URLs from the current school id in
 * Session and the server roots in ChildApplication.education, hand those URLs to the global
 * ImageLoader, format times and sizes, and map type names and grade numbers to icons and labels.
 * favorite is the one method that makes network calls: it loads a saved state into a ToggleButton,
 * then either wires later toggles to add or remove requests or opens the login screen.
 */
package cn.com.minovio.child;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import cn.com.minovio.child.callback.MessageCallback;
import cn.com.minovio.child.module.school.source.utils.GradeModule;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Helper
{
    /**
     * Maps a type name to its icon drawable for setResImages; the nine keys are set once in the
     * static block below.
     */
    private static HashMap<String, Integer> map = new HashMap<String, Integer>();
    static {
        map.put("image", R.drawable.ic_res_image);
        map.put("audio", R.drawable.ic_res_audio);
        map.put("doc", R.drawable.ic_res_doc);
        map.put("other", R.drawable.ic_res_other);        
        map.put("pdf", R.drawable.ic_res_pdf);
        map.put("ppt", R.drawable.ic_res_ppt);
        map.put("video", R.drawable.ic_res_video);
        map.put("xls", R.drawable.ic_res_xls);
        map.put("zip", R.drawable.ic_res_zip);
    }

	/**
	 * All callers share one private preferences file named after this package, so keys from every
	 * screen share one namespace.
	 */
	public static SharedPreferences getSharedPreferences(Context context)
	{
		return context.getSharedPreferences(Helper.class.getPackage().getName(), Context.MODE_PRIVATE);
	}

	public static String getRootPath()
	{
		return Environment.getExternalStorageDirectory() + "/child";
	}

	/**
	 * Gives root/schoolId/module/name, e.g. module image and name a.jpg give
	 * .../child/<schoolId>/image/a.jpg, with the school id read from Session on each call.
	 */
	public static String getPath(String module, String name)
	{
		return getRootPath() + "/" + Session.getInstance().getSchoolId() + "/" + module + "/" + name;
	}

	/**
	 * True only for 11 characters that parse as a long and start with 1; null or non-digit text
	 * fails the parse and returns false, and "+1..." parses but fails the prefix test.
	 */
	public static boolean isMobile(String mobile)
	{
		try
		{
			Long.parseLong(mobile);
		}
		catch (NumberFormatException ex)
		{
			return false;
		}

		return mobile.length() == 11 && mobile.startsWith("1");
	}

    /**
     * One drawable covers loading, an empty URI and failure; RGB_565 decodes at two bytes per
     * pixel, and images stay in both the memory and disk caches.
     */
    public static DisplayImageOptions getDisplayImageOptionsInstance(int image) {
        DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();

        displayImageOptionsBuilder.showStubImage(image);
        displayImageOptionsBuilder.showImageOnLoading(image);
        displayImageOptionsBuilder.showImageForEmptyUri(image);
        displayImageOptionsBuilder.showImageOnFail(image);
        displayImageOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        displayImageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);

        displayImageOptionsBuilder.considerExifParams(true);
        displayImageOptionsBuilder.cacheInMemory(true);
        displayImageOptionsBuilder.cacheOnDisc(true);
        displayImageOptionsBuilder.resetViewBeforeLoading();

        return displayImageOptionsBuilder.build();

    }
    
	/**
	 * path follows the code with no separator, so it needs its own leading slash; time is the
	 * whole query, so a new time gives a new URL and a new cache entry.
	 */
	public static void displayEducationImage(ImageView child, String path,long time)
	{
		ImageLoader.getInstance().displayImage(ChildApplication.education.getEducationFileUrl() + "/" + ChildApplication.education.getCode() + path + "?" + time, child);
	}
	/**
	 * flag 1 joins code, module and code with no separators and adds an empty query; flag 2 loads
	 * activity/<code>/<index>.jpg and is the only case that uses index; any other flag loads
	 * nothing.
	 */
	public static void displayMarqueeImage(ImageView child, String code, String module,int flag, int index)
	{
		switch (flag) {
		case 1:
			ImageLoader.getInstance().displayImage(ChildApplication.education.getEducationFileUrl() + "/" + ChildApplication.education.getCode() +module+ code +".jpg?", child);
			break;
		case 2:
			ImageLoader.getInstance().displayImage(ChildApplication.education.getEducationFileUrl() + "/activity/" + code +"/"+index +".jpg?", child);
			break;
		default:
			break;
		}
	}
	public static void displaySchoolMarqueeImage(ImageView child, String schoolId,String code)
	{
			ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/" + schoolId +"/image/"+code+"@l.jpg", child);
	}
	
	
	/**
	 * Unlike the path overload, this one adds the separators itself plus a named query, e.g.
	 * module news, id 7 and updateTime 100 give .../<code>/news/7.jpg?time=100.
	 */
	public static void displayEducationImage(ImageView child, String module,long id,long updateTime)
	{
		ImageLoader.getInstance().displayImage(ChildApplication.education.getEducationFileUrl() + "/" + ChildApplication.education.getCode() +"/"+module+"/"+ id +".jpg?"+ "time="+updateTime, child);
	}
	public static void displayCourceImage(ImageView child, String module,long id)
	{
			ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() +"/"+module+"/"+ id +".jpg", child);
	}
	public static void displayImage(ImageView child,String code)
	{
			ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + code, child);
	}
	public static void displayImage(ImageView child, String module,long id,long time)
	{
			ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() +"/"+module+"/"+ id +".jpg?"+time, child);
	}
	public static void displayFromImage(ImageView child, String module,String id,String time)
	{
			ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() +"/"+module+"/"+ id +".jpg?"+time, child);
	}
	/**
	 * index picks a file inside a folder named by id, so id 5 and index 2 give
	 * .../<module>/5/2.jpg?<time>.
	 */
	public static void displayImage(ImageView child, String module,long id,int index,long time)
	{
			ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() +"/" +module+"/"+ id +"/"+index+ ".jpg?"+time, child);
	}
    /**
     * The button stays hidden until GET /favorite/<moduleName>/<moduleId> succeeds; a failure
     * leaves it unchanged.
     */
    public static void favorite(Context context,String moduleName,long moduleId,String moduleTitle, long moduleTime,final ToggleButton favoriteButton,boolean logined) {
        
        HttpAsyncTask favoriteGetTask = new HttpAsyncTask(context);
        favoriteGetTask.setPath("/favorite/" + moduleName + "/" + moduleId);
        favoriteGetTask.get(new HttpAsyncTask.Callback()
        {
            @Override
            public void success(int statusCode, byte[] body)
            {
                favoriteButton.setVisibility(View.VISIBLE);
                // Only the body text "true", in any letter case, checks the button; this runs
                // before this call attaches its listener, so loading the state sends no request.
                favoriteButton.setChecked(Boolean.parseBoolean(new String(body)));
                if(logined){
                	// Checked posts the module's name, title, id and time to /favorite; unchecked
                	// deletes /favorite/<moduleName>/<moduleId>.
                	favoriteButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean value)
                        {
                            if (compoundButton.isChecked())
                            {
                                HttpAsyncTask favoriteTask = new HttpAsyncTask(compoundButton.getContext());
                                favoriteTask.setPath("/favorite");
                                favoriteTask.addParameter("moduleName", moduleName);
                                favoriteTask.addParameter("moduleTitle",moduleTitle);
                                favoriteTask.addParameter("moduleId", Long.toString(moduleId));
                                favoriteTask.addParameter("moduleTime", Long.toString(moduleTime));
                                favoriteTask.post(new MessageCallback(compoundButton.getContext(), "收藏成功", "收藏失败"));
                            }
                            else
                            {
                                HttpAsyncTask favoriteTask = new HttpAsyncTask(compoundButton.getContext());
                                favoriteTask.setPath("/favorite/" + moduleName + "/" + moduleId);
                                favoriteTask.delete(new MessageCallback(compoundButton.getContext(), "取消收藏成功", "取消收藏失败"));
                            }
                        }
                    });
                }else{
                	// When not logged in, the login screen opens as soon as the state loads and no
                	// listener is set, so toggling sends nothing.
                	Intent i = new Intent();
                    i.setClass(context, LoginActivity.class);
                    context.startActivity(i);
                }
                
            }

            @Override
            public void failure(int statusCode, byte[] body)
            {
            }
        });
    }

	/**
	 * Reads epoch milliseconds in the default time zone; building a fresh formatter per call means
	 * no instance is shared across threads.
	 */
	public static CharSequence getLong2String(long longTime) {
		Date d = new Date(longTime);    
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(d);
	}
	 public static String getTime(long longTime) {
		 	Date d = new Date(longTime);    
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	     return sdf.format(d);
		}
	 /**
	  * Each argument needs at least three dash-separated integers, or parsing and indexing throw;
	  * equal dates give false, and "5-3-10" against "5-2-28" ties on the year and then returns 3 >
	  * 2.
	  */
	 public static boolean CompareDate(String d1,String d2) {
		 String[] s1 = d1.split("-");
		 String[] s2 = d2.split("-");
		 // compare year, then month, then day; true if d1 is later than d2
		 for (int i = 0; i < 3; i++) {
			 int v1 = Integer.parseInt(s1[i]);
			 int v2 = Integer.parseInt(s2[i]);
			 if (v1 != v2) {
				 return v1 > v2;
			 }
		 }
		 return false;
	 }

	public static String getTimeYear(long longTime) {
		Date d = new Date(longTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}
	 
	/**
	 * An unknown key makes map.get return null, which throws when it is unboxed to the int
	 * resource id.
	 */
	public static void setResImages(ImageView imageView, String key, View view) {
		imageView.setBackgroundDrawable(view.getResources().getDrawable(map.get(key)));
	}
	private static HashMap<Integer, String> gradeMap = new HashMap<Integer, String>();
	static {
		
		gradeMap.put(-3, "小班");
		gradeMap.put(-2, "中班");
		gradeMap.put(-1, "大班");
		gradeMap.put(0, "全部");
		gradeMap.put(1, "一年级");
		gradeMap.put(2, "二年级");
		gradeMap.put(3, "三年级");
		gradeMap.put(4, "四年级");
		gradeMap.put(5, "五年级");
		gradeMap.put(6, "六年级");
		gradeMap.put(7, "七年级");
		gradeMap.put(8, "八年级");
		gradeMap.put(9, "九年级");
	}
	/**
	 * Divides by 1048576 to two decimals rounded up and reports MB only above 1, otherwise
	 * recomputes in KB: 1572864 bytes give "1.5MB", exactly 1048576 gives 1.00, not above 1, so
	 * "1024.0KB", and 500 bytes round 0.488 up to "0.49KB".
	 */
	public static String bytes2kb(long bytes) {
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2,
				BigDecimal.ROUND_UP).floatValue();
		if (returnValue > 1) {
			return (returnValue + "MB");
		}else
		{
			BigDecimal kilobyte = new BigDecimal(1024);
			returnValue = filesize.divide(kilobyte, 2,
					BigDecimal.ROUND_UP).floatValue();
			return (returnValue + "KB");
		}
		
	}

	/**
	 * Entries run from 0 to n, where n is the global elective.grade; the school's years value
	 * picks the labels, and any value other than 0 or 1 gives an empty list.
	 */
	public static List<GradeModule> getGradeList() {
		List<GradeModule> list = new ArrayList<GradeModule>();
		int n = Session.getInstance().getGlobal().getInt("elective.grade");
		int type = Session.getInstance().getSchool().getInt("years");
		switch (type) {
		case 0:
			for (int i = 0; i < n + 1; i++) {
				GradeModule model = new GradeModule();
				model.setGrade(i);
				// Grade i takes key -i, so n = 3 gives grades 0 to 3 labelled by keys 0, -1, -2
				// and -3, and any i above 3 gets a null name.
				model.setGradeName(gradeMap.get(0 - i));
				list.add(model);
			}
			break;
		case 1:
			for (int i = 0; i < n + 1; i++) {
				GradeModule model = new GradeModule();
				model.setGrade(i);
				// Key i labels each grade directly, so grades above 9 get a null name.
				model.setGradeName(gradeMap.get(i));
				list.add(model);
			}
			break;
		default:
			break;
		}

		return list;
	}

}
