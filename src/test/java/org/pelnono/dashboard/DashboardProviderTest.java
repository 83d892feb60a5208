/*
 * Tests the dashboard provider through Host, which plays the platform: before each test a
 * dashboard is opened for a user with a German locale, and the tests then drive it by right-click
 * menus and dialogs and check the e4 model it builds. A second Host made on the same user acts as
 * a new sign-in, so opening the dashboard there shows what the first opening stored. The sash
 * field holds the perspective's first child, the root of the part layout.
 */
package org.pelnono.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Panel;

import java.util.Locale;

import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.junit.Before;
import org.junit.Test;

public class DashboardProviderTest {
	static final String DEFAULT = "bundleclass://org.pelnono.dashboard/org.pelnono.dashboard.DashboardDefault";

	Host host;
	MPerspective perspective;
	MPartSashContainer sash;

	@Before
	public void openDashboard() throws Exception {
		// The no-argument Host makes a new user and points user.home at a new temporary folder, so
		// each test starts from its own home folder.
		host = new Host();
		// Host registers "de" translations, so the label checked below is the translation of
		// "dashboard", not the English key.
		host.user.setLocale(Locale.GERMAN);
		perspective = host.openDashboard();
		sash = (MPartSashContainer) perspective.getChildren().get(0);
	}

	/**
	 * Throws ClassCastException when that child is a sash container rather than a part.
	 */
	MPart part(MPartSashContainer container, int index) {
		return (MPart) container.getChildren().get(index);
	}

	@Test
	public void opensAFreshDashboardThenTheSavedOne() throws Exception {
		assertEquals("Übersicht", perspective.getLabel());
		assertSame(perspective, host.stack.getChildren().get(0));
		assertTrue(perspective.getTags().contains("remove_on_close"));
		assertEquals(1, perspective.getChildren().size());
		assertEquals(1, sash.getChildren().size());
		assertEquals(DEFAULT, part(sash, 0).getContributionURI());

		// A new Host on the same user opens the dashboard from what the first opening stored, so
		// the part keeps its element id.
		MPerspective saved = new Host(host.user).openDashboard();
		assertEquals("Übersicht", saved.getLabel());
		assertEquals(part(sash, 0).getElementId(), part((MPartSashContainer) saved.getChildren().get(0), 0).getElementId());
	}

	@Test
	public void splitsTheDashboardFromItsMenu() {
		// choose compares menu captions with equals, so entry texts here must match the menu's
		// captions exactly, including "split horizontically".
		host.choose((AbstractComponent) perspective.getWidget(), "split vertically");
		host.confirm("3");
		MPartSashContainer split = (MPartSashContainer) perspective.getChildren().get(1);
		// Per these checks, "split vertically" gives a horizontal sash (parts side by side) and
		// "split horizontically" a vertical one.
		assertTrue(split.isHorizontal());
		assertEquals("Infinity", split.getContainerData());
		assertEquals(3, split.getChildren().size());
		// Three parts: the weight equals Float.toString(100f / 3), which is "33.333332".
		assertEquals("33.333332", part(split, 2).getContainerData());
	}

	@Test
	public void splitsAPartAtItsIndex() {
		host.choose(host.show(part(sash, 0)), "split vertically");
		host.confirm("2");
		// The split part is replaced at its own index by the new sash container, so index 0 now
		// holds the split.
		MPartSashContainer split = (MPartSashContainer) sash.getChildren().get(0);
		MPart second = part(split, 1);
		host.choose(host.show(second), "split horizontically");
		host.confirm("4");
		assertEquals(2, split.getChildren().size());
		MPartSashContainer inner = (MPartSashContainer) split.getChildren().get(1);
		assertFalse(inner.isHorizontal());
		// The inner sash takes over the weight that the part it replaced had.
		assertEquals(second.getContainerData(), inner.getContainerData());
		assertEquals(4, inner.getChildren().size());
		// Four parts: Float.toString(100f / 4) is "25.0".
		assertEquals("25.0", part(inner, 3).getContainerData());
	}

	@Test
	public void putsViewsIntoAPart() {
		MPart part = part(sash, 0);
		Panel panel = host.show(part);
		host.choose(panel, "add View", "favorites");
		assertEquals(Host.FAVORITES, part.getContributionURI());
		host.choose(panel, "add View", "charts");
		// With null, confirm leaves the combo box empty and only clicks the buttons, so the
		// contribution must not change.
		host.confirm(null);
		assertEquals("ok with nothing chosen", Host.FAVORITES, part.getContributionURI());
		// "Sales" is the caption of the chart Host registers, which leads to the SalesChart class
		// declared in Host.java.
		host.confirm("Sales");
		assertEquals("bundleclass://org.pelnono.dashboard/org.pelnono.dashboard.SalesChart", part.getContributionURI());
		host.choose(panel, "add View", "bpm");
		assertEquals("bundleclass://org.eclipse.osbp.utils.ui/org.eclipse.osbp.utils.vaadin.bpmn.BpmnView",
				part.getContributionURI());
	}

	@Test
	public void removesViewsAndSplitters() {
		Panel panel = host.show(part(sash, 0));
		host.choose(panel, "add View", "favorites");
		host.choose(panel, "remove view");
		assertEquals(DEFAULT, part(sash, 0).getContributionURI());
		// Reopening checks that removing the view was stored too, not only changed in memory.
		MPart stored = part((MPartSashContainer) new Host(host.user).openDashboard().getChildren().get(0), 0);
		assertTrue(stored.isToBeRendered());
		assertEquals(DEFAULT, stored.getContributionURI());
		host.choose(panel, "split vertically");
		host.confirm("2");
		MPart inner = part((MPartSashContainer) sash.getChildren().get(0), 1);
		Panel innerPanel = host.show(inner);
		host.choose(innerPanel, "add View", "favorites");
		host.choose(innerPanel, "remove view");
		// Unlike the root part, which falls back to DEFAULT, a part inside a split keeps no
		// contribution once its view is removed.
		assertNull(inner.getContributionURI());
		host.choose(innerPanel, "remove splitter");
		assertEquals(1, sash.getChildren().size());
		assertEquals(DEFAULT, part(sash, 0).getContributionURI());
	}

	@Test
	public void savesEachChangeAndWeightForTheNextOpening() throws Exception {
		host.choose(host.show(part(sash, 0)), "split vertically");
		host.confirm("2");
		// The weight is set on the model directly, with no menu or dialog, yet the next opening
		// must still see it.
		part((MPartSashContainer) sash.getChildren().get(0), 1).setContainerData("70");

		MPartSashContainer split = nested(new Host(host.user).openDashboard());
		assertEquals("70", part(split, 1).getContainerData());
		// The untouched sibling keeps its share of two parts, Float.toString(100f / 2), which is
		// "50.0".
		assertEquals("50.0", part(split, 0).getContainerData());
		split.setContainerData("40");
		assertEquals("40", nested(new Host(host.user).openDashboard()).getContainerData());
	}

	/**
	 * After one split of the root part, this is the split container that replaced it.
	 */
	MPartSashContainer nested(MPerspective perspective) {
		return (MPartSashContainer) ((MPartSashContainer) perspective.getChildren().get(0)).getChildren().get(0);
	}
}
