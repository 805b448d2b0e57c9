package cn.com.minovio.child.util;

/**
 * Values shared across screens for the running process.
 */
public class MyContext {
	/** The download URL of the newest app version, from the last version check. */
	public static String getAPKPath;

	/** Whether the course video is shown full screen. */
	public static boolean ISFULLSCREEN = false;

	/** Where the course video was left, in milliseconds. */
	public static int PALY_TIME = 0;
}
