package org.pelnono.dashboard;

/**
 * A layout whose children can be ordered horizontally or vertically, with or without spacing and
 * margin.
 */
public interface IDashboardLayout {

	/**
	 * The dialog captions each value by its lowercase name, used as translation key.
	 */
	enum Orientations {
		HORIZONTAL, VERTICAL
	}

	void setOrientation(Orientations orientation);

	void setMargin(boolean margin);

	void setSpacing(boolean spacing);
}
