package org.pelnono.dashboard.stubs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osbp.runtime.common.event.EventDispatcherEvent;
import org.eclipse.osbp.runtime.common.event.IEventDispatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the platform's event dispatcher: keeps and logs the events it was sent.
 */
public class EventDispatcher implements IEventDispatcher {

	private static final Logger LOGGER = LoggerFactory.getLogger(EventDispatcher.class);

	private final List<EventDispatcherEvent> events = new ArrayList<>();

	@Override
	public void sendEvent(EventDispatcherEvent event) {
		LOGGER.info("{} event {} from {}", event.getCommand(), event.getTopic(), event.getSender());
		// No receiver is notified, unlike the platform's dispatcher.
		events.add(event);
	}

	public List<EventDispatcherEvent> getEvents() {
		return events;
	}
}
