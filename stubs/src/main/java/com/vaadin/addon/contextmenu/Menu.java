package com.vaadin.addon.contextmenu;

import com.vaadin.server.Resource;

import java.io.Serializable;

/**
 * Stand-in for the Vaadin 7 context-menu add-on: what holds menu entries.
 */
public interface Menu extends Serializable {

	interface Command extends Serializable {
		void menuSelected(MenuItem selectedItem);
	}

	default MenuItem addItem(String caption, Command command) {
		return addItem(caption, null, command);
	}

	MenuItem addItem(String caption, Resource icon, Command command);
}
