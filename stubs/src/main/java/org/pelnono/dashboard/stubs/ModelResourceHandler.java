package org.pelnono.dashboard.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.impl.AdvancedPackageImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * Stands in for the platform's customized model resource handler: writes a copy of the
 * perspective as e4 model XMI and reads it back.
 */
public class ModelResourceHandler implements
		org.eclipse.osbp.vaaclipse.addons.common.api.resource.ICustomizedModelResourceHandler {

	static {
		// registers the e4 model packages, so that their XMI can be read
		AdvancedPackageImpl.eINSTANCE.getPerspective();
	}

	@Override
	public MPerspective loadPerspective(InputStream stream) throws IOException {
		Resource resource = new XMIResourceImpl(URI.createURI("perspective.xmi"));
		resource.load(stream, null);
		return (MPerspective) resource.getContents().get(0);
	}

	@Override
	public void savePerspective(OutputStream stream, MPerspective perspective) throws IOException {
		Resource resource = new XMIResourceImpl(URI.createURI("perspective.xmi"));
		resource.getContents().add(EcoreUtil.copy((EObject) perspective));
		resource.save(stream, null);
	}
}
