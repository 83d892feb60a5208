package org.pelnono.dashboard.stubs;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import java.util.Locale;

import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;
import org.eclipse.osbp.ui.api.themes.IThemeResourceService;

/**
 * Stands in for the platform's theme service: icons are theme resources icons/&lt;name&gt;.png,
 * and an HTML fragment is the key's translation in the given language as a heading.
 */
public class ThemeResourceService implements IThemeResourceService {

	private final IDSLMetadataService dslMetadataService;

	public ThemeResourceService(IDSLMetadataService dslMetadataService) {
		this.dslMetadataService = dslMetadataService;
	}

	@Override
	public Resource getThemeResource(String name, ThemeResourceType type) {
		return new ThemeResource(getThemeURI(name, type));
	}

	@Override
	public String getThemeURI(String name, ThemeResourceType type) {
		// The type is ignored; every resource maps to a PNG icon.
		return "icons/" + name + ".png";
	}

	@Override
	public String getThemeResourceHTML(String key, Locale locale) {
		return "<h1>" + dslMetadataService.translate(locale.toLanguageTag(), key) + "</h1>";
	}
}
