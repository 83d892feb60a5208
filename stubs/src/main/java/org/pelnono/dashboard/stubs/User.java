package org.pelnono.dashboard.stubs;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.osbp.ui.api.user.IUser;

/**
 * Stands in for the platform's user: a language that can be changed and tells its listeners, and
 * the favorites and dashboard texts kept in memory.
 */
public class User implements IUser {

	private final List<UserLocaleListener> listeners = new CopyOnWriteArrayList<>();
	private Locale locale;
	private String favorites;
	private String dashboard;

	public User(Locale locale) {
		this.locale = locale;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
		listeners.forEach(listener -> listener.localeChanged(locale));
	}

	@Override
	public void addUserLocaleListener(UserLocaleListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeUserLocaleListener(UserLocaleListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void saveFavorites(String favorites) {
		this.favorites = favorites;
	}

	@Override
	public String loadFavorites() {
		return favorites;
	}

	@Override
	public void saveDashboard(String dashboard) {
		this.dashboard = dashboard;
	}

	@Override
	public String loadDashboard() {
		return dashboard;
	}
}
