package org.eclipse.osbp.xtext.chart;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.osbp.dsl.semantic.common.types.DslObject;

/**
 * Stand-in for the EClass literals of the platform's chart DSL.
 */
public interface ChartDSLPackage {

	interface Literals {
		EClass CHART = DslObject.eClass("Chart");
	}
}
