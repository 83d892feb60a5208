package org.eclipse.osbp.utils.vaadin.bpmn;

import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import javax.inject.Inject;

/**
 * Stands in for the platform's BPM view, which the dashboard names by its bundleclass URI.
 */
public class BpmnView {

	/**
	 * The renderer creates this by injection and passes the part's content layout as parent.
	 */
	@Inject
	public BpmnView(VerticalLayout parent) {
		parent.addComponent(new Label("BPM view"));
	}
}
