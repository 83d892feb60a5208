package org.eclipse.osbp.vaaclipse.addons.common.api.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;

/**
 * Stand-in for the platform's handler that stores a user's customized perspective.
 */
public interface ICustomizedModelResourceHandler {

	MPerspective loadPerspective(InputStream stream) throws IOException;

	void savePerspective(OutputStream stream, MPerspective perspective) throws IOException;
}
