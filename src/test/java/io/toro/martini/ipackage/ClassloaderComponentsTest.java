/*
 * Builds package folders under a temp directory by copying this class's nested class files into
 * classes folders and jars. It then drives both component factories against them. The tests fix
 * the expected behaviour: only top-level lib jars are read, a child falls back to its parents,
 * reload yields new classes and tells the listener once, and stop clears the package's loader and
 * leaves the old loader throwing. Stopping before start or twice must do nothing.
 */
package io.toro.martini.ipackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the factories and components on package folders made at run time. The application loader
 * is null, so a package's classes are its own copies of the nested classes below.
 */
class ClassloaderComponentsTest {

	private static final Set<String> PATHS = Set.of("classes", "lib");

	/**
	 * Empty classes kept only for their class files, each placed somewhere different: a classes
	 * folder, a top-level lib jar, and a jar one folder down.
	 */
	static class InClasses {
	}

	static class InJar {
	}

	static class InSubfolderJar {
	}

	@TempDir
	Path home;

	@Test
	void fixedLoaderLoadsClassesAndLibJarsUntilStopped() throws Exception {
		Path pkg = home.resolve("pkg");
		writeClass(pkg.resolve("classes"), InClasses.class);
		writeJar(pkg.resolve("lib/a.jar"), InJar.class);
		writeJar(pkg.resolve("lib/sub/b.jar"), InSubfolderJar.class);
		MartiniPackage martiniPackage = new MartiniPackage("pkg", pkg);
		PackageComponent component = new ClassloaderComponentFactory(null, PATHS).createComponent(martiniPackage);
		component.start();

		ClassLoader loader = martiniPackage.getClassLoader();
		// A different Class object shows the class was defined from the package folder, not taken
		// from the test's own loader.
		assertNotSame(InClasses.class, loader.loadClass(InClasses.class.getName()));
		assertNotSame(InJar.class, loader.loadClass(InJar.class.getName()));
		// b.jar lies in lib/sub, which the loader is expected not to scan.
		assertThrows(ClassNotFoundException.class, () -> loader.loadClass(InSubfolderJar.class.getName()));

		component.stop();
		assertNull(martiniPackage.getClassLoader());
		// The loader reference outlives stop, and using it must throw instead of loading.
		assertThrows(IllegalStateException.class, () -> loader.loadClass(InClasses.class.getName()));
	}

	@Test
	void childFallsBackToEachParentPackage() throws Exception {
		Path parentHome = home.resolve("parent");
		writeClass(parentHome.resolve("classes"), InClasses.class);
		// A plain resource beside the class checks that resource lookups also fall back to the
		// parent.
		Files.writeString(parentHome.resolve("classes/parent.txt"), "parent");
		MartiniPackage empty = new MartiniPackage("empty", home.resolve("empty"));
		MartiniPackage parent = new MartiniPackage("parent", parentHome);
		// empty is listed first and has no folders, so lookups must pass over it to reach parent.
		MartiniPackage child = new MartiniPackage("child", home.resolve("child"), empty, parent);
		ClassloaderComponentFactory factory = new ClassloaderComponentFactory(null, PATHS);
		// Parents start first so their loaders are set on their packages before the child's
		// component starts.
		for (MartiniPackage martiniPackage : List.of(empty, parent, child)) {
			factory.createComponent(martiniPackage).start();
		}

		ClassLoader loader = child.getClassLoader();
		// The same Class object shows the child handed the load to the parent loader instead of
		// defining its own copy.
		assertSame(parent.getClassLoader().loadClass(InClasses.class.getName()), loader.loadClass(InClasses.class.getName()));
		// Exactly one URL is expected, so a duplicate from any package would show up as a longer
		// list.
		assertEquals(List.of(parent.getClassLoader().getResource("parent.txt")),
				Collections.list(loader.getResources("parent.txt")));
		assertThrows(ClassNotFoundException.class, () -> loader.loadClass("no.such.Type"));
	}

	@Test
	void reloadGivesNewClassesAndTellsListenerUntilStopped() throws Exception {
		Path pkg = home.resolve("pkg");
		writeJar(pkg.resolve("lib/a.jar"), InJar.class);
		MartiniPackage martiniPackage = new MartiniPackage("pkg", pkg);
		List<MartiniPackage> reloaded = new ArrayList<>();
		ClassloaderReloadEventListener listener = reloaded::add;
		ReloadingClassloaderComponentFactory factory = new ReloadingClassloaderComponentFactory(null, PATHS);
		factory.setReloadEventPublisher(listener::onReload);
		PackageComponent component = factory.createComponent(martiniPackage);
		component.start();

		ClassLoader loader = martiniPackage.getClassLoader();
		Class<?> before = loader.loadClass(InJar.class.getName());
		((Reloadable) loader).reload();
		// A new Class object shows the reload replaced the loader behind the jar.
		assertNotSame(before, loader.loadClass(InJar.class.getName()));
		assertEquals(List.of(martiniPackage), reloaded);

		component.stop();
		assertThrows(IllegalStateException.class, ((Reloadable) loader)::reload);
		// The count staying at one shows the failed reload after stop sent no event.
		assertEquals(1, reloaded.size());
	}

	@Test
	void stopBeforeStartAndRepeatedStopDoNothing() throws Exception {
		MartiniPackage martiniPackage = new MartiniPackage("pkg", home);
		for (PackageComponent component : List.of(
				new ClassloaderComponentFactory(null, PATHS).createComponent(martiniPackage),
				new ReloadingClassloaderComponentFactory(null, PATHS).createComponent(martiniPackage))) {
			// Stop comes first here to check it does nothing on a component that never started.
			component.stop();
			component.start();
			component.stop();
			component.stop();
			assertNull(martiniPackage.getClassLoader());
		}
	}

	/**
	 * Copies the compiled bytes from the test classpath into the same relative path under the
	 * given classes folder.
	 */
	private static void writeClass(Path classesDir, Class<?> type) throws IOException {
		Path file = classesDir.resolve(classFileName(type));
		Files.createDirectories(file.getParent());
		try (InputStream in = type.getResourceAsStream("/" + classFileName(type))) {
			Files.copy(in, file);
		}
	}

	/**
	 * Writes a one-entry jar; resources close in reverse order, so the jar stream is finished
	 * before the file stream closes.
	 */
	private static void writeJar(Path jarFile, Class<?> type) throws IOException {
		Files.createDirectories(jarFile.getParent());
		try (OutputStream out = Files.newOutputStream(jarFile);
				JarOutputStream jar = new JarOutputStream(out);
				InputStream in = type.getResourceAsStream("/" + classFileName(type))) {
			jar.putNextEntry(new JarEntry(classFileName(type)));
			in.transferTo(jar);
		}
	}

	/**
	 * Binary name to resource path: io.toro.martini.ipackage.ClassloaderComponentsTest$InJar
	 * becomes io/toro/martini/ipackage/ClassloaderComponentsTest$InJar.class, with the dollar sign
	 * kept.
	 */
	private static String classFileName(Class<?> type) {
		return type.getName().replace('.', '/') + ".class";
	}
}
