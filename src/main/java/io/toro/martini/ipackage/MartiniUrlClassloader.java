/*
 * URLClassLoader subclass whose constructors pass straight to the superclass; registering as
 * parallel capable makes it lock per class name rather than on the whole loader.
 */
package io.toro.martini.ipackage;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;

/**
 * URL classloader over a package's folders and jars.
 */
public class MartiniUrlClassloader extends URLClassLoader {

	static {
		registerAsParallelCapable();
	}

	public MartiniUrlClassloader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory) {
		super(urls, parent, factory);
	}

	public MartiniUrlClassloader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	public MartiniUrlClassloader(URL[] urls) {
		super(urls);
	}
}
