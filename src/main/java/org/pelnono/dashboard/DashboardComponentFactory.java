package org.pelnono.dashboard;

import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignContext;
import com.vaadin.ui.declarative.DesignException;

/**
 * Creates the components of a design through this bundle's class loader, which sees the
 * dashboard's own classes where Vaadin's class loader does not.
 */
public class DashboardComponentFactory implements Design.ComponentFactory {

	@Override
	public Component createComponent(String fullyQualifiedClassName, DesignContext context) {
		try {
			// The class needs a no-argument constructor that can be called. A class that is not a
			// Component fails in asSubclass, and every such failure becomes a DesignException
			// carrying the cause.
			return Class.forName(fullyQualifiedClassName, true, DashboardComponentFactory.class.getClassLoader())
					.asSubclass(Component.class).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new DesignException("Unable to create an instance of " + fullyQualifiedClassName, e);
		}
	}
}
