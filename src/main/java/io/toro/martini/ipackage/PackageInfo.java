package io.toro.martini.ipackage;

import io.toro.martini.ipackage.fs.PackagePath;

/**
 * What is known of a package on disk: its home folder.
 */
public class PackageInfo {

	private final PackagePath home;

	/**
	 * Package-private, so only code in this package can build one.
	 */
	PackageInfo(PackagePath home) {
		this.home = home;
	}

	public PackagePath getHome() {
		return home;
	}
}
