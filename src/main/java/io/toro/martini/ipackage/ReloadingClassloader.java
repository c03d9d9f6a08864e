package io.toro.martini.ipackage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Objects;

/**
 * Stable loader that forwards to a swappable inner loader; holders keep this reference while
 * reload replaces what it points to.
 */
public class ReloadingClassloader extends ClassLoader implements Reloadable {

	static {
		registerAsParallelCapable();
	}

	private final ClassloaderReloader classloaderReloader;

	private Runnable reloadCallback;

	private volatile ClassLoader classloader;

	ReloadingClassloader(ClassLoader initialLoader, ClassloaderReloader classloaderReloader) {
		this.classloader = Objects.requireNonNull(initialLoader, "classloader is null");
		this.classloaderReloader = Objects.requireNonNull(classloaderReloader, "classloaderReloader is null");
		// Never null, so reload can always run the callback.
		this.reloadCallback = () -> {};
	}

	/**
	 * Set a post-reload callback
	 * @param reloadCallback The callback to run. Note, this callback must terminate in
	 * a reasonable amount of time
	 */
	public void setReloadCallback(Runnable reloadCallback) {
		if (reloadCallback == null) {
			this.reloadCallback = () -> {};
			return;
		}
		this.reloadCallback = reloadCallback;
	}

	@Override
	public synchronized void reload() throws Exception {
		// If the reloader throws, the old loader stays in place and the callback is not run.
		classloader = classloaderReloader.reload();
		// Call out to the reload callback to allow for
		// the implementer to make additional steps
		reloadCallback.run();
	}

	ClassLoader getRealClassloader() {
		return classloader;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// A lookup running during reload may use either the old or the new loader.
		Class<?> type = classloader.loadClass(name);
		if (resolve) {
			// Delegated to a package-visible method so the protected resolveClass can be reached
			// from elsewhere.
			resolveClassType(type);
		}
		return type;
	}

	void resolveClassType(Class<?> type) {
		resolveClass(type);
	}

	@Override
	public URL getResource(String name) {
		// Only the current inner loader is asked; nothing is searched through this loader's own
		// parent.
		return getRealClassloader().getResource(name);
	}

	@Override
	public Enumeration<URL> getResources(String name) throws IOException {
		return getRealClassloader().getResources(name);
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		return getRealClassloader().getResourceAsStream(name);
	}

	@Override
	public void setDefaultAssertionStatus(boolean enabled) {
		getRealClassloader().setDefaultAssertionStatus(enabled);
	}

	@Override
	public void setPackageAssertionStatus(String packageName, boolean enabled) {
		getRealClassloader().setPackageAssertionStatus(packageName, enabled);
	}

	@Override
	public void setClassAssertionStatus(String className, boolean enabled) {
		getRealClassloader().setClassAssertionStatus(className, enabled);
	}

	@Override
	public void clearAssertionStatus() {
		getRealClassloader().clearAssertionStatus();
	}

}
