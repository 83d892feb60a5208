/*
 * Builds and manages one dashboard panel inside a DashboardFavorites container. It either adopts
 * an existing drag-and-drop wrapper, reading back the title, inner layout and orientation from its
 * children, or it creates a new DashboardLayout and appends it to the favorites' current layout. A
 * context menu is rebuilt on every open and offers to edit the panel, add state tiles, assign menu
 * entries to tiles and remove tiles or buttons. Tree items dropped onto the panel become buttons,
 * and clicks on buttons or tiles open a perspective or send a BPMN event. The StateClassManager is
 * shared by the menu, the layout and the tiles, and tile, button and title changes are persisted
 * through favorites.saveDesign().
 */
package org.pelnono.dashboard;

import com.vaadin.addon.contextmenu.ContextMenu;
import com.vaadin.addon.contextmenu.Menu;
import com.vaadin.addon.contextmenu.MenuItem;
import com.vaadin.data.Property;
import com.vaadin.event.LayoutEvents;
import com.vaadin.event.Transferable;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.server.ConnectorResource;
import com.vaadin.server.DownloadStream;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.server.VaadinSession;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Tree;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.osbp.dsl.semantic.common.types.LPackage;
import org.eclipse.osbp.runtime.common.event.EventDispatcherEvent;
import org.eclipse.osbp.runtime.common.event.IEventDispatcher;
import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;
import org.eclipse.osbp.ui.api.perspective.IPerspectiveProvider;
import org.eclipse.osbp.ui.api.themes.IThemeResourceService;
import org.eclipse.osbp.ui.api.user.IUser;
import org.eclipse.osbp.xtext.blip.Blip;
import org.eclipse.osbp.xtext.menu.MenuDslPackage;
import org.eclipse.osbp.xtext.menu.MenuEntry;
import org.eclipse.osbp.xtext.menu.common.UserMenuItem;
import org.eclipse.osbp.xtext.perspective.Perspective;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashboardLayoutManager implements IDashboardLayout {
	
	private static final Logger log = LoggerFactory.getLogger(DashboardLayoutManager.class);

	private IEclipseContext eclipseContext;
	private String title;
	private IEventDispatcher eventDispatcher;
	private IPerspectiveProvider perspectiveProvider;
	private DashboardDDWrapper layoutWrapper;
	private DashboardFavorites favorites;
	private DashboardLayout layout;
	/**
	 * Starts as HORIZONTAL and is switched to VERTICAL only when an adopted layout's second child
	 * is a VerticalLayout.
	 */
	private Orientations orientation;
	private IThemeResourceService themeResourceService;
	/**
	 * Both listeners are created once in the constructor and attached to every button and tile
	 * made here, so all clicks funnel into triggerUserMenuItem.
	 */
	private Button.ClickListener buttonClickListener;
	private LayoutEvents.LayoutClickListener tileClickListener;
	/**
	 * Owned by this manager: the context menu registers its add-state items here on every open,
	 * and dispose() releases it.
	 */
	private StateClassManager stateClassProvider;

	/**
	 * Context menu on the panel's DashboardLayout that rebuilds its items each time it opens and
	 * maps each clicked item back to the component or state it acts on.
	 */
	public class DashboardContextMenu extends ContextMenu {

		private MenuItem editGroup;
		private transient DashboardLayoutManager layoutManager;
		private transient IDSLMetadataService dslMetadataService;
		private transient IUser user;
		private transient IThemeResourceService themeResourceService;
		/**
		 * delItems maps each entry of the remove submenu to the tile or button it deletes, and
		 * editItems maps each edit entry to its tile. Both are cleared on every rebuild, so
		 * entries for components that are gone cannot linger.
		 */
		private transient Map<MenuItem, Component> delItems = new HashMap<>();
		private transient Map<MenuItem, IStateClassComponent> editItems = new HashMap<>();
		
		public DashboardContextMenu(DashboardLayoutManager layoutManager) {
			super(layoutManager.getLayout(), true);
			this.dslMetadataService = layoutManager.getEclipseContext()
					.get(IDSLMetadataService.class);
			this.themeResourceService = layoutManager.getEclipseContext()
					.get(IThemeResourceService.class);
			this.user = layoutManager.getEclipseContext().get(IUser.class);
			this.layoutManager = layoutManager;

			// Rebuilding on open keeps the items in step with the tiles and states as they are at
			// that moment.
			addContextMenuOpenListener((Serializable & ContextMenuOpenListener) e -> createItems());
		}
				
		/**
		 * Combines the same three parts that equals compares (the superclass state, the enclosing
		 * manager and layoutManager), so that equal menus hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result
					+ DashboardLayoutManager.this.hashCode();
			result = prime * result + ((layoutManager == null) ? 0 : layoutManager.hashCode());
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!super.equals(obj)) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			DashboardContextMenu other = (DashboardContextMenu) obj;
			if (!DashboardLayoutManager.this.equals(other.getOuterType())) {
				return false;
			}
			if (layoutManager == null) {
				if (other.layoutManager != null) {
					return false;
				}
			} else if (!layoutManager.equals(other.layoutManager)) {
				return false;
			}
			return true;
		}
		
		/**
		 * Old items and both maps are cleared before anything is added. The groups are then built
		 * in a fixed order: the edit entry and the add-state groups, then the edit-states group,
		 * then the remove group.
		 */
		void createItems() {
			removeItems();
			delItems.clear();
			editItems.clear();
			createEditGroup();
			// create edit state items
			createEditStatesItems();
			// create remove tiles items
			createRemoveTilesItems();
		}

		private void createRemoveTilesItems() {
			// create remove tiles items
			AbstractOrderedLayout abstractLayout = (AbstractOrderedLayout) layout.getComponent(1);
			int numComp = abstractLayout.getComponentCount();
			// The remove group appears only when the inner layout has children, and only
			// DashboardTile and DashboardButton children get an entry in it.
			if (numComp > 0) {
				MenuItem delItem = this.addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "remove"),
						themeResourceService.getThemeResource("mail-delete",
								IThemeResourceService.ThemeResourceType.ICON), (Menu.Command & Serializable) this::menuSelected);
				for (int i = 0; i < numComp; i++) {
					if (abstractLayout.getComponent(i) instanceof DashboardTile) {
						DashboardTile tile = (DashboardTile) abstractLayout.getComponent(i);
						MenuItem item = delItem.addItem(tile.getCaption(),
								themeResourceService.getThemeResource("edit-delete-5",
										IThemeResourceService.ThemeResourceType.ICON), (Menu.Command & Serializable) this::menuSelected);
						delItems.put(item, abstractLayout.getComponent(i));
					} else if (abstractLayout.getComponent(i) instanceof DashboardButton) {
						DashboardButton button = (DashboardButton) abstractLayout.getComponent(i);
						MenuItem item = delItem.addItem(button.getCaption(),
								themeResourceService.getThemeResource("edit-delete-5",
										IThemeResourceService.ThemeResourceType.ICON), (Menu.Command & Serializable) this::menuSelected);
						delItems.put(item, abstractLayout.getComponent(i));
					}
				}
			}
		}

		private void createEditStatesItems() {
			// Only states that already have a tile registered are listed; states without a tile
			// are skipped.
			if (!stateClassProvider.getItemStates().isEmpty()) {
				MenuItem editItem = this.addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "edit"),
						themeResourceService.getThemeResource("page-edit", IThemeResourceService.ThemeResourceType.ICON), (Menu.Command & Serializable) this::menuSelected);
				for (Map.Entry<Object, StateClassManager.StateData> stateItemEntry : stateClassProvider.getItemStates().entrySet()) {
					if (stateItemEntry.getValue().getTile() != null) {
						MenuItem editItemEntry = editItem.addItem(stateItemEntry.getValue().getState().getName(),
								themeResourceService.getThemeResource("shape-square-edit",
										IThemeResourceService.ThemeResourceType.ICON), (Menu.Command & Serializable) this::menuSelected);
						editItems.put(editItemEntry, stateItemEntry.getValue().getTile());
					}
				}
			}
		}

		/**
		 * Keeps the edit entry in editGroup so menuSelected can recognise it by identity. For each
		 * state class it then adds an "add" item with one sub-item per state, and registers each
		 * sub-item in stateClassProvider so that containsMenuItem matches it later.
		 */
		private void createEditGroup() {
			this.editGroup = this.addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "edit") + " " + layoutManager.getTitle(),
					themeResourceService.getThemeResource("edit-6",
							IThemeResourceService.ThemeResourceType.ICON),
					 (Menu.Command & Serializable) this::menuSelected);
			
			for (Map.Entry<String, StateClassManager.StateClassData> stateClassData : stateClassProvider.getStateClasses().entrySet()) {
				MenuItem item = this
						.addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "add") + " "
								+ dslMetadataService.translate(user.getLocale().toLanguageTag(), stateClassData.getKey()),
								themeResourceService.getThemeResource("traffic-light",
										IThemeResourceService.ThemeResourceType.ICON),
										 (Menu.Command & Serializable) this::menuSelected);
				for (Map.Entry<String, StateClassManager.StateData> stateData : stateClassData.getValue().getStates().entrySet()) {
					// Registers the state icon on this connector under "/" plus its icon path;
					// handleConnectorRequest serves it from there.
					setResource("/" + stateData.getValue().getIconPath(),	stateData.getValue().getIcon());
					MenuItem subItem = item
							.addItem(
									dslMetadataService.translate(user.getLocale().toLanguageTag(),
											stateData.getKey()),
									stateData.getValue().getIcon(), (Menu.Command & Serializable) this::menuSelected);
					stateClassProvider.setItemState(subItem, stateData.getValue());
				}
			}
		}
				
		/**
		 * Tests the clicked item in this order: the edit entry, an add-state item, a remove item,
		 * then an edit item. Group headers such as "remove" match no branch and do nothing.
		 */
		void menuSelected(MenuItem clickedItem) {
			if (clickedItem == editGroup) {
				UI.getCurrent().addWindow(new DashboardLayoutDialog(layoutManager));
			} else if (stateClassProvider.containsMenuItem(clickedItem)) {
				// The new tile takes its state FQN and caption from the chosen state, is
				// registered with that state and placed in the layout, and only then is
				// renderState called.
				DashboardTile tile = new DashboardTile();
				StateClassManager.StateData stateData = stateClassProvider.getStateDataFromMenuItem(clickedItem);
				tile.setStateFQN(stateData.getStateFQN());
				tile.setCaption(stateData.getState().getName());
				stateData.registerTile(tile);
				tile.addLayoutClickListener(tileClickListener);
				layout.getCurrentLayout().addComponent(tile);
				stateData.renderState();
				// save design
				favorites.saveDesign();
			} else if (delItems.containsKey(clickedItem)) {
				layout.getCurrentLayout().removeComponent(delItems.get(clickedItem));
				favorites.saveDesign();
			} else if (editItems.containsKey(clickedItem)) {
				IStateClassComponent stateClassComponent = editItems.get(clickedItem);
				UI.getCurrent().addWindow(new EObjectSelectDialog(layoutManager, stateClassComponent,
						MenuDslPackage.Literals.MENU_ENTRY, "menu"));
				// Runs as soon as the dialog opens, before any choice is made; the dialog's OK
				// handler saves again once a menu entry is set.
				favorites.saveDesign();
			}
		}

		/**
		 * Serves the resources registered through setResource. The lookup runs under the session
		 * lock, and the stream is written after the lock is released. Returning false tells Vaadin
		 * that this connector did not handle the path.
		 */
		@Override
		public boolean handleConnectorRequest(VaadinRequest request, VaadinResponse response, String path)
				throws IOException {
			DownloadStream stream = null;
			VaadinSession session = getSession();
			session.lock();
			try {
				ConnectorResource resource = (ConnectorResource) getResource(path);
				if (resource == null) {
					return false;
				}
				stream = resource.getStream();
			} finally {
				session.unlock();
			}
			stream.writeResponse(request, response);
			return true;
		}

		/**
		 * Used by equals to compare the enclosing managers of two menus.
		 */
		private DashboardLayoutManager getOuterType() {
			return DashboardLayoutManager.this;
		}
		
	}

	@SuppressWarnings("serial")
	private class EObjectSelectDialog extends Window {

		private transient IDSLMetadataService dslMetadataService;
		private transient IUser user;
		private transient ComboBox combo;
		private transient IEObjectDescription selectedDesc;

		public EObjectSelectDialog(DashboardLayoutManager manager, final IStateClassComponent comp, EClass eClass,
				String extension) {

			this.setClosable(true);
			this.dslMetadataService = manager.getEclipseContext().get(IDSLMetadataService.class);
			this.user = manager.getEclipseContext().get(IUser.class);
			setCaption(dslMetadataService.translate(user.getLocale().toLanguageTag(), "select"));

			FormLayout dlgLayout = new FormLayout();
			dlgLayout.setMargin(true);

			combo = new ComboBox(dslMetadataService.translate(user.getLocale().toLanguageTag(), extension));
			// Uses the translated caption set below, and falls back to the item id where no
			// caption was set.
			combo.setItemCaptionMode(AbstractSelect.ItemCaptionMode.EXPLICIT_DEFAULTS_ID);
			combo.setNullSelectionAllowed(false);
			combo.setWidth("250px");

			UserMenuItem currentItem = comp.getData();
			Iterable<IEObjectDescription> descs = dslMetadataService.getAllDescriptions(eClass);
			for (IEObjectDescription desc : descs) {
				combo.addItem(desc);
				combo.setItemCaption(desc,
						dslMetadataService.translate(user.getLocale().toLanguageTag(), desc.getName().getLastSegment()));
				if (currentItem != null) {
					// If several descriptions match, the last one wins.
					if (equalsEObjectDescUserMenuItem(currentItem, desc)) {
						this.selectedDesc = desc;
					}
				}
			}
			dlgLayout.addComponent(combo);
			// When nothing matched, selectedDesc is null and the combo starts empty.
			combo.select(selectedDesc);
			combo.addValueChangeListener((Serializable & Property.ValueChangeListener) event -> selectedDesc = (IEObjectDescription) event.getProperty().getValue());

			Button ok = new Button(dslMetadataService.translate(user.getLocale().toLanguageTag(), "ok"));
			ok.addClickListener((Serializable & Button.ClickListener) e -> {
				// OK with nothing selected does nothing, and the dialog stays open.
				if (selectedDesc == null) {
					return;
				}
				MenuEntry menuEntry = (MenuEntry) selectedDesc.getEObjectOrProxy();
				UserMenuItem menuItem = null;
				// A perspective takes precedence over a process. The FQN is the package name, a
				// dot and the element name: package "org.app" and perspective "Sales" give
				// "org.app.Sales".
				if (menuEntry.getPerspective() != null) {
					Perspective perspective = (Perspective) dslMetadataService
							.resolve(menuEntry.getPerspective());
					String perspectiveFQN = ((LPackage) perspective.eContainer()).getName() + "." + perspective.getName();
					menuItem = new UserMenuItem(dslMetadataService, menuEntry.getName(), perspectiveFQN,
							UserMenuItem.UserMenuItemType.PERSPECTIVE, perspective.getDescriptionValue(),
							perspective.getIconURI());
				} else if (menuEntry.getProcess() != null) {
					Blip blip = (Blip) dslMetadataService.resolve(menuEntry.getProcess());
					String processFQN = ((LPackage) blip.eContainer()).getName() + "." + blip.getName();
					menuItem = new UserMenuItem(dslMetadataService, menuEntry.getName(), processFQN,
							UserMenuItem.UserMenuItemType.PROCESS, blip.getDescriptionValue(), blip.getImage());
				}
				// If the entry has neither a perspective nor a process, menuItem is still null and
				// the tile's data is set to null.
				comp.setData(menuItem);
				favorites.saveDesign();
				close();
			});
			dlgLayout.addComponent(ok);
			combo.focus();

			setContent(dlgLayout);
			center();
		}

		/**
		 * Derives the call id the same way as the OK handler so the two compare alike. The call id
		 * is null when the entry has neither a perspective nor a process, and equals(null) then
		 * yields false.
		 */
		private boolean equalsEObjectDescUserMenuItem(UserMenuItem item, IEObjectDescription desc) {
			String callId = null;
			MenuEntry menuEntry = (MenuEntry) desc.getEObjectOrProxy();
			if (menuEntry.getPerspective() != null) {
				Perspective perspective = (Perspective) this.dslMetadataService
						.resolve(menuEntry.getPerspective());
				callId = ((LPackage) perspective.eContainer()).getName() + "."
						+ perspective.getName();

			} else if (menuEntry.getProcess() != null) {
				Blip blip = (Blip) this.dslMetadataService.resolve(menuEntry.getProcess());
				callId = ((LPackage) blip.eContainer()).getName() + "." + blip.getName();

			}
			return item != null && item.getCallId().equals(callId);
		}
	
	}

	/**
	 * The listeners and stateClassProvider must exist before loadOrCreateLayout runs, because it
	 * hands them to setCurrentLayout and the context menu reads stateClassProvider.
	 */
	public DashboardLayoutManager(DashboardFavorites favorites, String title, DashboardDDWrapper wrapper) {

		this.eclipseContext = favorites.getEclipseContext();
		this.eventDispatcher = eclipseContext.get(IEventDispatcher.class);
		this.perspectiveProvider = eclipseContext.get(IPerspectiveProvider.class);
		this.themeResourceService = eclipseContext.get(IThemeResourceService.class);
		this.favorites = favorites;
		this.title = title;
		this.orientation = Orientations.HORIZONTAL;
		// A button reacts to any click, but a tile reacts only to a left click, so right-clicking
		// to open the context menu does not trigger it.
		this.buttonClickListener = (Serializable & Button.ClickListener) event -> triggerUserMenuItem((AbstractComponent) event.getSource());
		this.tileClickListener = (Serializable & LayoutEvents.LayoutClickListener) event -> {
			if (event.getButton() == MouseEventDetails.MouseButton.LEFT) {
				triggerUserMenuItem((AbstractComponent) event.getSource());
			}
		};
		this.stateClassProvider = new StateClassManager(eclipseContext);

		loadOrCreateLayout(favorites, title, wrapper);
	}

	/**
	 * An adopted wrapper is expected to hold a FormLayout with the title Label at index 0 and the
	 * ordered inner layout at index 1. With one child or none, the title, the current layout and
	 * the orientation are left unchanged. A new layout is appended at the end of the favorites'
	 * current layout.
	 */
	private void loadOrCreateLayout(DashboardFavorites favorites, String title, DashboardDDWrapper wrapper) {

		if (wrapper != null) {
			this.layoutWrapper = wrapper;
			this.layout = (DashboardLayout) layoutWrapper.getCompositionRoot();
			new DashboardContextMenu(this).setAsContextMenuOf(layout);
			if (layout.getComponentCount() > 1) {
				FormLayout fl = (FormLayout) layout.getComponent(0);
				layout.setLabel((Label) fl.getComponent(0));
				// The label caption replaces the title passed to the constructor.
				this.title = ((Label) fl.getComponent(0)).getCaption();
				
				if (layout.getComponent(1) instanceof VerticalLayout) {
					layout.setCurrentLayout((VerticalLayout) layout.getComponent(1), eclipseContext, stateClassProvider, buttonClickListener, tileClickListener);
					orientation = Orientations.VERTICAL;
				} else if (layout.getComponent(1) instanceof HorizontalLayout) {
					layout.setCurrentLayout((HorizontalLayout) layout.getComponent(1), eclipseContext, stateClassProvider, buttonClickListener, tileClickListener);
					orientation = Orientations.HORIZONTAL;
				}
			}
		} else {
			this.layout = new DashboardLayout();
			layout.init(favorites.getSpacing(), favorites.getMargin());
			layout.setTitle(title);
			new DashboardContextMenu(this).setAsContextMenuOf(layout);
			this.layoutWrapper = new DashboardDDWrapper(layout);
			// adding dashboard layout at the last position
			favorites.getCurrentLayout().addComponent(layoutWrapper);
		}
		// The drop handler is attached in both branches.
		createDropHandler(favorites);
	}

	private void createDropHandler(DashboardFavorites favorites) {

		// Accepts any drop, but acts only on items dragged from a Tree that carry a UserMenuItem
		// of type PERSPECTIVE or PROCESS. Every other drop is ignored.
		DropHandler dropHandler = new DropHandler() {
			@Override
			public AcceptCriterion getAcceptCriterion() {
				return AbstractSelect.AcceptItem.ALL;
			}

			@Override
			public void drop(DragAndDropEvent dropEvent) {
				Transferable transferable = dropEvent.getTransferable();
				DragAndDropWrapper.WrapperTargetDetails details = (DragAndDropWrapper.WrapperTargetDetails) dropEvent.getTargetDetails();
				Component sourceComponent = transferable.getSourceComponent();

				if (sourceComponent instanceof Tree) {

					Object data = transferable.getData("itemId");
					DropTarget target = details.getTarget();
					if (data instanceof UserMenuItem) {
						UserMenuItem item = (UserMenuItem) data;
						if (item.getType() == UserMenuItem.UserMenuItemType.PERSPECTIVE
								|| item.getType() == UserMenuItem.UserMenuItemType.PROCESS) {
							// The button's caption comes from the item's toString and its icon
							// from the item's icon name. The item is stored as data so
							// triggerUserMenuItem can read it.
							DashboardButton button = new DashboardButton(item.toString(), themeResourceService
									.getThemeResource(item.getIconName(), IThemeResourceService.ThemeResourceType.ICON));
							button.addClickListener(buttonClickListener);
							button.setData(item);

							// The button goes into the current inner layout of the wrapper the
							// drop landed on.
							if (target instanceof DashboardDDWrapper) {
								((DashboardLayout) ((DashboardDDWrapper) target).getCompositionRoot())
										.getCurrentLayout().addComponent(button);
								// save design
								favorites.saveDesign();
							}
						}
					}
				}
			}
		};

		layoutWrapper.setDropHandler(dropHandler);
	}

	/**
	 * Reads the UserMenuItem stored as the component's data and does nothing when it is null. A
	 * PROCESS item sends a BPMN event with its call id and this class's canonical name, a
	 * PERSPECTIVE item opens that perspective, and any other type is ignored.
	 */
	private void triggerUserMenuItem(AbstractComponent source) {
		
		UserMenuItem item = (UserMenuItem) source.getData();
		if (item != null) {
			if (item.getType() == UserMenuItem.UserMenuItemType.PROCESS) {
				EventDispatcherEvent event = new EventDispatcherEvent(null, EventDispatcherEvent.EventDispatcherCommand.BPMN,
						item.getCallId(), this.getClass().getCanonicalName());
				eventDispatcher.sendEvent(event);
			} else if (item.getType() == UserMenuItem.UserMenuItemType.PERSPECTIVE) {
				perspectiveProvider.openPerspective(item.getCallId());
			}
		}
	}

	public AbstractComponent getLayout() {
		return layout;
	}

	protected IEclipseContext getEclipseContext() {
		return eclipseContext;
	}

	protected Orientations getOrientation() {
		return orientation;
	}

	protected String getTitle() {
		return title;
	}

	/**
	 * Builds a fresh horizontal or vertical layout with the favorites' spacing and margin and lets
	 * changeLayout move the children into it. It does not save the design.
	 */
	@Override
	public void setOrientation(Orientations orientation) {

		this.orientation = orientation;
		AbstractOrderedLayout temp = null;
		if (orientation == Orientations.HORIZONTAL) {
			temp = new HorizontalLayout();
			temp.setSizeUndefined();
			temp.setSpacing(favorites.getSpacing());
			temp.setMargin(favorites.getMargin());
			changeLayout(temp);
		} else {
			temp = new VerticalLayout();
			temp.setSizeUndefined();
			temp.setSpacing(favorites.getSpacing());
			temp.setMargin(favorites.getMargin());
			changeLayout(temp);
		}
	}

	/**
	 * Moves the children by repeatedly taking index 0, because adding a component to temp detaches
	 * it from the old layout and shifts the rest down. The count is read first, so with 3 children
	 * component 0 is moved three times. When the panel holds only the title form and the inner
	 * layout, the new layout ends at index 1, where createRemoveTilesItems looks.
	 */
	private void changeLayout(AbstractOrderedLayout temp) {
		
		int count = layout.getCurrentLayout().getComponentCount();
		for (int i = 0; i < count && temp != null; i++) {
			temp.addComponent(layout.getCurrentLayout().getComponent(0));
		}
		layout.addComponent(temp);
		layout.removeComponent(layout.getCurrentLayout());
		layout.setCurrentLayout(temp);
	}

	@Override
	public void setMargin(boolean margin) {
		layout.setMargin(margin);
	}

	@Override
	public void setSpacing(boolean spacing) {
		layout.setSpacing(spacing);
	}

	/**
	 * Updates the field and the shown title, then persists the change.
	 */
	public void setTitle(String value) {
		title = value;
		layout.setTitle(value);
		favorites.saveDesign();
	}

	/**
	 * Releases the state manager, detaches this panel from the favorites, then saves the reduced
	 * design.
	 */
	public void dispose() {
		this.stateClassProvider.dispose();
		favorites.removeDashboardLayout(this);
		favorites.saveDesign();
	}

	public DashboardDDWrapper getLayoutWrapper() {
		return layoutWrapper;
	}

	public DashboardFavorites getFavorites() {
		return favorites;
	}
	
}
