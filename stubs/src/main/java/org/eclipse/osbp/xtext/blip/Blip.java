package org.eclipse.osbp.xtext.blip;

import org.eclipse.osbp.dsl.semantic.common.types.DslObject;
import org.eclipse.osbp.dsl.semantic.common.types.LPackage;

/**
 * Stand-in for the platform's process (BPM) DSL element.
 */
public class Blip extends DslObject {

	private final String descriptionValue;
	private final String image;

	public Blip(LPackage lPackage, String name, String descriptionValue, String image) {
		super(eClass("Blip"), lPackage, name);
		this.descriptionValue = descriptionValue;
		this.image = image;
	}

	public String getDescriptionValue() {
		return descriptionValue;
	}

	public String getImage() {
		return image;
	}
}
