package org.eclipse.osbp.runtime.common.event;

/**
 * Stand-in for the platform's event dispatcher.
 */
public interface IEventDispatcher {

	void sendEvent(EventDispatcherEvent event);
}
