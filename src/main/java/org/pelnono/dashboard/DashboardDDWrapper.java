package org.pelnono.dashboard;

import com.vaadin.ui.Component;
import com.vaadin.ui.DragAndDropWrapper;

/**
 * This class wraps any component and makes it ready for Drag&Drop
 */
public class DashboardDDWrapper extends DragAndDropWrapper {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a wrapper
	 */
	public DashboardDDWrapper() {
		super();
	}

	/**
	 * Constructs a wrapper for a Component
	 * 
	 * @param root
	 */
	public DashboardDDWrapper(Component root) {
		super(root);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vaadin.ui.DragAndDropWrapper#getCompositionRoot()
	 */
	@Override
	public Component getCompositionRoot() {
		// Made public so callers outside the class hierarchy can reach the wrapped component;
		// behavior is unchanged.
		return super.getCompositionRoot();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vaadin.ui.DragAndDropWrapper#setCompositionRoot(com.vaadin.ui.
	 * Component)
	 */
	@Override
	public void setCompositionRoot(Component compositionRoot) {
		// Public for the same reason, letting callers swap the wrapped component.
		super.setCompositionRoot(compositionRoot);
	}

}
