/*
 * Drives the classloader components by hand. A parent package gets a fixed loader and a child
 * package, listing it as parent, gets a reloading one. Each class name argument is loaded through
 * the child loader and its code source printed. The child loader is then reloaded, both components
 * are stopped in reverse order of start, and one more load shows how a stopped loader behaves.
 */
package io.toro.martini.ipackage;

import java.nio.file.Paths;
import java.util.Set;

/**
 * Example caller: gives a package `parent` a fixed classloader and a package `child` a reloading
 * one that falls back to it, then loads classes, reloads and stops through them.
 * Arguments: PARENT_HOME CHILD_HOME CLASS_NAME...
 */
public class PackageClassloaderExample {

	public static void main(String[] args) throws Exception {
		// Two homes plus at least one class name, since args[2] is also used for the reload and
		// stop checks.
		if (args.length < 3) {
			System.err.println("usage: PARENT_HOME CHILD_HOME CLASS_NAME...");
			System.exit(2);
		}
		Set<String> relativePaths = Set.of("classes", "lib");
		ClassLoader applicationClassloader = PackageClassloaderExample.class.getClassLoader();

		MartiniPackage parent = new MartiniPackage("parent", Paths.get(args[0]));
		PackageComponent parentComponent =
				new ClassloaderComponentFactory(applicationClassloader, relativePaths).createComponent(parent);
		parentComponent.start();

		MartiniPackage child = new MartiniPackage("child", Paths.get(args[1]), parent);
		ReloadingClassloaderComponentFactory childFactory =
				new ReloadingClassloaderComponentFactory(applicationClassloader, relativePaths);
		ClassloaderReloadEventListener listener =
				reloaded -> System.out.println("Listener: package '" + reloaded.getName() + "' reloaded");
		// The factory gets the listener's onReload as a method reference, so each published reload
		// reaches the listener.
		childFactory.setReloadEventPublisher(listener::onReload);
		PackageComponent childComponent = childFactory.createComponent(child);
		childComponent.start();

		// Read only after start, because the package's loader field is unset until its component
		// sets it.
		ClassLoader childLoader = child.getClassLoader();
		for (int i = 2; i < args.length; i++) {
			Class<?> type = load(childLoader, args[i]);
			System.out.println(type == null ? args[i] + ": not found"
					: args[i] + ": loaded from " + type.getProtectionDomain().getCodeSource());
		}
		// load returns null for a missing class, so if args[2] is not found both sides are null
		// and the check after reload prints false.
		Class<?> before = load(childLoader, args[2]);
		((Reloadable) childLoader).reload();
		System.out.println(args[2] + " is a new class after reload: " + (load(childLoader, args[2]) != before));

		childComponent.stop();
		parentComponent.stop();
		try {
			// The stopped loader may throw rather than load, so both exceptions are caught and
			// printed.
			System.out.println("After stop, " + args[2] + " still loads: " + childLoader.loadClass(args[2]));
		} catch (IllegalStateException | ClassNotFoundException e) {
			System.out.println("After stop: " + e);
		}
	}

	private static Class<?> load(ClassLoader loader, String name) {
		try {
			return loader.loadClass(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
