package org.eclipse.osbp.dsl.semantic.common.types;

/**
 * Stand-in for the platform's DSL state of a state class.
 */
public class LState extends DslObject {

	public LState(LStateClass stateClass, String name) {
		super(eClass("LState"), stateClass, name);
	}
}
