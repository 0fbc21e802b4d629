// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	record Handler(EventHandler annotation, Listener listener, Method method) {
	}

	final List<Handler> handlers = new ArrayList<>();

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are scanned here, whereas Bukkit also finds non-public handler
		// methods declared on the listener.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterCount() == 1) {
				handlers.add(new Handler(annotation, listener, method));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
	}

	public void callEvent(Object event) throws ReflectiveOperationException {
		for (Handler handler : handlers) {
			if (handler.method().getParameterTypes()[0].isInstance(event)) {
				handler.method().invoke(handler.listener(), event);
			}
		}
	}
}
