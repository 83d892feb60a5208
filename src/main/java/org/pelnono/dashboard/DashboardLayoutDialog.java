/*
 * Opens a window for one group and takes the metadata service and user from that group's Eclipse
 * context. The form starts from the current values of the group and its favorites. OK applies only
 * the settings that differ from those start values, and it changes the favorites first and the
 * group's tile orientation and title after them. Remove disposes the group. All captions are
 * translated once, with the user's language at construction time.
 */
package org.pelnono.dashboard;

import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import java.io.Serializable;

import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;
import org.eclipse.osbp.ui.api.user.IUser;

/**
 * Edits one group of the favorites: its title and the orientation of its tiles, the orientation
 * of the groups and the spacing and margin of the favorites; or removes the group.
 */
@SuppressWarnings("serial")
public class DashboardLayoutDialog extends Window {

	/**
	 * Transient, so these references are not serialized with the window and are null after
	 * deserialization.
	 */
	private transient IDSLMetadataService dslMetadataService;
	private transient IUser user;

	public DashboardLayoutDialog(DashboardLayoutManager layoutManager) {
		setClosable(true);
		dslMetadataService = layoutManager.getEclipseContext().get(IDSLMetadataService.class);
		user = layoutManager.getEclipseContext().get(IUser.class);
		DashboardFavorites favorites = layoutManager.getFavorites();
		setCaption(translate("edit") + " " + layoutManager.getTitle());

		final FormLayout layout = new FormLayout();
		layout.setMargin(true);

		TextField title = new TextField(translate("title"), layoutManager.getTitle());
		layout.addComponent(title);
		// The start values are captured once, and the OK handler compares against them rather than
		// the live values.
		IDashboardLayout.Orientations tileOrientation = layoutManager.getOrientation();
		OptionGroup tiles = createOrientations(translate("tiles"), tileOrientation);
		layout.addComponent(tiles);
		// the groups are ordered in the favorites' current layout
		IDashboardLayout.Orientations groupOrientation = favorites.getCurrentLayout() instanceof HorizontalLayout
				? IDashboardLayout.Orientations.HORIZONTAL
				: IDashboardLayout.Orientations.VERTICAL;
		OptionGroup groups = createOrientations(translate("groups"), groupOrientation);
		layout.addComponent(groups);
		CheckBox spacing = new CheckBox(translate("spacing"), favorites.getSpacing());
		layout.addComponent(spacing);
		CheckBox margin = new CheckBox(translate("margin"), favorites.getMargin());
		layout.addComponent(margin);

		final Button remove = new Button(translate("remove") + " " + layoutManager.getTitle());
		// The intersection cast makes the lambda serializable, as a Vaadin listener stored with
		// the session must be.
		remove.addClickListener((Serializable & Button.ClickListener) e -> {
			layoutManager.dispose();
			close();
		});
		layout.addComponent(remove);

		final Button ok = new Button(translate("ok"));
		ok.addClickListener((Serializable & Button.ClickListener) e -> {
			// the favorites' settings first: changing them orders the tiles of every group anew
			if (spacing.getValue() != favorites.getSpacing()) {
				favorites.setSpacing(spacing.getValue());
			}
			if (margin.getValue() != favorites.getMargin()) {
				favorites.setMargin(margin.getValue());
			}
			if (getOrientation(groups) != groupOrientation) {
				favorites.setOrientation(getOrientation(groups));
			}
			if (getOrientation(tiles) != tileOrientation) {
				// Unlike the other settings, a changed tile orientation is followed by an explicit
				// save of the favorites' design.
				layoutManager.setOrientation(getOrientation(tiles));
				favorites.saveDesign();
			}
			if (!title.getValue().equals(layoutManager.getTitle())) {
				layoutManager.setTitle(title.getValue());
			}
			close();
		});
		layout.addComponent(ok);

		title.focus();
		setContent(layout);
		center();
	}

	/**
	 * Adds one item for each Orientations value in enum order, so the second item is VERTICAL.
	 * Null selection is off, so getOrientation always finds a selected item.
	 */
	private OptionGroup createOrientations(String caption, IDashboardLayout.Orientations current) {
		OptionGroup orientations = new OptionGroup(caption);
		orientations.setNullSelectionAllowed(false);
		for (IDashboardLayout.Orientations orientation : IDashboardLayout.Orientations.values()) {
			// The caption key is the lower-cased enum name, for example "horizontal" for
			// HORIZONTAL.
			DashboardLayoutTools item = new DashboardLayoutTools(translate(orientation.name().toLowerCase()),
					orientation);
			orientations.addItem(item);
			if (orientation == current) {
				orientations.select(item);
			}
		}
		return orientations;
	}

	private IDashboardLayout.Orientations getOrientation(OptionGroup orientations) {
		// The cast holds because createOrientations adds only DashboardLayoutTools items.
		return ((DashboardLayoutTools) orientations.getValue()).getOrientation();
	}

	private String translate(String key) {
		// The key is looked up under the locale's language tag, for example "de" for
		// Locale.GERMAN.
		return dslMetadataService.translate(user.getLocale().toLanguageTag(), key);
	}
}
