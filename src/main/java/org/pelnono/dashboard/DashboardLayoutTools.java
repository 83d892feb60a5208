/*
 * Pairs a display caption with a dashboard orientation; toString returns just the caption, so
 * anything rendering this object by toString shows it.
 */
package org.pelnono.dashboard;

public class DashboardLayoutTools {

	String caption;
	IDashboardLayout.Orientations orientation;

	public IDashboardLayout.Orientations getOrientation() {
		return orientation;
	}

	public DashboardLayoutTools(String caption, IDashboardLayout.Orientations orientation) {
		this.caption = caption;
		this.orientation = orientation;
	}

	@Override
	public String toString() {
		return caption;
	}
}
