package org.pelnono.dashboard;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;
import org.eclipse.osbp.xtext.menu.common.UserMenuItem;

/**
 * This class converts a model {@link UserMenuItem} to a string to be stored and
 * vice versa
 * 
 */
public class DashboardDesignUserMenuItemConverter implements Converter<String, UserMenuItem> {

	private IDSLMetadataService dslMetadataService;

	/**
	 * Constructor
	 * 
	 * @param dslMetadataService
	 */
	public DashboardDesignUserMenuItemConverter(IDSLMetadataService dslMetadataService) {
		super();
		this.dslMetadataService = dslMetadataService;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.vaadin.data.util.converter.Converter#convertToModel(java.lang.Object,
	 * java.lang.Class, java.util.Locale)
	 */
	@Override
	public UserMenuItem convertToModel(String value, Class<? extends UserMenuItem> targetType, Locale locale)
			throws ConversionException {
		// Stored form is id|callId|type|description|iconName; empty fields, trailing ones too, are
		// kept. A field containing '|' shifts the parts; fewer than five parts throws
		// ArrayIndexOutOfBoundsException; an unknown type name makes valueOf throw
		// IllegalArgumentException.
		String[] values = value.split("\\|", -1);
		return new UserMenuItem(this.dslMetadataService, values[0], values[1],
				UserMenuItem.UserMenuItemType.valueOf(values[2]), values[3], values[4]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.vaadin.data.util.converter.Converter#convertToPresentation(java.
	 * lang.Object, java.lang.Class, java.util.Locale)
	 */
	@Override
	public String convertToPresentation(UserMenuItem value, Class<? extends String> targetType, Locale locale)
			throws ConversionException {
		StringBuilder sb = new StringBuilder();
		sb.append(value.getId());
		sb.append('|');
		sb.append(value.getCallId());
		sb.append('|');
		sb.append(value.getType().toString());
		sb.append('|');
		sb.append(value.getDescription());
		sb.append('|');
		sb.append(value.getIconName());
		return sb.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vaadin.data.util.converter.Converter#getModelType()
	 */
	public Class<UserMenuItem> getModelType() {
		return UserMenuItem.class;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vaadin.data.util.converter.Converter#getPresentationType()
	 */
	public Class<String> getPresentationType() {
		return String.class;
	}

}
