package org.pelnono.dashboard.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.osbp.dsl.semantic.common.types.DslObject;
import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.EObjectDescription;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Stands in for the platform's DSL metadata service: registered DSL elements described per EClass
 * by their qualified names, and translations per language (the key itself where none is known).
 */
public class MetadataService implements IDSLMetadataService {

	private final Map<String, Map<String, String>> translations = new HashMap<>();
	private final List<DslObject> elements = new ArrayList<>();

	public void register(DslObject element) {
		elements.add(element);
	}

	public void addTranslation(String language, String key, String text) {
		translations.computeIfAbsent(language, l -> new HashMap<>()).put(key, text);
	}

	@Override
	public String translate(String languageTag, String key) {
		return translations.getOrDefault(Locale.forLanguageTag(languageTag).getLanguage(), Map.of()).getOrDefault(key,
				key);
	}

	@Override
	public Iterable<IEObjectDescription> getAllDescriptions(EClass eClass) {
		List<IEObjectDescription> descriptions = new ArrayList<>();
		for (DslObject element : elements) {
			if (element.eClass() == eClass) {
				descriptions.add(EObjectDescription
						.create(QualifiedName.create(element.getQualifiedName().split("\\.")), element));
			}
		}
		return descriptions;
	}

	/**
	 * Returns the argument as is, whereas the platform service resolves an EMF proxy to its target
	 * object.
	 */
	@Override
	public EObject resolve(EObject proxy) {
		return proxy;
	}

	/**
	 * The extension argument is ignored, and the class is looked up only on the context class
	 * loader.
	 */
	@Override
	public Class<?> getClass(String className, String extension) {
		try {
			return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
