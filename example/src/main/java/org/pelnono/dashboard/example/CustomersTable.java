package org.pelnono.dashboard.example;

import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import javax.inject.Inject;

/**
 * Stands in for the view class that the platform's table DSL generates for the table
 * org.pelnono.dashboard.example.Customers.
 */
public class CustomersTable {

	/**
	 * The renderer creates this by injection and passes the part's content layout as parent.
	 */
	@Inject
	public CustomersTable(VerticalLayout parent) {
		parent.addComponent(new Label("Table: Customers"));
	}
}
