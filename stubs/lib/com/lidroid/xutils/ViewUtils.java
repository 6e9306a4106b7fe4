// Stand-in for xUtils 2 ViewUtils: injects @ViewInject fields and binds @OnClick methods by reflection.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View v = root.findViewById(vi.value());
				if (v == null) {
					continue; // 不在此根视图中：保留原值
				}
				try {
					f.setAccessible(true);
					f.set(handler, v);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null) {
					continue;
				}
				m.setAccessible(true);
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							m.invoke(handler, v);
						} catch (InvocationTargetException e) {
							Throwable t = e.getCause();
							throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				};
				for (int id : oc.value()) {
					View v = root.findViewById(id);
					if (v != null) {
						v.setOnClickListener(l);
					}
				}
			}
		}
	}
}
