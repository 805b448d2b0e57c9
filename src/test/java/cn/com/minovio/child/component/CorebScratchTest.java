package cn.com.minovio.child.component;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.com.minovio.child.AppTest;
import cn.com.minovio.child.R;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.model.ShareObject;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.service.UpdateAppService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CorebScratchTest extends AppTest {

	public static class Media extends ContentProvider {
		static List<String> paths = new ArrayList<String>();
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static String image(String name, int w, int h) throws Exception {
		File f = new File(context().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	@Test
	public void picks() throws Exception {
		Media.paths = Arrays.asList(image("a.png", 400, 200), image("b.png", 300, 300), image("c.png", 50, 50));
		Robolectric.setupContentProvider(Media.class, "media");
		Intent i = new Intent(context(), CaptureImageActivity.class);
		i.putExtra("w", 100); i.putExtra("h", 100); i.putExtra("custom", false); i.putExtra("num", 2); i.putExtra("module", "weibo");
		ActivityController<CaptureImageActivity> c = Robolectric.buildActivity(CaptureImageActivity.class, i).setup();
		CaptureImageActivity a = c.get();
		GridView g = (GridView) a.findViewById(R.id.capture_grid);
		ListAdapter ad = g.getAdapter();
		assertEquals(3, ad.getCount());
		ad.getView(0, null, g).findViewById(R.id.capture_pic).performClick();
		ad.getView(2, null, g).findViewById(R.id.capture_pic).performClick();
		ad.getView(1, null, g).findViewById(R.id.capture_pic).performClick();
		System.out.println("TOAST " + toast());
		a.findViewById(R.id.capture_ok).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		List<File> files = (List<File>) shadowOf(a).getResultIntent().getSerializableExtra("fileList");
		for (File f : files) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			System.out.println("FILE " + f + " " + f.length() + " " + b.getWidth() + "x" + b.getHeight());
		}
		assertEquals(2, files.size());

		Intent i2 = new Intent(context(), CaptureImageActivity.class);
		i2.putExtra("w", 100); i2.putExtra("h", 100); i2.putExtra("custom", true); i2.putExtra("num", 1); i2.putExtra("module", "home");
		CaptureImageActivity a2 = Robolectric.buildActivity(CaptureImageActivity.class, i2).setup().get();
		GridView g2 = (GridView) a2.findViewById(R.id.capture_grid);
		g2.getAdapter().getView(0, null, g2).findViewById(R.id.capture_pic).performClick();
		File f = (File) shadowOf(a2).getResultIntent().getSerializableExtra("file");
		Bitmap b = BitmapFactory.decodeFile(f.getPath());
		System.out.println("CUSTOM " + f + " " + b.getWidth() + "x" + b.getHeight());
		assertEquals(100, b.getWidth());

		Intent i3 = new Intent(context(), NewCaptureImageActivity.class);
		i3.putExtra("resize", false);
		NewCaptureImageActivity a3 = Robolectric.buildActivity(NewCaptureImageActivity.class, i3).setup().get();
		GridView g3 = (GridView) a3.findViewById(R.id.capture_grid);
		g3.getAdapter().getView(1, null, g3).findViewById(R.id.capture_pic).performClick();
		System.out.println("NEW " + shadowOf(a3).getResultIntent().getSerializableExtra("fileList"));
	}

	@Test
	public void views() throws Exception {
		Intent i = new Intent(context(), ImageActivity.class);
		i.putExtra("urlList", (Serializable) Arrays.asList("file:///x/1.png", "file:///x/2.png", "file:///x/3.png"));
		i.putExtra("index", 2);
		ImageActivity a = Robolectric.buildActivity(ImageActivity.class, i).setup().get();
		assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());

		Intent s = new Intent(context(), SharedActivity.class);
		s.putExtra("shareObject", new ShareObject("news_education", "标题", "d", null, "http://x/y"));
		SharedActivity sa = Robolectric.buildActivity(SharedActivity.class, s).setup().get();
		sa.findViewById(R.id.share_copy).performClick();
		ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://x/y", cm.getPrimaryClip().getItemAt(0).getText().toString());
		SharedActivity sb = Robolectric.buildActivity(SharedActivity.class, s).setup().get();
		sb.findViewById(R.id.share_send).performClick();
		System.out.println("SEND " + shadowOf(sb).getNextStartedActivity());
	}

	@Test
	public void update() throws Exception {
		com.sun.net.httpserver.HttpServer hs = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		hs.createContext("/a.apk", ex -> { byte[] b = "APKDATA".getBytes(); ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close(); });
		hs.start();
		Intent i = new Intent(context(), UpdateAppService.class);
		i.putExtra("url", "http://127.0.0.1:" + hs.getAddress().getPort() + "/a.apk");
		Robolectric.buildService(UpdateAppService.class, i).create().startCommand(0, 1);
		final org.robolectric.shadows.ShadowApplication app = shadowOf((android.app.Application) context());
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = app.getNextStartedActivity()) != null);
		System.out.println("INSTALL " + started[0] + " " + started[0].getType());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		assertEquals("APKDATA", new String(java.nio.file.Files.readAllBytes(new File(started[0].getData().getPath()).toPath())));
		hs.stop(0);
	}

	@Test
	public void tabs() throws Exception {
		cn.com.minovio.child.MainActivity m = Robolectric.buildActivity(cn.com.minovio.child.MainActivity.class).setup().get();
		cn.com.minovio.child.widget.MyViewPaper p = (cn.com.minovio.child.widget.MyViewPaper) m.findViewById(R.id.content_viewpager);
		android.support.v4.app.FragmentPagerAdapter ad = (android.support.v4.app.FragmentPagerAdapter) p.getAdapter();
		for (int k = 0; k < 4; k++) System.out.println("PAGE " + k + " " + ad.getItem(k).getClass().getSimpleName());
		System.out.println("CUR " + p.getCurrentItem());
	}
}
