package org.eclipse.osbp.xtext.menu.common;

import java.io.Serializable;

import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;

/**
 * Stand-in for the platform's user menu item: an entry of the host's menu that calls a
 * perspective or a process.
 */
public class UserMenuItem implements Serializable {

	public enum UserMenuItemType {
		PERSPECTIVE, PROCESS
	}

	private final String id;
	private final String callId;
	private final UserMenuItemType type;
	private final String description;
	private final String iconName;

	public UserMenuItem(IDSLMetadataService dslMetadataService, String id, String callId, UserMenuItemType type,
			String description, String iconName) {
		this.id = id;
		this.callId = callId;
		this.type = type;
		this.description = description;
		this.iconName = iconName;
	}

	public String getId() {
		return id;
	}

	public String getCallId() {
		return callId;
	}

	public UserMenuItemType getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getIconName() {
		return iconName;
	}

	/** The entry's caption: its description, else its id. */
	@Override
	public String toString() {
		return description != null ? description : id;
	}
}
