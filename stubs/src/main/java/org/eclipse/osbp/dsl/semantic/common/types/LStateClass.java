package org.eclipse.osbp.dsl.semantic.common.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's DSL state class, holding its states.
 */
public class LStateClass extends DslObject {

	public LStateClass(LPackage lPackage, String name) {
		super(TypesPackage.Literals.LSTATE_CLASS, lPackage, name);
	}

	public List<LState> getStates() {
		List<LState> states = new ArrayList<>();
		getElements().forEach(element -> states.add((LState) element));
		return states;
	}
}
