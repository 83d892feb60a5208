package org.pelnono.dashboard.stubs;

import java.lang.reflect.Proxy;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Stands in for the OSGi framework outside one: FrameworkUtil.getBundle(class) answers a bundle
 * whose symbolic name is the class's package, and nothing for the Eclipse platform's own classes.
 */
public class BundleHelper implements FrameworkUtilHelper {

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		String name = classFromBundle.getPackageName();
		if (name.startsWith("org.eclipse.")) {
			return Optional.empty();
		}
		return Optional.of((Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getSymbolicName":
						return name;
					case "toString":
						return name;
					case "hashCode":
						return name.hashCode();
					case "equals":
						return proxy == args[0];
					default:
						// Unlike a real bundle, every other Bundle method throws here.
						throw new UnsupportedOperationException(method.getName());
					}
				}));
	}
}
