package org.pelnono.dashboard;

import com.vaadin.addon.contextmenu.ContextMenu;
import com.vaadin.addon.contextmenu.Menu;
import com.vaadin.addon.contextmenu.MenuItem;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.declarative.Design;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;
import org.eclipse.osbp.ui.api.user.IUser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the main class for the favorites menu.
 * 
 */
public class DashboardFavorites {

	static private final Logger log = LoggerFactory.getLogger(DashboardFavorites.class);

	/**
	 * this class provides the context menu for the favorites menu
	 * 
	 * 
	 */
	private class FavoritesContextMenu extends ContextMenu {
		private MenuItem addGroup;
		private MenuItem removeFavorites;

		private transient DashboardFavorites favorites;
		private transient IDSLMetadataService dslMetadataService;
		private transient IUser user;

		/**
		 * the constructor of the special context menu
		 * 
		 * @param favorites
		 */
		public FavoritesContextMenu(DashboardFavorites favorites) {
			super(favorites.getParent(), true);
			this.favorites = favorites;
			this.dslMetadataService = favorites.getEclipseContext().get(IDSLMetadataService.class);
			this.user = favorites.getEclipseContext().get(IUser.class);
			addGroup = addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "add group"),
					(Menu.Command & Serializable) this::menuSelected);
			removeFavorites = addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "remove favorites"),
					(Menu.Command & Serializable) this::menuSelected);
		}

		/**
		 * this method is called when a context menu item is selected
		 * 
		 * @param clickedItem
		 */
		void menuSelected(final MenuItem clickedItem) {
			// Items are told apart by identity against the two stored items.
			if (clickedItem == addGroup) {
				// The new name numbers one past the current group count, e.g. three groups give
				// Group4; the design is saved at once.
				favorites.getLayouts().add(new DashboardLayoutManager(favorites,
						"Group" + (favorites.getCurrentLayout().getComponentCount() + 1), null));
				saveDesign();
			} else if (clickedItem == removeFavorites) {
				// re-render the part without its contribution
				MPart part = eclipseContext.get(MPart.class);
				part.setToBeRendered(false);
				part.setContributionURI(null);
				part.setToBeRendered(true);
			}
		}
	}

	private List<IDashboardLayout> layouts = new ArrayList<IDashboardLayout>();
	private IEclipseContext eclipseContext;
	private DashboardFavoritesLayout favoritesLayout;
	private AbstractOrderedLayout currentLayout;
	private VerticalLayout parent;
	private boolean spacing = true;
	private boolean margin = true;
	private IDashboardLayout.Orientations orientation;
	/** True when a stored design could not be read: it is kept, and this view saves nothing over it. */
	private boolean storedDesignUnreadable;

	/**
	 * Creates a new instance. Sets the application background
	 * 
	 * @param parent
	 * @param context
	 * @param app
	 */
	@Inject
	public DashboardFavorites(VerticalLayout parent, IEclipseContext context, MApplication app) {
		eclipseContext = context;
		parent.addStyleName("os-welcome");

		this.parent = parent;

		// The menu constructor reads getParent and getEclipseContext, so both fields are set
		// before this line.
		new FavoritesContextMenu(this).setAsContextMenuOf(parent);
	}

	/**
	 * Renders the component. Loads initial design
	 */
	@PostConstruct
	public void render() {
		Component rootDashboard;
		// setComponentFactory is static, so this factory applies to every later Design read, not
		// only this one.
		Design.setComponentFactory(new DashboardComponentFactory());
		try {
			rootDashboard = DashboardDesign.read(eclipseContext);
			// A saved root of any other type throws ClassCastException and ends in the default
			// layout below.
			favoritesLayout = (DashboardFavoritesLayout) rootDashboard;

			// Margin counts as on only if all four sides have it.
			margin = favoritesLayout.getMargin().hasAll();
			spacing = favoritesLayout.isSpacing();
			if (favoritesLayout.getComponentCount() > 0) {
				// Orientation is inferred from the type of the first child.
				if (favoritesLayout.getComponent(0) instanceof VerticalLayout) {
					currentLayout = (VerticalLayout) favoritesLayout.getComponent(0);
					orientation = IDashboardLayout.Orientations.VERTICAL;
				} else if (favoritesLayout.getComponent(0) instanceof HorizontalLayout) {
					currentLayout = (HorizontalLayout) favoritesLayout.getComponent(0);
					orientation = IDashboardLayout.Orientations.HORIZONTAL;
				}
				// Every child of the host layout is expected to be a DashboardDDWrapper holding
				// one group.
				for (int i = 0; i < currentLayout.getComponentCount(); i++) {
					layouts.add(new DashboardLayoutManager(this, "Group" + (i + 1),
							(DashboardDDWrapper) currentLayout.getComponent(i)));
				}
			} else {
				currentLayout = new VerticalLayout();
				orientation = IDashboardLayout.Orientations.VERTICAL;
				favoritesLayout.addComponent(currentLayout);
				layouts.add(new DashboardLayoutManager(this, "Group1", null));
			}
		} catch (Exception e) {
			// Nothing stored yet starts with one group; so does a stored design that cannot be read,
			// which is logged and kept.
			if (!(e instanceof FileNotFoundException)) {
				log.error("read design", e);
				storedDesignUnreadable = true;
			}
			favoritesLayout = new DashboardFavoritesLayout();
			currentLayout = new VerticalLayout();
			orientation = IDashboardLayout.Orientations.VERTICAL;
			favoritesLayout.addComponent(currentLayout);
			layouts.add(new DashboardLayoutManager(this, "Group1", null));
		}
		parent.addComponent(favoritesLayout);
	}

	/**
	 * Removes a single dashboard layout.
	 * 
	 * @param manager
	 */
	public void removeDashboardLayout(DashboardLayoutManager manager) {
		// Removes the wrapper from the view and the manager from the list, keeping both in step.
		currentLayout.removeComponent(manager.getLayoutWrapper());
		layouts.remove(manager);
	}

	/**
	 * Sets the orientation of the menu groups. This works inverse to the the
	 * button orientation, that means if the group orientation is horizontal, all
	 * group buttons are ordered vertically, and vice versa.
	 * 
	 * @param orientation
	 */
	public void setOrientation(IDashboardLayout.Orientations orientation) {
		AbstractOrderedLayout temp = null;
		this.orientation = orientation;
		// A new host layout is built because the direction is fixed by the layout class, not a
		// property.
		if (orientation == IDashboardLayout.Orientations.HORIZONTAL) {
			temp = new HorizontalLayout();
			temp.setSpacing(getSpacing());
			temp.setMargin(getMargin());
			temp.setSizeFull();
			changeLayout(temp);
		} else {
			temp = new VerticalLayout();
			temp.setSpacing(getSpacing());
			temp.setMargin(getMargin());
			temp.setSizeFull();
			changeLayout(temp);
		}
		for (IDashboardLayout layout : layouts) {
			if (orientation == IDashboardLayout.Orientations.HORIZONTAL)
				layout.setOrientation(IDashboardLayout.Orientations.VERTICAL);
			else
				layout.setOrientation(IDashboardLayout.Orientations.HORIZONTAL);
		}
		saveDesign();
	}

	/**
	 * Enables spacing in the menus (groups) and in the menu macro
	 * 
	 * @param spacing
	 */
	public void setSpacing(boolean spacing) {
		this.spacing = spacing;
		favoritesLayout.setSpacing(spacing);
		for (IDashboardLayout layout : layouts) {
			layout.setSpacing(spacing);
		}
		// Setting the orientation again rebuilds the host layout, which takes the spacing just
		// stored in the field.
		setOrientation(orientation);
	}

	/**
	 * Returns true if spacing is enabled
	 * 
	 * @return
	 */
	public boolean getSpacing() {
		return spacing;
	}

	/**
	 * Enables margins in the menus (groups) and in the menu macro
	 * 
	 * @param margin
	 */
	public void setMargin(boolean margin) {
		this.margin = margin;
		favoritesLayout.setMargin(margin);
		for (IDashboardLayout layout : layouts) {
			layout.setMargin(margin);
		}
		// Same rebuild as in setSpacing, here picking up the new margin.
		setOrientation(orientation);
	}

	/**
	 * Returns true if margin is enabled
	 * 
	 * @return
	 */
	public boolean getMargin() {
		return margin;
	}

	/**
	 * Changes the layout that hosts all menus (groups)
	 * 
	 * @param temp
	 */
	private void changeLayout(AbstractOrderedLayout temp) {
		// The count is taken first and index 0 is moved each time, because adding to temp removes
		// the component from currentLayout and shifts the rest; three groups keep their order.
		int count = currentLayout.getComponentCount();
		for (int i = 0; i < count; i++) {
			if (temp != null) {
				temp.addComponent(currentLayout.getComponent(0));
			}
		}
		// The new layout is added before the old, by then empty, one is removed.
		favoritesLayout.addComponent(temp);
		favoritesLayout.removeComponent(currentLayout);
		currentLayout = temp;
		saveDesign();
	}

	/**
	 * Stores the design into design file, unless a stored design could not be read
	 */
	public void saveDesign() {
		if (!storedDesignUnreadable) {
			DashboardDesign.write(favoritesLayout, eclipseContext);
		}
	}

	/**
	 * Returns eclipse context
	 * 
	 * @return
	 */
	public IEclipseContext getEclipseContext() {
		return eclipseContext;
	}

	/**
	 * Returns the current layout
	 * 
	 * @return
	 */
	public AbstractOrderedLayout getCurrentLayout() {
		return currentLayout;
	}

	/**
	 * Returns a list of all menus (groups)
	 * 
	 * @return
	 */
	public List<IDashboardLayout> getLayouts() {
		// Returns the live list, not a copy; the context menu adds groups to it directly.
		return layouts;
	}

	/**
	 * Returns the top-level component (parent) for the menu macro
	 * 
	 * @return
	 */
	public VerticalLayout getParent() {
		return parent;
	}
}
