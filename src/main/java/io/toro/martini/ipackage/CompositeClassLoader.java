/*
 * Classloader that first looks in its fallback parent, then in an ordered list of further parent
 * classloaders supplied by the subclass. Class and single-resource lookups return the first hit.
 * getResources instead merges results from every source, with the extra parents ahead of the
 * fallback.
 */
package io.toro.martini.ipackage;

import io.toro.martini.util.CompoundEnumeration;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

abstract class CompositeClassLoader extends ClassLoader {

	static {
		// Registration is per class, which is why each subclass repeats it. It lets loads of
		// different class names run concurrently.
		registerAsParallelCapable();
	}

	CompositeClassLoader(ClassLoader fallbackClassloader) {
		super(fallbackClassloader);
	}

	abstract Collection<ClassLoader> getParents();

	/**
	 * Returns null instead of throwing when a parent lacks the class, so the loop can move on to
	 * the next parent.
	 */
	private Class<?> resolve(ClassLoader classloader, String name, boolean resolve) {
		Class<?> type = null;
		try {
			type = classloader.loadClass(name);
			if (resolve) {
				resolveClass(type);
			}
		} catch (ClassNotFoundException e) {
			// Skip
		}
		return type;
	}

	@Override
	protected final Class<?> loadClass(String name, boolean resolve)
			throws ClassNotFoundException {
		try {
			// findClass is not overridden, so this succeeds only through the fallback parent.
			// Example: with parents [A, B], a miss here tries A, then B, then rethrows this
			// exception.
			return super.loadClass(name, resolve);
		} catch (ClassNotFoundException e) {
			// Fall back to the parent classloaders
			for (ClassLoader parent : getParents()) {
				Class<?> type = resolve(parent, name, resolve);
				if (type != null) {
					return type;
				}
			}
			// Nothing found so throw this exception
			throw e;
		}
	}

	@Override
	public final URL getResource(String name) {
		URL url = super.getResource(name);
		if (url == null) {
			for (ClassLoader parent : getParents()) {
				url = parent.getResource(name);
				if (url != null) {
					break;
				}
			}
		}
		return url;
	}

	@Override
	public final Enumeration<URL> getResources(String name) throws IOException {
		List<Enumeration<URL>> enumerations =
				new ArrayList<>(getParents().size() + 1);
		for (ClassLoader parent : getParents()) {
			enumerations.add(parent.getResources(name));
		}
		// The fallback's results come last here, unlike in loadClass and getResource, where it is
		// consulted first.
		enumerations.add(super.getResources(name));
		return new CompoundEnumeration<>(enumerations);
	}
}
