package io.toro.martini.ipackage;

import io.toro.martini.ipackage.fs.PackagePath;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

/**
 * A package: its name, its home folder, the packages it falls back to, and the classloader its
 * classloader component gives it.
 */
public class MartiniPackage {

	private final String name;

	private final PackageInfo info;

	private final Collection<MartiniPackage> parentPackages;

	/**
	 * Volatile so a loader set on one thread is seen by readers on others; the tests show it is
	 * null before start and after stop.
	 */
	private volatile ClassLoader classLoader;

	public MartiniPackage(String name, Path home, MartiniPackage... parentPackages) {
		this.name = name;
		this.info = new PackageInfo(PackagePath.of(home));
		// List.of makes an unmodifiable copy and throws on a null parent; the order given is kept.
		this.parentPackages = List.of(parentPackages);
	}

	public String getName() {
		return name;
	}

	public PackageInfo getInfo() {
		return info;
	}

	public Collection<MartiniPackage> getParentPackages() {
		return parentPackages;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassloader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}
}
