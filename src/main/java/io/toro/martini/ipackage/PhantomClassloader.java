/*
 * Thin classloader that forwards class loading, resource lookup and assertion settings to one
 * delegate until it is closed. Closing releases the delegate, and also closes it when it is
 * Closeable. After that, every forwarding method throws IllegalStateException naming the package.
 * Anyone holding this wrapper can no longer reach the old delegate once its owner closes it, while
 * the owner hands out a new wrapper.
 */
package io.toro.martini.ipackage;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Objects;

final class PhantomClassloader extends ClassLoader implements Closeable {

	static {
		registerAsParallelCapable();
	}

	private final String packageName;

	/**
	 * Volatile and set to null by close, which marks the wrapper inactive.
	 */
	private volatile ClassLoader delegateClassloader;

	PhantomClassloader(String packageName, ClassLoader delegateClassloader){
		this.packageName = Objects.requireNonNull(packageName, "packageName is null");
		this.delegateClassloader = Objects.requireNonNull(delegateClassloader, "Classloader is null");
	}

	public String getPackageName() {
		return packageName;
	}

	ClassLoader getDelegateClassloader() {
		// Read once into a local, so the null check and the returned loader come from the same
		// read even if close runs concurrently.
		ClassLoader cl = delegateClassloader;
		if (cl == null) {
			throw new IllegalStateException("Classloader in Martini Package ["+packageName+"] no longer active");
		}
		return cl;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// The delegate is called with the one-argument loadClass, so resolution, when requested,
		// is done here.
		Class<?> type = getDelegateClassloader().loadClass(name);
		if (resolve) {
			resolveClass(type);
		}
		return type;
	}

	@Override
	public URL getResource(String name) {
		return getDelegateClassloader().getResource(name);
	}

	@Override
	public Enumeration<URL> getResources(String name) throws IOException {
		return getDelegateClassloader().getResources(name);
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		return getDelegateClassloader().getResourceAsStream(name);
	}

	@Override
	public void setDefaultAssertionStatus(boolean enabled) {
		getDelegateClassloader().setDefaultAssertionStatus(enabled);
	}

	@Override
	public void setPackageAssertionStatus(String packageName, boolean enabled) {
		getDelegateClassloader().setPackageAssertionStatus(packageName, enabled);
	}

	@Override
	public void setClassAssertionStatus(String className, boolean enabled) {
		getDelegateClassloader().setClassAssertionStatus(className, enabled);
	}

	@Override
	public void clearAssertionStatus() {
		getDelegateClassloader().clearAssertionStatus();
	}

	@Override
	public synchronized void close() throws IOException {
		// A repeated close returns here, so closing more than once is harmless.
		if (delegateClassloader == null) {
			return;
		}
		try {
			if (delegateClassloader instanceof Closeable) {
				((Closeable) delegateClassloader).close();
			}
		} finally {
			// In finally, so the wrapper is detached even if closing the delegate throws.
			delegateClassloader = null;
		}
	}
}
