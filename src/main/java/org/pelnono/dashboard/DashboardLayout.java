package org.pelnono.dashboard;

import com.vaadin.annotations.DesignRoot;
import com.vaadin.event.LayoutEvents;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * This class implements methods that are needed for the layout
 * 
 */
@DesignRoot
public class DashboardLayout extends VerticalLayout {
	private Label label;
	private AbstractOrderedLayout currentLayout;

	/**
	 * Constructor
	 */
	public DashboardLayout() {
		addStyleName("os-dashboardtile");
	}

	/**
	 * This method fills the layout with components
	 * 
	 * @param spacing
	 * @param margin
	 */
	public void init(boolean spacing, boolean margin) {
		// The title label sits in a FormLayout above the row of tiles; the row starts horizontal
		// and is replaced via setCurrentLayout.
		FormLayout form = new FormLayout();
		label = new Label();
		label.setContentMode(ContentMode.HTML);
		form.addComponent(label);
		addComponent(form);
		currentLayout = new HorizontalLayout();
		currentLayout.setMargin(margin);
		currentLayout.setSpacing(spacing);
		addComponent(currentLayout);
	}

	/**
	 * This method returns the current layout, that means the one that has
	 * allready been rendered.
	 * 
	 * @return
	 */
	public AbstractOrderedLayout getCurrentLayout() {
		return currentLayout;
	}

	/**
	 * This method sets a layout.
	 * 
	 * @param temp
	 */
	public void setCurrentLayout(AbstractOrderedLayout temp) {
		// Only swaps the reference; no listeners are registered and the component tree is
		// unchanged.
		currentLayout = temp;
	}

	/**
	 * This method sets a layout and registers click listeners for all tiles and
	 * buttons.
	 * 
	 * @param temp
	 * @param eclipseContext
	 * @param stateClassProvider
	 * @param buttonClickListener
	 * @param tileClickListener
	 */
	public void setCurrentLayout(AbstractOrderedLayout temp, IEclipseContext eclipseContext, StateClassManager stateClassProvider,
			Button.ClickListener buttonClickListener, LayoutEvents.LayoutClickListener tileClickListener) {
		// Any IStateClassComponent is cast to DashboardTile, so it must be one; DashboardButtons
		// get the button listener instead.
		currentLayout = temp;
		for (int i = 0; i < currentLayout.getComponentCount(); i++) {
			if (this.currentLayout.getComponent(i) instanceof IStateClassComponent) {
				stateClassProvider.registerTile((IStateClassComponent) currentLayout.getComponent(i));
				((DashboardTile) this.currentLayout.getComponent(i)).addLayoutClickListener(tileClickListener);
			} else if (this.currentLayout.getComponent(i) instanceof DashboardButton) {
				((DashboardButton) this.currentLayout.getComponent(i)).addClickListener(buttonClickListener);
			}
		}
	}

	/**
	 * This method sets a title for the layout
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		// Needs init first, since the label is null before it; the title goes into the caption,
		// not the HTML content.
		label.setCaption(title);
	}

	/**
	 * This method sets a new label
	 * @param component
	 */
	public void setLabel(Label component) {
		// Replaces only the reference; the new label is not added to the layout.
		label = component;
	}

}
