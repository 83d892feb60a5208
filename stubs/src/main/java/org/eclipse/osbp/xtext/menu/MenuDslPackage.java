package org.eclipse.osbp.xtext.menu;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.osbp.dsl.semantic.common.types.DslObject;

/**
 * Stand-in for the EClass literals of the platform's menu DSL.
 */
public interface MenuDslPackage {

	interface Literals {
		EClass MENU_ENTRY = DslObject.eClass("MenuEntry");
	}
}
