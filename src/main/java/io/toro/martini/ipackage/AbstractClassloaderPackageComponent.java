/*
 * Base for components that turn a package's configured relative paths into a classpath when they
 * start, and build a parent classloader from the package's parent packages. startInternal resolves
 * each path against the package home and adds it. For a directory it also adds the jar files found
 * one level down. Paths that cannot become URLs are logged and skipped. The URL set and the
 * resolved parent are then passed to the subclass's process method, which builds and installs the
 * package classloader. The parent packages' classloaders are read at the moment of start.
 */
package io.toro.martini.ipackage;

import io.toro.martini.ipackage.exception.PackageComponentException;
import io.toro.martini.ipackage.fs.PackagePath;
import io.toro.martini.ipackage.fs.PathUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

abstract class AbstractClassloaderPackageComponent extends PackageComponent {

	/**
	 * Relative to the package home. A directory entry contributes itself plus the jar files
	 * directly inside it.
	 */
	protected final Set<String> relativePaths;

	/**
	 * Used directly when the package has no parent packages, and as the composite's fallback
	 * otherwise. It is not null-checked.
	 */
	protected final ClassLoader applicationClassloader;

	AbstractClassloaderPackageComponent(
			MartiniPackage martiniPackage,
			String componentName,
			Set<String> relativePaths,
			ClassLoader applicationClassloader) {
		super(martiniPackage, componentName);
		this.relativePaths = Objects.requireNonNull(relativePaths, "relativePath is null");
		this.applicationClassloader = applicationClassloader;
	}

	@Override
	protected void startInternal() throws PackageComponentException {
		PackagePath packageHome = getMartiniPackage().getInfo().getHome();
		// A HashSet drops duplicate paths but does not keep the configured order, so the classpath
		// order is not fixed.
		Set<Path> pathsToLoad = new HashSet<>();
		for (String relativePath : relativePaths) {
			PackagePath file = packageHome.resolve(relativePath);
			pathsToLoad.add(file.toPath());
			// Example: relative paths {"lib"}, where lib holds a.jar and notes.txt, yield home/lib
			// and home/lib/a.jar; notes.txt is left out.
			if (PackagePath.isDirectory(file)) {
				// Only include .jar files for classpath to load. No recursion
				try (Stream<PackagePath> paths = file.walk(1)) {
					paths
						.filter(p -> p.getExtension().isPresent() && p.getExtension().get().equals("jar"))
						.map(PackagePath::toPath)
						.forEach(pathsToLoad::add);
				} catch (IOException e) {
					// A failed listing loses only that directory's jars. The directory itself was
					// already added above.
					logger.warn("Unable to add Path '{}' to classpath due to an exception", file.toString(), e);
				}
			}
		}
		Set<URL> urls = new HashSet<>(pathsToLoad.size());
		for (Path path : pathsToLoad) {
			try {
				logger.debug("Adding Path '{}' as classpath", path.toString());
				// A path that cannot be converted is logged and left off the classpath, and start
				// carries on.
				urls.add(PathUtils.toURL(path));
			} catch (MalformedURLException | UnsupportedEncodingException e) {
				logger.warn("Unable to add Path '{}' to classpath due to an exception", path.toString(), e);
			}
		}
		// Resolve the parent classloader of this package
		ClassLoader parentPackageCompositeClassloader = applicationClassloader;
		// With parents, the composite tries the application classloader first, then each parent
		// package's loader in the order getParentPackages returns them.
		if (!getMartiniPackage().getParentPackages().isEmpty()) {
			Collection<ClassLoader> parents = new ArrayList<>();
			for (MartiniPackage parentPackage : getMartiniPackage().getParentPackages()) {
				parents.add(parentPackage.getClassLoader());
			}
			parentPackageCompositeClassloader = new DefaultCompositeClassloader(parents, applicationClassloader);
		}
		process(urls, parentPackageCompositeClassloader);
	}

	/**
	 * Called once per start, with the URLs that converted successfully and the resolved parent
	 * classloader.
	 */
	protected abstract void process(Set<URL> urls, ClassLoader parentClassloader) throws PackageComponentException;
}
