package org.pelnono.dashboard.stubs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osbp.ui.api.perspective.IPerspectiveProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the platform's perspective provider: keeps and logs the perspectives it was asked
 * to open.
 */
public class PerspectiveProvider implements IPerspectiveProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(PerspectiveProvider.class);

	private final List<String> opened = new ArrayList<>();

	@Override
	public void openPerspective(String perspectiveId) {
		LOGGER.info("open perspective {}", perspectiveId);
		// No perspective is actually opened here.
		opened.add(perspectiveId);
	}

	public List<String> getOpened() {
		return opened;
	}
}
