/*
 * Checks that the dashboard's first part shows its title as an h1 label in the user's current
 * language. It also checks that a locale change replaces the label in place while the panel is
 * attached, and that the label stops following changes once the panel is removed.
 */
package org.pelnono.dashboard;

import static org.junit.Assert.assertEquals;

import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.util.Locale;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.junit.Test;

public class DashboardDefaultTest {

	@Test
	public void showsTheTitleInTheLanguageOfTheUserWhileShown() throws Exception {
		Host host = new Host();
		MPart part = (MPart) ((MPartSashContainer) host.openDashboard().getChildren().get(0)).getChildren().get(0);
		Panel panel = host.show(part);
		VerticalLayout content = (VerticalLayout) panel.getContent();
		assertEquals("<h1>dashboardtitleTRANSLATABLE</h1>", ((Label) content.getComponent(0)).getValue());

		host.user.setLocale(Locale.GERMAN);
		// A single component shows the label was replaced rather than added.
		assertEquals(1, content.getComponentCount());
		assertEquals("<h1>Willkommen</h1>", ((Label) content.getComponent(0)).getValue());

		host.root.removeComponent(panel);
		host.user.setLocale(Locale.ENGLISH);
		assertEquals("not rendered once detached", "<h1>Willkommen</h1>", ((Label) content.getComponent(0)).getValue());
	}
}
