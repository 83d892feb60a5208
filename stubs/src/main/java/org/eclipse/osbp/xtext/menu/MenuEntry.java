package org.eclipse.osbp.xtext.menu;

import org.eclipse.osbp.dsl.semantic.common.types.DslObject;
import org.eclipse.osbp.dsl.semantic.common.types.LPackage;
import org.eclipse.osbp.xtext.blip.Blip;
import org.eclipse.osbp.xtext.perspective.Perspective;

/**
 * Stand-in for the platform's menu DSL entry: it calls a perspective or a process.
 */
public class MenuEntry extends DslObject {

	private final Perspective perspective;
	private final Blip process;

	public MenuEntry(LPackage lPackage, String name, Perspective perspective, Blip process) {
		super(MenuDslPackage.Literals.MENU_ENTRY, lPackage, name);
		this.perspective = perspective;
		this.process = process;
	}

	public Perspective getPerspective() {
		return perspective;
	}

	public Blip getProcess() {
		return process;
	}
}
