package org.pelnono.dashboard;

import com.vaadin.ui.Component;

import org.eclipse.osbp.xtext.menu.common.UserMenuItem;

/**
 * A component that shows a state of a state class and calls the menu item linked to it.
 */
public interface IStateClassComponent extends Component {

	UserMenuItem getData();

	void setData(UserMenuItem data);

	/**
	 * Compared exactly with "package.stateClass.state" to find the tile's state.
	 */
	String getStateFQN();
}
