/*
 * Component that gives a package a classloader whose contents can be swapped at run time. On
 * start, an inner Reloader builds a URL classloader over the collected classpath and wraps it in a
 * PhantomClassloader. A MartiniPackageReloadingClassLoader fronts that wrapper and is installed on
 * the package. Each later reload goes through the same Reloader, which closes the previous wrapper
 * and builds a fresh one over the same URLs and parent; the reload event is then published.
 * Reloader.reload and stopInternal lock the same component monitor, so a reload never interleaves
 * with shutdown.
 */
package io.toro.martini.ipackage;

import io.toro.martini.ipackage.exception.PackageComponentException;

import java.io.IOException;
import java.net.URL;
import java.util.Set;

class ReloadingClassloaderPackageComponent extends AbstractClassloaderPackageComponent {

	private static final String COMPONENT_NAME = "Reloading Classloader Component";

	/**
	 * Current wrapper around the live URL classloader. It is only replaced or closed while this
	 * component's monitor is held.
	 */
	private PhantomClassloader loadedClassloader;

	private InternalReloader reloader;

	/**
	 * Never null, because the setter maps null to NO_OP.
	 */
	private ClassloaderReloadEventPublisher reloadEventPublisher = ClassloaderReloadEventPublisher.NO_OP;

	ReloadingClassloaderPackageComponent(MartiniPackage martiniPackage, Set<String> relativePaths,
			ClassLoader applicationClassloader) {
		super(martiniPackage, COMPONENT_NAME, relativePaths, applicationClassloader);
	}

	public void setReloadEventPublisher(ClassloaderReloadEventPublisher reloadEventPublisher) {
		if (reloadEventPublisher == null) {
			this.reloadEventPublisher = ClassloaderReloadEventPublisher.NO_OP;
			return;
		}
		this.reloadEventPublisher = reloadEventPublisher;
	}

	@Override
	protected void process(Set<URL> urls, ClassLoader parentPackageClassloader)
			throws PackageComponentException {
		// The Reloader supplies the initial loader through its first reload call, and is also the
		// hook the reloading classloader calls on every later reload.
		reloader = new Reloader(urls, parentPackageClassloader);
		ReloadingClassloader reloadingClassloader;
		try {
			// The callback reads reloadEventPublisher each time it runs, so a publisher set after
			// start still takes effect.
			reloadingClassloader =
					 new MartiniPackageReloadingClassLoader(
								getMartiniPackage().getName(),
								reloader.reload(),
								reloader);
			// Set the reload callback here
			reloadingClassloader.setReloadCallback(() -> reloadEventPublisher.publish(getMartiniPackage()));
		} catch (Exception e) {
			// On failure, the package's classloader is left as it was, since the set below is
			// never reached.
			throw new PackageComponentException("There was a problem in creating Martini Package classloader", e, this);
		}
		getMartiniPackage().setClassloader(reloadingClassloader);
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
	protected synchronized void stopInternal() throws PackageComponentException {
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
		// After destroy, any reload through the package's old reloading classloader throws
		// IllegalStateException.
		if (reloader != null) {
			reloader.destroy();
		}
		reloader = null;
		// Clear the package's Classloader reference
		getMartiniPackage()
			.setClassloader(null);
	}

	/**
	 * Reloader with an optional destroy step; the default does nothing.
	 */
	interface InternalReloader extends ClassloaderReloader {

		default void destroy(){

		}
	}

	private class Reloader implements InternalReloader {

		private final Set<URL> urls;

		private final ClassLoader parentLoader;

		/**
		 * Once set, every reload throws; nothing clears it.
		 */
		private volatile boolean destroyed;

		private Reloader(Set<URL> urls, ClassLoader parentLoader) {
			super();
			this.urls = urls;
			this.parentLoader = parentLoader;
			this.destroyed = false;
		}

		@Override
		public ClassLoader reload() throws Exception {
			// Locks the outer component, the same monitor stopInternal holds, so replacing the
			// wrapper cannot overlap with a stop.
			synchronized (ReloadingClassloaderPackageComponent.this) {
				if (destroyed) {
					throw new IllegalStateException("ClassloaderReloader is already destroyed.");
				}
				// The same URLs and parent are used every time, so the classpath itself never
				// changes between reloads.
				MartiniUrlClassloader mainClassloader =
							 new MartiniUrlClassloader(
										urls.toArray(new URL[0]),
										parentLoader);
				// Shutdown the old Classloader if it exists
				if (loadedClassloader != null) {
					// The new loader is built before the old wrapper is closed. If closing throws,
					// loadedClassloader keeps the closed wrapper and the exception reaches the
					// caller.
					loadedClassloader.close();
				}
				// Point this Classloader to a thing that further points to the new
				// "real" Classloader object. This allows us to (more or less) atomically
				// change the Classloader object reference across Thread contexts
				loadedClassloader =
						 new PhantomClassloader(
									getMartiniPackage().getName(),
									mainClassloader);
				// The MartiniPackageReloadingClassLoader switches to this returned wrapper for all
				// further lookups.
				return loadedClassloader;
			}
		}

		@Override
		public void destroy() {
			destroyed = true;
		}

	}
}
