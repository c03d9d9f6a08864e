/*
 * Turns a path into a URL through its URI, the form URLClassLoader takes; an existing directory's
 * URI ends in a slash.
 */
package io.toro.martini.ipackage.fs;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;

/**
 * Helpers for package paths.
 */
public final class PathUtils {

	public static URL toURL(Path path) throws MalformedURLException, UnsupportedEncodingException {
		return path.toUri().toURL();
	}
}
