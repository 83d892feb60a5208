package org.eclipse.osbp.ui.api.perspective;

/**
 * Stand-in for the platform's perspective provider, which opens a perspective by its id.
 */
public interface IPerspectiveProvider {

	void openPerspective(String perspectiveId);
}
