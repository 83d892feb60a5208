package org.eclipse.osbp.dsl.semantic.common.types;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

/**
 * Stand-in for the platform's DSL models: a named EMF object of one EClass, contained in its
 * parent element, so that its eContainer() is that parent.
 */
public class DslObject extends MinimalEObjectImpl.Container {

	private final EClass eClass;
	private final String name;
	private final EList<EObject> elements = new EObjectContainmentEList<>(EObject.class, this, 0);

	public DslObject(EClass eClass, DslObject parent, String name) {
		this.eClass = eClass;
		this.name = name;
		if (parent != null) {
			parent.elements.add(this);
		}
	}

	public static EClass eClass(String name) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		return eClass;
	}

	@Override
	protected EClass eStaticClass() {
		return eClass;
	}

	public String getName() {
		return name;
	}

	public EList<EObject> getElements() {
		return elements;
	}

	/** The names from the outermost container down to this element, joined with dots. */
	public String getQualifiedName() {
		return eContainer() instanceof DslObject ? ((DslObject) eContainer()).getQualifiedName() + "." + name : name;
	}
}
