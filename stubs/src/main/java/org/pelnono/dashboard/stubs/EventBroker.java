package org.pelnono.dashboard.stubs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Stands in for the platform's event broker (OSGi event admin): delivers an event at once to the
 * handlers subscribed to its topic or to a topic prefix ending in "*".
 */
public class EventBroker implements IEventBroker {

	private final List<Map.Entry<String, EventHandler>> subscriptions = new CopyOnWriteArrayList<>();

	@Override
	@SuppressWarnings("unchecked")
	public boolean send(String topic, Object data) {
		Map<String, Object> properties = new HashMap<>();
		if (data instanceof Map) {
			properties.putAll((Map<String, Object>) data);
		} else {
			properties.put(DATA, data);
		}
		Event event = new Event(topic, properties);
		for (Map.Entry<String, EventHandler> subscription : subscriptions) {
			String pattern = subscription.getKey();
			if (pattern.equals(topic) || pattern.endsWith("*")
					&& topic.startsWith(pattern.substring(0, pattern.length() - 1))) {
				subscription.getValue().handleEvent(event);
			}
		}
		return true;
	}

	/**
	 * Delivers synchronously on the caller's thread, unlike the platform broker, where post is
	 * asynchronous.
	 */
	@Override
	public boolean post(String topic, Object data) {
		return send(topic, data);
	}

	@Override
	public boolean subscribe(String topic, EventHandler eventHandler) {
		return subscriptions.add(Map.entry(topic, eventHandler));
	}

	/**
	 * Ignores the filter and headless arguments, whereas the platform broker applies the filter to
	 * events.
	 */
	@Override
	public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headless) {
		return subscribe(topic, eventHandler);
	}

	@Override
	public boolean unsubscribe(EventHandler eventHandler) {
		return subscriptions.removeIf(subscription -> subscription.getValue() == eventHandler);
	}
}
