/*
 * Creates the target folder, then resizes each source into a new, randomly named file there,
 * keeping only outputs that ended up non-empty. resize loads each picture through the shared
 * ImageLoader and recycles the bitmap whatever happens.
 */
package cn.com.minovio.child.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import cn.com.minovio.child.ChildApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Makes upload-sized copies of picked pictures.
 */
public class CropUtils {

	/**
	 * Writes each file, loaded at a 400 x 800 target size, as a JPEG (quality 75) under
	 * <external storage>/child/<education code>/<module>, each with a random name. A file that
	 * cannot be read is left out.
	 */
	public static List<File> getResizeFiles(List<File> files, String module) {
		// This needs ChildApplication.education to be set; its code keeps each education's files
		// in a separate folder.
		File path = new File(Environment.getExternalStorageDirectory() + "/child/"
				+ ChildApplication.education.getCode() + "/" + module);
		if (!path.exists()) {
			path.mkdirs();
		}
		List<File> fileList = new ArrayList<File>();
		for (File srcFile : files) {
			File dstFile = new File(path, UUID.randomUUID().toString());
			resize(srcFile, dstFile);
			// A failed resize can leave no file, or an empty one because the output stream is
			// opened before compressing. Both have length 0 and are skipped, so the result can be
			// shorter than the input.
			if (dstFile.length() > 0) {
				fileList.add(dstFile);
			}
		}
		return fileList;
	}

	private static void resize(File src, File dst) {
		Bitmap bitmap = null;
		try {
			// If no bitmap comes back, compress throws and the error is caught, leaving an empty
			// output file.
			bitmap = ImageLoader.getInstance().loadImageSync(Uri.fromFile(src).toString(), new ImageSize(400, 800));
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dst));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
			bos.flush();
			bos.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
