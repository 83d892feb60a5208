package org.eclipse.osbp.ui.api.contextfunction;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;

/**
 * Stand-in for the platform's dashboard service interface, called by the platform to build the
 * dashboard perspective.
 */
public interface IDashboardProvider {

	void createDashboard(IEclipseContext context);

	MPerspective load();

	void save();
}
