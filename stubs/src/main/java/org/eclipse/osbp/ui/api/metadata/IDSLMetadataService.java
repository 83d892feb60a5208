package org.eclipse.osbp.ui.api.metadata;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Stand-in for the platform's DSL metadata service: translations and the DSL models' elements.
 */
public interface IDSLMetadataService {

	String translate(String languageTag, String key);

	Iterable<IEObjectDescription> getAllDescriptions(EClass eClass);

	EObject resolve(EObject proxy);

	Class<?> getClass(String className, String extension);
}
