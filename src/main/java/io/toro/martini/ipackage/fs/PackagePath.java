/*
 * Immutable wrapper over a Path. The static of wraps a path, resolve and walk hand back new
 * wrappers, and toPath unwraps it for Files calls the wrapper lacks.
 */
package io.toro.martini.ipackage.fs;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * A path in a package's folder.
 */
public final class PackagePath {

	private final Path path;

	private PackagePath(Path path) {
		this.path = path;
	}

	public static PackagePath of(Path path) {
		return new PackagePath(path);
	}

	public static boolean isDirectory(PackagePath path, LinkOption... options) {
		return Files.isDirectory(path.path, options);
	}

	public PackagePath resolve(String first, String... more) {
		// The relative part is built on the base path's own file system, so resolving also works
		// for paths outside the default provider.
		return new PackagePath(path.resolve(path.getFileSystem().getPath(first, more)));
	}

	public Path toPath() {
		return path;
	}

	public Stream<PackagePath> walk(int maxDepth, FileVisitOption... options) throws IOException {
		// The stream holds open directory handles until closed; maxDepth 0 yields only this path.
		return Files.walk(path, maxDepth, options).map(PackagePath::new);
	}

	/**
	 * The file name's extension without the dot; empty when the name has none.
	 */
	public Optional<String> getExtension() {
		String fileName = path.getFileName().toString();
		int dot = fileName.lastIndexOf('.');
		// Only the last dot counts: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and "name."
		// gives an empty string.
		return dot < 0 ? Optional.empty() : Optional.of(fileName.substring(dot + 1));
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
