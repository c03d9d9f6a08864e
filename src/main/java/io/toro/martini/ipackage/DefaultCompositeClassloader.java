/*
 * Composite classloader whose extra parents are a fixed collection given at construction. The
 * collection is stored as passed, so its iteration order is the lookup order.
 */
package io.toro.martini.ipackage;

import java.util.Collection;
import java.util.Objects;

final class DefaultCompositeClassloader extends CompositeClassLoader {

	private final Collection<ClassLoader> parents;

	static {
		registerAsParallelCapable();
	}

	public DefaultCompositeClassloader(Collection<ClassLoader> parents,ClassLoader fallbackClassloader) {
		super(fallbackClassloader);
		this.parents = Objects.requireNonNull(parents, "parents is null");
	}

	@Override
	Collection<ClassLoader> getParents() {
		return parents;
	}
}
