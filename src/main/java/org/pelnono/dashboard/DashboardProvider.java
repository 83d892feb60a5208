/*
 * Builds an editable dashboard perspective in an Eclipse e4 application model rendered with
 * Vaadin, and persists its layout. createDashboard prepares a storage path, then createPerspective
 * either loads a stored perspective or builds a fresh one and adds it to the window's perspective
 * stack. EMF adapters watch the model: when a renderer sets a widget on a part or on the
 * perspective they attach a context menu, and when a part's or nested sash's container data is set
 * they save. Menu commands split parts into sash containers through a count dialog, assign chart,
 * table, favorites or BPMN views, and remove views or splitters. Most changes end with save(),
 * which serializes the shared perspective field, so createDashboard must run before any menu or
 * save is used.
 */
package org.pelnono.dashboard;

import com.vaadin.addon.contextmenu.ContextMenu;
import com.vaadin.addon.contextmenu.Menu;
import com.vaadin.addon.contextmenu.MenuItem;
import com.vaadin.data.Property;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.advanced.impl.AdvancedFactoryImpl;
import org.eclipse.e4.ui.model.application.ui.advanced.impl.PerspectiveImpl;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainerElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindowElement;
import org.eclipse.e4.ui.model.application.ui.basic.impl.BasicFactoryImpl;
import org.eclipse.e4.ui.model.application.ui.basic.impl.PartImpl;
import org.eclipse.e4.ui.model.application.ui.basic.impl.PartSashContainerImpl;
import org.eclipse.e4.ui.model.application.ui.impl.UiPackageImpl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.osbp.ui.api.contextfunction.IDashboardProvider;
import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;
import org.eclipse.osbp.ui.api.themes.IThemeResourceService;
import org.eclipse.osbp.ui.api.user.IUser;
import org.eclipse.osbp.vaaclipse.addons.common.api.resource.ICustomizedModelResourceHandler;
import org.eclipse.osbp.xtext.chart.ChartDSLPackage;
import org.eclipse.osbp.xtext.table.TableDSLPackage;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an OSGi declarative-services component offering IDashboardProvider; its state
 * stays empty until createDashboard is called with a context.
 */
@Component
public class DashboardProvider implements IDashboardProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(DashboardProvider.class);

	/**
	 * Contribution URI that the "bpm" menu item puts on a part.
	 */
	private static final String BPMN_VIEW = "bundleclass://org.eclipse.osbp.utils.ui/org.eclipse.osbp.utils.vaadin.bpmn.BpmnView"; //$NON-NLS-1$

	/**
	 * Placeholder view for parts directly under the top sash; a part showing it gets no "remove
	 * view" item.
	 */
	private static final String DASHBOARD_DEFAULT = "bundleclass://org.pelnono.dashboard/org.pelnono.dashboard.DashboardDefault"; //$NON-NLS-1$
	/**
	 * Serves as the perspective element id, the translation key for its label and the base name of
	 * the layout file.
	 */
	private static final String DASHBOARD = "dashboard"; //$NON-NLS-1$
	private static final String DASHBOARD_FAVORITES = "bundleclass://org.pelnono.dashboard/org.pelnono.dashboard.DashboardFavorites"; //$NON-NLS-1$

	/**
	 * The one model root that every menu, dialog and adapter edits and that save() writes out.
	 */
	private MPerspective perspective;
	private IEclipseContext eclipseContext;
	private ICustomizedModelResourceHandler resourceHandler;
	private IUser user;

	/**
	 * When false, load and save go through the user's stored dashboard string; when true, through
	 * the file at perspectiveFilePath.
	 */
	private boolean saveSettingsAsFile = false;
	private String perspectiveFilePath;

	private EModelService modelService;

	/**
	 * Creates a rendered part with a random UUID id and the given weight as container data, so
	 * 100f becomes "100.0" and 100f/3 becomes "33.333332". The part is attached only when the
	 * parent is a sash container or a perspective.
	 */
	private MPart addPart(MElementContainer<?> parent, Float size) {
		// add new panel
		MPart part = BasicFactoryImpl.eINSTANCE.createPart();
		part.setElementId(UUID.randomUUID().toString());
		part.setVisible(true);
		part.setContainerData(size.toString());
		part.setToBeRendered(true);
		// The adapter is registered before the part is rendered, so the later widget notification
		// can give the part its context menu.
		new PartMenuAdapter(part);
		part.setParent((MElementContainer<MUIElement>) parent);
		if (parent instanceof MPartSashContainer) {
			((MPartSashContainer) parent).getChildren().add(part);
		} else if (parent instanceof MPerspective) {
			((MPerspective) parent).getChildren().add(part);
		}
		return part;
	}

	/**
	 * Window that lists every DSL model description of the given EClass; on OK it turns the chosen
	 * entry into a bundleclass contribution URI on the part.
	 */
	private class EObjectSelectDialog extends Window {
		private transient IDSLMetadataService dslMetadataService;
		private transient IUser user;
		private transient IEObjectDescription selectedDesc;
		private ComboBox combo;

		public EObjectSelectDialog(DashboardProvider provider, MPart part, EClass eClass, String extension) {
			setClosable(true);
			dslMetadataService = provider.getEclipseContext().get(IDSLMetadataService.class);
			user = provider.getEclipseContext().get(IUser.class);
			setCaption(dslMetadataService.translate(user.getLocale().toLanguageTag(), "select")); //$NON-NLS-1$

			final FormLayout layout = new FormLayout();
			layout.setMargin(true);

			combo = new ComboBox(dslMetadataService.translate(user.getLocale().toLanguageTag(), extension));
			// Items show the explicit captions set below; an item without a caption falls back to
			// its id's string form.
			combo.setItemCaptionMode(AbstractSelect.ItemCaptionMode.EXPLICIT_DEFAULTS_ID);
			combo.setNullSelectionAllowed(false);
			combo.setWidth("250px");
			final Iterable<IEObjectDescription> descs = dslMetadataService.getAllDescriptions(eClass);
			for (IEObjectDescription desc : descs) {
				combo.addItem(desc);
				// Each caption is the translation of the last segment of the entry's qualified
				// name.
				combo.setItemCaption(desc, dslMetadataService.translate(user.getLocale().toLanguageTag(),
						desc.getName().getLastSegment()));
			}
			layout.addComponent(combo);

			// add combo box selection changed listeners
			combo.addValueChangeListener(new Property.ValueChangeListener() {
				@Override
				public void valueChange(final Property.ValueChangeEvent event) {
					// Only records the choice; the OK button reads it.
					selectedDesc = (IEObjectDescription) event.getProperty().getValue();
				}
			});

			final Button ok = new Button(dslMetadataService.translate(user.getLocale().toLanguageTag(), "ok")); //$NON-NLS-1$
			ok.addClickListener((Serializable & Button.ClickListener) e -> {
				// Without a selection, OK does nothing and the dialog stays open.
				if (selectedDesc != null) {
					// The class name is the qualified name plus the capitalized extension, e.g.
					// "a.b.Sales" with "chart" gives "a.b.SalesChart".
					final String name = selectedDesc.getQualifiedName().toString() + toFirstUpper(extension);
					final Class<?> clazz = dslMetadataService.getClass(name, extension);
					// If the class cannot be resolved or has no OSGi bundle, the part keeps its
					// old URI, but the layout is still saved and the dialog closed.
					if (clazz != null && FrameworkUtil.getBundle(clazz) != null) {
						part.setContributionURI(String.format("bundleclass://%s/%s",
								FrameworkUtil.getBundle(clazz).getSymbolicName(), clazz.getCanonicalName()));
					}
					save();
					close();
				}
			});
			layout.addComponent(ok);

			combo.focus();
			setContent(layout);
			center();
		}
	}

	/**
	 * Only opens the chart picker; the part's view changes later, when OK resolves a class.
	 */
	private void addChart(String containerData, MPart part) {
		UI.getCurrent().addWindow(new EObjectSelectDialog(this, part, ChartDSLPackage.Literals.CHART, "chart"));
	}

	/**
	 * Same as addChart, but lists table models.
	 */
	private void addTable(String containerData, MPart part) {
		UI.getCurrent().addWindow(new EObjectSelectDialog(this, part, TableDSLPackage.Literals.TABLE, "table"));
	}

	/**
	 * Asks how many parts to create, then puts a new sash container holding that many equal parts
	 * in place of the given part, if there is one.
	 */
	private class NumberOfElementsDialog extends Window {
		private transient IDSLMetadataService dslMetadataService;
		private transient IUser user;
		/**
		 * Preset count shown in the field.
		 */
		private String num = "2";
		private TextField numField;

		public NumberOfElementsDialog(DashboardProvider provider, boolean horizontal, int index, MElementContainer<?> parent, String containerData, MPart part) {
			setClosable(true);
			dslMetadataService = provider.getEclipseContext().get(IDSLMetadataService.class);
			user = provider.getEclipseContext().get(IUser.class);
			setCaption(dslMetadataService.translate(user.getLocale().toLanguageTag(), "howManyElements")); //$NON-NLS-1$

			final FormLayout layout = new FormLayout();
			layout.setMargin(true);

			numField = new TextField(dslMetadataService.translate(user.getLocale().toLanguageTag(), "elements"), num); //$NON-NLS-1$
			layout.addComponent(numField);

			final Button ok = new Button(dslMetadataService.translate(user.getLocale().toLanguageTag(), "ok")); //$NON-NLS-1$
			ok.addClickListener((Serializable & Button.ClickListener) e -> {
				// Input that is not a whole number keeps the dialog open, selected for another try.
				// 0 or a negative number leaves the new sash container without parts.
				try {
					createParts(Integer.parseInt(numField.getValue()), horizontal, index, parent, containerData, part);
					close();
				} catch (NumberFormatException ex) {
					numField.selectAll();
				}
			});
			layout.addComponent(ok);

			numField.focus();
			numField.selectAll();
			setContent(layout);
			center();
		}

		/**
		 * The new sash takes over the removed part's container data, so it fills the same share of
		 * its parent. Each child gets the weight 100/num, e.g. num 4 gives "25.0" for each part.
		 */
		private void createParts(int num, boolean horizontal, int index, MElementContainer<?> parent, String containerData, MPart part) {
			// The part is null when called from the perspective menu, so nothing is replaced
			// there.
			if (part != null) {
				parent.getChildren().remove(part);
			}
			// create a sash container
			MPartSashContainer sashContainer = BasicFactoryImpl.eINSTANCE.createPartSashContainer();
			sashContainer.setElementId(UUID.randomUUID().toString());
			sashContainer.setHorizontal(horizontal);
			sashContainer.setVisible(true);
			sashContainer.setToBeRendered(true);
			sashContainer.setContainerData(containerData);
			// The index applies only inside a sash container; under a perspective the sash is
			// appended.
			if (parent instanceof MPerspective) {
				((MPerspective) parent).getChildren().add(sashContainer);
			} else if (parent instanceof MPartSashContainer) {
				((MPartSashContainer) parent).getChildren().add(index, sashContainer);
				// A nested sash saves its weight changes, as one loaded with the dashboard does.
				new SashContainerAdapter(sashContainer);
			}
	
			sashContainer.setParent((MElementContainer<MUIElement>) parent);
			for (int i = 0; i < num; i++) {
				addPart(sashContainer, 100f / num);
			}
			// Persists the finished split. The menu handler has already saved once, before the
			// dialog was answered.
			save();
		}
	}

	/**
	 * Entry used by both context menus; the tree changes only when the user confirms a count.
	 */
	private void addSashContainer(boolean horizontal, int index, MElementContainer<?> parent, String containerData, MPart part) {
		UI.getCurrent().addWindow(new NumberOfElementsDialog(this, horizontal, index, parent, containerData, part));
	}

	/**
	 * Default layout for an empty perspective: one horizontal sash with weight "100" that holds a
	 * single placeholder part.
	 */
	private void addSashContainer(MElementContainer<?> parent) {

		// create a sash container
		MPartSashContainer sashContainer = BasicFactoryImpl.eINSTANCE.createPartSashContainer();
		sashContainer.setElementId(UUID.randomUUID().toString());
		sashContainer.setHorizontal(true);
		sashContainer.setVisible(true);
		sashContainer.setToBeRendered(true);
		// Only attached to the perspective's children when the parent is a perspective.
		sashContainer.setContainerData("100"); // 100%
		if (parent instanceof MPerspective) {
			((MPerspective) parent).getChildren().add(sashContainer);
		}

		sashContainer.setParent((MElementContainer<MUIElement>) parent);
		// addPart places the part under the perspective; the following lines give it the
		// placeholder view and add it to the sash's children.
		MPart part = addPart(perspective, 100f);
		part.setContributionURI(DASHBOARD_DEFAULT);
		sashContainer.getChildren().add(part);
		save();
	}

	/**
	 * Entry point. It stores the context and model service, sets the storage path and adds the
	 * perspective to the first perspective stack of the first window. If no stack exists, no
	 * perspective is created.
	 */
	@Override
	public void createDashboard(IEclipseContext context) {
		this.eclipseContext = context;
		modelService = eclipseContext.get(EModelService.class);

		String sep = System.getProperty("file.separator");
		String path = String.format("%s%s.pelnono", System.getProperty("user.home"), sep);
		// The directory is created even when layouts are not saved to a file; the mkdirs result is
		// not checked.
		new File(path).mkdirs();
		// Yields <user.home>/.pelnono/dashboard.dsb.
		perspectiveFilePath = String.format("%s%s%s.dsb", path, sep, DASHBOARD);

		MApplication appModel = eclipseContext.get(MApplication.class);
		// Expects the application's first child to be a trimmed window; any other type fails the
		// cast.
		MTrimmedWindow tw = (MTrimmedWindow) appModel.getChildren().get(0);

		for (MWindowElement element : tw.getChildren()) {
			if (!(element instanceof MPerspectiveStack)) {
				continue;
			}
			MPerspective mPers = createPerspective();
			((MPerspectiveStack) element).getChildren().add(mPers);
			((MPerspectiveStack) element).setSelectedElement(perspective);
			modelService.bringToTop(mPers);
			// Stops after the first perspective stack.
			break;
		}
	}

	/**
	 * The user and the resource handler must be set before load(), because load reads both.
	 */
	private MPerspective createPerspective() {
		IDSLMetadataService dslMetadataService = eclipseContext.get(IDSLMetadataService.class);
		IThemeResourceService themeResourceService = eclipseContext.get(IThemeResourceService.class);
		user = eclipseContext.get(IUser.class);

		resourceHandler = eclipseContext.get(ICustomizedModelResourceHandler.class);

		// Returns null when nothing is stored or reading fails, which leads to a fresh
		// perspective.
		perspective = load();
		if (perspective == null) {
			perspective = AdvancedFactoryImpl.eINSTANCE.createPerspective();
			perspective.getTags().add("remove_on_close");
			perspective.getTags().add("not_in_open_perspective_dialog");
			perspective.setElementId(DASHBOARD);
			perspective.setVisible(true);
			perspective.setToBeRendered(true);

			// set icon
			perspective.setIconURI(themeResourceService.getThemeURI("dashboard", IThemeResourceService.ThemeResourceType.ICON));
		}
		// Both loaded and new trees get their listeners here; a loaded tree gets them on every
		// nested part and sash.
		addAdapters(perspective);

		// An empty perspective gets the default layout, which also saves it.
		if (perspective.getChildren().isEmpty()) {
			addSashContainer(perspective);
		}
		
		// translate the perspective
		perspective.setLabel(dslMetadataService.translate(user.getLocale().toLanguageTag(), DASHBOARD));

		return perspective;
	}

	/**
	 * Casts each top-level child to a sash container, so it expects only sashes there. The
	 * top-level sash gets no SashContainerAdapter; nested sashes do.
	 */
	private void addAdapters(MPerspective perspective) {
		new PerspectiveMenuAdapter(perspective);
		for (MPartSashContainerElement element : perspective.getChildren()) {
			iterateSash((MPartSashContainer) element);
		}
	}

	/**
	 * Walks the tree depth first: parts get menu adapters, and nested sashes get save adapters
	 * before their own children are visited.
	 */
	private void iterateSash(MPartSashContainer sash) {
		for (MPartSashContainerElement element : sash.getChildren()) {
			if (element instanceof MPart) {
				new PartMenuAdapter((MPart) element);
			}
			if (element instanceof MPartSashContainer) {
				new SashContainerAdapter((MPartSashContainer) element);
				iterateSash((MPartSashContainer) element);
			}
		}
	}


	/**
	 * Used by the dialogs to look up services and the user.
	 */
	public IEclipseContext getEclipseContext() {
		return this.eclipseContext;
	}

	/**
	 * responsible for splitting, adding views to and deletion of a part
	 */
	private class PartContextMenu extends ContextMenu {

		/**
		 * These fields are reassigned each time the menu opens; menuSelected compares the clicked
		 * item with them by identity.
		 */
		private MenuItem splitHoriz;
		private MenuItem splitVert;
		private MenuItem favorites;
		private MenuItem charts;
		private MenuItem tables;
		private MenuItem delView;
		private MenuItem delSplitter;
		private MenuItem bpm;

		private transient IDSLMetadataService dslMetadataService;
		private transient IUser user;


		private transient MPart container;
		private transient IThemeResourceService themeResourceService;

		/**
		 * Items are built again each time the menu opens, so which items appear follows the
		 * current model.
		 */
		public PartContextMenu(MPart mPart, Panel panel, IEclipseContext context) {
			super(panel, true);
			this.container = mPart;
			dslMetadataService = context.get(IDSLMetadataService.class);
			themeResourceService = context.get(IThemeResourceService.class);
			user = context.get(IUser.class);

			// whenever the context menu is opened
			addContextMenuOpenListener((Serializable & ContextMenu.ContextMenuOpenListener) e -> {
				createItems();
			});
		}
		
		private void createItems() {
			// Clears items from the previous opening before new ones are added.
			removeItems();
			splitHoriz = addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "split horizontically"), (Serializable & Menu.Command)this::menuSelected);
			splitVert = addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "split vertically"), (Serializable & Menu.Command)this::menuSelected);
			MenuItem item = addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "add View"), (Serializable & Menu.Command)this::menuSelected);
			favorites = item.addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "favorites"),
					themeResourceService.getThemeResource("favorites", IThemeResourceService.ThemeResourceType.ICON), (Serializable & Menu.Command)this::menuSelected);
			charts = item.addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "charts"),
					themeResourceService.getThemeResource("chart-pie-add", IThemeResourceService.ThemeResourceType.ICON), (Serializable & Menu.Command)this::menuSelected);	
			tables = item.addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "tables"),
					themeResourceService.getThemeResource("table-add", IThemeResourceService.ThemeResourceType.ICON), (Serializable & Menu.Command)this::menuSelected);					
			bpm = item.addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "bpm"),
					themeResourceService.getThemeResource("shapes", IThemeResourceService.ThemeResourceType.ICON), (Serializable & Menu.Command)this::menuSelected);					
			// "remove splitter" is offered only for a part inside a nested sash, that is, a sash
			// whose parent is not the perspective.
			if ((MUIElement) container.getParent() instanceof MPartSashContainer && !((MUIElement) container.getParent().getParent() instanceof MPerspective)) {
				delSplitter = addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "remove splitter"), themeResourceService.getThemeResource("table-delete", 
						IThemeResourceService.ThemeResourceType.ICON), (Serializable & Menu.Command)this::menuSelected);
			}
			// "remove view" is offered only when the part shows a view other than the placeholder.
			if (container.getContributionURI() != null && !DASHBOARD_DEFAULT.equals(container.getContributionURI())) {
				delView = addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "remove view"), themeResourceService.getThemeResource("mail-delete", 
						IThemeResourceService.ThemeResourceType.ICON), (Serializable & Menu.Command)this::menuSelected);
			}					
		}
		
		@SuppressWarnings("unused")
		void menuSelected(MenuItem clickedItem) {			
			if (clickedItem == favorites) {
				container.setContributionURI(DASHBOARD_FAVORITES);
				save();
			} else if (clickedItem == charts) {
				// save() here runs as soon as the dialog opens; the dialog saves again after a
				// choice is made.
				addChart(container.getContainerData(), container);
				save();
			} else if (clickedItem == tables) {
				addTable(container.getContainerData(), container);
				save();
			} else if (clickedItem == splitHoriz || clickedItem == splitVert) {
				// The part's position lets the new sash take its exact place among its siblings.
				int index = container.getParent().getChildren().indexOf(container);
				// splitHoriz passes horizontal=false, so its parts are stacked rather than placed
				// side by side; splitVert passes true.
				addSashContainer(clickedItem != splitHoriz, index, container.getParent(),
						container.getContainerData(), container);
				save();
			} else if (clickedItem == delView) {
				// Turning rendering off and back on makes the renderer drop the old content and
				// render the part again with its new URI.
				if (container.getToolbar() != null) {
					container.getToolbar().setToBeRendered(false);
				}
				container.setToBeRendered(false);
				// A part directly under the top sash goes back to the placeholder; a nested part
				// is left with no view.
				if ((MUIElement) container.getParent().getParent() instanceof MPerspective) {
					container.setContributionURI(DASHBOARD_DEFAULT);
				} else {
					container.setContributionURI(null);
				}
				container.setToBeRendered(true);
				save();
			} else if (clickedItem == bpm) {
				container.setContributionURI(BPMN_VIEW);
				save();
			} else if (clickedItem == delSplitter) {
				// Clears every sibling, this part included, and removes the nested sash from its
				// parent. Example: a top sash holding one nested two-part sash becomes empty, so
				// it gets a new placeholder part with weight 100.
				MUIElement parentContainer = container.getParent();
				if (parentContainer instanceof MPartSashContainer) {
					((MPartSashContainer) parentContainer).getChildren().clear();
					if ((MUIElement) parentContainer.getParent() instanceof MPartSashContainer) {
						MPartSashContainer parentParentContainer = (MPartSashContainer) (MUIElement) parentContainer.getParent();
						parentParentContainer.getChildren().remove(parentContainer);
						if (parentParentContainer.getChildren().isEmpty() && (MUIElement) parentParentContainer.getParent() instanceof MPerspective) {
							MPart part = addPart(parentParentContainer, 100f);
							part.setContributionURI(DASHBOARD_DEFAULT);
						}
					}
					save();
				}
			}
		}
	}

	/**
	 * Menu on the perspective's VerticalLayout widget; its two split items are built once in the
	 * constructor.
	 */
	private class PerspectiveContextMenu extends ContextMenu {

		private MenuItem splitHoriz;
		private MenuItem splitVert;

		private transient IDSLMetadataService dslMetadataService;
		private transient IUser user;
		private transient MPerspective container;

		public PerspectiveContextMenu(MPerspective container, IEclipseContext context) {
			super((VerticalLayout) container.getWidget(), true);
			this.container = container;
			dslMetadataService = context.get(IDSLMetadataService.class);
			user = context.get(IUser.class);

			splitHoriz = addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "split horizontically"), (Serializable & Menu.Command)this::menuSelected);
			splitVert = addItem(dslMetadataService.translate(user.getLocale().toLanguageTag(), "split vertically"), (Serializable & Menu.Command)this::menuSelected);
		}
		
		@SuppressWarnings("unused")
		void menuSelected(MenuItem clickedItem) {
			if (clickedItem == splitHoriz) {
				// Passes no part, so nothing is replaced; the index is ignored because the parent
				// is the perspective, and the dialog saves.
				addSashContainer(false, 0, container, "Infinity", null);
			} else if (clickedItem == splitVert) {
				addSashContainer(true, 0, container, "Infinity", null);
			}
		}
	}

	/**
	 * Saves whenever non-null container data is set on a nested sash.
	 */
	private class SashContainerAdapter extends AdapterImpl {

		private PartSashContainerImpl sash;

		public SashContainerAdapter(MPartSashContainer sash) {
			this.sash = (PartSashContainerImpl) sash;
			this.sash.eAdapters().add(this);
		}

		@Override
		public void notifyChanged(Notification msg) {
			if (msg.getFeature() == UiPackageImpl.eINSTANCE.getUIElement_ContainerData() && msg.getEventType() == Notification.SET && msg.getNewValue() != null) {
				save();
			}
		}
	}

	/**
	 * When a Panel widget is set, attaches a fresh PartContextMenu to it; when non-null container
	 * data is set, saves.
	 */
	private class PartMenuAdapter extends AdapterImpl {

		private PartImpl part;

		public PartMenuAdapter(MPart mPart) {
			this.part = (PartImpl) mPart;
			this.part.eAdapters().add(this);
		}

		@Override
		public void notifyChanged(Notification msg) {
			if (msg.getFeature() == UiPackageImpl.eINSTANCE.getUIElement_Widget() && msg.getEventType() == Notification.SET && msg.getNewValue() != null) {
				// Runs on each widget assignment, so a part that is rendered again gets a new menu
				// on its new Panel.
				new PartContextMenu(part, (Panel)part.getWidget(), eclipseContext).setAsContextMenuOf((Panel)part.getWidget());
			}
			if (msg.getFeature() == UiPackageImpl.eINSTANCE.getUIElement_ContainerData() && msg.getEventType() == Notification.SET && msg.getNewValue() != null) {
				save();
			}
		}
	}

	/**
	 * Attaches the perspective menu once the perspective's VerticalLayout widget is set.
	 */
	private class PerspectiveMenuAdapter extends AdapterImpl {

		private PerspectiveImpl perspective;

		public PerspectiveMenuAdapter(MPerspective mPers) {
			this.perspective = (PerspectiveImpl) mPers;
			this.perspective.eAdapters().add(this);
		}

		@Override
		public void notifyChanged(Notification msg) {
			if (msg.getFeature() == UiPackageImpl.eINSTANCE.getUIElement_Widget() && msg.getEventType() == Notification.SET && msg.getNewValue() != null) {
				new PerspectiveContextMenu(perspective, eclipseContext).setAsContextMenuOf((VerticalLayout) perspective.getWidget());
			}
		}
	}

	/**
	 * Capitalizes only the first character: "chart" gives "Chart", "Table" is returned as it is,
	 * and null or "" come back unchanged.
	 */
	public static String toFirstUpper(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		if (Character.isUpperCase(s.charAt(0))) {
			return s;
		}
		if (s.length() == 1) {
			return s.toUpperCase();
		}
		return new StringBuilder().append(s.substring(0, 1).toUpperCase()).append(s.substring(1)).toString();
	}

	/**
	 * Returns null when nothing is stored or on any IOException, a missing file included; errors
	 * here are not logged.
	 */
	@Override
	public MPerspective load() {
		if (saveSettingsAsFile) {
			File file = new File(perspectiveFilePath);
			try (FileInputStream stream = new FileInputStream(file)) {
				return resourceHandler.loadPerspective(stream);
			} catch (IOException e) {
			}
		} else {
			if (user.loadDashboard() != null) {
				// Uses the platform default charset, as does toString() in save, so the stored
				// string reads back with the same encoding.
				InputStream inputStream = new ByteArrayInputStream(user.loadDashboard().getBytes());
				try {
					return resourceHandler.loadPerspective(inputStream);
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Writes out the whole perspective tree each time. Errors are logged and not rethrown.
	 */
	@Override
	public void save() {
		if (saveSettingsAsFile) {
			File file = new File(perspectiveFilePath);
			try (FileOutputStream outputStream = new FileOutputStream(file)) {
				resourceHandler.savePerspective(outputStream, perspective);
			} catch (IOException e) {
				LOGGER.error("Error saving resource:{}", e);
			}
		} else {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				resourceHandler.savePerspective(outputStream, perspective);
				// The user's dashboard is updated only after serialization succeeds.
				user.saveDashboard(outputStream.toString());
			} catch (IOException e) {
				LOGGER.error("Error saving resource:{}", e);
			}
		}
	}
}
