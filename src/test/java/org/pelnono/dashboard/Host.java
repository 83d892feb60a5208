package org.pelnono.dashboard;

import com.vaadin.event.ContextClickEvent;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationFactoryImpl;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.advanced.impl.AdvancedFactoryImpl;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.impl.BasicFactoryImpl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.osbp.dsl.semantic.common.types.DslObject;
import org.eclipse.osbp.dsl.semantic.common.types.LPackage;
import org.eclipse.osbp.dsl.semantic.common.types.LState;
import org.eclipse.osbp.dsl.semantic.common.types.LStateClass;
import org.eclipse.osbp.runtime.common.event.IEventDispatcher;
import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;
import org.eclipse.osbp.ui.api.perspective.IPerspectiveProvider;
import org.eclipse.osbp.ui.api.themes.IThemeResourceService;
import org.eclipse.osbp.ui.api.user.IUser;
import org.eclipse.osbp.vaaclipse.addons.common.api.resource.ICustomizedModelResourceHandler;
import org.eclipse.osbp.xtext.blip.Blip;
import org.eclipse.osbp.xtext.chart.ChartDSLPackage;
import org.eclipse.osbp.xtext.menu.MenuEntry;
import org.eclipse.osbp.xtext.perspective.Perspective;
import org.pelnono.dashboard.stubs.EventBroker;
import org.pelnono.dashboard.stubs.EventDispatcher;
import org.pelnono.dashboard.stubs.MetadataService;
import org.pelnono.dashboard.stubs.ModelResourceHandler;
import org.pelnono.dashboard.stubs.PerspectiveProvider;
import org.pelnono.dashboard.stubs.ThemeResourceService;
import org.pelnono.dashboard.stubs.User;

/**
 * Does the platform's part for the tests: a context with the stubs' services, the e4 application
 * model, a UI in a session, widgets set on the model elements and contributions made by injection.
 */
class Host {
	/**
	 * Contribution of the favorites view. The class name after the last '/' is what show loads.
	 */
	static final String FAVORITES = "bundleclass://org.pelnono.dashboard/org.pelnono.dashboard.DashboardFavorites";

	final IEclipseContext context = EclipseContextFactory.create();
	final User user;
	final MetadataService metadata = new MetadataService();
	final PerspectiveProvider perspectives = new PerspectiveProvider();
	final EventDispatcher dispatcher = new EventDispatcher();
	final MPerspectiveStack stack = AdvancedFactoryImpl.eINSTANCE.createPerspectiveStack();
	final VerticalLayout root = new VerticalLayout();
	final UI ui = new UI() {
		@Override
		protected void init(VaadinRequest request) {
		}
	};

	/** A new host with a new user whose files are in a new home folder. */
	Host() throws Exception {
		// Java needs this(...) first, so the Host(User) constructor runs before the new home
		// folder is set.
		this(new User(Locale.ENGLISH));
		// Only this constructor makes a new home. Host(User) keeps the current one, so a second
		// Host for the same user sees the same files.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
	}

	/** A new host for the given user, as after the user signs in again. */
	Host(User user) {
		this.user = user;
		// Model elements for the dashboard's menus: a menu entry for a perspective, one for a
		// process, the chart "Sales" chosen in the tests, and a state class with two states.
		LPackage pkg = new LPackage("org.pelnono.dashboard");
		Perspective sales = new Perspective(pkg, "Sales", "Sales overview", "chart");
		Blip order = new Blip(pkg, "Order", "Order process", "cart");
		LStateClass traffic = new LStateClass(pkg, "Traffic");
		new LState(traffic, "Red");
		new LState(traffic, "Green");
		for (DslObject element : new DslObject[] { new MenuEntry(pkg, "salesEntry", sales, null),
				new MenuEntry(pkg, "orderEntry", null, order), new DslObject(ChartDSLPackage.Literals.CHART, pkg, "Sales"),
				traffic }) {
			metadata.register(element);
		}
		// Only German translations are registered, which is why the tests set Locale.GERMAN.
		metadata.addTranslation("de", "dashboard", "Übersicht");
		metadata.addTranslation("de", "dashboardtitleTRANSLATABLE", "Willkommen");
		context.set(IUser.class, user);
		context.set(IDSLMetadataService.class, metadata);
		context.set(IThemeResourceService.class, new ThemeResourceService(metadata));
		context.set(IPerspectiveProvider.class, perspectives);
		context.set(IEventDispatcher.class, dispatcher);
		context.set(ICustomizedModelResourceHandler.class, new ModelResourceHandler());
		context.set(IEventBroker.class, new EventBroker());
		// The host is both the master and the user token of this registry.
		context.set(IExtensionRegistry.class, RegistryFactory.createRegistry(null, this, this));
		context.set(EModelService.class, new ModelServiceImpl(context));
		MApplication application = ApplicationFactoryImpl.eINSTANCE.createApplication();
		MTrimmedWindow window = BasicFactoryImpl.eINSTANCE.createTrimmedWindow();
		window.getChildren().add(stack);
		application.getChildren().add(window);
		context.set(MApplication.class, application);

		// Vaadin expects the session lock to be held by the thread that changes its UI. It is
		// locked here and never unlocked, so every later call on the test thread holds it.
		Lock lock = new ReentrantLock();
		VaadinSession session = new VaadinSession(null) {
			@Override
			public Lock getLockInstance() {
				return lock;
			}
		};
		lock.lock();
		VaadinSession.setCurrent(session);
		UI.setCurrent(ui);
		ui.setContent(root);
		ui.setSession(session);
	}

	/** Creates the dashboard as the platform does, and shows its perspective. */
	MPerspective openDashboard() {
		// createDashboard selects its perspective in the stack, and that selection is read back
		// here.
		new DashboardProvider().createDashboard(context);
		MPerspective perspective = stack.getSelectedElement();
		VerticalLayout widget = new VerticalLayout();
		// Attached to the UI, so a right-click on it can find the UI that shows the popup.
		root.addComponent(widget);
		perspective.setWidget(widget);
		return perspective;
	}

	/** Renders the part: a panel as its widget, with its contribution made into the panel's layout. */
	Panel show(MPart part) {
		VerticalLayout content = new VerticalLayout();
		Panel panel = new Panel(content);
		part.setWidget(panel);
		// A part without a contribution, such as an emptied part inside a split, shows as an empty
		// panel.
		if (part.getContributionURI() != null) {
			IEclipseContext partContext = context.createChild();
			partContext.set(VerticalLayout.class, content);
			partContext.set(MPart.class, part);
			// Example: ".../org.pelnono.dashboard/org.pelnono.dashboard.DashboardFavorites" gives
			// "org.pelnono.dashboard.DashboardFavorites". The bundle part is dropped and the class
			// is loaded from the test's class path.
			String className = part.getContributionURI().substring(part.getContributionURI().lastIndexOf('/') + 1);
			try {
				part.setObject(ContextInjectionFactory.make(Class.forName(className), partContext));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// attached once made, as the platform's renderer adds a rendered part to its container
		root.addComponent(panel);
		return panel;
	}

	/** Creates the favorites view in a new part, as the platform creates a part's contribution. */
	DashboardFavorites favorites() {
		MPart part = BasicFactoryImpl.eINSTANCE.createPart();
		part.setContributionURI(FAVORITES);
		show(part);
		return (DashboardFavorites) part.getObject();
	}

	/** Right-clicks the component, then chooses the entries of the menu that opens, one level each. */
	MenuBar.MenuItem choose(AbstractComponent component, String... entries) {
		// a right-click is a request to this host's UI, which makes it and its session current
		VaadinSession.setCurrent(ui.getSession());
		UI.setCurrent(ui);
		// The listeners are called directly with default mouse details, so the popup opens at 0,0.
		for (Object listener : component.getListeners(ContextClickEvent.class)) {
			((ContextClickEvent.ContextClickListener) listener).contextClick(
					new ContextClickEvent(component, new MouseEventDetails()));
		}
		// The last window the UI lists is taken as the popup just opened.
		Window popup = window(Window.class);
		// Each top-level entry is its own MenuBar with a single item. The first one whose text
		// matches is used.
		for (Component bar : (VerticalLayout) popup.getContent()) {
			MenuBar.MenuItem item = ((MenuBar) bar).getItems().get(0);
			if (item.getText().equals(entries[0])) {
				for (int level = 1; level < entries.length; level++) {
					String entry = entries[level];
					item = item.getChildren().stream().filter(child -> child.getText().equals(entry)).findFirst()
							.orElseThrow(() -> new AssertionError("no menu entry " + entry));
				}
				// The path must end at an entry with no sub-entries, since only those get a
				// command.
				item.getCommand().menuSelected(item);
				return item;
			}
		}
		throw new AssertionError("no menu entry " + entries[0]);
	}

	/** Fills the newest dialog's fields with the value (a text, or the item with that caption), then clicks its buttons. */
	void confirm(String value) {
		// The dialog's content must be a FormLayout. Components are handled in layout order and
		// every Button is clicked, so a field after a button is filled only after that click.
		for (Component component : (FormLayout) window(Window.class).getContent()) {
			// A null value fills nothing and only clicks the buttons.
			if (component instanceof ComboBox && value != null) {
				ComboBox combo = (ComboBox) component;
				// The caption must match exactly. Otherwise get() throws NoSuchElementException.
				combo.setValue(combo.getItemIds().stream().filter(id -> combo.getItemCaption(id).equals(value)).findFirst().get());
			} else if (component instanceof TextField && value != null) {
				((TextField) component).setValue(value);
			} else if (component instanceof Button) {
				((Button) component).click();
			}
		}
	}

	/** The newest of the UI's open windows of the given type. */
	<T extends Window> T window(Class<T> type) {
		// Stays null when no window of the type is open.
		T found = null;
		for (Window window : ui.getWindows()) {
			if (type.isInstance(window)) {
				found = type.cast(window);
			}
		}
		return found;
	}
}

/** The view class that the chart DSL generates for the chart "Sales". */
class SalesChart {
	/**
	 * Made by injection in Host.show, which puts the part's layout into the part's context.
	 */
	@Inject
	SalesChart(VerticalLayout parent) {
		parent.addComponent(new Label("Sales"));
	}
}
