package org.eclipse.osbp.xtext.perspective;

import org.eclipse.osbp.dsl.semantic.common.types.DslObject;
import org.eclipse.osbp.dsl.semantic.common.types.LPackage;

/**
 * Stand-in for the platform's perspective DSL element.
 */
public class Perspective extends DslObject {

	private final String descriptionValue;
	private final String iconURI;

	public Perspective(LPackage lPackage, String name, String descriptionValue, String iconURI) {
		super(eClass("Perspective"), lPackage, name);
		this.descriptionValue = descriptionValue;
		this.iconURI = iconURI;
	}

	public String getDescriptionValue() {
		return descriptionValue;
	}

	public String getIconURI() {
		return iconURI;
	}
}
