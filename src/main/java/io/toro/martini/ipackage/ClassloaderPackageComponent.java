/*
 * Component that gives a package one fixed classloader. On start it builds a URL classloader over
 * the collected classpath, wraps it in a PhantomClassloader and installs the wrapper on the
 * package. On stop or rollback it closes the wrapper and clears the package's classloader. Because
 * closing detaches the wrapper from the URL classloader, code still holding the old package loader
 * gets IllegalStateException on later lookups.
 */
package io.toro.martini.ipackage;

import io.toro.martini.ipackage.exception.PackageComponentException;

import java.io.IOException;
import java.net.URL;
import java.util.Set;

class ClassloaderPackageComponent extends AbstractClassloaderPackageComponent {

	private static final String COMPONENT_NAME = "Classloader component";

	/**
	 * Volatile, so a stop on another thread reads the wrapper that process wrote.
	 */
	private volatile PhantomClassloader loadedClassloader;

	public ClassloaderPackageComponent(MartiniPackage martiniPackage,
			Set<String> relativePaths, ClassLoader applicationClassloader) {
		super(martiniPackage, COMPONENT_NAME, relativePaths, applicationClassloader);
	}

	@Override
	protected void internalRollback() {
		try {
			stopInternal();
		} catch (PackageComponentException e) {
			logger.warn("There was a problem trying to rollback component '{}'", getName(), e);
		}
	}

	@Override
	protected void process(Set<URL> urls, ClassLoader parentPackageClassloader) {
		MartiniUrlClassloader mainClassloader =
				new MartiniPackageUrlClassLoader(
						getMartiniPackage().getName(),
						urls.toArray(new URL[0]),
						parentPackageClassloader);
		loadedClassloader =
				new PhantomClassloader(
						getMartiniPackage().getName(),
						mainClassloader);
		getMartiniPackage()
			.setClassloader(loadedClassloader);
	}

	@Override
	protected void stopInternal() throws PackageComponentException {
		// Close/destroy the Classloader
		try {
			if (loadedClassloader != null) {
				loadedClassloader.close();
			}
		} catch (IOException e) {
			// This *might* be a problem
			logger.warn("There was a problem in closing Classloader. Class memory leak may occur", e);
		}
		loadedClassloader = null;
		// Clear the package's Classloader reference
		getMartiniPackage()
			.setClassloader(null);
	}

}
