package com.vaadin.addon.contextmenu;

import com.vaadin.server.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Vaadin 7 context-menu add-on: one entry, with its command and its sub-entries.
 */
public class MenuItem implements Menu {

	private final String text;
	private final Resource icon;
	private final Command command;
	private final List<MenuItem> children = new ArrayList<>();

	public MenuItem(String text, Resource icon, Command command) {
		this.text = text;
		this.icon = icon;
		this.command = command;
	}

	@Override
	public MenuItem addItem(String caption, Resource icon, Command command) {
		MenuItem item = new MenuItem(caption, icon, command);
		children.add(item);
		return item;
	}

	public String getText() {
		return text;
	}

	public Resource getIcon() {
		return icon;
	}

	public Command getCommand() {
		return command;
	}

	public List<MenuItem> getChildren() {
		return children;
	}
}
