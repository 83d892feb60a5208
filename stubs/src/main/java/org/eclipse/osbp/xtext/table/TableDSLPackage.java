package org.eclipse.osbp.xtext.table;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.osbp.dsl.semantic.common.types.DslObject;

/**
 * Stand-in for the EClass literals of the platform's table DSL.
 */
public interface TableDSLPackage {

	interface Literals {
		EClass TABLE = DslObject.eClass("Table");
	}
}
