/*
 * Shows a welcome label in the injected layout, with HTML taken from the theme resources for the
 * user's locale. The constructor pulls the services from the context and records the starting
 * locale, and render runs after injection. Attaching the layout subscribes this object to the
 * user's locale changes, and detaching it unsubscribes, so a locale change only re-renders a
 * layout that is on screen.
 */
package org.pelnono.dashboard;

import com.vaadin.server.ClientConnector;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;
import org.eclipse.osbp.ui.api.themes.IThemeResourceService;
import org.eclipse.osbp.ui.api.user.IUser;

public class DashboardDefault implements IUser.UserLocaleListener, ClientConnector.DetachListener,
		ClientConnector.AttachListener {

	private VerticalLayout parent;
	private transient IUser user;
	private transient IDSLMetadataService dslMetadataService;
	private transient IThemeResourceService themeResourceService;
	private Locale locale;
	private Label label;

	@Inject
	public DashboardDefault(VerticalLayout parent, IEclipseContext context, MApplication app) {
		this.parent = parent;
		dslMetadataService = context.get(IDSLMetadataService.class);
		themeResourceService = context.get(IThemeResourceService.class);
		user = context.get(IUser.class);
		// Snapshot of the locale that render uses; localeChanged replaces it before it renders
		// again.
		this.locale = user.getLocale();

		parent.addStyleName("os-welcome");

		parent.addAttachListener(this);
		parent.addDetachListener(this);
	}

	@PostConstruct
	public void render() {
		// Removes the label from an earlier call, so that repeated renders keep a single label in
		// the layout.
		if (label != null) {
			parent.removeComponent(label);
		}
		label = new Label(themeResourceService.getThemeResourceHTML("dashboardtitleTRANSLATABLE", locale),
				ContentMode.HTML);

		label.setWidth("500px");
		label.setHeight("500px");
		parent.addComponent(label);
		parent.setComponentAlignment(label, Alignment.MIDDLE_CENTER);
		parent.setMargin(true);
		parent.setSpacing(true);
	}

	@Override
	public void attach(ClientConnector.AttachEvent event) {
		user.addUserLocaleListener(this);
	}

	@Override
	public void detach(ClientConnector.DetachEvent event) {
		user.removeUserLocaleListener(this);
	}

	@Override
	public void localeChanged(Locale locale) {
		this.locale = locale;
		// Clears every component of the parent, not only the label, before render builds a new
		// label in the new locale.
		parent.removeAllComponents();
		render();
	}
}
