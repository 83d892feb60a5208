package org.pelnono.dashboard;

import com.vaadin.annotations.DesignRoot;
import com.vaadin.ui.VerticalLayout;

/**
 * This class represents the top-level component of the favorites design. 
 * 
 */
@DesignRoot
public class DashboardFavoritesLayout extends VerticalLayout {

}
