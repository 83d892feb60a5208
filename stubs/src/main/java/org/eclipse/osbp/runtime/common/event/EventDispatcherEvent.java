package org.eclipse.osbp.runtime.common.event;

/**
 * Stand-in for the platform's dispatcher event: a command with its topic, from a sender.
 */
public class EventDispatcherEvent {

	public enum EventDispatcherCommand {
		BPMN
	}

	private final Object source;
	private final EventDispatcherCommand command;
	private final String topic;
	private final String sender;

	public EventDispatcherEvent(Object source, EventDispatcherCommand command, String topic, String sender) {
		this.source = source;
		this.command = command;
		this.topic = topic;
		this.sender = sender;
	}

	public Object getSource() {
		return source;
	}

	public EventDispatcherCommand getCommand() {
		return command;
	}

	public String getTopic() {
		return topic;
	}

	public String getSender() {
		return sender;
	}
}
