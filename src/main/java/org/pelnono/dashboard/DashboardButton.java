package org.pelnono.dashboard;

import com.vaadin.server.Resource;
import com.vaadin.ui.Button;

import org.eclipse.osbp.xtext.menu.common.UserMenuItem;

/**
 * This class implements a {@link Button} that can be dragged and dropped. Its
 * data is usually a {@link UserMenuItem}
 * 
 */
public class DashboardButton extends Button {

	/**
	 * Creates a button with default width and height
	 */
	public DashboardButton() {
		// Same style class and fixed 80x65 pixel size as the captioned constructor, so every tile
		// looks alike whichever constructor built it.
		addStyleName("os-dashboardtile");
		setWidth("80px");
		setHeight("65px");
	}

	/**
	 * Creates a button with default width and height, a caption and an icon
	 * 
	 * @param caption
	 * @param resource
	 */
	public DashboardButton(String caption, Resource resource) {
		super(caption, resource);
		addStyleName("os-dashboardtile");
		setWidth("80px");
		setHeight("65px");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vaadin.ui.AbstractComponent#getData()
	 */
	@Override
	public UserMenuItem getData() {
		// Throws ClassCastException if something other than a UserMenuItem was stored through the
		// inherited setData(Object).
		return (UserMenuItem) super.getData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vaadin.ui.AbstractComponent#setData(java.lang.Object)
	 */
	public void setData(UserMenuItem data) {
		super.setData(data);
	}

}
