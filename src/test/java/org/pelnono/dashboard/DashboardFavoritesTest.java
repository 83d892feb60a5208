/*
 * Drives the favorites dashboard through a Host harness. Each test starts with freshly built
 * favorites, and host.favorites() builds another set from the user's stored design, which is how
 * persistence is checked. The tests cover groups, dropped menu items as buttons, the stored item
 * format, the group dialog, and state tiles linked to menu entries.
 */
package org.pelnono.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.event.LayoutEvents.LayoutClickEvent;
import com.vaadin.event.LayoutEvents.LayoutClickListener;
import com.vaadin.event.TransferableImpl;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Tree;
import com.vaadin.ui.VerticalLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.osbp.runtime.common.event.EventDispatcherEvent;
import org.eclipse.osbp.xtext.menu.common.UserMenuItem;
import org.junit.Before;
import org.junit.Test;
import org.pelnono.dashboard.stubs.User;

public class DashboardFavoritesTest {

	Host host;
	DashboardFavorites favorites;

	@Before
	public void createFavorites() throws Exception {
		host = new Host();
		favorites = host.favorites();
	}

	/**
	 * Groups are the favorites' layouts, each a DashboardLayoutManager; tiles returns the ordered
	 * layout inside a group, whose child order is the tile order.
	 */
	static DashboardLayoutManager group(DashboardFavorites favorites, int index) {
		return (DashboardLayoutManager) favorites.getLayouts().get(index);
	}

	static AbstractOrderedLayout tiles(DashboardFavorites favorites, int index) {
		return ((DashboardLayout) group(favorites, index).getLayout()).getCurrentLayout();
	}

	String savedDesign() {
		// The stored design comes back as one string, so the tests check its content with
		// contains.
		return host.user.loadFavorites();
	}

	@Test
	public void showsOneGroupThenTheSavedGroups() {
		assertEquals(1, favorites.getLayouts().size());
		host.choose(favorites.getParent(), "add group");
		assertEquals(2, favorites.getCurrentLayout().getComponentCount());

		DashboardFavorites saved = host.favorites();
		assertEquals(2, saved.getCurrentLayout().getComponentCount());
		assertEquals("Group2", group(saved, 1).getTitle());
		MPart part = saved.getEclipseContext().get(MPart.class);
		host.choose(saved.getParent(), "remove favorites");
		assertNull(part.getContributionURI());
		// A new Host with its own User still shows one group, so stored favorites belong to one
		// user.
		assertEquals("another user's own favorites", 1, new Host(new User(Locale.ENGLISH)).favorites().getLayouts().size());
	}

	@Test
	public void fallsBackToOneGroupWhenTheSavedRootIsAnotherType() {
		// Stores a design whose root is a plain VerticalLayout; reading it falls back to a single
		// default group named Group1.
		DashboardDesign.write(new VerticalLayout(new Label("other")), favorites.getEclipseContext());
		DashboardFavorites read = host.favorites();
		assertEquals(1, read.getLayouts().size());
		assertEquals("Group1", group(read, 0).getTitle());
	}

	/**
	 * Builds the event that Vaadin would send: the source component, the dragged item under
	 * "itemId", and empty target details.
	 */
	void drop(Component source, UserMenuItem item) {
		DashboardDDWrapper wrapper = group(favorites, 0).getLayoutWrapper();
		Map<String, Object> data = new HashMap<>();
		data.put("itemId", item);
		wrapper.getDropHandler().drop(
				new DragAndDropEvent(new TransferableImpl(source, data), wrapper.new WrapperTargetDetails(new HashMap<>())));
	}

	@Test
	public void dropsMenuItemsAsButtonsThatOpenTheirPerspectiveOrProcess() {
		drop(new Tree(), new UserMenuItem(host.metadata, "salesEntry", "org.pelnono.dashboard.Sales",
				UserMenuItem.UserMenuItemType.PERSPECTIVE, "Sales overview", "chart"));
		drop(new Tree(), new UserMenuItem(host.metadata, "orderEntry", "org.pelnono.dashboard.Order",
				UserMenuItem.UserMenuItemType.PROCESS, "Order process", "cart"));
		// A drop whose source is a Label adds no tile, so only the two Tree drops count.
		drop(new Label(), new UserMenuItem(host.metadata, "x", "y", UserMenuItem.UserMenuItemType.PERSPECTIVE, "z", "w"));
		assertEquals(2, tiles(favorites, 0).getComponentCount());
		((Button) tiles(favorites, 0).getComponent(0)).click();
		assertEquals(List.of("org.pelnono.dashboard.Sales"), host.perspectives.getOpened());
		// A stored item is five pipe-separated fields: name, call id, type, description and icon
		// name.
		assertTrue(savedDesign().contains("orderEntry|org.pelnono.dashboard.Order|PROCESS|Order process|cart"));
		// An empty icon name must still survive storing and reading, as the later click shows.
		drop(new Tree(), new UserMenuItem(host.metadata, "stockEntry", "org.pelnono.dashboard.Stock",
				UserMenuItem.UserMenuItemType.PERSPECTIVE, "Stock overview", ""));

		AbstractOrderedLayout read = tiles(host.favorites(), 0);
		((Button) read.getComponent(2)).click();
		assertEquals("an item without an icon name too", List.of("org.pelnono.dashboard.Sales", "org.pelnono.dashboard.Stock"),
				host.perspectives.getOpened());
		Button saved = (Button) read.getComponent(1);
		assertEquals("Order process", saved.getCaption());
		assertEquals(new ThemeResource("icons/cart.png"), saved.getIcon());
		saved.click();
		// A process button sends a BPMN event, with the process's qualified name as the topic,
		// instead of opening a perspective.
		EventDispatcherEvent event = host.dispatcher.getEvents().get(0);
		assertEquals(EventDispatcherEvent.EventDispatcherCommand.BPMN, event.getCommand());
		assertEquals("org.pelnono.dashboard.Order", event.getTopic());
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void failsOnAStoredMenuItemWithTooFewFields() {
		// Only two of the five fields are given, so reading them runs past the end of the split
		// array.
		new DashboardDesignUserMenuItemConverter(host.metadata).convertToModel("salesEntry|org.pelnono.dashboard.Sales",
				UserMenuItem.class, Locale.ENGLISH);
	}

	@Test
	public void editsAndRemovesAGroup() {
		host.choose(favorites.getParent(), "add group");
		host.choose(group(favorites, 0).getLayout(), "edit Group1");
		FormLayout form = (FormLayout) host.window(DashboardLayoutDialog.class).getContent();
		((TextField) form.getComponent(0)).setValue("Reports");
		OptionGroup tileOrientation = (OptionGroup) form.getComponent(1);
		// The second item is VERTICAL because the dialog adds the items in enum order.
		tileOrientation.setValue(tileOrientation.getItemIds().toArray()[1]);
		((Button) form.getComponent(6)).click();
		assertTrue(savedDesign().contains("Reports"));

		DashboardFavorites saved = host.favorites();
		assertEquals("Reports", group(saved, 0).getTitle());
		// The vertical tile orientation comes back as a VerticalLayout after the reread.
		assertTrue(tiles(saved, 0) instanceof VerticalLayout);
		host.choose(group(saved, 0).getLayout(), "edit Reports");
		FormLayout removal = (FormLayout) host.window(DashboardLayoutDialog.class).getContent();
		((Button) removal.getComponent(5)).click();
		assertEquals(1, saved.getLayouts().size());
		assertEquals(1, saved.getCurrentLayout().getComponentCount());
		assertFalse(savedDesign().contains("Reports"));
	}

	/**
	 * No browser is attached, so the tile's layout click listeners are called directly with a
	 * left-button event.
	 */
	void click(DashboardTile tile) {
		MouseEventDetails details = new MouseEventDetails();
		details.setButton(MouseEventDetails.MouseButton.LEFT);
		for (Object listener : tile.getListeners(LayoutClickEvent.class)) {
			((LayoutClickListener) listener).layoutClick(new LayoutClickEvent(tile, details, null, null));
		}
	}

	@Test
	public void addsAStateTileThatOpensItsLinkedMenuEntry() {
		host.choose(group(favorites, 0).getLayout(), "add Traffic", "Red");
		DashboardTile tile = (DashboardTile) tiles(favorites, 0).getComponent(0);
		// The fully qualified name is package, state class and state, joined by dots.
		assertEquals("org.pelnono.dashboard.Traffic.Red", tile.getStateFQN());
		assertEquals(new ThemeResource("icons/Red.png"), tile.getIcon());
		// Linking Red to salesEntry makes a click on the tile open the Sales perspective.
		host.choose(group(favorites, 0).getLayout(), "edit", "Red");
		host.confirm("salesEntry");
		click(tile);
		assertEquals(List.of("org.pelnono.dashboard.Sales"), host.perspectives.getOpened());

		DashboardFavorites saved = host.favorites();
		DashboardTile restored = (DashboardTile) tiles(saved, 0).getComponent(0);
		assertEquals("Red", restored.getCaption());
		assertEquals("org.pelnono.dashboard.Traffic.Red", restored.getStateFQN());
		assertEquals("org.pelnono.dashboard.Sales", restored.getData().getCallId());
		click(restored);
		assertEquals(2, host.perspectives.getOpened().size());
		host.choose(group(saved, 0).getLayout(), "edit", "Red");
		// Confirming with null keeps the menu's Edit > Red path to a single Red entry, so the
		// state is not listed twice.
		host.confirm(null);
		assertEquals("each state once", 1, host.choose(group(saved, 0).getLayout(), "edit", "Red").getParent().getSize());
	}
}
