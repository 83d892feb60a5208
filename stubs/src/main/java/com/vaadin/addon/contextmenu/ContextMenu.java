package com.vaadin.addon.contextmenu;

import com.vaadin.event.ContextClickEvent;
import com.vaadin.server.AbstractExtension;
import com.vaadin.server.Resource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Stand-in for the Vaadin 7 context-menu add-on. A right-click on a component it is set on (the
 * component's ContextClickListener) runs the open listeners, then shows the entries as they are
 * then in a popup window at the click position; choosing an entry closes the popup and runs the
 * entry's command with that entry.
 */
public class ContextMenu extends AbstractExtension implements Menu {

	public interface ContextMenuOpenListener extends Serializable {

		void onContextMenuOpen(ContextMenuOpenEvent event);

		class ContextMenuOpenEvent extends EventObject {
			private final int x;
			private final int y;

			public ContextMenuOpenEvent(ContextMenu contextMenu, int x, int y) {
				super(contextMenu);
				this.x = x;
				this.y = y;
			}

			public int getX() {
				return x;
			}

			public int getY() {
				return y;
			}
		}
	}

	private final List<MenuItem> items = new ArrayList<>();
	private final List<ContextMenuOpenListener> openListeners = new ArrayList<>();
	private final Set<AbstractComponent> targets = Collections.newSetFromMap(new IdentityHashMap<>());

	public ContextMenu(AbstractComponent parentComponent, boolean setAsMenuForParentComponent) {
		extend(parentComponent);
		if (setAsMenuForParentComponent) {
			setAsContextMenuOf(parentComponent);
		}
	}

	/** Opens this menu on a right-click of the component; setting it again adds nothing. */
	public void setAsContextMenuOf(AbstractComponent component) {
		if (targets.add(component)) {
			component.addContextClickListener((ContextClickEvent.ContextClickListener) this::open);
		}
	}

	private void open(ContextClickEvent event) {
		ContextMenuOpenListener.ContextMenuOpenEvent openEvent = new ContextMenuOpenListener.ContextMenuOpenEvent(this,
				event.getClientX(), event.getClientY());
		new ArrayList<>(openListeners).forEach(listener -> listener.onContextMenuOpen(openEvent));
		if (items.isEmpty()) {
			return;
		}
		Window popup = new Window();
		popup.addStyleName("contextmenu");
		popup.setResizable(false);
		popup.setDraggable(false);
		popup.setClosable(true);
		VerticalLayout entries = new VerticalLayout();
		// leaves room for the close button beside the entries
		entries.setMargin(new MarginInfo(false, true, false, false));
		for (MenuItem item : items) {
			MenuBar bar = new MenuBar();
			bar.addStyleName(ValoTheme.MENUBAR_BORDERLESS);
			bar.setWidth("100%");
			addEntry(bar.addItem(item.getText(), item.getIcon(), null), item, popup);
			entries.addComponent(bar);
		}
		popup.setContent(entries);
		popup.setPositionX(openEvent.getX());
		popup.setPositionY(openEvent.getY());
		UI ui = event.getComponent().getUI();
		ui.addWindow(popup);
	}

	private void addEntry(MenuBar.MenuItem shown, MenuItem item, Window popup) {
		if (item.getChildren().isEmpty()) {
			shown.setCommand(selected -> {
				popup.close();
				if (item.getCommand() != null) {
					item.getCommand().menuSelected(item);
				}
			});
		}
		for (MenuItem child : item.getChildren()) {
			addEntry(shown.addItem(child.getText(), child.getIcon(), null), child, popup);
		}
	}

	public void addContextMenuOpenListener(ContextMenuOpenListener listener) {
		openListeners.add(listener);
	}

	@Override
	public MenuItem addItem(String caption, Resource icon, Command command) {
		MenuItem item = new MenuItem(caption, icon, command);
		items.add(item);
		return item;
	}

	public void removeItems() {
		items.clear();
	}
}
