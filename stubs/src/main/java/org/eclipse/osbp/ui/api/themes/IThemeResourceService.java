package org.eclipse.osbp.ui.api.themes;

import com.vaadin.server.Resource;

import java.util.Locale;

/**
 * Stand-in for the platform's theme service: icons and HTML fragments of the current theme.
 */
public interface IThemeResourceService {

	enum ThemeResourceType {
		ICON
	}

	Resource getThemeResource(String name, ThemeResourceType type);

	String getThemeURI(String name, ThemeResourceType type);

	String getThemeResourceHTML(String key, Locale locale);
}
