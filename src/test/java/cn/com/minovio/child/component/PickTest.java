/*
 * Exercises the picker screens with the open, adapter, row and rows helpers inherited from
 * TabsTest. CaptureImageActivity lists pictures from a ContentProvider registered for the "media"
 * authority, which returns three JPEGs written to the cache dir. RegionSelectActivity fills cities
 * and then counties from the StubServer's region table as places are tapped. SchoolSelectActivity
 * clears its classes as soon as another school is tapped, and loads nothing if it is destroyed
 * before its delayed first load.
 */
package cn.com.minovio.child.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.fragment.TabsTest;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Picking pictures from the device, a region, a school and class. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickTest extends TabsTest {

	/** Stands in for the device's picture store: the pictures' paths, newest first. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static, so it persists across tests in the JVM; the test clears it before adding files.
		 */
		static final List<File> FILES = new ArrayList<File>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the DATA column, one row per file in list order; the projection, selection and
			// sort order passed in are all ignored.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (File file : FILES) {
				cursor.addRow(new Object[] { file.getPath() });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pickPicturesUpToTheAllowedNumber() throws Exception {
		Pictures.FILES.clear();
		for (int i = 0; i < 3; i++) {
			File file = new File(context().getCacheDir(), "photo" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// Each picture is 1600x1200, a 4:3 ratio that the size checks below depend on.
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			Pictures.FILES.add(file);
		}
		// Registered under the "media" authority that MediaStore content URIs use, so the
		// activity's query reaches this provider.
		Robolectric.setupContentProvider(Pictures.class, "media");

		// several pictures (a notice): up to num, scaled to fit w x h
		Activity pick = open(new Intent(context(), CaptureImageActivity.class).putExtra("w", 800).putExtra("h", 800)
				.putExtra("num", 2).putExtra("module", "notice"));
		View grid = pick.findViewById(R.id.capture_grid);
		assertEquals(3, adapter(grid).getCount());
		for (int i = 0; i < 3; i++) {
			row(grid, i).findViewById(R.id.capture_pic).performClick();
		}
		// The third tap goes over num 2, so it is refused with a toast and only two pictures stay
		// selected.
		assertEquals("已超过可选图片数量", toast());
		pick.findViewById(R.id.capture_ok).performClick();
		assertEquals(CaptureImageActivity.CAPTURED, shadowOf(pick).getResultCode());
		List<File> files = (List<File>) shadowOf(pick).getResultIntent().getSerializableExtra("fileList");
		assertEquals(2, files.size());
		// 1600x1200 scaled to fit 800x800 keeps its 4:3 ratio: the factor 0.5 gives 800x600.
		assertEquals(Arrays.asList(800, 600), size(files.get(0)));

		// one picture cut to size (an avatar): a tap returns it at once
		pick = open(new Intent(context(), CaptureImageActivity.class).putExtra("w", 400).putExtra("h", 400)
				.putExtra("custom", true).putExtra("num", 1).putExtra("module", "home"));
		row(pick.findViewById(R.id.capture_grid), 2).findViewById(R.id.capture_pic).performClick();
		assertTrue(pick.isFinishing());
		// 400x400 although the source is 4:3, so the picture was cut to size, not only scaled.
		assertEquals(Arrays.asList(400, 400), size((File) shadowOf(pick).getResultIntent().getSerializableExtra("file")));
	}

	@Test
	public void regionPickerLoadsTheTappedPlacesSubregions() {
		// a province's bureau (as its login sets it), whose province has a second city
		ChildApplication.education.setRegionCode("510000");
		JsonObject city = new JsonObject();
		city.addProperty("id", 510300);
		city.addProperty("code", "510300");
		city.addProperty("name", "自贡市");
		city.addProperty("parentCode", "510000");
		city.addProperty("level", 2);
		// A second city under the same province, so the city list has two rows to choose from.
		server.store.insert("region", city);
		Activity pick = open(new Intent(context(), RegionSelectActivity.class));
		ListView provinces = (ListView) pick.findViewById(R.id.province);
		ListView cities = (ListView) pick.findViewById(R.id.city);
		ListView counties = (ListView) pick.findViewById(R.id.county);
		rows(provinces, R.id.name, 1);
		shadowOf(provinces).performItemClick(0);
		// Tapping a province leaves the county list empty until a city is tapped.
		assertEquals(0, adapter(counties).getCount());
		assertEquals(Arrays.asList("成都市", "自贡市"), rows(cities, R.id.name, 2));
		shadowOf(cities).performItemClick(1);
		assertEquals(Arrays.asList("自流井区"), rows(counties, R.id.name, 1));
		shadowOf(counties).performItemClick(0);
		// The result carries the code of the county tapped last.
		assertEquals("510302", shadowOf(pick).getResultIntent().getStringExtra("region"));
	}

	@Test
	public void schoolPickerDropsTheFormerSchoolsClasses() {
		login(PARENT);
		Activity pick = open(new Intent(context(), SchoolSelectActivity.class).putExtra("regionCode", "510105"));
		ListView schools = (ListView) pick.findViewById(R.id.school);
		View classes = pick.findViewById(R.id.classes);
		rows(schools, R.id.name, 3);
		shadowOf(schools).performItemClick(0);
		rows(classes, R.id.name, 2);
		// another school: the first one's classes go at once, before (or without) the new ones
		shadowOf(schools).performItemClick(1);
		// Checked at once, without waiting: the old classes are gone before any answer for the new
		// school arrives.
		assertEquals(0, adapter(classes).getCount());
	}

	@Test
	public void pickerLeftAtOnceLoadsNothing() {
		// The activity goes through its whole lifecycle and is destroyed before its first load was
		// due.
		Robolectric.buildActivity(SchoolSelectActivity.class, new Intent().putExtra("regionCode", "510105")).setup()
				.pause().stop().destroy();
		// the first load was due 500 ms after the start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// No dialog was shown, so the delayed load did not start after the destroy.
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static List<Integer> size(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the image's size, without decoding its pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return Arrays.asList(options.outWidth, options.outHeight);
	}
}
