/*
 * URL classloader tagged with its package's name. Each constructor passes its arguments to the
 * matching MartiniUrlClassloader constructor, then rejects a null name. The superclass is
 * therefore built before the name check can throw.
 */
package io.toro.martini.ipackage;

import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.util.Objects;

public final class MartiniPackageUrlClassLoader extends MartiniUrlClassloader {

	static {
		registerAsParallelCapable();
	}

	private String packageName;

	public MartiniPackageUrlClassLoader(String packageName, URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory) {
		super(urls, parent, factory);
		this.packageName = Objects.requireNonNull(packageName, "packageName is null");
	}

	public MartiniPackageUrlClassLoader(String packageName, URL[] urls, ClassLoader parent) {
		super(urls, parent);
		this.packageName = Objects.requireNonNull(packageName, "packageName is null");
	}

	public MartiniPackageUrlClassLoader(String packageName, URL[] urls) {
		super(urls);
		this.packageName = Objects.requireNonNull(packageName, "packageName is null");
	}

	public String getPackageName() {
		return this.packageName;
	}
}
