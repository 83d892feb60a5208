package org.eclipse.osbp.ui.api.user;

import java.util.Locale;

/**
 * Stand-in for the platform's signed-in user: the language and the user's own stores.
 */
public interface IUser {

	interface UserLocaleListener {
		void localeChanged(Locale locale);
	}

	Locale getLocale();

	void addUserLocaleListener(UserLocaleListener listener);

	void removeUserLocaleListener(UserLocaleListener listener);

	void saveFavorites(String favorites);

	String loadFavorites();

	void saveDashboard(String dashboard);

	String loadDashboard();
}
