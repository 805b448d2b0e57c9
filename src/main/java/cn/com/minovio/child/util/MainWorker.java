/*
 * Hands a task to the main thread's message queue.
 */
package cn.com.minovio.child.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread from any thread.
 */
public class MainWorker {
	public static void post(Runnable runnable) {
		// Posting always queues the task, so it runs later even when this is called on the main
		// thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
