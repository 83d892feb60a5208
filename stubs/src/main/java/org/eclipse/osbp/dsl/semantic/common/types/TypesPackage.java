package org.eclipse.osbp.dsl.semantic.common.types;

import org.eclipse.emf.ecore.EClass;

/**
 * Stand-in for the EClass literals of the platform's common types DSL.
 */
public interface TypesPackage {

	interface Literals {
		EClass LSTATE_CLASS = DslObject.eClass("LStateClass");
	}
}
