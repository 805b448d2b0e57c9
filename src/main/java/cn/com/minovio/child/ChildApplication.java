/*
 * Process-wide state lives in static fields. The education profile is set when the class loads,
 * but DB is only assigned in onCreate, so code that reads DB must run after the application has
 * been created. The upload map is made lazily under the class lock and is keyed by string.
 */
package cn.com.minovio.child;

import android.app.Application;

import cn.com.minovio.child.education.Education;
import cn.com.minovio.child.education.impl.Education510100;

import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * The application: the region profile this build is for, the local store and the running
 * uploads, and the image loader every screen uses.
 */
public class ChildApplication extends Application {

	/**
	 * Every screen reads the region's URLs and code from this one instance.
	 */
	public static Education education = new Education510100();

	public static FinalDb DB;

	private static Map<String, HttpHandler<String>> uploadMap;

	public static synchronized Map<String, HttpHandler<String>> getUploadMapInstance() {
		if (uploadMap == null) {
			uploadMap = new HashMap<String, HttpHandler<String>>();
		}
		return uploadMap;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DB = FinalDb.create(this);
		// The image loader is initialised here at startup, before any screen asks it for an image.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
