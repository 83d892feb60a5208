package org.pelnono.dashboard.example;

import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import javax.inject.Inject;

/**
 * Stands in for the view class that the platform's chart DSL generates for the chart
 * org.pelnono.dashboard.example.Revenue.
 */
public class RevenueChart {

	@Inject
	public RevenueChart(VerticalLayout parent) {
		parent.addComponent(new Label("Chart: Revenue"));
	}
}
