/*
 * Base factory for package components that build classloaders: it keeps a parent classloader and a
 * set of package-relative paths, and hands both to each component it creates for a package.
 */
package io.toro.martini.ipackage;

import java.util.Objects;
import java.util.Set;

abstract class AbstractClassloaderComponentFactory<T extends AbstractClassloaderPackageComponent> implements PackageComponentFactory<T> {

	private final ClassLoader parentClassloader;

	private final Set<String> relativePaths;

	public AbstractClassloaderComponentFactory(ClassLoader parentClassloader, Set<String> relativePaths) {
		super();
		this.parentClassloader = parentClassloader;
		// Only the paths are null-checked. The same Set instance is passed to every component this
		// factory creates.
		this.relativePaths = Objects.requireNonNull(relativePaths, "relativePaths must not be null");
	}

	protected final ClassLoader getParentClassloader() {
		return parentClassloader;
	}

	protected final Set<String> getRelativePaths() {
		return relativePaths;
	}

	@Override
	public abstract T createComponent(MartiniPackage packageContext);

}
