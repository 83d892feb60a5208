package org.pelnono.dashboard;

import com.vaadin.addon.contextmenu.MenuItem;
import com.vaadin.server.Resource;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.osbp.dsl.semantic.common.types.LPackage;
import org.eclipse.osbp.dsl.semantic.common.types.LState;
import org.eclipse.osbp.dsl.semantic.common.types.LStateClass;
import org.eclipse.osbp.dsl.semantic.common.types.TypesPackage;
import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;
import org.eclipse.osbp.ui.api.themes.IThemeResourceService;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Holds the state classes of the DSL models with their states, the tile registered for each state
 * and the menu entries linked to the states.
 */
public class StateClassManager {

	/**
	 * The states of one state class by their names.
	 */
	public class StateClassData {
		/**
		 * Insertion order keeps the states in the order their class declares them.
		 */
		private final Map<String, StateData> states = new LinkedHashMap<>();

		public Map<String, StateData> getStates() {
			return states;
		}
	}

	/**
	 * One state, its fully qualified name (package.stateClass.state) and the one tile that shows
	 * it.
	 */
	public class StateData {
		private final LState state;
		private final String stateFQN;
		/**
		 * A state has at most one tile; registering another replaces it, and null clears it.
		 */
		private IStateClassComponent tile;

		StateData(LState state, String stateFQN) {
			this.state = state;
			this.stateFQN = stateFQN;
		}

		public LState getState() {
			return state;
		}

		public String getStateFQN() {
			return stateFQN;
		}

		public Resource getIcon() {
			// Looked up by the state's simple name, e.g. "Red", so same-named states of different
			// classes share one icon.
			return themeResourceService.getThemeResource(state.getName(), IThemeResourceService.ThemeResourceType.ICON);
		}

		public String getIconPath() {
			return themeResourceService.getThemeURI(state.getName(), IThemeResourceService.ThemeResourceType.ICON);
		}

		public void registerTile(IStateClassComponent tile) {
			this.tile = tile;
		}

		public IStateClassComponent getTile() {
			return tile;
		}

		/**
		 * Shows the state on its tile: its icon and its name as caption.
		 */
		public void renderState() {
			// With no tile registered, this does nothing.
			if (tile != null) {
				tile.setIcon(getIcon());
				tile.setCaption(state.getName());
			}
		}
	}

	private final IThemeResourceService themeResourceService;
	/**
	 * Keyed by the simple class name, so a later class with the same name in another package
	 * replaces an earlier one.
	 */
	private final Map<String, StateClassData> stateClasses = new LinkedHashMap<>();
	/**
	 * Menu items linked to states; setItemState keeps each state linked to at most one item.
	 */
	private final Map<Object, StateData> itemStates = new LinkedHashMap<>();

	public StateClassManager(IEclipseContext eclipseContext) {
		themeResourceService = eclipseContext.get(IThemeResourceService.class);
		IDSLMetadataService dslMetadataService = eclipseContext.get(IDSLMetadataService.class);
		for (IEObjectDescription desc : dslMetadataService.getAllDescriptions(TypesPackage.Literals.LSTATE_CLASS)) {
			LStateClass stateClass = (LStateClass) desc.getEObjectOrProxy();
			// The state class must sit directly in an LPackage, or this cast fails. For example,
			// "org.pelnono.dashboard.example" plus "Traffic" gives
			// "org.pelnono.dashboard.example.Traffic".
			String stateClassFQN = ((LPackage) stateClass.eContainer()).getName() + "." + stateClass.getName();
			StateClassData stateClassData = new StateClassData();
			for (LState state : stateClass.getStates()) {
				stateClassData.states.put(state.getName(), new StateData(state, stateClassFQN + "." + state.getName()));
			}
			stateClasses.put(stateClass.getName(), stateClassData);
		}
	}

	public Map<String, StateClassData> getStateClasses() {
		return stateClasses;
	}

	/**
	 * Links the menu entry to its state, dropping the entry linked to that state before.
	 */
	public void setItemState(MenuItem item, StateData stateData) {
		// Removes the one item already linked to this state. Then put replaces any state this item
		// was linked to before.
		itemStates.values().remove(stateData);
		itemStates.put(item, stateData);
	}

	public boolean containsMenuItem(MenuItem item) {
		return itemStates.containsKey(item);
	}

	public StateData getStateDataFromMenuItem(MenuItem item) {
		return itemStates.get(item);
	}

	public Map<Object, StateData> getItemStates() {
		return itemStates;
	}

	/**
	 * Registers the tile with the state of its fully qualified name; a tile of an unknown state
	 * is left as it is.
	 */
	public void registerTile(IStateClassComponent tile) {
		for (StateClassData stateClassData : stateClasses.values()) {
			for (StateData stateData : stateClassData.states.values()) {
				// A tile whose name is null or matches no state is registered nowhere.
				if (stateData.stateFQN.equals(tile.getStateFQN())) {
					stateData.registerTile(tile);
				}
			}
		}
	}

	public void dispose() {
		for (StateClassData stateClassData : stateClasses.values()) {
			// Forgets tiles and links, but keeps the state classes read at construction.
			stateClassData.states.values().forEach(stateData -> stateData.registerTile(null));
		}
		itemStates.clear();
	}
}
