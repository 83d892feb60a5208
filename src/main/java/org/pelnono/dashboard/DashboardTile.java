package org.pelnono.dashboard;

import com.vaadin.ui.VerticalLayout;

import org.eclipse.osbp.xtext.menu.common.UserMenuItem;

/**
 * A tile that shows a state of a state class, given by its fully qualified name. Its data is
 * usually a {@link UserMenuItem}.
 */
public class DashboardTile extends VerticalLayout implements IStateClassComponent {

	private String stateFQN;

	/**
	 * Creates a tile with the same style and size as a {@link DashboardButton}
	 */
	public DashboardTile() {
		addStyleName("os-dashboardtile");
		// Fixed size: 80 by 65 pixels.
		setWidth("80px");
		setHeight("65px");
	}

	/**
	 * Data set through the inherited setData(Object) must also be a UserMenuItem, or this cast
	 * throws.
	 */
	@Override
	public UserMenuItem getData() {
		return (UserMenuItem) super.getData();
	}

	@Override
	public void setData(UserMenuItem data) {
		super.setData(data);
	}

	@Override
	public String getStateFQN() {
		return stateFQN;
	}

	/**
	 * Must equal a state's "package.stateClass.state" name exactly for
	 * StateClassManager.registerTile to find it.
	 */
	public void setStateFQN(String stateFQN) {
		this.stateFQN = stateFQN;
	}
}
