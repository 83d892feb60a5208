package org.pelnono.dashboard.example;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.impl.ApplicationPackageImpl;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.eclipse.e4.ui.model.application.ui.impl.UiPackageImpl;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EContentAdapter;

/**
 * Stands in for the platform's renderer: turns the selected perspective of the stack into Vaadin
 * widgets (a VerticalLayout for the perspective, ordered layouts weighted by their container data
 * for the sash containers, a Panel for each part with its contribution made by injection), sets
 * them on the model elements, and renders again once per request after the model changed.
 */
public class Renderer extends VerticalLayout {

	/** The changes of the model that change what is shown. */
	private static final List<Object> RENDERED = Arrays.asList(UiPackageImpl.Literals.ELEMENT_CONTAINER__CHILDREN,
			UiPackageImpl.Literals.ELEMENT_CONTAINER__SELECTED_ELEMENT, UiPackageImpl.Literals.UI_ELEMENT__TO_BE_RENDERED,
			ApplicationPackageImpl.Literals.CONTRIBUTION__CONTRIBUTION_URI);

	private final IEclipseContext context;
	private final MPerspectiveStack stack;
	/**
	 * Starts true so the first response renders.
	 */
	private boolean changed = true;

	public Renderer(IEclipseContext context, MPerspectiveStack stack) {
		this.context = context;
		this.stack = stack;
		setSizeFull();
		((EObject) stack).eAdapters().add(new EContentAdapter() {
			@Override
			public void notifyChanged(Notification notification) {
				// The super call keeps the adapter attached to elements added later, so changes
				// anywhere in the tree are seen.
				super.notifyChanged(notification);
				if (RENDERED.contains(notification.getFeature())) {
					// Marking dirty makes Vaadin call beforeClientResponse. Many changes in one
					// request cause only one render.
					changed = true;
					markAsDirty();
				}
			}
		});
	}

	@Override
	public void beforeClientResponse(boolean initial) {
		if (changed) {
			changed = false;
			// The whole tree is rebuilt, and every part's contribution is made anew.
			removeAllComponents();
			// A selected perspective is required here; with none, this throws a
			// NullPointerException.
			MPerspective perspective = stack.getSelectedElement();
			VerticalLayout widget = new VerticalLayout();
			widget.setSizeFull();
			// the margin is where a right-click reaches the perspective rather than a part
			widget.setMargin(true);
			widget.setSpacing(true);
			addWidgets(widget, perspective.getChildren());
			perspective.setWidget(widget);
			addComponent(widget);
		}
		super.beforeClientResponse(initial);
	}

	private void addWidgets(AbstractOrderedLayout layout, List<? extends MUIElement> elements) {
		for (MUIElement element : elements) {
			// Elements not to be rendered get no widget and no weight.
			if (element.isToBeRendered()) {
				// Any element that is not a part is cast to a sash container, so other element
				// types fail here.
				Component widget = element instanceof MPart ? createPart((MPart) element)
						: createSash((MPartSashContainer) element);
				layout.addComponent(widget);
				layout.setExpandRatio(widget, weight(element.getContainerData()));
			}
		}
	}

	/** The weight is the container data as a number; "Infinity" and other non-numbers weigh 100. */
	private static float weight(String containerData) {
		// Examples: "30" gives 30; null, "abc", "NaN" and "Infinity" all give 100.
		try {
			float weight = Float.parseFloat(containerData);
			return Float.isFinite(weight) ? weight : 100f;
		} catch (NullPointerException | NumberFormatException e) {
			return 100f;
		}
	}

	private Component createSash(MPartSashContainer sash) {
		AbstractOrderedLayout layout = sash.isHorizontal() ? new HorizontalLayout() : new VerticalLayout();
		layout.setSizeFull();
		layout.setSpacing(true);
		addWidgets(layout, sash.getChildren());
		sash.setWidget(layout);
		return layout;
	}

	private Component createPart(MPart part) {
		VerticalLayout content = new VerticalLayout();
		content.setSizeFull();
		Panel panel = new Panel(content);
		panel.setSizeFull();
		part.setWidget(panel);
		String uri = part.getContributionURI();
		if (uri != null) {
			// Each part gets a child context, so its view is injected with its own content layout
			// and part.
			IEclipseContext partContext = context.createChild(part.getElementId());
			partContext.set(VerticalLayout.class, content);
			partContext.set(MPart.class, part);
			try {
				Class<?> contribution = Class.forName(uri.substring(uri.lastIndexOf('/') + 1), true,
						Thread.currentThread().getContextClassLoader());
				part.setObject(ContextInjectionFactory.make(contribution, partContext));
			} catch (ClassNotFoundException e) {
				// Only a missing class is reported in the panel; injection errors propagate.
				content.addComponent(new Label("No view for " + uri));
			}
		}
		return panel;
	}
}
