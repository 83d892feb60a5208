package org.eclipse.osbp.dsl.semantic.common.types;

/**
 * Stand-in for the platform's DSL package, the container of a model's elements.
 */
public class LPackage extends DslObject {

	public LPackage(String name) {
		super(eClass("LPackage"), null, name);
	}
}
