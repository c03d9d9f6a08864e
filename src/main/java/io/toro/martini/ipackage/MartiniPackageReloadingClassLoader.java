/*
 * ReloadingClassloader that also carries the name of the package it belongs to. The name is
 * required and fixed at construction; reloading is driven entirely by the superclass and the given
 * reloader.
 */
package io.toro.martini.ipackage;

import java.util.Objects;

/**
 * A {@link Reloadable} Classloader that is
 * identifiable by its Martini Package
 */
public class MartiniPackageReloadingClassLoader extends ReloadingClassloader {

	static {
		registerAsParallelCapable();
	}

	private String packageName;

	MartiniPackageReloadingClassLoader(String packageName, ClassLoader initialLoader, ClassloaderReloader classloaderReloader) {
		super(initialLoader, classloaderReloader);
		this.packageName = Objects.requireNonNull(packageName, "packageName is null");
	}

	public String getPackageName() {
		return this.packageName;
	}
}
