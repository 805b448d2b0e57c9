package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AndroidEventBus library (not served by any registry): a small working bus.
 * post(event, tag) calls, on the main thread, every registered object's {@link Subscriber}
 * methods with that tag whose parameter accepts the event.
 */
public class EventBus {
	private static final EventBus DEFAULT = new EventBus();

	private final List<Object> subscribers = new ArrayList<Object>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public synchronized void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	/**
	 * Every delivery runs on the main thread; AndroidEventBus can also deliver on the posting or a
	 * background thread when a subscriber asks.
	 */
	public void post(final Object event, final String tag) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(event, tag);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(event, tag);
				}
			});
		}
	}

	private void deliver(Object event, String tag) {
		List<Object> targets;
		synchronized (this) {
			targets = new ArrayList<Object>(subscribers);
		}
		for (Object target : targets) {
			for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
				for (Method method : type.getDeclaredMethods()) {
					Subscriber subscriber = method.getAnnotation(Subscriber.class);
					if (subscriber != null && subscriber.tag().equals(tag)
							&& method.getParameterTypes().length == 1
							&& accepts(method.getParameterTypes()[0], event)) {
						try {
							method.setAccessible(true);
							method.invoke(target, event);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		}
	}

	private static boolean accepts(Class<?> parameter, Object event) {
		if (event == null) {
			return !parameter.isPrimitive();
		}
		if (parameter.isPrimitive()) {
			Class<?> e = event.getClass();
			return (parameter == boolean.class && e == Boolean.class) || (parameter == int.class && e == Integer.class)
					|| (parameter == long.class && e == Long.class) || (parameter == float.class && e == Float.class)
					|| (parameter == double.class && e == Double.class);
		}
		return parameter.isInstance(event);
	}
}
