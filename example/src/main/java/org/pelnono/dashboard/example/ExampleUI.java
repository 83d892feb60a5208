/*
 * Builds each Vaadin UI of the example. It takes the User from the browser session, or creates one
 * the first time, and registers the sample DSL models and their menu items in a new metadata
 * service. It then puts that user and the stub services into an Eclipse context and builds a small
 * application model around one perspective stack. Only after all of that does it call
 * DashboardProvider.createDashboard with the context. The Renderer then draws the same stack, and
 * the side panel's language switch changes the shared user's locale.
 */
package org.pelnono.dashboard.example;

import com.vaadin.annotations.Theme;
import com.vaadin.annotations.VaadinServletConfiguration;
import com.vaadin.server.Page;
import com.vaadin.server.ThemeResource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Notification;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Tree;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.util.Locale;

import javax.servlet.annotation.WebServlet;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationFactoryImpl;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.advanced.impl.AdvancedFactoryImpl;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.impl.BasicFactoryImpl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.osbp.dsl.semantic.common.types.DslObject;
import org.eclipse.osbp.dsl.semantic.common.types.LPackage;
import org.eclipse.osbp.dsl.semantic.common.types.LState;
import org.eclipse.osbp.dsl.semantic.common.types.LStateClass;
import org.eclipse.osbp.runtime.common.event.EventDispatcherEvent;
import org.eclipse.osbp.runtime.common.event.IEventDispatcher;
import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;
import org.eclipse.osbp.ui.api.perspective.IPerspectiveProvider;
import org.eclipse.osbp.ui.api.themes.IThemeResourceService;
import org.eclipse.osbp.ui.api.user.IUser;
import org.eclipse.osbp.vaaclipse.addons.common.api.resource.ICustomizedModelResourceHandler;
import org.eclipse.osbp.xtext.blip.Blip;
import org.eclipse.osbp.xtext.chart.ChartDSLPackage;
import org.eclipse.osbp.xtext.menu.MenuEntry;
import org.eclipse.osbp.xtext.menu.common.UserMenuItem;
import org.eclipse.osbp.xtext.perspective.Perspective;
import org.eclipse.osbp.xtext.table.TableDSLPackage;
import org.pelnono.dashboard.DashboardProvider;
import org.pelnono.dashboard.stubs.EventBroker;
import org.pelnono.dashboard.stubs.EventDispatcher;
import org.pelnono.dashboard.stubs.MetadataService;
import org.pelnono.dashboard.stubs.ModelResourceHandler;
import org.pelnono.dashboard.stubs.PerspectiveProvider;
import org.pelnono.dashboard.stubs.ThemeResourceService;
import org.pelnono.dashboard.stubs.User;

/**
 * Stands in for the platform's web workbench: per UI a context with the platform's services, an
 * application model with a trimmed window and a perspective stack, the dashboard created as the
 * platform does, a plain renderer, the menu as a tree to drag from and a language switch. The
 * user (with the stored dashboard and favorites) lives as long as the browser session, so a reload
 * keeps the layout and the favorites.
 */
@Theme("valo")
@SuppressWarnings("serial")
public class ExampleUI extends UI {

	/**
	 * Maps every path to this UI; with productionMode false, Vaadin runs in development mode.
	 */
	@WebServlet(urlPatterns = "/*", asyncSupported = true)
	@VaadinServletConfiguration(ui = ExampleUI.class, productionMode = false)
	public static class Servlet extends VaadinServlet {
	}

	/**
	 * Name of the one LPackage that holds every sample model; it is also this class's own Java
	 * package.
	 */
	private static final String PACKAGE = "org.pelnono.dashboard.example";

	@Override
	protected void init(VaadinRequest request) {
		// Styles the os-dashboardtile class that DashboardTile sets on itself; it is added again
		// on every init, since each page load gets a new Page.
		Page.getCurrent().getStyles().add(".os-dashboardtile { border: 1px solid #bbb; border-radius: 4px; }");
		// A reload creates a new UI in the same VaadinSession, so the stored user and its locale,
		// dashboard and favorites carry over; only the first UI of a session creates an English
		// user.
		User user = VaadinSession.getCurrent().getAttribute(User.class);
		if (user == null) {
			user = new User(Locale.ENGLISH);
			VaadinSession.getCurrent().setAttribute(User.class, user);
		}
		// The metadata service is new for each UI, so the samples and translations are registered
		// again on every reload.
		MetadataService metadata = new MetadataService();
		Tree menu = new Tree("Menu");
		// NODE drag mode lets a menu node be dragged onto the dashboard; the drop carries the
		// node's item id, which addMenuItem makes the UserMenuItem itself.
		menu.setDragMode(Tree.TreeDragMode.NODE);
		addSamples(metadata, menu);

		// Every service the dashboard and the Renderer look up must be set in this context before
		// createDashboard runs below.
		IEclipseContext context = EclipseContextFactory.create("example");
		context.set(IUser.class, user);
		context.set(IDSLMetadataService.class, metadata);
		context.set(IThemeResourceService.class, new ThemeResourceService(metadata));
		// These subclasses keep the stub behaviour through super and add a tray notification, so
		// opening a perspective or sending a process event can be seen in the browser.
		context.set(IPerspectiveProvider.class, new PerspectiveProvider() {
			@Override
			public void openPerspective(String perspectiveId) {
				super.openPerspective(perspectiveId);
				Notification.show("Open perspective " + perspectiveId, Notification.Type.TRAY_NOTIFICATION);
			}
		});
		// For example, a process button's event shows its command and topic, such as the BPMN
		// command with the Order process's qualified name.
		context.set(IEventDispatcher.class, new EventDispatcher() {
			@Override
			public void sendEvent(EventDispatcherEvent event) {
				super.sendEvent(event);
				Notification.show(event.getCommand() + " event " + event.getTopic(), Notification.Type.TRAY_NOTIFICATION);
			}
		});
		context.set(ICustomizedModelResourceHandler.class, new ModelResourceHandler());
		context.set(IEventBroker.class, new EventBroker());
		context.set(IExtensionRegistry.class, RegistryFactory.createRegistry(null, this, this));
		context.set(EModelService.class, new ModelServiceImpl(context));
		// The model chain is application, trimmed window, perspective stack. The Renderer reads
		// the stack's selected perspective, so createDashboard must leave one perspective selected
		// in this stack.
		MApplication application = ApplicationFactoryImpl.eINSTANCE.createApplication();
		MTrimmedWindow window = BasicFactoryImpl.eINSTANCE.createTrimmedWindow();
		MPerspectiveStack stack = AdvancedFactoryImpl.eINSTANCE.createPerspectiveStack();
		window.getChildren().add(stack);
		application.getChildren().add(window);
		context.set(MApplication.class, application);

		// Runs once per UI, with the context and application model already complete.
		new DashboardProvider().createDashboard(context);

		OptionGroup language = new OptionGroup("Language");
		language.addItem(Locale.ENGLISH);
		language.setItemCaption(Locale.ENGLISH, "English");
		language.addItem(Locale.GERMAN);
		language.setItemCaption(Locale.GERMAN, "Deutsch");
		// Starts from the session user's locale, so after a reload the switch shows the language
		// chosen last.
		language.setValue(user.getLocale());
		// The lambda needs an effectively final variable, and user may be reassigned in the null
		// branch above.
		User languageUser = user;
		// The switch only sets the user's locale; anything that shows translated text has to react
		// to that change itself.
		language.addValueChangeListener(event -> languageUser.setLocale((Locale) event.getProperty().getValue()));

		VerticalLayout side = new VerticalLayout(language, menu);
		side.setMargin(true);
		side.setSpacing(true);
		// The Renderer gets the same context and stack that the dashboard was created with; the
		// side panel takes 20 percent of the width.
		HorizontalSplitPanel split = new HorizontalSplitPanel(side, new Renderer(context, stack));
		split.setSplitPosition(20);
		setContent(split);
	}

	/**
	 * The DSL models of the example: perspectives and processes with a menu entry each, a chart,
	 * a table, a state class, and a few translations.
	 */
	private static void addSamples(MetadataService metadata, Tree menu) {
		LPackage pkg = new LPackage(PACKAGE);
		Perspective sales = new Perspective(pkg, "Sales", "Sales overview", "chart");
		Perspective stock = new Perspective(pkg, "Stock", "Stock overview", "box");
		Blip order = new Blip(pkg, "Order", "Order process", "cart");
		Blip delivery = new Blip(pkg, "Delivery", "Delivery process", "truck");
		LStateClass traffic = new LStateClass(pkg, "Traffic");
		// The states are not stored in any variable; they belong to traffic only through the
		// LState constructor.
		for (String state : new String[] { "Red", "Yellow", "Green" }) {
			new LState(traffic, state);
		}
		// Each MenuEntry gets either a perspective or a process and null for the other, which
		// addMenuItem relies on. The chart and table are plain DslObjects typed by their DSL's
		// literal. The state class has to be registered here so that StateClassManager finds it
		// among all LSTATE_CLASS descriptions.
		for (DslObject element : new DslObject[] { new MenuEntry(pkg, "salesEntry", sales, null),
				new MenuEntry(pkg, "stockEntry", stock, null), new MenuEntry(pkg, "orderEntry", null, order),
				new MenuEntry(pkg, "deliveryEntry", null, delivery), new DslObject(ChartDSLPackage.Literals.CHART, pkg, "Revenue"),
				new DslObject(TableDSLPackage.Literals.TABLE, pkg, "Customers"), traffic }) {
			metadata.register(element);
			// Only menu entries become tree items, in the order of the array above.
			if (element instanceof MenuEntry) {
				addMenuItem(menu, (MenuEntry) element, metadata);
			}
		}
		// Each row holds a language tag, a key and a text. Keys must match the dashboard's lookup
		// keys character for character.
		String[][] translations = { { "en", "dashboard", "Dashboard" },
				{ "en", "dashboardtitleTRANSLATABLE", "Welcome to your dashboard" },
				{ "de", "dashboard", "Übersicht" }, { "de", "dashboardtitleTRANSLATABLE", "Willkommen auf Ihrer Übersicht" },
				{ "de", "split horizontically", "horizontal teilen" }, { "de", "split vertically", "vertikal teilen" },
				{ "de", "add View", "Ansicht hinzufügen" }, { "de", "favorites", "Favoriten" },
				{ "de", "remove view", "Ansicht entfernen" }, { "de", "add group", "Gruppe hinzufügen" },
				{ "de", "remove favorites", "Favoriten entfernen" }, { "de", "Traffic", "Ampel" } };
		// Column 0 must equal Locale.toLanguageTag() of the user's locale, for example "de" for
		// Locale.GERMAN.
		for (String[] translation : translations) {
			metadata.addTranslation(translation[0], translation[1], translation[2]);
		}
	}

	/** The host's menu item of a menu entry, calling its perspective or its process. */
	private static void addMenuItem(Tree menu, MenuEntry entry, MetadataService metadata) {
		// A perspective takes precedence; when it is null, the entry must have a process, or the
		// process branch fails.
		Perspective perspective = entry.getPerspective();
		Blip process = entry.getProcess();
		// For salesEntry this gives a PERSPECTIVE item whose call id is the Sales perspective's
		// qualified name, with the description "Sales overview".
		UserMenuItem item = perspective != null
				? new UserMenuItem(metadata, entry.getName(), perspective.getQualifiedName(),
						UserMenuItem.UserMenuItemType.PERSPECTIVE, perspective.getDescriptionValue(), perspective.getIconURI())
				: new UserMenuItem(metadata, entry.getName(), process.getQualifiedName(), UserMenuItem.UserMenuItemType.PROCESS,
						process.getDescriptionValue(), process.getImage());
		// The UserMenuItem itself is the tree's item id, and a drag hands it to the dashboard.
		menu.addItem(item);
		// Menu items are leaves, so the tree shows no expand handle.
		menu.setChildrenAllowed(item, false);
		// For an icon name of "cart" this gives the theme resource icons/cart.png.
		menu.setItemIcon(item, new ThemeResource("icons/" + item.getIconName() + ".png"));
	}
}
