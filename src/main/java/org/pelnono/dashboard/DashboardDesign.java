package org.pelnono.dashboard;

import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignAttributeHandler;
import com.vaadin.ui.declarative.DesignContext;
import com.vaadin.ui.declarative.DesignException;
import com.vaadin.ui.declarative.DesignFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.osbp.ui.api.metadata.IDSLMetadataService;
import org.eclipse.osbp.ui.api.user.IUser;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a helper class for the dashboard layout. It writes the favorites
 * design either to a file in the user's home directory or to the user's
 * favorites, and reads it back from there.
 * 
 */
public class DashboardDesign extends Design {

	private static final long serialVersionUID = 8102939324464674239L;

	static private final Logger log = LoggerFactory.getLogger(DashboardDesign.class);

	/**
	 * Design context that registers a converter turning UserMenuItem component data into a string
	 * attribute and back, so favorites survive a write and read.
	 */
	static class CustomDesignContext extends DesignContext {

		private static java.lang.reflect.Method method;

		static {
			try {
				// addConverter is looked up by name and a single parameter, then made accessible,
				// once when the class loads.
				for (java.lang.reflect.Method meth : DesignFormatter.class.getDeclaredMethods()) {
					if ("addConverter".equals(meth.getName()) && meth.getParameterCount() == 1) {
						// then we found the method...
						method = meth;
						break;
					}
				}
				if (method != null) {
					method.setAccessible(true);
				}
			} catch (SecurityException ex) {
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				String stack = errors.toString();
				
				log.error("create design context{}", stack);
			}
		}

		public CustomDesignContext(IDSLMetadataService dslMetadataService) {
			super();

			 // The formatter comes from a static accessor, so every new context adds another
			 // converter to it.
			 DesignFormatter formatter = DesignAttributeHandler.getFormatter();
			
			try {
				method.invoke(formatter, new DashboardDesignUserMenuItemConverter(dslMetadataService));
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				String stack = errors.toString();
				
				log.error("create design context{}", stack);
			}
		}

		@Override
		protected void readPackageMappings(Document doc) {
			// Overridden so the enclosing class, which lives in another package, can call this
			// protected method in read.
			super.readPackageMappings(doc);
		}

	}

	private static String favoritesFilePath;
	/**
	 * True stores favorites.dsb in the .pelnono folder of the user's home directory, one file for
	 * every user of the server; false stores the design text through IUser favorites, each user's
	 * own.
	 */
	private static boolean saveAsFile = false;

	/**
	 * Writes a design.
	 * 
	 * @param component
	 * @param eclipseContext
	 */
	public static void write(Component component, IEclipseContext eclipseContext) {
		if (saveAsFile) {
			String separator = System.getProperty("file.separator");
			String directory = String.format("%s%s.pelnono", System.getProperty("user.home"), separator);
			File path = new File(directory);
			// The result of mkdirs is ignored; a missing directory surfaces as an IOException when
			// the file is opened.
			path.mkdirs();
			favoritesFilePath = String.format("%s%sfavorites.dsb", directory, separator);
			// Try-with-resources closes the file even when writing fails; IOExceptions are only
			// logged, never rethrown to the caller.
			try (OutputStream outputStream = new FileOutputStream(favoritesFilePath)) {
				CustomDesignContext designContext = new CustomDesignContext(
						eclipseContext.get(IDSLMetadataService.class));
				designContext.setRootComponent(component);
				write(designContext, outputStream);
			} catch (IOException ex) {
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				String stack = errors.toString();
				
				log.error("write design:{}", stack);
			}

		} else {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				CustomDesignContext designContext = new CustomDesignContext(
						eclipseContext.get(IDSLMetadataService.class));
				designContext.setRootComponent(component);
				write(designContext, outputStream);
				// The whole design is handed to the user store as a single string, decoded as the
				// UTF-8 the design is written in.
				eclipseContext.get(IUser.class).saveFavorites(outputStream.toString(StandardCharsets.UTF_8));
			} catch (IOException e) {
				log.error("Error saving design:{}", e);
			}
		}
	}

	/**
	 * Reads a design.
	 * 
	 * @param eclipseContext
	 * @return
	 * @throws IOException
	 */
	public static Component read(IEclipseContext eclipseContext) throws IOException {
		InputStream textInputStream = null;
		if (saveAsFile) {
			String separator = System.getProperty("file.separator");
			String directory = String.format("%s%s.pelnono", System.getProperty("user.home"), separator);
			File path = new File(directory);
			path.mkdirs();
			favoritesFilePath = String.format("%s%sfavorites.dsb", directory, separator);
			// A missing file throws FileNotFoundException to the caller.
			textInputStream = new FileInputStream(favoritesFilePath);
		} else {
			IUser iuser = eclipseContext.get(IUser.class);
			if (iuser.loadFavorites() != null) {
				textInputStream = new ByteArrayInputStream(iuser.loadFavorites().getBytes(StandardCharsets.UTF_8));
			} else {
				// Nothing stored yet: the same answer as a missing file above.
				throw new FileNotFoundException("no favorites stored");
			}
		}
		Document doc = Jsoup.parse(textInputStream, "UTF-8", "", Parser.htmlParser());
		if (textInputStream != null)
			textInputStream.close();
		CustomDesignContext designContext = new CustomDesignContext(eclipseContext.get(IDSLMetadataService.class));
		// Package prefix mappings are read before any component is built, so custom tags resolve
		// to their classes.
		designContext.readPackageMappings(doc);
		Element root = doc.body();
		Elements children = root.children();
		// More than one component under body is rejected; an empty body gives a null root.
		if (children.size() > 1) {
			throw new DesignException(
					"The first level of a component hierarchy should contain at most one root component, but found "
							+ children.size() + ".");
		}

		Element designRoot = children.isEmpty() ? null : children.first();
		return designContext.readDesign(designRoot);
	}

}
